/*
 * Shared string constants: broadcast actions for upload success and failure, plus keys naming
 * lists of file ids and file URLs.
 */
package com.gardadex.bodyfatscale;

public class Config {
    /** 成功后的广播 */
    public static final String BROADCAST_ACTION_SUCCESS = "com.gardadex.alfa.uploadfile.success";

    /** 失败后的广播 */
    public static final String BROADCAST_ACTION_FAILED = "com.gardadex.alfa.uploadfile.failed";


    public static final String FILE_ID_LIST = "file_id_list";

    public static final String FILE_URL_LIST = "file_url_list";

}
