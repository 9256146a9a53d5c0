/*
 * Builds the dialog in code each time show runs: an OK button above a row of NumberPicker wheels.
 * The setters only store options, so they take effect only when set before show. fill loads names
 * into a wheel and resets it to the first entry. Filling cities also refills counties, so choosing
 * a province resets both wheels below it. Hidden wheels are still created and filled, and the
 * local functions read their values when OK is pressed.
 */
package com.drarivia.bdstudio.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.drarivia.bdstudio.bean.Province
import com.drarivia.bdstudio.event.OnLinkageListener

/**
 * A dialog of linked wheels: the cities follow the chosen province and the counties the chosen
 * city. OK reports the choice. With the province column hidden the first province is used; with
 * the county column hidden no county is reported. Column weights apply to the shown columns in
 * order.
 */
class AddressPicker(private val activity: Activity, private val provinces: ArrayList<Province>) {
    private var canLoop = true
    private var hideProvince = false
    private var hideCounty = false
    private var gravity = 0
    /**
     * Empty by default, so every column gets weight 1 until setColumnWeight is called.
     */
    private var weights = FloatArray(0)
    private var listener: OnLinkageListener? = null

    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
    }

    fun setHideProvince(hideProvince: Boolean) {
        this.hideProvince = hideProvince
    }

    fun setHideCounty(hideCounty: Boolean) {
        this.hideCounty = hideCounty
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setColumnWeight(vararg weights: Float) {
        this.weights = weights
    }

    fun setOnLinkageListener(listener: OnLinkageListener) {
        this.listener = listener
    }

    fun show() {
        val dialog = Dialog(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val ok = Button(activity).apply { setText(android.R.string.ok) }
        root.addView(ok, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.END })
        val row = LinearLayout(activity)
        root.addView(row)
        val provinceWheel = NumberPicker(activity)
        val cityWheel = NumberPicker(activity)
        val countyWheel = NumberPicker(activity)
        // Only shown wheels join the row; a hidden province wheel stays at value 0, which is the
        // first province.
        val shown = listOfNotNull(if (hideProvince) null else provinceWheel, cityWheel,
                if (hideCounty) null else countyWheel)
        shown.forEachIndexed { i, wheel ->
            wheel.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            row.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    weights.getOrElse(i) { 1f }))
        }

        // getOrNull turns an empty list or an index out of range into null instead of throwing.
        fun province() = provinces.getOrNull(provinceWheel.value)
        fun city() = province()?.cities?.getOrNull(cityWheel.value)
        fun fillCounties() = fill(countyWheel, city()?.counties?.map { it.areaName } ?: emptyList())
        fun fillCities() {
            fill(cityWheel, province()?.cities?.map { it.areaName } ?: emptyList())
            fillCounties()
        }
        fill(provinceWheel, provinces.map { it.areaName })
        // The order matters: provinces first, then the cities of province 0 and the counties of
        // its city 0.
        fillCities()
        provinceWheel.setOnValueChangedListener { _, _, _ -> fillCities() }
        cityWheel.setOnValueChangedListener { _, _, _ -> fillCounties() }

        ok.setOnClickListener {
            dialog.dismiss()
            val city = city()
            listener?.onAddressPicked(province(), city,
                    if (hideCounty) null else city?.counties?.getOrNull(countyWheel.value))
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.let {
            // Gravity 0 leaves the window's default placement.
            if (gravity != 0) it.setGravity(gravity)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
    }

    /** Shows names on the wheel (a blank entry when there are none) and selects the first. */
    private fun fill(wheel: NumberPicker, names: List<String>) {
        // Cleared first so the old names never have to match the range while minValue and maxValue
        // change.
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(names.size - 1, 0)
        // An empty list still gets one blank entry because the range 0..0 needs one name; a
        // province with no cities shows a single blank city.
        wheel.displayedValues = if (names.isEmpty()) arrayOf("") else names.toTypedArray()
        // Always selects the first entry, which is why changing a wheel resets the wheels below
        // it.
        wheel.value = 0
        // Applied after the range is set; with few entries NumberPicker may not wrap even when
        // canLoop is true.
        wheel.wrapSelectorWheel = canLoop
    }
}
