/*
 * Handles the three tappable views of Login, choosing the action by the code given at
 * construction: 0 opens Olvide_Clave, 1 opens Crear_Login and 2 starts a sign-in. onClick casts
 * the stored instance to Login on every tap, so it must be one, and any other code does nothing.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import java.net.URLEncoder

class LoginClickListener : View.OnClickListener {

    private val _instance: Any
    private val _tipo: Int

    constructor( tipo: Int, instance: Any ) {
        this._tipo = tipo
        this._instance = instance
    }

    override fun onClick(view: View?) {

        val instance: Login = _instance as Login;
        when( _tipo ) {

            0 -> {
                val intent = Intent( instance, Olvide_Clave::class.java)
                instance.startActivity(intent)
            }

            1 -> {
                val intent = Intent( instance, Crear_Login::class.java)
                instance.startActivity(intent)
            }

            2 -> {
                var _email = instance.findViewById<TextInputEditText>( R.id._Txt_Email )
                // Only emptiness is checked here, and both fields are read again below when the
                // URL is built.
                var _flag_email = _email.text.toString() != ""
                var _clave = instance.findViewById<TextInputEditText>( R.id._Txt_Clave )
                var _flag_clave = _clave.text.toString() != ""

                if(_flag_email && _flag_clave){

                    Toast.makeText(instance, "Conectando...", Toast.LENGTH_SHORT).show()
                    val task =
                        instance.LoginTask()
                    task.execute(
                        instance.baseUrl + "login.php?correo=" +
                                URLEncoder.encode( instance.findViewById<TextInputEditText>( R.id._Txt_Email ).text.toString(), "UTF-8" )
                                + "&clave=" + URLEncoder.encode( instance.findViewById<TextInputEditText>( R.id._Txt_Clave ).text.toString(), "UTF-8" )
                    )


                }else{
                    Toast.makeText(instance, "Datos incompletos", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
}
