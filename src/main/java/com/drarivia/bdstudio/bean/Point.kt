/*
 * Wraps a single point identifier, kept as a String.
 */
package com.drarivia.bdstudio.bean

data class Point(
    val point_id: String
)
