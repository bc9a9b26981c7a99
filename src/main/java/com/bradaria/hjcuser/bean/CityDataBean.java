package com.bradaria.hjcuser.bean;

import com.ralrarel.view.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;

/**
 * A city of the city pickers (/citys/index, /citys/location). level "2" is a city under its
 * province, "3" a district under its city. The index bar sorts and groups by city_name.
 */
public class CityDataBean extends BaseIndexPinyinBean implements Serializable {
    private String id;
    private String city_name;
    private String area_code;
    private String province;
    private String city;
    private String level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String getTarget() {
        return city_name;
    }
}
