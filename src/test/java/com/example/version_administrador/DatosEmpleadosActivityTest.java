/*
 * Tests the employee data form. abrirCargado opens the form for one DNI and waits until the name
 * field holds the loaded value, which shows the GET has filled the form. The first test edits the
 * phone and email, saves, waits for the screen to finish, and reopens it to check the values came
 * back. It then reads the stored record from the server to confirm that fields the form does not
 * show were kept. The second test clears a required field and expects a toast with no request.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4: los datos del empleado se cargan de empleados.php y se guardan con PUT. */
@RunWith(RobolectricTestRunner.class)
public class DatosEmpleadosActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    private datos_empleados_activity abrirCargado() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), datos_empleados_activity.class)
                .putExtra("DNI_EMPLEADO", "11111111H");
        datos_empleados_activity a = Robolectric.buildActivity(datos_empleados_activity.class, i).setup().get();
        // Fields fill asynchronously; the name matching its stored value shows the load finished.
        ServidorDePruebas.esperarHasta(() -> texto(a, R.id.edt_nombre).equals("Ana"));
        return a;
    }

    private static String texto(datos_empleados_activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cargaElFormularioYLoGuardadoVuelveEnLaSiguienteCarga() throws Exception {
        datos_empleados_activity a = abrirCargado();
        assertEquals("Pérez López", texto(a, R.id.edt_apellidos));
        assertEquals("600111111", texto(a, R.id.edt_tlf));
        assertEquals("1990-05-12", texto(a, R.id.tv_fechaNac));
        assertEquals("2020-03-01", texto(a, R.id.tv_fechaAlta));

        ((EditText) a.findViewById(R.id.edt_tlf)).setText("699000111");
        ((EditText) a.findViewById(R.id.edt_email)).setText("ana.perez@atlantica.example");
        a.findViewById(R.id.btn_guardar).performClick();
        // The screen finishes only after a successful save response, so this wait covers the PUT.
        ServidorDePruebas.esperarHasta(a::isFinishing);
        assertEquals("Datos guardados correctamente", ShadowToast.getTextOfLatestToast());

        // A second activity loads the record again, so the checks read what the server stored
        // rather than what the first form held.
        datos_empleados_activity otra = abrirCargado();
        assertEquals("699000111", texto(otra, R.id.edt_tlf));
        assertEquals("ana.perez@atlantica.example", texto(otra, R.id.edt_email));
        // Los campos que el formulario no muestra se guardan con el valor que tenían.
        String guardado = ServidorDePruebas.pedir("https://servidor-empresa.example/admin/empleados.php?dni=11111111H", null);
        // The whole response is the assertion message, so a failure shows what the server stored.
        assertTrue(guardado, guardado.contains("\"estado\":\"ALTA\"") && guardado.contains("\"verano\":\"1\""));
    }

    @Test
    public void sinUnCampoObligatorioAvisaYNoEnvia() throws Exception {
        datos_empleados_activity a = abrirCargado();
        ((EditText) a.findViewById(R.id.edt_nombre)).setText("");
        Button guardar = a.findViewById(R.id.btn_guardar);
        guardar.performClick();

        // One empty required field is enough to trigger the combined message.
        assertEquals("Por favor, rellena al menos Nombre, Apellidos y Teléfono", ShadowToast.getTextOfLatestToast());
        // An enabled button with its normal label and an open screen show that validation stopped
        // before any request started.
        assertTrue(guardar.isEnabled());
        assertEquals("GUARDAR DATOS", guardar.getText().toString());
        assertFalse(a.isFinishing());
    }
}
