package com.gardadex.common.upload.bean;

/**
 * 上传一个分片（api/files）的返回，内容不被读取。
 */
public class FilesBean {
}
