/*
 * File helpers that work inside a base directory: downloading a URL to a file, saving a bitmap as
 * PNG, and deleting, resolving and measuring files. Each method builds its path as new
 * File(baseDir, fileName).
 */
package ads.display;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {

    /**
     * This is the value InputStream.read returns at the end of the stream.
     */
    private static int endOfStream = -1;

    public static File downloadFile(File baseDir, String uri, String fileName) throws IOException {
        URL url = new URL(uri);
        File file = new File(baseDir, fileName);
        file.createNewFile();
        file.setExecutable(true);
        file.setReadable(true);

        // The streams are opened after the file is created. The finally block closes both whether
        // copying succeeds or throws, and a failed copy deletes the partial file before the
        // exception is rethrown.
        InputStream input = url.openStream();
        OutputStream output = new FileOutputStream(file);
        try {
            copyStream(input, output);
            // A zero-length download is removed from disk, though the File object is still
            // returned.
            if (file.length() == 0) {
                file.delete();
            }
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            input.close();
            output.close();
        }
        return file;
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 4096-byte chunks and writes only the count each read returned.
        byte[] buffer = new byte[4096];
        int length;
        while (endOfStream != (length = input.read(buffer))) {
            output.write(buffer, 0, length);
        }
    }

    public static void deleteFile(File baseDir, String fileName) {
        File file = new File(baseDir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void saveBitmap(File baseDir, String fileName, Bitmap bitmap) {
        File file = new File(baseDir, fileName);
        try {
            // IOExceptions are printed, not thrown, so callers get no sign of a failed save.
            byte[] png = encodePng(bitmap);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(png);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] encodePng(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
        byte[] rawPng = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return rawPng;
    }

    public static File resolveFile(File baseDir, String fileName) {
        return new File(baseDir, fileName);
    }

    public static long fileLength(File baseDir, String fileName) {
        // File.length gives 0 for a missing file.
        return new File(baseDir, fileName).length();
    }

}
