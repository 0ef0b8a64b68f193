/*
 * Creates a company or edits an existing one, depending on the MODO extra. In create mode the form
 * is sent as a JSON POST. In edit mode the screen first decides which company to load: a
 * superadmin (IS_SUPERADMIN equal to 1) picks one from a dialog built from the full list, while
 * other users load the company given in ID_EMPRESA. cargarDatosEmpresa fills the form and records
 * idEmpresaCargada, which guardarCambiosEmpresa needs before it sends a PUT. The two id/name lists
 * and cacheEmpresas are filled together by the list request and read by the dialog and by the
 * loader.
 */
package com.example.version_administrador;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class EmpresaActivity extends AppCompatActivity {

    /**
     * Starts as CREAR and is replaced in onCreate; the click listener reads it again on each tap
     * to choose between create and update.
     */
    private String modo = "CREAR";

    EditText etNombre, etCif, etTelefono, etCcc, etDireccion, etEmail;
    Spinner spRegimen;
    Button btnGuardar;

    // Datos de la sesión recibidos en el Intent
    private int isSuperadmin = 0;
    /**
     * Taken from the ID_EMPRESA extra, 0 when absent. For a non-superadmin it is the company that
     * gets loaded, and in every edit request it is sent as id_empresa_admin.
     */
    private int idEmpresaAdmin = 0;
    /**
     * Stays 0 until cargarDatosEmpresa finds a company; guardarCambiosEmpresa refuses to send
     * while it is 0 or less.
     */
    private int idEmpresaCargada = 0;
    /**
     * Parallel with listaNombresEmpresas and cacheEmpresas: index i in all three lists refers to
     * the same company, and the dialog's selected index reads them all.
     */
    private final ArrayList<Integer> listaIdsEmpresas = new ArrayList<>();
    private final ArrayList<String> listaNombresEmpresas = new ArrayList<>();
    // Cache con los objetos JSON completos, por si el backend ignora "?id_empresa=X"
    private final ArrayList<JSONObject> cacheEmpresas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empresa_main);

        // Enlazar vistas
        etNombre    = findViewById(R.id.et_empresa_nombre);
        etCif       = findViewById(R.id.et_empresa_cif);
        etTelefono  = findViewById(R.id.et_empresa_telefono);
        etEmail     = findViewById(R.id.et_empresa_email);
        etDireccion = findViewById(R.id.et_empresa_direccion);
        etCcc       = findViewById(R.id.et_empresa_ccc);
        spRegimen   = findViewById(R.id.sp_empresa_regimen);
        btnGuardar  = findViewById(R.id.btn_guardar_empresa);

        // Rellenar el Spinner con las opciones de Régimen Laboral
        ArrayAdapter<String> adapterRegimen = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                Arrays.asList("GENERAL", "ARTISTAS"));
        // The items are GENERAL then ARTISTAS, and position 0 stays selected until something else
        // is chosen or loaded.
        adapterRegimen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRegimen.setAdapter(adapterRegimen);

        // Fijar el modo (crear o editar)
        modo = getIntent().getStringExtra("MODO");
        if (modo == null || modo.isEmpty()) {
            modo = "CREAR";
        }
        // datos de la sesión que vienen en el Intent
        isSuperadmin   = getIntent().getIntExtra("IS_SUPERADMIN", 0);
        idEmpresaAdmin = getIntent().getIntExtra("ID_EMPRESA", 0);

        // The comparison ignores case, so "editar" also selects edit mode; any other value is
        // treated as create.
        if ("EDITAR".equalsIgnoreCase(modo)) {
            btnGuardar.setText("GUARDAR CAMBIOS");

            // Only the exact value 1 counts as superadmin; any other value takes the
            // single-company path.
            if (isSuperadmin == 1) {
                cargarEmpresasYMostrarDialogo();
            } else {

                // Without a positive company id there is nothing to load, so the screen closes and
                // returns before the click listener is attached.
                if (idEmpresaAdmin <= 0) {
                    Toast.makeText(this, "No se ha podido determinar tu empresa", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                cargarDatosEmpresa(idEmpresaAdmin);
            }
        } else {
            btnGuardar.setText("CREAR EMPRESA");
        }

        // The mode is checked on every click rather than once, so the same button serves both
        // flows.
        btnGuardar.setOnClickListener(v -> {
            if ("EDITAR".equalsIgnoreCase(modo)) {
                guardarCambiosEmpresa();
            } else {
                crearEmpresa();
            }
        });
    }

    // --- FUNCIÓN 1: MODO CREAR ---
    private void crearEmpresa() {
        // Requires a name and a CIF; the other fields may be empty and are sent as empty strings.
        String nombre = etNombre.getText().toString().trim();
        String cif = etCif.getText().toString().trim();

        if (nombre.isEmpty() || cif.isEmpty()) {
            Toast.makeText(this, "El nombre y el CIF son obligatorios", Toast.LENGTH_SHORT).show();
            return;
        }

        btnGuardar.setEnabled(false);
        btnGuardar.setText("GUARDANDO...");

        // pedido de creación
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("nombre", etNombre.getText().toString().trim());
            jsonBody.put("cif", etCif.getText().toString().trim());
            jsonBody.put("telefono", etTelefono.getText().toString().trim());
            jsonBody.put("email", etEmail.getText().toString().trim());
            jsonBody.put("direccion", etDireccion.getText().toString().trim());
            jsonBody.put("ccc", etCcc.getText().toString().trim());
            // The selected item is one of the two spinner strings, GENERAL or ARTISTAS.
            jsonBody.put("regimen", spRegimen.getSelectedItem().toString()); // Recoge lo que pulsó el usuario
        } catch (Exception e) { e.printStackTrace(); }

        //Construir PETICION DE CREACIÓN
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://admin-portal.example/admin/empresa.php",
                jsonBody,
                response -> {
                    btnGuardar.setEnabled(true);
                    btnGuardar.setText("CREAR EMPRESA");

                    // The create response uses a boolean success flag and a mensaje text instead
                    // of the STATUS format; a missing flag counts as failure.
                    boolean success = response.optBoolean("success", false);
                    String mensaje = response.optString("mensaje", "");

                    if (success) {
                        Toast.makeText(this, "Empresa creada con éxito!", Toast.LENGTH_SHORT).show();
                        finish(); // Cierra la pantalla
                    } else {
                        Toast.makeText(this, "Error: " + mensaje, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    btnGuardar.setEnabled(true);
                    btnGuardar.setText("CREAR EMPRESA");
                    Toast.makeText(this, "Error de red", Toast.LENGTH_SHORT).show();
                }
        );

        // Enviar a la cola global
        request.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(request);
    }

    // --- SUPERADMIN: pedir la lista y elegir empresa ---
    private void cargarEmpresasYMostrarDialogo() {
        // The button stays disabled until cargarDatosEmpresa loads a company. Each failure in this
        // method (a status other than SUCCESS, an empty list, a parse error or a network error)
        // closes the screen.
        btnGuardar.setEnabled(false);

        com.android.volley.toolbox.JsonObjectRequest req =
                new com.android.volley.toolbox.JsonObjectRequest(
                        com.android.volley.Request.Method.GET,
                        "https://admin-portal.example/admin/empresa.php", null,
                        response -> {
                            try {
                                // Reads the lowercase key first, then the uppercase key, and
                                // finally an empty string, which fails the check below.
                                String status = response.optString("status", response.optString("STATUS", ""));
                                if (!"SUCCESS".equalsIgnoreCase(status)) {
                                    Toast.makeText(this, "No se pudo cargar la lista de empresas", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }

                                org.json.JSONArray array = response.optJSONArray("data");
                                if (array == null) array = response.optJSONArray("DATA");

                                if (array == null || array.length() == 0) {
                                    Toast.makeText(this, "No hay empresas para editar", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }

                                listaIdsEmpresas.clear();
                                listaNombresEmpresas.clear();
                                cacheEmpresas.clear();

                                for (int i = 0; i < array.length(); i++) {
                                    org.json.JSONObject obj = array.getJSONObject(i);
                                    // optInt yields 0 when id_empresa is missing, so such a row is
                                    // still listed but loads by id 0.
                                    int id = obj.optInt("id_empresa");
                                    String nombre = obj.optString("nombre", "(sin nombre)");
                                    String cif = obj.optString("cif", "");
                                    listaIdsEmpresas.add(id);
                                    // A company with name N and CIF C is labelled with N, a dash
                                    // and C; an empty CIF leaves just the name, and a missing name
                                    // becomes "(sin nombre)".
                                    listaNombresEmpresas.add(nombre + (cif.isEmpty() ? "" : " — " + cif));
                                    // The full object is kept so cargarDatosEmpresa can fall back
                                    // to it when the single-company response lacks the data.
                                    cacheEmpresas.add(obj);
                                }

                                String[] arr = listaNombresEmpresas.toArray(new String[0]);
                                new androidx.appcompat.app.AlertDialog.Builder(this)
                                        .setTitle("Selecciona una empresa")
                                        .setCancelable(false)
                                        .setItems(arr, (dialog, which) -> {
                                            // which is the row index, the same index used in the
                                            // id, name and cache lists.
                                            int idElegida = listaIdsEmpresas.get(which);
                                            cargarDatosEmpresa(idElegida);
                                        })
                                        .setNegativeButton("Cancelar", (d, w) -> finish())
                                        .show();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Error al procesar respuesta", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        },
                        error -> {
                            Toast.makeText(this, "Error de red al cargar empresas", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                );

        req.setShouldCache(false);
        com.example.version_administrador.Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // --- Cargar los datos de una empresa concreta para rellenar el formulario ---
    private void cargarDatosEmpresa(int idEmpresa) {
        String url = "https://admin-portal.example/admin/empresa.php"
                + "?id_empresa=" + idEmpresa
                + "&is_superadmin=" + (isSuperadmin == 1 ? 1 : 0)
                + "&id_empresa_admin=" + idEmpresaAdmin;

        com.android.volley.toolbox.StringRequest req =
                new com.android.volley.toolbox.StringRequest(
                        com.android.volley.Request.Method.GET,
                        url,
                        response -> {
                            try {
                                // parseamos el texto a JSON
                                org.json.JSONObject json = new org.json.JSONObject(response.trim());
                                String status = json.optString("status", json.optString("STATUS", ""));

                                if (!"SUCCESS".equalsIgnoreCase(status)) {
                                    String msg = json.optString("message",
                                            json.optString("MESSAGE", "No se pudieron cargar los datos"));
                                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                                    // A failed status leaves the button disabled, so edits cannot
                                    // be sent for a company that was not loaded.
                                    btnGuardar.setEnabled(false);
                                    return;
                                }

                                // Localizar la empresa dentro de la respuesta
                                org.json.JSONObject data = json.optJSONObject("data");
                                if (data == null) data = json.optJSONObject("DATA");

                                // Si el backend devuelve un array con varias empresas,
                                // buscamos la que tenga el id pedido.
                                if (data == null) {
                                    org.json.JSONArray arr = json.optJSONArray("data");
                                    if (arr == null) arr = json.optJSONArray("DATA");
                                    if (arr != null) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            org.json.JSONObject row = arr.optJSONObject(i);
                                            // Rows that are not objects or whose id differs are
                                            // skipped; a row without id_empresa reads as 0.
                                            if (row != null && row.optInt("id_empresa") == idEmpresa) {
                                                data = row;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Último recurso: buscar en la caché de la lista de empresas
                                if (data == null) {
                                    // cacheEmpresas is filled only by the superadmin list, so for
                                    // other users this step finds nothing.
                                    for (org.json.JSONObject row : cacheEmpresas) {
                                        if (row.optInt("id_empresa") == idEmpresa) {
                                            data = row;
                                            break;
                                        }
                                    }
                                }

                                // When nothing matches, the form stays unchanged and
                                // idEmpresaCargada keeps its previous value.
                                if (data == null) {
                                    Toast.makeText(this,
                                            "Empresa no encontrada (revisa que empresa.php esté actualizado en el servidor)",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Prefers the id in the returned object and falls back to the
                                // requested id when the key is missing.
                                idEmpresaCargada = data.optInt("id_empresa", idEmpresa);

                                // Rellenar el formulario con los datos cargados
                                etNombre.setText(data.optString("nombre", ""));
                                etCif.setText(data.optString("cif", ""));
                                etTelefono.setText(data.optString("telefono", ""));
                                etCcc.setText(data.optString("ccc", ""));
                                etDireccion.setText(data.optString("direccion", ""));
                                etEmail.setText(data.optString("email", ""));

                                // Régimen: si de verdad coincide, se selecciona; si no llega, se queda el que viene por defecto
                                String regimen = data.optString("regimen", "GENERAL").toUpperCase();
                                for (int i = 0; i < spRegimen.getCount(); i++) {
                                    if (spRegimen.getItemAtPosition(i).toString().equalsIgnoreCase(regimen)) {
                                        spRegimen.setSelection(i);
                                        break;
                                    }
                                }

                                // Ya se pueden guardar cambios
                                btnGuardar.setEnabled(true);

                            } catch (Exception e) {
                                android.util.Log.e("EMPRESA", "Error parseando", e);
                                Toast.makeText(this, "Respuesta inválida del servidor: " + response, Toast.LENGTH_LONG).show();
                            }
                        },
                        error -> {
                            // Uses the error message when there is one, otherwise "sin detalle".
                            String detalle = (error != null && error.getMessage() != null) ? error.getMessage() : "sin detalle";
                            Toast.makeText(this, "Error de red al cargar la empresa: " + detalle, Toast.LENGTH_LONG).show();
                        }
                );

        req.setShouldCache(false);
        com.example.version_administrador.Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // --- Admin o Superadmin: guardar los cambios con PUT ---
    private void guardarCambiosEmpresa() {
        // No se puede guardar una empresa si aún no se ha cargado
        if (idEmpresaCargada <= 0) {
            Toast.makeText(this, "Aún no se ha cargado ninguna empresa", Toast.LENGTH_SHORT).show();
            return;
        }
        // Validación de campos obligatorios
        if (etNombre.getText().toString().trim().isEmpty() || etCif.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "El nombre y el CIF son obligatorios", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pedido en JSON con todos los datos de la pantalla
        btnGuardar.setEnabled(false);
        btnGuardar.setText("GUARDANDO...");

        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("id_empresa", idEmpresaCargada);
            body.put("nombre", etNombre.getText().toString().trim());
            body.put("cif", etCif.getText().toString().trim());
            body.put("telefono", etTelefono.getText().toString().trim());
            body.put("email", etEmail.getText().toString().trim());
            body.put("direccion", etDireccion.getText().toString().trim());
            body.put("ccc", etCcc.getText().toString().trim());
            body.put("regimen", spRegimen.getSelectedItem().toString());
            // Sent here as the string "1" or "0", while the load query sends it as a bare number.
            body.put("is_superadmin", isSuperadmin == 1 ? "1" : "0");
            body.put("id_empresa_admin", idEmpresaAdmin);
        } catch (Exception e) { e.printStackTrace(); }

        // Texto que la app enviará
        final String bodyStr = body.toString();

        // Pedido PUT con StringRequest
        com.android.volley.toolbox.StringRequest req =
                new com.android.volley.toolbox.StringRequest(
                        com.android.volley.Request.Method.PUT,
                        "https://admin-portal.example/admin/empresa.php",
                        response -> {
                            // The button is restored before parsing, so it is usable again even if
                            // the response is not valid JSON.
                            btnGuardar.setEnabled(true);
                            btnGuardar.setText("GUARDAR CAMBIOS");
                            try {
                                // La respuesta llega en JSON (success + mensaje)
                                org.json.JSONObject json = new org.json.JSONObject(response.trim());
                                boolean success = json.optBoolean("success", false);
                                // Takes mensaje first, then MESSAGE, then an empty string.
                                String msg = json.optString("mensaje", json.optString("MESSAGE", ""));

                                if (success) {
                                    Toast.makeText(this, "Empresa actualizada correctamente", Toast.LENGTH_SHORT).show();
                                    finish(); // Cierra la pantalla
                                } else {
                                    Toast.makeText(this, "Error: " + msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, "Respuesta inválida: " + response, Toast.LENGTH_LONG).show();
                            }
                        },
                        error -> {
                            btnGuardar.setEnabled(true);
                            btnGuardar.setText("GUARDAR CAMBIOS");
                            // Mensaje detallado: código HTTP + cuerpo del servidor
                            String detalle = "";
                            // Prefers the HTTP status and the response body; for example, a 500
                            // reply with body E gives "HTTP 500 — E". With no response it uses the
                            // error message, and otherwise leaves the text empty.
                            if (error != null && error.networkResponse != null) {
                                detalle = "HTTP " + error.networkResponse.statusCode;
                                if (error.networkResponse.data != null) {
                                    // new String(byte[]) decodes with the platform default
                                    // charset.
                                    detalle += " — " + new String(error.networkResponse.data);
                                }
                            } else if (error != null && error.getMessage() != null) {
                                detalle = error.getMessage();
                            }
                            Toast.makeText(this, "Error de red al guardar: " + detalle, Toast.LENGTH_LONG).show();
                        }
                ) {
                    // El cuerpo se envía como JSON
                    @Override
                    public byte[] getBody() {
                        // Without this override Volley would build the body from getParams, which
                        // this request does not define, so the JSON is attached here.
                        return bodyStr.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON so the server reads it as JSON instead of form
                        // parameters.
                        return "application/json; charset=UTF-8";
                    }

                    @Override
                    public java.util.Map<String, String> getHeaders() {
                        // Returns a fresh map holding only Accept; the content type comes from
                        // getBodyContentType.
                        java.util.Map<String, String> h = new java.util.HashMap<>();
                        h.put("Accept", "application/json");
                        return h;
                    }
                };

        // Caching is turned off so every save reaches the server.
        req.setShouldCache(false);
        com.example.version_administrador.Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }
}
