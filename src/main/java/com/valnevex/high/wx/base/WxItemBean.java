package com.valnevex.high.wx.base;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class WxItemBean {
}
