/*
 * Persists one login session in a private SharedPreferences file, recording whether it belongs to
 * an administrator or an employee along with that role's data. Each save method clears the whole
 * file first, so an admin session and an employee session never coexist and keys left over from
 * the other role are dropped. The session-type key drives the checks, and the getters read back
 * stored values, falling back to an empty string or zero when nothing was saved.
 */
package com.example.version_administrador;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gestión centralizada de la sesión persistente de la aplicación.
 * Guarda el tipo de sesión (admin / empleado) y sus datos relevantes
 * usando SharedPreferences.
 *
 * Uso:
 *   SessionManager.guardarAdmin(ctx, usuario, isSuperadmin, idEmpresa, nombreEmpresa);
 *   SessionManager.guardarEmpleado(ctx, dni);
 *   boolean hay = SessionManager.haySesion(ctx);
 *   SessionManager.cerrarSesion(ctx);
 */
public class SessionManager {

    /**
     * The preference file name and its keys; renaming any of them makes sessions saved under the
     * old names unreadable, so users would appear logged out.
     */
    private static final String PREFS       = "atlantica_session";
    private static final String K_TIPO      = "session_type";
    private static final String K_IS_SUPER  = "is_superadmin";
    private static final String K_ID_EMPRESA= "id_empresa";
    private static final String K_NOMBRE_EMP= "nombre_empresa";
    private static final String K_USUARIO   = "usuario_admin";
    private static final String K_DNI       = "dni_empleado";

    /**
     * These values are stored under the session-type key, and hayAdmin and hayEmpleado compare
     * against them exactly.
     */
    public static final String TIPO_ADMIN    = "admin";
    public static final String TIPO_EMPLEADO = "empleado";

    // ── Guardar sesiones ───────────────────────────────────────────────────────

    /** Guarda una sesión de administrador, sustituyendo la anterior. */
    public static void guardarAdmin(Context ctx, String usuario,
                                    int isSuperadmin, int idEmpresa,
                                    String nombreEmpresa) {
        SharedPreferences.Editor ed = prefs(ctx).edit();
        // Clearing before writing removes employee-only keys such as the DNI, so a later
        // getDniEmpleado returns an empty string instead of an earlier employee's value.
        ed.clear();
        ed.putString(K_TIPO,       TIPO_ADMIN);
        ed.putString(K_USUARIO,    usuario  != null ? usuario  : "");
        ed.putInt   (K_IS_SUPER,   isSuperadmin);
        ed.putInt   (K_ID_EMPRESA, idEmpresa);
        ed.putString(K_NOMBRE_EMP, nombreEmpresa != null ? nombreEmpresa : "");
        ed.apply();
    }

    /** Guarda una sesión de empleado, sustituyendo la anterior. */
    public static void guardarEmpleado(Context ctx, String dni) {
        SharedPreferences.Editor ed = prefs(ctx).edit();
        ed.clear();
        ed.putString(K_TIPO, TIPO_EMPLEADO);
        ed.putString(K_DNI,  dni);
        ed.apply();
    }

    // ── Consultar sesión ───────────────────────────────────────────────────────

    /** true si hay una sesión activa de cualquier tipo */
    public static boolean haySesion(Context ctx) {
        return hayEmpleado(ctx) || hayAdmin(ctx);
    }

    public static boolean hayEmpleado(Context ctx) {
        // A missing type key defaults to an empty string, which matches neither type, so both
        // checks return false on first launch or after cerrarSesion.
        return TIPO_EMPLEADO.equals(prefs(ctx).getString(K_TIPO, ""));
    }

    public static boolean hayAdmin(Context ctx) {
        return TIPO_ADMIN.equals(prefs(ctx).getString(K_TIPO, ""));
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public static String getDniEmpleado(Context ctx) {
        return prefs(ctx).getString(K_DNI, "");
    }

    public static String getUsuarioAdmin(Context ctx) {
        return prefs(ctx).getString(K_USUARIO, "");
    }

    public static int getIsSuperadmin(Context ctx) {
        // Returns zero when no admin session exists, so callers cannot tell a stored zero from an
        // absent value.
        return prefs(ctx).getInt(K_IS_SUPER, 0);
    }

    public static int getIdEmpresa(Context ctx) {
        return prefs(ctx).getInt(K_ID_EMPRESA, 0);
    }

    public static String getNombreEmpresa(Context ctx) {
        return prefs(ctx).getString(K_NOMBRE_EMP, "");
    }

    // ── Cerrar sesión ─────────────────────────────────────────────────────────

    public static void cerrarSesion(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }

    // ── Helper interno ────────────────────────────────────────────────────────

    private static SharedPreferences prefs(Context ctx) {
        // Using the application context keeps the same file no matter which activity passes ctx.
        return ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
