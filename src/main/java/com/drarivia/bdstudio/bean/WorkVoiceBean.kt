/*
 * Pairs a url with its time, both held as non-null Strings.
 */
package com.drarivia.bdstudio.bean

data class WorkVoiceBean (val url: String, val time: String)
