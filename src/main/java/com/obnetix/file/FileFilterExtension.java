/*
 * Accepts files for a FileFilter by an optional name prefix and an optional exact extension, and
 * lets directories through only when acceptDir is set, in which case they still face the same name
 * checks.
 */
package com.obnetix.file;

import java.io.File;
import java.io.FileFilter;

public class FileFilterExtension implements FileFilter {

    private boolean acceptDir;
    private String fileType;
    private String fileNamePattern;

    public FileFilterExtension(boolean acceptDir, String fileNamePattern, String fileType) {
        this.acceptDir = acceptDir;
        this.fileNamePattern = fileNamePattern;
        this.fileType = fileType;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory() && !acceptDir)
            return false;

        String name = pathname.getName();
        int idx = name.lastIndexOf(".");

        // 文件名称前缀匹配
        if (null != fileNamePattern && !name.startsWith(fileNamePattern)) {
            return false;
        }
        // 文件扩展名匹配
        if (fileType == null)
            return true;
        // A name without a dot, or one that ends in a dot, never matches a given fileType. Only
        // the text after the last dot is compared, so "a.tar.gz" matches "gz" but not "tar.gz".
        if (idx == -1)
            return false;
        if (idx == name.length() - 1)
            return false;
        return fileType.equals(name.substring(idx + 1));
    }
}
