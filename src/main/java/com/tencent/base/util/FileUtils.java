/*
 * Provides stream and zip helpers. copy moves all bytes from one stream to another and closes only
 * the source. unzip streams each zip entry into a target directory, and checks that every entry's
 * canonical path stays under that directory before writing. Both use an 8 KB buffer.
 */
package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** Copies in to out and closes in. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends at -1, end of stream; a read of 0 also ends it.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the input is closed; the caller still owns out, as Http.download does.
            in.close();
        }
    }

    /**
     * Extracts every entry of zip into dir, creating directories as needed and replacing existing
     * files. Returns false on any error, including an entry whose path leads outside dir; files
     * already written stay.
     */
    public static boolean unzip(File zip, File dir) {
        if (zip == null || dir == null || !zip.isFile()) {
            return false;
        }
        ZipInputStream in = null;
        try {
            // The trailing separator keeps a sibling like "/data/libx" from passing as inside
            // "/data/lib".
            String root = dir.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zip));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Entry names such as "../x" resolve outside dir and end the whole extraction with
                // false.
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // target was built under dir, so it always has a parent here.
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // ZipInputStream.read returns only the current entry's data and -1 at its end,
                    // so each file gets just its own bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            DataUtils.closeDataObject(in);
        }
    }
}
