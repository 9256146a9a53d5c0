/*
 * Shows up to five peak tiles on a background picked by page type, filling them from a list of
 * PeakBean carried in the fragment arguments. onCreate reads layout, type and list back from those
 * arguments, and onViewCreated binds the list to the PeakView slots in order. Each tile's tag
 * holds its peak id as a string. A tap uses that id to fill a GuideDialog, and when the dialog
 * ends, the same id is used to look up the extras for PeakLevelActivity. Every lookup scans the
 * list in order and returns an empty string when no peak id matches.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.PeakBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.ui.CustomView.PeakView
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.ParamUtil
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import java.math.BigDecimal

class CanyonFragment : Fragment, View.OnClickListener {

    /**
     * Both stay 0 until onCreate copies them from the arguments.
     */
    private var layoutId = 0
    private var type = 0

    /**
     * The layout, peaks and type go into the arguments, which the system keeps when it rebuilds
     * the fragment (rotation, process restore) through the constructor without arguments; onCreate
     * reads them back.
     */
    constructor(layoutId: Int, list: ArrayList<PeakBean>, type: Int) : super() {
        arguments = Bundle().apply { putInt("layoutId", layoutId); putSerializable("list", list); putInt("type", type) }
    }

    /**
     * Used when the system rebuilds the fragment, so the arguments must already have been set by
     * the other constructor, or requireArguments throws.
     */
    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutId = requireArguments().getInt("layoutId")
        type = requireArguments().getInt("type")
        // Appends to the list created with the fragment, so the tiles and the lookups below see
        // the same peaks.
        list.addAll(requireArguments().getSerializable("list") as ArrayList<PeakBean>)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, null)
    }

    private var peakViewList: ArrayList<PeakView>? = null
    private val list = ArrayList<PeakBean>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only types 0 and 1 bind tiles; they differ only in the background image on full-screen
        // devices, and any other type leaves the inflated layout as it is.
        when (type) {
            0 -> {
                if (ParamUtil.IS_FULL_SCREEN_DEVICE)
                    requireView().findViewById<ImageView>(R.id.iv_bg).setImageResource(R.mipmap.bg1l)
                initPage0()
            }
            1 -> {
                if (ParamUtil.IS_FULL_SCREEN_DEVICE)
                    requireView().findViewById<ImageView>(R.id.iv_bg).setImageResource(R.mipmap.bg2l)
                initPage0()
            }
        }
    }

    private fun initPage0() {

        // All five slots are hidden first so unused ones stay hidden; with three peaks, slots 3
        // and 4 remain GONE.
        requireView().findViewById<PeakView>(R.id.mPeakView0).visibility = View.GONE
        requireView().findViewById<PeakView>(R.id.mPeakView1).visibility = View.GONE
        requireView().findViewById<PeakView>(R.id.mPeakView2).visibility = View.GONE
        requireView().findViewById<PeakView>(R.id.mPeakView3).visibility = View.GONE
        requireView().findViewById<PeakView>(R.id.mPeakView4).visibility = View.GONE

        peakViewList = arrayListOf(
            requireView().findViewById(R.id.mPeakView0),
            requireView().findViewById(R.id.mPeakView1),
            requireView().findViewById(R.id.mPeakView2),
            requireView().findViewById(R.id.mPeakView3),
            requireView().findViewById(R.id.mPeakView4)
        )
        // Peaks map to slots by position, so the list is expected to hold no more than five
        // entries.
        for (index in 0 until list.size) {
            // The peak id in the tag is used to look up the peak on click
            peakViewList?.get(index)?.tag = list[index].id.toString()
            peakViewList?.get(index)?.setPeakName(list[index].peak_name)
            peakViewList?.get(index)?.visibility = View.VISIBLE
            peakViewList?.get(index)?.setFinishNum(list[index].point_num.toString())
            peakViewList?.get(index)?.setTotalNum(list[index].point_total)
            // Both counts are turned into BigDecimal and truncated to Int before comparing, so a
            // total of 10 and a done count of 10 mark the tile finished, and 9.7 against 9 also
            // counts as equal.
            peakViewList?.get(index)?.setFinished(BigDecimal(list[index].point_total).toInt() == BigDecimal(list[index].point_num).toInt())
            // Glide loads the icon asynchronously into the image view that the tile exposes.
            Glide.with(GLOBAL_CONTEXT).load(list[index].icon).into(peakViewList?.get(index)?.getPeakImage()!!)
        }
        // Hidden slots get the listener too, but GONE views take no clicks, so only bound tiles
        // react.
        peakViewList?.forEach {
            it.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // The dialog gets a single entry built from the tapped peak's url_info and name, with the
        // other fields left null.
        val datas = ArrayList<GuideBean>()
        datas.add(
            GuideBean(
                null,
                getUrlInfoById(v?.tag.toString()),
                getPeakNameById(v?.tag.toString()),
                null,
                null
            )
        )
        // Outside touches and the back key can't close the popup, so it only ends through the
        // dialog's own flow, which calls onEndListener.
        XPopup.Builder(getActivity())
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(requireActivity(), datas, object : DialogDismissListener {
                override fun onEndListener() {
                    super.onEndListener()
                    // The tapped view is captured from onClick, so its tag still names the chosen
                    // peak when the dialog ends.
                    startActivity(
                        Intent(
                            getActivity(),
                            PeakLevelActivity::class.java
                        ).also {
                            it.putExtra("peakId",v?.tag.toString())
                            it.putExtra("icon",getIconById(v?.tag.toString()))
                            it.putExtra("peakName",getPeakNameById(v?.tag.toString()))
                            it.putExtra("collegeId",getCollegeIdById(v?.tag.toString()))
                            it.putExtra("des",getDesById(v?.tag.toString()))
                            it.putExtra("url",getUrlById(v?.tag.toString()))
                            it.putExtra("gender",getGenderById(v?.tag.toString()))
                        })
                }
            }))
            .show()
    }
    /**
     * Each getter below uses the same scheme: it compares the id string with each peak's
     * id.toString() and returns the field of the first match.
     */
    private fun getIconById(peakId:String):String{
        list.forEach {
            if (peakId == it.id.toString()){
                return it.icon
            }
        }
        return ""
    }
    private fun getPeakNameById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.peak_name
            }
        }
        return ""
    }

    private fun getCollegeIdById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.college_id
            }
        }
        return ""
    }

    private fun getUrlById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.url
            }
        }
        return ""
    }

    private fun getUrlInfoById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.url_info
            }
        }
        return ""
    }

    private fun getDesById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.des
            }
        }
        return ""
    }
    private fun getGenderById(peakId: String): String {
        list.forEach {
            if (peakId == it.id.toString()) {
                return it.gender
            }
        }
        return ""
    }
}
