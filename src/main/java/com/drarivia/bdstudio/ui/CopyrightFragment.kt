package com.drarivia.bdstudio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drarivia.bdstudio.R

/**
 * The "公司与版权" settings tab: the app name and its copyright line.
 */
class CopyrightFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_copyright, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The name is read at display time, so it follows the app_name string for the current
        // locale.
        view.findViewById<TextView>(R.id.tv_copyright).text = "${getString(R.string.app_name)}\n版权所有"
    }
}
