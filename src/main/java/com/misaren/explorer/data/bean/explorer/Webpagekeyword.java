package com.misaren.explorer.data.bean.explorer;

/**
 * 网页关键词 (api/jieba, not wrapped). No code reads its members, so none are declared.
 */
public class Webpagekeyword {
}
