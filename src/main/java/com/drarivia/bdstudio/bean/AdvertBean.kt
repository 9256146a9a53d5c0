/*
 * Advert record whose fields, price and is_buy included, are all non-null Strings.
 */
package com.drarivia.bdstudio.bean

data class AdvertBean(
    val advert: String,
    val id: String,
    val poster: String,
    val title: String,
    val price: String,
    val is_buy: String
)
