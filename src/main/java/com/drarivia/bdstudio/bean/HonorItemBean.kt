/*
 * Holds one honor item's id, name and url as plain strings.
 */
package com.drarivia.bdstudio.bean

data class HonorItemBean(
    val id: String,
    val glory_name: String,
    val url: String
)
