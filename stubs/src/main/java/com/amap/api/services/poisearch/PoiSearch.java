/*
 * Stand-in for AMap search SDK com.amap.api.services.poisearch.PoiSearch: keyword search for
 * places. It searches the stand-in place list (AMapPlaces) instead of AMap's servers: every word of
 * the keyword must appear in a place's name, address or city, the place must lie in the query's
 * city (name, adcode or city code; empty = everywhere), name matches come first, and the result is
 * cut into pages (pageNum counts from 1). searchPOIAsyn delivers the page to the listener on the
 * main thread, as the SDK does.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.AMapPlaces;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search(query);
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(result, code);
            }
        });
    }

    private static PoiResult search(Query query) {
        if (query == null || query.keyword == null || query.keyword.trim().isEmpty()) return null;
        String[] words = query.keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<AMapPlaces.Place> byName = new ArrayList<>();
        List<AMapPlaces.Place> byOther = new ArrayList<>();
        for (AMapPlaces.Place place : AMapPlaces.all()) {
            if (!AMapPlaces.inArea(place, query.city)) continue;
            String name = place.name.toLowerCase(Locale.ROOT);
            String all = name + " " + place.address.toLowerCase(Locale.ROOT) + " " + place.city;
            boolean inName = true, inAll = true;
            for (String word : words) {
                inName &= name.contains(word);
                inAll &= all.contains(word);
            }
            if (inName) byName.add(place);
            else if (inAll) byOther.add(place);
        }
        byName.addAll(byOther);
        int pageSize = query.pageSize > 0 ? query.pageSize : 20;
        int pageNum = Math.max(1, query.pageNum);
        int pageCount = (byName.size() + pageSize - 1) / pageSize;
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(byName.size(), pageNum * pageSize); i++) {
            AMapPlaces.Place place = byName.get(i);
            pois.add(new PoiItem("B" + AMapPlaces.all().indexOf(place), new LatLonPoint(place.latitude, place.longitude),
                    place.name, place.address));
        }
        return new PoiResult(query, pois, pageCount);
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** keyword, POI category ("" = any), city name, adcode or city code ("" = everywhere). */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public String toString() {
            return "Query{keyword=" + keyword + ", category=" + category + ", city=" + city + ", page " + pageNum
                    + " of size " + pageSize + "}";
        }
    }
}
