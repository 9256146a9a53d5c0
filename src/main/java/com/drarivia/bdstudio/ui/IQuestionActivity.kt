package com.drarivia.bdstudio.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.AskListener
import com.drarivia.bdstudio.ui.dialog.AnswerDialog
import com.lxj.xpopup.XPopup

/**
 * Questions and answers of one point ("pointId") in two tabs. Tabs are added on first selection
 * and then only hidden, so each keeps its list.
 */
class IQuestionActivity : BaseActivity(), AskListener {

    private var pointId = ""
    private val fragments = ArrayList<Fragment>()
    private var curIndex = 0

    override fun setView(): Int {
        return R.layout.activity_i_question
    }

    override fun init() {
        pointId = intent.extras?.getString("pointId").toString()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        fragments.add(IQuestionFragment(pointId))
        fragments.add(IAnswerFragment(pointId, this))
        supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragments[0]).commit()
        findViewById<TextView>(R.id.tv_tabQuestion).setOnClickListener { changeFragment(0) }
        findViewById<TextView>(R.id.tv_tabAnswer).setOnClickListener { changeFragment(1) }
        showTab()
    }

    private fun changeFragment(position: Int) {
        if (position == curIndex) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragments[curIndex])
        if (fragments[position].isAdded) {
            transaction.show(fragments[position])
        } else {
            transaction.add(R.id.frameLayout, fragments[position])
        }
        transaction.commit()
        curIndex = position
        showTab()
    }

    private fun showTab() {
        findViewById<TextView>(R.id.tv_tabQuestion).alpha = if (curIndex == 0) 1f else 0.5f
        findViewById<TextView>(R.id.tv_tabAnswer).alpha = if (curIndex == 1) 1f else 0.5f
    }

    override fun onShowAnswerDialog(id: String?, header: String?, askUser: String?, fromContent: String) {
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .asCustom(AnswerDialog(this, id, header, askUser, fromContent, this))
            .show()
    }
}
