package com.drarivia.bdstudio.bean

/**
 * A province of assets/BRCity.json, parsed by Gson; fields start empty.
 */
class Province {
    var areaId = ""
    var areaName = ""
    var cities = ArrayList<City>()
}
