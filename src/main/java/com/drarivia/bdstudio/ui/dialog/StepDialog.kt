package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.StepAdapter
import com.drarivia.bdstudio.bean.StepBean
import com.drarivia.bdstudio.event.OnEventListener
import com.lxj.xpopup.impl.FullScreenPopupView

/**
 * Lists the steps where the user left off. Tapping one reports peak_id, point_id, des, url and
 * gender, in that order, through onVarargBack and closes the dialog.
 */
class StepDialog(
    context: Context,
    private val onEventListener: OnEventListener,
    private val list: ArrayList<StepBean>
) : FullScreenPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_step
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener { dismiss() }
        val adapter = StepAdapter(list)
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The row and its iv_select button both choose the step.
        adapter.setOnItemClickListener { _, _, position -> chooseStep(position) }
        adapter.setOnItemChildClickListener { _, _, position -> chooseStep(position) }
    }

    private fun chooseStep(position: Int) {
        val step = list[position]
        onEventListener.onVarargBack(step.peak_id.toString(), step.point_id.toString(), step.des, step.url, step.gender)
        dismiss()
    }
}
