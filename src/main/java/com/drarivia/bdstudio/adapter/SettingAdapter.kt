/*
 * Renders setting labels from (text, selected) pairs in item_setting rows. The Boolean picks both
 * the background image of imageView3 and the colour of tv_settingName. The String is then written
 * into tv_settingName.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SettingAdapter(data: List<Pair<String, Boolean>>) : BaseQuickAdapter<Pair<String, Boolean>, BaseViewHolder>(R.layout.item_setting, data) {
    override fun convert(helper: BaseViewHolder?, item: Pair<String, Boolean>?) {
        // Nested run blocks shift the receiver. setBackgroundResource acts on imageView3, getView
        // resolves on the holder, and setTextColor acts on the looked-up TextView.
        helper!!
                .run {
                    getView<ImageView>(R.id.imageView3)
                            .run {
                                // A null item throws here, before any background or colour is set.
                                item!!
                                        .run {
                                            // When second is true, the row gets
                                            // bg_setting_lable_select with color_333 text. When it
                                            // is false, it gets bg_setting_lable_unselect with
                                            // seriesText text.
                                            if (second) {
                                                setBackgroundResource(R.mipmap.bg_setting_lable_select)
                                                getView<TextView>(R.id.tv_settingName)
                                                        .run {
                                                            setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.color_333))
                                                        }
                                            } else {
                                                setBackgroundResource(R.mipmap.bg_setting_lable_unselect)
                                                getView<TextView>(R.id.tv_settingName)
                                                        .run {
                                                            setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.seriesText))
                                                        }
                                            }
                                        }
                            }
                    // The label text is set after the styling, from first. By this point item is
                    // known to be non-null.
                    getView<TextView>(R.id.tv_settingName)
                            .run {
                                setText(item?.first)
                            }
                }
    }
}
