/*
 * Builds the order screen's wheel pickers with the Android-PickerView library: a two-level day and
 * time-slot picker, and a passenger-count picker. The day/slot picker writes the chosen slot into
 * one TextView and a "latest arrival" text into another. The count picker checks the choice
 * against remaining seats. dayList and timeList are parallel: timeList[i] holds the slots for
 * dayList[i]. Both start-time initializers append to these lists without clearing them, so each
 * instance should run one of them, once. A valid count reaches subclasses through
 * choosConsumerEnd, while too many seats opens an error dialog instead.
 */
package com.bradaria.hjcuser.fragments

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.ToolsTheProject
import com.bradaria.hjcuser.activity.MainActivity
import com.bradaria.hjcuser.bean.EndSeatInfoTimeSet
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.base.BaseLazyFragment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

abstract class OrderBaseFragment : BaseLazyFragment() {

    /**
     * Day labels in "MM-dd" form; the initializers parse them with patterns that expect exactly
     * that shape.
     */
    val dayList = arrayListOf<String>()
    /**
     * Slot strings per day, aligned by index with dayList; index 0 must stay the first selectable
     * day.
     */
    val timeList = arrayListOf<ArrayList<String>>()
    /**
     * Only a default; initConsumerNumChoosePicker replaces it with 1..car_seat.
     */
    private val consumerNumChooseList = arrayListOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9")
    /**
     * Stays null until an initializer builds it; the finish-button handlers dereference it with
     * !!.
     */
    var startTimeChoosePicker: OptionsPickerView<String>? = null
    var consumerNumChoosePicker: OptionsPickerView<String>? = null

    /**
     * 起点时间选择器初始化
     * 根据时段（设置好的各个时间段）进行时间选择，
     *
     * @param dalyTime 最晚到达时间相对时段结束时间的延后分钟数
     */
    fun initTimeChooseView(start_time: TextView, tv_late_time: TextView, dalyTime: Int) {
        val tools = ToolsTheProject()
        dayList.addAll(tools.getRangeFutureDay(15))
        for (ii in dayList.indices) {
            // One slot list is added for each day index, which keeps the two lists aligned.
            val rangetime = tools.getRangeTime(ii)
            timeList.add(rangetime)
        }
        val day = dayList[0]
        // Takes the end of the first slot, e.g. "08:00-09:00" gives "09:00".
        val time = timeList[0][0].split("-")[1]
        val s = "$day $time"
        // With no year in the pattern, parsing falls back to the default year, but only month, day
        // and time are shown again. Adding minutes can roll over the day, e.g. "05-12 23:30" plus
        // 60 gives "05-13 00:30".
        val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm")
        val date = simpleDateFormat.parse(s)
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = date
        calendar.add(Calendar.MINUTE, dalyTime)
        start_time.text = "${dayList[0]}" + " " + "${timeList[0][0]}"
        tv_late_time.text = "车辆最晚到达时间：" + "${simpleDateFormat.format(calendar.time)}"

        startTimeChoosePicker = OptionsPickerBuilder(baseActivity,
            OnOptionsSelectListener { options1, options2, options3, v ->
                val s1 = "${dayList[options1]}" + " " + "${timeList[options1][options2]}"
                start_time.text = s1

                val endTime1 = timeList[options1][options2]
                // Characters 6 to 10 of an "HH:mm-HH:mm" slot are its end time, matching the split
                // used for the initial text.
                val endTime2 = endTime1.slice(6..10)
                val endTime = "${dayList[options1]}" + " " + "$endTime2"
                val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm")
                val date = simpleDateFormat.parse(endTime)
                val calendar = Calendar.getInstance(Locale.CHINA)
                calendar.time = date
                calendar.add(Calendar.MINUTE, dalyTime)
                tv_late_time.text = "车辆最晚到达时间：" + "${simpleDateFormat.format(calendar.time)}"

            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 -> })
            .setLayoutRes(R.layout.order_choosetime_pop,
                CustomListener { v ->
                    (v.findViewById<View>(R.id.tv_finish) as TextView).setOnClickListener {
                        // returnData fires the OnOptionsSelectListener above with the current
                        // wheel positions, so the TextViews update before the dialog closes.
                        startTimeChoosePicker!!.returnData()
                        startTimeChoosePicker!!.dismiss()
                    }
                })
            .setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.color_6b6b6b))
            .setDividerColor(ContextCompat.getColor(baseActivity, R.color.color_f3f3f3))
            .isDialog(true)
            .isRestoreItem(true)
            .build()

        // Passing null as the third level gives a two-wheel picker of days and slots.
        startTimeChoosePicker!!.setPicker(dayList, timeList, null)
        startTimeChoosePicker!!.setSelectOptions(0, 0, 0)
    }

    /**
     * 朝阳起点时间选择器初始化
     * @param time_set 时间段
     */
    fun initTimeChooseViewChaoYang(start_time: TextView, tv_late_time: TextView, time_set: ArrayList<EndSeatInfoTimeSet>?) {
        val tools = ToolsTheProject()
        dayList.addAll(tools.getRangeFutureDay(15))

        // Only start times are kept; a null time_set leaves this empty.
        val timeSet = arrayListOf<String>()
        time_set?.forEach {
            timeSet.add(it.start_time)
        }

        val s = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance(Locale.CHINA)
        val nowYear = calendar.get(Calendar.YEAR)
        // The current year is prepended so today's slots can be compared with the real clock;
        // dayList[0] is taken to be today.
        val txtDay = "$nowYear-${dayList[0]}"
        val outList = ArrayList<String>()
        dayList.forEachIndexed { index, day ->
            if (index == 0) {
                timeSet.forEach {
                    val dateTimeString = "$txtDay ${it}"
                    val dateTime = s.parse(dateTimeString)
                    // Drops today's slots that have already started, e.g. at 10:30 with slots
                    // "09:00:00" and "11:00:00", only "11:00:00" remains.
                    if (Date().before(dateTime)) {//当前时间在开始时间之前
                        outList.add(it)
                    }
                }
                if (outList.isNotEmpty()) {
                    // An empty list for today is not added, so timeList index 0 then belongs to
                    // the next day.
                    timeList.add(outList)
                }
            } else {
                // Every later day shares this same timeSet list instance.
                timeList.add(timeSet)
            }
        }

        if (outList.isEmpty()) {//空说明今天全部时段已经越过
            // Removing today keeps dayList aligned with timeList after today's slots were skipped.
            dayList.removeAt(0)
        }

        start_time.text = "${dayList[0]}" + " " + "${timeList[0][0]}"
        // Here the latest arrival is the chosen start itself, with no delay added.
        tv_late_time.text = "车辆最晚到达时间：" + "${start_time.text}"

        startTimeChoosePicker = OptionsPickerBuilder(baseActivity,
            OnOptionsSelectListener { options1, options2, options3, v ->
                val s1 = "${dayList[options1]}" + " " + "${timeList[options1][options2]}"
                start_time.text = s1
                tv_late_time.text = "车辆最晚到达时间：" + "${start_time.text}"
            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 -> })
            .setLayoutRes(R.layout.order_choosetime_pop,
                CustomListener { v ->
                    (v.findViewById<View>(R.id.tv_finish) as TextView).setOnClickListener {
                        startTimeChoosePicker!!.returnData()
                        startTimeChoosePicker!!.dismiss()
                    }
                })
            .setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.color_6b6b6b))
            .setDividerColor(ContextCompat.getColor(baseActivity, R.color.color_f3f3f3))
            .isDialog(true)
            .isRestoreItem(true)
            .build()

        startTimeChoosePicker!!.setPicker(dayList, timeList, null)
        startTimeChoosePicker!!.setSelectOptions(0, 0, 0)
    }

    /**
     * 乘坐人数选择器初始化
     * @param rest_seat  剩余座位数
     */
    fun initConsumerNumChoosePicker(car_seat: Int, rest_seat: Int) {
        // A car_seat of 0 leaves the list empty.
        consumerNumChooseList.clear()
        for (i in 1..car_seat) {
            consumerNumChooseList.add(i.toString())
        }

        consumerNumChoosePicker = OptionsPickerBuilder(baseActivity,
            OnOptionsSelectListener { options1, options2, options3, v ->
                val chooseValue = consumerNumChooseList[options1].toInt()
                // For example, with car_seat 7 and rest_seat 3, choosing 5 opens the error dialog
                // and choosConsumerEnd is not called.
                if (chooseValue > rest_seat) {
                    showChooseSeatErrorDialog()
                } else {
                    choosConsumerEnd(chooseValue)
                }
            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 -> })
            .setLayoutRes(R.layout.order_chooseconsumer_pop,
                CustomListener { v ->
                    (v.findViewById<View>(R.id.tv_finish) as TextView).setOnClickListener {
                        consumerNumChoosePicker!!.returnData()
                        consumerNumChoosePicker!!.dismiss()
                    }
                })
            .setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.color_6b6b6b))
            .setDividerColor(ContextCompat.getColor(baseActivity, R.color.color_f3f3f3))
            .isDialog(true)
            .isRestoreItem(true)
            .build()

        consumerNumChoosePicker!!.setPicker(consumerNumChooseList, null, null)
        // Preselects index 1, which is "2" passengers.
        consumerNumChoosePicker!!.setSelectOptions(1, 0, 0)
    }

    /**
     * Hook for subclasses that receives an accepted count; by default it does nothing.
     */
    open fun choosConsumerEnd(number: Int) {
    }

    private fun showChooseSeatErrorDialog() {
        val dialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT_ERROR, Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitle("座位数不足!")
        dialog.setMessage("请修改乘坐人数或稍后下单！")
        // The positive button only closes the dialog, leaving the picker choice to be made again.
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        dialog.show()
    }

    val mainActivity: MainActivity
        get() {
            // Requires the fragment to be attached to a MainActivity, because the cast throws
            // otherwise.
            return activity as MainActivity
        }

}
