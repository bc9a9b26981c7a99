package com.ralrarel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.ralrarel.base.BaseParamMap;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.JsonCallbackNoBindContext;

/**
 * Asks the server whether a newer app exists (POST /index/check_update with "version" = the installed
 * versionName). The reply's data has the fields of the app's update descriptor: url, updateMessage,
 * versionCode, force. An update is offered when the code is 0, url is set, versionCode differs from the
 * installed versionName and the user has not ignored that version (SpUtils "igronVersionNum"): a dialog
 * whose "去更新" opens url in the browser; with force == 1 it cannot be closed, otherwise "忽略更新"
 * remembers the version. In every other case (no update, any error) the callback's noUpdate() runs.
 */
public class UpdateUtils {
    private static final UpdateUtils INSTANCE = new UpdateUtils();

    public static UpdateUtils getInstance() {
        return INSTANCE;
    }

    public interface OnUpdateCallBack {
        /** Nothing to update, or the check failed. */
        void noUpdate();
    }

    static class UpdateInfo {
        String url;
        String updateMessage;
        String versionCode;
        int force;
    }

    public void checkUpdateStatus(final Activity activity, final OnUpdateCallBack callBack) {
        final String installed = installedVersion(activity);
        BaseParamMap params = new BaseParamMap();
        params.put("version", installed);
        PostRequest<ResponseBean<UpdateInfo>> request = OkGo.<ResponseBean<UpdateInfo>>post("https://api.example//user/" + "/index/check_update")
                .tag(activity)
                .isMultipart(true);
        request.getParams().put(params);
        request.execute(new JsonCallbackNoBindContext<ResponseBean<UpdateInfo>>() {
            @Override
            public void onSuccess(Response<ResponseBean<UpdateInfo>> response) {
                ResponseBean<UpdateInfo> body = response.body();
                UpdateInfo info = body == null ? null : body.data;
                if (body == null || body.code != 0 || info == null || TextUtils.isEmpty(info.url)
                        || TextUtils.equals(info.versionCode, installed)
                        || TextUtils.equals(info.versionCode, (String) SpUtils.getInstance().get("igronVersionNum", ""))
                        || activity.isFinishing()) {
                    callBack.noUpdate();
                    return;
                }
                showUpdateDialog(activity, info);
            }

            @Override
            public void onError(Response<ResponseBean<UpdateInfo>> response) {
                super.onError(response);
                callBack.noUpdate();
            }
        });
    }

    private static String installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static void showUpdateDialog(final Activity activity, final UpdateInfo info) {
        final boolean force = info.force == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("更新提示")
                .setMessage(info.updateMessage)
                .setCancelable(!force)
                .setPositiveButton("去更新", null);
        if (!force) {
            builder.setNegativeButton("忽略更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SpUtils.getInstance().put("igronVersionNum", info.versionCode);
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // set here so that a forced update keeps its dialog open after the browser returns
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToast("未找到可以打开下载地址的应用");
                        }
                        if (!force) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
