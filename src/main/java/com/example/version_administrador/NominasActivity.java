/*
 * Shows one employee's payroll history and, in admin mode, creates new payroll entries. onCreate
 * reads the intent extras and picks a mode. Employee mode hides the generation card and loads
 * history only for the DNI that was passed in. Admin mode fills the employee spinner from the
 * server, reloads history whenever the selection changes, and wires up generation and long-press
 * deletion. Generation fetches server calculation data, adds the typed overtime, computes the net
 * pay on the device, builds a PDF and uploads it with the record on a background thread before
 * reloading the history.
 */
package com.example.version_administrador;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class NominasActivity extends AppCompatActivity {

    /**
     * spEmpleado lists employees by display label, and spIrpf holds the fixed withholding
     * percentages whose text is parsed when a payroll is generated.
     */
    Spinner spEmpleado, spIrpf;
    // CAMPOS DE HORAS EXTRA DESGLOSADOS
    EditText etMes, etAnio, etHeFmCant, etHeFmPrecio, etHeRestoCant, etHeRestoPrecio;
    Button btnGenerar;
    ListView lvNominas;
    MaterialCardView cardGeneracion;
    TextView tvTituloHistorial;

    /**
     * Both adapters wrap the lists below directly, so any change to those lists needs
     * notifyDataSetChanged to show on screen.
     */
    ArrayAdapter<String> adapterEmpleados, adapterHistorial;
    /**
     * listaNombresEmpleados and listaDnisEmpleados are parallel. Spinner position i maps to
     * listaDnisEmpleados.get(i), so both lists are always cleared and filled together.
     */
    ArrayList<String> listaNombresEmpleados = new ArrayList<>();
    ArrayList<String> listaDnisEmpleados    = new ArrayList<>();
    /**
     * listaHistorial and listaRutasPdf are parallel with the ListView rows. Every row added also
     * adds a path, and the placeholder row gets "" so the click handlers ignore it.
     */
    ArrayList<String> listaHistorial        = new ArrayList<>();
    ArrayList<String> listaRutasPdf         = new ArrayList<>();

    /**
     * idEmpresaAdmin defaults to 0 when the extra is missing. isSuperadmin is an int flag, and
     * only the value 1 selects the query without a company filter.
     */
    int idEmpresaAdmin;
    int isSuperadmin;
    /**
     * In employee mode this is the only DNI whose history is loaded. In admin mode it is used only
     * to preselect that employee once the spinner is filled.
     */
    String dniExtraRecibido;
    boolean modoEmpleado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominas);

        spEmpleado     = findViewById(R.id.sp_empleado_nomina);
        spIrpf         = findViewById(R.id.sp_irpf_nomina);
        etMes          = findViewById(R.id.et_mes);
        etAnio         = findViewById(R.id.et_anio);

        // INICIALIZACIÓN DE LAS HORAS EXTRA
        etHeFmCant     = findViewById(R.id.et_he_fm_cant);
        etHeFmPrecio   = findViewById(R.id.et_he_fm_precio);
        etHeRestoCant  = findViewById(R.id.et_he_resto_cant);
        etHeRestoPrecio= findViewById(R.id.et_he_resto_precio);

        btnGenerar     = findViewById(R.id.btn_generar_nomina);
        lvNominas      = findViewById(R.id.lv_nominas);
        cardGeneracion = findViewById(R.id.card_generacion_nomina);
        tvTituloHistorial = findViewById(R.id.tv_titulo_historial);
        
        Intent extras = getIntent();
        idEmpresaAdmin    = extras.getIntExtra("ID_EMPRESA", 0);
        isSuperadmin      = extras.getIntExtra("IS_SUPERADMIN", 0);
        dniExtraRecibido  = extras.getStringExtra("DNI_EMPLEADO");
        modoEmpleado      = extras.getBooleanExtra("MODO_EMPLEADO", false);

        // Spinner IRPF
        String[] opcionesIrpf = {"0%", "2%", "7%", "15%"};
        ArrayAdapter<String> adapterIrpf = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, opcionesIrpf);
        adapterIrpf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIrpf.setAdapter(adapterIrpf);
        // Index 1 is "2%".
        spIrpf.setSelection(1); // 2% por defecto

        // Adapter empleados
        adapterEmpleados = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listaNombresEmpleados);
        adapterEmpleados.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEmpleado.setAdapter(adapterEmpleados);

        // Adapter historial
        adapterHistorial = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaHistorial);
        lvNominas.setAdapter(adapterHistorial);

        // Al hacer clic en una nómina del historial, abrir su PDF
        lvNominas.setOnItemClickListener((parent, view, position, id) -> {
            // The position guard keeps clicks inside listaRutasPdf. The empty-path check skips the
            // "no payrolls" placeholder row.
            if (position >= listaRutasPdf.size()) return;
            String ruta = listaRutasPdf.get(position);
            if (ruta.isEmpty()) return;

            // Opening the file is delegated to NominaPdfGenerator.abrirPdfGuardado using the
            // stored path.
            NominaPdfGenerator generador = new NominaPdfGenerator();
            generador.abrirPdfGuardado(NominasActivity.this, ruta);
        });

        // Only the MODO_EMPLEADO extra decides the mode. In employee mode no spinner listener,
        // generate button or delete handler is set.
        if (modoEmpleado) {
            // MODO EMPLEADO
            if (dniExtraRecibido == null || dniExtraRecibido.isEmpty()) {
                Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The null checks let this run even when the layout lacks these views.
            if (cardGeneracion != null) cardGeneracion.setVisibility(android.view.View.GONE);
            if (tvTituloHistorial != null) tvTituloHistorial.setText("Mis Nóminas");
            cargarHistorial(dniExtraRecibido);
        } else {
            // MODO ADMIN
            cargarDesplegableEmpleados();

            // Al cambiar de empleado en el spinner, recargar su historial
            spEmpleado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {
                    cargarHistorial(listaDnisEmpleados.get(pos));
                }
                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });

            btnGenerar.setOnClickListener(v -> generarNominaBD());

            // Long-press deletion is registered only in admin mode. Returning true consumes the
            // event so the row's short click does not also open the PDF.
            lvNominas.setOnItemLongClickListener((parent, view, position, id) -> {
                if (position >= listaRutasPdf.size()) return false;
                String ruta = listaRutasPdf.get(position);
                if (ruta.isEmpty()) return false;

                new androidx.appcompat.app.AlertDialog.Builder(NominasActivity.this)
                        .setTitle("Eliminar nómina")
                        .setMessage("¿Estás seguro de que deseas eliminar esta nómina? Esta acción no se puede deshacer.")
                        .setPositiveButton("Eliminar", (dialog, which) -> borrarNomina(ruta))
                        .setNegativeButton("Cancelar", null)
                        .show();
                return true;
            });
        }
    }

    // ─── Carga el desplegable de empleados ──────────────────────────────────
    private void cargarDesplegableEmpleados() {
        // A superadmin sends is_superadmin=1. Everyone else sends their id_empresa, which limits
        // the list to that company.
        String url = "https://panel-nominas.example/admin/administrador.php"
                + (isSuperadmin == 1 ? "?is_superadmin=1" : "?id_empresa=" + idEmpresaAdmin);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // Both "STATUS" and "status" are accepted, and SUCCESS is compared ignoring case. On
            // any other status the lists and spinner are left unchanged.
            if (!"SUCCESS".equalsIgnoreCase(response.optString("STATUS", response.optString("status")))) return;

            // The payload key is read as "DATA" first, then as "data".
            Object dataObj = response.opt("DATA");
            if (dataObj == null) dataObj = response.opt("data");

            // Both lists are cleared together so their indexes stay aligned.
            listaNombresEmpleados.clear();
            listaDnisEmpleados.clear();

            if (dataObj instanceof JSONArray) {
                JSONArray array = (JSONArray) dataObj;
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject emp = array.optJSONObject(i);
                    String dni    = emp.optString("dni");
                    // The label is nombre plus apellidos, trimmed. If both are empty the label is
                    // just the DNI; otherwise it reads "Nombre Apellidos (DNI)".
                    String nombre = (emp.optString("nombre") + " " + emp.optString("apellidos")).trim();
                    listaDnisEmpleados.add(dni);
                    listaNombresEmpleados.add(nombre.isEmpty() ? dni : nombre + " (" + dni + ")");
                }
                adapterEmpleados.notifyDataSetChanged();

                // Seleccionar el empleado recibido en el intent (si hay)
                if (dniExtraRecibido != null && !dniExtraRecibido.isEmpty()) {
                    // If the intent's DNI is not in the list, the spinner keeps its default first
                    // item.
                    int idx = listaDnisEmpleados.indexOf(dniExtraRecibido);
                    if (idx >= 0) spEmpleado.setSelection(idx);
                }
            }
        }, error -> Toast.makeText(this, "Error al cargar empleados", Toast.LENGTH_SHORT).show());

        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // ─── Carga el historial de nóminas de un empleado ────────────────────────
    private void cargarHistorial(String dni) {
        // The DNI is URI-encoded so special characters cannot break the query string.
        String url = "https://panel-nominas.example/admin/nominas.php?action=historial&dni=" + Uri.encode(dni);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // Here only an uppercase "STATUS" equal to "SUCCESS" is accepted. On failure the
            // previous history stays on screen.
            if (!"SUCCESS".equals(response.optString("STATUS"))) return;

            JSONArray data = response.optJSONArray("DATA");
            // Both lists are cleared together so row i still maps to path i.
            listaHistorial.clear();
            listaRutasPdf.clear();

            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    org.json.JSONObject nom = data.optJSONObject(i);
                    int    mes     = nom.optInt("mes");
                    int    anio    = nom.optInt("anio");
                    int    dias    = nom.optInt("dias_trabajados");
                    double liquido = nom.optDouble("total_pagar");
                    String ruta    = nom.optString("ruta_pdf", "");
                    // Locale.GERMANY uses dots for thousands and a comma for decimals. For
                    // example, mes 3, anio 2024, dias 20 and liquido 1234.5 give "03/2024 · 20
                    // días · 1.234,50 €".
                    listaHistorial.add(String.format("📄  %02d/%d  ·  %d días  ·  %s €",
                            mes, anio, dias, String.format(Locale.GERMANY, "%,.2f", liquido)));
                    listaRutasPdf.add(ruta);
                }
            } else {
                // When there is no data, one placeholder row is shown with an empty path, which
                // both click handlers skip.
                listaHistorial.add("No hay nóminas registradas para este empleado");
                listaRutasPdf.add("");
            }
            adapterHistorial.notifyDataSetChanged();

        }, error -> Toast.makeText(this, "Error de red al cargar el historial", Toast.LENGTH_SHORT).show());

        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // ─── Genera la nómina · ENVIANDO CAMPOS DE HORAS DESDOBLADOS ──────────────────────────────────────────────
    private void generarNominaBD() {

        // Without employees there is no DNI to index, so generation stops here.
        if (listaDnisEmpleados.isEmpty()) {
            Toast.makeText(this, "No hay empleados disponibles", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etMes.getText().toString().trim().isEmpty() ||
                etAnio.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Introduce el mes y el año", Toast.LENGTH_SHORT).show();
            return;
        }

        int posSeleccionada = spEmpleado.getSelectedItemPosition();
        // The spinner is backed by a non-empty list at this point, so the selected position
        // indexes listaDnisEmpleados.
        String dniSeleccionado = listaDnisEmpleados.get(posSeleccionada);

        // For example, "15%" becomes "15", then 15.0.
        String irpfTexto = spIrpf.getSelectedItem().toString().replace("%", "");
        double irpfPorcentaje = Double.parseDouble(irpfTexto);

        String mes  = etMes.getText().toString().trim();
        String anio = etAnio.getText().toString().trim();

        // The server calculation is requested for the selected DNI, month and year, each
        // URI-encoded.
        String urlCalc = "https://panel-nominas.example/admin/nominas.php"
                + "?action=calcular&dni=" + Uri.encode(dniSeleccionado) + "&mes=" + Uri.encode(mes)
                + "&anio=" + Uri.encode(anio);

        // The button stays disabled until the response or error arrives, which stops duplicate
        // requests. Both callbacks enable it again.
        btnGenerar.setEnabled(false);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlCalc, null, response -> {
            btnGenerar.setEnabled(true);

            if (!"SUCCESS".equals(response.optString("STATUS"))) {
                // The message shown is "error" if present, otherwise "MESSAGE", otherwise the
                // default text.
                Toast.makeText(this, response.optString("error",
                        response.optString("MESSAGE", "Sin datos de fichajes para ese mes")),
                        Toast.LENGTH_LONG).show();
                return;
            }

            org.json.JSONObject d = response.optJSONObject("DATA");
            if (d == null) {
                Toast.makeText(this, "Respuesta inesperada", Toast.LENGTH_SHORT).show();
                return;
            }

            // --- 1. Construir beans para el generador de PDF ---
            NominaPdfGenerator.NominaData pdfData = new NominaPdfGenerator.NominaData();
            pdfData.empresaNombre    = d.optString("empresaNombre");
            pdfData.empresaCif       = d.optString("empresaCif");
            pdfData.empresaCcc       = d.optString("empresaCcc");
            pdfData.empresaDomicilio = d.optString("empresaDomicilio");
            pdfData.empresaLocalidad = d.optString("empresaLocalidad");
            pdfData.trabajadorNombre = d.optString("trabajadorNombre");
            pdfData.trabajadorNif    = d.optString("trabajadorNif");
            pdfData.trabajadorNaf    = d.optString("trabajadorNaf");
            pdfData.grupoProfesional = d.optString("grupoProfesional");
            // grupoCotizacion defaults to "1" when the server omits it.
            pdfData.grupoCotizacion = d.optString("grupoCotizacion", "1");
            pdfData.diasTrabajados   = d.optInt("diasTrabajados");
            pdfData.salarioDiario    = d.optDouble("salarioDiario");
            // The month comes from the server's "mes", but the year is the text the user typed.
            pdfData.mesLiquidacion   = d.optString("mes");
            pdfData.anioLiquidacion  = anio;

            pdfData.irpfPorcentaje   = irpfPorcentaje;

            // CAPTURA DE HORAS DESDOBLADAS DE LA INTERFAZ
            String sCantFm = etHeFmCant.getText().toString().trim();
            String sPrecFm = etHeFmPrecio.getText().toString().trim();
            String sCantRe = etHeRestoCant.getText().toString().trim();
            String sPrecRe = etHeRestoPrecio.getText().toString().trim();

            // Commas become dots, so "2,5" parses as 2.5. Any invalid value stops generation
            // before a PDF is built, and the button is already enabled again.
            try {
                pdfData.cantHeFm = sCantFm.isEmpty() ? 0.0 : Double.parseDouble(sCantFm.replace(",", "."));
                pdfData.precioHeFm = sPrecFm.isEmpty() ? 0.0 : Double.parseDouble(sPrecFm.replace(",", "."));
                pdfData.cantHeResto = sCantRe.isEmpty() ? 0.0 : Double.parseDouble(sCantRe.replace(",", "."));
                pdfData.precioHeResto = sPrecRe.isEmpty() ? 0.0 : Double.parseDouble(sPrecRe.replace(",", "."));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Revisa las horas extra: cantidad y precio deben ser números", Toast.LENGTH_LONG).show();
                return;
            }

            // Each overtime amount is quantity times price, for example 4 × 15.0 = 60.0.
            pdfData.horasExtraFm = pdfData.cantHeFm * pdfData.precioHeFm;
            pdfData.horasExtraResto = pdfData.cantHeResto * pdfData.precioHeResto;

            // Cálculos del líquido que se guarda en el servidor
            double salarioBase = pdfData.diasTrabajados * pdfData.salarioDiario;
            double devTotal    = salarioBase + pdfData.horasExtraFm + pdfData.horasExtraResto;
            double prorrata    = salarioBase / 6.0;
            double bccc        = salarioBase + prorrata;
            double bccp        = bccc + pdfData.horasExtraFm + pdfData.horasExtraResto;

            // With those numbers, contingencias is 54.83, desempleo 18.67, formacion 1.17 and
            // meiVal 1.75. totalAport is 76.42, because the overtime contributions are 0.
            double contingencias  = bccc * 0.047;
            double desempleo      = bccp * 0.016;
            double formacion      = bccp * 0.001;
            double meiVal         = bccc * 0.0015;
            double contFM         = pdfData.horasExtraFm * 0.02;
            double contResto      = pdfData.horasExtraResto * 0.047;

            double totalAport = contingencias + desempleo + formacion + meiVal + contFM + contResto;
            // IRPF is applied to devTotal. At 2% of 1000.00 that is 20.00, so liquido = 1000.00 −
            // 76.42 − 20.00 = 903.58.
            double importeIrpf = devTotal * (irpfPorcentaje / 100.0);
            double liquido = devTotal - totalAport - importeIrpf;

            // --- 2. Generar el PDF ---
            NominaPdfGenerator generador = new NominaPdfGenerator();
            // generarNomina returns the written file, or null.
            File archivoPdf = generador.generarNomina(NominasActivity.this, pdfData);

            // --- 3. Subir el PDF al servidor y guardar el registro ---
            if (archivoPdf != null && archivoPdf.exists()) {
                subirNominaAlServidor(archivoPdf, dniSeleccionado,
                        pdfData.mesLiquidacion, pdfData.anioLiquidacion,
                        pdfData.diasTrabajados, pdfData.salarioDiario, liquido);
            } else {
                // PDF no generado
                cargarHistorial(dniSeleccionado);
            }

        }, error -> {
            btnGenerar.setEnabled(true);
            Toast.makeText(this, "Error de red al conectar con el servidor", Toast.LENGTH_SHORT).show();
        });

        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // ─── Sube el PDF generado al servidor ───────────────────
    private void subirNominaAlServidor(File archivoPdf, String dni, String mes, String anio,
                                       int dias, double nc, double total) {

        // The callback receives the string returned by tareaSegundoPlano and reloads the history
        // whatever the outcome.
        Hilo hilo = new Hilo(resultado -> {
            // RECARGA EL HISTORIAL TRAS GUARDAR
            cargarHistorial(dni);
            // Success is detected by "SUCCESS" appearing anywhere in the raw response text.
            // Failures from the background task arrive as "ERROR: ..." strings.
            if (resultado != null && resultado.contains("SUCCESS")) {
                Toast.makeText(NominasActivity.this, "Nómina guardada en el servidor", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NominasActivity.this, "No se pudo guardar la nómina en el servidor", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                HttpURLConnection conn = null;
                try {
                    // Lee el PDF y lo convierte a Base64
                    byte[] bytes = new byte[(int) archivoPdf.length()];
                    try (FileInputStream fis = new FileInputStream(archivoPdf)) {
                        fis.read(bytes);
                    }
                    // NO_WRAP keeps the Base64 text on one line so it fits in a single form value.
                    String pdfBase64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
                    String boundary = "----Boundary" + System.currentTimeMillis();
                    URL url = new URL("https://panel-nominas.example/admin/nominas.php?action=guardar");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);

                    // String fields and the Base64 are URL-encoded because Base64 can contain "+",
                    // "/" and "=". The numbers are appended with default Java formatting, so total
                    // is sent at full precision, for example 903.5833333333334.
                    String body = "dni="             + URLEncoder.encode(dni,        "UTF-8")
                            + "&mes="             + URLEncoder.encode(mes,        "UTF-8")
                            + "&anio="            + URLEncoder.encode(anio,       "UTF-8")
                            + "&dias_trabajados=" + dias
                            + "&nc_aplicado="     + nc
                            + "&total_pagar="     + total
                            + "&pdf_base64="      + URLEncoder.encode(pdfBase64,  "UTF-8");

                    // The body is encoded as UTF-8 bytes and written in one go. Closing the output
                    // stream completes the request before the response is read.
                    byte[] bodyBytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    conn.getOutputStream().write(bodyBytes);
                    conn.getOutputStream().close();

                    // The response lines are joined with no separators, which is enough for the
                    // substring check in the callback.
                    java.io.BufferedReader br = new java.io.BufferedReader(
                            new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String linea;
                    while ((linea = br.readLine()) != null) sb.append(linea);
                    br.close();
                    conn.disconnect();
                    return sb.toString();

                } catch (Exception e) {
                    return "ERROR: " + e.getMessage();
                } finally {
                    // The connection is disconnected in finally so it is released on both the
                    // success and the exception paths.
                    if (conn != null) conn.disconnect();
                }
            }
        };
        // lanzarHilo starts the background task. The upload and the history reload happen after
        // this method returns.
        hilo.lanzarHilo();
    }

    /**
     * Envía la petición al servidor para borrar la nómina indicada por su ruta
     */
    private void borrarNomina(String ruta) {
        // URL con el parámetro 'action=eliminar'
        String url = "https://panel-nominas.example/admin/nominas.php?action=eliminar&ruta=" + Uri.encode(ruta);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            if ("SUCCESS".equals(response.optString("STATUS"))) {
                android.widget.Toast.makeText(this, "Nómina eliminada con éxito", android.widget.Toast.LENGTH_SHORT).show();
                // Recargamos el historial para que desaparezca de la lista visual
                int pos = spEmpleado.getSelectedItemPosition();
                if (pos >= 0) cargarHistorial(listaDnisEmpleados.get(pos));
            } else {
                // On failure the server's "MESSAGE" is shown after "Error: ".
                android.widget.Toast.makeText(this, "Error: " + response.optString("MESSAGE"), android.widget.Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            android.widget.Toast.makeText(this, "Error de red al intentar borrar", android.widget.Toast.LENGTH_SHORT).show();
        });

        // Añadimos la petición a la cola de Peticiones_red
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }
}
