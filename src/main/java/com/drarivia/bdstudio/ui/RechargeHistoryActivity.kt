/*
 * Loads the user's recharge history through OrderPresenter and shows it in a vertical
 * RecyclerView. The adapter holds the same list instance that onGetRechargeHistoryListSuccess
 * refills, so results are applied by clearing and adding to that list and then notifying the
 * adapter.
 */
package com.drarivia.bdstudio.ui

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.RechargeHistoryAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView

class RechargeHistoryActivity: BaseActivity(), OrderView {

    private var list = ArrayList<RechargeHistoryBean>()
    private var orderPresenter: OrderPresenter? = null
    private var adapter: RechargeHistoryAdapter? = null

    override fun setView() = R.layout.activity_recharge_history

    override fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        orderPresenter = OrderPresenter(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@RechargeHistoryActivity)
            adapter = RechargeHistoryAdapter(list).also { this@RechargeHistoryActivity.adapter = it }
        }
        // The request goes out once, from init, with an empty parameter map; nothing on this
        // screen asks for further pages.
        orderPresenter?.getRechargeHistory(HashMap<String, Any>())
    }

    override fun onGetRechargeHistoryListSuccess(listData: BaseListBean<RechargeHistoryBean>?) {
        super.onGetRechargeHistoryListSuccess(listData)
        // A null result or a total of zero returns without touching the list, so whatever was
        // shown before stays on screen.
        if (listData != null && listData.total > 0){
            list.clear()
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
    }

}
