/*
 * Helps store downloads on disk: toFileName turns a text into a fixed-length hex name, save copies
 * a stream into a file under a directory it creates as needed, and deleteDirectory removes a file
 * tree from the leaves up.
 */
package com.elranex.mangacoy.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileSaver {

    private FileSaver() {
    }

    /**
     * Lowercase hex MD5 of the text: a legal folder name and DiskLruCache key.
     */
    public static String toFileName(String text) {
        try {
            // MD5 gives 16 bytes, so the name is always 32 characters long.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints as "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected to run; if it
            // does, the error surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the stream to directory/name, creating the directory, and closes the stream.
     */
    public static File save(InputStream inputStream, String directory, String name) throws IOException {
        File folder = new File(directory);
        // A path that exists as a plain file fails both checks and throws.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }

        File file = new File(folder, name);
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            // Both streams close in finally, even when reading or writing throws, so the caller's
            // stream is closed as well.
            outputStream.close();
            inputStream.close();
        }
        return file;
    }

    /**
     * Deletes the file or folder with everything in it; true when it is gone.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return false;
        }

        // listFiles gives null for a plain file, which then goes straight to delete.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // A child that could not be deleted leaves the folder non-empty, and then this returns
        // false.
        return directory.delete();
    }
}
