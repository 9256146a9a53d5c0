/*
 * Immutable holder of one roomId; data class equality compares only that id.
 */
package com.drarivia.bdstudio.bean

data class RoomBean(
    val roomId: String
)
