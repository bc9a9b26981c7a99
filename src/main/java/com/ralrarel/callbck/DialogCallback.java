package com.ralrarel.callbck;

import com.lzy.okgo.request.base.Request;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.utils.LoadingDialog;

/**
 * A JsonCallback that shows the activity's LoadingDialog from onStart to onFinish. The activity may be
 * null; then no dialog is shown and errors are not displayed.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    public DialogCallback(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        LoadingDialog dialog = LoadingDialog.getInstance(boundActivity());
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        LoadingDialog dialog = LoadingDialog.getInstance(boundActivity());
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
