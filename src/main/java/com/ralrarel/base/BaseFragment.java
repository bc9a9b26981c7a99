/*
 * Base fragment that wraps the subclass layout in the shared frame once and returns that same view
 * on later onCreateView calls, then runs initView from onViewCreated. It mirrors the activity
 * helpers for click routing, Glide loading, multipart POSTs tagged with the fragment, and an Rx
 * container that is cleared on pause and on every hide or show change. Requests still running are
 * cancelled in onDestroy.
 */
package com.ralrarel.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrarel.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view built once per fragment instance and reused across view recreation.
     */
    private View contentView;
    private FrameLayout userContent;
    public CompositeDisposable mCompositeDisposable;


    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A cached view is detached from its old parent before reuse, because a view with a parent
        // cannot be added to another container.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }
        contentView = inflater.inflate(R.layout.lb_activity_base_content, container, false);
        userContent = (FrameLayout) contentView.findViewById(R.id.content);
        View childView;
        if (getLayoutId() != 0) {
            // Inflated with a null parent, so the child root's layout_ attributes are ignored.
            childView = inflater.inflate(getLayoutId(), null);
            userContent.addView(childView);
        }
        if (contentView == null) {
            return null;
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every onViewCreated, including when the cached view is reused, so initView may
        // meet views it already set up.
        initView();
    }

    public BaseActivity getBaseActivity() {
        // Casts the host; attaching to any other activity type throws ClassCastException, and null
        // is returned while detached.
        final BaseActivity activity = (BaseActivity) getActivity();
        return activity;
    }

    /**
     * 子类实现
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    public void addOnClickListeners(@IdRes int... viewIds) {
        if (viewIds != null) {
            for (int viewId : viewIds) {
                // Searches only the subclass layout, so ids must live there and onCreateView must
                // have run; a missing id throws from the unchecked lookup.
                userContent.findViewById(viewId).setOnClickListener(this);
            }
        }
    }

    /**
     * 网络图片
     */
    public void displayImage(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_gray_rubbish);
        // Glide is bound to the host activity, so loads follow its lifecycle.
        Glide.with(getBaseActivity()).load(url).apply(options).into(imageView);
    }

    public void displayImage(String url, @DrawableRes int placeholderId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderId);
        Glide.with(getBaseActivity()).load(url).apply(options).into(imageView);
    }

    /**
     * 给基类封装一个postData方法
     */
    public <T> void postData(String url, HashMap hashMap, Callback<T> callback) {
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
     * The file always goes under the key "image", wrapped in a one-item list; parameters are not
     * logged here.
     */
    public <T> void postDataWithFile(String url, HashMap hashMap, File afile, Callback<T> callback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(hashMap);
        PostRequest<T> postRequest = OkGo.<T>post("https://api.example//user/" + url)
                .tag(this)
                .isMultipart(true);
        postRequest.getParams().put(params);
        ArrayList<File> file = new ArrayList<>();
        file.add(afile);
        postRequest.getParams().putFileParams("image", file);
        postRequest.execute(callback);
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions are cleared on every pause and on both hide and show, so Rx work must be
        // started again when the fragment comes back.
        clearDisposable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        clearDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
