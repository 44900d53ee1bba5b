/*
 * Converts any Serializable object to a Base64 string and back using Java serialization. A string
 * from obj2Str is read back by str2Obj only while the class and its serialVersionUID still match.
 */
package com.gardadex.bodyfatscale.httplib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与 Base64 字符串互转，用于把对象存进 SharedPreferences
 */
public class SerializableUtil {

    /**
     * A non-Serializable object makes writeObject throw NotSerializableException, which is an
     * IOException.
     */
    public static String obj2Str(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer; reading the bytes before this could miss the
        // last data.
        out.close();
        // DEFAULT adds line breaks to long output; decoding with DEFAULT accepts them.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 空字符串返回 null
     */
    public static Object str2Obj(String str) throws IOException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // is not wrapped in IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers handle a single checked exception type.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
