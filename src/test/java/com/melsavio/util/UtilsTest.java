package com.melsavio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsavio.compress.GzipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatSizeChangesUnitAtEachBoundary() {
        assertEquals("0", FormatUtils.formatSize(0));
        assertEquals("1023B", FormatUtils.formatSize(1023));
        assertEquals("1.0KB", FormatUtils.formatSize(1024));
        assertEquals("1,024.0KB", FormatUtils.formatSize(1024 * 1024 - 1));
        assertEquals("1.0MB", FormatUtils.formatSize(1024 * 1024));
        assertEquals("1.5GB", FormatUtils.formatSize(1536L * 1024 * 1024));
    }

    @Test
    public void md5OfTextAndFileAgree() throws Exception {
        File file = folder.newFile();
        FileUtils.writeString("abc", file);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5(file));
        assertNull(Md5Utils.md5(""));
        assertNull(Md5Utils.md5(new File(folder.getRoot(), "missing")));
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        byte[] text = "game booster game booster game booster".getBytes();
        File file = folder.newFile();
        FileUtils.writeBytes(text, file);
        for (byte[] packed : new byte[][]{GzipUtils.compress(text), GzipUtils.compress(file)}) {
            assertArrayEquals(text, new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes());
        }
    }

    @Test
    public void copyAndDeleteAFolderTree() throws Exception {
        File source = folder.newFolder("a", "b");
        FileUtils.writeString("deep", new File(source, "c.txt"));
        FileUtils.writeString("top", new File(source.getParentFile(), "d.txt"));
        File copy = new File(folder.getRoot(), "copy");
        assertTrue(FileUtils.copyDirectory(source.getParent(), copy.getPath()));
        assertEquals("deep", FileUtils.readFileToString(new File(copy, "b/c.txt")));
        assertEquals("top", FileUtils.readFileToString(new File(copy, "d.txt")));
        assertTrue(FileUtils.deleteDirectory(copy));
        assertFalse(copy.exists());
    }
}
