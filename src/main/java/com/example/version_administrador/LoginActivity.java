/*
 * Admin login. The button sends the trimmed user and password as a JSON body in a POST to
 * Web_service.URL_login_admin. On a success status with a data object, the superadmin flag,
 * company id and company name are stored through SessionManager and passed as extras to
 * MainActivity, and this screen finishes. Any other response shows the server message or a default
 * text.
 */
package com.example.version_administrador;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** Acceso de administradores: usuario y contraseña contra login_admin.php. */
public class LoginActivity extends AppCompatActivity {

    EditText etUsuario, etPassword;
    Button btnEntrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsuario  = findViewById(R.id.et_usuario_login);
        etPassword = findViewById(R.id.et_password_login);
        btnEntrar  = findViewById(R.id.btn_entrar_login);

        btnEntrar.setOnClickListener(v -> iniciarSesion());
    }

    private void iniciarSesion() {
        String usuario  = etUsuario.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Empty fields return before the button is disabled, so the user can correct them and
        // press again.
        if (usuario.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Escribe el usuario y la contraseña", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request is in flight to avoid duplicate logins; both the response and
        // the error callbacks re-enable it.
        btnEntrar.setEnabled(false);

        JSONObject body = new JSONObject();
        // JSONObject.put only throws for a null key or a non-finite number, so with these string
        // values the catch is not expected to run.
        try {
            body.put("usuario", usuario);
            body.put("password", password);
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.POST,
                Web_service.URL_login_admin,
                body,
                response -> {
                    btnEntrar.setEnabled(true);

                    String status = response.optString(Web_service.JSON.STATUS);
                    JSONObject data = response.optJSONObject(Web_service.JSON.DATA);

                    // A success status without a data object still counts as a failed login.
                    // Missing fields default to 0 or to an empty string, so those defaults reach
                    // the session and the extras as real values.
                    if (Web_service.JSON.SUCCESS.equalsIgnoreCase(status) && data != null) {
                        int isSuperadmin     = data.optInt("is_superadmin", 0);
                        int idEmpresa        = data.optInt("id_empresa", 0);
                        String nombreEmpresa = data.optString("nombre_empresa", "");

                        SessionManager.guardarAdmin(this, usuario, isSuperadmin, idEmpresa, nombreEmpresa);

                        Intent i = new Intent(this, MainActivity.class);
                        i.putExtra("IS_SUPERADMIN",  isSuperadmin);
                        i.putExtra("ID_EMPRESA",     idEmpresa);
                        i.putExtra("USUARIO",        usuario);
                        i.putExtra("NOMBRE_EMPRESA", nombreEmpresa);
                        startActivity(i);
                        // Finishing removes the login from the back stack, so back from the menu
                        // does not return here.
                        finish();
                    } else {
                        String mensaje = response.optString(Web_service.JSON.MESSAGE, "Usuario o contraseña incorrectos");
                        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    btnEntrar.setEnabled(true);
                    Toast.makeText(this, "Error de red al iniciar sesión", Toast.LENGTH_SHORT).show();
                }
        );

        req.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }
}
