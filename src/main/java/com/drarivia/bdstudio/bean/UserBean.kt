/*
 * Holds one user's account, profile and message contact fields as immutable values. Because it is
 * a data class, equality, hashing, copy and toString all use every constructor property.
 */
package com.drarivia.bdstudio.bean

/**
 * Only avatar, bai_ding_coin_num, username and the three message_*_name fields may be null. coin
 * and level are Ints, and every other field is a non-null String.
 */
data class UserBean (val city: String,
                     val coin: Int,
                     val district: String,
                     val id: String,
                     val avatar: String?,
                     val address: String,
                     val birthday: String,
                     val student_id: String,
                     val bai_ding_coin_num: String?,
                     val level: Int,
                     val nickname: String,
                     val username: String?,
                     val phone: String,
                     val province: String,
                     val sex: String,
                     val message_name: String,
                     val message_phone: String,
                     val message_address: String,
                     val message_district: String,
                     val message_city: String,
                     val message_province: String,
                     val message_province_name: String?,
                     val message_city_name: String?,
                     val message_area_name: String?)
