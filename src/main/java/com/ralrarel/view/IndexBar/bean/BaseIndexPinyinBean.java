package com.ralrarel.view.IndexBar.bean;

import java.io.Serializable;

/**
 * A row of a list with a side index: getTarget is the text it sorts by; the helper fills in its pinyin
 * and its index tag (the pinyin's first letter A–Z, or "#").
 */
public abstract class BaseIndexPinyinBean implements Serializable {
    private String baseIndexTag;
    private String baseIndexPinyin;

    public abstract String getTarget();

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }
}
