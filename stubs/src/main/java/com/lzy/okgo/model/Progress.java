/*
 * Stand-in for OkGo's com.lzy.okgo.model.Progress (see com.lzy.okgo.OkGo): how far a download has got.
 */
package com.lzy.okgo.model;

public class Progress {
    /** Part done, from 0 to 1. */
    public float fraction;
}
