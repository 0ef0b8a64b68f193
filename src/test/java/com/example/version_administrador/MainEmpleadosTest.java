/*
 * Tests employee login by DNI and password on main_empleados. A correct password must start
 * menuEmpleado with the DNI and save an employee session; a wrong one must show the server's
 * message and keep the screen open. An employee flagged for a first-access change must pass a
 * dialog with two password fields. That dialog rejects empty, short and mismatched input before
 * sending, and after the change only the new password works. The server data is reloaded before
 * each test, so the change made in one test does not carry into another.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2: acceso del empleado por DNI y contraseña contra el sustituto del servidor. */
@RunWith(RobolectricTestRunner.class)
public class MainEmpleadosTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    /**
     * Builds the screen, fills both fields and clicks login. It returns before the reply, so
     * callers wait with esperarHasta.
     */
    private main_empleados entrar(String dni, String password) {
        main_empleados a = Robolectric.buildActivity(main_empleados.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_dni)).setText(dni);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void conLaContrasenaCorrectaLlegaAlMenuYGuardaLaSesion() throws Exception {
        main_empleados a = entrar("11111111H", "clave111");
        // The activity finishing marks a successful login that started the menu.
        ServidorDePruebas.esperarHasta(a::isFinishing);

        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(menuEmpleado.class.getName(), menu.getComponent().getClassName());
        assertEquals("11111111H", menu.getStringExtra("DNI_EMPLEADO"));
        assertTrue(SessionManager.hayEmpleado(a));
        assertEquals("11111111H", SessionManager.getDniEmpleado(a));
    }

    @Test
    public void conUnaContrasenaErroneaMuestraLaNegativaDelServidor() throws Exception {
        main_empleados a = entrar("11111111H", "otra");
        // The login button being enabled again marks that the rejected reply was processed.
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.btn_login).isEnabled());

        assertEquals("DNI o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(SessionManager.haySesion(a));
    }

    @Test
    public void primerAccesoObligaACambiarLaContrasenaYLaAntiguaDejaDeValer() throws Exception {
        // This DNI with its initial password makes the login open a dialog instead of the menu.
        // The dialog's view is a LinearLayout holding the new password at index 0 and the
        // confirmation at index 1.
        main_empleados a = entrar("22222222J", "inicial");
        ServidorDePruebas.esperarHasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout campos = (LinearLayout) shadowOf(dialogo).getView();
        EditText nueva = (EditText) campos.getChildAt(0);
        EditText confirmar = (EditText) campos.getChildAt(1);
        Button guardar = dialogo.getButton(AlertDialog.BUTTON_POSITIVE);

        // Validation runs in this order. Both fields empty comes first. Then "abc12" fails for
        // having 5 characters, under the 6 required. Then "abc124" against "abc123" fails for not
        // matching. Each failure only shows a toast and leaves the dialog open.
        guardar.performClick();
        assertEquals("Rellena ambos campos", ShadowToast.getTextOfLatestToast());
        nueva.setText("abc12");
        confirmar.setText("abc12");
        guardar.performClick();
        assertEquals("La contraseña debe tener al menos 6 caracteres", ShadowToast.getTextOfLatestToast());
        confirmar.setText("abc123");
        nueva.setText("abc124");
        guardar.performClick();
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts may close the screen.
        assertFalse(a.isFinishing());

        nueva.setText("abc123");
        guardar.performClick();
        // With both fields "abc123" the change is sent, and the screen finishes once menuEmpleado
        // is started.
        ServidorDePruebas.esperarHasta(a::isFinishing);
        assertEquals(menuEmpleado.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A fresh login with the old password must now be refused, while the new one reaches the
        // menu.
        main_empleados otra = entrar("22222222J", "inicial");
        ServidorDePruebas.esperarHasta(() -> otra.findViewById(R.id.btn_login).isEnabled());
        assertEquals("DNI o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        main_empleados nuevaClave = entrar("22222222J", "abc123");
        ServidorDePruebas.esperarHasta(nuevaClave::isFinishing);
    }
}
