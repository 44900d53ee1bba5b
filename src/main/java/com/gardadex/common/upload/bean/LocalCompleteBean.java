/*
 * Same shape as CloudCompleteBean: a data object with upload_id and url, no setters, and data null
 * until the fields are filled directly.
 */
package com.gardadex.common.upload.bean;

/**
 * 本地上传完成的返回：文件的 upload_id 和访问地址 url。
 */
public class LocalCompleteBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String upload_id;
        private String url;

        public String getUpload_id() {
            return upload_id;
        }

        public String getUrl() {
            return url;
        }
    }
}
