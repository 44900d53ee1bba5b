/*
 * Central list of server settings: the base host and endpoint paths grouped into login, user,
 * history, version, email and upload sections. HOST is the base URL that MyApplication gives to
 * both Retrofit clients at start-up. The class also fixes a cover-image file suffix and a default
 * local image folder.
 */
package com.gardadex.bodyfatscale;

import android.os.Environment;

import java.io.File;

public class Constants {

    /**
     * 服务器域名
     */
    public static final String HOST = "https://api.scale-server.example";

    /**
     * 登录
     */
    public static final String LOGIN = "/v2_0/api/login/login";

    /**
     * 退出登录
     */
    public static final String LOGOUT = "/v2_0/api/login/exit_login";

    /**
     * 注册
     */
    public static final String REGISTER = "/v2_0/api/login/register";

    /**
     * 获取验证码
     */
    public static final String AUTH_CODE = "/v2_0/api/login/code";

    /**
     * 修改密码/重置密码
     */
    public static final String EDIT_PASSWORD = "/v2_0/api/login/password";

    /**
     * 判断用户登录状态
     */
    public static final String IS_USER_LOGIN = "/v2_0/api/login/is_login";

    /**
     * 获取用户列表
     */
    public static final String GET_USER_LIST = "/v2_0/api/user/userlist";
    /**
     * User-info path, in the same user group as the list, add, edit, switch and delete paths.
     */
    public static final String GET_USER_MSG = "/v2_0/api/user/user_info";

    /**
     * 添加用户
     */
    public static final String ADD_USER = "/v2_0/api/user/user";

    /**
     * 编辑用户信息
     */
    public static final String EDIT_USER_MSG = "/v2_0/api/user/updateuserinfo";

    /**
     * 切换用户
     */
    public static final String SWITCH_USER = "/v2_0/api/user/change_user";

    /**
     * 删除用户
     */
    public static final String DELETE_USER = "/v2_0/api/user/deleteuser";

    /**
     * 获取历史记录
     */
    public static final String GET_ALL_HISTORY = "/v2_0/api/history/all";
    /**
     * Belongs with GET_ALL_HISTORY in the history group; its path ends in one rather than all.
     */
    public static final String GET_ONE_HISTORY = "/v2_0/api/history/one";

    /**
     * 获取历史记录图表数据
     */
    public static final String GET_HISTORY_CHART = "/v2_0/api/chart/chart";
    /**
     * 获取首页体重平均值
     */
    public static final String HISTORY_AVG = "/v2_0/api/history/average_data";
    /**
     * 获取最新一条身体成分数据
     */
    public static final String HISTORY_LAST_MEASURE = "/v2_0/api/history/last_history";

    /**
     * 保存称上的记录
     */
    public static final String SAVE_DATA = "/v2_0/api/history/weight_history";

    /**
     * History path ending in add_history, which is separate from SAVE_DATA's weight_history path.
     */
    public static final String SYNC_HISTORY_DATA = "/v2_0/api/history/add_history";

    /**
     * 版本更新
     */
    public static final String GET_UPDATE_MSG = "/v2_0/api/versions";

    /**
     * 邮箱验证获取验证码
     */
    public static final String EMAIL_CODE = "v2_0/api/send_email";

    /**
     * 断点续传
     */
    public static final String file_id = "/v2_0/api/upload/file_id";
    /**
     * These paths and file_id above form the upload group under the 断点续传 heading. Each constant's
     * name matches the last segment of its path.
     */
    public static final String file_part_info = "/v2_0/api/upload/file_part_info";
    public static final String file_part_size = "/v2_0/api/upload/file_part_size";
    public static final String file_part_md5 = "/v2_0/api/upload/file_part_md5";
    public static final String complete = "/v2_0/api/upload/complete";

    /**
     * Suffix ending in .jpg, so any name built with it gets a JPEG extension.
     */
    public static final String CUT_COVER_NAME = "_su.jpg";

    /**
     * Computed once when the class loads: the external storage root plus two folder levels, joined
     * with the platform separator. Later changes to storage are not reflected.
     */
    public final static String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "iceoVideo" + File.separator + "img";
}
