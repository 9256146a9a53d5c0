/*
 * One dismissal callback with an empty default body.
 */
package com.drarivia.bdstudio.event

interface DialogDismissListener {

    fun onEndListener() {}
}
