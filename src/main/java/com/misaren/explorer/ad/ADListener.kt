package com.misaren.explorer.ad

/**
 * <pre>
 * GDT  广点通
 * JRTT 今日头条
 * </pre>
 */
interface ADListener<T> {

  fun ad_start(name: String)

  fun ad_loaded(name: String, t: T)

  /**
   * Either value may be null when the SDK gives no error object.
   */
  fun ad_error(errorCode: Int?, msg: String?)
}
