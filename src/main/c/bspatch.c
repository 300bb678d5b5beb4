/*
 * Native library "appupdate": Patcher.patch(oldFile, newFile, patchFile) applies a
 * bsdiff 4 patch ("BSDIFF40") to the old file and writes the new one.
 *
 * Patch layout: a 32-byte header (magic, compressed control length, compressed diff
 * length, new file size), then three bzip2 streams: control, diff and extra blocks.
 * Each control entry is three numbers (x, y, z): add x diff bytes to the old bytes,
 * copy y extra bytes, then move the old position by z.
 * Returns 0 on success, non-zero on any error.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    bz_stream strm;
    int open;
} block_reader;

/* Reads a 64-bit sign-magnitude little-endian number. */
static long long read_offset(const unsigned char *buf)
{
    long long value = buf[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) {
        value = value * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -value : value;
}

static int read_file(const char *path, unsigned char **data, long *size)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return -1;
    }
    if (fseek(f, 0, SEEK_END) != 0 || (*size = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
        fclose(f);
        return -1;
    }
    *data = malloc(*size + 1);
    if (*data == NULL || (long) fread(*data, 1, *size, f) != *size) {
        fclose(f);
        free(*data);
        *data = NULL;
        return -1;
    }
    fclose(f);
    return 0;
}

static int reader_open(block_reader *reader, unsigned char *data, long length)
{
    memset(reader, 0, sizeof(*reader));
    if (BZ2_bzDecompressInit(&reader->strm, 0, 0) != BZ_OK) {
        return -1;
    }
    reader->open = 1;
    reader->strm.next_in = (char *) data;
    reader->strm.avail_in = (unsigned int) length;
    return 0;
}

/* Fills buf with exactly len decompressed bytes. */
static int reader_read(block_reader *reader, unsigned char *buf, long long len)
{
    while (len > 0) {
        unsigned int chunk = len > 0x40000000 ? 0x40000000 : (unsigned int) len;
        int ret;
        reader->strm.next_out = (char *) buf;
        reader->strm.avail_out = chunk;
        ret = BZ2_bzDecompress(&reader->strm);
        unsigned int got = chunk - reader->strm.avail_out;
        if (ret != BZ_OK && ret != BZ_STREAM_END) {
            return -1;
        }
        if (got == 0) {
            return -1; /* the block ended early */
        }
        buf += got;
        len -= got;
    }
    return 0;
}

static void reader_close(block_reader *reader)
{
    if (reader->open) {
        BZ2_bzDecompressEnd(&reader->strm);
        reader->open = 0;
    }
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path)
{
    unsigned char *patch = NULL, *old = NULL, *out = NULL;
    long patch_size, old_size;
    long long ctrl_len, diff_len, new_size, old_pos = 0, new_pos = 0;
    block_reader ctrl, diff, extra;
    int result = -1;
    FILE *f;

    memset(&ctrl, 0, sizeof(ctrl));
    memset(&diff, 0, sizeof(diff));
    memset(&extra, 0, sizeof(extra));
    if (read_file(patch_path, &patch, &patch_size) != 0 || read_file(old_path, &old, &old_size) != 0) {
        goto done;
    }
    if (patch_size < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        goto done;
    }
    ctrl_len = read_offset(patch + 8);
    diff_len = read_offset(patch + 16);
    new_size = read_offset(patch + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || 32 + ctrl_len + diff_len > patch_size) {
        goto done;
    }
    out = malloc(new_size + 1);
    if (out == NULL
            || reader_open(&ctrl, patch + 32, ctrl_len) != 0
            || reader_open(&diff, patch + 32 + ctrl_len, diff_len) != 0
            || reader_open(&extra, patch + 32 + ctrl_len + diff_len, patch_size - 32 - ctrl_len - diff_len) != 0) {
        goto done;
    }
    while (new_pos < new_size) {
        unsigned char buf[24];
        long long add, copy, seek, i;
        if (reader_read(&ctrl, buf, 24) != 0) {
            goto done;
        }
        add = read_offset(buf);
        copy = read_offset(buf + 8);
        seek = read_offset(buf + 16);
        if (add < 0 || copy < 0 || new_pos + add + copy > new_size) {
            goto done;
        }
        if (reader_read(&diff, out + new_pos, add) != 0) {
            goto done;
        }
        for (i = 0; i < add; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) {
                out[new_pos + i] += old[old_pos + i];
            }
        }
        new_pos += add;
        old_pos += add;
        if (reader_read(&extra, out + new_pos, copy) != 0) {
            goto done;
        }
        new_pos += copy;
        old_pos += seek;
    }
    f = fopen(new_path, "wb");
    if (f != NULL) {
        if ((long long) fwrite(out, 1, new_size, f) == new_size) {
            result = 0;
        }
        if (fclose(f) != 0) {
            result = -1;
        }
    }

done:
    reader_close(&ctrl);
    reader_close(&diff);
    reader_close(&extra);
    free(patch);
    free(old);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_melsavio_appupdate_Patcher_patch(JNIEnv *env, jclass clazz,
        jstring old_file, jstring new_file, jstring patch_file)
{
    const char *old_path, *new_path, *patch_path;
    int ret = -1;

    if (old_file == NULL || new_file == NULL || patch_file == NULL) {
        return -1;
    }
    old_path = (*env)->GetStringUTFChars(env, old_file, NULL);
    new_path = (*env)->GetStringUTFChars(env, new_file, NULL);
    patch_path = (*env)->GetStringUTFChars(env, patch_file, NULL);
    if (old_path != NULL && new_path != NULL && patch_path != NULL) {
        ret = bspatch(old_path, new_path, patch_path);
    }
    if (old_path != NULL) {
        (*env)->ReleaseStringUTFChars(env, old_file, old_path);
    }
    if (new_path != NULL) {
        (*env)->ReleaseStringUTFChars(env, new_file, new_path);
    }
    if (patch_path != NULL) {
        (*env)->ReleaseStringUTFChars(env, patch_file, patch_path);
    }
    return ret;
}
