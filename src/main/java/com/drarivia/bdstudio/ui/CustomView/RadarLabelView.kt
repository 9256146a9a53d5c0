/*
 * Shows a radar chart label as a name and a value, each written into a text view of the inflated
 * layout.
 */
package com.drarivia.bdstudio.ui.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.drarivia.bdstudio.R

class RadarLabelView:FrameLayout{
    constructor(context: Context):super(context){

    }
    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        // Only this XML constructor inflates and attaches the layout that both setters look up.
        val childView = LayoutInflater.from(context).inflate(R.layout.view_radar_label, null)
        addView(childView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){

    }

    fun setLabelName(name:String){
        findViewById<TextView>(R.id.tv_label).text = name
    }

    fun setLabelValue(value:String){
        findViewById<TextView>(R.id.tv_value).text = value
    }
}
