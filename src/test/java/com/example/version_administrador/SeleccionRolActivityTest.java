/*
 * Tests the role selection screen against the saved session. With no session both cards are
 * visible and open the employee and admin logins. With an admin session the screen starts
 * MainActivity at once with the saved values and finishes. With an employee session it starts
 * menuEmpleado with the DNI and finishes.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** J1: la pantalla de inicio según la sesión guardada. */
@RunWith(RobolectricTestRunner.class)
public class SeleccionRolActivityTest {

    /**
     * The application context, in which the tests save sessions before building the activity that
     * reads them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sinSesionMuestraLasDosTarjetasYCadaUnaAbreSuLogin() {
        // Robolectric gives each test a fresh application, so no session is stored here.
        SeleccionRolActivity a = Robolectric.buildActivity(SeleccionRolActivity.class).setup().get();

        View empleado = a.findViewById(R.id.cardEmpleado);
        View admin = a.findViewById(R.id.cardAdmin);
        assertEquals(View.VISIBLE, empleado.getVisibility());
        assertEquals(View.VISIBLE, admin.getVisibility());

        empleado.performClick();
        assertEquals(main_empleados.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        admin.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conSesionDeAdminVaAlMenuConLosCuatroExtras() {
        // Values 1 and 7 differ from the -1 defaults used below, so each extra must really carry
        // the saved value.
        SessionManager.guardarAdmin(ctx, "gerente", 1, 7, "Orquesta Demo");
        ActivityController<SeleccionRolActivity> c = Robolectric.buildActivity(SeleccionRolActivity.class).setup();

        // The redirect happens during setup, so the Intent is already queued without any click.
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("IS_SUPERADMIN", -1));
        assertEquals(7, i.getIntExtra("ID_EMPRESA", -1));
        assertEquals("gerente", i.getStringExtra("USUARIO"));
        assertEquals("Orquesta Demo", i.getStringExtra("NOMBRE_EMPRESA"));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void conSesionDeEmpleadoVaAlMenuDelEmpleado() {
        // An employee session holds only the DNI, which must be passed on to the employee menu.
        SessionManager.guardarEmpleado(ctx, "12345678Z");
        ActivityController<SeleccionRolActivity> c = Robolectric.buildActivity(SeleccionRolActivity.class).setup();

        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(menuEmpleado.class.getName(), i.getComponent().getClassName());
        assertEquals("12345678Z", i.getStringExtra("DNI_EMPLEADO"));
        assertTrue(c.get().isFinishing());
    }
}
