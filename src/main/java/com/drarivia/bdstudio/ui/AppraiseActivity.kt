/*
 * Collects a written review for a course and submits it through CoursePresenter. init fills the
 * header from intent extras, creates the presenter and wires the submit button. On success the
 * course id is posted on RxBus under the tag refreshAppraise, then the screen closes.
 */
package com.drarivia.bdstudio.ui

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView
import com.drarivia.bdstudio.util.ToastUtil
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide

class AppraiseActivity : BaseActivity(),CourseView {
    private var presenter:CoursePresenter?=null
    private var id=""
    override fun setView(): Int {
        return R.layout.appraise
    }

    override fun init() {
        id=intent.getStringExtra("id").toString()
        findViewById<TextView>(R.id.tv_courseName).text=intent.getStringExtra("courseName").toString()
        // String concatenation turns a missing chapterNum extra into the text "null", so the label
        // is still set.
        findViewById<TextView>(R.id.tv_chapterNum).text="共"+intent.getStringExtra("chapterNum")+"节"
        findViewById<TextView>(R.id.tv_label).text=intent.getStringExtra("peakName").toString()
        findViewById<TextView>(R.id.tv_coinBalance).text=intent.getStringExtra("coinNum").toString()
        Glide.with(this)
            .load(intent.getStringExtra("image").toString())
            .into(findViewById(R.id.iv_cover))
        presenter= CoursePresenter(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_commitAppraise).setOnClickListener {
            // Only an empty field is rejected; text made only of spaces counts as content and is
            // sent.
            if ((findViewById<EditText>(R.id.et_appraise).text.isNotEmpty())){
                val map=HashMap<String, Any>()
                map["appraise"]=findViewById<EditText>(R.id.et_appraise).text.toString()
                map["college_id"]=id
                presenter?.commitAppraise(map,this)
            }else{
                ToastUtil.showToastOne("请输入评价内容")
            }
        }
    }
    override fun onCommitAppraiseSuccess() {
        super.onCommitAppraiseSuccess()
        ToastUtil.showToastOne("评价成功")
        // Subscribers registered for the refreshAppraise tag receive the course id; the post
        // happens before finish closes this screen.
        RxBus.getDefault().post(id, "refreshAppraise")
        finish()
    }
}
