package com.ralrarel.bean;

import java.io.Serializable;

/**
 * Reply of /myorder/get_draw: the slice the wheel stops on.
 */
public class LuckyPanResultBean implements Serializable {
    private String no;
    private String name;
    private String money;

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
