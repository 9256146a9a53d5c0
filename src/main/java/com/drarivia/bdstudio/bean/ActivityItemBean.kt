/*
 * Short activity record: id, name and url, all non-null Strings.
 */
package com.drarivia.bdstudio.bean

data class ActivityItemBean(
    val id: String,
    val activity_name: String,
    val url: String
)
