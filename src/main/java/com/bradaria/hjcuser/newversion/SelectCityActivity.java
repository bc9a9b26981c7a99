/*
 * Lets the user pick a departure and an arrival city and hands both back to the screen that
 * launched it. Two text fields share one focus-driven flow: whichever field has focus decides
 * whether a tap in the indexed city list, the hot-city grid, the live search results or the
 * located-city header fills the start or the end selection. Typing in the focused field clears
 * that field's selection and feeds a 500 ms debounced server search whose results replace the
 * search list. When an end city is picked while a start city exists, or the confirm button is
 * pressed with both set, the pair is put on the launching intent and the activity finishes with
 * RESULT_OK. A map location client runs alongside to offer the device's current area as a one-tap
 * choice.
 */
package com.bradaria.hjcuser.newversion;

import android.content.Context;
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
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.IndexBar.helper.IIndexBarDataHelper;
import com.ralrarel.view.IndexBar.helper.IndexBarDataHelperImpl;
import com.ralrarel.view.IndexBar.widget.CustomLinearLayoutManager;
import com.ralrarel.view.IndexBar.widget.IndexBar;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCityActivity extends BaseActivity {
    private LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;
    private TextView center_text;
    private LinearLayout ll_startPosition, ll_endPosition;
    private EditText et_startPosition, et_endPosition;
    private ImageView iv_delete_start, iv_delete_end;
    private LinearLayout ll_search;
    private RecyclerView recyclerView_search;
    private RecyclerView recyclerView_type_position;
    private TextView contact_tvSideBarHint;
    private IndexBar adress_indexBar;
    private CustomLinearLayoutManager mManager;
    private TypeAdressAdapter mAdressAdapter;
    private HotAdressAdapter mHotAdressAdapter;
    private SearchAdressAdapter mSearchAdressAdapter;
    private IIndexBarDataHelper mDataHelper;
    private RecyclerView recyclerView_hot_position_list;
    private TextView tv_my_current_position;
    /**
     * The location client, listener and options are created together in initLocaiton and released
     * in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Area code from the latest successful location fix. It stays null until a fix arrives, and
     * the header tap refuses to query the server while it is empty.
     */
    private String mCurrentCityCode = null;

    /**
     * Backing list of the indexed RecyclerView. The adapter was built on this same list object, so
     * it is always cleared and refilled in place and then notified, never reassigned.
     */
    private List<CityDataBean> mDataList = new ArrayList<>();
    private List<CityDataBean> mDataHotList = new ArrayList<>();
    /**
     * Search results shown under the fields. It follows the same in-place rule as mDataList
     * because SearchAdressAdapter holds this list.
     */
    private List<MulitCitySearchListDataBean.SearchBean> mDataSearchList = new ArrayList<>();
    /**
     * Current selections, where null means not yet chosen. These are what the result intent
     * carries, and the text watchers null the matching one whenever the user edits its field.
     */
    private CityDataBean cityBean_start, cityBean_end;
    /**
     * Filled from the intent in initTitleBar, defaulting to true. It is a boxed Boolean, so any
     * read before initTitleBar runs would unbox null.
     */
    private Boolean isStart;
    /**
     * Debounce helper for typed queries, bound to the main looper so the delayed search runs on
     * the UI thread.
     */
    private OptionSearch mOptionSearch;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The order matters: the debounce helper must exist before any watcher fires, and
        // initTitleBar must run before initSearch because it sets isStart, which initSearch
        // branches on.
        mOptionSearch = new OptionSearch(getMainLooper());
        initTitleBar();
        initSearch();
        initRecyclerView();
        // Location starts last because its listener writes into tv_my_current_position, which
        // initRecyclerView creates.
        initLocaiton();
    }

    @Override
    protected void getNetWorkData() {
        // Loads the full and hot city lists. The search list is filled separately by typed
        // queries.
        getCitysData();
    }


    private void initSearch() {
        ll_search = findViewById(R.id.ll_search);
        ll_startPosition = findViewById(R.id.ll_startPosition);
        et_startPosition = findViewById(R.id.et_startPosition);
        iv_delete_start = findViewById(R.id.iv_delete_start);
        ll_endPosition = findViewById(R.id.ll_endPosition);
        et_endPosition = findViewById(R.id.et_endPosition);
        iv_delete_end = findViewById(R.id.iv_delete_end);
        recyclerView_search = findViewById(R.id.recyclerView_search);
        // The caller may pass earlier selections. The one for the side being edited is dropped
        // below so it must be picked again, while the other is shown as read-only text.
        cityBean_start = (CityDataBean) getIntent().getSerializableExtra("cityBean_start");
        cityBean_end = (CityDataBean) getIntent().getSerializableExtra("cityBean_end");
        // The field being edited gets twice the width of the other (weight 2 against 1). The focus
        // listeners repeat this swap each time focus moves between the fields.
        if (isStart) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_startPosition.getLayoutParams();
            lp1.weight = 2.0f;
            ll_startPosition.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_endPosition.getLayoutParams();
            lp2.weight = 1.0f;
            ll_endPosition.setLayoutParams(lp2);
        } else {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_startPosition.getLayoutParams();
            lp1.weight = 1.0f;
            ll_startPosition.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_endPosition.getLayoutParams();
            lp2.weight = 2.0f;
            ll_endPosition.setLayoutParams(lp2);
        }
        // Only the field being edited is focusable. The other field has focus disabled before its
        // text is set, so its text watcher, which acts only on a focused field, does not null the
        // bean that was just loaded.
        if (isStart) {
            et_startPosition.setCursorVisible(true);
            et_startPosition.setFocusable(true);
            et_startPosition.setFocusableInTouchMode(true);
            et_startPosition.requestFocus();
            if (cityBean_start != null) {
                cityBean_start = null;
            }
            et_endPosition.setCursorVisible(false);
            et_endPosition.setFocusable(false);
            et_endPosition.setFocusableInTouchMode(false);
            if (cityBean_end != null) {
                et_endPosition.setText(cityBean_end.getCity_name());
            }
        } else {
            et_startPosition.setCursorVisible(false);
            et_startPosition.setFocusable(false);
            et_startPosition.setFocusableInTouchMode(false);
            if (cityBean_start != null) {
                et_startPosition.setText(cityBean_start.getCity_name());
            }
            et_endPosition.setCursorVisible(true);
            et_endPosition.setFocusable(true);
            et_endPosition.setFocusableInTouchMode(true);
            et_endPosition.requestFocus();
            if (cityBean_end != null) {
                cityBean_end = null;
            }
        }
        // The empty view appears whenever mDataSearchList is empty, including the moment a new
        // query clears the old results.
        mSearchAdressAdapter = new SearchAdressAdapter(mDataSearchList);
        View empty_view = LayoutInflater.from(this).inflate(R.layout.empty_select_city_layout, null);
        mSearchAdressAdapter.setEmptyView(empty_view);
        mSearchAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The focused field decides whether the tapped result becomes the start or the end
                // city. If neither field has focus, the tap does nothing.
                if (et_startPosition.hasFocus()) {
                    CityDataBean dataBean = new CityDataBean();
                    dataBean.setId(mDataSearchList.get(position).getId());
                    // The result's level picks which name to display: "2" uses the city name, "3"
                    // the district name, and any other value the province name. For example, a
                    // result with level "3" is stored with its district as city_name.
                    if ("2".equals(mDataSearchList.get(position).getLevel())) {
                        dataBean.setCity_name(mDataSearchList.get(position).getCity());
                    } else if ("3".equals(mDataSearchList.get(position).getLevel())) {
                        dataBean.setCity_name(mDataSearchList.get(position).getDistrict());
                    } else {
                        dataBean.setCity_name(mDataSearchList.get(position).getProvince());
                    }
                    dataBean.setArea_code(mDataSearchList.get(position).getArea_code());
                    cityBean_start = dataBean;
                    // Focus is disabled before setText so the start watcher skips this change and
                    // cityBean_start survives. Focus then moves to the end field for the next
                    // pick.
                    et_startPosition.setCursorVisible(false);
                    et_startPosition.setFocusable(false);
                    et_startPosition.setFocusableInTouchMode(false);
                    et_startPosition.setText(cityBean_start.getCity_name());
                    et_endPosition.setCursorVisible(true);
                    et_endPosition.setFocusable(true);
                    et_endPosition.setFocusableInTouchMode(true);
                    et_endPosition.requestFocus();
                    ll_search.setVisibility(View.GONE);
                } else if (et_endPosition.hasFocus()) {
                    CityDataBean dataBean = new CityDataBean();
                    dataBean.setId(mDataSearchList.get(position).getId());
                    if ("2".equals(mDataSearchList.get(position).getLevel())) {
                        dataBean.setCity_name(mDataSearchList.get(position).getCity());
                    } else if ("3".equals(mDataSearchList.get(position).getLevel())) {
                        dataBean.setCity_name(mDataSearchList.get(position).getDistrict());
                    } else {
                        dataBean.setCity_name(mDataSearchList.get(position).getProvince());
                    }
                    dataBean.setArea_code(mDataSearchList.get(position).getArea_code());
                    cityBean_end = dataBean;
                    // If a start city already exists, this pick completes the pair, so the
                    // keyboard is hidden and the result returned. Otherwise focus goes back to the
                    // start field so it can be filled.
                    if (cityBean_start != null) {
                        closeSoftKeyboard();
                    }
                    et_endPosition.setCursorVisible(false);
                    et_endPosition.setFocusable(false);
                    et_endPosition.setFocusableInTouchMode(false);
                    et_endPosition.setText(cityBean_end.getCity_name());
                    if (cityBean_start != null) {
                        // The launching intent is reused as the result, carrying both beans under
                        // start_city_bean and end_city_bean; the list, hot-grid, location and
                        // confirm paths use the same keys.
                        Intent intent = getIntent();
                        intent.putExtra("start_city_bean", cityBean_start);
                        intent.putExtra("end_city_bean", cityBean_end);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        et_startPosition.setCursorVisible(true);
                        et_startPosition.setFocusable(true);
                        et_startPosition.setFocusableInTouchMode(true);
                        et_startPosition.requestFocus();
                    }
                    ll_search.setVisibility(View.GONE);
                }
            }
        });
        recyclerView_search.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_search.setAdapter(mSearchAdressAdapter);
        // Gaining focus widens this field and switches the title to departure. The clear icon
        // shows only while the field is focused and not empty.
        et_startPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_startPosition.getLayoutParams();
                    lp1.weight = 2.0f;
                    ll_startPosition.setLayoutParams(lp1);
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_endPosition.getLayoutParams();
                    lp2.weight = 1.0f;
                    ll_endPosition.setLayoutParams(lp2);
                    center_text.setText("出发站");
                }
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_startPosition.getText().toString())) {
                        iv_delete_start.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete_start.setVisibility(View.GONE);
                    }
                } else {
                    iv_delete_start.setVisibility(View.GONE);
                }
            }
        });
        // Clearing the text also drops the chosen start city, so confirm will refuse until a new
        // one is picked.
        iv_delete_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_startPosition.setText("");
                cityBean_start = null;
            }
        });
        et_startPosition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits in the focused field count; text set by code on an unfocused field is
                // ignored here. Any edit drops the start selection, because the text no longer
                // names a picked city.
                if (et_startPosition.hasFocus()) {
                    cityBean_start = null;
                    // A non-blank query first empties the old results so they cannot be tapped
                    // against the new text. It then shows the search panel and schedules a
                    // debounced search. A blank query only hides the panel.
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        if (mDataSearchList != null && mDataSearchList.size() > 0) {
                            mDataSearchList.clear();
                            mSearchAdressAdapter.notifyDataSetChanged();
                        }
                        ll_search.setVisibility(View.VISIBLE);
                        mOptionSearch.optionSearch(s.toString().trim());
                    } else {
                        ll_search.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(et_startPosition.getText().toString())) {
                        iv_delete_start.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete_start.setVisibility(View.GONE);
                    }
                }
            }
        });
        // After a pick this field is made unfocusable. Tapping it turns focus back on and takes
        // focus, which triggers the focus listener above.
        et_startPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_startPosition.setFocusable(true);
                et_startPosition.setCursorVisible(true);
                et_startPosition.setFocusableInTouchMode(true);
                et_startPosition.requestFocus();
            }
        });
        // Mirrors the start field's focus handling, with the weights reversed and the arrival
        // title.
        et_endPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_startPosition.getLayoutParams();
                    lp1.weight = 1.0f;
                    ll_startPosition.setLayoutParams(lp1);
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_endPosition.getLayoutParams();
                    lp2.weight = 2.0f;
                    ll_endPosition.setLayoutParams(lp2);
                    center_text.setText("到达站");
                }
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_endPosition.getText().toString())) {
                        iv_delete_end.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete_end.setVisibility(View.GONE);
                    }
                } else {
                    iv_delete_end.setVisibility(View.GONE);
                }
            }
        });
        // Clearing the end text also drops cityBean_end, so confirm reports the missing arrival
        // city.
        iv_delete_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_endPosition.setText("");
                cityBean_end = null;
            }
        });
        et_endPosition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_endPosition.hasFocus()) {
                    // Any edit in the focused end field drops the end selection, and the query
                    // handling matches the start field: clear old results, show the panel,
                    // debounce the search.
                    cityBean_end = null;
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        if (mDataSearchList != null && mDataSearchList.size() > 0) {
                            mDataSearchList.clear();
                            mSearchAdressAdapter.notifyDataSetChanged();
                        }
                        ll_search.setVisibility(View.VISIBLE);
                        mOptionSearch.optionSearch(s.toString().trim());
                    } else {
                        ll_search.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(et_endPosition.getText().toString())) {
                        iv_delete_end.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete_end.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Turns focus back on for the end field after a pick disabled it, as the start field's
        // click handler does.
        et_endPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_endPosition.setFocusable(true);
                et_endPosition.setCursorVisible(true);
                et_endPosition.setFocusableInTouchMode(true);
                et_endPosition.requestFocus();
            }
        });
    }

    /**
     * Builds the indexed full city list. A header above it holds the located-city entry and the
     * hot-city grid.
     */
    private void initRecyclerView() {
        mDataHelper = new IndexBarDataHelperImpl();
        recyclerView_type_position = findViewById(R.id.recyclerView_type_position);
        adress_indexBar = findViewById(R.id.adress_indexBar);
        contact_tvSideBarHint = findViewById(R.id.contact_tvSideBarHint);
        mAdressAdapter = new TypeAdressAdapter(mDataList);
        mAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the same focus-driven routing as the search results, but the tapped bean is
                // taken directly from mDataList with no level-based conversion.
                if (et_startPosition.hasFocus()) {
                    cityBean_start = mDataList.get(position);
                    et_startPosition.setCursorVisible(false);
                    et_startPosition.setFocusable(false);
                    et_startPosition.setFocusableInTouchMode(false);
                    et_startPosition.setText(cityBean_start.getCity_name());
                    et_endPosition.setCursorVisible(true);
                    et_endPosition.setFocusable(true);
                    et_endPosition.setFocusableInTouchMode(true);
                    et_endPosition.requestFocus();
                } else if (et_endPosition.hasFocus()) {
                    cityBean_end = mDataList.get(position);
                    if (cityBean_start != null) {
                        closeSoftKeyboard();
                    }
                    et_endPosition.setCursorVisible(false);
                    et_endPosition.setFocusable(false);
                    et_endPosition.setFocusableInTouchMode(false);
                    et_endPosition.setText(cityBean_end.getCity_name());
                    if (cityBean_start != null) {
                        Intent intent = getIntent();
                        intent.putExtra("start_city_bean", cityBean_start);
                        intent.putExtra("end_city_bean", cityBean_end);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        et_startPosition.setCursorVisible(true);
                        et_startPosition.setFocusable(true);
                        et_startPosition.setFocusableInTouchMode(true);
                        et_startPosition.requestFocus();
                    }
                }
            }
        });
        // The header is inflated without a parent; the adapter attaches it when it is added below.
        View view = LayoutInflater.from(this).inflate(R.layout.header_select_startposition_layout, null);
        tv_my_current_position = view.findViewById(R.id.tv_my_current_position);
        tv_my_current_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No location fix yet means there is no area code to resolve, so the user gets a
                // toast and no request is sent.
                if (TextUtils.isEmpty(mCurrentCityCode)) {
                    ToastUtils.showToast("未定位到您的具体位置！");
                    return;
                }
                checkCurrentCity(mCurrentCityCode);
            }
        });
        recyclerView_hot_position_list = view.findViewById(R.id.recyclerView_hot_position_list);
        // Added as a header so the located entry and the hot grid scroll together with the full
        // list.
        mAdressAdapter.addHeaderView(view);
        mManager = new CustomLinearLayoutManager(this);
        recyclerView_type_position.setLayoutManager(mManager);
        // The index bar drives the same layout manager as the list, so tapping a letter scrolls
        // the list. The pressed letter appears in the hint view.
        adress_indexBar.setPressedShowTextView(contact_tvSideBarHint)
                .setNeedRealIndex(false)
                .setLayoutManager(mManager);
        recyclerView_type_position.setAdapter(mAdressAdapter);
        // Hot cities are laid out three per row.
        recyclerView_hot_position_list.setLayoutManager(new GridLayoutManager(this, 3));
        mHotAdressAdapter = new HotAdressAdapter(mDataHotList);
        mHotAdressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same routing as the full list, taking the bean from mDataHotList.
                if (et_startPosition.hasFocus()) {
                    cityBean_start = mDataHotList.get(position);
                    et_startPosition.setCursorVisible(false);
                    et_startPosition.setFocusable(false);
                    et_startPosition.setFocusableInTouchMode(false);
                    et_startPosition.setText(cityBean_start.getCity_name());
                    et_endPosition.setCursorVisible(true);
                    et_endPosition.setFocusable(true);
                    et_endPosition.setFocusableInTouchMode(true);
                    et_endPosition.requestFocus();
                } else if (et_endPosition.hasFocus()) {
                    cityBean_end = mDataHotList.get(position);
                    if (cityBean_start != null) {
                        closeSoftKeyboard();
                    }
                    et_endPosition.setCursorVisible(false);
                    et_endPosition.setFocusable(false);
                    et_endPosition.setFocusableInTouchMode(false);
                    et_endPosition.setText(cityBean_end.getCity_name());
                    if (cityBean_start != null) {
                        Intent intent = getIntent();
                        intent.putExtra("start_city_bean", cityBean_start);
                        intent.putExtra("end_city_bean", cityBean_end);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        et_startPosition.setCursorVisible(true);
                        et_startPosition.setFocusable(true);
                        et_startPosition.setFocusableInTouchMode(true);
                        et_startPosition.requestFocus();
                    }
                }
            }
        });
        recyclerView_hot_position_list.setAdapter(mHotAdressAdapter);
    }

    /**
     * A null data block counts as failure: the screen closes with a toast because nothing could be
     * picked. A null city list, or a null or empty hot list, leaves the matching view unchanged.
     */
    private void getCitysData() {
        HashMap<String, String> params = new HashMap<>();
        postData("/citys/index", params, new DialogCallback<ResponseBean<MulitCityListDataBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<MulitCityListDataBean>> response) {
                if (response.body().data != null) {
                    if (response.body().data.getList() != null) {
                        mDataList.clear();
                        mDataList.addAll(response.body().data.getList());
                        // The list is sorted by the index helper before it goes to the bar. The
                        // bar is then told the data is already sorted, so it does not sort again
                        // and its letters line up with the adapter rows.
                        mDataHelper.sortSourceDatas(mDataList);
                        adress_indexBar.setSourceDatas(mDataList)
                                .setSourceDatasAlreadySorted(true)
                                .invalidate();
                        mAdressAdapter.notifyDataSetChanged();
                    }
                    if (response.body().data.getHotCity() != null && response.body().data.getHotCity().size() > 0) {
                        mDataHotList.clear();
                        mDataHotList.addAll(response.body().data.getHotCity());
                        mHotAdressAdapter.notifyDataSetChanged();
                    }
                } else {
                    finish();
                    ToastUtils.showToast("未获取到站点信息，请稍后再试！");
                }
            }

            @Override
            public void onError(Response<ResponseBean<MulitCityListDataBean>> response) {
                // A failed load also closes the screen, with the same toast as a missing data
                // block.
                super.onError(response);
                finish();
                ToastUtils.showToast("未获取到站点信息，请稍后再试！");
            }
        });
    }

    /**
     * Called by the debounce helper with the last typed word. A blank word sends no request.
     */
    private void getSearchCitysData(String cityText) {
        if (TextUtils.isEmpty(cityText)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", cityText);
        postData("/citys/search", params, new JsonCallback<ResponseBean<ArrayList<MulitCitySearchListDataBean.SearchBean>>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ArrayList<MulitCitySearchListDataBean.SearchBean>>> response) {
                // Results replace the list in place. A null payload or an error leaves the list
                // empty, which shows the adapter's empty view.
                if (response.body().data != null) {
                    mDataSearchList.clear();
                    mDataSearchList.addAll(response.body().data);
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

    /**
     * Resolves the located area code to a bookable city on the server. A reply counts only if its
     * id is not empty. Otherwise a toast says the location has no route, and no selection changes.
     */
    private void checkCurrentCity(String mCurrentCityCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("areaCode", mCurrentCityCode);
        postData("/citys/location", params, new DialogCallback<ResponseBean<CityDataBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<CityDataBean>> response) {
                if (response.body().data != null && !TextUtils.isEmpty(response.body().data.getId())) {
                    // Routes the located city to the focused field, with the same start-then-end
                    // flow as the list taps.
                    if (et_startPosition.hasFocus()) {
                        cityBean_start = response.body().data;
                        et_startPosition.setCursorVisible(false);
                        et_startPosition.setFocusable(false);
                        et_startPosition.setFocusableInTouchMode(false);
                        et_startPosition.setText(cityBean_start.getCity_name());
                        et_endPosition.setCursorVisible(true);
                        et_endPosition.setFocusable(true);
                        et_endPosition.setFocusableInTouchMode(true);
                        et_endPosition.requestFocus();
                    } else if (et_endPosition.hasFocus()) {
                        cityBean_end = response.body().data;
                        if (cityBean_start != null) {
                            closeSoftKeyboard();
                        }
                        et_endPosition.setCursorVisible(false);
                        et_endPosition.setFocusable(false);
                        et_endPosition.setFocusableInTouchMode(false);
                        et_endPosition.setText(cityBean_end.getCity_name());
                        if (cityBean_start != null) {
                            Intent intent = getIntent();
                            intent.putExtra("start_city_bean", cityBean_start);
                            intent.putExtra("end_city_bean", cityBean_end);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            et_startPosition.setCursorVisible(true);
                            et_startPosition.setFocusable(true);
                            et_startPosition.setFocusableInTouchMode(true);
                            et_startPosition.requestFocus();
                        }
                    }
                } else {
                    ToastUtils.showToast("当前定位位置暂未开通线路！");
                }
            }

            // Errors are left to the base callback, and the selections stay as they were.
            @Override
            public void onError(Response<ResponseBean<CityDataBean>> response) {
                super.onError(response);
            }
        });
    }

    private void initLocaiton() {
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式
        mLocationOption.setInterval(1000); // 设置定位间隔
        mLocationOption.setNeedAddress(true); // 设置是否返回逆地理地址信息
        mLocationOption.setHttpTimeOut(20000); // 设置网络请求超时时间
        // Each fix with error code 0 overwrites the header text with the district and stores the
        // area code, so a later header tap uses the newest fix. Failed or null fixes keep the
        // previous values.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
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
        // The client keeps reporting fixes until onDestroy stops it.
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and destroying the client ends the repeating fixes, so the listener no longer
        // writes to this screen's views.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Hides any keyboard still shown for a focused field as the screen goes away.
        closeSoftKeyboard();
    }

    /**
     * Sets up a back action on the left, a confirm action on the right and the title. It also
     * reads isStart, which later setup depends on.
     */
    private void initTitleBar() {
        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);
        center_text = findViewById(R.id.center_text);
        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("返回");
        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //返回按钮
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen; no result is set, so the caller sees a cancel.
                closeSoftKeyboard();
                finish();
            }
        });
        right_bar.setVisibility(View.VISIBLE);
        right_img.setVisibility(View.GONE);
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("确定");
        right_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs both cities. Each missing one gets its own toast, and nothing is
                // returned.
                if (cityBean_start == null) {
                    ToastUtils.showToast("请选择出发站！");
                    return;
                }
                if (cityBean_end == null) {
                    ToastUtils.showToast("请选择到达站！");
                    return;
                }
                closeSoftKeyboard();
                Intent intent = getIntent();
                intent.putExtra("start_city_bean", cityBean_start);
                intent.putExtra("end_city_bean", cityBean_end);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // When the caller passes no flag, the start field is the one edited first.
        isStart = getIntent().getBooleanExtra("isStart", true);
        if (isStart) {
            center_text.setVisibility(View.VISIBLE);
            center_text.setText("出发站");
        } else {
            center_text.setVisibility(View.VISIBLE);
            center_text.setText("到达站");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_start_position;
    }

    /**
     * Turns off the soft keyboard on focus for the given field by calling setShowSoftInputOnFocus
     * through reflection. Any exception, such as the method not being found, is swallowed, and the
     * field keeps its default behaviour.
     */
    public void disableShowInput(EditText editText) {
        Class<EditText> cls = EditText.class;
        Method method;
        try {
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the keyboard for whatever view has focus and clears that focus. With no focused view
     * it does nothing, and failures are only logged.
     */
    public void closeSoftKeyboard() {
        if (this.getCurrentFocus() == null) {
            return;
        } else {
            try {
                View view = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                view.clearFocus();
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounces search input. Each call stores the word and restarts a 500 ms timer on the
     * main-thread handler, so only the last word typed before a pause is searched. For example,
     * "ab" at 0 ms then "abc" at 200 ms cancels the first timer and searches "abc" at 700 ms.
     */
    public class OptionSearch implements MessageHandler {
        private MyRunnable myRunnable = new MyRunnable();
        /**
         * Overwritten by every call. The search reads it when the timer fires, not when the timer
         * was set.
         */
        private String currentWord;
        private CommonHandler mHandler;
        private int INTERVAL_TIME = 500;   // 输入后延迟搜索的时间，单位毫秒

        public OptionSearch(Looper mainLooper) {
            mHandler = new CommonHandler(mainLooper, this);
        }

        public void optionSearch(String currentWord) {
            this.currentWord = currentWord;
            if (myRunnable != null) {
                // One runnable instance is reused, so removing it cancels any timer still pending
                // before the new one is posted.
                mHandler.removeCallbacks(myRunnable);
            }
            mHandler.postDelayed(myRunnable, INTERVAL_TIME);
        }

        /**
         * Reached through CommonHandler when the timer's message arrives. It searches whatever
         * word is stored at that moment.
         */
        @Override
        public void handleMessage(Message message) {
            getSearchCitysData(currentWord);
        }

        /**
         * The delayed task does not search by itself; it sends message 1, so the search runs
         * through the handler's weakly held receiver.
         */
        private class MyRunnable implements Runnable {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Receiver that a CommonHandler forwards each message to.
     */
    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    /**
     * Handler that holds its receiver only through a weak reference. Messages that arrive after
     * the receiver has been collected are dropped.
     */
    public class CommonHandler extends Handler {
        // 通过弱引用持有消息处理者
        private WeakReference<MessageHandler> mMessageHandler;

        /**
         * With no looper given, the handler binds to the looper of the thread that constructs it.
         */
        public CommonHandler(MessageHandler messageHandler) {
            mMessageHandler = new WeakReference<>(messageHandler);
        }

        public CommonHandler(Looper looper, MessageHandler messageHandler) {
            // 注意此处使用的是传递进来的Looper
            super(looper);
            mMessageHandler = new WeakReference<>(messageHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the receiver is gone, so the message is silently ignored.
            MessageHandler mH = mMessageHandler.get();
            if (mH != null) {
                mH.handleMessage(msg);
            }
        }
    }
}
