/*
 * One like entry; checked starts false and is its only mutable field.
 */
package com.drarivia.bdstudio.bean

data class LikeBeanData(
    val id: String,
    val like_name: String,
    var checked: Boolean=false
)
