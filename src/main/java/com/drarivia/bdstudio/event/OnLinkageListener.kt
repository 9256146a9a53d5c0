package com.drarivia.bdstudio.event

import com.drarivia.bdstudio.bean.City
import com.drarivia.bdstudio.bean.County
import com.drarivia.bdstudio.bean.Province

/**
 * The choice of AddressPicker; a level that was hidden or has no entries is null.
 */
interface OnLinkageListener {

    fun onAddressPicked(province: Province?, city: City?, county: County?)
}
