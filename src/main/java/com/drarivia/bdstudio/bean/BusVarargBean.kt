/*
 * Carries a string array as a single data-class value object.
 */
package com.drarivia.bdstudio.bean

data class BusVarargBean(
    val args:Array<String>
)
