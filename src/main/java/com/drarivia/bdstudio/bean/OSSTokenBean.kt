package com.drarivia.bdstudio.bean

/**
 * All three credential fields are required non-null strings with no defaults.
 */
data class OSSTokenBean(
    val AccessKeyId: String,
    val SecurityToken: String,
    val AccessKeySecret: String
)
