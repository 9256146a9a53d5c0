/*
 * Shows a meeting participant header that switches between a filled state (background, rounded
 * avatar, nickname and its backdrop) and an empty placeholder image. The XML constructor inflates
 * the layout and reads one integer attribute to pick the starting state. The public methods then
 * look up child views by id inside the layout that constructor attached.
 */
package com.drarivia.bdstudio.ui.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.drarivia.bdstudio.R
import com.makeramen.roundedimageview.RoundedImageView

import java.math.BigDecimal

class MeetingHeaderView:FrameLayout{

    constructor(context: Context):super(context){

    }

    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        // Index 0 of the CircleImageView styleable is read as an integer; when it is absent it
        // defaults to 0, which selects the empty state below.
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleImageView)
        val isEmpty = typedArray.getInt(0,0)
        typedArray.recycle()
        val childView = LayoutInflater.from(context).inflate(R.layout.view_meeting_header, null)
        addView(childView)
        if(isEmpty == 0){
            setEmpty()
        }else{
            show()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // Height follows width at a 1.16 ratio, so a 300px width gives about 348px, with toInt
        // dropping the fraction; super has already measured the children against the original
        // height spec.
        val height = BigDecimal(width).multiply(BigDecimal(1.16)).toInt()
        setMeasuredDimension(width, height)

    }

    /**
     * Hides the four content views and shows only the placeholder; show() sets exactly the
     * opposite visibilities.
     */
    fun setEmpty(){
        findViewById<ImageView>(R.id.iv_bg).visibility = View.GONE
        findViewById<RoundedImageView>(R.id.cl_header).visibility = View.GONE
        findViewById<TextView>(R.id.tv_nickName).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_nickNameBg).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
    }

    fun show(){
        findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
        findViewById<RoundedImageView>(R.id.cl_header).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_nickName).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_nickNameBg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
    }

    fun setNickName(nickName:String?){
        findViewById<TextView>(R.id.tv_nickName).text = nickName
    }

    fun getHeader():RoundedImageView{
        return findViewById(R.id.cl_header)
    }

}
