/*
 * Tests NominasActivity in its two modes. In employee mode the history is listed and an item is
 * downloaded, cached and opened as a PDF. In admin mode a payslip is generated, invalid input is
 * rejected, and the PDF is saved to Downloads, cached and uploaded. Finally the payslip is deleted
 * after confirmation. Each step waits on the main looper until the list, spinner or button shows
 * the server reply has been handled.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 y J14: nóminas del empleado y del administrador. */
@RunWith(RobolectricTestRunner.class)
public class NominasActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    @Test
    public void elEmpleadoVeSuHistorialYAbreElPdfDescargadoDelServidor() throws Exception {
        // A few bytes that begin like a PDF; later they are compared byte for byte with the cached
        // copy.
        byte[] pdf = "%PDF-1.4\n% nómina de marzo\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        // Saves a payslip directly through nominas.php as a form POST. The Base64 text is
        // URL-encoded because '+' would otherwise be decoded as a space and corrupt the file.
        ServidorDePruebas.pedir("https://panel-nominas.example/admin/nominas.php?action=guardar",
                "dni=11111111H&mes=Marzo&anio=2026&dias_trabajados=20&nc_aplicado=80.0&total_pagar=1234.56&pdf_base64="
                        + URLEncoder.encode(Base64.getEncoder().encodeToString(pdf), "UTF-8"));

        // MODO_EMPLEADO true selects the employee view for this DNI.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NominasActivity.class)
                .putExtra("DNI_EMPLEADO", "11111111H").putExtra("MODO_EMPLEADO", true);
        NominasActivity a = Robolectric.buildActivity(NominasActivity.class, i).setup().get();
        ListView lista = a.findViewById(R.id.lv_nominas);
        ServidorDePruebas.esperarHasta(() -> lista.getAdapter().getCount() == 1);

        // Each row shows the month as two digits (Marzo becomes 03), the days and the total. The
        // total uses Spanish grouping and decimals, so 1234.56 appears as 1.234,56 €.
        assertEquals("📄  03/2026  ·  20 días  ·  1.234,56 €", lista.getAdapter().getItem(0));
        // In employee mode the payslip generation card is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.card_generacion_nomina).getVisibility());
        assertEquals("Mis Nóminas", ((TextView) a.findViewById(R.id.tv_titulo_historial)).getText().toString());

        lista.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the Intent in the queue, so the next line can still take
        // it.
        ServidorDePruebas.esperarHasta(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent visor = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        // The viewer gets a FileProvider URI for the cached file named Nomina_<DNI>_<month
        // name>_<year>.pdf.
        assertEquals("content://com.example.version_administrador.provider/cache/Nomina_11111111H_Marzo_2026.pdf",
                visor.getData().toString());
        File copia = new File(a.getCacheDir(), "Nomina_11111111H_Marzo_2026.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(copia.toPath()));

        // Con la copia en caché se abre aunque el servidor ya no tenga el PDF.
        ServidorDePruebas.pedir("https://panel-nominas.example/admin/nominas.php?action=eliminar&ruta="
                + "nominas/Nomina_11111111H_Marzo_2026.pdf", null);
        // No wait here: the viewer must open at once from the cached copy, even though the server
        // no longer has the file.
        lista.performItemClick(null, 0, 0);
        assertEquals(visor.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void elAdminGeneraLaNominaLaSubeLaAbreYLaBorra() throws Exception {
        // Admin mode for company 1, not superadmin, so only that company's employees are offered.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NominasActivity.class)
                .putExtra("ID_EMPRESA", 1).putExtra("IS_SUPERADMIN", 0);
        NominasActivity a = Robolectric.buildActivity(NominasActivity.class, i).setup().get();
        Spinner empleados = a.findViewById(R.id.sp_empleado_nomina);
        ListView historial = a.findViewById(R.id.lv_nominas);
        String sinNominas = "No hay nóminas registradas para este empleado";
        // Waits for two employees in the spinner and a history holding only the empty-list
        // placeholder for the first one.
        ServidorDePruebas.esperarHasta(() -> empleados.getCount() == 2 && historial.getAdapter().getCount() == 1
                && sinNominas.equals(historial.getAdapter().getItem(0)));
        assertEquals("Ana Pérez López (11111111H)", empleados.getSelectedItem());

        ((EditText) a.findViewById(R.id.et_mes)).setText("10");
        ((EditText) a.findViewById(R.id.et_anio)).setText("2026");
        // Month 10 has no clock-ins for this employee, so generation must fail with the server's
        // message.
        a.findViewById(R.id.btn_generar_nomina).performClick();
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.btn_generar_nomina).isEnabled());
        assertEquals("No hay fichajes de ese empleado en ese mes", ShadowToast.getTextOfLatestToast());

        // Unas horas extra que no son un número se avisan y no generan nada.
        ((EditText) a.findViewById(R.id.et_mes)).setText("11");
        ((EditText) a.findViewById(R.id.et_he_fm_cant)).setText(".");
        // A bare "." as the overtime quantity must be caught before anything is generated.
        a.findViewById(R.id.btn_generar_nomina).performClick();
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.btn_generar_nomina).isEnabled());
        assertEquals("Revisa las horas extra: cantidad y precio deben ser números", ShadowToast.getTextOfLatestToast());
        // The history still holds only the placeholder, which shows nothing was saved.
        assertEquals(sinNominas, historial.getAdapter().getItem(0));

        // Noviembre: 2 días a 80 €, IRPF 2 %: 160 - 12,23 de aportaciones - 3,20 de IRPF.
        ((EditText) a.findViewById(R.id.et_he_fm_cant)).setText("");
        a.findViewById(R.id.btn_generar_nomina).performClick();
        ServidorDePruebas.esperarHasta(() -> !sinNominas.equals(historial.getAdapter().getItem(0)));
        // The list shows the net total 144,57 € with the 2 days counted.
        assertEquals("📄  11/2026  ·  2 días  ·  144,57 €", historial.getAdapter().getItem(0));

        // Generating also opens the new PDF right away.
        Intent generada = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, generada.getAction());
        assertEquals("application/pdf", generada.getType());
        // The first insert recorded by the content resolver is the public copy, placed under
        // Download/Nominas with the standard file name.
        ShadowContentResolver.InsertStatement descarga = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, descarga.getUri());
        assertEquals("Nomina_11111111H_Noviembre_2026.pdf",
                descarga.getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Download/Nominas", descarga.getContentValues().getAsString(MediaStore.Downloads.RELATIVE_PATH));
        File copia = new File(a.getCacheDir(), "Nomina_11111111H_Noviembre_2026.pdf");
        byte[] pdf = Files.readAllBytes(copia.toPath());
        // The cached PDF is read as windows-1252 text to find the written-out period, and must be
        // identical to the file now served by the server.
        assertTrue(new String(pdf, "windows-1252").contains("de noviembre de 2026"));
        assertArrayEquals(pdf, ServidorDePruebas.descargar(
                "https://empresa.example/admin/nominas/Nomina_11111111H_Noviembre_2026.pdf"));

        historial.performItemClick(null, 0, 0);
        // Opening the new item uses the cached file.
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString()
                .endsWith("/cache/Nomina_11111111H_Noviembre_2026.pdf"));

        // The long-click listener is called directly for row 0. Confirming the dialog deletes the
        // payslip, and the history returns to the placeholder.
        historial.getOnItemLongClickListener().onItemLongClick(historial, null, 0, 0);
        androidx.appcompat.app.AlertDialog confirmar = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServidorDePruebas.esperarHasta(() -> sinNominas.equals(historial.getAdapter().getItem(0)));
        assertEquals("Nómina eliminada con éxito", ShadowToast.getTextOfLatestToast());
    }
}
