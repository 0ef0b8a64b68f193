package com.example.version_administrador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/** J6 y J14: nóminas del empleado y del administrador. */
@RunWith(RobolectricTestRunner.class)
public class NominasActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    @Test
    public void elEmpleadoVeSuHistorialYAbreElPdfDescargadoDelServidor() throws Exception {
        byte[] pdf = "%PDF-1.4\n% nómina de marzo\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        ServidorDePruebas.pedir("https://panel-nominas.example/admin/nominas.php?action=guardar",
                "dni=11111111H&mes=Marzo&anio=2026&dias_trabajados=20&nc_aplicado=80.0&total_pagar=1234.56&pdf_base64="
                        + URLEncoder.encode(Base64.getEncoder().encodeToString(pdf), "UTF-8"));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), NominasActivity.class)
                .putExtra("DNI_EMPLEADO", "11111111H").putExtra("MODO_EMPLEADO", true);
        NominasActivity a = Robolectric.buildActivity(NominasActivity.class, i).setup().get();
        ListView lista = a.findViewById(R.id.lv_nominas);
        ServidorDePruebas.esperarHasta(() -> lista.getAdapter().getCount() == 1);

        assertEquals("📄  03/2026  ·  20 días  ·  1.234,56 €", lista.getAdapter().getItem(0));
        assertEquals(View.GONE, a.findViewById(R.id.card_generacion_nomina).getVisibility());
        assertEquals("Mis Nóminas", ((TextView) a.findViewById(R.id.tv_titulo_historial)).getText().toString());

        lista.performItemClick(null, 0, 0);
        ServidorDePruebas.esperarHasta(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent visor = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        assertEquals("content://com.example.version_administrador.provider/cache/Nomina_11111111H_Marzo_2026.pdf",
                visor.getData().toString());
        File copia = new File(a.getCacheDir(), "Nomina_11111111H_Marzo_2026.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(copia.toPath()));

        // Con la copia en caché se abre aunque el servidor ya no tenga el PDF.
        ServidorDePruebas.pedir("https://panel-nominas.example/admin/nominas.php?action=eliminar&ruta="
                + "nominas/Nomina_11111111H_Marzo_2026.pdf", null);
        lista.performItemClick(null, 0, 0);
        assertEquals(visor.getData(), shadowOf(a).getNextStartedActivity().getData());
    }
}
