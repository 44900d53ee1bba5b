/*
 * Every field is public and starts null, and callers set each one directly, with sizes written as
 * decimal text.
 */
package com.gardadex.common.upload.bean;

/**
 * 上传任务信息，也是开始上传请求的 JSON 请求体。数字也以字符串发送。
 */
public class UploadInfoBean {

    public String file_path;
    public String file_type;
    public String upload_type;
    public String total_size;
    public String filename;
    public String part_size;
    public String upload_setting;
}
