/*
 * Gives the app a per-installation identifier. On the first request it writes a random UUID string
 * to a file in the app's private files directory, reads that file back, and caches the text in a
 * static field for later calls.
 */
package com.evlania.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized on the class so that two threads in this process can't both create the file.
     * Any I/O failure is rethrown as an unchecked exception.
     */
    public synchronized static String getUUID(Context context) {
        if (uniqueID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    writeInstallationFile(file);
                }
                // The value is read back even right after writing, so the cached value is always
                // exactly the file's content.
                uniqueID = readInstallationFile(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return uniqueID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The buffer is sized from the file length and filled in one read, so the whole file
        // becomes the string, decoded with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    private static String uniqueID = null;
}
