/*
 * Fills each row's pinyin and tag through fillTags, then sorts the list in place with ORDER and
 * returns itself so calls can be chained.
 */
package com.ralrarel.view.IndexBar.helper;

import com.ralrarel.utils.CharacterParser;
import com.ralrarel.view.IndexBar.bean.BaseIndexPinyinBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Pinyin through CharacterParser: "长春" gets pinyin "CHANGCHUN" and tag "C"; a target that does not
 * start with a letter after conversion gets tag "#".
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {
    private static final String OTHER_TAG = "#";

    private static final Comparator<BaseIndexPinyinBean> ORDER = new Comparator<BaseIndexPinyinBean>() {
        @Override
        public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
            // Rows tagged "#" go after all letter rows whatever their pinyin; other pairs order by
            // tag, then by pinyin, which relies on fillTags having set both fields.
            boolean aOther = OTHER_TAG.equals(a.getBaseIndexTag());
            boolean bOther = OTHER_TAG.equals(b.getBaseIndexTag());
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            int byTag = a.getBaseIndexTag().compareTo(b.getBaseIndexTag());
            return byTag != 0 ? byTag : a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
        }
    };

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return this;
        }
        fillTags(datas);
        Collections.sort(datas, ORDER);
        return this;
    }

    /** Pinyin and tag of every row. */
    public void fillTags(List<? extends BaseIndexPinyinBean> datas) {
        for (BaseIndexPinyinBean bean : datas) {
            // Upper-casing with Locale.US keeps the letters A–Z whatever the device language; a
            // null target becomes "".
            String pinyin = CharacterParser.getInstance().getSelling(bean.getTarget()).toUpperCase(Locale.US);
            bean.setBaseIndexPinyin(pinyin);
            String first = pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
            // E.g. target "1号" gives pinyin "1HAO" and tag "#", and an empty target gives "" and
            // "#".
            bean.setBaseIndexTag(first.matches("[A-Z]") ? first : OTHER_TAG);
        }
    }
}
