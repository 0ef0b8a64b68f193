/*
 * Drives the admin assignment screen through its validation order. A company must be chosen before
 * the fields are checked. A duplicate user gets the server's warning and the screen stays open,
 * while a new user closes it. Finally it logs in as the new user through
 * LoginActivityTest.entrarAlMenu and expects the menu intent to carry the chosen company's id and
 * name.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: crear un administrador para una empresa con crear_admin.php. */
@RunWith(RobolectricTestRunner.class)
public class AsignarAdminActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    @Test
    public void creaUnAdminParaLaEmpresaElegidaQueLuegoPuedeEntrar() throws Exception {
        AsignarAdminActivity a = Robolectric.buildActivity(AsignarAdminActivity.class).setup().get();
        ListView empresas = a.findViewById(R.id.lv_empresas_asignar);
        // The company list loads asynchronously; the reset server provides two companies.
        ServidorDePruebas.esperarHasta(() -> empresas.getAdapter() != null && empresas.getAdapter().getCount() == 2);
        EditText usuario = a.findViewById(R.id.et_nuevo_usuario);
        EditText password = a.findViewById(R.id.et_nueva_password);

        // Pressed with nothing selected, the company check fires first.
        a.findViewById(R.id.btn_asignar).performClick();
        assertEquals("Por favor, selecciona una empresa de la lista", ShadowToast.getTextOfLatestToast());
        // Position 1 selects the second company, whose name and CIF then show in the label.
        empresas.performItemClick(null, 1, 1);
        assertEquals("Empresa: Servicios Norte (CIF: B27000002)",
                ((TextView) a.findViewById(R.id.tv_empresa_seleccionada)).getText().toString());
        a.findViewById(R.id.btn_asignar).performClick();
        assertEquals("Escribe un usuario y una contraseña", ShadowToast.getTextOfLatestToast());

        usuario.setText("admin_atlantica");
        password.setText("norte1234");
        a.findViewById(R.id.btn_asignar).performClick();
        // The button is re-enabled when the response arrives, which marks the end of the request.
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.btn_asignar).isEnabled());
        assertEquals("Aviso: Ese usuario ya existe", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        usuario.setText("admin_norte");
        a.findViewById(R.id.btn_asignar).performClick();
        // Finishing is the sign that the server accepted the new administrator.
        ServidorDePruebas.esperarHasta(a::isFinishing);
        assertEquals("¡Administrador creado correctamente!", ShadowToast.getTextOfLatestToast());

        // Logging in as the new user proves the account is usable and tied to company 2.
        android.content.Intent menu = LoginActivityTest.entrarAlMenu("admin_norte", "norte1234");
        assertEquals(2, menu.getIntExtra("ID_EMPRESA", -1));
        assertEquals("Servicios Norte", menu.getStringExtra("NOMBRE_EMPRESA"));
    }
}
