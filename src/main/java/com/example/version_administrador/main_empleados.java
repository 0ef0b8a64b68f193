/*
 * Runs the employee login screen: the button handler checks that both fields are filled, then
 * hiloLogin sends the DNI and password as JSON in a POST and reads the reply's STATUS and MESSAGE.
 * A SUCCESS reply either opens the menu directly or, when MESSAGE is CHANGE_REQUIRED, first opens
 * a modal dialog whose Guardar button validates a new password and sends it through
 * hiloCambiarPassword. Both requests follow the same pattern: tareaSegundoPlano returns null, an
 * ERROR_RED text or the raw body, and finHilo is written to tell those three cases apart. irAlMenu
 * is the single exit into the menu after a login or a completed password change.
 */
package com.example.version_administrador;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class main_empleados extends AppCompatActivity {

    EditText edt_dni, edt_password;
    Button btn_login;
    /**
     * progressBar and btn_login change together: the bar is shown and the button disabled before a
     * request, and finHilo restores both before it looks at the outcome.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_empleados);

        // Vinculación de vistas
        edt_dni      = findViewById(R.id.edt_dni);
        edt_password = findViewById(R.id.edt_password);
        btn_login    = findViewById(R.id.btn_login);
        progressBar  = findViewById(R.id.progressBar);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the DNI is trimmed; the password is sent exactly as typed, so a password of
                // only spaces passes the empty check below.
                String dni  = edt_dni.getText().toString().trim();
                String pass = edt_password.getText().toString();

                // Validación rápida antes de llamar a la API
                if (dni.isEmpty()) {
                    Toast.makeText(main_empleados.this, "Por favor, introduce tu DNI",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pass.isEmpty()) {
                    Toast.makeText(main_empleados.this, "Por favor, introduce tu contraseña",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Mostrar progreso y deshabilitar botón mientras se conecta
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the button stops a second tap from starting another login while one is
                // pending; finHilo turns it back on for every result.
                btn_login.setEnabled(false);

                hiloLogin(dni, pass);
            }
        });
    }

    // =========================================================================
    // LLAMADA AL SERVIDOR — LOGIN
    // =========================================================================
    private void hiloLogin(String dni, String password) {
        Hilo tareaLogin = new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                progressBar.setVisibility(View.GONE);
                btn_login.setEnabled(true);

                // null means the server answered with a status other than 200, and an empty string
                // means a 200 with no body; both get the same generic message.
                if (resultado == null || resultado.isEmpty()) {
                    Toast.makeText(main_empleados.this,
                            "Error de conexión con el servidor",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // This prefix is only produced by the catch in tareaSegundoPlano, so the toast
                // shows the exception text; a null exception message still yields "ERROR_RED:
                // null" and matches here.
                if (resultado.startsWith("ERROR_RED")) {
                    Toast.makeText(main_empleados.this, resultado, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    JSONObject json = new JSONObject(resultado.trim());

                    // Uppercase keys win, then lowercase, then a default: {"status":"success"}
                    // gives "success", which passes the case-insensitive check, while a reply with
                    // neither key gives FAIL.
                    String status  = json.optString("STATUS",  json.optString("status",  "FAIL"));
                    String message = json.optString("MESSAGE", json.optString("message", ""));

                    if ("SUCCESS".equalsIgnoreCase(status)) {

                        // Primer acceso: el servidor exige cambiar la contraseña antes de entrar
                        boolean cambioRequerido = "CHANGE_REQUIRED".equals(message);

                        if (cambioRequerido) {
                            mostrarDialogoCambioObligatorio(dni);
                        } else {
                            irAlMenu(dni);
                        }

                    } else {
                        // An empty or missing MESSAGE falls back to the fixed credentials text;
                        // otherwise the server's own message is shown.
                        Toast.makeText(main_empleados.this,
                                message.isEmpty() ? "Credenciales incorrectas" : message,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not JSON, such as a 200-character HTML error page, is shown
                    // as its first 60 characters followed by an ellipsis.
                    Toast.makeText(main_empleados.this,
                            "Error inesperado: "
                                    + (resultado.length() > 60
                                    ? resultado.substring(0, 60) + "…"
                                    : resultado),
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                HttpURLConnection conexion = null;
                try {
                    // The action query parameter selects the login operation on the same script
                    // that hiloCambiarPassword calls with a different action.
                    URL url = new URL("https://empresa-demo.example/admin/gestionar_acceso_empleados.php?action=login_empleado");
                    conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestMethod("POST");
                    conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conexion.setDoOutput(true);
                    // Connect and read limits are 7000 ms each, so a stalled server can hold the
                    // spinner for about 14 seconds before the catch returns an ERROR_RED text.
                    conexion.setConnectTimeout(7000);
                    conexion.setReadTimeout(7000);

                    // Body con los datos de login
                    JSONObject body = new JSONObject();
                    body.put("dni",      dni);
                    body.put("password", password);

                    // The body is encoded as UTF-8 to match the charset declared in the
                    // Content-Type header, so accented characters survive.
                    byte[] datos = body.toString().getBytes(StandardCharsets.UTF_8);
                    OutputStream os = conexion.getOutputStream();
                    os.write(datos);
                    os.close();

                    // Any other code, including 201 or 401, returns null without reading the error
                    // body, and finHilo then reports a connection error.
                    if (conexion.getResponseCode() != 200) return null;

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conexion.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String linea;
                    while ((linea = reader.readLine()) != null) sb.append(linea);
                    reader.close();
                    return sb.toString();

                } catch (Exception e) {
                    return "ERROR_RED: " + e.getMessage();
                } finally {
                    // Running disconnect in finally releases the connection on the success,
                    // non-200 and exception paths alike.
                    if (conexion != null) conexion.disconnect();
                }
            }
        };

        tareaLogin.lanzarHilo();
    }

    // =========================================================================
    // DIÁLOGO DE CAMBIO DE CONTRASEÑA OBLIGATORIO (primer acceso)
    // =========================================================================
    private void mostrarDialogoCambioObligatorio(String dni) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 24 dp in pixels: at density 2.0 this gives 48 px on the sides, 24 px at the
        // top, and the same 24 px as the confirm field's top margin.
        int padding = (int)(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);

        EditText edtNueva = new EditText(this);
        edtNueva.setHint("Nueva contraseña");
        edtNueva.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(edtNueva);

        EditText edtConfirm = new EditText(this);
        edtConfirm.setHint("Confirmar nueva contraseña");
        edtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        edtConfirm.setLayoutParams(lp);
        layout.addView(edtConfirm);

        // Se crea el diálogo; el botón Guardar se enlaza en OnShowListener
        // para poder validar sin cerrar el diálogo si hay errores
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Cambio de contraseña obligatorio")
                .setMessage("Es tu primer acceso. Debes establecer una nueva contraseña para continuar.")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("GUARDAR", null)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Cancelling only closes the dialog and leaves the user on the login
                        // screen without entering; since the dialog is not cancelable, this and a
                        // successful save are the only ways to close it.
                        d.dismiss();
                    }
                })
                .create();

        final String dniLocal = dni;

        dialog.setOnShowListener(dlgInterface -> {
            // The positive button can only be fetched once the dialog is shown, which is why its
            // listener is attached here.
            Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Setting the button's own listener replaces the default behaviour of dismissing on
            // click, so a failed check keeps the dialog open with the typed values.
            btnGuardar.setOnClickListener(v -> {
                String nueva  = edtNueva.getText().toString().trim();
                String confirm = edtConfirm.getText().toString().trim();

                if (nueva.isEmpty() || confirm.isEmpty()) {
                    Toast.makeText(this, "Rellena ambos campos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is measured after trimming: "  abc12 " becomes "abc12", five characters,
                // and is rejected.
                if (nueva.length() < 6) {
                    Toast.makeText(this, "La contraseña debe tener al menos 6 caracteres",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!nueva.equals(confirm)) {
                    Toast.makeText(this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guardar stays disabled until the request's finHilo turns it back on, preventing
                // duplicate change requests.
                btnGuardar.setEnabled(false);
                hiloCambiarPassword(dniLocal, nueva, dialog);
            });
        });

        dialog.show();
    }

    // =========================================================================
    // LLAMADA AL SERVIDOR — CAMBIAR CONTRASEÑA (primer acceso)
    // =========================================================================
    private void hiloCambiarPassword(String dni, String nuevaPassword, AlertDialog dialog) {
        Hilo tareaCambio = new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                // Rehabilitar el botón del diálogo por si hay que reintentar
                Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The null check guards the case where the dialog no longer has its button when
                // the reply arrives.
                if (btnGuardar != null) btnGuardar.setEnabled(true);

                // Here null and ERROR_RED share one message; an empty body reaches the JSON
                // parser, fails, and ends in the unexpected-error toast.
                if (resultado == null || resultado.startsWith("ERROR_RED")) {
                    Toast.makeText(main_empleados.this,
                            "Error de conexión al cambiar la contraseña. Inténtalo de nuevo.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    JSONObject json   = new JSONObject(resultado.trim());
                    String status     = json.optString("STATUS",  json.optString("status",  "FAIL"));

                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        Toast.makeText(main_empleados.this, "¡Contraseña cambiada correctamente!",
                                Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before irAlMenu, which finishes this activity
                        // right after opening the menu.
                        dialog.dismiss();
                        irAlMenu(dni);
                    } else {
                        // MESSAGE is only read on failure, with the same uppercase-then-lowercase
                        // lookup and a fixed fallback text.
                        String message = json.optString("MESSAGE",
                                json.optString("message", "Error al cambiar la contraseña"));
                        Toast.makeText(main_empleados.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(main_empleados.this,
                            "Error inesperado al procesar la respuesta",
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                HttpURLConnection conexion = null;
                try {
                    URL url = new URL("https://empresa-demo.example/admin/gestionar_acceso_empleados.php?action=cambiar_password");
                    conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestMethod("POST");
                    conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conexion.setDoOutput(true);
                    conexion.setConnectTimeout(7000);
                    conexion.setReadTimeout(7000);

                    JSONObject body = new JSONObject();
                    body.put("dni",             dni);
                    // Only the DNI and the new password are sent; the request carries no current
                    // password.
                    body.put("nueva_password",   nuevaPassword);

                    byte[] datos = body.toString().getBytes(StandardCharsets.UTF_8);
                    OutputStream os = conexion.getOutputStream();
                    os.write(datos);
                    os.close();

                    if (conexion.getResponseCode() != 200) return null;

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conexion.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String linea;
                    while ((linea = reader.readLine()) != null) sb.append(linea);
                    reader.close();
                    return sb.toString();

                } catch (Exception e) {
                    return "ERROR_RED: " + e.getMessage();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
            }
        };

        tareaCambio.lanzarHilo();
    }

    // =========================================================================
    // NAVEGACIÓN AL MENÚ PRINCIPAL
    // =========================================================================
    private void irAlMenu(String dni) {
        // The DNI goes to SessionManager before navigation so that menuEmpleado can recover it
        // when its intent carries no DNI_EMPLEADO extra.
        SessionManager.guardarEmpleado(this, dni);
        Intent intent = new Intent(main_empleados.this, menuEmpleado.class);
        intent.putExtra("DNI_EMPLEADO", dni);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the menu does not
        // return here.
        finish();
    }
}
