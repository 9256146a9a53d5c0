package com.drarivia.bdstudio

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WeChat on the device, as the host installs it, and what the app's open-SDK calls hand to it. */
const val WECHAT = "com.tencent.mm"

/**
 * The host installs WeChat: its package signed with the certificate the SDK checks for, declaring the
 * open-SDK level and pay entry.
 */
fun installWechat() {
    val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        .apply { isAccessible = true }.get(null) as String
    val meta = Bundle().apply {
        putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
        putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry")
    }
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = WECHAT
        @Suppress("DEPRECATION")
        signatures = arrayOf(Signature(certificate))
        applicationInfo = ApplicationInfo().apply { packageName = WECHAT; metaData = meta }
    })
}

/** The next request the app handed to WeChat (its extras hold the request's bundle), or null while none. */
fun sentToWechat(): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .firstOrNull { it.component?.packageName == WECHAT }
