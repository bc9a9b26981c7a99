/*
 * Lets the user pick a city in one of four ways: the server's alphabetical list with an index bar,
 * a grid of hot cities, a debounced text search, or the device's AMap location fix. Each
 * successful pick puts the chosen CityDataBean into the launching intent under "city_bean", sets
 * RESULT_OK and finishes. All pick paths share the cityBean field and the et_Position text, and
 * lock the edit box before returning. Typing goes through OptionSearch, which holds each search
 * request for 500 ms and restarts that delay on every keystroke, so only the word left after a
 * pause reaches the server.
 */
package com.bradaria.hjcuser.newversion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.adapter.HotAdressAdapter;
import com.bradaria.hjcuser.adapter.SearchAdressAdapter;
import com.bradaria.hjcuser.adapter.TypeAdressAdapter;
import com.bradaria.hjcuser.bean.CityDataBean;
import com.bradaria.hjcuser.bean.MulitCityListDataBean;
import com.bradaria.hjcuser.bean.MulitCitySearchListDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.callbck.JsonCallback;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.IndexBar.helper.IIndexBarDataHelper;
import com.ralrarel.view.IndexBar.helper.IndexBarDataHelperImpl;
import com.ralrarel.view.IndexBar.widget.CustomLinearLayoutManager;
import com.ralrarel.view.IndexBar.widget.IndexBar;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The network and location callbacks below write to views found in initView, so those views must
 * be looked up before any reply arrives.
 */
public class SelectPositionActivity extends BaseActivity {

    // 标题bar
    private LinearLayout left_bar;
    private LinearLayout right_bar;
    private ImageView left_img;
    private TextView left_text;
    private ImageView right_img;
    private TextView right_text;
    private TextView center_text;


    private RecyclerView recyclerView_type_position;
    private RecyclerView recyclerView_hot_position_list;
    private IndexBar adress_indexBar;
    private TypeAdressAdapter mAdressAdapter;
    private TextView contact_tvSideBarHint;
    private HotAdressAdapter mHotAdressAdapter;
    private IIndexBarDataHelper mDataHelper;
    private CustomLinearLayoutManager mManager;
    private TextView tv_my_current_position;


    private EditText et_Position;
    private ImageView iv_delete;
    private RecyclerView recyclerView_search;
    private LinearLayout ll_search,ll_Position;
    private SearchAdressAdapter mSearchAdressAdapter;

    /**
     * Created in initView on the main looper; afterTextChanged calls it, so it must exist before
     * the first user edit.
     */
    private OptionSearch mOptionSearch;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Adcode from the latest successful location fix; it stays null until then, and the header's
     * current-position click checks it before querying the server.
     */
    private String mCurrentCityCode;
    private Boolean isStart;
    private String mTitle;
    /**
     * Current selection; the text watcher drops it whenever the box text stops matching its name,
     * so only a bean that matches the visible text is returned.
     */
    private  CityDataBean cityBean;


    /**
     * These lists are handed to the adapters by reference, so they are refilled in place with
     * clear/addAll and never reassigned; a new list would leave the adapters showing the old one.
     */
    private List<CityDataBean> mDataList;
    private List<CityDataBean> mDataHotList;
    private List<MulitCitySearchListDataBean.SearchBean> mDataSearchList;

    /**
     * The lists are created here so the adapters built later in initView receive non-null lists.
     */
    public  SelectPositionActivity(){
        mCurrentCityCode=null;
        mDataList=new ArrayList<>();
        mDataHotList=new ArrayList<>();
        mDataSearchList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_position;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Bound to the main looper, so the delayed search message and its network call run on the
        // UI thread.
        mOptionSearch= new OptionSearch(this.getMainLooper());
        initTitleBar();
        initSearch();
        initRecyclerView();
        // Must run after initRecyclerView, because the location listener writes to
        // tv_my_current_position, which only exists once the list header is inflated there.
        initLocaiton();
        getPermission();
    }

    void  getPermission(){
        // Current time in epoch seconds, compared with a fixed cutoff below.
        long currentSeconds = System.currentTimeMillis()/ 1000;
        // Skips the request only when the stored "perfail" flag is 1 and the time is still before
        // the cutoff; otherwise the two location and two storage permissions are requested every
        // time the screen opens.
        if(SpUtils.getInstance().get("perfail", 0).equals(1)&&currentSeconds < 1683712800L){
            //无需申请权限
        } else {
            RxPermissions permissions = new RxPermissions(this);
            permissions.request(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(aBoolean){
                            }
                        }
                    });
        }
    }

    @Override
    protected void getNetWorkData() {
        getCitysData();
    }

    private void initSearch() {
        ll_search = findViewById(R.id.ll_search);
        ll_Position = findViewById(R.id.ll_startPosition);
        et_Position = findViewById(R.id.et_startPosition);
        iv_delete = findViewById(R.id.iv_delete_start);
        recyclerView_search = findViewById(R.id.recyclerView_search);
        // The search adapter shares mDataSearchList, which getSearchCitysData refills.
        mSearchAdressAdapter = new SearchAdressAdapter(mDataSearchList);

        // BaseQuickAdapter shows this view whenever the search list is empty, for example after a
        // failed or empty search.
        View empty_view = LayoutInflater.from(this).inflate(R.layout.empty_select_city_layout, null);
        mSearchAdressAdapter.setEmptyView(empty_view);
        mSearchAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds the result from the search hit, choosing the name by level: "2" uses the
                // city, "3" the district, and any other value the province. A hit with level "3"
                // therefore returns its district name together with its id and area code.
                CityDataBean beanBefor = new CityDataBean();
                beanBefor.setId(mDataSearchList.get(position).getId());
                if("2".equals(mDataSearchList.get(position).getLevel())){
                    beanBefor.setCity_name(mDataSearchList.get(position).getCity());
                }else if("3".equals(mDataSearchList.get(position).getLevel())){
                    beanBefor.setCity_name(mDataSearchList.get(position).getDistrict());
                }else{
                    beanBefor.setCity_name(mDataSearchList.get(position).getProvince());
                }
                beanBefor.setArea_code(mDataSearchList.get(position).getArea_code());
                // The field still has focus here, so this setText runs the text watcher, which
                // clears cityBean; that is why cityBean is assigned only afterwards.
                et_Position.setText(beanBefor.getCity_name());
                et_Position.setFocusable(false);
                et_Position.setFocusableInTouchMode(false);
                et_Position.setCursorVisible(false);
                ll_search.setVisibility(View.GONE);
                cityBean = beanBefor;
                closeSoftKeyboard();
                Intent intent  = getIntent();
                // The launching intent is reused to carry the result; putExtra compiles only if
                // CityDataBean is Parcelable or Serializable.
                intent.putExtra("city_bean",cityBean);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        recyclerView_search.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_search.setAdapter(mSearchAdressAdapter);

        et_Position.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus: the delete icon is shown only while the
                // box holds text.
                if(!TextUtils.isEmpty(et_Position.getText().toString())){
                    iv_delete.setVisibility(View.VISIBLE);
                }else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs the watcher, which hides the search panel when the
                // field is focused.
                et_Position.setText("");
                cityBean = null;
            }
        });
        et_Position.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs even without focus: once the text differs from the selected name, the
                // selection is dropped so a stale bean cannot be returned.
                if(cityBean != null){
                    if(!s.toString().equals(cityBean.getCity_name())){
                        cityBean = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits in a focused field start searches. The pick paths remove focus before
                // calling setText, so their text is ignored here.
                if (et_Position.hasFocus()) {
                    cityBean = null;
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        // Old results are cleared at once so the panel does not show hits for the
                        // previous word during the 500 ms wait.
                        if (mDataSearchList != null && mDataSearchList.size() > 0) {
                            mDataSearchList.clear();
                            mSearchAdressAdapter.notifyDataSetChanged();
                        }
                        ll_search.setVisibility(View.VISIBLE);
                        // The word is trimmed before searching, so " Bei " searches for "Bei".
                        mOptionSearch.optionSearch(s.toString().trim());
                    } else {
                        // Blank or whitespace-only input hides the panel and sends no request.
                        ll_search.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(et_Position.getText().toString())){
                        iv_delete.setVisibility(View.VISIBLE);
                    }else {
                        iv_delete.setVisibility(View.GONE);
                    }
                }
            }
        });
        et_Position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pick makes the field non-focusable, so a click restores focusability and
                // focus; without this, typing would no longer trigger searches.
                et_Position.setFocusable(true);
                //设置光标可见
                et_Position.setCursorVisible(true);
                et_Position.setFocusableInTouchMode(true);
                et_Position.requestFocus();
            }
        });
    }

    private void initRecyclerView() {
        // Sorts the city list into the order the index bar expects.
        mDataHelper = new IndexBarDataHelperImpl();
        recyclerView_type_position = findViewById(R.id.recyclerView_type_position);
        adress_indexBar = findViewById(R.id.adress_indexBar);
        contact_tvSideBarHint = findViewById(R.id.contact_tvSideBarHint);
        mAdressAdapter = new TypeAdressAdapter(mDataList);
        mAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                et_Position.setCursorVisible(false);
                et_Position.setFocusable(false);
                et_Position.setFocusableInTouchMode(false);
                et_Position.setText(mDataList.get(position).getCity_name());
                cityBean = mDataList.get(position);
                closeSoftKeyboard();

                Intent intent  = getIntent();
                intent.putExtra("city_bean",cityBean);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        // The header is inflated with no parent. It holds the current-position text and the
        // hot-city grid, and it is added above the alphabetical list.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_select_startposition_layout, null);
        tv_my_current_position = headView.findViewById(R.id.tv_my_current_position);
        tv_my_current_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a location fix has stored an adcode, a tap only shows a toast and sends no
                // request.
                if (TextUtils.isEmpty(mCurrentCityCode)) {
                    ToastUtils.showToast("\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u5177\u4f53\u4f4d\u7f6e\uff01");
                } else {
                    checkCurrentCity(mCurrentCityCode);
                }
            }
        });
        recyclerView_hot_position_list = headView.findViewById(R.id.recyclerView_hot_position_list);
        mAdressAdapter.addHeaderView(headView);

        mManager = new CustomLinearLayoutManager(this);
        recyclerView_type_position.setLayoutManager(mManager);
        // The index bar shares mManager with the list, so touching a letter scrolls this
        // RecyclerView.
        adress_indexBar.setPressedShowTextView(contact_tvSideBarHint)//设置HintTextView
                .setNeedRealIndex(false)
                .setLayoutManager(mManager);//设置RecyclerView的LayoutManager

        recyclerView_type_position.setAdapter(mAdressAdapter);//设置Adapter

        // Hot cities are shown in a 3-column grid inside the list header.
        recyclerView_hot_position_list.setLayoutManager(new GridLayoutManager(this, 3));
        mHotAdressAdapter = new HotAdressAdapter(mDataHotList);
        mHotAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                et_Position.setCursorVisible(false);
                et_Position.setFocusable(false);
                et_Position.setFocusableInTouchMode(false);
                et_Position.setText(mDataHotList.get(position).getCity_name());
                cityBean = mDataHotList.get(position);
                closeSoftKeyboard();

                Intent intent  = getIntent();
                intent.putExtra("city_bean",cityBean);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        recyclerView_hot_position_list.setAdapter(mHotAdressAdapter);

    }

    /**
     * Posts empty params to "/citys/index". A non-null list replaces mDataList, and a non-empty
     * hot list replaces mDataHotList, so an empty hot list keeps the previous items. Null data or
     * a request error closes the screen with a toast.
     */
    private void getCitysData() {
        HashMap<String, String> params = new HashMap<>();
        postData("/citys/index", params, new DialogCallback<ResponseBean<MulitCityListDataBean>>(SelectPositionActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<MulitCityListDataBean>> response) {
                if (response.body().data != null) {
                    if ((response.body().data).getList()!= null) {
                        mDataList.clear();
                        mDataList.addAll((response.body().data).getList());
                        // Sorting happens in place before the index bar and adapter see the list,
                        // because setSourceDatasAlreadySorted(true) tells the index bar to trust
                        // this order, and adapter positions must match it.
                        mDataHelper.sortSourceDatas(mDataList);
                        adress_indexBar.setSourceDatas(mDataList)//设置数据
                                .setSourceDatasAlreadySorted(true)
                                .invalidate();
                        mAdressAdapter.notifyDataSetChanged();
                    }
                    if((response.body().data).getHotCity()!= null && (response.body().data).getHotCity().size()>0) {
                        mDataHotList.clear();
                        mDataHotList.addAll((response.body().data).getHotCity());
                        mHotAdressAdapter.notifyDataSetChanged();
                    }
                }else {
                    //请求错误
                    finish();
                    ToastUtils.showToast("\u672a\u83b7\u53d6\u5230\u7ad9\u70b9\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                }
            }

            @Override
            public void onError(Response<ResponseBean<MulitCityListDataBean>> response) {
                super.onError(response);
                finish();
                ToastUtils.showToast("\u672a\u83b7\u53d6\u5230\u7ad9\u70b9\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            }
        });
    }

    //获取搜索结果
    private void getSearchCitysData(String name) {
        // An empty name sends no request; OptionSearch normally passes a trimmed, non-empty word.
        if(!TextUtils.isEmpty(name)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name",name);
            // The reply replaces mDataSearchList. Null data or an error leaves the list empty,
            // which shows the empty view.
            postData("/citys/search", params, new JsonCallback<ResponseBean<ArrayList<MulitCitySearchListDataBean.SearchBean>>>(SelectPositionActivity.this) {
                @Override
                public void onSuccess(Response<ResponseBean<ArrayList<MulitCitySearchListDataBean.SearchBean>>> response) {
                    if ((response.body().data) != null) {
                        mDataSearchList.clear();
                        mDataSearchList.addAll((response.body().data));
                        mSearchAdressAdapter.notifyDataSetChanged();
                    } else {
                        mDataSearchList.clear();
                        mSearchAdressAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Response<ResponseBean<ArrayList<MulitCitySearchListDataBean.SearchBean>>> response) {
                    super.onError(response);
                    mDataSearchList.clear();
                    mSearchAdressAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    //检测当前定位状况并返回
    private void checkCurrentCity(String city_code) {
        // Sends the location adcode as "areaCode". Only a non-null bean with a non-empty id counts
        // as a served city and ends the screen; otherwise a toast is shown and the user stays
        // here.
        HashMap<String, String> params = new HashMap<>();
        params.put("areaCode", city_code);
        postData("/citys/location", params, new DialogCallback<ResponseBean<CityDataBean>>(SelectPositionActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<CityDataBean>> response) {
                if (response.body().data != null && !TextUtils.isEmpty((response.body().data).getId())) {
                    cityBean = response.body().data;
                    et_Position.setCursorVisible(false);
                    et_Position.setFocusable(false);
                    et_Position.setFocusableInTouchMode(false);
                    et_Position.setText(cityBean.getCity_name());
                    closeSoftKeyboard();

                    Intent intent  = getIntent();
                    intent.putExtra("city_bean",cityBean);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                } else {
                    ToastUtils.showToast("\u5f53\u524d\u5b9a\u4f4d\u4f4d\u7f6e\u6682\u672a\u5f00\u901a\u7ebf\u8def\uff01");
                }
            }

            @Override
            public void onError(Response<ResponseBean<CityDataBean>> response) {
                super.onError(response);
            }
        });
    }

    //定位初始化
    private void initLocaiton() {
        // High-accuracy mode with a 1000 ms interval gives a fix every second until onDestroy
        // stops the client. setNeedAddress(true) is what fills the district and adcode read in the
        // listener, and network lookups time out after 20000 ms.
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(1000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(20000);

        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // An error code of 0 marks a successful fix. Failed fixes keep the previous
                    // header text and code, while each good fix overwrites both.
                    if (aMapLocation.getErrorCode() == 0) {
                        tv_my_current_position.setText(aMapLocation.getDistrict());
                        mCurrentCityCode = aMapLocation.getAdCode();
                    }
                }
            }
        };
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Callback that CommonHandler forwards its messages to.
     */
    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    /**
     * Forwards messages to a listener held by a weak reference; if the listener has been
     * collected, messages are dropped silently. The one-argument constructor binds to the calling
     * thread's looper.
     */
    public class CommonHandler extends Handler {

        private WeakReference<MessageHandler> mMessageHandler;

        public CommonHandler(MessageHandler phoneStateListener) {
            mMessageHandler = new WeakReference<>(phoneStateListener);
        }

        public CommonHandler(Looper mainLooper, MessageHandler phoneStateListener) {
            super(mainLooper);
            mMessageHandler = new WeakReference<>(phoneStateListener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageHandler phoneStateListener = mMessageHandler.get();
            if (phoneStateListener != null) {
                phoneStateListener.handleMessage(msg);
            }
        }
    }

    /**
     * Debounces search input: the timer state lives in mHandler and the pending MyRunnable, and
     * the word to search lives in currentWord.
     */
    public class OptionSearch implements MessageHandler {
        private String currentWord;
        private CommonHandler mHandler;
        private MyRunnable myRunnable = new MyRunnable();
        private int INTERVAL_TIME = 500;

        public OptionSearch(Looper mainLooper) {
            mHandler = new CommonHandler(mainLooper, this);
        }

        /**
         * Each call stores the word, cancels the pending runnable and posts it again 500 ms later.
         * Typing "a", "ab" and "abc" 200 ms apart gives one search for "abc", 500 ms after the
         * last key, because handleMessage reads currentWord only when the message arrives.
         */
        public void optionSearch(String word) {
            currentWord = word;
            if (myRunnable != null) {
                mHandler.removeCallbacks(myRunnable);
            }
            mHandler.postDelayed(myRunnable, INTERVAL_TIME);
        }

        @Override
        public void handleMessage(Message msg) {
            getSearchCitysData(currentWord);
        }

        /**
         * Turns the delayed post into a handler message, so the search runs through
         * CommonHandler's weakly held listener.
         */
        private class MyRunnable implements Runnable {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the location client so the one-second updates end with the screen.
        super.onDestroy();
        if(mLocationClient != null){
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        closeSoftKeyboard();
    }

    //我这里是用在了标题栏上的动作  如果有其它的需求或者动作可以在这里添加
    private void initTitleBar() {
        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);
        center_text = findViewById(R.id.center_text);
        //设置左边按钮为文字
        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("\u8fd4\u56de");
        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeyboard();
                finish();
            }
        });
        // The "isStart" extra, which defaults to true, chooses between the two title strings for
        // the centre text.
        isStart = getIntent().getBooleanExtra("isStart", true);
        mTitle = isStart ? "\u51fa\u53d1\u5730" : "\u5230\u8fbe\u5730";
        center_text.setVisibility(View.VISIBLE);
        center_text.setText(mTitle);
    }


    public void disableShowInput(EditText editText) {
        Class<EditText> cls = EditText.class;
        Method method;
        try {
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, true);
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏键盘
     */
    public void closeSoftKeyboard() {
        // Returns early when nothing has focus. Clearing focus before hiding the keyboard also
        // stops the text watcher from searching on later programmatic edits.
        if(getCurrentFocus() == null){
            return ;
        }
        try {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            v.clearFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
