package com.example.version_administrador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

/**
 * Arranca una vez por JVM el sustituto del servidor PHP (stubs/servidor/ServidorPhp) fuera del sandbox de
 * Robolectric, en el puerto 443, y lo reinicia con una semilla; espera las respuestas de Volley y de Hilo.
 */
final class ServidorDePruebas {

    static final String SEMILLA = "src/test/resources/servidor/semilla_pruebas.json";

    private ServidorDePruebas() {}

    static void reiniciar() throws Exception {
        Class<?> servidor = ClassLoader.getSystemClassLoader().loadClass("servidor.ServidorPhp");
        servidor.getMethod("cargarSemilla", String.class).invoke(null, SEMILLA);
        servidor.getMethod("arrancar", int.class).invoke(null, 443);
        // FileProvider guarda sus carpetas en una caché estática, y cada prueba tiene su propio directorio de datos.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Pide una URL del servidor directamente (GET, o POST de formulario si hay cuerpo) y devuelve su texto. */
    static String pedir(String url, String cuerpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cuerpo != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(cuerpo.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static byte[] descargar(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    /** Deja correr el hilo principal hasta que se cumpla la condición, como mucho 15 s. */
    static void esperarHasta(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
    }
}
