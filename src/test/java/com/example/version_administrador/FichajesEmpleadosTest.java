/*
 * Tests that clocking in from fichajes_empleados reaches the server with a location. Each test
 * starts the activity with an employee DNI and presses the clock-in button. It then runs the main
 * looper until the status text gains a location line, and reads the day's record back through
 * lista_fichajes.php. One case has location permission granted and sends GPS coordinates. The
 * other denies permission and checks that the record still arrives, carrying the denial text.
 */
package com.example.version_administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: el fichaje llega a fichajes.php con la ubicación y aparece en lista_fichajes.php. */
@RunWith(RobolectricTestRunner.class)
public class FichajesEmpleadosTest {

    private static final String DNI = "11111111H";

    /**
     * Reloads the seed data before every test, so a clock-in left by an earlier test cannot make
     * fichajeDeHoy find two rows instead of one.
     */
    @Before
    public void servidor() throws Exception {
        ServidorDePruebas.reiniciar();
    }

    /**
     * Builds the activity through its full lifecycle with the DNI_EMPLEADO extra, then clicks the
     * button. The result arrives later, so callers must wait with ServidorDePruebas.esperarHasta
     * before asserting on it.
     */
    private fichajes_empleados fichar() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), fichajes_empleados.class).putExtra("DNI_EMPLEADO", DNI);
        fichajes_empleados a = Robolectric.buildActivity(fichajes_empleados.class, i).setup().get();
        a.findViewById(R.id.btnRegistrarFichaje).performClick();
        return a;
    }

    private static String estado(fichajes_empleados a) {
        return ((TextView) a.findViewById(R.id.tvEstadoActual)).getText().toString();
    }

    /** El fichaje de hoy tal como lo lista el servidor. */
    private static JSONObject fichajeDeHoy() throws Exception {
        // Today's ISO date (yyyy-MM-dd) is used as both ends of the range, so only rows stamped
        // today come back.
        String hoy = LocalDate.now().toString();
        // Asks as superadmin with no id_empresa, so the query is narrowed only by date and DNI,
        // not by company.
        JSONArray datos = new JSONObject(ServidorDePruebas.pedir("https://panel-fichajes.example/admin/lista_fichajes.php"
                + "?fecha_inicio=" + hoy + "&fecha_fin=" + hoy + "&dni_empleado=" + DNI
                + "&is_superadmin=1&id_empresa_admin=0", null)).getJSONArray("datos");
        assertEquals(1, datos.length());
        JSONObject f = datos.getJSONObject(0);
        assertEquals(hoy, f.getString("dia"));
        assertEquals("AUTOMATICO", f.getString("tipo_fichaje"));
        // The hour must be a full HH:mm:ss time with seconds.
        assertTrue(f.getString("hora").matches("\\d\\d:\\d\\d:\\d\\d"));
        return f;
    }

    @Test
    public void conPermisoEnviaLaUbicacionDelGps() throws Exception {
        // Both the permission and the simulated GPS fix are set before the activity is built, so
        // they are already in place when fichar presses the button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(43.3623);
        gps.setLongitude(-8.4115);
        gps.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(gps);

        fichajes_empleados a = fichar();
        // A line starting with "En: " in the status is taken as the sign that the location step
        // and the upload have finished.
        ServidorDePruebas.esperarHasta(() -> estado(a).contains("\nEn: "));

        // The coordinates are written as latitude, comma and space, then longitude, and the server
        // row stores exactly that text in ubicacion.
        assertTrue(estado(a).endsWith("En: 43.3623, -8.4115"));
        assertEquals("43.3623, -8.4115", fichajeDeHoy().getString("ubicacion"));
    }

    @Test
    public void sinPermisoFichaIgualmenteSinUbicacion() throws Exception {
        fichajes_empleados a = fichar();
        // Without the permission, the click must first request fine location; the test reads that
        // request before answering it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers the denial by calling the callback directly with request code 100, which the
        // test expects the activity to have used.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        ServidorDePruebas.esperarHasta(() -> estado(a).contains("\nEn: "));

        // A denied permission still records the clock-in, with this fixed text in place of
        // coordinates.
        assertEquals("Permiso GPS denegado", fichajeDeHoy().getString("ubicacion"));
    }
}
