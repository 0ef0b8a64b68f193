/*
 * Tests the clock-in listing by driving its controls as a user would. Dates go through the real
 * picker dialog. A search counts as finished once the list adapter reports a change. The
 * superadmin test filters by company, employee and dates, including a range with no records. The
 * admin test lists its own company's records and exports them to a PDF, then checks the file and
 * the intent that opens it.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J13: listado de fichajes por empresa, empleado y fechas, y su exportación a PDF. */
@RunWith(RobolectricTestRunner.class)
public class FichajesActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    private static FichajesActivity abrir(int isSuperadmin, int idEmpresa) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FichajesActivity.class)
                .putExtra("IS_SUPERADMIN", isSuperadmin).putExtra("ID_EMPRESA", idEmpresa);
        return Robolectric.buildActivity(FichajesActivity.class, i).setup().get();
    }

    private static void esperarEmpleados(FichajesActivity a, int opciones) throws Exception {
        Spinner empleados = a.findViewById(R.id.sp_empleado_fichajes);
        // Employees load asynchronously after the company is known, so the option count is polled.
        ServidorDePruebas.esperarHasta(() -> empleados.getAdapter() != null && empleados.getAdapter().getCount() == opciones);
    }

    private static void elegirFecha(FichajesActivity a, int id, int anio, int mes, int dia) {
        a.findViewById(id).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a calendar month of 11 is passed as 10.
        selector.updateDate(anio, mes - 1, dia);
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback, so the label is updated before rango
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulsa BUSCAR, espera la respuesta y devuelve la lista. */
    private static ListView buscar(FichajesActivity a) throws Exception {
        ListView lista = a.findViewById(R.id.lv_fichajes);
        // A one-element array lets the anonymous observer increment a counter owned by this
        // method.
        int[] respuestas = {0};
        DataSetObserver observador = new DataSetObserver() {
            @Override public void onChanged() { respuestas[0]++; }
        };
        // Registered before the click so the change caused by this search is counted. It is
        // removed afterwards so observers do not pile up across searches.
        lista.getAdapter().registerDataSetObserver(observador);
        a.findViewById(R.id.btn_buscar_fichajes).performClick();
        ServidorDePruebas.esperarHasta(() -> respuestas[0] > 0);
        lista.getAdapter().unregisterDataSetObserver(observador);
        return lista;
    }

    private static void rango(FichajesActivity a, String inicio, String fin) {
        // Dates arrive as year-month-day strings; for example, 2026-11-04 splits into 2026, 11 and
        // 4.
        String[] i = inicio.split("-"), f = fin.split("-");
        elegirFecha(a, R.id.tv_fecha_inicio, Integer.parseInt(i[0]), Integer.parseInt(i[1]), Integer.parseInt(i[2]));
        elegirFecha(a, R.id.tv_fecha_fin, Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        assertEquals(inicio, ((TextView) a.findViewById(R.id.tv_fecha_inicio)).getText().toString());
        assertEquals(fin, ((TextView) a.findViewById(R.id.tv_fecha_fin)).getText().toString());
    }

    @Test
    public void elSuperadminFiltraPorEmpresaEmpleadoYFechas() throws Exception {
        // Como en un dispositivo, las empresas llegan con la pantalla ya a la vista, y su spinner se dibuja
        // antes de que lleguen los empleados de la primera.
        RequestQueue cola = ReflectionHelpers.getField(Peticiones_red.getInstancia(RuntimeEnvironment.getApplication()), "cola");
        // Stopping the queue holds the companies request until the activity is fully set up and
        // visible.
        cola.stop();
        FichajesActivity a = abrir(1, 0);
        cola.start();
        Thread.sleep(1000); // la respuesta de empresas espera en el hilo principal; la cola se para antes de pedir empleados
        // Stopping again and then idling the main looper delivers the companies response. Its
        // handler queues the employees request on the stopped queue, so the company spinner is
        // laid out first.
        cola.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Restarting lets the held employees request go out.
        cola.start();
        esperarEmpleados(a, 3);
        // La primera empresa se carga una sola vez: medio segundo después sigue sin empleados repetidos.
        long despues = System.currentTimeMillis() + 500;
        ServidorDePruebas.esperarHasta(() -> System.currentTimeMillis() > despues);
        // Still three options after the pause means the first company's employees were added once.
        assertEquals(3, ((Spinner) a.findViewById(R.id.sp_empleado_fichajes)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_empresa_fichajes).getVisibility());

        rango(a, "2026-11-01", "2026-11-30");
        ListView lista = buscar(a);
        assertEquals(3, lista.getAdapter().getCount());
        // Each row is one string: the DNI and full name, then on a second line the day, time and
        // type.
        assertEquals("11111111H · Ana Pérez López\nDía: 2026-11-03  Hora: 09:00:00  Tipo: AUTOMATICO",
                lista.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_exportar_pdf).getVisibility());

        ((Spinner) a.findViewById(R.id.sp_empleado_fichajes)).setSelection(1);
        // The selection reaches dniSeleccionado through the spinner listener, so the test waits
        // for it before searching.
        ServidorDePruebas.esperarHasta(() -> "11111111H".equals(a.dniSeleccionado));
        // With one employee chosen, the same range returns only that employee's records.
        assertEquals(2, buscar(a).getAdapter().getCount());
        rango(a, "2026-11-04", "2026-11-04");
        assertEquals(1, buscar(a).getAdapter().getCount());

        ((Spinner) a.findViewById(R.id.sp_empresa_fichajes)).setSelection(1);
        // Changing company reloads the employee spinner, which now has two options.
        esperarEmpleados(a, 2);
        rango(a, "2026-11-01", "2026-11-30");
        lista = buscar(a);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(((String) lista.getAdapter().getItem(0)).startsWith("33333333P · Carla"));

        // A range with no records empties the list, shows a toast and hides the export button.
        rango(a, "2025-01-01", "2025-01-31");
        assertEquals(0, buscar(a).getAdapter().getCount());
        assertEquals("No hay fichajes en este rango", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.btn_exportar_pdf).getVisibility());
    }

    @Test
    public void elAdminExportaSusFichajesAPdfYLoAbre() throws Exception {
        FichajesActivity a = abrir(0, 1);
        esperarEmpleados(a, 3);
        // A plain admin gets no company spinner, and export stays hidden until a search returns
        // records.
        assertEquals(View.GONE, a.findViewById(R.id.sp_empresa_fichajes).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_exportar_pdf).getVisibility());
        // Searching without picking dates returns three records, so the initial range covers the
        // server's data.
        assertEquals(3, buscar(a).getAdapter().getCount());

        a.findViewById(R.id.btn_exportar_pdf).performClick();
        File carpeta = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "MisPdfs");
        File[] pdfs = carpeta.listFiles();
        assertEquals(1, pdfs.length);
        // The file name carries the company id, an 8-digit date and a 6-digit time.
        assertTrue(pdfs[0].getName().matches("Fichajes_Empresa1_\\d{8}_\\d{6}\\.pdf"));
        // The file is decoded as windows-1252 so that the dash and accented letters in the PDF's
        // text strings match the expected text.
        String contenido = new String(Files.readAllBytes(pdfs[0].toPath()), "windows-1252");
        assertTrue(contenido.startsWith("%PDF-"));
        assertTrue(contenido.contains("(Reporte de Fichajes — Todos los empleados)"));
        assertTrue(contenido.contains("(Día: 2026-11-05  Hora: 10:00:00  Tipo: AUTOMATICO)"));

        // Export also starts a viewer: an ACTION_VIEW intent with the PDF MIME type and a content
        // URI under the app's provider authority that ends with the file name.
        Intent visor = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        assertTrue(visor.getData().toString().startsWith("content://com.example.version_administrador.provider/"));
        assertTrue(visor.getData().toString().endsWith("/" + pdfs[0].getName()));
    }
}
