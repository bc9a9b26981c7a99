/*
 * Builds string lists for date and time pickers: upcoming calendar days, and quarter-hour slots
 * for each hour of the day. Every call works from the current device time, so results change with
 * the clock.
 */
package com.bradaria.hjcuser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ToolsTheProject {
    /**
     * Returns dayset dates as yyyy-MM-dd starting today. For example, 3 gives today, tomorrow and
     * the day after. Zero or a negative value gives an empty list.
     */
    public List<String> getRangeFutureDay(int dayset) {
        List<String> result = new ArrayList<>();
        SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < dayset; i++) {
            Calendar theCa = Calendar.getInstance(Locale.CHINA);
            theCa.add(Calendar.DATE, i);
            Date start = theCa.getTime();
            String s = Format.format(start);
            result.add(s);
        }
        return result;
    }

    /**
     * Type 0 lists slots from the next hour of today. Any other type lists all 24 slots, from
     * 00:00-00:15 to 23:00-23:15.
     */
    public ArrayList<String> getRangeTime(int type) {
        ArrayList<String> dateList = new ArrayList<>();
        if (type == 0) {
            Calendar nowCal = Calendar.getInstance(Locale.CHINA);
            int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
            for (int i = nowHour; i < 24; i++) {
                // The first slot starts exactly one hour from now and keeps the current minutes.
                // At 14:37 it adds 15:37-15:52 and sets i to 15. The loop then continues with
                // 16:00-16:15.
                if (i == nowHour) {
                    Calendar nowCal_temp = Calendar.getInstance(Locale.CHINA);
                    nowCal_temp.setTime(new Date());
                    nowCal_temp.add(Calendar.HOUR, 1);
                    i = nowCal_temp.get(Calendar.HOUR_OF_DAY);

                    SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
                    String beginTime = ft.format(nowCal_temp.getTime());
                    nowCal_temp.add(Calendar.MINUTE, 15);
                    dateList.add(beginTime + "-" + ft.format(nowCal_temp.getTime()));
                } else if (i < 10) {
                    dateList.add("0" + i + ":00-0" + i + ":15");
                } else {
                    dateList.add(i + ":00-" + i + ":15");
                }
            }

        } else {
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    dateList.add("0" + i + ":00-0" + i + ":15");
                } else {
                    dateList.add(i + ":00-" + i + ":15");
                }

            }
        }
        return dateList;
    }

}
