/*
 * Parent center screen with two menus on one layout: the main menu (grow-up, study, recharge) and
 * a grow-up submenu (progress, tree, honor). showGrowUp and hideGrowUp swap the two icon sets with
 * slide animations, change the title and flip isShowGrowUp. Both the on-screen back icon and the
 * hardware back key go through back(), which leaves the submenu first and closes the activity only
 * from the main menu. Recharge asks OrderPresenter for items, and the answer comes back through
 * the OrderView callbacks at the end of the class, which show a popup or a toast.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView
import com.drarivia.bdstudio.ui.dialog.RechargeDialog
import com.drarivia.bdstudio.util.DebounceClickListener
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.bindDebounceClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

class ParentActivity:BaseActivity(),OrderView {

    /**
     * Stays null until initDelay runs, so recharge() uses a safe call on it.
     */
    private var orderPresenter:OrderPresenter?=null

    /**
     * True only while the grow-up submenu is shown; back() reads it to choose between hideGrowUp()
     * and finish().
     */
    private var isShowGrowUp=false

    override fun init() {

    }

    override fun initDelay() {
        super.initDelay()
        // Created before the recharge icon gets its listener, so a recharge click always finds a
        // presenter.
        orderPresenter=OrderPresenter(this)
        val ivGrowUp=findViewById<ImageView>(R.id.iv_growUp)
        ivGrowUp.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                showGrowUp()
            }
        },500)
        val ivStudy=findViewById<ImageView>(R.id.iv_study)
        ivStudy.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                startActivity(Intent(this@ParentActivity,FutureStudentsActivity::class.java))
            }
        })
        val ivRecharge=findViewById<ImageView>(R.id.iv_recharge)
        ivRecharge.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                recharge()
            }
        })

        val ivBack=findViewById<ImageView>(R.id.iv_back)
        // Uses a plain listener rather than a debounced one and shares back() with onKeyDown, so
        // both back paths behave the same.
        ivBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                back()
            }
        })

        val ivTree=findViewById<ImageView>(R.id.iv_tree)
        ivTree.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                startActivity(Intent(this@ParentActivity,ThinkingTreeActivity::class.java))
            }
        })
        // Opens the same screen as the tree icon; the only difference is the "showHonor" extra set
        // to true.
        val ivHonor=findViewById<ImageView>(R.id.iv_honor)
        ivHonor.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                val intent=Intent(this@ParentActivity,ThinkingTreeActivity::class.java)
                intent.putExtra("showHonor",true)
                startActivity(intent)
            }
        })
        val ivProgress=findViewById<ImageView>(R.id.iv_progress)
        ivProgress.bindDebounceClickListener(object :DebounceClickListener(){
            override fun onClick() {
                startActivity(Intent(this@ParentActivity,StudyHistoryActivity::class.java))
            }
        })
    }

    override fun setView(): Int {
        return R.layout.activity_parent
    }

    /**
     * The toYDelta of 1f relative to self moves each view down by its own height over 500 ms. For
     * example, a 200 px icon ends 200 px lower. One animation object is started on all three
     * main-menu icons, and they are set GONE right after. animIn below does the reverse: it starts
     * one own height lower and ends at rest as the submenu icons become VISIBLE.
     */
    private fun showGrowUp(){
        val animOut= TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,1f)
        animOut.duration=500
        findViewById<ImageView>(R.id.iv_growUp).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_study).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_recharge).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_growUp).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_study).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_recharge).visibility=View.GONE

        val animIn= TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,1f,
            Animation.RELATIVE_TO_SELF,0f)
        animIn.duration=500
        findViewById<ImageView>(R.id.iv_progress).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_tree).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_honor).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_progress).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_tree).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_honor).visibility=View.VISIBLE

        //设置标题
        findViewById<TextView>(R.id.tv_title).text="孩子成长"
        // The flag is set last so that the next back press routes to hideGrowUp().
        isShowGrowUp=true
    }

    /**
     * Mirror of showGrowUp: the submenu slides down and hides, the main menu slides up into view,
     * and the title and flag are restored.
     */
    private fun hideGrowUp(){
        val animOut= TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,1f)
        animOut.duration=500
        findViewById<ImageView>(R.id.iv_progress).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_tree).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_honor).startAnimation(animOut)
        findViewById<ImageView>(R.id.iv_progress).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_tree).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_honor).visibility=View.GONE

        val animIn= TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,1f,
            Animation.RELATIVE_TO_SELF,0f)
        animIn.duration=500
        findViewById<ImageView>(R.id.iv_growUp).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_study).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_recharge).startAnimation(animIn)
        findViewById<ImageView>(R.id.iv_growUp).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_study).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_recharge).visibility=View.VISIBLE

        //设置标题
        findViewById<TextView>(R.id.tv_title).text="家长中心"
        isShowGrowUp=false
    }

    /**
     * Returns true for BACK so the default handling does not also finish the activity; back()
     * decides instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if(keyCode == KeyEvent.KEYCODE_BACK){
            back()
            true
        }else{
            super.onKeyDown(keyCode, event)
        }
    }

    private fun back(){
        if(isShowGrowUp){
            hideGrowUp()
        }else{
            finish()
        }
    }

    /**
     * The request carries type "1"; the result arrives through onGetRechargeItemListSuccess or
     * onGetRechargeItemListFailed.
     */
    private fun recharge(){
        val params=HashMap<String, Any>()
        params["type"]="1"
        orderPresenter?.getRechargeItem(params,this)
    }

    override fun onGetRechargeItemListSuccess(listData: java.util.ArrayList<RechargeItemBean>?) {
        super.onGetRechargeItemListSuccess(listData)
        // A null list and an empty list both get the same toast, so the dialog is only built with
        // at least one item.
        if(listData.isNullOrEmpty()){
            ToastUtil.showToastOne("充值列表没有数据")
        }else{
            // The popup opens without a status bar shadow or soft keyboard and scales in from the
            // center; its listener overrides nothing.
            XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(RechargeDialog(this,listData,object :OnEventListener{}))
                .show()
        }
    }

    /**
     * The failure callback only shows a toast; the screen state and isShowGrowUp stay unchanged.
     */
    override fun onGetRechargeItemListFailed() {
        super.onGetRechargeItemListFailed()
        ToastUtil.showToastOne("获取充值列表失败")
    }
}
