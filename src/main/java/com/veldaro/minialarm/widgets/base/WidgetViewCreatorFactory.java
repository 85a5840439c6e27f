/*
 * Holds one instance of every widget template creator in a fixed order and looks creators up by
 * name. The list is filled once, when the class is loaded: six alarm creators followed by six
 * anniversary creators. Both lookups scan it in that order, so list order decides the result when
 * names overlap.
 */
package com.veldaro.minialarm.widgets.base;

import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator01;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator02;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator03;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator04;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator05;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator06;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator01;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator02;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator03;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator04;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator05;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetCreator06;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WidgetViewCreatorFactory {

    /**
     * Public and mutable, so any entry added or removed elsewhere changes what both lookups see.
     */
    public static final List<WidgetViewCreator> creatorList;

    static {
        creatorList = new ArrayList<>();
        // 闹钟小组件
        creatorList.add(new AlarmWidgetCreator01());
        creatorList.add(new AlarmWidgetCreator02());
        creatorList.add(new AlarmWidgetCreator03());
        creatorList.add(new AlarmWidgetCreator04());
        creatorList.add(new AlarmWidgetCreator05());
        creatorList.add(new AlarmWidgetCreator06());
        // 纪念日小组件
        creatorList.add(new AnniversaryWidgetCreator01());
        creatorList.add(new AnniversaryWidgetCreator02());
        creatorList.add(new AnniversaryWidgetCreator03());
        creatorList.add(new AnniversaryWidgetCreator04());
        creatorList.add(new AnniversaryWidgetCreator05());
        creatorList.add(new AnniversaryWidgetCreator06());
    }

    /**
     * Matches by prefix, not equality: a type of "alarm" selects every creator whose name begins
     * with those letters, and an empty type selects all twelve. Each call builds a new list, so
     * changing it leaves creatorList untouched.
     */
    public static List<WidgetViewCreator> getCreatorListByAppWidgetType(String appWidgetType) {
        List<WidgetViewCreator> res = new ArrayList<>();
        for (WidgetViewCreator creator : creatorList) {
            if (creator.getAppWidgetName().startsWith(appWidgetType)) {
                res.add(creator);
            }
        }
        return res;
    }

    /**
     * Exact match through Objects.equals. Returns the first creator in list order, or null when no
     * name matches, so callers must handle null.
     */
    public static WidgetViewCreator getCreatorByAppWidgetName(String appWidgetName) {
        for (WidgetViewCreator creator : creatorList) {
            if (Objects.equals(creator.getAppWidgetName(), appWidgetName)) {
                return creator;
            }
        }
        return null;
    }
}
