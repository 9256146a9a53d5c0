/*
 * Holds an order id together with its price, both kept as strings.
 */
package com.drarivia.bdstudio.bean

data class EvaluatingOrderBean(
    val order_id: String,
    val price: String
)
