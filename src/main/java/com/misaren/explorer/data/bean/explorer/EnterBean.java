package com.misaren.explorer.data.bean.explorer;

/**
 * 备案网址详细 (bs/enter). No code reads its members, so none are declared.
 */
public class EnterBean {
}
