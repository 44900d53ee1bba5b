package com.gardadex.bodyfatscale.httplib;

import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.httplib.utils.StringDefaultAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringDefaultAdapterTest {

    @Test
    public void nullAndNumbersReadAsText() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringDefaultAdapter())
                .setLenient()
                .create();
        ResponseInfo info = gson.fromJson("{\"status\":true,\"error_code\":401,\"error_msg\":null}", ResponseInfo.class);
        assertEquals("401", info.getError_code());
        assertEquals("", info.getError_msg());

        info = gson.fromJson("{\"error_code\":2.5,\"error_msg\":\"文字\"}", ResponseInfo.class);
        assertEquals("2.5", info.getError_code());
        assertEquals("文字", info.getError_msg());
    }
}
