/*
 * Receives push-library broadcasts and turns each one into app actions. onReceive first flattens
 * the notification's JSON extras into a map of string fields, then branches on the intent action.
 * A received notification is mapped by its "type" field to EventBus events for screens already
 * open. An opened notification launches a screen, sometimes only after a POST query for the
 * order's current status, made by checkOrderStatus or jumpSubscrebeOrder through postData. Those
 * async callbacks pick the screen and fall back to the order list, and every screen this class
 * starts gets the NEW_TASK and CLEAR_TOP flags.
 */
package com.bradaria.hjcuser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.bradaria.hjcuser.activity.CouponListActivity;
import com.bradaria.hjcuser.activity.MessageListActivity;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.bean.OrderDetailInfoBean;
import com.bradaria.hjcuser.event.ImmediateOrderEvent;
import com.bradaria.hjcuser.event.NewCouponEvent;
import com.bradaria.hjcuser.event.NewMesssageEvent;
import com.bradaria.hjcuser.event.OrderEvent;
import com.bradaria.hjcuser.event.PayImmediateOrderEvent;
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity;
import com.bradaria.hjcuser.newversion.OrderDetailRunningAndFinishedActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.EvaluationImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.HasCloseImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.PayCancelFeeActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.PayImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.StrokeOfImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity;
import com.google.gson.Gson;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.base.BaseParamMap;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.JsonCallbackNoBindContext;
import com.ralrarel.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*极光广播*/
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "------------极光-MyReceiver----";

    /**
     * The extras are parsed before any branch so every branch can read the flattened fields. The
     * whole body sits in one try, so a runtime error such as a null extras bundle is logged rather
     * than escaping onReceive. The delayed Runnable and the network callbacks scheduled here run
     * later, outside this try.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        try{
            Bundle bundle = intent.getExtras();
            // Holds the top-level fields of the EXTRA_EXTRA JSON, all as strings. It is empty when
            // there is no extra or the JSON does not parse, and then none of the type checks below
            // match. It is final so the delayed Runnable for type "6" can read it.
            final HashMap data =  printBundle(bundle);
            OkLogger.d("推送携带的extras:" + toStringPrintBundle(bundle));
            OkLogger.d("推送携带的json:" + new Gson().toJson(data));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                OkLogger.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                OkLogger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                OkLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                OkLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);


                //0为留言通知
                if (TextUtils.equals("0",(String)data.get("type"))){
                    // Each type check is a separate if, not else-if, and compares with
                    // TextUtils.equals. A missing type (null) matches nothing, and type "6"
                    // triggers both the order refresh and the delayed lucky-pan call. Type "0"
                    // forwards message_id in a NewMesssageEvent.
                    EventBus.getDefault().post(new NewMesssageEvent((String)data.get("message_id")));
                }
                //21优惠券
                if (TextUtils.equals("21",(String)data.get("type"))){
                    // Type "21" posts a NewCouponEvent with an empty string, so no field of the
                    // push reaches subscribers.
                    EventBus.getDefault().post(new NewCouponEvent(""));
                }
                //预约单状态变化 更新订单列表
                if (TextUtils.equals("23",(String)data.get("type"))||
                        TextUtils.equals("24",(String)data.get("type"))||
                        TextUtils.equals("25",(String)data.get("type"))||
                        TextUtils.equals("26",(String)data.get("type"))||
                        TextUtils.equals("2",(String)data.get("type"))||
                        TextUtils.equals("4",(String)data.get("type"))||
                        TextUtils.equals("6",(String)data.get("type"))||
                        TextUtils.equals("7",(String)data.get("type"))
                ){
                    // Eight types share one OrderEvent with an empty payload, so subscribers get
                    // only the signal and no order id.
                    EventBus.getDefault().post(new OrderEvent(""));
                }
                if (TextUtils.equals("6",(String)data.get("type"))){
                    //手动请求转盘状态
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread one second after the push. The top activity
                            // is looked up at that moment, and the order id is handed over only if
                            // that activity extends BaseActivity. If no activity is in front,
                            // nothing happens.
                            Activity topActivity = ActivityUtils.getTopActivity();
                            if (topActivity!=null&&topActivity instanceof BaseActivity){
                                ((BaseActivity)topActivity).setUserOrderIdWithShowLuckyPan((String) data.get("user_order_id"));
                            }
                        }
                    },1000);

                }



                //立即单状态推送
                if (TextUtils.equals("30",(String)data.get("type"))){
                        // Types "30", "31" and "32" each post an ImmediateOrderEvent carrying the
                        // order id and the code 1, 2 or 3 respectively. For example, type "31"
                        // with user_order_id "88" posts ImmediateOrderEvent("88", 2).
                        ImmediateOrderEvent immediateOrderEvent = new ImmediateOrderEvent((String) data.get("user_order_id"),1);
                        EventBus.getDefault().post(immediateOrderEvent);
                }
                if (TextUtils.equals("31",(String)data.get("type"))){
                        ImmediateOrderEvent immediateOrderEvent2 = new ImmediateOrderEvent((String) data.get("user_order_id"),2);
                        EventBus.getDefault().post(immediateOrderEvent2);
                }
                if (TextUtils.equals("32",(String)data.get("type"))){
                    ImmediateOrderEvent immediateOrderEvent2 = new ImmediateOrderEvent((String) data.get("user_order_id"),3);
                    EventBus.getDefault().post(immediateOrderEvent2);
                }
                if (TextUtils.equals("33",(String)data.get("type"))){
                    // The extra string is the literal "payImmediateOrder" joined to the order id,
                    // e.g. "payImmediateOrder88". A missing id yields "payImmediateOrdernull".
                    LogUtils.e("收到订单支付成功通知");
                    PayImmediateOrderEvent payImmediateOrderEvent = new PayImmediateOrderEvent();
                    payImmediateOrderEvent.setOrderExtraStr("payImmediateOrder"+(String)data.get("user_order_id"));
                    EventBus.getDefault().post(payImmediateOrderEvent);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                OkLogger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                getTopActivity(context);

                //打开自定义的Activity
                Intent i = new Intent();
                //0为留言通知 打开消息列表
                if (TextUtils.equals("0",(String)data.get("type"))){
                    // One Intent is shared by the type "0" and "21" blocks, and since type holds a
                    // single value, at most one of them fills and starts it. The whole incoming
                    // extras bundle is copied onto the launched screen.
                    i.setClass(context, MessageListActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
                //21优惠券
                if (TextUtils.equals("21",(String)data.get("type"))){
                    i.setClass(context, CouponListActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
                //预约单推送，打开订单详情
                if (TextUtils.equals("23",(String)data.get("type"))||
                        TextUtils.equals("24",(String)data.get("type"))||
                        TextUtils.equals("25",(String)data.get("type"))||
                        TextUtils.equals("26",(String)data.get("type"))||
                        TextUtils.equals("2",(String)data.get("type"))||
                        TextUtils.equals("4",(String)data.get("type"))||
                        TextUtils.equals("6",(String)data.get("type"))||
                        TextUtils.equals("7",(String)data.get("type"))
                ){
                    // The detail screen opens only after jumpSubscrebeOrder fetches the order's
                    // current status, so the launch happens in an async callback after onReceive
                    // has returned.
                    jumpSubscrebeOrder(context,(String)data.get("user_order_id"));
                }
                //立即单推送，按订单状态跳转
                if (TextUtils.equals("30",(String)data.get("type"))||
                        TextUtils.equals("31",(String)data.get("type"))||
                        TextUtils.equals("50",(String)data.get("type"))||
                        TextUtils.equals("32",(String)data.get("type"))
                ){
                    // These types are routed by the server's current order status, not by the push
                    // type. This includes "50", which gets no event when the notification is
                    // merely received.
                    checkOrderStatus(context,(String)data.get("user_order_id"));
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                OkLogger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent, which also leads to resumePush.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                if (!connected){
                    // On a lost connection the receiver asks the push SDK to resume push; the new
                    // state is logged either way.
                    JPushInterface.resumePush(context);
                }
                OkLogger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
            } else {
                OkLogger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }catch (Exception e){
            OkLogger.e(TAG, "[MyReceiver] onReceive error: " + Log.getStackTraceString(e));
        }
    }

    /**
     * 点击通知进行验证
     * @param context
     */
    public void checkOrderStatus(Context context, String user_order_id){
        // Queries /shortroute/user_order_info, then maps the returned status to a screen. Status 0
        // goes to goWaitingForOrderActivity, 1 or 2 to goStrokeOfImmediateOrderActivity, 3 to
        // goPayImmediateOrderActivity only when pay_status is 0, and 4 or 5 to
        // goEvaluationImmediateOrderActivity. Status 8 opens the immediate-order list and 9 goes
        // to goHasCloseImmediateOrderActivity. Any other status opens nothing, and so does status
        // 3 with a non-zero pay_status.
        HashMap params = new HashMap();
        params.put("user_order_id",user_order_id);
        postData("/shortroute/user_order_info", params, new JsonCallbackNoBindContext<ResponseBean<ImmediateOrderDetailBean>>() {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                // Code 0 is taken to mean data is present. A non-zero code, like a request error,
                // falls back to the order list with isImmediateOrder true.
                if(response.body().code == 0){
                    int status = response.body().data.getStatus();
                    if(status == 0){
                        //待接单
                        goWaitingForOrderActivity(context,user_order_id);
                    }else if(status == 1 || status == 2){
                        //行程页面
                        goStrokeOfImmediateOrderActivity(context,user_order_id);
                    }else if(status == 3){
                        if (0==response.body().data.getPay_status()){//待支付页面
                            // For example, status 3 with pay_status 0 and pay_true "25.00" opens
                            // PayImmediateOrderActivity with totalMoney "25.00".
                            goPayImmediateOrderActivity(context,user_order_id,response.body().data.getPay_true());
                        }
                    }else if(status == 4 || status == 5){//去评分
                        goEvaluationImmediateOrderActivity(context,user_order_id);
                    }else if(status == 8){//订单列表
                        jumpOrderList(context,true);
                    }else if(status == 9){//后台关闭
                        goHasCloseImmediateOrderActivity(context,user_order_id);
                    }
                }else {
                    jumpOrderList(context,true);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                super.onError(response);
                jumpOrderList(context,true);
            }
        });
    }

    /**
     * Each go* method opens one immediate-order screen for the given id. NEW_TASK is needed
     * because the context comes from a broadcast receiver rather than an activity. CLEAR_TOP
     * closes any screens above an existing instance of the target activity in its task.
     */
    public void goWaitingForOrderActivity(Context context,String user_order_id){
        Intent intent = new Intent(context, WaitingForOrderActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        // isSubOrder is always false when the screen is opened from a push.
        intent.putExtra("isSubOrder",false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public void goStrokeOfImmediateOrderActivity(Context context,String user_order_id){
        Intent intent = new Intent(context, StrokeOfImmediateOrderActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public void goPayImmediateOrderActivity(Context context,String user_order_id,String totalMoney){
        Intent intent = new Intent(context, PayImmediateOrderActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        intent.putExtra("totalMoney",totalMoney);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * The amount travels under the extra key spelled "cancleMoney", so the receiving activity must
     * read that exact key.
     */
    public void goPayCancelFeeActivity(Context context,String user_order_id,String cancleMoney){
        Intent intent = new Intent(context, PayCancelFeeActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        intent.putExtra("cancleMoney",cancleMoney);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public void goEvaluationImmediateOrderActivity(Context context,String user_order_id){
        Intent intent = new Intent(context, EvaluationImmediateOrderActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public void goHasCloseImmediateOrderActivity(Context context,String user_order_id){
        Intent intent = new Intent(context, HasCloseImmediateOrderActivity.class);
        intent.putExtra("user_order_id",user_order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /*判断状态，跳转到对应界面*/
    public void jumpSubscrebeOrder(final Context context, final String user_order_id){
        LogUtils.e("执行了点击！");
        HashMap params = new HashMap();
        // Concatenating with "" turns a null id into the string "null" rather than a null value.
        params.put("user_order_id",""+user_order_id);
        postData("/myorder/order_info", params, new JsonCallbackNoBindContext<ResponseBean<OrderDetailInfoBean>>() {
            @Override
            public void onSuccess(Response<ResponseBean<OrderDetailInfoBean>> response) {
                // Unlike checkOrderStatus, this does not check the response code; it needs only a
                // non-null nested data object. Status 0 or 11 opens
                // OrderDetailHasReceivedActivity, and any other status opens
                // OrderDetailRunningAndFinishedActivity, both with change_fee.
                if (response.body().data!=null&&response.body().data.getData()!=null){
                    int status  = response.body().data.getData().getStatus();
                    if (status==0||status==11){
                        Intent intent = new Intent(context, OrderDetailHasReceivedActivity.class);
                        // The id is passed on as an int, so user_order_id must be a decimal
                        // integer string; for example, "1024" becomes 1024.
                        intent.putExtra("user_order_id",Integer.parseInt(user_order_id));
                        intent.putExtra("change_fee",response.body().data.getData().getChange_fee());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, OrderDetailRunningAndFinishedActivity.class);
                        intent.putExtra("user_order_id",Integer.parseInt(user_order_id));
                        intent.putExtra("change_fee",response.body().data.getData().getChange_fee());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }else {
                    // Missing data, like a request error, falls back to the order list with
                    // isImmediateOrder false, whereas checkOrderStatus's fallback passes true.
                    jumpOrderList(context,false);
                }
            }

            @Override
            public void onError(Response<ResponseBean<OrderDetailInfoBean>> response) {
                jumpOrderList(context,false);
            }
        });
    }

    /**
     * The boolean is the only extra the list screen receives: true from checkOrderStatus paths and
     * false from jumpSubscrebeOrder paths.
     */
    public void jumpOrderList(Context context,boolean isImmediateOrder){
        Intent i = new Intent();
        i.setClass(context, MyOrderListActivity.class);
        i.putExtra("isImmediateOrder",isImmediateOrder);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }

    /**
     * Copies params into a BaseParamMap, logs it as JSON, and sends it as a multipart POST to the
     * base address joined with "/user/" and url. The call is asynchronous, and its result reaches
     * only callback. The request is tagged with this receiver instance, so OkGo can cancel it by
     * that tag.
     */
    public <T> void postData(String url, HashMap params, Callback<T> callback) {
        BaseParamMap token = new BaseParamMap();
        token.putAll(params);
        OkLogger.e("参数:"+new Gson().toJson(token));
        PostRequest request = ((PostRequest) OkGo.post("https://hjc.example/"+"/user/"+url).tag(this)).isMultipart(true);
        request.getParams().put(token);
        request.execute(callback);
    }

    /**
     * Builds a log-only dump of the bundle, reading the notification id as an int and the
     * connection state as a boolean. The JSON extra is expanded to one line per top-level key, and
     * anything else goes through the generic get. An empty extra or malformed JSON is logged and
     * skipped, so that key never makes the dump throw.
     */
    private static String toStringPrintBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey-1:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey-2:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    OkLogger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey-3:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    OkLogger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey-4:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    //取出推送附加字段
    private static HashMap printBundle(Bundle bundle) {
        // Only the EXTRA_EXTRA entry feeds the returned map, where each top-level JSON key maps to
        // json.optString of its value, so numbers and nested objects arrive as text. For example,
        // {"type":30,"user_order_id":"88"} yields type="30" and user_order_id="88", which still
        // matches the string compare with "30" in onReceive. Malformed JSON leaves the map empty
        // without any log.
        StringBuilder sb = new StringBuilder();
        HashMap hashMap = new HashMap();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey111:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey222:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey333 :" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");

                        hashMap.put(myKey,json.optString(myKey));
                    }
                } catch (JSONException e) {
                }
            } else {
                sb.append("\nkey444:" + key + ", value:" + bundle.get(key));
            }
        }

        return hashMap;
    }

    /**
     * Asks ActivityManager for the single most recent task and returns its top activity's
     * component string. Returns null when no task or no top activity is reported.
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity != null) {
            return runningTaskInfos.get(0).topActivity.toString();
        } else {
            return null;
        }
    }
}
