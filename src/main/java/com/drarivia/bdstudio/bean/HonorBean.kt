/*
 * Pairs an honor's name with its cover, both held as strings.
 */
package com.drarivia.bdstudio.bean

data class HonorBean(
    val name: String,
    val cover: String
)
