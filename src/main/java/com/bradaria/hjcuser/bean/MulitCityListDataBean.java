/*
 * Pairs two independent CityDataBean lists, hotCity and list; each getter returns the stored
 * reference, and both stay null until set.
 */
package com.bradaria.hjcuser.bean;

import java.util.List;

public class MulitCityListDataBean {

    private List<CityDataBean> hotCity;
    private List<CityDataBean> list;


    public List<CityDataBean> getHotCity() {
        return hotCity;
    }

    public void setHotCity(List<CityDataBean> hotCity) {
        this.hotCity = hotCity;
    }

    public List<CityDataBean> getList() {
        return list;
    }

    public void setList(List<CityDataBean> list) {
        this.list = list;
    }
}
