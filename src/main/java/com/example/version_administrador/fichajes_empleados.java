/*
 * Records a clock-in for one employee, tagged with the device's location. onCreate needs the
 * DNI_EMPLEADO extra and closes the screen without it. The register button disables itself and
 * checks the fine-location permission. If the permission is missing, it asks for it and resumes
 * from onRequestPermissionsResult. A fresh high-accuracy fix, or a text saying why there is none,
 * goes to enviarFichaje, which POSTs it with the DNI as JSON in a Hilo task and shows the server's
 * message in green or red.
 */
package com.example.version_administrador;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class fichajes_empleados extends AppCompatActivity {

    /**
     * tvEstadoActual shows the progress text and then the outcome; its colour changes only once a
     * JSON reply has been parsed.
     */
    private TextView tvDniFichaje, tvEstadoActual;
    private Button btnRegistrarFichaje, btnVolverFichaje;
    private ProgressBar progressBar;

    private String dniEmpleado;
    /**
     * Created once in onCreate and reused for every registration.
     */
    private FusedLocationProviderClient fusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fichajes_empleados);

        tvDniFichaje = findViewById(R.id.tvDniFichaje);
        tvEstadoActual = findViewById(R.id.tvEstadoActual);
        btnRegistrarFichaje = findViewById(R.id.btnRegistrarFichaje);
        btnVolverFichaje = findViewById(R.id.btnVolverFichaje);
        progressBar = findViewById(R.id.progressBarFichaje);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("DNI_EMPLEADO")) {
            dniEmpleado = intent.getStringExtra("DNI_EMPLEADO");
            tvDniFichaje.setText("DNI Trabajador: " + dniEmpleado);

            btnVolverFichaje.setOnClickListener(v -> finish());
            // Each tap sends a new clock-in; the button stays disabled until the server replies,
            // so requests cannot overlap.
            btnRegistrarFichaje.setOnClickListener(v -> obtenerUbicacionYFichar());
        } else {
            finish();
        }
    }

    private void obtenerUbicacionYFichar() {
        // From here the button stays disabled and the progress bar visible until finHilo in
        // enviarFichaje runs, including while the permission request is pending.
        btnRegistrarFichaje.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        tvEstadoActual.setText("Calculando ubicación GPS...");

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is what onRequestPermissionsResult matches to resume this flow.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            return;
        }

        // Pide una ubicación actual en lugar de la última guardada
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // location can be null even on success when no fix is available; the
                        // clock-in is still sent, with this text in place of coordinates.
                        String ubicacionString = "GPS sin señal";
                        if (location != null) {
                            // %.4f rounds to four decimals in the default locale, so a latitude of
                            // 12.34567 becomes 12.3457 and the decimal separator may be a comma.
                            ubicacionString = String.format("%.4f, %.4f", location.getLatitude(), location.getLongitude());
                        }
                        enviarFichaje(ubicacionString);
                    }
                }).addOnFailureListener(e -> enviarFichaje("Error al leer sensor GPS"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                obtenerUbicacionYFichar();
            } else {
                Toast.makeText(this, "Permiso GPS denegado. Fichando sin ubicación.", Toast.LENGTH_LONG).show();
                // A denied permission still registers the clock-in, with this text as the
                // location.
                enviarFichaje("Permiso GPS denegado");
            }
        }
    }

    private void enviarFichaje(String ubicacionReal) {
        tvEstadoActual.setText("Conectando al servidor...");

        Hilo tareaFichar = new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                btnRegistrarFichaje.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                // This branch is reached when the body is empty or an exception has no message;
                // other failures arrive here as text.
                if (resultado == null || resultado.isEmpty()) {
                    Toast.makeText(fichajes_empleados.this, "Error de conexión", Toast.LENGTH_SHORT).show();
                    tvEstadoActual.setText("Fallo de red");
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(resultado.trim());
                    // Two reply shapes are accepted: STATUS equal to SUCCESS in any letter case,
                    // or a boolean success set to true.
                    boolean success = jsonResponse.optString("STATUS", "").equalsIgnoreCase("SUCCESS") || jsonResponse.optBoolean("success", false);
                    // MESSAGE wins over mensaje; if neither exists, the generic text is shown.
                    String mensaje = jsonResponse.optString("MESSAGE", jsonResponse.optString("mensaje", "Error desconocido"));

                    if (success) {
                        Toast.makeText(fichajes_empleados.this, "Fichaje correcto", Toast.LENGTH_SHORT).show();
                        // The location is shown only on success, below the server's message.
                        tvEstadoActual.setText(mensaje + "\nEn: " + ubicacionReal);
                        tvEstadoActual.setTextColor(Color.parseColor("#4CAF50"));
                    } else {
                        Toast.makeText(fichajes_empleados.this, mensaje, Toast.LENGTH_LONG).show();
                        tvEstadoActual.setText(mensaje);
                        tvEstadoActual.setTextColor(Color.parseColor("#F44336"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Plain text returned by tareaSegundoPlano, such as an HTTP error or an
                    // exception message, fails JSON parsing and is shown raw here; the colour
                    // keeps its previous value.
                    tvEstadoActual.setText("El PHP dice: " + resultado);
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                HttpURLConnection conexion = null;
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("dni", dniEmpleado);
                    // Every clock-in from this screen is sent with the fixed type AUTOMATICO.
                    jsonBody.put("tipo_fichaje", "AUTOMATICO");
                    jsonBody.put("ubicacion", ubicacionReal);

                    String dataJsonString = jsonBody.toString();
                    String urlString = "https://servidor-empresa.example/admin/fichajes.php";

                    URL url = new URL(urlString);
                    conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestMethod("POST");
                    conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // Output is enabled before getOutputStream is called so that the JSON body can
                    // be written.
                    conexion.setDoOutput(true);

                    conexion.setConnectTimeout(5000);
                    conexion.setReadTimeout(5000);

                    OutputStream os = conexion.getOutputStream();
                    byte[] input = dataJsonString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                    os.close();

                    int responseCode = conexion.getResponseCode();
                    if (responseCode == 200) {
                        // La respuesta se lee como UTF-8
                        BufferedReader lectura = new BufferedReader(
                                new InputStreamReader(conexion.getInputStream(), "UTF-8")
                        );
                        StringBuilder respuesta = new StringBuilder();
                        String linea;
                        while ((linea = lectura.readLine()) != null) {
                            respuesta.append(linea);
                        }
                        lectura.close();
                        return respuesta.toString();
                    }
                    // getResponseCode returns the status already received, so this repeats the
                    // code checked above without sending another request.
                    return "Error HTTP: " + conexion.getResponseCode();
                } catch (Exception e) {
                    return e.getMessage(); // Devuelve el mensaje del error
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
            }
        };

        tareaFichar.lanzarHilo();
    }
}
