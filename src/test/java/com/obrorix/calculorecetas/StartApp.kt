package com.obrorix.calculorecetas

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.SignInService

/**
 * The app's start (README): resolves the launcher activity through the manifest, starts it under
 * Robolectric, with the sign-in stand-in installed, and prints the screen that shows. Kept out of
 * the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        SignInService.install()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Activity: ${activity.javaClass.simpleName}")
        println("Title: ${activity.title}")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val name = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id) + " "
            println("$name(${view.javaClass.simpleName}): ${if (view.text.isNullOrEmpty()) "[${view.hint ?: ""}]" else view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
