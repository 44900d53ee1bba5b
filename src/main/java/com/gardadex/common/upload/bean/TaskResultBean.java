/*
 * Holds the reply to a start-upload request. data gives the upload id and how the file is split,
 * and list gives one upload target per part. Only file_size and filePath have setters, so the
 * client adds them to the same DataBean after the reply arrives.
 */
package com.gardadex.common.upload.bean;

import java.util.List;

/**
 * 开始上传请求的返回：data 为分片信息，list 为每个分片的上传地址和凭证（按分片顺序）。
 */
public class TaskResultBean {

    private DataBean data;
    private List<ListBean> list;

    public DataBean getData() {
        return data;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class DataBean {

        private String upload_id;
        /**
         * These match the partNum range and partSize that CutFileAndGetPartThread takes. For
         * example, a 2500-byte file with part_size 1000 needs part_num 3, and the last part holds
         * 500 bytes.
         */
        private int part_num;
        private int part_size;
        /**
         * file_size 和 filePath 由客户端在收到返回后填入
         */
        private long file_size;
        private String filePath;

        public String getUpload_id() {
            return upload_id;
        }

        public int getPart_num() {
            return part_num;
        }

        public int getPart_size() {
            return part_size;
        }

        public long getFile_size() {
            return file_size;
        }

        public void setFile_size(long file_size) {
            this.file_size = file_size;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    public static class ListBean {

        private String host;
        private String accessid;
        private String signature;
        private String callback;
        private String dir;
        private String filename;
        private String policy;

        public String getHost() {
            return host;
        }

        public String getAccessid() {
            return accessid;
        }

        public String getSignature() {
            return signature;
        }

        public String getCallback() {
            return callback;
        }

        public String getDir() {
            return dir;
        }

        public String getFilename() {
            return filename;
        }

        public String getPolicy() {
            return policy;
        }
    }
}
