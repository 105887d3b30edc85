/*
 * Wraps a list of words for a search in one getter and one setter; the list stays null when never
 * set.
 */
package com.misaren.explorer.data.bean.explorer.search;

import java.util.List;

/**
 * 热门搜索词 / 搜索匹配 (api/search/hword, api/search/aword)
 */
public class SearchBean {

    private List<String> words;

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
