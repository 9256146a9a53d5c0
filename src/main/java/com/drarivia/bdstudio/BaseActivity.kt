package com.drarivia.bdstudio

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Subclasses give their layout in setView and set up in init. initDelay runs once the first
 * frame's work is queued, so slower set-up (listeners, bus subscriptions) does not hold up the
 * first draw.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun setView(): Int

    abstract fun init()

    open fun initDelay() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setView())
        init()
        // init may already have finished the activity, e.g. a duplicate launcher start.
        window.decorView.post { if (!isFinishing) initDelay() }
    }
}
