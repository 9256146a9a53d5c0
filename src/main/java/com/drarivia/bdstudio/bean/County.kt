/*
 * Plain, non-data class with three mutable string properties and no constructor parameters.
 */
package com.drarivia.bdstudio.bean

class County {
    var areaId = ""
    var areaName = ""
    var cityId = ""
}
