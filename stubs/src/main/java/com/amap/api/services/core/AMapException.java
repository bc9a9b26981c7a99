/*
 * Stand-in for AMap search SDK com.amap.api.services.core.AMapException: the result codes the
 * search callbacks report (1000 = success).
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A query without its required points or with invalid values. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
