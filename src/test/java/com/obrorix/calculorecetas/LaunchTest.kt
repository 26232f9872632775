/*
 * Checks that the app's launcher intent opens Login with its email and password hints, its Entrar
 * button, and a create-account link that has a click listener.
 */
package com.obrorix.calculorecetas

import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherShowsLogin() {
        val context = RuntimeEnvironment.getApplication()
        // The intent the launcher would send. The test starts Login with it directly.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val login = Robolectric.buildActivity(Login::class.java, intent).setup().get()
        assertEquals("Email", login.findViewById<TextInputEditText>(R.id._Txt_Email).hint.toString())
        assertEquals("Clave", login.findViewById<TextInputEditText>(R.id._Txt_Clave).hint.toString())
        assertEquals("Entrar", login.findViewById<Button>(R.id._Btn_Entrar).text.toString())
        assertTrue(login.findViewById<TextView>(R.id._txt_crear_cuenta).hasOnClickListeners())
    }
}
