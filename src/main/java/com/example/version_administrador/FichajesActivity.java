/*
 * Lets an administrator filter clock-in records by company, employee and date range, list them,
 * and export the list to a PDF that is then opened in a viewer. onCreate reads the admin's company
 * and superadmin flag from the launching intent. A superadmin first loads companies, which selects
 * the first one and loads its employees; any other admin loads only their own company's employees.
 * Spinner callbacks keep idEmpresaSeleccionada and dniSeleccionado current, and Buscar sends them
 * in a GET request. Its response fills listaFichajes and records which employee and company were
 * listed; generarPdf draws that list and guardarDocumentoEnDispositivo writes it to the device.
 */
package com.example.version_administrador;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesActivity extends AppCompatActivity {

    /**
     * Label for position 0 of the employee spinner; it is paired with an empty DNI, which means no
     * employee filter is sent.
     */
    private static final String OPCION_TODOS = "(Todos los empleados)";

    Spinner spEmpresa, spEmpleado;
    TextView tvFechaInicio, tvFechaFin, tvLabelEmpresa;
    Button btnBuscar, btnExportarPdf;
    ListView lvFichajes;

    ArrayList<String> listaFichajes = new ArrayList<>();
    ArrayAdapter<String> adaptador;

    /**
     * Parallel to empresasNombres: spinner position i maps to the company id at index i, so both
     * lists are always cleared and filled together.
     */
    ArrayList<Integer> empresasIds = new ArrayList<>();
    ArrayList<String> empresasNombres = new ArrayList<>();

    // Guardamos los DNIs y labels por separado para que spinner y dni vayan sincronizados
    ArrayList<String> empleadosDnis = new ArrayList<>();
    ArrayList<String> empleadosLabels = new ArrayList<>();

    /**
     * Read from the intent extra, defaulting to 0, and sent on every search as id_empresa_admin
     * whatever company is selected.
     */
    int idEmpresaAdmin = 0;
    /**
     * Only the value 1 is treated as superadmin; any other value takes the single-company path.
     */
    int isSuperadmin = 0;

    /**
     * 0 means no company chosen yet, and the search button refuses to run while it is 0 or below.
     */
    int idEmpresaSeleccionada = 0;
    /**
     * An empty string stands for the "all employees" option, so the search omits the DNI
     * parameter.
     */
    String dniSeleccionado = "";

    // Empleado y empresa de la lista mostrada: los que nombran el PDF exportado
    String dniListado = "";
    int idEmpresaListada = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fichajes);

        spEmpresa      = findViewById(R.id.sp_empresa_fichajes);
        tvLabelEmpresa = findViewById(R.id.tv_label_empresa_fichajes);
        spEmpleado     = findViewById(R.id.sp_empleado_fichajes);
        tvFechaInicio  = findViewById(R.id.tv_fecha_inicio);
        tvFechaFin     = findViewById(R.id.tv_fecha_fin);
        btnBuscar      = findViewById(R.id.btn_buscar_fichajes);
        btnExportarPdf = findViewById(R.id.btn_exportar_pdf);
        lvFichajes     = findViewById(R.id.lv_fichajes);

        // Both extras fall back to 0 when absent, so a non-superadmin launched without ID_EMPRESA
        // ends with idEmpresaSeleccionada 0 and every search is blocked by the company check.
        idEmpresaAdmin = getIntent().getIntExtra("ID_EMPRESA", 0);
        isSuperadmin   = getIntent().getIntExtra("IS_SUPERADMIN", 0);

        // The adapter wraps listaFichajes itself, so clearing or adding to that list followed by
        // notifyDataSetChanged is enough to refresh the ListView.
        adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaFichajes);
        lvFichajes.setAdapter(adaptador);

        // PDF oculto hasta que haya datos
        btnExportarPdf.setVisibility(View.GONE);

        // Dates can only be set through the picker; a field left empty is replaced later by a wide
        // default range.
        tvFechaInicio.setOnClickListener(v -> mostrarSelectorFecha(tvFechaInicio));
        tvFechaFin.setOnClickListener(v -> mostrarSelectorFecha(tvFechaFin));

        // A superadmin picks the company from a spinner filled over the network, while other
        // admins are fixed to their own company with the spinner hidden.
        if (isSuperadmin == 1) {
            spEmpresa.setVisibility(View.VISIBLE);
            tvLabelEmpresa.setVisibility(View.VISIBLE);
            cargarEmpresas(); // esto llama luego a cargarEmpleadosDeEmpresa
        } else {
            spEmpresa.setVisibility(View.GONE);
            tvLabelEmpresa.setVisibility(View.GONE);
            idEmpresaSeleccionada = idEmpresaAdmin;
            cargarEmpleadosDeEmpresa(idEmpresaAdmin);
        }

        // El dniSeleccionado se guarda al elegir empleado, antes de lanzar la búsqueda
        spEmpleado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The bounds check keeps position from indexing past empleadosDnis, which is
                // cleared and refilled whenever employees are reloaded and can briefly be shorter
                // than the spinner's current adapter.
                if (position >= 0 && position < empleadosDnis.size()) {
                    dniSeleccionado = empleadosDnis.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dniSeleccionado = "";
            }
        });

        // Uses the current selections; dates are trimmed and passed on even when empty, since
        // buscarFichajes supplies the defaults.
        btnBuscar.setOnClickListener(v -> {
            String inicio = tvFechaInicio.getText().toString().trim();
            String fin    = tvFechaFin.getText().toString().trim();

            // For example, a superadmin whose company list failed to load or came back empty still
            // has 0 here, so no request is sent.
            if (idEmpresaSeleccionada <= 0) {
                Toast.makeText(this, "Selecciona una empresa", Toast.LENGTH_SHORT).show();
                return;
            }

            buscarFichajes(dniSeleccionado, idEmpresaSeleccionada, inicio, fin);
        });

        btnExportarPdf.setOnClickListener(v -> generarPdf());
    }

    // ------------------------------------------------------------------
    // CARGAR EMPRESAS
    // ------------------------------------------------------------------
    private void cargarEmpresas() {
        String urlEmpresas = "https://panel-fichajes.example/admin/empresa.php";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlEmpresas, null,
                response -> {
                    try {
                        // Accepts the status under "status" or "STATUS" and compares
                        // case-insensitively; the lowercase key wins when both are present because
                        // the uppercase one is only the fallback.
                        String status = response.optString("status", response.optString("STATUS", ""));
                        if (!"SUCCESS".equalsIgnoreCase(status)) {
                            Toast.makeText(this, "No se pudo cargar la lista de empresas", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A missing data array ends the callback silently, leaving the previous
                        // company lists and spinner unchanged.
                        JSONArray arr = response.optJSONArray("data");
                        if (arr == null) arr = response.optJSONArray("DATA");
                        if (arr == null) return;

                        empresasIds.clear();
                        empresasNombres.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // optInt gives 0 when id_empresa is missing or not numeric, and such
                            // an id reaches cargarEmpleadosDeEmpresa like any other.
                            empresasIds.add(obj.optInt("id_empresa"));
                            empresasNombres.add(obj.optString("nombre", "(sin nombre)"));
                        }

                        ArrayAdapter<String> adapEmp = new ArrayAdapter<>(this,
                                android.R.layout.simple_spinner_item, empresasNombres);
                        adapEmp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spEmpresa.setAdapter(adapEmp);

                        spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                                // La primera empresa ya se carga abajo; el aviso inicial del spinner no la repite
                                if (position >= 0 && position < empresasIds.size()
                                        && empresasIds.get(position) != idEmpresaSeleccionada) {
                                    // Choosing a different company reloads its employees, which
                                    // also resets the employee choice to the "all" option.
                                    idEmpresaSeleccionada = empresasIds.get(position);
                                    cargarEmpleadosDeEmpresa(idEmpresaSeleccionada);
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });

                        // Auto-seleccionar la primera empresa
                        if (!empresasIds.isEmpty()) {
                            // The first company's employees are loaded here directly instead of
                            // waiting for the spinner's own selection callback.
                            idEmpresaSeleccionada = empresasIds.get(0);
                            cargarEmpleadosDeEmpresa(idEmpresaSeleccionada);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Error de red al cargar empresas", Toast.LENGTH_SHORT).show()
        );
        // Disables Volley's response cache so each load asks the server again instead of reusing
        // an earlier response.
        req.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    // ------------------------------------------------------------------
    // CARGAR EMPLEADOS
    // Los DNIs van en una lista aparte, alineada con las etiquetas del
    // spinner; la posición 0 es siempre "todos los empleados".
    // ------------------------------------------------------------------
    private void cargarEmpleadosDeEmpresa(int idEmpresa) {
        // Both lists are reset before the request is sent, so until the response arrives only the
        // "all" entry exists and the selection listener ignores higher positions.
        empleadosDnis.clear();
        empleadosLabels.clear();

        empleadosDnis.add("");
        empleadosLabels.add(OPCION_TODOS);

        String urlEmpleados = "https://panel-fichajes.example/admin/administrador.php";
        // A superadmin with no valid company id asks with is_superadmin=1 instead of a company
        // filter; every other call sends id_empresa, including 0 for an admin without one.
        if (isSuperadmin == 1 && idEmpresa <= 0) {
            urlEmpleados += "?is_superadmin=1";
        } else {
            urlEmpleados += "?id_empresa=" + idEmpresa;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlEmpleados, null,
                response -> {
                    try {
                        // Here the uppercase "STATUS" key is read first and "status" is the
                        // fallback, the reverse of the company request.
                        String status = response.optString("STATUS", response.optString("status", ""));
                        if (!"SUCCESS".equalsIgnoreCase(status)) {
                            Toast.makeText(this, "No se pudieron cargar los empleados", Toast.LENGTH_SHORT).show();
                            // On a non-success status the spinner is still rebuilt, showing only
                            // the "all" option.
                            actualizarSpinnerEmpleado();
                            return;
                        }

                        // DATA may hold any JSON type; only an array is read, otherwise the
                        // spinner keeps just the "all" entry.
                        Object dataObj = response.opt("DATA");
                        if (dataObj == null) dataObj = response.opt("data");

                        if (dataObj instanceof JSONArray) {
                            JSONArray arr = (JSONArray) dataObj;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                String dni = obj.optString("dni", "");
                                // Entries without a DNI are skipped, so every position after 0
                                // carries a non-empty DNI.
                                if (dni.isEmpty()) continue;

                                String nombre    = obj.optString("nombre", "");
                                String apellidos = obj.optString("apellidos", "");
                                String nomCompleto = (nombre + " " + apellidos).trim();
                                // Example: dni "12345678A", nombre "Ana", empty apellidos gives
                                // nomCompleto "Ana" and label "12345678A — Ana"; with both names
                                // empty the label is just the DNI.
                                String label = nomCompleto.isEmpty() ? dni : (dni + " — " + nomCompleto);

                                empleadosDnis.add(dni);
                                empleadosLabels.add(label);
                            }
                        }

                        actualizarSpinnerEmpleado();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Pairs are added together, so an exception partway through still leaves
                        // the two lists aligned, with the employees read before the failure.
                        actualizarSpinnerEmpleado();
                    }
                },
                error -> {
                    Toast.makeText(this, "Error de red al cargar empleados", Toast.LENGTH_SHORT).show();
                    actualizarSpinnerEmpleado();
                }
        );
        req.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }

    /**
     * Rebuilds the spinner over empleadosLabels and resets the selection; dniSeleccionado is also
     * set by hand here, since the selection callback may not fire when the position does not
     * change.
     */
    private void actualizarSpinnerEmpleado() {
        ArrayAdapter<String> ad = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, empleadosLabels);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEmpleado.setAdapter(ad);

        // Volver a la primera opción y sincronizar el dni con ella
        if (!empleadosDnis.isEmpty()) {
            spEmpleado.setSelection(0);
            dniSeleccionado = empleadosDnis.get(0);
        }
    }

    // ------------------------------------------------------------------
    // SELECTOR FECHA
    // ------------------------------------------------------------------
    private void mostrarSelectorFecha(TextView targetTextView) {
        // The dialog opens on today's date, not on the date already shown in the field.
        final Calendar c = Calendar.getInstance();
        int anio = c.get(Calendar.YEAR);
        int mes  = c.get(Calendar.MONTH);
        int dia  = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(this, (view, year, month, day) -> {
            // DatePickerDialog months are zero-based, hence month + 1: month index 2 and day 5
            // become "03" and "05" in the yyyy-MM-dd text.
            String fechaFormato = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, day);
            targetTextView.setText(fechaFormato);
        }, anio, mes, dia);
        dp.show();
    }

    // ------------------------------------------------------------------
    // BUSCAR FICHAJES
    // ------------------------------------------------------------------
    private void buscarFichajes(String dni, int idEmpresa, String inicio, String fin) {
        // Si no hay fecha en el campo usamos el rango más amplio posible
        String fechaInicio = inicio.isEmpty() ? "1970-01-01" : inicio;
        // Only the empty side is replaced, so choosing just an end date searches from the earliest
        // default up to that date.
        String fechaFin    = fin.isEmpty()    ? "2099-12-31" : fin;

        String urlBase = "https://panel-fichajes.example/admin/lista_fichajes.php";
        StringBuilder urlConParams = new StringBuilder(urlBase);
        urlConParams.append("?fecha_inicio=").append(fechaInicio)
                .append("&fecha_fin=").append(fechaFin);

        // The "all employees" option has an empty DNI, so dni_empleado is left out and the whole
        // company is listed.
        if (dni != null && !dni.isEmpty()) {
            urlConParams.append("&dni_empleado=").append(dni);
        }
        // From the search button this is always positive, because a company id of 0 or below is
        // rejected before the call.
        if (idEmpresa > 0) {
            urlConParams.append("&id_empresa=").append(idEmpresa);
        }

        // The flag is normalized to 0 or 1, and the admin's own company is sent alongside the
        // selected one.
        int superadminFlag = (isSuperadmin == 1) ? 1 : 0;
        urlConParams.append("&is_superadmin=").append(superadminFlag);
        urlConParams.append("&id_empresa_admin=").append(idEmpresaAdmin);

        // On a network error the previous list, listed employee and button visibility are left as
        // they were.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlConParams.toString(), null,
                response -> {
                    try {
                        // The listed employee and company are recorded before the success check,
                        // so they follow the last answered search even when it returned nothing.
                        listaFichajes.clear();
                        dniListado = dni;
                        idEmpresaListada = idEmpresa;
                        // This endpoint answers with a boolean "success" and a "datos" array, not
                        // the status and data keys used by the company and employee loads.
                        if (response.optBoolean("success", false)) {
                            JSONArray datos = response.optJSONArray("datos");
                            if (datos != null && datos.length() > 0) {
                                for (int i = 0; i < datos.length(); i++) {
                                    JSONObject f = datos.getJSONObject(i);
                                    String dia  = f.optString("dia", "-");
                                    String hora = f.optString("hora", "-");
                                    String tipo = f.optString("tipo_fichaje", "-");

                                    String dniEmp   = f.optString("dni_empleado", "");
                                    String nombre   = f.optString("nombre", "");
                                    String apellidos = f.optString("apellidos", "");
                                    // Example: dni_empleado "X1", nombre "Ana", apellidos "Ruiz"
                                    // gives "X1 · Ana Ruiz"; with both names empty the label is
                                    // just "X1".
                                    String etiqueta = (nombre + " " + apellidos).trim();
                                    if (etiqueta.isEmpty()) etiqueta = dniEmp;
                                    else etiqueta = dniEmp + " · " + etiqueta;

                                    // Each entry is two lines joined by a newline, which
                                    // generarPdf splits again so it can draw one line at a time.
                                    String registro = etiqueta + "\nDía: " + dia + "  Hora: " + hora + "  Tipo: " + tipo;
                                    listaFichajes.add(registro);
                                }
                                // Solo mostrar el botón si hay datos
                                btnExportarPdf.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(this, "No hay fichajes en este rango", Toast.LENGTH_SHORT).show();
                                btnExportarPdf.setVisibility(View.GONE);
                            }
                        } else {
                            String msg = response.optString("mensaje", "Error del servidor");
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            btnExportarPdf.setVisibility(View.GONE);
                        }
                        // Called in every branch so an emptied list is shown as empty as well.
                        adaptador.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The list may be only partly filled here if a record failed to parse.
                        adaptador.notifyDataSetChanged();
                        Toast.makeText(this, "Error procesando los fichajes", Toast.LENGTH_LONG).show();
                    }
                },
                error -> Toast.makeText(this,
                        "Error de red: " + (error != null ? error.getMessage() : "?"),
                        Toast.LENGTH_LONG).show()
        );

        request.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(request);
    }

    // ------------------------------------------------------------------
    // EXPORTAR PDF
    // ------------------------------------------------------------------
    private void generarPdf() {
        // The button is hidden when there is no data, but the list is checked again before any
        // document is created.
        if (listaFichajes.isEmpty()) {
            Toast.makeText(this, "No hay datos para exportar", Toast.LENGTH_SHORT).show();
            return;
        }

        PdfDocument document = new PdfDocument();
        // 595 by 842 points is the A4 page size.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Paint titlePaint = new Paint();
        titlePaint.setTextSize(20f);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(Color.BLACK);

        Paint textPaint = new Paint();
        textPaint.setTextSize(14f);
        textPaint.setColor(Color.DKGRAY);

        // Left margin and current baseline; drawText places text with its baseline at y, so y
        // advances after each line.
        int x = 50;
        int y = 50;

        // Uses the employee from the last search, not the current spinner choice, so the title
        // matches the rows printed.
        String tituloEmpleado = dniListado.isEmpty() ? "Todos los empleados" : dniListado;
        canvas.drawText("Reporte de Fichajes — " + tituloEmpleado, x, y, titlePaint);
        y += 30;

        String fechaHoy = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        textPaint.setTextSize(12f);
        canvas.drawText("Generado el: " + fechaHoy, x, y, textPaint);
        y += 20;
        // The rule runs from x 50 to 545, leaving a 50-point margin on each side of the 595-point
        // page.
        canvas.drawLine(50, y, 545, y, titlePaint);
        y += 40;

        textPaint.setTextSize(13f);
        textPaint.setColor(Color.BLACK);

        // Before each line, a baseline past 800 closes the page and starts a new one at y 50;
        // lines step 18 points and records another 8, so a line drawn at 794 moves y to 812 and
        // the next line opens a new page.
        for (String lineaCompleta : listaFichajes) {
            String[] partes = lineaCompleta.split("\n");
            for (String parte : partes) {
                if (y > 800) {
                    document.finishPage(page);
                    PdfDocument.PageInfo nextPageInfo = new PdfDocument.PageInfo.Builder(595, 842, 2).create();
                    page = document.startPage(nextPageInfo);
                    canvas = page.getCanvas();
                    y = 50;
                }
                canvas.drawText(parte, x, y, textPaint);
                y += 18;
            }
            y += 8;
        }

        document.finishPage(page);
        guardarDocumentoEnDispositivo(document);
    }

    private void guardarDocumentoEnDispositivo(PdfDocument document) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name uses the listed DNI, or the company id when all employees were listed, giving
        // for example "Fichajes_Empresa3_" followed by the timestamp and ".pdf".
        String etiqueta = dniListado.isEmpty() ? "Empresa" + idEmpresaListada : dniListado;
        String nombreArchivo = "Fichajes_" + etiqueta + "_" + timeStamp + ".pdf";

        // getExternalFilesDir is app-specific storage, so writing here needs no storage
        // permission, and the folder is removed when the app is uninstalled.
        File directorio = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "MisPdfs");
        if (!directorio.exists()) {
            directorio.mkdirs();
        }

        File archivoPdf = new File(directorio, nombreArchivo);
        // The viewer is opened only after a successful write; the finally block closes the
        // document on the error path too.
        try (FileOutputStream fos = new FileOutputStream(archivoPdf)) {
            document.writeTo(fos);
            document.close();
            fos.close();
            Toast.makeText(this, "PDF generado con éxito", Toast.LENGTH_SHORT).show();
            abrirPdf(archivoPdf);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error al guardar el PDF: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            document.close();
        }
    }

    private void abrirPdf(File archivoPdf) {
        try {
            // getUriForFile throws when no FileProvider with this authority covers the file, and
            // that case ends in the toast below like a missing viewer.
            Uri pdfUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", archivoPdf);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            // Grants the viewer temporary read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No se encontró ninguna aplicación para abrir PDFs.", Toast.LENGTH_SHORT).show();
        }
    }
}
