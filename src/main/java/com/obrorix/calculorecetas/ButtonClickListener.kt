/*
 * Routes clicks from the three buttons of Cambiar_Clave by a numeric action code. Code 0 opens the
 * forgotten-password screen, 1 logs the user out and 2 checks the password fields and starts the
 * update request. The listener holds the activity so it can read its views, shared preferences,
 * base URL and inner task. The server's reply is handled by that task, not here.
 */
package com.obrorix.calculorecetas

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import java.net.URLEncoder

/**
 * The action codes 0 to 2 are assigned in Cambiar_Clave.onCreate; any other value makes a click do
 * nothing, because the when has no else branch.
 */
class ButtonClickListener(private val action: Int, private val activity: Cambiar_Clave) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent:Intent
        when(action){
            0 -> {
                intent = Intent(
                    activity, Olvide_Clave::class.java
                )
                // With CLEAR_TOP, if the target activity is already in the back stack, the
                // activities above it are finished instead of a second copy being stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
            }
            1 -> {
                // Logging out overwrites the same keys that Crear_Login sets on sign-up: the email
                // becomes empty and the flag goes from "si" to "no". commit writes synchronously,
                // so Login sees the new values.
                val prefs_guardar = activity.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                val editor = prefs_guardar.edit()
                editor.putString("email", "")
                editor.putString("logeado", "no")
                editor.commit()
                intent = Intent(activity, Login::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                // Finishing this screen keeps Back on Login from returning to it.
                activity.finish()
            }
            2 -> {
                // The checks run in order: the current password is non-empty, the two new entries
                // are equal, and then both are non-empty; the request is sent only when all three
                // pass.
                if (activity.findViewById<TextInputEditText>(R.id._Txt_Clave_Actual).text.toString() != "") {
                    if (activity.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString() ==
                        activity.findViewById<TextInputEditText>(R.id._Txt_Clave2).text.toString()
                    ) {
                        // Chequeo de requisitos para verificar seteo previo a envio
                        val correctoJava = activity.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString() != ""
                        if (activity.findViewById<TextInputEditText>(R.id._Txt_Clave2).text.toString() != "" && correctoJava) {
                            val task = activity.PasswordUpdateTask()
                            // Each value is URL-encoded as UTF-8 so that & or = inside a password
                            // cannot split the query; for example "a&b" is sent as "a%26b". The
                            // email comes from the TextView that onCreate filled from preferences.
                            task.execute("${activity.baseUrl}cambio_clave.php?correo=${URLEncoder.encode(activity.findViewById<TextView>(R.id._Txt_Email).text.toString(), "UTF-8")}&clave=${URLEncoder.encode(activity.findViewById<TextInputEditText>(R.id._Txt_Clave_Actual).text.toString(), "UTF-8")}&clave_nueva=${URLEncoder.encode(activity.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString(), "UTF-8")}")
                        } else {
                            Toast.makeText(activity, "Datos incompletos", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        var msg = "La Clave nueva no coinciden"
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    var msg="Clave nueva vacia"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
}
