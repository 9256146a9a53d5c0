package com.drarivia.bdstudio.bean

/**
 * A city of assets/BRCity.json, parsed by Gson; fields start empty.
 */
class City {
    var areaId = ""
    var areaName = ""
    var provinceId = ""
    var counties = ArrayList<County>()
}
