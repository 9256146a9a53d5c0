/*
 * Shows two images in a vertically paging ViewPager2, with a two-button RadioGroup kept in step
 * with the current page, plus a looping animated button that opens StudyCenterActivity. setView,
 * init and initDelay are BaseActivity overrides. init builds the pager from a fixed list of
 * ImageFragments, and initDelay starts the frame animation and wires the listeners. The page
 * callback and the radio listener drive each other: a page change checks the matching button, and
 * a checked button moves the pager to its page. The animation is stopped in onPause and started
 * again in onResume.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R

class FutureStudentsActivity : BaseActivity() {

    /**
     * Built once in init. createFragment returns these same instances: index 0 shows pic_aim and
     * index 1 shows pic_aim2.
     */
    private val fragments = ArrayList<Fragment>()

    private var animation: AnimationDrawable? = null

    override fun setView(): Int {
        return R.layout.activity_future_students
    }

    override fun init() {
        fragments.add(ImageFragment(R.mipmap.pic_aim))
        fragments.add(ImageFragment(R.mipmap.pic_aim2))
        findViewById<ViewPager2>(R.id.mViewPager).orientation = ViewPager2.ORIENTATION_VERTICAL
        findViewById<ViewPager2>(R.id.mViewPager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
    }

    override fun initDelay() {
        super.initDelay()
        findViewById<ImageView>(R.id.iv_studyCenter).setBackgroundResource(R.drawable.ic_class_center)
        // Reads back the drawable set on the line above. The cast throws ClassCastException if
        // ic_class_center is not an AnimationDrawable.
        animation =
            findViewById<ImageView>(R.id.iv_studyCenter).background as AnimationDrawable
        // Not one-shot, so the frames loop until stop is called.
        animation?.isOneShot = false
        animation?.start()
        findViewById<ViewPager2>(R.id.mViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 1 checks rb2 and every other position checks rb1, so with two pages,
                // page 0 maps to rb1.
                if (position == 1) {
                    findViewById<RadioButton>(R.id.rb2).isChecked = true
                } else {
                    findViewById<RadioButton>(R.id.rb1).isChecked = true
                }
            }
        })
        // Checking rb1 selects page 0, and any other id selects page 1. Setting an already checked
        // button again does not fire this listener, so the two listeners settle after one round.
        findViewById<RadioGroup>(R.id.rg_page).setOnCheckedChangeListener { _, id ->
            findViewById<ViewPager2>(R.id.mViewPager).currentItem = if (id == R.id.rb1) 0 else 1
        }
        findViewById<ImageView>(R.id.iv_studyCenter).setOnClickListener {
            startActivity(Intent(this, StudyCenterActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // animation stays null until initDelay assigns it, which is why both lifecycle calls use
        // ?.
        animation?.stop()
    }

    override fun onResume() {
        super.onResume()
        animation?.start()
    }
}
