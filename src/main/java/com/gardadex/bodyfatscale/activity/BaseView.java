/*
 * Callbacks a screen implements to show errors, successes and token failures.
 */
package com.gardadex.bodyfatscale.activity;

/**
 * 众多View interface的基类
 */

public interface BaseView {

    void showError(String errorMsg);

    void showSuccess(String successMsg);

    void tokenFailed();

}
