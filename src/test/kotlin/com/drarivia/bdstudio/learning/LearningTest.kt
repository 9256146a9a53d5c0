package com.drarivia.bdstudio.learning

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.AppTest
import com.drarivia.bdstudio.gateDialog
import com.drarivia.bdstudio.R

/**
 * Shared steps of the learning-path and course-store tests (the learner, login and screens come
 * from AppTest): the parental gate and taps on list rows.
 */
abstract class LearningTest : AppTest("13900000006") {

    /** Answers the parental gate: the product of the two numerals in its question. */
    fun passGate() {
        val numerals = "壹贰叁肆伍陆柒捌玖"
        val gate = gateDialog()
        val question = gate.findViewById<TextView>(R.id.tv_question).text
        val product = (numerals.indexOf(question[0]) + 1) * (numerals.indexOf(question[3]) + 1)
        val keys = listOf(R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9)
        product.toString().forEach { gate.findViewById<View>(keys[it - '0']).performClick() }
    }

    fun tapRow(list: RecyclerView, i: Int) = row(list, i).performClick()
}
