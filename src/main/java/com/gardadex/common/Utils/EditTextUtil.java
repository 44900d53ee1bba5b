/*
 * Checks EditText contents; a null field counts as empty, and comparing with a null field returns
 * false.
 */
package com.gardadex.common.Utils;

import android.widget.EditText;

public class EditTextUtil {

    public static boolean isEmpty(EditText editText){
        if(editText == null){
            return true;
        }
        String temp = editText.getText().toString();
        if(temp.length()<1){
            return true;
        }
        return false;
    }

    public static boolean isTextEquals(EditText editText,EditText editText2){
        if(editText == null || editText2 == null){
            return false;
        }
        // Compares the text exactly, so case and spaces count.
        return editText.getText().toString().equals(editText2.getText().toString());
    }
}
