package com.misaren.explorer.data.bean.explorer;

/**
 * 浏览器标签 (saved as the "tabList" preference). No code reads its members, so none are declared.
 */
public class TabMagBean {
}
