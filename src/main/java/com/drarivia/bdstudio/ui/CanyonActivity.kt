/*
 * Fetches the peak list through ProjectPresenter and splits it over up to two ViewPager pages. The
 * first five peaks go to a CanyonFragment using one layout, and peaks six to ten go to a second
 * fragment using another layout. Peaks past the tenth get no page. After the pager is set up, a
 * guide popup is shown when the util flag asks for it, and ending the popup records that it has
 * been seen.
 */
package com.drarivia.bdstudio.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.PeakBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.isNeedShowGuideCanyon
import com.drarivia.bdstudio.util.setGuideShowedCanyon
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import kotlinx.android.synthetic.main.activity_canyon.*

/**
 * 峡谷列表界面
 */
class CanyonActivity : BaseActivity(), ProjectView, View.OnClickListener {
    private var projectPresenter: ProjectPresenter? = null
    private var list = ArrayList<PeakBean>()
    private var tvList = ArrayList<TextView>()
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun setView(): Int {
        return R.layout.activity_canyon;
    }

    override fun init() {
        projectPresenter = ProjectPresenter(this)
        val map = HashMap<String, Any>()
        // The request map is empty; the result arrives later in onGetPeakListSuccess.
        projectPresenter?.getPeakList(map)
        iv_canyonBack.setOnClickListener(this)
    }

    override fun onGetPeakListSuccess(listData: BaseListBean<PeakBean>?) {
        super.onGetPeakListSuccess(listData)
        listData?.let {
            // An empty result leaves the pager and the previous fragments untouched.
            if (it.data.isNotEmpty()) {
                list.clear()
                list.addAll(it.data)
                val size = list.size
                for (i in 0 until size) {
                    // Peaks beyond the number of TextViews are skipped rather than causing an
                    // index error.
                    if (i < tvList.size) {
                        tvList[i].text = list[i].peak_name
                        tvList[i].tag = list[i].id
                    }
                }
                // Fragments are rebuilt on every load, so repeated callbacks do not stack extra
                // pages.
                fragments.clear()
                if(list.size > 0 ){
                    // Example: with 7 peaks, page 0 gets indices 0–4 and page 1 gets 5–6; with 3
                    // peaks, only page 0 exists and it holds all three.
                    val fragment1 = CanyonFragment(R.layout.fragment_canyon,
                            if(list.size >= 5){
                                // subList is only a view of list, so it is copied into a new list;
                                // clearing list on the next load then cannot change this
                                // fragment's data.
                                list.subList(0,5).toMutableList() as ArrayList
                            }else{
                                ArrayList(list)
                            }, 0)
                    fragments.add(fragment1)
                }
                // A second page exists only with at least six peaks, and anything past index 9 is
                // left out.
                if(list.size > 5 ){
                    val fragment2 = CanyonFragment(R.layout.fragment_canyon2,
                            if(list.size >= 10){
                                list.subList(5,10).toMutableList() as ArrayList
                            }else{
                                list.subList(5,list.size).toMutableList() as ArrayList
                            }, 1)
                    fragments.add(fragment2)
                }

                // getItem and getCount both read fragments, so the pages follow whatever was added
                // above.
                mViewPager.adapter = object: FragmentPagerAdapter(supportFragmentManager) {
                    override fun getItem(position: Int): Fragment {
                        return fragments[position]
                    }

                    override fun getCount(): Int {
                        return fragments.size
                    }

                    override fun getPageTitle(position: Int): CharSequence? {
                        return titles[position]
                    }
                }
                //引导界面
                if (isNeedShowGuideCanyon()){
                    showGuideDialog()
                }
                initEvent()
            }
        }
    }

    // This local list shadows the peak field and holds only the single guide step.
    private fun showGuideDialog() {
        val list = ArrayList<GuideBean>()
        list.add(GuideBean(R.raw.canyon_01, null, "小朋友，这里是白丁峡谷，快进入你感兴趣的山峰冒险吧", null, null))
        XPopup.Builder(this).hasStatusBarShadow(false).autoOpenSoftInput(false).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(GuideDialog(this, list, object : DialogDismissListener {
                    // Outside taps and the back key cannot close the popup, so the shown flag is
                    // written only through this end callback.
                    override fun onEndListener() {
                        super.onEndListener()
                        setGuideShowedCanyon()
                    }
                }))
                .show()
    }

    private fun initEvent() {
    }

    // The only click handled is the back icon, which closes the screen.
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_canyonBack -> finish()

        }
    }
}
