/*
 * Holds the server address and the HTTPS endpoints of the PHP services, each built by joining the
 * fixed scheme, SERVIDOR and CARPETA, plus the key and value names used when reading JSON replies.
 */
package com.example.version_administrador;

public class Web_service {

    public static final String SERVIDOR = "servidor-app.example";
    /**
     * Every URL below is assembled from this path when the class is initialized, so changing it
     * moves all endpoints together.
     */
    public static final String CARPETA = "/admin"; // Directorio en el servidor

    // Rutas de los servicios PHP
    public static final String URL_Empresa             = "https://" + SERVIDOR + CARPETA + "/empresa.php";
    public static final String URL_Fichajes            = "https://" + SERVIDOR + CARPETA + "/fichajes.php";
    public static final String URL_Trabajadores        = "https://" + SERVIDOR + CARPETA + "/empleados.php";
    public static final String URL_Acceso_Empleados    = "https://" + SERVIDOR + CARPETA + "/gestionar_acceso_empleados.php";
    public static final String URL_Nominas             = "https://" + SERVIDOR + CARPETA + "/nominas.php";
    public static final String URL_lista_fichajes      = "https://" + SERVIDOR + CARPETA + "/lista_fichajes.php";
    public static String URL_Crear_Admin               = "https://" + SERVIDOR + CARPETA + "/crear_admin.php";
    public static final String URL_login_admin         = "https://" + SERVIDOR + CARPETA + "/login_admin.php";
    public static final String URL_Actuaciones         = "https://" + SERVIDOR + CARPETA + "/actuaciones.php";

    /**
     * The list of authorized DNIs comes from this endpoint, whose reply matches the status and
     * data fields of RespuestaListaDni.
     */
    public static final String URL_DniAutorizados      = "https://" + SERVIDOR + CARPETA + "/administrador.php";

    /** Claves y valores de las respuestas JSON del servidor. */
    public static final class JSON {
        /**
         * Key names and result values shared by callers that parse server JSON.
         */
        public static final String SUCCESS = "success";
        public static final String FAIL    = "fail";
        public static final String ERROR   = "error";
        public static final String STATUS  = "status";
        public static final String DATA    = "data";
        public static final String MESSAGE = "message";
        public static final String CODE    = "code";
        public static final String SINDATOS = null;
    }
}
