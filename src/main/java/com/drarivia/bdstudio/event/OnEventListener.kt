/*
 * Callbacks with empty default bodies; onMsgEvent's second message defaults to an empty string.
 */
package com.drarivia.bdstudio.event

interface OnEventListener {

    fun onEvent() {}

    fun onMsgEvent(msg1: String, msg2: String = "") {}

    /**
     * 自定义消息通信
     *
     * @param args 参数列表
     */
    fun onVarargBack(vararg args: String) {}

    fun onDialogDismiss() {}
}
