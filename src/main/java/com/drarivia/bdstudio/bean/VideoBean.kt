/*
 * An immutable video entry whose id and reward fields are Ints and whose other fields are Strings.
 */
package com.drarivia.bdstudio.bean

data class VideoBean (val des: String, val icon: String, val id: Int, val imovie_name: String, val is_reward: Int, val reward_num: Int, val reward_type: Int, val url: String)
