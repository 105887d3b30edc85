package com.misaren.explorer.data.bean.explorer;

/**
 * 推荐搜索平台 (bs/search_platform). No code reads its members, so none are declared.
 */
public class SearchPlatform {
}
