/*
 * Hosts two tab pages, a star list and a history list, in one container and switches between them.
 * init reads the starting tab from the intent, adds only that page's fragment and styles the
 * matching tab. A click on a tab's label or indicator runs selectStar or selectHistory for the tab
 * colours and indicator, then changeFragment for the content. curFragmentIndex is the state both
 * paths share: the click guard reads it before changeFragment updates it.
 */
package com.drarivia.bdstudio.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R

class StarAndHistoryActivity : BaseActivity(), View.OnClickListener {

    /**
     * Index into fragments of the page on screen: 0 for the star list, 1 for history.
     */
    private var curFragmentIndex = 0
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun init() {
        // A missing extra starts on the star tab, and any value other than 0 gets the history
        // styling below.
        curFragmentIndex = intent.getIntExtra("curIndex", 0)

        fragments.add(StarFragment())
        fragments.add(HistoryFragment())
        // Only the starting page is added here; changeFragment adds the other one on the first
        // switch to it.
        supportFragmentManager.beginTransaction().add(R.id.fl, fragments[curFragmentIndex]).commit()

        if (curFragmentIndex == 0) {
            selectStar()
        } else {
            selectHistory()
        }

        findViewById<TextView>(R.id.tv_star).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<View>(R.id.indicator1).setOnClickListener(this)
        findViewById<View>(R.id.indicator2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * A click on the tab already showing does nothing, so a page is never hidden and shown again
     * in one step.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_star, R.id.indicator1 -> {
                if (curFragmentIndex == 1) {
                    selectStar()
                    changeFragment(0)
                }
            }
            R.id.tv_history, R.id.indicator2 -> {
                if (curFragmentIndex == 0) {
                    selectHistory()
                    changeFragment(1)
                }
            }
        }
    }

    private fun selectStar() {
        findViewById<View>(R.id.indicator1).visibility = View.VISIBLE
        findViewById<View>(R.id.indicator2).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_star).setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.selected))
        findViewById<TextView>(R.id.tv_history).setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.content2))
    }

    private fun selectHistory() {
        findViewById<View>(R.id.indicator1).visibility = View.INVISIBLE
        findViewById<View>(R.id.indicator2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_star).setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.content2))
        findViewById<TextView>(R.id.tv_history).setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.selected))
    }

    /**
     * Hiding instead of replacing keeps both fragments and their loaded lists alive; going from 0
     * to 1 the first time hides the star page, then adds and shows history, while a later switch
     * back only hides 1 and shows 0.
     */
    private fun changeFragment(position: Int) {
        if (position != curFragmentIndex) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(fragments[curFragmentIndex])
            if (!fragments[position].isAdded) {
                transaction.add(R.id.fl, fragments[position])
            }
            transaction.show(fragments[position]).commit()
        }
        curFragmentIndex = position
    }

    override fun setView(): Int {
        return R.layout.activity_star_history
    }
}
