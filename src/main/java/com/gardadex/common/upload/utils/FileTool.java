/*
 * Static helpers that read the size, MIME type and name parts of a File or path.
 */
package com.gardadex.common.upload.utils;

import java.io.File;
import java.net.URLConnection;

/**
 * 上传用的文件信息工具
 */
public class FileTool {

    //文件大小（字节）
    public static long getFileSize(File file) {
        return file.length();
    }

    //按扩展名取 MIME 类型，未知时为 application/octet-stream
    public static String getMimeTypeFromFile(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    //扩展名（不含点），没有扩展名时为空串
    public static String getExtensionName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot: "a.tar.gz" gives "gz", and ".profile" gives "profile" because a dot
        // at index 0 still counts.
        return dot > -1 ? name.substring(dot + 1) : "";
    }

    //不含扩展名的文件名
    public static String getFileNameNoEx(String filePath) {
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        // Uses the same last-dot rule: "a.tar.gz" gives "a.tar", and ".profile" gives an empty
        // string.
        return dot > -1 ? name.substring(0, dot) : name;
    }
}
