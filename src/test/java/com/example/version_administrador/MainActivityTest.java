/*
 * Checks the administrator menu opened with session extras for company 1. It verifies the company
 * name shown, the screen and extras each card starts, and the logout. Logout must clear the
 * session and return to role selection as a new task. Each click is followed at once by taking the
 * next started Intent, so clicks and checks must alternate or the Intents get paired with the
 * wrong card.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: el menú del administrador. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void muestraLaEmpresaCadaTarjetaAbreSuPantallaYCerrarSesionVuelveAlInicio() {
        // The session is saved as well as passed in extras, so the logout step has a stored
        // session to clear.
        SessionManager.guardarAdmin(RuntimeEnvironment.getApplication(), "admin_atlantica", 0, 1, "Orquesta Atlántica");
        Intent abrir = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("IS_SUPERADMIN", 0).putExtra("ID_EMPRESA", 1)
                .putExtra("USUARIO", "admin_atlantica").putExtra("NOMBRE_EMPRESA", "Orquesta Atlántica");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, abrir).setup().get();
        assertEquals("Orquesta Atlántica", ((TextView) a.findViewById(R.id.tv_nombre_empresa)).getText().toString());

        a.findViewById(R.id.card_empresas).performClick();
        // Both company cards open EmpresaActivity; only the MODO extra tells creating apart from
        // editing.
        Intent crear = abierta(a, EmpresaActivity.class);
        assertEquals("CREAR", crear.getStringExtra("MODO"));

        a.findViewById(R.id.card_editar_empresa).performClick();
        Intent editar = abierta(a, EmpresaActivity.class);
        assertEquals("EDITAR", editar.getStringExtra("MODO"));
        conSesion(editar);

        a.findViewById(R.id.card_asignar_admin).performClick();
        // For the assign-admin card only the target screen is checked, not the session extras.
        abierta(a, AsignarAdminActivity.class);
        a.findViewById(R.id.card_fichajes).performClick();
        conSesion(abierta(a, FichajesActivity.class));
        a.findViewById(R.id.card_nominas_main).performClick();
        conSesion(abierta(a, NominasActivity.class));

        a.findViewById(R.id.btn_cerrar_sesion).performClick();
        Intent inicio = abierta(a, SeleccionRolActivity.class);
        // The flags must be exactly these two, which clear the back stack so returning from role
        // selection does not reach the menu.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, inicio.getFlags());
        assertFalse(SessionManager.haySesion(a));
        // Starting role selection with that Intent, and no session left, must show the cards
        // rather than redirect and finish.
        SeleccionRolActivity seleccion = Robolectric.buildActivity(SeleccionRolActivity.class, inicio).setup().get();
        assertNotNull(seleccion.findViewById(R.id.cardAdmin));
        assertFalse(seleccion.isFinishing());
    }

    /**
     * getNextStartedActivity removes the Intent from Robolectric's queue, so each call returns the
     * Intent started after the one taken before.
     */
    private static Intent abierta(MainActivity a, Class<?> pantalla) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Uses -1 defaults so a missing extra is reported instead of matching 0.
     */
    private static void conSesion(Intent i) {
        assertEquals(0, i.getIntExtra("IS_SUPERADMIN", -1));
        assertEquals(1, i.getIntExtra("ID_EMPRESA", -1));
    }
}
