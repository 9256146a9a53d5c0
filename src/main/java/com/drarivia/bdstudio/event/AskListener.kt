/*
 * Callbacks for an answer flow, each with an empty default body, so implementers override only
 * what they need.
 */
package com.drarivia.bdstudio.event

interface AskListener {

    fun onAnswerStart() {}

    fun onAnswerQuestion(id: String?, path: String, time: Float) {}

    fun onShowAnswerDialog(id: String?, header: String?, askUser: String?, fromContent: String) {}

    fun onShowGuide(offsetY: Float) {}

}
