/*
 * Runs the ticket-change (改签) screen for an existing order. It loads the order, pre-fills the
 * cities, trip type, addresses and passengers, and then lets the user pick each step in order:
 * trip type, cities, pick-up point, drop-off point, date and time. Each pick made through another
 * activity returns in onActivityResult and clears every later step, so the selections stay
 * consistent from top to bottom. Date picks fetch the available times from the server. The search
 * button then opens SelectFrequencyActivity directly, or first shows a dialog of recommended
 * routes. The activity closes when a ChangeOrderSuccessEvent arrives.
 */
package com.bradaria.hjcuser.newversion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.ChooseEndResultNewBean;
import com.bradaria.hjcuser.bean.ChooseResultBean;
import com.bradaria.hjcuser.bean.CityDataBean;
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean;
import com.bradaria.hjcuser.bean.OderInfoDetailBean;
import com.bradaria.hjcuser.bean.PointItem;
import com.bradaria.hjcuser.bean.RecommandTicketBean;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.dialogs.RecommendTrainNumberDialog;
import com.bradaria.hjcuser.dialogs.SelectHHMMDialog;
import com.bradaria.hjcuser.dialogs.SelectYYMMDDDialog;
import com.bradaria.hjcuser.event.ChangeOrderSuccessEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Each field below is either a view bound in initAllViews or a piece of selection state shared
 * between the click listeners, the network callbacks and onActivityResult.
 */
public class TicaketChangesActivity extends BaseActivity {
    private LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;
    private LinearLayout ll_select_taxi;
    private ImageView iv_select_taxi;
    private LinearLayout ll_select_plane;
    private ImageView iv_select_plane;
    private LinearLayout ll_start_city;
    private TextView tv_start_city;
    private LinearLayout ll_end_city;
    private TextView tv_end_city;
    private LinearLayout ll_startcar_adress;
    private TextView tv_startcar_adress;
    private LinearLayout ll_endcar_adress;
    private TextView tv_endcar_adress;
    private LinearLayout ll_start_date;
    private TextView tv_start_date;
    private LinearLayout ll_start_time;
    private TextView tv_start_time;
    private RecyclerView rv_change_users;
    private Button btn_sure_changeticket;


    /**
     * Location client, listener and options are created in initLocaiton and stopped in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Latest fix as strings. Both stay null until the first successful location callback, so the
     * address pickers refuse to open before then.
     */
    private String lat;
    private String lng;

    /**
     * Request codes for startActivityForResult. onActivityResult matches on them to decide which
     * selection came back.
     */
    private int TAG_START_CITY = 100;
    private int TAG_END_CITY = 101;
    private int TAG_BACK_Start = 200;
    private int TAG_BACK_End = 201;

    /**
     * Selection state, one group per step: cities, then the pick-up choice (TuijianStartBean plus
     * ChooseResultBean), then the drop-off choice. The clear methods reset the later groups
     * whenever an earlier one changes.
     */
    private CityDataBean cityBean_start = null;
    private CityDataBean cityBean_end = null;
    private TuijianStartBean tuijianStartBean_Start = null;
    private ChooseResultBean chooseResultBean_Start = null;
    private TuijianStartBean tuijianStartBean_End = null;
    private ChooseEndResultNewBean chooseResuleBean_End = null;

    /**
     * Passengers of the original order, each carrying a checked flag that the adapter's switch
     * writes and the search button reads. The adapter holds this same list instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<OderInfoDetailBean.TicketUserInfo> mDataList = new ArrayList<>();

    private TicaketChangeUserAdapter mTicaketChangeUserAdapter;

    private String user_order_id;

    /**
     * Detail of the order being changed. It is null until getOrderInfo succeeds; several methods
     * fall back to its able_end routes when no drop-off choice has been made.
     */
    private OderInfoDetailBean.DataBean mOderInfoDetailBean;

    /**
     * The date-only format truncates the current time to midnight in get_time_hour. The
     * minute-level format is not used by the code shown here.
     */
    private SimpleDateFormat simpleDateFormatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat tempformt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The chosen date as yyyy-MM-dd and the chosen time as returned by the time dialog. The clear
     * methods set them to either "" or null, so checks use TextUtils.isEmpty, which treats both
     * the same.
     */
    private String selectCurrentDate = "";
    private String selectCurrentTime = "";
    /**
     * Times offered for the chosen date, filled by get_time_hour. An empty list makes the time
     * picker show a no-ticket toast instead of a dialog.
     */
    private ArrayList<String> timeOptions = new ArrayList<>();
    /**
     * Recommendation id passed on to SelectFrequencyActivity. It is reset to "0" whenever date or
     * time changes, so a normal search never carries a stale recommendation.
     */
    private String recommend_id = "0";

    //默认网约车
    private String mOrderType = "1";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticket_change_layout;
    }

    @Override
    protected void getNetWorkData() {

    }

    /**
     * Views must be bound before listeners are attached. The adapter must exist before
     * getOrderInfo, because its success callback notifies the adapter. The order id is read from
     * the intent just before the request that needs it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initAllViews();
        initClickListener();
        initLocaiton();
        mTicaketChangeUserAdapter = new TicaketChangeUserAdapter(R.layout.item_ticket_change_layout, mDataList);
        rv_change_users.setLayoutManager(new LinearLayoutManager(this));
        rv_change_users.setAdapter(mTicaketChangeUserAdapter);
        user_order_id = getIntent().getStringExtra("user_order_id");
        getOrderInfo();
    }

    /**
     * Wires every input row plus the search button. Each row checks that all earlier steps are
     * filled and shows a toast naming the first missing one.
     */
    private void initClickListener() {
        //出租车
        ll_select_taxi.setOnClickListener(v -> {
            //取消机场，需要清除数据
            if ("2".equals(mOrderType)) {
                // Data is cleared only when the type actually switches from airport to ride-hail.
                // Tapping the already selected option keeps the current choices.
                onSelectTypeClearData();
            }
            mOrderType = "1";
            iv_select_taxi.setImageResource(R.drawable.ic_chioce);
            iv_select_plane.setImageResource(R.drawable.ic_normal);
        });
        //飞机
        ll_select_plane.setOnClickListener(v -> {
            //网约车改为机场，需要清除数据
            if ("1".equals(mOrderType)) {
                // Same rule in the other direction: switching from ride-hail to airport wipes
                // every selection.
                onSelectTypeClearData();
            }
            mOrderType = "2";
            iv_select_plane.setImageResource(R.drawable.ic_chioce);
            iv_select_taxi.setImageResource(R.drawable.ic_normal);
        });
        //出发城市
        ll_start_city.setOnClickListener(v -> {
            // Both current cities are sent so the city picker can show or keep the other end. It
            // returns both beans, whichever end was edited.
            Intent intent = new Intent(TicaketChangesActivity.this, SelectCityActivity.class);
            intent.putExtra("isStart", true);
            intent.putExtra("cityBean_start", cityBean_start);
            intent.putExtra("cityBean_end", cityBean_end);
            startActivityForResult(intent, TAG_START_CITY);
        });
        //到达城市
        ll_end_city.setOnClickListener(v -> {
            Intent intent = new Intent(TicaketChangesActivity.this, SelectCityActivity.class);
            intent.putExtra("isStart", false);
            intent.putExtra("cityBean_start", cityBean_start);
            intent.putExtra("cityBean_end", cityBean_end);
            startActivityForResult(intent, TAG_END_CITY);
        });
        //上车地点
        ll_startcar_adress.setOnClickListener(v -> {
            // The position picker needs the current coordinates and both city ids, so it stays
            // closed until location and cities are known.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                ToastUtils.showToast("定位失败，请稍后尝试");
                return;
            }
            if (cityBean_start == null) {
                ToastUtils.showToast("请选择出发地！");
                return;
            }
            if (cityBean_end == null) {
                ToastUtils.showToast("请选择到达地！");
                return;
            }
            Intent intent = new Intent(TicaketChangesActivity.this, ChoosePostionListActivity.class);
            intent.putExtra("lng", lng);
            intent.putExtra("lat", lat);
            intent.putExtra("isStart", true);
            // Trip type is translated for the picker: ride-hail "1" becomes airplane 0 and airport
            // "2" becomes airplane 1.
            if ("1".equals(mOrderType)) {
                intent.putExtra("airplane", 0);
            } else if ("2".equals(mOrderType)) {
                intent.putExtra("airplane", 1);
            }
            intent.putExtra("start_city_id", cityBean_start.getId());
            intent.putExtra("end_city_id", cityBean_end.getId());
            // Pick-up searches use the start city's area code; the drop-off picker below uses the
            // end city's.
            intent.putExtra("queryCode", cityBean_start.getArea_code());
            startActivityForResult(intent, TAG_BACK_Start);
        });
        //下车地点
        ll_endcar_adress.setOnClickListener(v -> {
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                ToastUtils.showToast("定位失败，请稍后尝试");
                return;
            }
            if (cityBean_start == null) {
                ToastUtils.showToast("请选择出发地！");
                return;
            }
            if (cityBean_end == null) {
                ToastUtils.showToast("请选择到达地！");
                return;
            }
            // Drop-off depends on the pick-up choice, which is forwarded as ChooseResultBean along
            // with the order's own able routes.
            if (TextUtils.isEmpty(tv_startcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择上车地点！");
                return;
            }

            Intent intent = new Intent(TicaketChangesActivity.this, ChoosePostionListActivity.class);
            intent.putExtra("lng", lng);
            intent.putExtra("lat", lat);
            intent.putExtra("isStart", false);
            intent.putExtra("ChooseResultBean", chooseResultBean_Start);
            // mOderInfoDetailBean is read without a null check, which relies on getOrderInfo
            // having filled it; otherwise the activity has already finished.
            intent.putExtra("able_to", mOderInfoDetailBean.getAble());
            if ("1".equals(mOrderType)) {
                intent.putExtra("airplane", 0);
            } else if ("2".equals(mOrderType)) {
                intent.putExtra("airplane", 1);
            }
            intent.putExtra("start_city_id", cityBean_start.getId());
            intent.putExtra("end_city_id", cityBean_end.getId());
            intent.putExtra("queryCode", cityBean_end.getArea_code());
            startActivityForResult(intent, TAG_BACK_End);
        });
        //选择日期
        ll_start_date.setOnClickListener(v -> {
            if (cityBean_start == null) {
                ToastUtils.showToast("请选择出发地！");
                return;
            }
            if (cityBean_end == null) {
                ToastUtils.showToast("请选择到达地！");
                return;
            }
            if (TextUtils.isEmpty(tv_startcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择上车地点！");
                return;
            }
            if (TextUtils.isEmpty(tv_endcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择下车地点！");
                return;
            }

            // Date picker. On a pick it rebuilds the date string, clears any previously chosen
            // time and reloads the available times.
            SelectYYMMDDDialog selectYYMMDDDialog = SelectYYMMDDDialog.Builder(TicaketChangesActivity.this)
                    .setOnSelectLisener(new SelectYYMMDDDialog.OnYearMonthDayPickListener() {
                        @Override
                        public void onDateTimePicked(int year, int month, int day) {
                            String monthTemp;
                            String dayTemp;
                            // Month and day are zero-padded to match yyyy-MM-dd. For example,
                            // month 3 becomes "03" and day 11 stays "11", giving year-03-11.
                            if (month < 10) {
                                monthTemp = "0" + month;
                            } else {
                                monthTemp = "" + month;
                            }
                            if (day < 10) {
                                dayTemp = "0" + day;
                            } else {
                                dayTemp = "" + day;
                            }

                            selectCurrentDate = "" + year + "-" + monthTemp + "-" + dayTemp;
                            tv_start_date.setText(selectCurrentDate);

                            // A new date invalidates the old time and its options. timeOptions
                            // stays empty until get_time_hour's response arrives.
                            tv_start_time.setText("");
                            selectCurrentTime = null;
                            timeOptions.clear();
                            recommend_id = "0";

                            get_time_hour();
                        }
                    })
                    .build();
            // When dismissed, the dialog's own onDiss is called.
            selectYYMMDDDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (selectYYMMDDDialog != null) {
                        selectYYMMDDDialog.onDiss();
                    }
                }
            });
            selectYYMMDDDialog.show();

        });
        //选择时间
        ll_start_time.setOnClickListener(v -> {
            if (cityBean_start == null) {
                ToastUtils.showToast("请选择出发地！");
                return;
            }
            if (cityBean_end == null) {
                ToastUtils.showToast("请选择到达地！");
                return;
            }
            if (TextUtils.isEmpty(tv_startcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择上车地点！");
                return;
            }
            if (TextUtils.isEmpty(tv_endcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择下车地点！");
                return;
            }
            if (TextUtils.isEmpty(tv_start_date.getText().toString().trim())) {
                ToastUtils.showToast("请先选择出发日期！");
                return;
            }
            // The time dialog offers only the times the server returned for the chosen date.
            if (timeOptions != null && timeOptions.size() > 0) {
                SelectHHMMDialog selectHHMMDialog = SelectHHMMDialog.Builder(TicaketChangesActivity.this)
                        .setOptionsList(timeOptions)
                        .setOnSelectLisener(new SelectHHMMDialog.OnTiemListener() {
                            @Override
                            public void onDateTimePicked(String time) {
                                // A manually picked time is not a recommendation, so recommend_id
                                // goes back to "0".
                                recommend_id = "0";
                                selectCurrentTime = time;
                                tv_start_time.setText(time);
                            }
                        }).build();
                selectHHMMDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (selectHHMMDialog != null) {
                            selectHHMMDialog.onDiss();
                        }
                    }
                });
                selectHHMMDialog.show();
            } else {
                // Only ride-hail trips mention the search button, because only that type falls
                // back to recommended routes.
                if ("1".equals(mOrderType)) {
                    ToastUtils.showToast("当天没有票，您可以选择其他日期或者点击下方查询按钮查看更多票哦！");
                } else {
                    ToastUtils.showToast("当天没有票");
                }

            }
        });
        //查询班次
        btn_sure_changeticket.setOnClickListener(v -> {
            if (cityBean_start == null) {
                ToastUtils.showToast("请选择出发地！");
                return;
            }
            if (cityBean_end == null) {
                ToastUtils.showToast("请选择到达地！");
                return;
            }
            if (TextUtils.isEmpty(tv_startcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择上车地点！");
                return;
            }
            if (TextUtils.isEmpty(tv_endcar_adress.getText().toString().trim())) {
                ToastUtils.showToast("请先选择下车地点！");
                return;
            }
            if (TextUtils.isEmpty(tv_start_date.getText().toString().trim())) {
                ToastUtils.showToast("请先选择出发日期！");
                return;
            }

            // Collects the passengers whose switch is on. At least one must be selected to
            // continue.
            List<OderInfoDetailBean.TicketUserInfo> mList = new ArrayList<>();
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).isHasChecked()) {
                    mList.add(mDataList.get(i));
                }
            }

            if (mList.size() <= 0) {
                ToastUtils.showToast("请选择需要改签的人！");
                return;
            }
            //没有选择时间，网约车查询推荐
            if (!TextUtils.isEmpty(selectCurrentDate) && TextUtils.isEmpty(selectCurrentTime) && timeOptions.size() <= 0 && "1".equals(mOrderType)) {
                // Recommendations are used only when a date is set, no time was chosen, no times
                // exist for that date, and the trip is ride-hail. In every other case a time is
                // required before opening the frequency list.
                get_recommand_tickets();
            } else {
                if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
                    ToastUtils.showToast("请先选择出发时间！");
                    return;
                }
                goSelectFrequencyActivity();
            }


        });
    }

    /**
     * Compares the new selection with the original order. The check fails if the trip type
     * differs, if the order's route id is absent from every nested list of the chosen drop-off's
     * able routes, or if the chosen date and time differ from the order's start time.
     */
    public boolean checkOldOrderWithNew() {
        boolean isOK = true;
        if (mOderInfoDetailBean != null) {
            //空港站判断
            String airportTemp = "";
            // The server's airport field maps to trip type: "0" to "1", "1" to "2". Any other
            // value leaves "", which never equals mOrderType and so fails the check.
            if (!"0".equals(mOderInfoDetailBean.getAirport())) {
                if ("1".equals(mOderInfoDetailBean.getAirport())) {
                    airportTemp = "2";
                }
            } else {
                airportTemp = "1";
            }
            //空港站不同
            if (!airportTemp.equals(mOrderType)) {
                return false;
            }
            //路线判断 判断具体路线
            if (chooseResuleBean_End != null && chooseResuleBean_End.getAble() != null) {
                // The route counts as contained if it appears in any inner list. The route check
                // is skipped entirely when no drop-off choice or able list exists.
                boolean hascontain = false;
                for (int i = 0; i < chooseResuleBean_End.getAble().size(); i++) {
                    for (int j = 0; j < chooseResuleBean_End.getAble().get(i).size(); j++) {
                        if (mOderInfoDetailBean.getRoute_id().equals(chooseResuleBean_End.getAble().get(i).get(j))) {
                            hascontain = true;

                        }
                    }
                }
                if (!hascontain) {
                    return false;
                }
            }

            //判断时间
            if (!TextUtils.isEmpty(mOderInfoDetailBean.getStart_time())) {
                // Times are compared as full strings with seconds appended. For example, date
                // "yyyy-MM-dd" plus time "08:30" becomes "yyyy-MM-dd 08:30:00", which must match
                // getStart_time exactly.
                String tempDate = tv_start_date.getText().toString().trim();
                String tempTime = tv_start_time.getText().toString();
                if (!(tempDate + " " + tempTime + ":00").equals(mOderInfoDetailBean.getStart_time())) {
                    return false;
                }
            }

        }
        return isOK;
    }

    //获取订单信息
    private void getOrderInfo() {
        // Loads the order by the id from the intent. On success it fills the screen state; on a
        // missing payload or a network error it finishes the activity and toasts.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        postData("/myorder/user_order_info", map, new DialogCallback<ResponseBean<OderInfoDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<OderInfoDetailBean>> response) {
                if (response.body().data != null && response.body().data.getData() != null) {
                    mOderInfoDetailBean = response.body().data.getData();

                    // City beans are rebuilt from the order's city objects with id, name and area
                    // code only, which is what the pickers and requests read.
                    if (mOderInfoDetailBean.getStart_city() != null) {
                        cityBean_start = new CityDataBean();
                        cityBean_start.setId(mOderInfoDetailBean.getStart_city().getId());
                        cityBean_start.setCity_name(mOderInfoDetailBean.getStart_city().getCity_name());
                        cityBean_start.setArea_code(mOderInfoDetailBean.getStart_city().getArea_code());
                        tv_start_city.setText(mOderInfoDetailBean.getStart_city().getCity_name());
                    } else {
                        cityBean_start = null;
                    }
                    if (mOderInfoDetailBean.getEnd_city() != null) {
                        cityBean_end = new CityDataBean();
                        cityBean_end.setId(mOderInfoDetailBean.getEnd_city().getId());
                        cityBean_end.setCity_name(mOderInfoDetailBean.getEnd_city().getCity_name());
                        cityBean_end.setArea_code(mOderInfoDetailBean.getEnd_city().getArea_code());
                        tv_end_city.setText(mOderInfoDetailBean.getEnd_city().getCity_name());
                    } else {
                        cityBean_end = null;
                    }
                    // Same airport-to-type mapping as checkOldOrderWithNew, except that unknown
                    // values fall back to ride-hail here.
                    if ("0".equals(mOderInfoDetailBean.getAirport())) {//网约车
                        mOrderType = "1";
                        iv_select_taxi.setImageResource(R.drawable.ic_chioce);
                        iv_select_plane.setImageResource(R.drawable.ic_normal);
                    } else if ("1".equals(mOderInfoDetailBean.getAirport())) {//机场
                        mOrderType = "2";
                        iv_select_plane.setImageResource(R.drawable.ic_chioce);
                        iv_select_taxi.setImageResource(R.drawable.ic_normal);
                    } else {//网约车
                        mOrderType = "1";
                        iv_select_taxi.setImageResource(R.drawable.ic_chioce);
                        iv_select_plane.setImageResource(R.drawable.ic_normal);
                    }
                    // The addresses are shown as text only; the pick-up and drop-off beans stay
                    // null until the user picks them again.
                    tv_startcar_adress.setText(mOderInfoDetailBean.getStart());
                    tv_endcar_adress.setText(mOderInfoDetailBean.getEnd());

                    // The list is refilled in place because the adapter holds this exact list
                    // instance.
                    mDataList.clear();
                    if (mOderInfoDetailBean.getOrder_realname() != null) {
                        mDataList.addAll(mOderInfoDetailBean.getOrder_realname());
                        mTicaketChangeUserAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The activity closes because every later step needs the order detail.
                    TicaketChangesActivity.this.finish();
                    ToastUtils.showToast("未获取到订单信息，请稍后再试！");
                }
            }

            @Override
            public void onError(Response<ResponseBean<OderInfoDetailBean>> response) {
                super.onError(response);
                TicaketChangesActivity.this.finish();
                ToastUtils.showToast("未获取到订单信息，请稍后再试！");
            }
        });
    }

    /**
     * 获取所选日期的可选时间
     */
    private void get_time_hour() {
        // Fetches the bookable times for selectCurrentDate. It does nothing without a date and
        // stops with a toast if the date is before today.
        if (TextUtils.isEmpty(selectCurrentDate)) {
            ToastUtils.showToast("请选择出发日期！");
            return;
        }

        //所选日期早于今天
        try {
            // Formatting and then parsing today's date drops the time of day. Today's midnight is
            // then compared with the chosen midnight, so picking today still passes.
            Date currentDate = simpleDateFormatyyyyMMdd.parse(simpleDateFormatyyyyMMdd.format(new Date()));
            Date selectDate = simpleDateFormatyyyyMMdd.parse(selectCurrentDate);
            if (currentDate.getTime() > selectDate.getTime()) {
                ToastUtils.showToast("距离发车时间不足一小时!");
                return;
            }
        } catch (ParseException e) {
            // A parse failure is only logged, and the request is still sent.
            e.printStackTrace();
        }


        HashMap<String, String> map = new HashMap<>();

        // The route constraint comes from the drop-off choice if one was made, otherwise from the
        // original order's able_end. If both are missing, no able parameter is sent.
        if (chooseResuleBean_End != null) {
            map.put("able", new Gson().toJson(chooseResuleBean_End.getAble()));
        } else {
            if (mOderInfoDetailBean != null) {
                map.put("able", new Gson().toJson(mOderInfoDetailBean.getAble_end()));
            }

        }
        map.put("start_date", selectCurrentDate);

        postData("/index/get_time_hour_two", map, new DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                // Old options are dropped before the new response is read. An empty time_point
                // list leaves the options empty and shows a toast.
                timeOptions.clear();
                if (response != null && response.body() != null && response.body().data != null) {
                    ArrayList<PointItem> time_point = response.body().data.getTime_point();
                    if (time_point != null) {
                        if (time_point.size() > 0) {
                            for (int i = 0; i < time_point.size(); i++) {
                                timeOptions.add(time_point.get(i).getTime());
                            }
                        } else {
                            //如果是网约车走推荐
                            if ("1".equals(mOrderType)) {
                                ToastUtils.showToast("当天没有票，您可以选择其他日期或者点击下方查询按钮查看更多票哦！");
                            } else {
                                ToastUtils.showToast("当天没有票！");
                            }
                        }
                    }

                }

            }
        });

    }

    /**
     * 检测时间点是否有效
     */
    private void check_time() {
        // Asks the server whether the chosen date and time still has seats. On a positive count it
        // opens the frequency list; on zero or negative it shows recommendations for ride-hail or
        // a toast for airport trips.
        HashMap<String, String> map = new HashMap<>();

        if (chooseResuleBean_End != null) {
            map.put("able", new Gson().toJson(chooseResuleBean_End.getAble()));
        } else {
            if (mOderInfoDetailBean != null) {
                map.put("able", new Gson().toJson(mOderInfoDetailBean.getAble_end()));
            }

        }
        map.put("chose_time", selectCurrentDate + " " + selectCurrentTime);
        postData("/index/check_time", map, new DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    if (response.body().data.getRest_seat() != null) {
                        // A rest_seat of "0", or any value containing "-" such as "-1", is treated
                        // as sold out.
                        if ("0".equals(response.body().data.getRest_seat()) || response.body().data.getRest_seat().contains("-")) {
                            if ("1".equals(mOrderType)) {
                                //网约车查询推荐
                                get_recommand_tickets();
                            } else {
                                ToastUtils.showToast("当前时间无票");
                            }

                        } else {
                            goSelectFrequencyActivity();
                        }
                    } else {
                        ToastUtils.showToast("当前时间无票");
                    }
                }
            }
        });
    }

    /**
     * Opens the frequency list in change mode for a normal, non-recommended search. It passes the
     * old order id, the trip type, every selection bean and the checked passengers.
     */
    public void goSelectFrequencyActivity() {
        Intent intent = new Intent(this, SelectFrequencyActivity.class);
        intent.putExtra("isRecommend", false);
        intent.putExtra("isGaiqian", true);
        intent.putExtra("old_user_order_id", user_order_id);
        if ("1".equals(mOrderType)) {
            intent.putExtra("airplane", 0);
        } else if ("2".equals(mOrderType)) {
            intent.putExtra("airplane", 1);
        }
        intent.putExtra("ChooseEndResultBean", chooseResuleBean_End);
        intent.putExtra("TuijianStartBean_Start", tuijianStartBean_Start);
        intent.putExtra("TuijianStartBean_End", tuijianStartBean_End);
        intent.putExtra("mOderInfoDetailBean", mOderInfoDetailBean);

        // able_to is sent as JSON of the order's able_end only when the order detail exists.
        if (mOderInfoDetailBean != null) {
            intent.putExtra("able_to", new Gson().toJson(mOderInfoDetailBean.getAble_end()));
        }

        // start_time is the displayed date and time joined by a space, without seconds.
        intent.putExtra("start_time", tv_start_date.getText().toString() + " " + tv_start_time.getText().toString());

        List<String> userName = new ArrayList<>();
        List<String> userId = new ArrayList<>();
        String username = "";
        String userids = "";

        if(mDataList != null){
            for(int i = 0; i < mDataList.size(); i++){
                if(mDataList.get(i).isHasChecked()){
                    userId.add(mDataList.get(i).getId());
                    userName.add(mDataList.get(i).getName());
                }
            }
        }

        // Joins the checked names with commas and no trailing comma: "A", "B", "C" becomes
        // "A,B,C". The ids are joined the same way just below.
        for(int i = 0; i < userName.size(); i++){
            if(i == userName.size() - 1){
                username += userName.get(i);
            }else{
                username += userName.get(i) + ",";
            }
        }

        for(int i = 0; i < userId.size(); i++){
            if(i == userId.size() - 1){
                userids += userId.get(i);
            }else{
                userids += userId.get(i) + ",";
            }
        }

        intent.putExtra("userInfo", username);
        intent.putExtra("userId", userids);
        // userNumber is the count of checked passengers, for example 3 for the case above.
        intent.putExtra("userNumber", userId.size());

        // This is "0" unless something else set it. Picking a date or time resets it.
        intent.putExtra("recommend_id", recommend_id);
        startActivity(intent);
    }


    /**
     * 点击推荐查询车次
     */
    private void get_recommand_tickets() {
        // Requests recommended routes for the chosen date, using the same able fallback as
        // get_time_hour, and shows them in a dialog. A null or empty list gives a toast.
        HashMap<String, String> map = new HashMap<>();
        if (chooseResuleBean_End != null) {
            map.put("able", new Gson().toJson(chooseResuleBean_End.getAble()));
        } else {
            if (mOderInfoDetailBean != null) {
                map.put("able", new Gson().toJson(mOderInfoDetailBean.getAble_end()));
            }

        }
        // Only the date is sent as start_time, because this path runs when no time has been
        // chosen.
        map.put("start_time", selectCurrentDate);
        postData("/index/recommend_route", map, new DialogCallback<ResponseBean<RecommandTicketBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<RecommandTicketBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                        showRecommandDialog(response.body().data.getData());
                    } else {
                        ToastUtils.showToast("当前票数为0");
                    }

                }
            }
        });
    }

    /**
     * 更多票数
     */
    private void showRecommandDialog(List<RecommandTicketBean.RecommandTicketDetailBean> recommandTicketBeanList) {
        // Shows the recommended routes. Choosing one opens SelectFrequencyActivity in recommend
        // mode with that route's id and the checked passengers, without the selection beans the
        // normal search sends.
        RecommendTrainNumberDialog recommendTrainNumberDialog = RecommendTrainNumberDialog.Builder(TicaketChangesActivity.this)
                .setRecommandList(recommandTicketBeanList)
                .setOnNextStepLisener(new RecommendTrainNumberDialog.OnNextStepLisener() {
                    @Override
                    public void onNext(RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean) {
                        Intent intent = new Intent(TicaketChangesActivity.this, SelectFrequencyActivity.class);
                        intent.putExtra("isRecommend", true);
                        intent.putExtra("isGaiqian", true);
                        intent.putExtra("old_user_order_id", user_order_id);
                        if ("1".equals(mOrderType)) {
                            intent.putExtra("airplane", 0);
                        } else if ("2".equals(mOrderType)) {
                            intent.putExtra("airplane", 1);
                        }

                        intent.putExtra("RecommandTicketDetailBean", recommandTicketDetailBean);

                        List<String> userName = new ArrayList<>();
                        List<String> userId = new ArrayList<>();
                        String username = "";
                        String userids = "";

                        if(mDataList != null){
                            for(int i = 0; i < mDataList.size(); i++){
                                if(mDataList.get(i).isHasChecked()){
                                    userId.add(mDataList.get(i).getId());
                                    userName.add(mDataList.get(i).getName());
                                }
                            }
                        }

                        for(int i = 0; i < userName.size(); i++){
                            if(i == userName.size() - 1){
                                username += userName.get(i);
                            }else{
                                username += userName.get(i) + ",";
                            }
                        }

                        for(int i = 0; i < userId.size(); i++){
                            if(i == userId.size() - 1){
                                userids += userId.get(i);
                            }else{
                                userids += userId.get(i) + ",";
                            }
                        }

                        // Here recommend_id comes from the chosen recommendation, not from the
                        // field.
                        intent.putExtra("recommend_id", recommandTicketDetailBean.getId());
                        intent.putExtra("userInfo", username);
                        intent.putExtra("userId", userids);
                        intent.putExtra("userNumber", userId.size());

                        startActivity(intent);
                    }
                })
                .build();
        recommendTrainNumberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (recommendTrainNumberDialog != null) {
                    recommendTrainNumberDialog.onDiss();
                }
            }
        });
        recommendTrainNumberDialog.show();
    }

    private void initLocaiton() {
        //定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
        // Only fixes with error code 0 update lat and lng. Failed fixes keep the previous values,
        // or leave them null before any success.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    if (aMapLocation.getErrorCode() == 0) {
                        lat = "" + aMapLocation.getLatitude();
                        lng = "" + aMapLocation.getLongitude();
                    }
                }
            }
        };
        // The client keeps locating every 1000 ms after this call until onDestroy stops it.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Handles results only when they are RESULT_OK with data. Each branch stores what the picker
     * returned, updates the label and clears the steps that depend on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            //出发城市
            if (requestCode == TAG_START_CITY) {
                // Both city beans are read back for either city request, so one picker result can
                // change both ends.
                cityBean_start = (CityDataBean) data.getSerializableExtra("start_city_bean");
                cityBean_end = (CityDataBean) data.getSerializableExtra("end_city_bean");
                if (cityBean_start != null) {
                    tv_start_city.setText(cityBean_start.getCity_name());
                }
                if (cityBean_end != null) {
                    tv_end_city.setText(cityBean_end.getCity_name());
                }
                onSelectCityClearData();
            }
            //到达城市
            if (requestCode == TAG_END_CITY) {
                cityBean_start = (CityDataBean) data.getSerializableExtra("start_city_bean");
                cityBean_end = (CityDataBean) data.getSerializableExtra("end_city_bean");
                if (cityBean_start != null) {
                    tv_start_city.setText(cityBean_start.getCity_name());
                }
                if (cityBean_end != null) {
                    tv_end_city.setText(cityBean_end.getCity_name());
                }
                onSelectCityClearData();
            }
            //出发地点返回上车地点
            if (requestCode == TAG_BACK_Start) {
                // A new pick-up point resets the drop-off choice, because the drop-off picker was
                // fed the old pick-up.
                tuijianStartBean_Start = (TuijianStartBean) data.getSerializableExtra("TuijianStartBean");
                chooseResultBean_Start = (ChooseResultBean) data.getSerializableExtra("ChooseResultBean");
                if (tuijianStartBean_Start != null) {
                    tv_startcar_adress.setText(tuijianStartBean_Start.getName());
                }
                // The pick-up label changes only when a TuijianStartBean came back, but the later
                // steps are cleared either way.
                onSelectStartAdressClearData();
            }
            //到达地点返回下车地点
            if (requestCode == TAG_BACK_End) {
                // The drop-off choice's able lists become the route constraint for the time, seat
                // and recommendation requests.
                tuijianStartBean_End = (TuijianStartBean) data.getSerializableExtra("TuijianStartBean");
                chooseResuleBean_End = (ChooseEndResultNewBean) data.getSerializableExtra("ChooseEndResultBean");
                if (tuijianStartBean_End != null) {
                    tv_endcar_adress.setText(tuijianStartBean_End.getName());
                }
                onSelectEndAdressClearData();
            }
        }
    }

    /**
     * Stops location updates and releases the client along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Closes this screen once a change succeeds, so the user does not return to a finished flow.
     */
    @Subscribe
    public void ChangeOrderSuccessEvent(ChangeOrderSuccessEvent changeOrderSuccessEvent) {
        TicaketChangesActivity.this.finish();
    }

    /**
     * 更换订单类型的时候清空数据
     */
    private void onSelectTypeClearData() {
        // This is the widest reset: it also clears both cities and the time options, unlike the
        // narrower clear methods below.
        cityBean_start = null;
        cityBean_end = null;
        tv_start_city.setText("");
        tv_end_city.setText("");

        tv_startcar_adress.setText("");
        tv_endcar_adress.setText("");
        tuijianStartBean_Start = null;
        chooseResultBean_Start = null;
        tuijianStartBean_End = null;
        chooseResuleBean_End = null;

        tv_start_date.setText("");
        tv_start_time.setText("");
        selectCurrentDate = "";
        selectCurrentTime = "";
        timeOptions.clear();

        recommend_id = "0";
    }

    /**
     * 重新选择城市清空数据
     */
    private void onSelectCityClearData() {
        // Clears everything after the cities: both addresses with their beans, the date, the time
        // and recommend_id.
        tuijianStartBean_Start = null;
        chooseResultBean_Start = null;
        tv_startcar_adress.setText("");
        tuijianStartBean_End = null;
        chooseResuleBean_End = null;
        tv_endcar_adress.setText("");
        tv_start_date.setText("");
        tv_start_time.setText("");
        selectCurrentDate = null;
        selectCurrentTime = null;

        recommend_id = "0";
    }

    /**
     * 重新选择上车地点清空数据
     */
    private void onSelectStartAdressClearData() {
        // Keeps the cities and the new pick-up, and clears the drop-off, date and time.
        tuijianStartBean_End = null;
        chooseResuleBean_End = null;
        tv_endcar_adress.setText("");
        tv_start_date.setText("");
        tv_start_time.setText("");
        selectCurrentDate = null;
        selectCurrentTime = null;
        recommend_id = "0";
    }

    /**
     * 重新选择下车地点清空数据
     */
    private void onSelectEndAdressClearData() {
        // Only the date and time depend on the drop-off choice, so only they are cleared.
        tv_start_date.setText("");
        tv_start_time.setText("");
        selectCurrentDate = null;
        selectCurrentTime = null;
        recommend_id = "0";
    }


    /**
     * Binds every view. The title bar shows a text "返回" on the left, and its right side stays
     * invisible but keeps its space.
     */
    private void initAllViews() {
        setTitleWithBack("改签");

        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);

        left_bar.setVisibility(View.VISIBLE);
        right_bar.setVisibility(View.INVISIBLE);
        left_img.setVisibility(View.INVISIBLE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("返回");

        ll_select_taxi = findViewById(R.id.ll_select_taxi);
        iv_select_taxi = findViewById(R.id.iv_select_taxi);
        ll_select_plane = findViewById(R.id.ll_select_plane);
        iv_select_plane = findViewById(R.id.iv_select_plane);
        ll_start_city = findViewById(R.id.ll_start_city);
        tv_start_city = findViewById(R.id.tv_start_city);
        ll_end_city = findViewById(R.id.ll_end_city);
        tv_end_city = findViewById(R.id.tv_end_city);
        ll_startcar_adress = findViewById(R.id.ll_startcar_adress);
        tv_startcar_adress = findViewById(R.id.tv_startcar_adress);
        ll_endcar_adress = findViewById(R.id.ll_endcar_adress);
        tv_endcar_adress = findViewById(R.id.tv_endcar_adress);
        ll_start_date = findViewById(R.id.ll_start_date);
        tv_start_date = findViewById(R.id.tv_start_date);
        ll_start_time = findViewById(R.id.ll_start_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        rv_change_users = findViewById(R.id.rv_change_users);
        btn_sure_changeticket = findViewById(R.id.btn_sure_changeticket);
    }


    /**
     * Lists the order's passengers with a switch each. The switch state is kept in the item's
     * checked flag, not in the view.
     */
    public class TicaketChangeUserAdapter extends BaseQuickAdapter<OderInfoDetailBean.TicketUserInfo, BaseViewHolder> {

        public TicaketChangeUserAdapter(int layoutResId, @Nullable List<OderInfoDetailBean.TicketUserInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OderInfoDetailBean.TicketUserInfo item) {
            Switch switcher = helper.getView(R.id.switcher_sure_changeticket);
            helper.setText(R.id.tv_username, item.getName());
            // The listener is removed before setChecked. Otherwise a recycled switch's old
            // listener would fire and write the new state into the previous item.
            switcher.setOnCheckedChangeListener(null);
            if (item.isHasChecked()) {
                switcher.setChecked(true);
            } else {
                switcher.setChecked(false);
            }
            // From here on, user toggles update this row's item, which the search button and the
            // intent builders read.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setHasChecked(isChecked);
                }
            });


        }
    }
}
