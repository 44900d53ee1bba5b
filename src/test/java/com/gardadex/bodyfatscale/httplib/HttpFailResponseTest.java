/*
 * Checks how HttpFailResponse.exceptionInfo turns a failure into the text shown to the user,
 * running under Robolectric so string resources resolve. Each test builds either a Retrofit
 * HttpException from a status code and body, or a plain network or Gson exception, and compares
 * the returned text. CountingView counts tokenFailed calls, so a test can tell whether the
 * login-expiry path ran.
 */
package com.gardadex.bodyfatscale.httplib;

import android.app.Application;
import android.content.Context;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.activity.BaseView;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpFailResponseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A BaseView that ignores shown messages and only counts tokenFailed calls; a fresh one per
     * check keeps the counts apart.
     */
    private static class CountingView implements BaseView {
        int tokenFailed;

        @Override
        public void showError(String errorMsg) {
        }

        @Override
        public void showSuccess(String successMsg) {
        }

        @Override
        public void tokenFailed() {
            tokenFailed++;
        }
    }

    /**
     * Wraps an error Response with a JSON-typed body, as Retrofit raises for a non-2xx status; the
     * body text is what exceptionInfo tries to parse.
     */
    private static HttpException httpError(int code, String body) {
        return new HttpException(Response.error(code,
                ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    private String info(Throwable e, BaseView view) {
        return HttpFailResponse.INSTANCE.exceptionInfo(e, context, view);
    }

    @Test
    public void unauthorizedGivesExactTextAndTokenFailed() {
        CountingView view = new CountingView();
        // A 401 yields the fixed re-login text even though the body carries its own error_msg, and
        // must call tokenFailed exactly once.
        String text = info(httpError(401,
                "{\"status\":false,\"error_code\":\"401\",\"error_msg\":\"其他文字\"}"), view);
        assertEquals("身份认证失败，请重新登录", text);
        assertEquals(1, view.tokenFailed);
    }

    @Test
    public void otherHttpErrorGivesServerMessage() {
        CountingView view = new CountingView();
        // For other statuses the body's error_msg is returned as is, whatever the status or
        // error_code, and tokenFailed stays at zero across both calls.
        assertEquals("密码错误", info(httpError(400,
                "{\"status\":false,\"error_code\":\"1002\",\"error_msg\":\"密码错误\"}"), view));
        assertEquals("用户不存在", info(httpError(404,
                "{\"status\":false,\"error_code\":\"404\",\"error_msg\":\"用户不存在\"}"), view));
        assertEquals(0, view.tokenFailed);
    }

    @Test
    public void noConnectionOrTimeoutGivesNetworkError() {
        // Timeout, refused connection and unknown host all collapse into the one network_error
        // string.
        String networkError = context.getString(R.string.network_error);
        assertEquals(networkError, info(new SocketTimeoutException("timeout"), new CountingView()));
        assertEquals(networkError, info(new ConnectException("refused"), new CountingView()));
        assertEquals(networkError, info(new UnknownHostException("host"), new CountingView()));
    }

    @Test
    public void unreadableBodyGivesGsonFail() {
        String gsonFail = context.getString(R.string.gson_fail);
        assertEquals(gsonFail, info(new JsonSyntaxException("Expected BEGIN_OBJECT"), new CountingView()));
        assertEquals(gsonFail, info(new MalformedJsonException("Unterminated object"), new CountingView()));
        // An HTTP error whose body is HTML or empty cannot be read as the JSON error, so it ends
        // in the same gson_fail text as the Gson exceptions themselves.
        assertEquals(gsonFail, info(httpError(500, "<html>Server Error</html>"), new CountingView()));
        assertEquals(gsonFail, info(httpError(400, ""), new CountingView()));
    }
}
