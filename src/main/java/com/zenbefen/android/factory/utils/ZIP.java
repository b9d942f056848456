/*
 * Unpacks a zip file entry by entry into a folder, making the folders that each entry's path
 * needs.
 */
package com.zenbefen.android.factory.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {

    /** Unpacks the zip file into the folder, keeping the zip's folders. */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are relative to the output folder, so "img/a.png" is written to
                // out/img/a.png.
                File file = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because a file entry may come before its
                // folder entry or have none.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each file gets only its own bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the file stream it reads from.
            in.close();
        }
    }
}
