/*
 * Pairs an Int status with a List of User values.
 */
package com.drarivia.bdstudio.bean

data class RoomUserBean(
    val status: Int,
    val users: List<User>
)
