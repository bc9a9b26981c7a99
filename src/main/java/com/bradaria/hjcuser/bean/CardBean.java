package com.bradaria.hjcuser.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * One choice of the emergency contact relation picker; the picker shows the name.
 */
public class CardBean implements IPickerViewData {
    private int id;
    private String name;

    public CardBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
