package com.lanravan.xzh.utils;

import com.lanravan.xzh.chat.log.SGWLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File copy, delete and zip helpers.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies the file at srcPath to destPath, replacing it.
     */
    public static void copy(String srcPath, String destPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(destPath);
            try {
                write(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Deletes the files under dirPath (sub-folders included) whose names end with suffix.
     */
    public static void deleteCompressFile(String dirPath, String suffix) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteCompressFile(child.getAbsolutePath(), suffix);
            } else if (child.getName().endsWith(suffix)) {
                child.delete();
            }
        }
    }

    /**
     * Zips the given files and folders (folders with their content, under their own name) into
     * zipPath. Returns 0 on success, -1 on failure.
     */
    public static int zip(String zipPath, File[] files) {
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                for (File file : files) {
                    addEntry(zos, file, file.getName());
                }
            } finally {
                zos.close();
            }
            return 0;
        } catch (IOException e) {
            SGWLog.e("zip failed: " + zipPath, e);
            return -1;
        }
    }

    /**
     * Zips src (a file, or a folder's content) into destPath. With isCreateDir a folder is stored
     * under its own name. No password support: passwd must be null. Returns destPath, or null on
     * failure.
     */
    public static String zip(File src, String destPath, boolean isCreateDir, Object passwd) {
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destPath));
            try {
                if (src.isDirectory() && !isCreateDir) {
                    File[] children = src.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            addEntry(zos, child, child.getName());
                        }
                    }
                } else {
                    addEntry(zos, src, src.getName());
                }
            } finally {
                zos.close();
            }
            return destPath;
        } catch (IOException e) {
            SGWLog.e("zip failed: " + destPath, e);
            return null;
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(zos, child, entryName + "/" + child.getName());
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(entryName));
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                write(in, zos);
            } finally {
                in.close();
            }
            zos.closeEntry();
        }
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
