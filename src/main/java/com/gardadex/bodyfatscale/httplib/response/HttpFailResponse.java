/*
 * Maps a request failure to the message a page shows. HTTP errors are checked first, then I/O
 * errors, and anything else falls into the parse-failure text.
 */
package com.gardadex.bodyfatscale.httplib.response;

import android.content.Context;
import android.text.TextUtils;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.activity.BaseView;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.common.GsonTool;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * 把请求失败的异常转换成页面提示的文字
 */
public class HttpFailResponse {

    /**
     * The class has no fields, so the single shared instance can serve every caller.
     */
    public static final HttpFailResponse INSTANCE = new HttpFailResponse();

    public static final String TOKEN_FAILED = "身份认证失败，请重新登录";

    private HttpFailResponse() {
    }

    /**
     * 401：身份认证失败，并通知页面 tokenFailed；其他 HTTP 错误：服务器返回的 error_msg；
     * 连不上或超时：网络错误；返回内容无法解析：数据解析失败
     */
    public String exceptionInfo(Throwable e, Context context, BaseView view) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // A 401 short-circuits before the error body is read, and the view is told only when
            // one was passed in.
            if (httpException.code() == 401) {
                if (view != null) {
                    view.tokenFailed();
                }
                return TOKEN_FAILED;
            }
            String errorMsg = null;
            try {
                // Any failure here, such as a null error body or JSON that does not map to
                // ResponseInfo, is swallowed and errorMsg stays null.
                String body = httpException.response().errorBody().string();
                ResponseInfo info = GsonTool.getGson().fromJson(body, ResponseInfo.class);
                errorMsg = info == null ? null : info.getError_msg();
            } catch (Exception ignored) {
            }
            // An HTTP error with no readable error_msg shows the parse-failure text, not the
            // network-error text.
            return TextUtils.isEmpty(errorMsg) ? context.getString(R.string.gson_fail) : errorMsg;
        }
        // MalformedJsonException 也是 IOException，但属于返回内容无法解析
        if (e instanceof IOException && !(e instanceof MalformedJsonException)) {
            return context.getString(R.string.network_error);
        }
        // Covers MalformedJsonException and every other non-I/O throwable, such as Gson's
        // JsonSyntaxException.
        return context.getString(R.string.gson_fail);
    }
}
