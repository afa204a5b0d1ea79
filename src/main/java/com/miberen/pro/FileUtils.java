/*
 * createfile overwrites path with UTF-8 content after making any missing parent folders;
 * fileExists checks a path.
 */
package com.miberen.pro;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Writes content to path, making its folders first. */
    public void createFile(String path, String content) {
        File file = new File(path);
        // A bare name has no parent, so getParentFile gives null and this line throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are only logged, so a caller cannot tell that a write failed.
            Log.e("FileUtils", "cannot write " + path, e);
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
