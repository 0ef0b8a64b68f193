/*
 * Shows one employee's record for editing and writes it back to a server. onCreate needs the
 * DNI_EMPLEADO extra and closes the screen at once without it. Otherwise it wires both date views
 * to a date picker and the save button to enviarDatosServidor, then starts cargarDatosEmpleado.
 * The load sends a GET in a Hilo task, fills the form from the first record returned and keeps
 * that record in empleadoCargado. The save checks the form, sends the form fields plus the keys
 * copied from empleadoCargado as a JSON PUT, and closes the screen when the server answers with a
 * success status.
 */
package com.example.version_administrador;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each Hilo task here is built with a finHilo callback and an overridden tareaSegundoPlano, then
 * started with lanzarHilo; the network work sits in tareaSegundoPlano and the view updates in
 * finHilo.
 */
public class datos_empleados_activity extends AppCompatActivity {

    // --- VARIABLES DE LA INTERFAZ GRÁFICA ---
    EditText edt_nombre, edt_apellidos, edt_ss, edt_tlf, edt_email;
    /**
     * Both date views hold year-month-day text with two-digit month and day, whether it comes from
     * the load or from the picker, and their text is sent as it stands; empty means no date.
     */
    TextView tv_fechaNac, tv_fechaAlta;
    /**
     * Disabled and relabelled while a save runs, so a second tap cannot start a parallel PUT;
     * finHilo restores it on every outcome.
     */
    Button btn_guardar;

    // Aquí guardamos el DNI que llega en el intent
    String dniEmpleado;

    // El registro cargado al abrir, para devolver sin cambios los campos que el formulario no tiene
    JSONObject empleadoCargado = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_empleados);

        // 1. Conectamos las vistas de la interfaz con nuestras variables de Java
        edt_nombre = findViewById(R.id.edt_nombre);
        edt_apellidos = findViewById(R.id.edt_apellidos);
        edt_ss = findViewById(R.id.edt_ss);
        edt_tlf = findViewById(R.id.edt_tlf);
        edt_email = findViewById(R.id.edt_email);
        tv_fechaNac = findViewById(R.id.tv_fechaNac);
        tv_fechaAlta = findViewById(R.id.tv_fechaAlta);
        btn_guardar = findViewById(R.id.btn_guardar);

        // 2. Recogemos el intent con el que se ha abierto la pantalla
        Intent intent = getIntent();

        // 3. COMPROBAMOS QUE TENEMOS EL DNI.
        // Sin DNI no tenemos a quién cargar, así que mostramos error y cerramos.
        if (intent != null && intent.hasExtra("DNI_EMPLEADO")) {
            // hasExtra only checks the key, so dniEmpleado can still be null if the extra was
            // stored as null.
            dniEmpleado = intent.getStringExtra("DNI_EMPLEADO"); // Guardamos el DNI

            // --- CONFIGURAMOS LOS BOTONES ---
            // Las fechas abren un calendario emergente al pulsarlas
            tv_fechaNac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarDatePicker(tv_fechaNac);
                }
            });

            tv_fechaAlta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarDatePicker(tv_fechaAlta);
                }
            });

            // Cuando le den a GUARDAR, llamamos a nuestra función que conecta con el PHP
            btn_guardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before the load has finished sends whatever the fields hold at that
                    // moment, with empty values for the keys copied from empleadoCargado.
                    enviarDatosServidor();
                }
            });

            // Nada más abrirse la pantalla, pedimos al PHP los datos de este DNI
            // para rellenar los cuadros de texto.
            cargarDatosEmpleado();

        } else {
            Toast.makeText(this, "Error de seguridad: DNI no encontrado", Toast.LENGTH_LONG).show();
            // Nothing else runs in this branch, so no listener or request is set up without a DNI.
            finish();
        }
    }

    // --- FUNCIÓN PARA CARGAR DATOS AL ABRIR LA PANTALLA ---
    private void cargarDatosEmpleado() {
        // Any failure (null or empty body, status other than SUCCESS, missing or empty data, bad
        // JSON) leaves the fields as they were; a failed request and bad JSON are also told to the
        // user.
        Hilo tareaCargar = new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                // tareaSegundoPlano below returns null for any non-200 status or exception, so
                // this catches both network and HTTP failures.
                if (resultado == null || resultado.isEmpty()) {
                    Toast.makeText(datos_empleados_activity.this, "No se pudieron cargar los datos", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(resultado.trim());
                    // The key may be lower or upper case; lower case wins when both exist, and a
                    // reply with neither counts as a failure.
                    String status = "FAIL";
                    if (jsonResponse.has("status")) status = jsonResponse.optString("status");
                    else if (jsonResponse.has("STATUS")) status = jsonResponse.optString("STATUS");

                    // Any other status, including the FAIL default, ends here with no message and
                    // leaves the form as it was.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Object dataObj = null;
                        // A data value that is an object or a string fails the instanceof check
                        // below and is ignored without a message.
                        if (jsonResponse.has("data")) dataObj = jsonResponse.opt("data");
                        else if (jsonResponse.has("DATA")) dataObj = jsonResponse.opt("DATA");

                        // Verificamos si nos ha devuelto una lista
                        if (dataObj instanceof JSONArray) {
                            JSONArray dataArray = (JSONArray) dataObj;
                            // An empty array leaves the form and empleadoCargado untouched; with
                            // several records only index 0 is used.
                            if (dataArray.length() > 0) {
                                // Cogemos al primer empleado de la lista devuelta
                                JSONObject empleado = dataArray.getJSONObject(0);
                                // Stored before the fields are filled so that the save can copy
                                // back estado, invierno, verano, salas, nc and ncb.
                                empleadoCargado = empleado;

                                // Rellenamos los EditText con los datos recibidos
                                edt_nombre.setText(empleado.optString("nombre", ""));
                                edt_apellidos.setText(empleado.optString("apellidos", ""));
                                edt_ss.setText(empleado.optString("ss", ""));

                                // El teléfono puede venir como "telefono" o como "tlf"
                                String telefono = empleado.optString("telefono", "");
                                // optString gives the empty default when telefono is missing, so
                                // both a missing and an empty telefono fall back to tlf.
                                if (telefono.isEmpty()) telefono = empleado.optString("tlf", "");
                                edt_tlf.setText(telefono);

                                edt_email.setText(empleado.optString("email", ""));

                                // Nos quedamos solo con la fecha: si viene "1990-05-12T00:00:00", usamos "1990-05-12"
                                String fechaNac = empleado.optString("fecha_nacimiento", "");
                                if (fechaNac.contains("T")) {
                                    // Values without a T, such as a plain year-month-day, skip
                                    // this step and are shown unchanged.
                                    fechaNac = fechaNac.split("T")[0];
                                }
                                // Las fechas vacías o por defecto se dejan en blanco en pantalla
                                if (fechaNac.isEmpty() || fechaNac.equals("1900-01-01") || fechaNac.equals("0000-00-00")) {
                                    // Blanking a sentinel here means a later save sends an empty
                                    // fecha_nacimiento instead of the value it was loaded with.
                                    tv_fechaNac.setText("");
                                } else {
                                    tv_fechaNac.setText(fechaNac);
                                }

                                String fechaAlta = empleado.optString("fecha_alta", "");
                                if (fechaAlta.contains("T")) {
                                    fechaAlta = fechaAlta.split("T")[0];
                                }
                                // Las fechas vacías o por defecto se dejan en blanco en pantalla
                                if (fechaAlta.isEmpty() || fechaAlta.equals("1900-01-01") || fechaAlta.equals("0000-00-00")) {
                                    // Same rule as the birth date, so a sentinel fecha_alta is
                                    // also saved back as an empty string unless a date is picked.
                                    tv_fechaAlta.setText("");
                                } else {
                                    tv_fechaAlta.setText(fechaAlta);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are logged and told; the fields keep whatever they held before.
                    e.printStackTrace();
                    Toast.makeText(datos_empleados_activity.this, "No se pudieron cargar los datos", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                // The DNI is appended to the query string as it stands.
                String urlGET = "https://servidor-empresa.example/admin/empleados.php?dni=" + dniEmpleado;
                HttpURLConnection conexion = null;
                try {
                    URL url = new URL(urlGET);
                    conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestMethod("GET");

                    // Each timeout is 5000 ms, so a stalled connect or a stalled read gives up
                    // after about five seconds and the task returns null.
                    conexion.setConnectTimeout(5000);
                    conexion.setReadTimeout(5000);

                    int responseCode = conexion.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader lectura = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                        StringBuilder respuesta = new StringBuilder();
                        String linea;
                        // readLine drops the line breaks, so a multi-line body is joined into a
                        // single line; for JSON this does not change the parsed result.
                        while ((linea = lectura.readLine()) != null) {
                            respuesta.append(linea);
                        }
                        lectura.close();
                        return respuesta.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This also runs after the return inside try, so the connection is released on
                    // every path.
                    if (conexion != null) conexion.disconnect();
                }
                return null;
            }
        };
        tareaCargar.lanzarHilo();
    }

    // --- NUESTRA HERRAMIENTA PARA CALENDARIOS ---
    private void mostrarDatePicker(TextView tv_fecha) {
        // The dialog always opens on today's date, whatever the view already shows.
        Calendar calendario = Calendar.getInstance();
        int ahno = calendario.get(Calendar.YEAR);
        int mes = calendario.get(Calendar.MONTH);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, so January arrives as 0 and becomes 1
                        // here.
                        int mesReal = monthOfYear + 1;
                        String diaFormateado = (dayOfMonth < 10) ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        String mesFormateado = (mesReal < 10) ? "0" + mesReal : String.valueOf(mesReal);
                        // Example: picking the 7th of January in year Y gives monthOfYear 0,
                        // mesReal 1 and the text Y-01-07, the same shape that the load puts in
                        // these views.
                        String fechaMySQL = year + "-" + mesFormateado + "-" + diaFormateado;
                        tv_fecha.setText(fechaMySQL);
                    }
                }, ahno, mes, dia);

        datePickerDialog.show();
    }

    // --- ENVÍO DE LOS DATOS AL SERVIDOR ---
    private void enviarDatosServidor() {
        // All seven values are trimmed and captured here on the calling thread; the background
        // task reads these locals, not the views.
        String nombre = edt_nombre.getText().toString().trim();
        String apellidos = edt_apellidos.getText().toString().trim();
        String ss = edt_ss.getText().toString().trim();
        String tlf = edt_tlf.getText().toString().trim();
        String email = edt_email.getText().toString().trim();
        String fechaNac = tv_fechaNac.getText().toString().trim();
        String fechaAlta = tv_fechaAlta.getText().toString().trim();

        // SS, email and both dates may be left empty, in which case they are sent as empty
        // strings.
        if (nombre.isEmpty() || apellidos.isEmpty() || tlf.isEmpty()) {
            Toast.makeText(this, "Por favor, rellena al menos Nombre, Apellidos y Teléfono", Toast.LENGTH_SHORT).show();
            return;
        }

        btn_guardar.setEnabled(false);
        btn_guardar.setText("GUARDANDO...");

        Hilo tareaGuardar = new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                // Restored before the result is checked, so the button becomes usable again after
                // any outcome, failures included.
                btn_guardar.setEnabled(true);
                btn_guardar.setText("GUARDAR DATOS");

                // A null here comes from a non-200 status or an exception in the PUT below.
                if (resultado == null || resultado.isEmpty()) {
                    Toast.makeText(datos_empleados_activity.this, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(resultado.trim());
                    String status = "FAIL";

                    if (jsonResponse.has("status")) status = jsonResponse.optString("status");
                    else if (jsonResponse.has("STATUS")) status = jsonResponse.optString("STATUS");

                    // Only a success status closes the screen; any other status keeps the form
                    // filled so the user can try again.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Toast.makeText(datos_empleados_activity.this, "Datos guardados correctamente", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // The error text comes from the first of message, MESSAGE, data or DATA
                        // that exists; if none exists, the generic text stays.
                        String mensajeError = "Error al guardar";
                        if (jsonResponse.has("message")) mensajeError = jsonResponse.optString("message");
                        else if (jsonResponse.has("MESSAGE")) mensajeError = jsonResponse.optString("MESSAGE");
                        else if (jsonResponse.has("data")) mensajeError = jsonResponse.optString("data");
                        else if (jsonResponse.has("DATA")) mensajeError = jsonResponse.optString("DATA");

                        Toast.makeText(datos_empleados_activity.this, mensajeError, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(datos_empleados_activity.this, "Error procesando la respuesta", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                HttpURLConnection conexion = null;
                try {
                    // The keys mirror those read on load, except the phone, which is always sent
                    // as telefono even when it was loaded from tlf.
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("dni", dniEmpleado);
                    jsonBody.put("nombre", nombre);
                    jsonBody.put("apellidos", apellidos);
                    jsonBody.put("ss", ss);
                    jsonBody.put("telefono", tlf);
                    jsonBody.put("email", email);
                    jsonBody.put("fecha_nacimiento", fechaNac);
                    jsonBody.put("fecha_alta", fechaAlta);

                    // The form has no fields for these keys, so the values loaded on open are sent
                    // back unchanged.
                    jsonBody.put("estado", empleadoCargado.optString("estado", ""));
                    // empleadoCargado is read when the task runs; if the load failed or has not
                    // finished, it is still the empty object from its declaration and all six keys
                    // go out as empty strings.
                    jsonBody.put("invierno", empleadoCargado.optString("invierno", ""));
                    jsonBody.put("verano", empleadoCargado.optString("verano", ""));
                    jsonBody.put("salas", empleadoCargado.optString("salas", ""));
                    jsonBody.put("nc", empleadoCargado.optString("nc", ""));
                    jsonBody.put("ncb", empleadoCargado.optString("ncb", ""));

                    String dataJsonString = jsonBody.toString();

                    String urlString = "https://servidor-empresa.example/admin/empleados.php";

                    URL url = new URL(urlString);
                    conexion = (HttpURLConnection) url.openConnection();

                    // A PUT to the same endpoint that the load reads with GET; here the DNI
                    // travels in the body, not in the URL.
                    conexion.setRequestMethod("PUT");

                    conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conexion.setRequestProperty("Accept", "application/json");
                    // Output must be enabled before getOutputStream is called, or the body cannot
                    // be written.
                    conexion.setDoOutput(true);

                    conexion.setConnectTimeout(5000);
                    conexion.setReadTimeout(5000);

                    // The body is written in full and closed before getResponseCode, which then
                    // waits for the server's reply.
                    OutputStream os = conexion.getOutputStream();
                    // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                    byte[] input = dataJsonString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                    os.close();

                    int responseCode = conexion.getResponseCode();
                    // Any other status, such as a server error, falls through to return null,
                    // which finHilo reports as a connection error.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader lectura = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                        StringBuilder respuesta = new StringBuilder();
                        String linea;
                        while ((linea = lectura.readLine()) != null) {
                            respuesta.append(linea);
                        }
                        lectura.close();
                        return respuesta.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return null;
            }
        };

        tareaGuardar.lanzarHilo();
    }
}
