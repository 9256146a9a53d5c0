package com.drarivia.bdstudio.util

/**
 * Click callback for View.bindDebounceClickListener (HelperUtils), which disables the view for a
 * short time after each click.
 */
abstract class DebounceClickListener {
    abstract fun onClick()
}
