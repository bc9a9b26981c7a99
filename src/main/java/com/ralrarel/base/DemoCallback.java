package com.ralrarel.base;

/**
 * Called by BaseActivity.postFakeData once its short delay has run out.
 */
public interface DemoCallback {
    void onSuccess();
}
