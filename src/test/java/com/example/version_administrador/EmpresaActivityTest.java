/*
 * Tests creating and editing companies through EmpresaActivity, opened with the MODO,
 * IS_SUPERADMIN and ID_EMPRESA extras the menu sends. Saved changes are checked by opening the
 * screen again. In edit mode an admin loads its own company into the form. A superadmin first gets
 * an AlertDialog that lists each company as name, dash, CIF. Each test polls the test server's
 * responses, using finishing as the success signal and a re-enabled save button as the end of a
 * rejected save.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 y J11: crear y editar empresas con empresa.php. */
@RunWith(RobolectricTestRunner.class)
public class EmpresaActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    private static EmpresaActivity abrir(String modo, int isSuperadmin, int idEmpresa) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EmpresaActivity.class)
                .putExtra("MODO", modo).putExtra("IS_SUPERADMIN", isSuperadmin).putExtra("ID_EMPRESA", idEmpresa);
        return Robolectric.buildActivity(EmpresaActivity.class, i).setup().get();
    }

    private static void escribir(EmpresaActivity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static String texto(EmpresaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Abre la edición como superadmin y espera el diálogo con la lista de empresas. */
    private static EmpresaActivity abrirComoSuperadmin() throws Exception {
        // The previous dialog is captured so the wait requires a new one; otherwise a dialog from
        // an earlier opening in the same test would satisfy it at once.
        Dialog anterior = ShadowDialog.getLatestDialog();
        EmpresaActivity a = abrir("EDITAR", 1, 0);
        // The type check keeps waiting while the latest dialog is some other kind of Dialog.
        ServidorDePruebas.esperarHasta(() -> ShadowDialog.getLatestDialog() != anterior
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return a;
    }

    private static AlertDialog dialogoDeEmpresas() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean ofrece(AlertDialog dialogo, String empresa) {
        ListAdapter opciones = dialogo.getListView().getAdapter();
        // Items are compared with equals, so the text must match exactly, including the dash and
        // the spaces around it.
        for (int i = 0; i < opciones.getCount(); i++) if (opciones.getItem(i).equals(empresa)) return true;
        return false;
    }

    @Test
    public void creaUnaEmpresaQueLuegoApareceEnLaLista() throws Exception {
        EmpresaActivity a = abrir("CREAR", 0, 0);
        escribir(a, R.id.et_empresa_nombre, "Banda Sur");
        escribir(a, R.id.et_empresa_cif, "B36000003");
        escribir(a, R.id.et_empresa_telefono, "986000003");
        a.findViewById(R.id.btn_guardar_empresa).performClick();
        ServidorDePruebas.esperarHasta(a::isFinishing);
        assertEquals("Empresa creada con éxito!", ShadowToast.getTextOfLatestToast());

        // Reopening as superadmin checks the new company through the server's list rather than
        // through the form.
        abrirComoSuperadmin();
        assertTrue(ofrece(dialogoDeEmpresas(), "Banda Sur — B36000003"));
    }

    @Test
    public void sinNombreOCifAvisaYUnCifRepetidoMuestraElMensajeDelServidor() throws Exception {
        EmpresaActivity a = abrir("CREAR", 0, 0);
        Button guardar = a.findViewById(R.id.btn_guardar_empresa);
        escribir(a, R.id.et_empresa_nombre, "Banda Sur");
        // Only the name is filled, so the local check fires before any request and the button
        // stays enabled.
        guardar.performClick();
        assertEquals("El nombre y el CIF son obligatorios", ShadowToast.getTextOfLatestToast());
        assertTrue(guardar.isEnabled());

        // This CIF already exists on the reset server, so the save reaches the server and its
        // rejection message is shown.
        escribir(a, R.id.et_empresa_cif, "B15000001");
        guardar.performClick();
        // The button is re-enabled once the rejection arrives, so this wait marks the end of the
        // request.
        ServidorDePruebas.esperarHasta(guardar::isEnabled);
        assertEquals("Error: Ya existe una empresa con ese CIF", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void elAdminEditaSuEmpresaYElCambioVuelveAlCargarla() throws Exception {
        EmpresaActivity a = abrir("EDITAR", 0, 1);
        // Company 1 loads asynchronously; the name field changing marks that the GET has finished.
        ServidorDePruebas.esperarHasta(() -> texto(a, R.id.et_empresa_nombre).equals("Orquesta Atlántica"));
        assertEquals("B15000001", texto(a, R.id.et_empresa_cif));
        // The regime spinner is positioned from the loaded data, not left on its default entry.
        assertEquals("ARTISTAS", ((Spinner) a.findViewById(R.id.sp_empresa_regimen)).getSelectedItem());

        escribir(a, R.id.et_empresa_telefono, "981999999");
        a.findViewById(R.id.btn_guardar_empresa).performClick();
        ServidorDePruebas.esperarHasta(a::isFinishing);
        assertEquals("Empresa actualizada correctamente", ShadowToast.getTextOfLatestToast());

        EmpresaActivity otra = abrir("EDITAR", 0, 1);
        // Waiting for the new phone number is itself the check that the update was stored.
        ServidorDePruebas.esperarHasta(() -> texto(otra, R.id.et_empresa_telefono).equals("981999999"));
    }

    @Test
    public void elSuperadminEligeUnaEmpresaDeLaListaYLaEdita() throws Exception {
        EmpresaActivity a = abrirComoSuperadmin();
        // Position 1 picks the second company in the dialog, which loads it into the form.
        dialogoDeEmpresas().getListView().performItemClick(null, 1, 1);
        ServidorDePruebas.esperarHasta(() -> texto(a, R.id.et_empresa_nombre).equals("Servicios Norte"));

        escribir(a, R.id.et_empresa_nombre, "Servicios Norte SL");
        a.findViewById(R.id.btn_guardar_empresa).performClick();
        ServidorDePruebas.esperarHasta(a::isFinishing);

        abrirComoSuperadmin();
        // The list shows the new name with the unchanged CIF, so the edit updated the existing
        // company.
        assertTrue(ofrece(dialogoDeEmpresas(), "Servicios Norte SL — B27000002"));
    }
}
