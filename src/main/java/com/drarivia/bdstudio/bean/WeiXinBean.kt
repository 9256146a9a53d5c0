package com.drarivia.bdstudio.bean

/**
 * The WeChat login code, posted on the RxBus tag "wxLogin" by WXEntryActivity.
 */
data class WeiXinBean(val code: String)
