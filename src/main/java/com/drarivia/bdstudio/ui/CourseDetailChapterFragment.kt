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
import com.drarivia.bdstudio.adapter.CourseChapterAdapter
import com.drarivia.bdstudio.bean.CourseDetailPointBean

/**
 * Keeps a copy of the given list in its arguments, which the system keeps when it rebuilds the
 * fragment (rotation, process restore) through the constructor without arguments; onCreate copies
 * it back. A null or empty list leaves the copy empty, so no adapter is attached later.
 */
class CourseDetailChapterFragment() : Fragment(){
    private var list= ArrayList<CourseDetailPointBean>()
    private lateinit var adapter:CourseChapterAdapter
    constructor(list: List<CourseDetailPointBean>?) : this() {
        arguments = Bundle().apply { putSerializable("list", ArrayList(list.orEmpty())) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.addAll(requireArguments().getSerializable("list") as ArrayList<CourseDetailPointBean>)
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
        // When the list is empty, no layout manager or adapter is set and the list area stays
        // blank. The lateinit adapter then stays unset, and reading it would throw.
        if(list.isNotEmpty()){
            adapter= CourseChapterAdapter(list)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager=LinearLayoutManager(GLOBAL_CONTEXT)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter=adapter
        }
    }
}
