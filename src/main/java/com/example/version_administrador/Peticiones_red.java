/*
 * Keeps one Volley request queue for the whole process. getInstancia creates it on the first call
 * and is synchronized, so concurrent first callers share one instance; later calls ignore their
 * context. The queue is built on the application context, so it does not hold an activity alive.
 */
package com.example.version_administrador;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Cola única de peticiones Volley de la aplicación, creada sobre el contexto de la aplicación. */
public class Peticiones_red {

    private static Peticiones_red instancia;
    private final RequestQueue cola;

    private Peticiones_red(Context context) {
        cola = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Peticiones_red getInstancia(Context context) {
        if (instancia == null) {
            instancia = new Peticiones_red(context);
        }
        return instancia;
    }

    public <T> void anhadirPeticionACola(Request<T> peticion) {
        cola.add(peticion);
    }
}
