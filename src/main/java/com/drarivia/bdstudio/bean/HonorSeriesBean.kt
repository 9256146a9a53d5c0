/*
 * Holds a series id and name plus a mutable selection flag, false by default.
 */
package com.drarivia.bdstudio.bean

data class HonorSeriesBean(
    val id: String,
    val series_name: String,
    var isSelected: Boolean = false
)
