/*
 * Keeps the session TokenBean in memory and persists it as a SerializableUtil string under
 * KEY_TOKEN in the "SharedPreferences" preferences file. getTokenBean loads it lazily on first use
 * and never returns null. putTokenBean writes both copies, and clearTokenBean blanks the stored
 * string and drops the memory copy so that the next read reloads it. The methods that touch
 * tokenBean are synchronized on the instance, and getHeaders derives its value from the loaded
 * bean's sk.
 */
package com.gardadex.bodyfatscale.httplib;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardadex.bodyfatscale.httplib.bean.TokenBean;
import com.gardadex.bodyfatscale.httplib.utils.SerializableUtil;
import com.gardadex.bodyfatscale.httplib.utils.StringUtils;

import java.io.IOException;

public class TokenHelper {

    private static TokenHelper tokenHelper;
    private SharedPreferences sharedPreferences;
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public TokenHelper(Context context) {
        this.sharedPreferences = context.getSharedPreferences("SharedPreferences",Context.MODE_APPEND);
    }

    public static TokenHelper getInstance(Context context){
        if (tokenHelper==null){
            synchronized (TokenHelper.class){
                if (tokenHelper==null){
                    tokenHelper=new TokenHelper(context);
                }
            }
        }
        return tokenHelper;
    }

    /**
     * commit writes synchronously. The next getTokenBean reparses the blank string and falls back
     * to an empty TokenBean if that yields null or throws IOException.
     */
    public synchronized void clearTokenBean() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_TOKEN, "");
        edit.commit();
        tokenBean = null;
    }
    /**
     * Goes through getTokenBean, so it never sees a null bean. The sk field is read directly and
     * the result is trimmed.
     */
    public String getHeaders() {
        return ("" + StringUtils.null2Length0(getTokenBean().sk)).trim();
    }

    /**
     * Memory copy, where null means not loaded yet rather than no token.
     */
    private TokenBean tokenBean = null;

    /**
     * 从SharedPreferences中读取缓存的TokenBean，读取失败时返回空的TokenBean
     */
    public synchronized TokenBean getTokenBean() {
        if (tokenBean == null) {
            // Set before parsing, so a failed or null parse still leaves a cached empty bean, and
            // the preferences are not reread until clearTokenBean.
            tokenBean = new TokenBean();
            TokenBean returnObj = null;
            String serialized = sharedPreferences.getString(KEY_TOKEN,"");
            try {
                returnObj = (TokenBean) SerializableUtil.str2Obj(serialized);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (returnObj != null) {
                tokenBean =returnObj;
            }
        }
        return tokenBean;
    }

    /**
     * If serialization throws, an empty string is stored while the bean stays in memory, so it
     * lasts only until the process ends. The passed object itself is kept, not a copy.
     */
    public synchronized void putTokenBean(TokenBean tokenBean) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String serialized="";
        try {
            serialized = SerializableUtil.obj2Str(tokenBean);
        } catch (IOException e) {
            e.printStackTrace();
        }
        edit.putString(KEY_TOKEN,serialized);
        edit.commit();
        this.tokenBean = tokenBean;
    }

}
