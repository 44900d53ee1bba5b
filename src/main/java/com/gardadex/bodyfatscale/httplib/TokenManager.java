/*
 * Callback contract with two no-argument hooks for token expiry and refresh.
 */
package com.gardadex.bodyfatscale.httplib;

public interface TokenManager {
    void tokenExpired();
    void tokenRefresh();
}
