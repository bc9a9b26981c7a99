package com.ralrarel.view.IndexBar.helper;

import com.ralrarel.view.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Prepares the rows of an indexed list.
 */
public interface IIndexBarDataHelper {
    /** Fills in pinyin and index tag of every row, then sorts the list in place by tag ("#" last) and pinyin. */
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas);
}
