/*
 * Shows the user's order list in pages, in two order families: pre-booked orders, or immediate
 * trips when isImmediateOrder is true. Each family has three status tabs. changeOrderType turns
 * the selected tab position into orderType. getDataList posts orderType and page to the family's
 * endpoint, and setListData either replaces or appends rows and then advances page. Tapping a row
 * opens a detail screen chosen from the row's status; for immediate orders the status is first
 * fetched again from the server. Pull-to-refresh, tab or family switches, EventBus events and
 * successful cancel or complaint submissions reset page to 1 and reload. Every reload calls
 * changeOrderType before getDataList, so the request type always matches the visible tab.
 */
package com.bradaria.hjcuser.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnDismissListener
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.DialogTuiPiaoListAdapter
import com.bradaria.hjcuser.adapter.NewOrderListAdapter
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.ContentBean
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean
import com.bradaria.hjcuser.bean.MyOrderListResultBean
import com.bradaria.hjcuser.bean.MyOrderResultBean
import com.bradaria.hjcuser.bean.RealNameContactBean
import com.bradaria.hjcuser.dialogs.SureTicketChangesPopDialog
import com.bradaria.hjcuser.event.ChangeOrderSuccessEvent
import com.bradaria.hjcuser.event.ImmediateOrderEvent
import com.bradaria.hjcuser.event.OrderEvent
import com.bradaria.hjcuser.event.PayImmediateOrderEvent
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.event.SubmitImmediateEvaluateEvent
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity
import com.bradaria.hjcuser.newversion.OrderDetailRunningAndFinishedActivity
import com.bradaria.hjcuser.newversion.TicaketChangesActivity
import com.bradaria.hjcuser.newversion.immediateOrder.EvaluationImmediateOrderActivity
import com.bradaria.hjcuser.newversion.immediateOrder.HasCloseImmediateOrderActivity
import com.bradaria.hjcuser.newversion.immediateOrder.PayCancelFeeActivity
import com.bradaria.hjcuser.newversion.immediateOrder.PayImmediateOrderActivity
import com.bradaria.hjcuser.newversion.immediateOrder.StrokeOfImmediateOrderActivity
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.event.LuckyPanSuccessEvent
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.ralrarel.view.SDRatingBar
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_myorderlist_new.*

import org.greenrobot.eventbus.Subscribe

/**
 * The activity is also the child-click listener for list rows, so taps on the lottery and status
 * views inside a row arrive at onItemChildClick.
 */
class MyOrderListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Created in initRecyclerView around listData. Because it is lateinit, no load or event
     * handler may touch it before initRecyclerView has run; initView calls initRecyclerView before
     * its first load.
     */
    lateinit var adapter: NewOrderListAdapter
    /**
     * Initial tab taken from the "index" extra. Values 0 to 2 pick a tab and start the first load;
     * any other value starts no load from initView.
     */
    var index = 0
    var dialog: IAlertDialog? = null
    var dialogTouSu: IAlertDialog? = null
    var page = 1
    /**
     * Value sent as the "type" request parameter. changeOrderType always recomputes it from
     * selectPosition and isImmediateOrder before a request.
     */
    var orderType = 1
    /**
     * Tab position from 1 to 3, kept across family switches, so switching family reloads the same
     * tab position under the other family's type code.
     */
    var selectPosition = 1
    var user_order_id = ""
    /**
     * Selects the endpoint, the tab labels, how row clicks are routed, and whether the
     * immediate-order events trigger a reload.
     */
    var isImmediateOrder = false


    override fun getLayoutId(): Int {
        return R.layout.activity_myorderlist_new
    }

    /**
     * The family flag is read first because checkOrderStatus at the end uses it. initRecyclerView
     * must run before any getDataList, because setListData writes to the adapter and stops the
     * refresh indicators.
     */
    override fun initView(savedInstanceState: Bundle?) {
        isImmediateOrder = intent.getBooleanExtra("isImmediateOrder", false)

        setTitleWithBack("预约订单")
        initRecyclerView()

        if (intent.hasExtra("index")) {
            index = intent.getIntExtra("index", 0)
            // Maps the 0-based extra to a 1-based tab position. For example, index 2 gives
            // selectPosition 3, which becomes type 3 for booked orders and type 2 for immediate
            // ones.
            selectPosition = index + 1
        }
        // The id is handed to the base-class method only when it is non-empty.
        if (intent.hasExtra("user_order_id")) {
            this.user_order_id = intent.getStringExtra("user_order_id")
            if (!TextUtils.isEmpty(this.user_order_id)) {
                setUserOrderIdWithShowLuckyPan(this.user_order_id)
            }
        }
        // check() runs here before the checked-change listener is attached further down, so it
        // does not fire that listener. The load in each branch is the first load, and the
        // listener's bold or normal text styling is not applied to this initial selection.
        when (index) {
            0 -> {
                order_top_toolbar.check(R.id.status_hasReceived)
                page = 1
                changeOrderType()
                getDataList()
            }
            1 -> {
                order_top_toolbar.check(R.id.status_running)
                page = 1
                changeOrderType()
                getDataList()
            }
            2 -> {
                order_top_toolbar.check(R.id.status_finished)
                page = 1
                changeOrderType()
                getDataList()
            }

        }


        // Switching family keeps selectPosition and restarts from page 1. For example, tab 2 sends
        // type 2 for booked orders but type 3 after switching to immediate trips.
        layoutYuyue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isImmediateOrder = false
                page = 1
                changeOrderType()
                getDataList()
                checkOrderStatus()
            }

        })
        layoutJishi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isImmediateOrder = true
                page = 1
                changeOrderType()
                getDataList()
                checkOrderStatus()

            }

        })


        // Each checked tab records its position and restyles the three buttons.
        // setTextAppearance(int) exists only from API 23, so older devices set colours directly
        // instead. The orderType assigned in each branch is overwritten by changeOrderType just
        // before the load.
        order_top_toolbar.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                page = 1
                if (checkedId == R.id.status_hasReceived) {
                    orderType = 1
                    selectPosition = 1
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        (status_hasReceived as RadioButton).setTextAppearance(R.style.radio_text_bold)
                        (status_running as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                        (status_finished as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                    } else {
                        (status_hasReceived as RadioButton).setTextColor(Color.parseColor("#0090ff"))
                        (status_running as RadioButton).setTextColor(Color.parseColor("#666666"))
                        (status_finished as RadioButton).setTextColor(Color.parseColor("#666666"))
                    }
                } else if (checkedId == R.id.status_running) {
                    orderType = 2
                    selectPosition = 2
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        (status_hasReceived as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                        (status_running as RadioButton).setTextAppearance(R.style.radio_text_bold)
                        (status_finished as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                    } else {
                        (status_hasReceived as RadioButton).setTextColor(Color.parseColor("#666666"))
                        (status_running as RadioButton).setTextColor(Color.parseColor("#0090ff"))
                        (status_finished as RadioButton).setTextColor(Color.parseColor("#666666"))
                    }
                } else if (checkedId == R.id.status_finished) {
                    orderType = 3
                    selectPosition = 3
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        (status_hasReceived as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                        (status_running as RadioButton).setTextAppearance(R.style.radio_text_nomal)
                        (status_finished as RadioButton).setTextAppearance(R.style.radio_text_bold)
                    } else {
                        (status_hasReceived as RadioButton).setTextColor(Color.parseColor("#666666"))
                        (status_running as RadioButton).setTextColor(Color.parseColor("#666666"))
                        (status_finished as RadioButton).setTextColor(Color.parseColor("#0090ff"))
                    }
                }
                changeOrderType()
                getDataList()
            }
        })

        // Applies the family's title, icons and tab labels after the first load has been
        // requested.
        checkOrderStatus()

    }


    /**
     * Only updates the header, the family icons and the three tab labels for the current family;
     * it does not load data. The two-argument overload below is a separate network lookup.
     */
    fun checkOrderStatus() {
        if (!isImmediateOrder) {
            setTitleWithBack("预约订车")
            ivYuyue.setImageResource(R.drawable.yuyue_select)
            tvYuyue.setTextColor(Color.parseColor("#018ffd"))
            ivJishi.setImageResource(R.drawable.jishi_normal)
            tvJishi.setTextColor(Color.parseColor("#989898"))
            status_hasReceived.setText("已接单")
            status_running.setText("进行中")
            status_finished.setText("已完成")
        } else {
            setTitleWithBack("即时出行")
            status_hasReceived.setText("进行中")
            status_running.setText("已完成")
            status_finished.setText("待支付")
            ivYuyue.setImageResource(R.drawable.yuyue_normal)
            tvYuyue.setTextColor(Color.parseColor("#989898"))
            ivJishi.setImageResource(R.drawable.jishi_select)
            tvJishi.setTextColor(Color.parseColor("#018ffd"))
        }


    }

    // Immediate orders use a different type code for the second and third tab
    private fun changeOrderType() {
        // Immediate mode swaps positions 2 and 3: position 1 sends type 1, position 2 sends 3, and
        // position 3 sends 2. In immediate mode a position outside 1 to 3 leaves orderType
        // unchanged.
        if (isImmediateOrder) {
            if (selectPosition == 1) {
                orderType = 1
            } else if (selectPosition == 2) {
                orderType = 3
            } else if (selectPosition == 3) {
                orderType = 2
            }
        } else {
            orderType = selectPosition
        }
    }

    /**
     * Extras in the new intent are not read. The current family and tab are simply reloaded from
     * page 1.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        page = 1
        changeOrderType()
        getDataList()
    }


    /**
     * Row data backing the adapter. Row clicks and ticket changes read rows from here by adapter
     * position.
     */
    private val listData = ArrayList<MyOrderResultBean>()

    fun initRecyclerView() {
        adapter = NewOrderListAdapter(listData)
        val linearLayoutManager = LinearLayoutManager(this@MyOrderListActivity)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter

        // 没有数据时添加默认view
        val emptyViewElse = LayoutInflater.from(this).inflate(R.layout.empty_nodata_layout2, null, false)
        adapter.setEmptyView(emptyViewElse)
        adapter.disableLoadMoreIfNotFullPage(recyclerView)

        adapter.setOnItemChildClickListener(this)
        // Row taps are routed by family. Immediate rows ask the server for the order's current
        // status; booked rows use the status already in the list.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (isImmediateOrder) {
                    // shouxufei from the list row is carried along because the cancel-fee screen
                    // receives this value, not a value from the detail response.
                    checkOrderStatus(listData[position].user_order_id.toString(), listData[position].shouxufei)
                } else {

                    // Status 0 or 11 opens one detail screen and every other status opens the
                    // other. Both screens receive the order id and change_fee.
                    if (listData[position].status == 0 || listData[position].status == 11) {
                        val intent = Intent(this@MyOrderListActivity, OrderDetailHasReceivedActivity::class.java)
                        intent.putExtra("user_order_id", listData[position].user_order_id)
                        intent.putExtra("change_fee", listData[position].change_fee)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@MyOrderListActivity, OrderDetailRunningAndFinishedActivity::class.java)
                        intent.putExtra("user_order_id", listData[position].user_order_id)
                        intent.putExtra("change_fee", listData[position].change_fee)
                        startActivity(intent)
                    }
                }

            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                changeOrderType()
                getDataList()
            }
        })
        // Load-more does not reset page. It requests the page that setListData advanced to after
        // the previous successful response.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                changeOrderType()
                getDataList()
            }
        })

    }

    /**
     * The lottery view passes the row's order id on. The status view opens the car-position screen
     * only when the row's status is 1 or 2, and does nothing otherwise.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view!!.id) {
            R.id.tv_quchoujiang -> {
                get_luck_list_data(listData[position].user_order_id.toString(), true)
            }
            R.id.tv_status -> {
                if (listData[position].status == 1 || listData[position].status == 2) {
                    val intent = Intent(this, ShowCarPostionActivity::class.java)
                    intent.putExtra("user_order_id", listData[position].user_order_id.toString())
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Left empty; every load on this screen goes through getDataList.
     */
    override fun getNetWorkData() {
    }

    /**
     * Immediate trips post to /shortroute/myorder with the stored user_id. Booked orders post to
     * /myorder/myorder without it. Both send page, a limit of 10 and type. On error only the
     * refresh and load-more indicators are stopped; page is unchanged, so the next attempt asks
     * for the same page.
     */
    fun getDataList() {
        if (isImmediateOrder) {
            var params = HashMap<String, Any>()
            // Reads user_id from preferences with "" as the default, cast to String.
            params.put("user_id", SpUtils.getInstance().get("user_id", "") as String)
            params.put("page", page.toString())
            // A page shorter than 10 rows does not end load-more; only a null or empty page does,
            // in setListData.
            params.put("limit", 10.toString())
            params.put("type", orderType.toString())
            postData("/shortroute/myorder", params, object : DialogCallback<ResponseBean<MyOrderListResultBean>>(this@MyOrderListActivity) {
                override fun onSuccess(response: Response<ResponseBean<MyOrderListResultBean>>) {
                    setListData(response.body().data.data, 1)
                }

                override fun onError(response: Response<ResponseBean<MyOrderListResultBean>>) {
                    super.onError(response)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
        } else {
            var params = HashMap<String, Any>()
            params.put("page", page.toString())
            params.put("limit", 10.toString())
            params.put("type", orderType.toString())
            postData("/myorder/myorder", params, object : DialogCallback<ResponseBean<MyOrderListResultBean>>(this@MyOrderListActivity) {
                override fun onSuccess(response: Response<ResponseBean<MyOrderListResultBean>>) {
                    setListData(response.body().data.data, 0)
                }

                override fun onError(response: Response<ResponseBean<MyOrderListResultBean>>) {
                    super.onError(response)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
        }

    }

    /**
     * On page 1 the existing rows are cleared before appending, so a refresh replaces the list.
     * Each bean is tagged 1 for immediate or 0 for booked. page is incremented after every
     * successful response, even an empty one. Example: page 1 returns 10 rows, giving 10 shown and
     * page 2; load-more returns 4, giving 14 shown and page 3; the next response is empty, so
     * no-more-data is set and page becomes 4.
     */
    private fun setListData(list: List<MyOrderResultBean>?, isImmediateOrderInt: Int) {

        if (page == 1) {
            adapter.data.clear()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        if (list != null) {
            for (bean in list) {
                bean.isImmediateOrder = isImmediateOrderInt
            }
            adapter.data.addAll(list)
        }
        if (list == null || list.isEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }

        adapter.notifyDataSetChanged()
        page++
    }

    /**
     * The current order status decides the screen: 0 opens waiting; 1 or 2 opens the trip in
     * progress; 3 opens payment only while pay_status is 0; 4 or 5 opens evaluation; 8 opens the
     * cancel-fee payment; 9 opens the closed order. Any other status, or status 3 with a nonzero
     * pay_status, opens nothing.
     */
    fun checkOrderStatus(user_order_id: String, shouxufei: String) {
        var params = HashMap<String, Any>()
        params.put("user_order_id", user_order_id)
        postData("/shortroute/user_order_info", params, object : DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ImmediateOrderDetailBean>>) {
                if ((response.body().data as ImmediateOrderDetailBean).status == 0) {
                    goWaitingForOrderActivity(user_order_id)
                } else if ((response.body().data as ImmediateOrderDetailBean).status == 1 || (response.body().data as ImmediateOrderDetailBean).status == 2) {
                    goStrokeOfImmediateOrderActivity(user_order_id)
                } else if ((response.body().data as ImmediateOrderDetailBean).status == 3) {
                    if ((response.body().data as ImmediateOrderDetailBean).pay_status == 0) {
                        // pay_true from the detail response is passed as the amount to pay.
                        goPayImmediateOrderActivity(user_order_id, (response.body().data as ImmediateOrderDetailBean).pay_true)
                    }
                } else if ((response.body().data as ImmediateOrderDetailBean).status == 4 || (response.body().data as ImmediateOrderDetailBean).status == 5) {
                    goEvaluationImmediateOrderActivity(user_order_id)
                } else if ((response.body().data as ImmediateOrderDetailBean).status == 8) {
                    goPayCancelFeeActivity(user_order_id, shouxufei)
                } else if ((response.body().data as ImmediateOrderDetailBean).status == 9) {
                    goHasCloseImmediateOrderActivity(user_order_id)
                }

            }

        })
    }

    fun goWaitingForOrderActivity(user_order_id: String) {
        val intent = Intent(this@MyOrderListActivity, WaitingForOrderActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        // isSubOrder is always false when opened from this list.
        intent.putExtra("isSubOrder", false)
        startActivity(intent)
    }

    fun goStrokeOfImmediateOrderActivity(user_order_id: String) {
        val intent = Intent(this@MyOrderListActivity, StrokeOfImmediateOrderActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        startActivity(intent)
    }

    fun goPayImmediateOrderActivity(user_order_id: String, totalMoney: String) {
        val intent = Intent(this@MyOrderListActivity, PayImmediateOrderActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        intent.putExtra("totalMoney", totalMoney)
        startActivity(intent)
    }

    fun goPayCancelFeeActivity(user_order_id: String, cancelMoney: String) {
        val intent = Intent(this@MyOrderListActivity, PayCancelFeeActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        // The extra key is exactly "cancleMoney", which differs from the parameter name; the
        // receiving screen reads it under that key.
        intent.putExtra("cancleMoney", cancelMoney)
        startActivity(intent)
    }

    fun goEvaluationImmediateOrderActivity(user_order_id: String) {
        val intent = Intent(this@MyOrderListActivity, EvaluationImmediateOrderActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        startActivity(intent)
    }

    fun goHasCloseImmediateOrderActivity(user_order_id: String) {
        val intent = Intent(this@MyOrderListActivity, HasCloseImmediateOrderActivity::class.java)
        intent.putExtra("user_order_id", user_order_id)
        startActivity(intent)
    }


    /**
     * A general order event reloads the current tab from page 1, whichever family is shown.
     */
    @Subscribe
    fun onEventMainThread(event: OrderEvent) {
        OkLogger.e("接收到eventbus OrderEvent ： ")
        page = 1
        changeOrderType()
        getDataList()
    }

    /**
     * Reloads the same way as OrderEvent and logs the same message.
     */
    @Subscribe
    fun onChangeOrderSuccessEvent(event: ChangeOrderSuccessEvent) {
        OkLogger.e("接收到eventbus OrderEvent ： ")
        page = 1
        changeOrderType()
        getDataList()
    }

    /**
     * Matches rows by comparing the event's id with each row's id as strings. Every matching row
     * gets luck_draw_status "0", and the whole list is redrawn for each match. An empty id, or no
     * matching row, changes nothing.
     */
    @Subscribe
    fun onLuckyPanSuccessEvent(event: LuckyPanSuccessEvent) {
        if (!TextUtils.isEmpty(event.user_order_id)) {
            if (adapter.data != null && adapter.data.size > 0) {
                for (bean in adapter.data) {
                    if (event.user_order_id.equals(bean.user_order_id.toString())) {
                        bean.luck_draw_status = "0"
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Immediate-order events reload only while the immediate family is shown; the booked list
     * ignores them.
     */
    @Subscribe
    fun onImmediateOrderEvent(event: ImmediateOrderEvent) {
        if (isImmediateOrder) {
            page = 1
            changeOrderType()
            getDataList()
        }
    }

    @Subscribe
    fun onPayImmediateOrderEvent(event: PayImmediateOrderEvent) {
        if (isImmediateOrder) {
            page = 1
            changeOrderType()
            getDataList()
        }
    }

    /**
     * Shares its name with the PayImmediateOrderEvent handler. EventBus picks the handler by
     * parameter type, so each method receives only its own event.
     */
    @Subscribe
    fun onPayImmediateOrderEvent(event: PaySuccessEvent) {
        if (isImmediateOrder) {
            page = 1
            changeOrderType()
            getDataList()
        }
    }

    //即时订单评价成功
    @Subscribe
    fun onSubmitImmediateEvaluateEvent(event: SubmitImmediateEvaluateEvent) {
        if (isImmediateOrder) {
            page = 1
            changeOrderType()
            getDataList()
        }
    }


    /**
     * Confirmation dialog for a ticket change. Confirming opens the change screen for the row at
     * position; cancelling does nothing. The dismiss listener implements both dismiss interfaces,
     * and only the picker library's variant calls onDiss.
     */
    private fun showTipsDialog(position: Int, content: String) {
        val dialog = SureTicketChangesPopDialog.Builder(this)
                .setContentString(content)
                .setOnSelectLisener(object : SureTicketChangesPopDialog.OnSelectLisener {
                    override fun onSure() {
                        goTicketChangeActivity(position)
                    }

                    override fun onCancel() {
                    }

                })
                .build()
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener, OnDismissListener {
            override fun onDismiss(p0: DialogInterface?) {

            }

            override fun onDismiss(p0: Any?) {
                if (dialog != null) {
                    dialog.onDiss()
                }

            }

        })
        dialog.show()
    }

    /**
     * Reads listData at the time the user confirms, so position must still point at the same row.
     */
    private fun goTicketChangeActivity(position: Int) {
        val intent = Intent(this, TicaketChangesActivity::class.java)
        intent.putExtra("user_order_id", listData[position].user_order_id.toString())
        startActivity(intent)
    }


    /**
     * Lists an order's passengers in a panel, copied into a new adapter. Tapping a row's refund
     * button closes the panel, then fetches the refund text and shows a confirmation for that
     * passenger.
     */
    private fun popCostomerList(data: ArrayList<RealNameContactBean>) {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.ORDER_TUIPIAO_PANEL, Gravity.CENTER)
        dialog.show()
        dialog.findViewById<ImageView>(R.id.close_tuipiao_white).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.coupon_recyclerView)
        val dialogTuiPiaoListAdapter = DialogTuiPiaoListAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, linearLayoutManager.orientation, false))
        recyclerView.adapter = dialogTuiPiaoListAdapter
        dialogTuiPiaoListAdapter.data.addAll(data)
        dialogTuiPiaoListAdapter.notifyDataSetChanged()
        dialogTuiPiaoListAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (view!!.id == R.id.btn_tuipiao) {
                    dialog.dismiss()
                    tuipiaoDialogNet(data[position])
                }
            }
        })


    }


    /**
     * Posts an empty parameter map to fetch the explanatory text. The content may be null and is
     * passed on as is.
     */
    fun tuipiaoDialogNet(realNameContactBean: RealNameContactBean) {
        val hashMap = HashMap<String, Any>()
        postData("/index/tuikuanshuoming", hashMap, object : DialogCallback<ResponseBean<ContentBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ContentBean>>) {

                tuipiaoDialog(realNameContactBean, response.body()?.data?.content)
            }
        })
    }

    /**
     * No title parameter exists here, so title is the activity's own title property. A null
     * message is shown as an empty one. Confirming cancels for this passenger and then dismisses
     * the dialog.
     */
    fun tuipiaoDialog(realNameContactBean: RealNameContactBean, msg: String?) {

        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.CANCEL_ORDER_ALERT, Gravity.CENTER)
        dialog.setTitle(title)
        if (msg != null) {
            dialog.setMessage(msg)
        } else {
            dialog.setMessage("")
        }
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                cancelOrderSubmit(realNameContactBean.user_order_id, realNameContactBean.passenger_id)
                p0?.dismiss()
            }

        })
        dialog.setNegativeOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0?.dismiss()
            }

        })
        dialog.show()

    }

    /**
     * Fetches the same explanatory text as tuipiaoDialogNet, then shows the cancel confirmation
     * with the caller's title.
     */
    fun cancelOrderNet(title: String, myOrderResultBean: MyOrderResultBean) {
        val hashMap = HashMap<String, Any>()
        postData("/index/tuikuanshuoming", hashMap, object : DialogCallback<ResponseBean<ContentBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ContentBean>>) {
                cancelOrder(title, response.body()?.data?.content, myOrderResultBean)
            }

        })
    }


    fun cancelOrder(title: String?, msg: String?, myOrderResultBean: MyOrderResultBean) {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.CANCEL_ORDER_ALERT, Gravity.CENTER)
        dialog.setTitle(title)
        if (msg != null) {
            dialog.setMessage(msg)
        } else {
            dialog.setMessage("")
        }
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                // An empty passenger id means cancelOrderSubmit leaves passenger_id out of the
                // request.
                cancelOrderSubmit(myOrderResultBean.user_order_id.toString(), "")
            }

        })
        dialog.setNegativeOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0?.dismiss()
            }

        })
        dialog.show()
    }

    /**
     * passenger_id is sent only when it is non-null and non-empty. On success the server message
     * is shown and the current tab reloads from page 1; failures only reach the base callback.
     */
    private fun cancelOrderSubmit(user_order_id: String, passenger_id: String?) {

        var params = HashMap<String, Any>()
        params.put("user_order_id", user_order_id)
        if (!passenger_id.isNullOrEmpty()) {
            params.put("passenger_id", passenger_id!!)
        }
        postData("/myorder/order_cancel", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                page = 1
                changeOrderType()
                getDataList()
            }
        })

    }

    /**
     * The panel is kept in the dialog field so submitEvaluate's success callback can close it.
     * Order type "1" and any other type get different labels. The complaint link closes this panel
     * and opens the complaint panel for the same order. Rating and text are read when submit is
     * tapped.
     */
    private fun showEvaluatePanel(myOrderResultBean: MyOrderResultBean) {
        dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.EVALUATE_ORDER, Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(true)
        displayImage(myOrderResultBean.driver_head, R.drawable.icon_driver_head, dialog!!.findViewById<ImageView>(R.id.image_driver_head))
        dialog!!.findViewById<TextView>(R.id.driver_name).setText(myOrderResultBean.driver_name)
        dialog!!.findViewById<QMUIRoundButton>(R.id.chepai).setText(myOrderResultBean.chepai)
        if (TextUtils.equals(myOrderResultBean.type, "1")) {
            dialog!!.findViewById<TextView>(R.id.evaluate_ordertype).setText("机场订单")
        } else {
            dialog!!.findViewById<TextView>(R.id.evaluate_ordertype).setText("拼个车")
        }
        dialog!!.findViewById<TextView>(R.id.to_tousu).setOnClickListener {
            dialog!!.dismiss()
            openTouSuPanel(myOrderResultBean)
        }
        dialog!!.findViewById<TextView>(R.id.evaluate_orderNo).setText("订单号：" + myOrderResultBean.orderno)
        dialog!!.findViewById<TextView>(R.id.evaluate_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                submitEvaluate(myOrderResultBean.user_order_id, myOrderResultBean.driver_id, dialog!!.findViewById<SDRatingBar>(R.id.evaluate_score).rating, dialog!!.findViewById<EditText>(R.id.ed_evaluate_evalueinfo).text.toString())
            }
        })
        dialog!!.show()
    }

    /**
     * Same layout as the evaluation panel without a rating, kept in dialogTouSu so submitTouSu can
     * close it on success.
     */
    private fun openTouSuPanel(myOrderResultBean: MyOrderResultBean) {
        dialogTouSu = IAlertDialog(this, IAlertDialog.LayoutStyle.TOUSU_ORDER, Gravity.CENTER)
        dialogTouSu!!.setCanceledOnTouchOutside(true)
        displayImage(myOrderResultBean.driver_head, R.drawable.icon_driver_head, dialogTouSu!!.findViewById<ImageView>(R.id.image_driver_head))
        dialogTouSu!!.findViewById<TextView>(R.id.driver_name).setText(myOrderResultBean.driver_name)
        dialogTouSu!!.findViewById<QMUIRoundButton>(R.id.chepai).setText(myOrderResultBean.chepai)
        if (TextUtils.equals(myOrderResultBean.type, "1")) {
            dialogTouSu!!.findViewById<TextView>(R.id.evaluate_ordertype).setText("机场订单")
        } else {
            dialogTouSu!!.findViewById<TextView>(R.id.evaluate_ordertype).setText("拼个车")
        }
        dialogTouSu!!.findViewById<TextView>(R.id.evaluate_orderNo).setText("订单号：" + myOrderResultBean.orderno)
        dialogTouSu!!.findViewById<TextView>(R.id.evaluate_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                submitTouSu(myOrderResultBean.user_order_id, myOrderResultBean.driver_id, dialogTouSu!!.findViewById<EditText>(R.id.ed_evaluate_evalueinfo).text.toString())
            }
        })
        dialogTouSu!!.show()
    }

    /**
     * Empty content is rejected with a toast before any request is made. On success the panel
     * closes, the server message is shown and the tab reloads from page 1.
     */
    private fun submitTouSu(user_order_id: Int, driver_id: String, content: String) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请填写投诉的内容！")
            return
        }
        var params = HashMap<String, Any>()
        params.put("user_order_id", user_order_id.toString())
        params.put("driver_id", driver_id)
        params.put("content", content)
        postData("/myorder/complain", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                if (dialogTouSu != null) {
                    dialogTouSu!!.dismiss()
                }
                ToastUtils.showToast(response.body().msg)
                page = 1
                changeOrderType()
                getDataList()
            }
        })
    }

    /**
     * Unlike complaints, empty content is allowed. The Float rating is sent as its string form, so
     * 4.5 becomes "4.5".
     */
    private fun submitEvaluate(user_order_id: Int, driver_id: String, score: Float, content: String) {
        var params = HashMap<String, Any>()
        params.put("user_order_id", user_order_id.toString())
        params.put("driver_id", driver_id)
        params.put("score", score.toString())
        params.put("content", content)
        postData("/myorder/score_submit", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            // Instead of reloading, the first row with the same order id gets the comment and
            // status 4, and only that row is redrawn. If no row matches, the list is left
            // unchanged.
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                val size = adapter.data.size
                for (i in 0..size - 1) {
                    val bean = adapter.data[i]
                    if (TextUtils.equals(user_order_id.toString(), bean!!.user_order_id.toString())) {
                        bean!!.pingjia = content
                        bean!!.status = 4
                        adapter!!.notifyItemChanged(i)
                        break
                    }
                }
            }
        })
    }
}
