/*
 * Lets an operator pick a company from a list fetched from the server and create an administrator
 * account tied to it. onCreate binds the views and starts cargarEmpresas, which fills two parallel
 * lists of ids and display labels. The list click handler reads both lists by position to set
 * idEmpresaSeleccionada. The button then runs enviarA_CrearAdmin, which checks that a company was
 * picked and both fields are filled, posts user, password and company id, and closes the screen
 * when the status is SUCCESS.
 */
package com.example.version_administrador;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsignarAdminActivity extends AppCompatActivity {

    ListView lvEmpresas;
    TextView tvEmpresaSel;
    EditText etUsuario, etPassword;
    Button btnAsignar;

    /**
     * Parallel with listaIdsEmpresas: index i of each list describes the same company, because
     * cargarEmpresas adds to both in the same loop step. The adapter shows this list directly.
     */
    ArrayList<String> listaNombresEmpresas = new ArrayList<>();
    ArrayList<Integer> listaIdsEmpresas = new ArrayList<>();
    /**
     * -1 means no company has been picked yet, and enviarA_CrearAdmin refuses to send while it
     * holds this value. Only the list click handler changes it.
     */
    int idEmpresaSeleccionada = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignar_admin);

        lvEmpresas = findViewById(R.id.lv_empresas_asignar);
        tvEmpresaSel = findViewById(R.id.tv_empresa_seleccionada);
        etUsuario = findViewById(R.id.et_nuevo_usuario);
        etPassword = findViewById(R.id.et_nueva_password);
        btnAsignar = findViewById(R.id.btn_asignar);

        // The request is asynchronous, so the list shows no rows until the response fills the
        // adapter; a click therefore always finds matching entries in both lists.
        cargarEmpresas();

        // Al hacer clic en una empresa de la lista
        lvEmpresas.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes both parallel lists; for example, tapping the third row reads
            // listaIdsEmpresas.get(2) and listaNombresEmpresas.get(2).
            idEmpresaSeleccionada = listaIdsEmpresas.get(position);
            tvEmpresaSel.setText("Empresa: " + listaNombresEmpresas.get(position));
        });

        btnAsignar.setOnClickListener(v -> enviarA_CrearAdmin());
    }

    /**
     * Validates the selection and fields, disables the button, builds the JSON body and queues a
     * POST. The success callback, the error callback and the catch block each restore the button
     * text and enabled state.
     */
    private void enviarA_CrearAdmin() {
        String usuario = etUsuario.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Validación de campos
        if (idEmpresaSeleccionada == -1) {
            Toast.makeText(this, "Por favor, selecciona una empresa de la lista", Toast.LENGTH_LONG).show();
            return;
        }
        if (usuario.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Escribe un usuario y una contraseña", Toast.LENGTH_LONG).show();
            return;
        }

        // Cambiamos el botón para dar feedback visual
        btnAsignar.setEnabled(false);
        btnAsignar.setText("CREANDO ADMIN...");

        try {
            // Preparamos el cuerpo de la petición
            JSONObject body = new JSONObject();
            body.put("usuario", usuario);
            body.put("password", password);
            // This is the server id taken from listaIdsEmpresas, not the row position in the list.
            body.put("id_empresa", idEmpresaSeleccionada);

            // La respuesta es un JSON con STATUS y MESSAGE
            JsonObjectRequest reqAdmin = new JsonObjectRequest(
                    Request.Method.POST,
                    Web_service.URL_Crear_Admin,
                    body,
                    response -> {
                        // Volvemos a activar el botón
                        btnAsignar.setEnabled(true);
                        btnAsignar.setText("VINCULAR ADMINISTRADOR");

                        // Leemos el estado con la clave en mayúsculas o minúsculas
                        String status = response.optString("STATUS", response.optString("status"));

                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            Toast.makeText(AsignarAdminActivity.this, "¡Administrador creado correctamente!", Toast.LENGTH_LONG).show();
                            finish(); // Nos salimos de esta ventana automáticamente
                        } else {
                            // Only the uppercase MESSAGE key is read here; without it the generic
                            // text is shown.
                            String errorMsg = response.optString("MESSAGE", "Error desconocido");
                            // Si el servidor devuelve un aviso
                            Toast.makeText(AsignarAdminActivity.this, "Aviso: " + errorMsg, Toast.LENGTH_LONG).show();
                        }
                    },
                    error -> {
                        btnAsignar.setEnabled(true);
                        btnAsignar.setText("VINCULAR ADMINISTRADOR");
                        Toast.makeText(AsignarAdminActivity.this, "Error de red al crear el administrador", Toast.LENGTH_SHORT).show();
                    }
            );

            // Caching is turned off so the POST is always sent instead of being answered from a
            // stored response.
            reqAdmin.setShouldCache(false);
            Peticiones_red.getInstancia(this).anhadirPeticionACola(reqAdmin);

        } catch (Exception e) {
            // Reached when building the body throws; no request was queued, so the button is
            // restored here.
            e.printStackTrace();
            btnAsignar.setEnabled(true);
            btnAsignar.setText("VINCULAR ADMINISTRADOR");
        }
    }

    /**
     * Fetches the company list with a GET and accepts the status and array under uppercase or
     * lowercase keys. It rebuilds both parallel lists and attaches a new adapter; a non-success
     * status only shows a message.
     */
    private void cargarEmpresas() {
        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                "https://admin-portal.example/admin/empresa.php", null,
                response -> {
                    try {
                        // Aceptamos las claves en mayúsculas o minúsculas
                        String status = response.optString("STATUS", response.optString("status"));
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            JSONArray array = response.optJSONArray("DATA");
                            if (array == null) array = response.optJSONArray("data");

                            if (array != null) {
                                // Limpiamos las listas antes de rellenarlas con los datos nuevos
                                listaNombresEmpresas.clear();
                                listaIdsEmpresas.clear();

                                // Recorremos cada empresa
                                for (int i = 0; i < array.length(); i++) {
                                    // getJSONObject, getInt and getString throw when a key is
                                    // missing; the catch below then ends the loop, so no adapter
                                    // is attached for that response.
                                    JSONObject obj = array.getJSONObject(i);
                                    listaIdsEmpresas.add(obj.getInt("id_empresa"));
                                    // Each label is the name followed by the CIF in parentheses,
                                    // after the text "CIF: ".
                                    listaNombresEmpresas.add(obj.getString("nombre") + " (CIF: " + obj.getString("cif") + ")");
                                }

                                // Conectamos nuestras listas rellenas con la interfaz visual (el ListView)
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaNombresEmpresas);
                                // The adapter wraps the same list object that the click handler
                                // reads by position.
                                lvEmpresas.setAdapter(adapter);
                            }
                        } else {
                            // Shown only when the status is not SUCCESS; a SUCCESS status without
                            // an array changes nothing.
                            Toast.makeText(this, "No se pudieron cargar las empresas", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Error de red al conectar con servidor", Toast.LENGTH_SHORT).show()
        );

        // Sin caché
        req.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }
}
