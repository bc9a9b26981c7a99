/*
 * Stand-in data for AMap's servers (behind com.amap.api.services and the address part of
 * com.amap.api.location): a small list of places in Changchun (长春), the 朝阳镇 area of 辉南县 and
 * other Jilin cities, the administrative regions they lie in, and the great-circle distance that
 * the search, route and location stand-ins compute with. Not part of the AMap API.
 *
 * Places are one line each: name, address, latitude, longitude (GCJ-02 degrees), city, adcode,
 * separated by tabs. Regions: adcode, name, telephone city code (cities only).
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AMapPlaces {

    private static final String[] PLACE_LINES = {
            "长春站\t长春市宽城区长白路5号\t43.906520\t125.318460\t长春市\t220103",
            "长春西站\t长春市绿园区西站路与春城大街交汇处\t43.870950\t125.186740\t长春市\t220106",
            "长春东站\t长春市二道区东站街\t43.895300\t125.372800\t长春市\t220105",
            "长春龙嘉国际机场\t长春市二道区龙嘉街道机场路\t43.993900\t125.685500\t长春市\t220105",
            "长春公路客运总站\t长春市宽城区人民大街226号\t43.902560\t125.322780\t长春市\t220103",
            "人民广场\t长春市南关区人民大街与西安大路交汇处\t43.886960\t125.324380\t长春市\t220102",
            "文化广场\t长春市朝阳区新民大街与解放大路交汇处\t43.870520\t125.315640\t长春市\t220104",
            "卫星广场\t长春市朝阳区人民大街与卫星路交汇处\t43.828300\t125.324400\t长春市\t220104",
            "南湖公园\t长春市朝阳区工农大路2289号\t43.851320\t125.301760\t长春市\t220104",
            "红旗街万达广场\t长春市朝阳区红旗街616号\t43.864820\t125.294560\t长春市\t220104",
            "桂林路\t长春市朝阳区桂林路与同志街交汇处\t43.872340\t125.309650\t长春市\t220104",
            "重庆路\t长春市朝阳区重庆路与大经路交汇处\t43.893510\t125.318790\t长春市\t220104",
            "欧亚卖场\t长春市朝阳区开运街5178号\t43.838920\t125.280120\t长春市\t220104",
            "吉林大学前卫南区\t长春市朝阳区前进大街2699号\t43.824510\t125.281130\t长春市\t220104",
            "东北师范大学\t长春市南关区人民大街5268号\t43.861030\t125.328960\t长春市\t220102",
            "伪满皇宫博物院\t长春市宽城区光复北路5号\t43.905620\t125.342810\t长春市\t220103",
            "长春世界雕塑公园\t长春市南关区人民大街9518号\t43.817830\t125.344050\t长春市\t220102",
            "净月潭国家森林公园\t长春市南关区净月大街5840号\t43.787710\t125.459720\t长春市\t220102",
            "长影世纪城\t长春市南关区净月大街与新城大街交汇处\t43.800120\t125.415830\t长春市\t220102",
            "长春国际会展中心\t长春市二道区会展大街\t43.856410\t125.400520\t长春市\t220105",
            "北湖国家湿地公园\t长春市宽城区北湖大街\t43.979260\t125.353610\t长春市\t220103",
            "绿园万达广场\t长春市绿园区西安大路与青年路交汇处\t43.882150\t125.262240\t长春市\t220106",
            "双阳客运站\t长春市双阳区双阳大街\t43.528000\t125.665000\t长春市\t220112",
            "九台客运站\t长春市九台区新华大街\t44.151200\t125.839600\t长春市\t220113",
            "农安客运站\t长春市农安县黄龙路\t44.432100\t125.175400\t长春市\t220122",
            "辉南县人民政府\t通化市辉南县朝阳镇建设大街\t42.684100\t126.044200\t通化市\t220523",
            "辉南站\t通化市辉南县朝阳镇站前路\t42.678600\t126.050900\t通化市\t220523",
            "辉南县客运站\t通化市辉南县朝阳镇新华街\t42.681300\t126.053800\t通化市\t220523",
            "辉南县人民医院\t通化市辉南县朝阳镇解放路\t42.686900\t126.038700\t通化市\t220523",
            "辉南县第一中学\t通化市辉南县朝阳镇育才路\t42.690500\t126.049600\t通化市\t220523",
            "朝阳镇中心市场\t通化市辉南县朝阳镇中心街\t42.661490\t126.065890\t通化市\t220523",
            "辉发河公园\t通化市辉南县朝阳镇滨河路\t42.674500\t126.062000\t通化市\t220523",
            "龙湾国家森林公园\t通化市辉南县金川镇\t42.340500\t126.382700\t通化市\t220523",
            "吉林站\t吉林市昌邑区长春路1号\t43.852800\t126.560600\t吉林市\t220202",
            "世纪广场\t吉林市船营区世纪大街\t43.826800\t126.505700\t吉林市\t220204",
            "北山公园\t吉林市船营区北山街\t43.844600\t126.524500\t吉林市\t220204",
            "通化站\t通化市东昌区新华大街\t41.727700\t125.937700\t通化市\t220502",
            "梅河口站\t通化市梅河口市站前街\t42.539200\t125.705500\t通化市\t220581",
            "四平站\t四平市铁西区英雄大街\t43.165800\t124.351900\t四平市\t220302",
            "辽源站\t辽源市龙山区站前街\t42.898600\t125.148600\t辽源市\t220402",
            "白山站\t白山市浑江区站前街\t41.941800\t126.421600\t白山市\t220602",
            "松原站\t松原市宁江区站前街\t45.164700\t124.828300\t松原市\t220702",
            "白城站\t白城市洮北区站前街\t45.623200\t122.847100\t白城市\t220802",
            "延吉西站\t延边朝鲜族自治州延吉市长白山西路\t42.896600\t129.443800\t延边朝鲜族自治州\t222401",
    };

    private static final String[] REGION_LINES = {
            "220000\t吉林省\t",
            "220100\t长春市\t0431", "220102\t南关区\t", "220103\t宽城区\t", "220104\t朝阳区\t", "220105\t二道区\t",
            "220106\t绿园区\t", "220112\t双阳区\t", "220113\t九台区\t", "220122\t农安县\t",
            "220200\t吉林市\t0432", "220202\t昌邑区\t", "220204\t船营区\t",
            "220300\t四平市\t0434", "220302\t铁西区\t",
            "220400\t辽源市\t0437", "220402\t龙山区\t",
            "220500\t通化市\t0435", "220502\t东昌区\t", "220523\t辉南县\t", "220581\t梅河口市\t",
            "220600\t白山市\t0439", "220602\t浑江区\t",
            "220700\t松原市\t0438", "220702\t宁江区\t",
            "220800\t白城市\t0436", "220802\t洮北区\t",
            "222400\t延边朝鲜族自治州\t0433", "222401\t延吉市\t",
    };

    public static final class Place {
        public final String name;
        public final String address;
        public final double latitude;
        public final double longitude;
        public final String city;
        public final String adcode;

        Place(String line) {
            String[] f = line.split("\t");
            name = f[0];
            address = f[1];
            latitude = Double.parseDouble(f[2]);
            longitude = Double.parseDouble(f[3]);
            city = f[4];
            adcode = f[5];
        }
    }

    private static final List<Place> PLACES;
    private static final Map<String, String> REGION_NAMES = new HashMap<>();
    private static final Map<String, String> CITY_CODES = new HashMap<>();

    static {
        List<Place> places = new ArrayList<>();
        for (String line : PLACE_LINES) {
            places.add(new Place(line));
        }
        PLACES = Collections.unmodifiableList(places);
        for (String line : REGION_LINES) {
            String[] f = line.split("\t", -1);
            REGION_NAMES.put(f[0], f[1]);
            if (!f[2].isEmpty()) CITY_CODES.put(f[0], f[2]);
        }
    }

    private AMapPlaces() {
    }

    public static List<Place> all() {
        return PLACES;
    }

    /** The place nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestMetres = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = distance(latitude, longitude, p.latitude, p.longitude);
            if (d < bestMetres) {
                bestMetres = d;
                best = p;
            }
        }
        return best;
    }

    /** Name of the province an adcode lies in, or "" when unknown. */
    public static String province(String adcode) {
        return adcode != null && adcode.length() == 6 ? nameOf(adcode.substring(0, 2) + "0000") : "";
    }

    /** Name of the city an adcode lies in, or "" when unknown. */
    public static String city(String adcode) {
        return adcode != null && adcode.length() == 6 ? nameOf(adcode.substring(0, 4) + "00") : "";
    }

    /** Name of the district or county of an adcode, or "" when the adcode is not one. */
    public static String district(String adcode) {
        return adcode != null && adcode.length() == 6 && !adcode.endsWith("00") ? nameOf(adcode) : "";
    }

    private static String nameOf(String adcode) {
        String name = REGION_NAMES.get(adcode);
        return name != null ? name : "";
    }

    /**
     * Whether a place lies in the area a search names: empty (everywhere), an adcode (province,
     * city or district; a city's "01" district code stands for the city), a telephone city code,
     * or the name of a province, city or district.
     */
    public static boolean inArea(Place place, String area) {
        if (area == null || area.trim().isEmpty()) return true;
        String a = area.trim();
        if (a.matches("\\d{6}")) {
            if (a.endsWith("0000")) return place.adcode.startsWith(a.substring(0, 2));
            if (!a.endsWith("00") && REGION_NAMES.containsKey(a)) return place.adcode.equals(a);
            return place.adcode.startsWith(a.substring(0, 4));
        }
        if (a.matches("0\\d{2,3}")) {
            return a.equals(CITY_CODES.get(place.adcode.substring(0, 4) + "00"));
        }
        return place.city.startsWith(a) || a.equals(province(place.adcode)) || a.equals(district(place.adcode))
                || a.equals(city(place.adcode));
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
