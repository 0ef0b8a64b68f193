package com.example.version_administrador;

import android.os.Handler;
import android.os.Looper;

/**
 * Tarea en segundo plano: tareaSegundoPlano() se ejecuta en un hilo aparte y su resultado llega a
 * iHilo.finHilo() en el hilo principal.
 */
public abstract class Hilo {

    /** Recibe en el hilo principal el resultado de la tarea. */
    public interface iHilo {
        void finHilo(String resultado);
    }

    private final iHilo receptor;

    public Hilo(iHilo receptor) {
        this.receptor = receptor;
    }

    /** Trabajo que se hace fuera del hilo principal; su resultado se entrega a finHilo. */
    protected abstract String tareaSegundoPlano();

    public void lanzarHilo() {
        Handler principal = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String resultado = tareaSegundoPlano();
            principal.post(() -> receptor.finHilo(resultado));
        }).start();
    }
}
