/*
 * Static helpers that create, read, write, copy and delete files and directories, reporting
 * failure by returning false or null instead of throwing. String writes, byte writes and file
 * copies all reach writeStream, which streams its input into a FileOutputStream in 4 KB chunks and
 * syncs to disk before closing. Reads go through readFileBytes, which sizes its buffer from the
 * file channel. Directory copy and delete recurse into subdirectories and handle each child before
 * the parent.
 */
package com.melsavio.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * FileUtils
 */
public class FileUtils {
    /**
     * 创建一个目录
     *
     * @param dirPath 路径
     * @return 成功或者失败
     */
    public static boolean createDir(String dirPath) {
        return createDir(new File(dirPath));
    }

    public static boolean createDir(File dirFile) {
        return createDir(dirFile, false);
    }

    /**
     * An existing directory counts as success whatever recreate is. A regular file at the path is
     * deleted and replaced by a new directory only when recreate is true; otherwise the call
     * fails. mkdirs also creates any missing parent directories.
     */
    public static boolean createDir(File dirFile, boolean recreate) {
        if (dirFile == null) {
            return false;
        }
        if (dirFile.isDirectory()) {
            return true;
        } else if (!dirFile.exists()) {
            return dirFile.mkdirs();
        } else if (recreate) {
            if (!dirFile.delete()) {
                return false;
            }
            return dirFile.mkdirs();
        } else {
            return false;
        }
    }

    /**
     * 读取文本文件到String.
     *
     * @param srcFile OPTIONAL
     * @return null for read failure.
     */
    static public String readFileToString(File srcFile) {
        byte[] buf = readFileBytes(srcFile);
        // Decodes with the platform default charset, the same charset writeString encodes with.
        return buf != null ? new String(buf) : null;
    }

    /**
     * 读文件到byte[].
     *
     * @param srcFile OPTIONAL
     * @return null for read failure.
     */
    static public byte[] readFileBytes(File srcFile) {
        byte[] buffer = null;
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        try {
            // Any exception is swallowed by the catch below, including one from a null or missing
            // file, and the method then returns whatever buffer holds. That is null if allocation
            // was never reached.
            fileInputStream = new FileInputStream(srcFile);
            fileChannel = fileInputStream.getChannel();
            // The buffer is sized from the channel's current size, cast to int, and filled by a
            // single read call.
            buffer = new byte[(int) fileChannel.size()];
            fileChannel.read(ByteBuffer.wrap(buffer));
        } catch (Exception e) {
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer;
    }

    /**
     * 写字符串到文件，文件不存在则自动创建
     *
     * @param destFile NOT NULL
     * @param content  OPTIONAL
     * @return true for success, false for failure
     */
    static public boolean writeString(String content, File destFile) {
        if (content == null) {
            return false;
        }
        // Encodes with the platform default charset. A null content returns false before any file
        // is opened.
        return writeBytes(content.getBytes(), destFile);
    }

    /**
     * 写byte[]到文件，文件不存在则自动创建
     *
     * @param destFile NOT NULL
     * @param bytes    OPTIONAL
     * @return true for success, false for failure
     */
    static public boolean writeBytes(byte[] bytes, File destFile) {
        if (bytes == null) return false;
        boolean saved = false;
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(bytes);
            saved = writeStream(is, destFile);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return saved;
    }



    /**
     * 复制一个目录
     *
     * @param sourceDirectoryPath 源目录路径
     * @param destinationFilePath 目标目录路径
     * @return 是否成功
     */

    public static boolean copyDirectory(String sourceDirectoryPath, String destinationFilePath) {
        File sourceDirectory = new File(sourceDirectoryPath);

        // The return value reflects only this check: once the source is a directory the method
        // returns true, and the results of copyFile and of the recursive calls are not inspected.
        if (sourceDirectory.exists() && sourceDirectory.isDirectory()) {
            File destinationDirectory = new File(destinationFilePath);
            if (!destinationDirectory.exists()) {
                destinationDirectory.mkdirs();
            }
            File[] files = sourceDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        copyFile(f, new File(destinationDirectory, f.getName()));
                    } else if (f.isDirectory()) {
                        // Recurses with absolute paths, mirroring each subdirectory under the
                        // destination by the same name.
                        copyDirectory(f.getAbsolutePath(), new File(destinationDirectory, f.getName())
                                .getAbsolutePath());
                    }

                }
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * 复制一个文件
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return true for success, false for failure
     */
    static public boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null || !srcFile.exists()) return false;
        boolean copied = false;
        InputStream is = null;
        try {
            is = new FileInputStream(srcFile);
            copied = writeStream(is, destFile);
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return copied;
    }

    /**
     * 输入流保存到文件，文件不存在则自动创建；不会关闭输入流
     *
     * @param destFile NOT NULL
     * @param is       for input stream to save, OPTIONAL
     * @return true for success, false for failure
     */
    static public boolean writeStream(InputStream is, File destFile) {
        FileOutputStream os;
        try {
            // Opening the stream creates the file or truncates an existing one. If the parent
            // directory does not exist it throws, and the method returns false.
            os = new FileOutputStream(destFile);
        } catch (IOException e) {
            return false;
        }
        byte[] buffer = new byte[4096];
        int n;
        try {
            try {
                // Copies in 4096-byte chunks until read returns -1 at end of stream. The input
                // stream is left open for the caller.
                while ((n = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, n);
                }
                // This true stands only if the finally block completes. If flush or close throws,
                // the outer catch swallows it and the method returns false.
                return true;
            } finally {
                os.flush();
                try {
                    // Asks the OS to write the data to the device before closing. A failed sync is
                    // ignored and does not change the result.
                    os.getFD().sync();
                } catch (IOException e) {
                }
                os.close();
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * 删除目录及其下的所有文件和文件夹
     *
     * @param directoryPath 文件路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        return deleteDirectory(new File(directoryPath));
    }

    public static boolean deleteDirectory(File file) {
        // Only an existing directory qualifies; a regular file or a missing path returns false
        // without deleting anything.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }

        File[] files = file.listFiles();
        if (files != null) {
            if (files.length == 0) {
                return file.delete();
            }

            for (File f : files) {
                if (f != null) {
                    if (f.isDirectory()) {
                        // Subdirectories are emptied and removed recursively first, because
                        // File.delete only removes empty directories. The delete on the next line
                        // then finds nothing, and its result is ignored.
                        deleteDirectory(f.getAbsolutePath());
                    }
                    f.delete();
                }
            }
            // The overall result is just whether this final delete succeeded, which fails if any
            // child could not be removed.
            return file.delete();
        }
        return false;
    }

    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deletePath(new File(path));
    }

    /**
     * 删除一个文件或文件夹
     */
    public static boolean deletePath(File file) {
        // A missing path returns false. Directories go through the recursive delete and anything
        // else through a single File.delete.
        if (file.exists()) {
            if (file.isDirectory()) {
                return deleteDirectory(file);
            } else {
                return file.delete();
            }

        }
        return false;
    }
}
