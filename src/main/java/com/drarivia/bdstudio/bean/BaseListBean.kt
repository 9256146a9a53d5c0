/*
 * Generic page of T items with totals and an integer finish flag.
 */
package com.drarivia.bdstudio.bean

data class BaseListBean<T>(
    val total: Int,
    val total_page: Int,
    val data: ArrayList<T>,
    val is_finish: Int
)
