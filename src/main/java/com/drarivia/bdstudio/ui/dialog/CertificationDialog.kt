/*
 * Shows a full-screen check where the user must answer a random one-digit multiplication before
 * onEventListener is told. onCreate builds the question and stores its product in result. Keypad
 * taps go through onClick into inputNum, which appends digits to the textView6 answer field. A
 * TextWatcher on that field compares each new value with result, and a match fires the event and
 * closes the popup, while the close icon dismisses with no event.
 */
package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnEventListener
import com.lxj.xpopup.impl.FullScreenPopupView

class CertificationDialog(context: Context, private var onEventListener: OnEventListener) :
    FullScreenPopupView(context), View.OnClickListener {

    /**
     * Product of the two random factors, between 1 and 81, so any correct answer fits in the
     * two-character answer field.
     */
    private var result = 0
    /**
     * Maps each digit string to its written numeral; initNum fills it and getQuestion reads it for
     * the factors shown.
     */
    private val numMap = HashMap<String, String>()
    private var question = ""

    override fun onCreate() {
        super.onCreate()
        // Must run before getQuestion, otherwise the map lookups find nothing and the question
        // shows no numerals.
        initNum()

        val num1 = (1..9).random()
        val num2 = (1..9).random()
        // For example, factors 7 and 8 give result 56, and the user must tap 5 then 6.
        result = num1 * num2
        question = getQuestion(num1, num2)
        val textView = findViewById<TextView>(R.id.tv_question)
        textView.text = question
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener {
            dismiss()
        }

        initNumListener()
    }

    private fun getQuestion(num1: Int, num2: Int): String {
        return numMap[num1.toString()] + "乘以" + numMap[num2.toString()] + "="
    }

    private fun initNum() {
        numMap["1"] = "壹"
        numMap["2"] = "贰"
        numMap["3"] = "叁"
        numMap["4"] = "肆"
        numMap["5"] = "伍"
        numMap["6"] = "陆"
        numMap["7"] = "柒"
        numMap["8"] = "捌"
        numMap["9"] = "玖"
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_certification
    }

    /**
     * Appends only while fewer than two characters are shown, so a third tap is ignored; each
     * append triggers the watcher's check.
     */
    private fun inputNum(num: Int) {
        //限制2位数
        if (findViewById<TextView>(R.id.textView6).text.length < 2) {
            findViewById<TextView>(R.id.textView6).append(num.toString())
        }
    }

    private fun initNumListener() {
        findViewById<TextView>(R.id.tv_num1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num4).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num5).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num6).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num7).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num8).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num9).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num0).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.textView6).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every append or delete. Empty text is skipped so toInt never sees it, and
            // the field only ever holds tapped digits, so parsing succeeds. Partial input such as
            // 5 when 56 is expected does not match and waits for the next digit.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.textView6).let { textView ->
                    if (textView.text.isNotEmpty()) {
                        if (textView.text.toString()
                                .toInt() == result && onEventListener != null
                        ) {
                            onEventListener?.onEvent()
                            dismiss()
                        }
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_num1 -> {
                inputNum(1)
            }
            R.id.tv_num2 -> {
                inputNum(2)
            }
            R.id.tv_num3 -> {
                inputNum(3)
            }
            R.id.tv_num4 -> {
                inputNum(4)
            }
            R.id.tv_num5 -> {
                inputNum(5)
            }
            R.id.tv_num6 -> {
                inputNum(6)
            }
            R.id.tv_num7 -> {
                inputNum(7)
            }
            R.id.tv_num8 -> {
                inputNum(8)
            }
            R.id.tv_num9 -> {
                inputNum(9)
            }
            R.id.tv_num0 -> {
                inputNum(0)
            }
            // Removes the last digit: one character clears the field, and two keep only the first.
            // The second check sees the already-cleared field, so only one digit goes per tap, and
            // an empty field is left alone.
            R.id.iv_delete -> {
                if (findViewById<TextView>(R.id.textView6).text.length == 1) {
                    findViewById<TextView>(R.id.textView6).text = ""
                }
                if (findViewById<TextView>(R.id.textView6).text.length == 2) {
                    findViewById<TextView>(R.id.textView6).text =
                        findViewById<TextView>(R.id.textView6).text.toString()
                            .substring(0, 1) //删除最后一位
                }
            }
        }
    }
}
