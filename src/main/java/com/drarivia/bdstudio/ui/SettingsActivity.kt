/*
 * Hosts the settings screen: a RecyclerView menu with four titled entries and a frame that shows
 * one of four fragments at a time. list and fragments are parallel by index, so entry i selects
 * fragments[i], and curIndex records which entry is both highlighted and shown. initData fills
 * both lists and adds the first fragment before the adapter is built. Item clicks move the Boolean
 * highlight flag and swap fragments by hiding and showing. Logout asks for confirmation first.
 */
package com.drarivia.bdstudio.ui

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.SettingAdapter
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.ui.dialog.BasicBackDialog
import com.drarivia.bdstudio.util.clearUserInfo
import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

class SettingsActivity : BaseActivity() {
    private var adapter:SettingAdapter?=null
    /**
     * Each Pair is a menu title and whether it is selected; the click handler keeps exactly one
     * flag true.
     */
    private val list=ArrayList<Pair<String,Boolean>>()
    private val fragments=ArrayList<Fragment>()
    private var curIndex=0
    override fun setView() = R.layout.activity_settings

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
    }

    override fun initDelay() {
        super.initDelay()
        initData()
        findViewById<ImageView>(R.id.iv_loginOut).setOnClickListener {
            XPopup.Builder(this).hasStatusBarShadow(false).autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(BasicBackDialog(this@SettingsActivity,object : OnEventListener{
                    override fun onEvent() {
                        super.onEvent()
                        // User data is cleared before the loginOut event is posted, so listeners
                        // see the signed-out state, then the screen closes.
                        clearUserInfo()
                        RxBus.getDefault().post("any str", "loginOut")
                        finish()
                    }
                })).show()
        }
        adapter= SettingAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerViewSettings).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewSettings).adapter=adapter
        adapter?.notifyDataSetChanged()
        findViewById<ImageView>(R.id.iv_canyonBack).setOnClickListener { finish() }
        adapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
            if (i!=curIndex){
                // Both flags change before both rows are notified, so each row rebinds with its
                // new state.
                list[curIndex]=Pair(list[curIndex].first,false)
                list[i]=Pair(list[i].first,true)
                baseQuickAdapter?.notifyItemChanged(curIndex)
                baseQuickAdapter?.notifyItemChanged(i)
            }
            // Runs before curIndex is updated because changeFragment hides fragments[curIndex];
            // clicking the current entry hides and then shows the same fragment, leaving it
            // visible.
            changeFragment(i)
            curIndex=i
        }
    }

    private fun initData() {
        val pair1=Pair("个人设置",true)
        val pair2=Pair("公司与版权",false)
        val pair3=Pair("子账号管理",false)
        val pair4=Pair("兑换课程",false)
        list.add(pair1)
        list.add(pair2)
        list.add(pair3)
        list.add(pair4)
        fragments.add(SettingPersonInfoFragment())
        fragments.add(CopyrightFragment())
        fragments.add(ChildAccountFragment())
        fragments.add(ExchangeCourseFragment())
        // Only the first fragment is added now; the others are added on first selection.
        supportFragmentManager.beginTransaction().add(R.id.frameLayout,fragments[0]).commit()
    }
    private fun changeFragment(position:Int){
        val transaction=supportFragmentManager.beginTransaction()
        transaction.hide(fragments[curIndex])
        // The isAdded check adds each fragment once, so later switches only hide and show it,
        // keeping its view and state.
        if (!fragments[position].isAdded) {
            transaction.add(R.id.frameLayout, fragments[position])
        }
        transaction.show(fragments[position]).commit()

    }
}
