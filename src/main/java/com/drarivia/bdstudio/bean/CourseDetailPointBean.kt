/*
 * Names one check point by id and implements Serializable for Java serialization.
 */
package com.drarivia.bdstudio.bean

data class CourseDetailPointBean(
    val check_point_name:String,
    val id:String
) : java.io.Serializable
