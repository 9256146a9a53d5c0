/*
 * Binds each StudyHistoryBean to an item_study_history row with the peak icon, bracketed name and
 * reached level, and nests a horizontal StudyHistoryChildAdapter list of its points in rv_child.
 * Taps in the nested list go to the ChildItemListener given at construction, paired with this
 * row's position, so the caller learns both the record and the point.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.StudyHistoryBean
import com.drarivia.bdstudio.event.ChildItemListener
import com.drarivia.bdstudio.util.getHanZiNum
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StudyHistoryAdapter(data: MutableList<StudyHistoryBean>, childItemListener: ChildItemListener) :
    BaseQuickAdapter<StudyHistoryBean, BaseViewHolder>(R.layout.item_study_history, data) {

    private var childItemListener: ChildItemListener? = childItemListener
    override fun convert(helper: BaseViewHolder?, item: StudyHistoryBean?) {

        Glide.with(GLOBAL_CONTEXT).load(item?.icon).into(helper?.getView<ImageView>(R.id.iv_peakIcon)!!)


        helper?.setText(R.id.tv_title, "[" + item?.peak_name + "]")
            ?.setText(R.id.tv_curStep, "已经闯至第" + getHanZiNum(item!!.num) + "关")

        // The child list is built only when points exist; otherwise rv_child loses the adapter a
        // recycled row may still hold from an earlier record.
        if (item?.point != null && item.point.isNotEmpty()) {
            var rvChild = helper?.getView<RecyclerView>(R.id.rv_child)
            rvChild?.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
            // A new child adapter and layout manager are made on every bind, built from a copy of
            // item.point.
            var childAdapter = StudyHistoryChildAdapter(item.point.toMutableList())
            rvChild?.adapter = childAdapter
            childAdapter.setOnItemChildClickListener { adapter, view, i ->
                if (childItemListener != null) {
                    // layoutPosition is read when the tap happens, not at bind time; i is the
                    // tapped point's index in the child list.
                    childItemListener!!.onChildItemClickListener(helper!!.layoutPosition, i)
                }
            }

        } else {
            helper?.getView<RecyclerView>(R.id.rv_child)?.adapter = null
        }

    }
}
