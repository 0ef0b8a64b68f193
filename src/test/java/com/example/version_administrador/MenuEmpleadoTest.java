/*
 * Checks the employee menu opened for one DNI. The welcome text must contain the DNI, and each
 * button must start its screen with the DNI passed on. Exit must clear the session and return to
 * role selection as a new task, finishing the menu.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: el menú del empleado. */
@RunWith(RobolectricTestRunner.class)
public class MenuEmpleadoTest {

    @Test
    public void muestraElDniCadaBotonAbreSuPantallaYSalirCierraLaSesion() {
        SessionManager.guardarEmpleado(RuntimeEnvironment.getApplication(), "11111111H");
        Intent abrir = new Intent(RuntimeEnvironment.getApplication(), menuEmpleado.class)
                .putExtra("DNI_EMPLEADO", "11111111H");
        menuEmpleado a = Robolectric.buildActivity(menuEmpleado.class, abrir).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.tvBienvenidaMenu)).getText().toString().contains("11111111H"));

        // Parallel arrays: the button at index i must open the screen at the same index.
        int[] botones = {R.id.btnMenuDatos, R.id.btnMenuFichar, R.id.btnMenuNominas, R.id.btnMenuActuaciones};
        Class<?>[] pantallas = {datos_empleados_activity.class, fichajes_empleados.class,
                NominasActivity.class, ActuacionesActivity.class};
        for (int i = 0; i < botones.length; i++) {
            a.findViewById(botones[i]).performClick();
            Intent siguiente = shadowOf(a).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), siguiente.getComponent().getClassName());
            assertEquals("11111111H", siguiente.getStringExtra("DNI_EMPLEADO"));
            // Only the payslip screen receives MODO_EMPLEADO true. For the others the false
            // default also accepts an absent extra.
            assertEquals(pantallas[i] == NominasActivity.class, siguiente.getBooleanExtra("MODO_EMPLEADO", false));
        }

        a.findViewById(R.id.btnMenuSalir).performClick();
        Intent inicio = shadowOf(a).getNextStartedActivity();
        assertEquals(SeleccionRolActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, inicio.getFlags());
        assertFalse(SessionManager.haySesion(a));
        // The menu must finish as well as start role selection, so it does not stay beneath it.
        assertTrue(a.isFinishing());
    }
}
