/*
 * Robolectric tests for the performances screen against the test server. Each test resets the
 * server, opens the activity with a DNI extra and waits until the progress bar is hidden. One DNI
 * has two performances, only the second with vermut. The other DNI has none and must show the
 * empty label.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: las actuaciones del empleado. */
@RunWith(RobolectricTestRunner.class)
public class ActuacionesActivityTest {

    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    private ActuacionesActivity abrir(String dni) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActuacionesActivity.class).putExtra("DNI_EMPLEADO", dni);
        ActuacionesActivity a = Robolectric.buildActivity(ActuacionesActivity.class, i).setup().get();
        // The request completes on Volley's threads, so the test polls. Both the success and the
        // error callbacks hide the bar, so the wait ends either way.
        ServidorDePruebas.esperarHasta(() -> a.findViewById(R.id.pb_actu).getVisibility() == View.GONE);
        return a;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraUnaFilaPorActuacionConElVermutSoloDondeLoHay() throws Exception {
        ActuacionesActivity a = abrir("11111111H");
        assertEquals("Orquesta Atlántica", texto(a.getWindow().getDecorView(), R.id.tv_actu_orquesta));
        // The empty label must stay hidden when rows exist.
        assertEquals(View.GONE, a.findViewById(R.id.tv_actu_vacio).getVisibility());

        ListView lista = a.findViewById(R.id.lv_actuaciones);
        ListAdapter adaptador = lista.getAdapter();
        assertEquals(2, adaptador.getCount());
        // Passing a null row makes the adapter inflate a fresh view for each position. The vermut
        // visibility is therefore checked per item, not carried over from a recycled row.
        View primera = adaptador.getView(0, null, lista);
        View segunda = adaptador.getView(1, null, lista);
        assertEquals("2027-01-16", texto(primera, R.id.tv_item_fecha));
        assertEquals("Fiestas de San Froilán, Lugo", texto(primera, R.id.tv_item_lugar));
        assertEquals(View.GONE, primera.findViewById(R.id.tv_item_vermut).getVisibility());
        assertEquals("Praza do Obradoiro, Santiago", texto(segunda, R.id.tv_item_lugar));
        assertEquals(View.VISIBLE, segunda.findViewById(R.id.tv_item_vermut).getVisibility());
    }

    @Test
    public void sinActuacionesMuestraElTextoVacio() throws Exception {
        ActuacionesActivity a = abrir("22222222J");
        // Zero rows with the label visible shows that the empty case is reached through the
        // success path.
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_actuaciones)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_actu_vacio).getVisibility());
    }
}
