package com.ralrarel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /myorder/luck_draw_info: the draw id and the six slices of the wheel.
 */
public class LuckyPanItemBean implements Serializable {
    private String id;
    private List<ItemBean> list;

    public String getId() {
        return id;
    }

    public List<ItemBean> getList() {
        return list;
    }

    /**
     * One slice: type "1" is no prize, "2" a prize worth money.
     */
    public static class ItemBean implements Serializable {
        private String no;
        private String name;
        private String type;
        private String money;

        public String getNo() {
            return no;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }
    }
}
