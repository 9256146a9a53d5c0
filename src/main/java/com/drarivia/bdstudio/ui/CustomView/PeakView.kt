/*
 * Displays a peak card whose width is derived from its height, with a name, a finished count over
 * a total, an image and a title background that changes with completion. Only the XML constructor
 * inflates the layout that the setters look into.
 */
package com.drarivia.bdstudio.ui.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.drarivia.bdstudio.R

import java.math.BigDecimal

class PeakView:FrameLayout{
    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        val childView = LayoutInflater.from(context).inflate(R.layout.view_peak, null)
        addView(childView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = measuredHeight
        // Width is 1.4069 times the measured height, so a 100px height gives about 140px of width,
        // with the fraction dropped by toInt.
        val width = BigDecimal(height).multiply(BigDecimal(1.4069)).toInt()
        setMeasuredDimension(width, height)

    }

    fun getPeakImage():ImageView{
        return findViewById<ImageView>(R.id.iv_peak)
    }

    fun setPeakName(name:String){
        findViewById<TextView>(R.id.tv_peakName).text = name
    }

    fun setFinishNum(number:String){
        findViewById<TextView>(R.id.tv_finishNum).text = number
    }

    fun setTotalNum(number:String){
        // Prefixed with a slash so it reads after the finished count, for example "12" shows as
        // "/12".
        findViewById<TextView>(R.id.tv_totalNum).text = "/"+number
    }

    fun setFinished(isFinished:Boolean){
        if (isFinished){
            findViewById<ImageView>(R.id.iv_titleBg).setImageResource(R.mipmap.bg_gorge_finished)
        }else{
            findViewById<ImageView>(R.id.iv_titleBg).setImageResource(R.mipmap.bg_gorge_mountain)
        }
    }
}
