package com.misaren.explorer.data.bean.user;

/**
 * 收入明细 (user/income_details). No code reads its members, so none are declared.
 */
public class IncomeDate {
}
