/*
 * Extends BaseIndexPinyinBean and answers getTarget with adressName; that field starts non-null,
 * so getTarget never returns null unless null is set.
 */
package com.bradaria.hjcuser.bean;

import com.ralrarel.view.IndexBar.bean.BaseIndexPinyinBean;

public class TypeAdressBean extends BaseIndexPinyinBean {
    private String adressName="";

    public String getAdressName() {
        return adressName;
    }

    public void setAdressName(String adressName) {
        this.adressName = adressName;
    }

    @Override
    public String getTarget() {
        return adressName;
    }
}
