/*
 * Wraps a single Data value, held in its only field, data.
 */
package com.drarivia.bdstudio.bean

data class WxOrderBean(
    val data: Data
)
