/*
 * Loads the user's like tags through LoginPresenter and shows them in a six-column grid where a
 * tap flips each tag's checked flag. The confirm button joins the checked tag names with commas
 * and sends them with addUserLike. When that succeeds, or when nothing was checked, it saves user
 * type "1" and moves on to MainActivity. A "RELOGIN" bus event sends the user to LoginActivity
 * instead, and that subscription is dropped in onDestroy.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.LabelAdapter
import com.drarivia.bdstudio.bean.LikeBean
import com.drarivia.bdstudio.bean.LikeBeanData
import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.util.saveUserType
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 用户画像
 */
class UserPortraitActivity : BaseActivity(), LoginView {
    /**
     * Backing rows for LabelAdapter; the list is cleared and refilled in place, never reassigned,
     * and click positions index straight into it.
     */
    private var list: ArrayList<LikeBeanData> = arrayListOf()
    private var loginPresenter: LoginPresenter? = null
    private var adapter: LabelAdapter? = null
    /**
     * Reused scratch list of checked names, cleared at the start of every confirm tap so earlier
     * taps don't pile up.
     */
    private var tempList: ArrayList<String> = arrayListOf()

    override fun init() {
        loginPresenter = LoginPresenter(this)
        val paramsMap = HashMap<String, Any>()
        loginPresenter?.getUserLike(paramsMap, this)
        adapter = LabelAdapter(list)
        findViewById<RecyclerView>(R.id.labelRecyclerView).layoutManager = GridLayoutManager(GLOBAL_CONTEXT, 6)
        findViewById<RecyclerView>(R.id.labelRecyclerView).adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Flips the flag on the backing item; this only works while list order matches
                // adapter order.
                list[position].checked = !list[position].checked
                adapter?.notifyDataSetChanged()
            }
        }
        findViewById<TextView>(R.id.tv_enter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tempList.clear()
                for (item in list) {
                    if (item.checked) {
                        tempList.add(item.like_name)
                    }
                }
                // With no tags checked the server call is skipped and the user goes straight to
                // the main screen.
                if (tempList.size == 0) {
                    saveUserType("1")
                    finish()
                    startActivity(Intent(this@UserPortraitActivity, MainActivity::class.java))
                    return
                }
                // sb is a field declared below init but set up at construction, so it exists here;
                // it is emptied first because it is reused across taps.
                sb.delete(0, sb.length)
                for (item in tempList) {
                    sb.append("$item,")
                }
                // Drops the trailing comma, e.g. ["a","b"] builds "a,b," and sends "a,b".
                if (sb.isNotEmpty()) {
                    sb.delete(sb.length - 1, sb.length)
                }
                val paramsMap = HashMap<String, Any>()
                paramsMap["tag"] = sb.toString()
                loginPresenter?.addUserLike(paramsMap, this@UserPortraitActivity)
            }
        })
    }

    private var sb: StringBuffer = StringBuffer()

    override fun initDelay() {
        super.initDelay()
        // The activity is the subscriber key, which lets unregister(this) in onDestroy remove this
        // callback.
        RxBus.getDefault()
            .subscribe(this@UserPortraitActivity, "RELOGIN", object : RxBus.Callback<String>() {
                override fun onEvent(msg: String) {
                    val intent = Intent(this@UserPortraitActivity, LoginActivity::class.java).apply {
                        putExtra("isReLogin", true)
                        // CLEAR_TASK with NEW_TASK empties the back stack, so login becomes the
                        // only screen in the task.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                    finish()
                }
            })
    }

    override fun setView(): Int {
        return R.layout.activity_user_portrait
    }

    override fun onGetUserLikeSuccess(likeBean: LikeBean) {
        super.onGetUserLikeSuccess(likeBean)
        // Replaces the rows rather than appending, so a repeated fetch doesn't duplicate tags.
        list.clear()
        list.addAll(likeBean.data)
        adapter?.notifyDataSetChanged()
    }

    override fun onAddUserLikeSuccess() {
        super.onAddUserLikeSuccess()
        saveUserType("1")
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

}
