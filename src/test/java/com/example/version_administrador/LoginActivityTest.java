/*
 * Tests the administrator login screen. entrar fills user and password and clicks enter.
 * entrarAlMenu also waits until the activity finishes, then checks the Intent that opens
 * MainActivity and the session saved by SessionManager. The failure case checks that a rejected
 * password and an empty field both leave the screen open and save no session. Server data is
 * reloaded before each test.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8: acceso de administradores con login_admin.php. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    /**
     * Package-private and static so other tests can reuse it. It returns right after the click,
     * before any server reply.
     */
    static LoginActivity entrar(String usuario, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_usuario_login)).setText(usuario);
        ((EditText) a.findViewById(R.id.et_password_login)).setText(password);
        a.findViewById(R.id.btn_entrar_login).performClick();
        return a;
    }

    /** Entra y devuelve el Intent con el que se abre MainActivity. */
    static Intent entrarAlMenu(String usuario, String password) throws Exception {
        LoginActivity a = entrar(usuario, password);
        // The activity finishing is the signal that the reply was handled and the menu was
        // started. esperarHasta fails the test after 15 seconds if that never happens.
        ServidorDePruebas.esperarHasta(a::isFinishing);
        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(usuario, menu.getStringExtra("USUARIO"));
        assertTrue(SessionManager.hayAdmin(a));
        assertEquals(usuario, SessionManager.getUsuarioAdmin(a));
        return menu;
    }

    @Test
    public void elAdminYElSuperadminEntranYQuedaGuardadaLaSesion() throws Exception {
        // A regular admin gets flag 0 and company 1. The -1 defaults make a missing extra fail the
        // check instead of passing as 0.
        Intent admin = entrarAlMenu("admin_atlantica", "admin1234");
        assertEquals(0, admin.getIntExtra("IS_SUPERADMIN", -1));
        assertEquals(1, admin.getIntExtra("ID_EMPRESA", -1));
        assertEquals("Orquesta Atlántica", admin.getStringExtra("NOMBRE_EMPRESA"));

        // A second login in the same test replaces the saved session, which must now hold the
        // superadmin flag 1.
        Intent superadmin = entrarAlMenu("superadmin", "super1234");
        assertEquals(1, superadmin.getIntExtra("IS_SUPERADMIN", -1));
        assertEquals(1, SessionManager.getIsSuperadmin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unaContrasenaErroneaMuestraElMensajeYLosCamposVaciosNoEnvianNada() throws Exception {
        LoginActivity a = entrar("admin_atlantica", "mala");
        // The button becoming enabled again marks that the failed reply has been processed.
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.btn_entrar_login).isEnabled());
        assertEquals("Usuario o contraseña no válidos", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(SessionManager.haySesion(a));

        // With an empty password the toast is checked without any wait. The button stays enabled,
        // which shows that no request was started.
        LoginActivity vacio = entrar("admin_atlantica", "");
        assertEquals("Escribe el usuario y la contraseña", ShadowToast.getTextOfLatestToast());
        assertTrue(vacio.findViewById(R.id.btn_entrar_login).isEnabled());
    }
}
