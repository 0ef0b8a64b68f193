/*
 * Shows the performances of one employee. onCreate reads the DNI from the intent, binds the header
 * views and a row adapter over listaActuaciones, then calls cargarActuaciones. That method sends a
 * GET to Web_service.URL_Actuaciones with the DNI as an encoded query parameter. On a success
 * status, the orchestra name fills the header and each element of the data array becomes a row.
 * Any other status shows the server message as a toast. The list and the empty label are refreshed
 * only when a response with a status arrives; a network error just hides the progress bar.
 */
package com.example.version_administrador;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Actuaciones del empleado cuyo DNI llega en el extra "DNI_EMPLEADO". */
public class ActuacionesActivity extends AppCompatActivity {

    TextView tvDni, tvOrquesta, tvVacio;
    ListView lvActuaciones;
    ProgressBar pbActu;

    /**
     * Backing list shared with the adapter. The response handler clears and refills it in place,
     * so the adapter must be notified after each change or the ListView shows stale rows.
     */
    ArrayList<JSONObject> listaActuaciones = new ArrayList<>();
    ArrayAdapter<JSONObject> adaptador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actuaciones);

        tvDni         = findViewById(R.id.tv_actu_dni);
        tvOrquesta    = findViewById(R.id.tv_actu_orquesta);
        lvActuaciones = findViewById(R.id.lv_actuaciones);
        pbActu        = findViewById(R.id.pb_actu);
        tvVacio       = findViewById(R.id.tv_actu_vacio);

        String dni = getIntent().getStringExtra("DNI_EMPLEADO");
        tvDni.setText("DNI: " + dni);

        // Each row shows the date and the place, and shows the vermut label only when the item's
        // vermut flag is true; a missing flag counts as false.
        adaptador = new ArrayAdapter<JSONObject>(this, R.layout.item_actuacion, listaActuaciones) {
            @Override
            public View getView(int position, View fila, ViewGroup parent) {
                if (fila == null) {
                    fila = LayoutInflater.from(getContext()).inflate(R.layout.item_actuacion, parent, false);
                }
                JSONObject actuacion = getItem(position);
                ((TextView) fila.findViewById(R.id.tv_item_fecha)).setText(actuacion.optString("fecha"));
                ((TextView) fila.findViewById(R.id.tv_item_lugar)).setText(actuacion.optString("lugar"));
                // Visibility is set both ways because a recycled row keeps the state of the item
                // it last showed. Setting only VISIBLE would leave the label on rows without
                // vermut.
                fila.findViewById(R.id.tv_item_vermut).setVisibility(
                        actuacion.optBoolean("vermut", false) ? View.VISIBLE : View.GONE);
                return fila;
            }
        };
        lvActuaciones.setAdapter(adaptador);

        cargarActuaciones(dni);
    }

    private void cargarActuaciones(String dni) {
        pbActu.setVisibility(View.VISIBLE);
        // Hidden while loading so the empty label does not flash before the first response.
        tvVacio.setVisibility(View.GONE);

        // Uri.encode escapes characters that would otherwise break the query string.
        String url = Web_service.URL_Actuaciones + "?dni=" + Uri.encode(dni);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            pbActu.setVisibility(View.GONE);
            // Cleared before the status check, so a failed status also leaves the list empty and
            // then shows the empty label.
            listaActuaciones.clear();

            if (Web_service.JSON.SUCCESS.equalsIgnoreCase(response.optString(Web_service.JSON.STATUS))) {
                tvOrquesta.setText(response.optString("orquesta", ""));
                JSONArray data = response.optJSONArray(Web_service.JSON.DATA);
                // A missing data array skips the loop and leaves the list empty.
                for (int i = 0; data != null && i < data.length(); i++) {
                    listaActuaciones.add(data.optJSONObject(i));
                }
            } else {
                Toast.makeText(this, response.optString(Web_service.JSON.MESSAGE,
                        "No se pudieron cargar las actuaciones"), Toast.LENGTH_SHORT).show();
            }
            adaptador.notifyDataSetChanged();
            tvVacio.setVisibility(listaActuaciones.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            // On a network error the list and the empty label keep their previous state; on the
            // first load the empty label stays hidden.
            pbActu.setVisibility(View.GONE);
            Toast.makeText(this, "Error de red al cargar las actuaciones", Toast.LENGTH_SHORT).show();
        });

        // Caching is disabled, so each opening of the screen fetches current data.
        req.setShouldCache(false);
        Peticiones_red.getInstancia(this).anhadirPeticionACola(req);
    }
}
