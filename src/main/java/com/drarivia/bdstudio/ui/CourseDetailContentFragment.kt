package com.drarivia.bdstudio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.CourseContentAdapter

/**
 * Keeps a copy of the strings in its arguments, which the system keeps when it rebuilds the
 * fragment (rotation, process restore) through the constructor without arguments; onCreate takes
 * them back. A null or empty argument leaves it empty, and the view then gets no adapter.
 */
class CourseDetailContentFragment() : Fragment() {
    private val list=ArrayList<String>()
    private lateinit var adapter:CourseContentAdapter
    constructor(list: List<String>?) : this() {
        arguments = Bundle().apply { putStringArrayList("list", ArrayList(list.orEmpty())) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.addAll(requireArguments().getStringArrayList("list")!!)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.only_recycler_view,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a non-empty copy gets a layout manager and adapter. Otherwise the lateinit adapter
        // is never assigned, and reading it would throw.
        if(list.isNotEmpty()){
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager=LinearLayoutManager(GLOBAL_CONTEXT)
            adapter= CourseContentAdapter(list)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter=adapter
        }
    }
}
