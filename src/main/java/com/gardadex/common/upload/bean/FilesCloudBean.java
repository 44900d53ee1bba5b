package com.gardadex.common.upload.bean;

/**
 * 向分片地址（host）上传一个分片的返回，内容不被读取。
 */
public class FilesCloudBean {
}
