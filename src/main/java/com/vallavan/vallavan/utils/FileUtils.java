/*
 * Holds one recursive delete helper for single files and whole directory trees.
 */
package com.vallavan.vallavan.utils;

import java.io.File;

public class FileUtils {
    /**
     * 删除文件；目录连同其内容一起删除
     */
    public static void deleteFile(File file) {
        // Children go first because a directory can only be deleted once it is empty; listFiles
        // gives null if the directory cannot be read.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
