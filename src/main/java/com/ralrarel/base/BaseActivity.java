/*
 * Base for portrait screens. onCreate places the subclass layout inside a shared frame, sets the
 * status bar, then calls initView, getNetWorkData and EventBus registration in that order.
 * onDestroy unregisters, cancels the OkGo requests tagged with the activity, clears Rx
 * subscriptions and dismisses both dialogs. Subclasses also get title-bar helpers, Glide loading,
 * a spinner dialog, error toasts and multipart POST helpers. A lucky-draw flow spans several
 * members: an order id handed in is fetched at once or deferred to onResume, a six-item wheel
 * dialog is shown, and confirming it posts for the draw result.
 */
package com.ralrarel.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrarel.R;
import com.ralrarel.bean.LuckyPanItemBean;
import com.ralrarel.bean.LuckyPanResultBean;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.callbck.DialogNoMyErrorCallback;
import com.ralrarel.event.LoginOutEvent;
import com.ralrarel.event.LuckyPanSuccessEvent;
import com.ralrarel.exception.MyException;
import com.ralrarel.utils.LoadingDialog;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener with an empty onClick so addOnClickListeners can route views to
 * this activity; subclasses override onClick to react.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled with the default display's metrics during onCreate; stays null when getLayoutId
     * returns 0.
     */
    public DisplayMetrics dm;
    /**
     * Read once in onCreate to choose status bar icon colors, so a subclass must set it before
     * super.onCreate runs, for example in a field initializer or constructor.
     */
    public boolean blackTopbarFont = false;
    protected FrameLayout rootContent;
    private ProgressDialog dialog;
    /**
     * True from onResume until onStop, not onPause; decides whether a lucky-draw fetch runs now or
     * waits for the next onResume.
     */
    boolean isResume = false;
    public LoadingDialog loadingDialog;
    /**
     * Created lazily by addDisposable and only cleared in onDestroy; clearing disposes the members
     * but leaves the container usable.
     */
    public CompositeDisposable mCompositeDisposable;
    /**
     * 是否正在获取抽奖数据
     */
    private boolean isGettingData = false;
    /**
     * The current wheel dialog; replaced on each successful fetch and checked by
     * isLuckPanDialogShowing to block overlapping fetches.
     */
    private LuckPanDialog luckPanDialog;
    /**
     * 用户订单ID
     */
    private String user_order_id = null;
    /**
     * onResume时是否要去获取抽奖数据（使用缓存的user_order_id）
     */
    private boolean shouldShowLuckyPan = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id ends setup right after the platform call: no content view, metrics,
        // initView, getNetWorkData or EventBus registration happen.
        if (getLayoutId() == 0) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Makes the status bar translucent with the primary color; the branch below picks dark
        // icons (light mode) when blackTopbarFont is true and light icons otherwise.
        QMUIStatusBarHelper.translucent(this, getResources().getColor(R.color.colorPrimary));
        if (blackTopbarFont) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        // The shared frame is set first and the subclass layout goes into its content container,
        // so findViewById resolves ids from both layouts.
        setContentView(R.layout.lb_activity_base_content);
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content);
        if (getLayoutId() != 0) {
            // Inflated with a null parent, so layout_ attributes on the child's root are ignored
            // and the FrameLayout applies its defaults.
            View contentView = getLayoutInflater().inflate(getLayoutId(), null);
            contentLayout.addView(contentView);
        }
        dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // initView runs before getNetWorkData, so views exist when a subclass starts loading data.
        initView(savedInstanceState);
        getNetWorkData();

        // The isRegistered check keeps the activity from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void checkUpdate() {
    }

    //子类实现布局id
    protected abstract int getLayoutId();

    /**
     * 获取网络数据
     */
    protected abstract void getNetWorkData();

    protected abstract void initView(Bundle savedInstanceState);

    protected void setTitle(String title) {
        if (findViewById(R.id.center_text) != null) {
            TextView view = (TextView) findViewById(R.id.center_text);
            view.setVisibility(View.VISIBLE);
            // Concatenating with an empty string shows a null title as the text "null"; nothing
            // happens when the layout has no center_text.
            view.setText("" + title);
        }
    }

    protected void setTitleWithBack(String title) {
        setTitle(title);
        // Each bar view is looked up and null-checked on its own, so layouts lacking any of them
        // still work; tapping left_bar finishes the activity.
        if (findViewById(R.id.left_img) != null) {
            findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.left_bar) != null) {
            findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * @param title
     * @param leftText//后退旁边的文字
     */
    protected void setTitleWithLeftText(String title, String leftText) {
        setTitle(title);
        // Hides the back arrow and shows leftText in its place, while left_bar still finishes the
        // activity on tap.
        if (findViewById(R.id.left_img) != null) {
            findViewById(R.id.left_img).setVisibility(View.GONE);
        }
        if (findViewById(R.id.left_text) != null) {
            findViewById(R.id.left_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.left_text)).setText(leftText);
        }
        if (findViewById(R.id.left_bar) != null) {
            findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 网络图片
     */
    public void displayImage(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_gray_rubbish);
        // Glide is bound to the application context, so this load is not tied to the activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(url).apply(options).into(imageView);
    }

    /**
     * 本地图片
     */
    public void displayImage(File file, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_gray_rubbish);
        Glide.with(getApplicationContext()).load(file).apply(options).into(imageView);
    }

    /**
     * Same as the URL overload but with a caller-chosen placeholder.
     */
    public void displayImage(String url, @DrawableRes int placeholderId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderId);
        Glide.with(getApplicationContext()).load(url).apply(options).into(imageView);
    }

    /**
     * 添加 Disposable
     *
     * @param disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created on first use, so an activity that never subscribes allocates no container.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 释放所有 Disposable（清空RXJAVA订阅者）
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * Turns a failed OkGo response into toasts. Status 404 and 500 each get a message, then the
     * exception type adds at most one more, so one response can show two toasts. A MyException
     * shows its server message only when its error bean code is 1; other codes and other exception
     * types stay silent. A null response does nothing.
     */
    public <T> void handleError(final Response<T> response) {
        if (response == null) {
            return;
        }
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
        if (response.code() == 404) {
            OkLogger.d("JsonCallback", "404 当前链接不存在");
            ToastUtils.showToast("接口不存在");
        }
        if (response.code() == 500) {
            OkLogger.d("JsonCallback", "500 错误");
            ToastUtils.showToast("500 服务器开小差了");
        }
        Throwable exception = response.getException();
        if (response.getException() instanceof SocketTimeoutException) {
            ToastUtils.showToast("请求超时");
            OkLogger.d("JsonCallback", "请求超时");
        } else if (response.getException() instanceof SocketException) {
            ToastUtils.showToast("服务器开小差了...");
            OkLogger.d("JsonCallback", "SocketException 异常");
        } else if (response.getException() instanceof MyException) {
            if (((MyException) response.getException()).getErrorBean().code == 1) {
                ToastUtils.showToast(((MyException) response.getException()).getErrorBean().msg);
            }
        }
    }

    /**
     * Same as handleError except that a MyException never produces a toast.
     */
    public <T> void handleErrorNoMyError(final Response<T> response) {
        if (response == null) {
            return;
        }
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
        if (response.code() == 404) {
            OkLogger.d("JsonCallback", "404 当前链接不存在");
            ToastUtils.showToast("接口不存在");
        }
        if (response.code() == 500) {
            OkLogger.d("JsonCallback", "500 错误");
            ToastUtils.showToast("500 服务器开小差了");
        }
        if (response.getException() instanceof SocketTimeoutException) {
            ToastUtils.showToast("请求超时");
            OkLogger.d("JsonCallback", "请求超时");
        } else if (response.getException() instanceof SocketException) {
            ToastUtils.showToast("服务器开小差了...");
            OkLogger.d("JsonCallback", "SocketException 异常");
        } else if (response.getException() instanceof MyException) {
        } else {
        }
    }

    @Override
    public void onClick(android.view.View v) {

    }

    ;

    /**
     * Routes each id to this activity's onClick; every id must exist in the current view
     * hierarchy, since a null lookup result is not checked.
     */
    public void addOnClickListeners(@IdRes int... viewIds) {
        if (viewIds != null) {
            for (int viewId : viewIds) {
                findViewById(viewId).setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every post helper tags its request with this activity, so this cancels all of them still
        // running.
        OkGo.getInstance().cancelTag(this);
        clearDisposable();
        if (EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().unregister(this);
        }
        // Both dialogs are dismissed here so neither outlives the destroyed window.
        dissLuckyPanDialog();
        dismissLoading();
    }

    /**
     * Countdown length in seconds used by postFakeData.
     */
    int time = 1;

    /**
     * @param demoCallBack 后期处理的回调函数
     */
    public void postFakeData(final DemoCallback demoCallBack) {

        // Emits one tick per second mapped to time minus the tick index and takes time + 1 ticks.
        // With time = 1 that is 1 after one second and 0 after two, then completion calls
        // demoCallBack.onSuccess on the main thread. The subscription joins the composite, so
        // onDestroy stops it before the callback if the activity goes first.
        addDisposable(Observable.interval(1, TimeUnit.SECONDS).map(new Function<Long, Long>() {
            @Override
            public Long apply(@NonNull Long aLong) throws Exception {
                return time - aLong;
            }
        }).take(time + 1).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                demoCallBack.onSuccess();
            }
        }).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
            }
        }));
    }

    public void showLoading() {
        // A spinner already showing is reused; otherwise a new untitled dialog, not cancelled by
        // outside touches, is built each time.
        if (dialog != null && dialog.isShowing()) {
        } else {
            dialog = new ProgressDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("加载中...");
            dialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden, so it can be called
        // repeatedly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 给基类封装一个postData方法
     */
    public <T> void postData(String url, HashMap hashMap, com.lzy.okgo.callback.Callback<T> callback) {
        // Caller entries are merged into a fresh BaseParamMap, logged as JSON and sent as
        // multipart form fields; url is appended directly to the fixed base path.
        BaseParamMap params = new BaseParamMap();
        params.putAll(hashMap);
        OkLogger.e("参数:" + new Gson().toJson(params));
        PostRequest<T> postRequest = OkGo.<T>post("https://api.example//user/" + url)
                .tag(this)
                .isMultipart(true);
        postRequest.getParams().put(params);
        postRequest.execute(callback);
    }

    /**
     * 给基类封装一个postDataWithFile方法
     */
    public <T> void postDataWithFile(String url, HashMap hashMap, String fileKey, File afile, com.lzy.okgo.callback.Callback<T> callback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(hashMap);
        PostRequest<T> postRequest = OkGo.<T>post("https://api.example//user/" + url)
                .tag(this)
                .isMultipart(true);
        postRequest.getParams().put(params);
        // The single file is sent under fileKey; unlike postData, parameters are not logged.
        postRequest.params(fileKey, afile);
        postRequest.execute(callback);
    }

    /**
     * 给基类封装一个postDataWithFiles方法
     */
    public <T> void postDataWithFiles(String url, HashMap hashMap, String fileKey, ArrayList<File> fileList, com.lzy.okgo.callback.Callback<T> callback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(hashMap);
        PostRequest<T> postRequest = OkGo.<T>post("https://api.example//user/" + url)
                .tag(this)
                .isMultipart(true);
        postRequest.getParams().put(params);
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                // Files are keyed as indexed fields, e.g. fileKey "pics" with two files gives
                // pics[0] and pics[1], each with the file's own name; a null or empty list sends
                // only the plain fields.
                postRequest.getParams().put(fileKey + "[" + i + "]", fileList.get(i), fileList.get(i).getName());
            }
        }
        postRequest.execute(callback);
    }


    /**
     * 登出事件
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(LoginOutEvent event) {
        // Any logout event finishes every registered BaseActivity; with no threadMode it runs on
        // the posting thread, the EventBus default.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Runs a fetch that setUserOrderIdWithShowLuckyPan deferred while the activity was not
        // resumed; get_luck_list_data clears the flag, so it fires once.
        if (shouldShowLuckyPan && !TextUtils.isEmpty(user_order_id)) {
            get_luck_list_data(user_order_id, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset in onStop rather than onPause, so a paused but still visible activity fetches
        // immediately.
        isResume = false;
    }

    /**
     * 获取可以抽奖信息
     */
    public void get_luck_list_data(final String user_order_id, final boolean showMyError) {
        // A wheel already on screen blocks a second fetch.
        if (isLuckPanDialogShowing()) {
            return;
        }
        // Marks a fetch in flight so setUserOrderIdWithShowLuckyPan drops new ids, and cancels any
        // pending onResume fetch since this one replaces it.
        isGettingData = true;
        shouldShowLuckyPan = false;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_order_id", user_order_id);
        // Both branches have the same body; showMyError only picks DialogCallback over
        // DialogNoMyErrorCallback.
        if (showMyError) {
            postData("/myorder/luck_draw_info", hashMap, new DialogCallback<ResponseBean<LuckyPanItemBean>>(BaseActivity.this) {
                @Override
                public void onSuccess(Response<ResponseBean<LuckyPanItemBean>> response) {
                    // The busy flag is reset in each of onSuccess, onError and onFinish.
                    isGettingData = false;
                    // The wheel appears only when the data holds exactly six items; any other
                    // count, or a missing body, data or list, is ignored without a message.
                    if (response != null && response.body() != null && response.body().data != null && response.body().data.getList() != null && response.body().data.getList().size() == 6) {
                        luckPanDialog = LuckPanDialog.Builder(BaseActivity.this).setItemBeanList(response.body().data.getList()).setUser_order_id(user_order_id).setDrawId(response.body().data.getId()).setOnSelectLisener(new LuckPanDialog.OnSelectLisener() {
                            @Override
                            public void onSure() {
                                // Confirming the wheel requests the draw result for this order and
                                // draw id, passing the dialog so the result can drive its spin.
                                get_luck_final_result(user_order_id, response.body().data.getId(), luckPanDialog);
                            }
                        }).build();
                        luckPanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        luckPanDialog.show();
                    } else {
                        //返回值异常，不处理
                    }
                }

                @Override
                public void onError(Response<ResponseBean<LuckyPanItemBean>> response) {
                    super.onError(response);
                    isGettingData = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isGettingData = false;
                }
            });
        } else {
            postData("/myorder/luck_draw_info", hashMap, new DialogNoMyErrorCallback<ResponseBean<LuckyPanItemBean>>(BaseActivity.this) {
                @Override
                public void onSuccess(Response<ResponseBean<LuckyPanItemBean>> response) {
                    isGettingData = false;
                    if (response != null && response.body() != null && response.body().data != null && response.body().data.getList() != null && response.body().data.getList().size() == 6) {
                        luckPanDialog = LuckPanDialog.Builder(BaseActivity.this).setItemBeanList(response.body().data.getList()).setUser_order_id(user_order_id).setDrawId(response.body().data.getId()).setOnSelectLisener(new LuckPanDialog.OnSelectLisener() {
                            @Override
                            public void onSure() {
                                get_luck_final_result(user_order_id, response.body().data.getId(), luckPanDialog);
                            }
                        }).build();
                        luckPanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        luckPanDialog.show();
                    } else {
                        //返回值异常，不处理
                    }
                }

                @Override
                public void onError(Response<ResponseBean<LuckyPanItemBean>> response) {
                    super.onError(response);
                    isGettingData = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isGettingData = false;
                }
            });
        }
    }

    /**
     * Sends the user id from SpUtils (empty string when absent), the order id and the draw id.
     * With data, the dialog spins to the result and a LuckyPanSuccessEvent carrying the order id
     * is broadcast. With empty data or an error, the dialog is dismissed and either a fixed retry
     * hint or the server's message, when present, is shown.
     */
    private void get_luck_final_result(String user_order_id, String draw_id, final LuckPanDialog luckPanDialog) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", (String) SpUtils.getInstance().get("user_id", ""));
        hashMap.put("user_order_id", user_order_id);
        hashMap.put("draw_id", draw_id);
        postData("/myorder/get_draw", hashMap, new DialogCallback<ResponseBean<LuckyPanResultBean>>(BaseActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<LuckyPanResultBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    if (luckPanDialog != null) {
                        luckPanDialog.startLuckyPan(response.body().data);

                        LuckyPanSuccessEvent event = new LuckyPanSuccessEvent();
                        event.setUser_order_id(user_order_id);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    ToastUtils.showToast("抽奖异常，稍后可在订单列表里抽奖！");
                    if (luckPanDialog != null && luckPanDialog.isShowing()) {
                        luckPanDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(Response<ResponseBean<LuckyPanResultBean>> response) {
                super.onError(response);
                if (luckPanDialog != null && luckPanDialog.isShowing()) {
                    luckPanDialog.dismiss();
                }

                if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().msg)) {
                    ToastUtils.showToast(response.body().msg);
                }
            }
        });
    }

    public void setUserOrderIdWithShowLuckyPan(String user_order_id) {
        // An id equal to the cached one is ignored, so repeated calls for the same order fetch
        // once.
        if (!TextUtils.isEmpty(this.user_order_id) && this.user_order_id.equals(user_order_id)) {
            //传进来的user_order_id已经存在，不再重复获取数据
            return;
        }
        // Ids arriving while a wheel is up or a fetch is running are dropped without being cached,
        // so a later call with that id is accepted.
        if (isLuckPanDialogShowing() || isGettingData) {
            return;
        }
        this.user_order_id = user_order_id;
        // A resumed activity fetches now; otherwise the flag makes the next onResume fetch with
        // the cached id.
        if (isResume) {
            get_luck_list_data(user_order_id, false);
        } else {
            shouldShowLuckyPan = true;
        }
    }

    /**
     * 隐藏抽奖界面
     */
    private void dissLuckyPanDialog() {
        if (luckPanDialog != null && luckPanDialog.isShowing()) {
            luckPanDialog.dismiss();
        }
    }

    /**
     * 抽奖页面是否已显示
     *
     * @return
     */
    private boolean isLuckPanDialogShowing() {
        return luckPanDialog != null && luckPanDialog.isShowing();
    }
}
