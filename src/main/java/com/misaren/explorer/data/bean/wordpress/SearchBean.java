package com.misaren.explorer.data.bean.wordpress;

/**
 * 搜索结果 (search). No code reads its members, so none are declared.
 */
public class SearchBean {
}
