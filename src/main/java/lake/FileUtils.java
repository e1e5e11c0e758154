/*
 * Small file helpers: creating an empty file, taking the last path segment, and copying a file
 * through a 1 KB buffer, with a variant that returns false instead of throwing.
 */
package lake;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static long createEmptyFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.close();
        // Opening with FileOutputStream truncates the file, so this normally returns 0.
        return file.length();
    }

    public static String getFileName(String filePath) {
        // With no '/' lastIndexOf gives -1, so the whole string is returned; for example "a/b.png"
        // gives "b.png".
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    // copy srcFile to dstFile, false on an IO error
    public static boolean copyFileSafely(File dstFile, File srcFile) {
        // The argument order is swapped here: this method takes the destination first, while
        // copyFile takes the source first.
        try {
            copyFile(srcFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // copy file
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input, even when a read or
                // write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
