/*
 * Extends JsonNoMyErrorCallBack so that each request shows the activity's shared LoadingDialog
 * when it starts and dismisses it when it finishes.
 */
package com.ralrarel.callbck;

import com.ralrarel.base.BaseActivity;
import com.ralrarel.utils.LoadingDialog;
import com.lzy.okgo.request.base.Request;

@SuppressWarnings("unchecked")
public abstract class DialogNoMyErrorCallback<T> extends JsonNoMyErrorCallBack<T> {
    BaseActivity activity;

    public DialogNoMyErrorCallback(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // getInstance is looked up again for the check and for the call. The null check skips the
        // loading dialog when none is returned for this activity.
        if (LoadingDialog.getInstance(activity) != null) {
            LoadingDialog.getInstance(activity).show();
        }
    }

    @Override
    public void onFinish() {
        if (LoadingDialog.getInstance(activity) != null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

}
