/*
 * Binds each TaskItemBean to an item_task row: a task-type label from model, a numbered heading
 * from the row position, and a red-point or finished marker with light or dark colours from
 * is_condition. Every branch sets both markers and both colours, because a recycled row would
 * otherwise keep the previous item's state.
 */
package com.drarivia.bdstudio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.TaskItemBean
import com.drarivia.bdstudio.util.getHanZiNum
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TaskAdapter(data: MutableList<TaskItemBean>) :
    BaseQuickAdapter<TaskItemBean, BaseViewHolder>(R.layout.item_task, data) {


    override fun convert(helper: BaseViewHolder?, item: TaskItemBean?) {

        val ivRedPoint = helper!!.getView<ImageView>(R.id.iv_redPoint) //当is_condition等于2时，显示这个
        val ivFinish = helper.getView<ImageView>(R.id.iv_finish) //当is_condition等于3时，显示这个
        val tvTaskName = helper.getView<TextView>(R.id.tv_taskName)
        val tvTaskNum = helper.getView<TextView>(R.id.tv_taskNum)

        // Models "1" and "4" share the same label; a null item or any other model leaves the name
        // empty.
        tvTaskName.text = when (item?.model) {
            "1" -> {
                "发布作品"
            }
            "2" -> {
                "说说想法"
            }
            "3" -> {
                "选一选"
            }
            "4" -> {
                "发布作品"
            }
            else -> {
                ""
            }
        }

        // The heading counts from 1, so layoutPosition 2 passes 3 to getHanZiNum; it follows
        // display order, not any field of the item.
        tvTaskNum.text = "[任务" + getHanZiNum(helper.layoutPosition + 1) + "]"

        // Conditions 1, 2 and 3 all use the light colours and differ only in markers: 1 shows
        // none, 2 the red point, 3 the finish mark. A null item or any other value hides both and
        // switches to the dark colours.
        when (item?.is_condition) {
            1 -> {
                ivRedPoint.visibility = View.INVISIBLE
                ivFinish.visibility = View.INVISIBLE
                tvTaskName.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.white_task_light))
                tvTaskNum.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.yellow_task_light))
            }
            2 -> {
                ivRedPoint.visibility = View.VISIBLE
                ivFinish.visibility = View.INVISIBLE
                tvTaskName.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.white_task_light))
                tvTaskNum.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.yellow_task_light))
            }
            3 -> {
                ivRedPoint.visibility = View.INVISIBLE
                ivFinish.visibility = View.VISIBLE
                tvTaskName.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.white_task_light))
                tvTaskNum.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.yellow_task_light))
            }
            else -> {
                ivRedPoint.visibility = View.INVISIBLE
                ivFinish.visibility = View.INVISIBLE
                tvTaskName.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.white_task_dark))
                tvTaskNum.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.yellow_task_dark))
            }
        }
    }
}
