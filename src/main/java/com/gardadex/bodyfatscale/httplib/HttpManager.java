/*
 * Empty marker interface that declares no methods.
 */
package com.gardadex.bodyfatscale.httplib;

public interface HttpManager {
}
