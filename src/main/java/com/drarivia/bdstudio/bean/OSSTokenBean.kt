/*
 * Gson maps the capitalized JSON keys AccessKeyId, SecurityToken and AccessKeySecret onto these
 * camelCase properties through SerializedName.
 */
package com.drarivia.bdstudio.bean

import com.google.gson.annotations.SerializedName

data class OSSTokenBean(
    @SerializedName("AccessKeyId") val accessKeyId: String,
    @SerializedName("SecurityToken") val securityToken: String,
    @SerializedName("AccessKeySecret") val accessKeySecret: String
)
