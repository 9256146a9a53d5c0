/*
 * Single callback reporting a click on a child item within a parent position.
 */
package com.drarivia.bdstudio.event

interface ChildItemListener {

    fun onChildItemClickListener(position: Int, childPosition: Int)

}
