package com.drarivia.bdstudio

import android.app.Dialog
import android.view.View
import org.robolectric.shadows.ShadowDialog

/** The parental gate (CertificationDialog) on screen, even when the home screen's advert or steps popped up after it. */
fun gateDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_question) != null }
