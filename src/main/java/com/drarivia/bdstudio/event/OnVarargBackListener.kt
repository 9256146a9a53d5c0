/*
 * Single required callback that receives any number of string arguments.
 */
package com.drarivia.bdstudio.event

interface OnVarargBackListener {
    fun onVarargBack(vararg args: String)
}
