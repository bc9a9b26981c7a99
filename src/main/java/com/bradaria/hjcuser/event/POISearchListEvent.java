/*
 * Stores the given list reference itself, not a copy, so later changes the sender makes to the
 * list reach receivers.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class POISearchListEvent{
    public ArrayList<PoiItem> poiList;

    public POISearchListEvent(ArrayList<PoiItem> poiList) {
        this.poiList = poiList;
    }

}
