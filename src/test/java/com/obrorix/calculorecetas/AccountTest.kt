/*
 * Drives the sign-in, account, menu and version screens through the AppTest helpers. Each test
 * seeds accounts in SignInService and values in the Preferencias shared preferences, then types
 * into fields, clicks buttons, and reads back toasts, started intents and stored preferences. The
 * email and logeado keys carry the session that Login, MainActivity and Cambiar_Clave read and
 * clear. Several tests also check that SignInService's access log holds no clave= entry after a
 * sign-in, an account creation or a password change.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import signin.SignInService

class AccountTest : AppTest() {

    /**
     * Opens a fresh Login screen, fills both fields and presses Entrar. Callers read the outcome
     * from toast() or from started() on the returned screen.
     */
    private fun login(email: String, clave: String): Login {
        val login = start(Login::class.java)
        type(login, R.id._Txt_Email, email)
        type(login, R.id._Txt_Clave, clave)
        click(login, R.id._Btn_Entrar)
        return login
    }

    /**
     * Signs the app in without the Login screen: it adds an active account whose password is
     * clave1, plus the two preference values that a successful sign-in writes. Tests that start
     * MainActivity or Cambiar_Clave directly call this first.
     */
    private fun signedIn(email: String) {
        SignInService.addAccount(email, "clave1", true)
        prefs.edit().putString("email", email).putString("logeado", "si").commit()
    }

    @Test
    fun logInSavesTheAccountAndOpensTheMenu() {
        SignInService.addAccount("ana@cocina.example", "secreta", true)
        val login = login("ana@cocina.example", "secreta")
        assertEquals(MainActivity::class.java.name, started(login)?.component?.className)
        assertEquals("ana@cocina.example", prefs.getString("email", ""))
        assertEquals("si", prefs.getString("logeado", ""))
        // No logged request may carry the password as a clave= parameter.
        assertTrue(SignInService.accessLog().none { "clave=" in it })
    }

    @Test
    fun logInRefusesWrongOrMissingData() {
        SignInService.addAccount("eva@cocina.example", "secreta", true)
        // A wrong password shows the error and starts no screen.
        var login = login("eva@cocina.example", "otra")
        assertEquals("Usuario o Clave incorrectos", toast())
        assertNull(started(login))
        // An empty password gives the incomplete-data message instead of the wrong-credentials
        // one.
        login = login("eva@cocina.example", "")
        assertEquals("Datos incompletos", toast())
        SignInService.addAccount("inactiva@cocina.example", "secreta", false)
        // The right password on an inactive account is still refused, with its own message.
        login = login("inactiva@cocina.example", "secreta")
        assertEquals("Su cuenta esta inactiva, consulte al administrador", toast())
        assertNull(started(login))
    }

    @Test
    fun savedSessionGoesStraightToTheMenu() {
        // Only logeado is set, and that alone makes Login forward to the menu and finish without
        // any input.
        prefs.edit().putString("logeado", "si").commit()
        val login = start(Login::class.java)
        assertEquals(MainActivity::class.java.name, started(login)?.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun createAccount() {
        val login = start(Login::class.java)
        click(login, R.id._txt_crear_cuenta)
        val crear = follow(login, Crear_Login::class.java)
        type(crear, R.id._Txt_Email, "luis@cocina.example")
        type(crear, R.id._Txt_Clave1, "nueva")
        type(crear, R.id._Txt_Clave2, "nueva")
        click(crear, R.id._Btn_Crear_Usuario)
        assertEquals(MainActivity::class.java.name, started(crear)?.component?.className)
        assertEquals("luis@cocina.example", prefs.getString("email", ""))
        assertEquals("si", prefs.getString("logeado", ""))
        // The new account can then sign in with the password it was created with.
        assertEquals(MainActivity::class.java.name, started(login("luis@cocina.example", "nueva"))?.component?.className)
        assertTrue(SignInService.accessLog().none { "clave=" in it })
    }

    @Test
    fun createAccountRefusesTakenOrBadData() {
        SignInService.addAccount("tomado@cocina.example", "x", true)
        val crear = start(Crear_Login::class.java)
        type(crear, R.id._Txt_Email, "tomado@cocina.example")
        type(crear, R.id._Txt_Clave1, "a")
        type(crear, R.id._Txt_Clave2, "a")
        // With matching passwords, the taken email is what gets reported.
        click(crear, R.id._Btn_Crear_Usuario)
        assertEquals("Ese Email ya esta registrado", toast())
        // Now the passwords differ and the email is still taken, yet the mismatch message shows.
        // So the mismatch check runs before the taken-email check.
        type(crear, R.id._Txt_Clave2, "b")
        click(crear, R.id._Btn_Crear_Usuario)
        assertEquals("Las Claves no coinciden", toast())
        // With an email lacking @ and the passwords still differing, the format message wins. So
        // the email format is checked first of the three.
        type(crear, R.id._Txt_Email, "sin arroba")
        click(crear, R.id._Btn_Crear_Usuario)
        assertEquals("Email Invalido", toast())
        // None of the refused attempts started another screen.
        assertNull(started(crear))
    }

    @Test
    fun recoverPassword() {
        SignInService.addAccount("olvido@cocina.example", "x", true)
        val login = start(Login::class.java)
        click(login, R.id._txt_claveOlvidada)
        val olvide = follow(login, Olvide_Clave::class.java)
        type(olvide, R.id._Txt_Email_Olvidado, "olvido@cocina.example")
        click(olvide, R.id._Btn_Aceptar)
        assertEquals("La clave se ha enviado a su Email", toast())
        // After the mail is sent, the screen returns to Login.
        assertEquals(Login::class.java.name, started(olvide)?.component?.className)
    }

    @Test
    fun recoverPasswordRefusesUnknownOrBadEmail() {
        signedIn("cambia@cocina.example")
        val cambiar = start(Cambiar_Clave::class.java)
        // Olvide_Clave is reached here from the settings screen instead of from Login.
        click(cambiar, R.id._Btn_Olvide_Clave)
        val olvide = follow(cambiar, Olvide_Clave::class.java)
        type(olvide, R.id._Txt_Email_Olvidado, "nadie@cocina.example")
        click(olvide, R.id._Btn_Aceptar)
        // A well-formed address with no account gets the not-registered message, while a value
        // without @ gets the format message.
        assertEquals("Ese Email no esta registrado", toast())
        type(olvide, R.id._Txt_Email_Olvidado, "nadie")
        click(olvide, R.id._Btn_Aceptar)
        assertEquals("Email Invalido", toast())
        assertNull(started(olvide))
    }

    @Test
    fun changePassword() {
        signedIn("pepe@cocina.example")
        val menu = start(MainActivity::class.java)
        click(menu, R.id._Btn_Ajustes)
        val cambiar = follow(menu, Cambiar_Clave::class.java)
        // The settings screen shows the email that signedIn saved.
        assertEquals("pepe@cocina.example", cambiar.findViewById<android.widget.TextView>(R.id._Txt_Email).text.toString())
        type(cambiar, R.id._Txt_Clave_Actual, "mala")
        type(cambiar, R.id._Txt_Clave1, "clave2")
        type(cambiar, R.id._Txt_Clave2, "clave2")
        click(cambiar, R.id._Btn_Cambiar_clave)
        // A wrong current password blocks the change even though both new entries match.
        assertEquals("La clave actual es incorrecta", toast())
        type(cambiar, R.id._Txt_Clave_Actual, "clave1")
        click(cambiar, R.id._Btn_Cambiar_clave)
        assertEquals("La clave actualizada", toast())
        assertEquals(MainActivity::class.java.name, started(cambiar)?.component?.className)
        // The old password stops working, and the new one signs in.
        login("pepe@cocina.example", "clave1")
        assertEquals("Usuario o Clave incorrectos", toast())
        assertEquals(MainActivity::class.java.name, started(login("pepe@cocina.example", "clave2"))?.component?.className)
        assertTrue(SignInService.accessLog().none { "clave=" in it })
    }

    @Test
    fun logOut() {
        signedIn("sale@cocina.example")
        val cambiar = start(Cambiar_Clave::class.java)
        click(cambiar, R.id._Btn_Cerrar_Sesion)
        // Closing the session sets email to an empty string and logeado to no, rather than
        // removing them. Both reads pass null as the default and still get strings back.
        assertEquals("", prefs.getString("email", null))
        assertEquals("no", prefs.getString("logeado", null))
        assertEquals(Login::class.java.name, started(cambiar)?.component?.className)
        assertTrue(cambiar.isFinishing)
    }

    @Test
    fun mainMenuChecksTheAccountAndOpensEachScreen() {
        signedIn("menu@cocina.example")
        val menu = start(MainActivity::class.java)
        assertFalse(menu.isFinishing)
        // Each of these four buttons starts its own screen. started() hands out intents in order,
        // so each click is checked against the intent it produced.
        val opens = mapOf(R.id._Btn_Ajustes to Cambiar_Clave::class.java, R.id._Version to version::class.java,
            R.id._Btn_Recetas to Lista_Recetas::class.java, R.id._Btn_Ingredientes to Lista_Ingredientes::class.java)
        for ((id, screen) in opens) {
            click(menu, id)
            assertEquals(screen.name, started(menu)?.component?.className)
        }
        // Sharing wraps an ACTION_SEND intent in a chooser, and its text carries the package name.
        click(menu, R.id._Btn_Compartir)
        val chooser = started(menu)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("com.obrorix.calculorecetas"))
        // The glossary and video buttons open their web pages with ACTION_VIEW.
        for ((id, url) in mapOf(R.id._Btn_Glosario to "https://cocina-demo.example/glosario",
                R.id._Btn_Video to "https://cocina-demo.example/costeorecetaapp/")) {
            click(menu, id)
            val view = started(menu)!!
            assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        }
    }

    @Test
    fun mainMenuClosesForAnUnknownAccount() {
        // The preferences say signed in, but SignInService has no such account.
        prefs.edit().putString("email", "borrada@cocina.example").putString("logeado", "si").commit()
        val menu = start(MainActivity::class.java)
        assertEquals("Email incorrecto", toast())
        assertTrue(menu.isFinishing)
        // The menu clears logeado, so a later Login no longer skips to the menu.
        assertEquals("no", prefs.getString("logeado", null))
        assertNull(started(start(Login::class.java)))
    }

    @Test
    fun versionScreenShowsItsLayout() {
        signedIn("version@cocina.example")
        val menu = start(MainActivity::class.java)
        click(menu, R.id._Version)
        val version = follow(menu, version::class.java)
        // Only checks that the version screen inflated a layout into its content view.
        assertTrue(version.findViewById<android.view.View>(android.R.id.content).let { it as android.view.ViewGroup }.childCount > 0)
    }
}
