/*
 * Generic envelope pairing a T result with code, messages and status.
 */
package com.drarivia.bdstudio.bean

data class BaseResponse<T>(
    val code: String,
    val code_msg: String,
    val code_user_msg: String,
    val result: T,
    val status: Boolean,
    val type: String
)
