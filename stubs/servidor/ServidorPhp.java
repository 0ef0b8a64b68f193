/*
 * Stand-in for the app's PHP server (the scripts under /admin/), which cannot be had here. It is not the
 * real server: a small HTTPS server that keeps companies, admins, employees, clock-ins, payslips and gigs in
 * memory, loaded from a seed JSON file, and answers every /admin/ call the app makes, on any host name.
 * The JVM settings in pom.xml point the app's host names at 127.0.0.1 and make the app trust its key.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorPhp {

    public static final String SEMILLA_POR_DEFECTO = "stubs/servidor/semilla.json";
    static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    private static HttpsServer servidor;

    private static List<JSONObject> empresas, administradores, empleados, fichajes, nominas, actuaciones;
    private static final Map<String, byte[]> pdfs = new HashMap<>();

    /** Arranca el servidor una sola vez por JVM; las llamadas siguientes no hacen nada. */
    public static synchronized void arrancar(int puerto) throws Exception {
        if (servidor != null) return;
        if (empresas == null) cargarSemilla(SEMILLA_POR_DEFECTO);
        char[] clave = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            almacen.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacen, clave);
        // El TLS del JDK falla en una JVM donde Robolectric ha instalado Conscrypt; el de Conscrypt funciona.
        Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        SSLContext tls = SSLContext.getInstance("TLS", conscrypt);
        tls.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.createContext("/admin/", ServidorPhp::atender);
        servidor.start();
    }

    /** Sustituye todos los datos por los del fichero de semilla dado. */
    public static synchronized void cargarSemilla(String ruta) throws IOException, JSONException {
        JSONObject semilla = new JSONObject(new String(Files.readAllBytes(Paths.get(ruta)), StandardCharsets.UTF_8));
        empresas = lista(semilla, "empresas");
        administradores = lista(semilla, "administradores");
        empleados = lista(semilla, "empleados");
        fichajes = lista(semilla, "fichajes");
        nominas = lista(semilla, "nominas");
        actuaciones = lista(semilla, "actuaciones");
        pdfs.clear();
    }

    public static void main(String[] args) throws Exception {
        cargarSemilla(args.length > 0 ? args[0] : SEMILLA_POR_DEFECTO);
        arrancar(443);
    }

    private static List<JSONObject> lista(JSONObject semilla, String clave) throws JSONException {
        List<JSONObject> filas = new ArrayList<>();
        JSONArray array = semilla.optJSONArray(clave);
        for (int i = 0; array != null && i < array.length(); i++) filas.add(array.getJSONObject(i));
        return filas;
    }

    // ── Petición ────────────────────────────────────────────────────────────────────────────────
    private static void atender(HttpExchange ex) throws IOException {
        byte[] respuesta = new byte[0];
        int codigo = 200;
        String tipo = "application/json; charset=utf-8";
        try {
            String script = ex.getRequestURI().getPath().substring("/admin/".length());
            Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (ServidorPhp.class) {
                JSONObject r = responder(script, ex.getRequestMethod(), q, cuerpo);
                if (r != null) {
                    respuesta = r.toString().getBytes(StandardCharsets.UTF_8);
                } else if (pdfs.containsKey(script)) {
                    respuesta = pdfs.get(script);
                    tipo = "application/pdf";
                } else {
                    codigo = 404;
                }
            }
        } catch (Exception e) {
            codigo = 500;
            respuesta = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, respuesta.length == 0 ? -1 : respuesta.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(respuesta);
        }
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new HashMap<>();
        if (texto == null || texto.isEmpty()) return p;
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String k = igual < 0 ? par : par.substring(0, igual);
            String v = igual < 0 ? "" : par.substring(igual + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JSONObject responder(String script, String metodo, Map<String, String> q, String cuerpo)
            throws JSONException {
        switch (script) {
            case "empresa.php": return empresa(metodo, q, cuerpo);
            case "crear_admin.php": return crearAdmin(new JSONObject(cuerpo));
            case "login_admin.php": return loginAdmin(new JSONObject(cuerpo));
            case "administrador.php": return listarEmpleados(q);
            case "lista_fichajes.php": return listaFichajes(q);
            case "fichajes.php": return fichar(new JSONObject(cuerpo));
            case "empleados.php": return "PUT".equals(metodo) ? guardarEmpleado(new JSONObject(cuerpo)) : leerEmpleado(q.get("dni"));
            case "gestionar_acceso_empleados.php": return accesoEmpleado(q.get("action"), new JSONObject(cuerpo));
            case "nominas.php":
                if ("guardar".equals(q.get("action"))) q.putAll(parametros(cuerpo));
                return nominas(q);
            case "actuaciones.php": return actuaciones(q.get("dni"));
            default: return null;
        }
    }

    private static JSONObject res(String claveEstado, Object estado, String claveMensaje, String mensaje) throws JSONException {
        JSONObject r = new JSONObject().put(claveEstado, estado);
        return mensaje == null ? r : r.put(claveMensaje, mensaje);
    }

    private static JSONObject buscar(List<JSONObject> filas, String clave, Object valor) {
        for (JSONObject f : filas) if (String.valueOf(valor).equals(f.optString(clave))) return f;
        return null;
    }

    // ── empresa.php ─────────────────────────────────────────────────────────────────────────────
    private static JSONObject empresa(String metodo, Map<String, String> q, String cuerpo) throws JSONException {
        if ("GET".equals(metodo)) {
            if (!q.containsKey("id_empresa")) return res("status", "SUCCESS", null, null).put("data", new JSONArray(empresas));
            JSONObject e = buscar(empresas, "id_empresa", q.get("id_empresa"));
            if (!"1".equals(q.get("is_superadmin")) && !q.get("id_empresa").equals(q.get("id_empresa_admin")))
                return res("status", "FAIL", "message", "No tienes permiso para ver esta empresa");
            if (e == null) return res("status", "FAIL", "message", "Empresa no encontrada");
            return res("status", "SUCCESS", null, null).put("data", e);
        }
        JSONObject datos = new JSONObject(cuerpo);
        String nombre = datos.optString("nombre").trim(), cif = datos.optString("cif").trim();
        if (nombre.isEmpty() || cif.isEmpty()) return res("success", false, "mensaje", "El nombre y el CIF son obligatorios");
        JSONObject mismoCif = buscar(empresas, "cif", cif);
        if ("POST".equals(metodo)) {
            if (mismoCif != null) return res("success", false, "mensaje", "Ya existe una empresa con ese CIF");
            int id = 1;
            for (JSONObject e : empresas) id = Math.max(id, e.optInt("id_empresa") + 1);
            JSONObject nueva = new JSONObject().put("id_empresa", id);
            copiarDatosEmpresa(datos, nueva);
            empresas.add(nueva);
            return res("success", true, "mensaje", "Empresa creada");
        }
        int id = datos.optInt("id_empresa");
        if (!"1".equals(datos.optString("is_superadmin")) && id != datos.optInt("id_empresa_admin"))
            return res("success", false, "mensaje", "No tienes permiso para editar esta empresa");
        JSONObject e = buscar(empresas, "id_empresa", id);
        if (e == null) return res("success", false, "mensaje", "Empresa no encontrada");
        if (mismoCif != null && mismoCif != e) return res("success", false, "mensaje", "Ya existe una empresa con ese CIF");
        copiarDatosEmpresa(datos, e);
        return res("success", true, "mensaje", "Empresa actualizada");
    }

    private static void copiarDatosEmpresa(JSONObject de, JSONObject a) throws JSONException {
        for (String k : new String[]{"nombre", "cif", "telefono", "email", "direccion", "ccc", "regimen"})
            a.put(k, de.optString(k).trim());
    }

    // ── administradores ─────────────────────────────────────────────────────────────────────────
    private static JSONObject crearAdmin(JSONObject datos) throws JSONException {
        String usuario = datos.optString("usuario").trim(), password = datos.optString("password");
        if (usuario.isEmpty() || password.isEmpty()) return res("STATUS", "FAIL", "MESSAGE", "Faltan el usuario o la contraseña");
        if (buscar(administradores, "usuario", usuario) != null) return res("STATUS", "FAIL", "MESSAGE", "Ese usuario ya existe");
        if (buscar(empresas, "id_empresa", datos.optInt("id_empresa")) == null) return res("STATUS", "FAIL", "MESSAGE", "La empresa no existe");
        administradores.add(new JSONObject().put("usuario", usuario).put("password", password)
                .put("is_superadmin", 0).put("id_empresa", datos.optInt("id_empresa")));
        return res("STATUS", "SUCCESS", "MESSAGE", "Administrador creado");
    }

    private static JSONObject loginAdmin(JSONObject datos) throws JSONException {
        JSONObject a = buscar(administradores, "usuario", datos.optString("usuario"));
        if (a == null || !a.optString("password").equals(datos.optString("password")))
            return res("status", "fail", "message", "Usuario o contraseña no válidos");
        JSONObject e = buscar(empresas, "id_empresa", a.optInt("id_empresa"));
        JSONObject data = new JSONObject().put("is_superadmin", a.optInt("is_superadmin"))
                .put("id_empresa", a.optInt("id_empresa")).put("nombre_empresa", e == null ? "" : e.optString("nombre"));
        return res("status", "success", null, null).put("data", data);
    }

    private static JSONObject listarEmpleados(Map<String, String> q) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject e : empleados) {
            if ("1".equals(q.get("is_superadmin")) || e.optString("id_empresa").equals(q.get("id_empresa")))
                data.put(new JSONObject().put("dni", e.optString("dni")).put("nombre", e.optString("nombre"))
                        .put("apellidos", e.optString("apellidos")));
        }
        return res("STATUS", "SUCCESS", null, null).put("DATA", data);
    }

    // ── fichajes ────────────────────────────────────────────────────────────────────────────────
    private static JSONObject fichar(JSONObject datos) throws JSONException {
        String dni = datos.optString("dni");
        if (buscar(empleados, "dni", dni) == null) return res("STATUS", "FAIL", "MESSAGE", "Empleado no encontrado");
        String dia = LocalDate.now().toString();
        String hora = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        fichajes.add(new JSONObject().put("dni", dni).put("dia", dia).put("hora", hora)
                .put("tipo_fichaje", datos.optString("tipo_fichaje")).put("ubicacion", datos.optString("ubicacion")));
        return res("STATUS", "SUCCESS", "MESSAGE", "Fichaje registrado el " + dia + " a las " + hora);
    }

    private static JSONObject listaFichajes(Map<String, String> q) throws JSONException {
        String inicio = q.getOrDefault("fecha_inicio", ""), fin = q.getOrDefault("fecha_fin", "");
        if (inicio.isEmpty() || fin.isEmpty()) return res("success", false, "mensaje", "Faltan las fechas");
        String empresa = q.get("id_empresa");
        if (!"1".equals(q.get("is_superadmin"))) {
            if (empresa != null && !empresa.equals(q.get("id_empresa_admin")))
                return res("success", false, "mensaje", "No tienes permiso para ver esos fichajes");
            empresa = q.get("id_empresa_admin");
        }
        String dni = q.get("dni_empleado");
        List<JSONObject> filas = new ArrayList<>();
        for (JSONObject f : fichajes) {
            JSONObject e = buscar(empleados, "dni", f.optString("dni"));
            String dia = f.optString("dia");
            if (e == null || dia.compareTo(inicio) < 0 || dia.compareTo(fin) > 0) continue;
            if (dni != null && !dni.equals(f.optString("dni"))) continue;
            if (empresa != null && !empresa.equals(e.optString("id_empresa"))) continue;
            filas.add(new JSONObject().put("dia", dia).put("hora", f.optString("hora"))
                    .put("tipo_fichaje", f.optString("tipo_fichaje")).put("ubicacion", f.optString("ubicacion"))
                    .put("dni_empleado", f.optString("dni")).put("nombre", e.optString("nombre"))
                    .put("apellidos", e.optString("apellidos")));
        }
        filas.sort((a, b) -> (a.optString("dia") + a.optString("hora")).compareTo(b.optString("dia") + b.optString("hora")));
        return res("success", true, null, null).put("datos", new JSONArray(filas));
    }

    // ── empleados ───────────────────────────────────────────────────────────────────────────────
    private static JSONObject leerEmpleado(String dni) throws JSONException {
        JSONObject e = buscar(empleados, "dni", dni);
        if (e == null) return res("status", "FAIL", "message", "Empleado no encontrado");
        JSONObject copia = new JSONObject(e.toString());
        copia.remove("password");
        copia.remove("cambio_requerido");
        return res("status", "SUCCESS", null, null).put("data", new JSONArray().put(copia));
    }

    private static JSONObject guardarEmpleado(JSONObject datos) throws JSONException {
        JSONObject e = buscar(empleados, "dni", datos.optString("dni"));
        if (e == null) return res("status", "FAIL", "message", "Empleado no encontrado");
        for (java.util.Iterator<String> it = datos.keys(); it.hasNext(); ) {
            String k = it.next();
            e.put(k, datos.get(k));
        }
        return res("status", "SUCCESS", "message", "Datos guardados");
    }

    private static JSONObject accesoEmpleado(String accion, JSONObject datos) throws JSONException {
        JSONObject e = buscar(empleados, "dni", datos.optString("dni"));
        if ("cambiar_password".equals(accion)) {
            String nueva = datos.optString("nueva_password");
            if (e == null) return res("STATUS", "FAIL", "MESSAGE", "Empleado no encontrado");
            if (nueva.length() < 6) return res("STATUS", "FAIL", "MESSAGE", "La contraseña debe tener al menos 6 caracteres");
            e.put("password", nueva).put("cambio_requerido", false);
            return res("STATUS", "SUCCESS", "MESSAGE", "Contraseña cambiada");
        }
        if (e == null || !e.optString("password").equals(datos.optString("password")))
            return res("STATUS", "FAIL", "MESSAGE", "DNI o contraseña incorrectos");
        return res("STATUS", "SUCCESS", "MESSAGE", e.optBoolean("cambio_requerido") ? "CHANGE_REQUIRED" : "OK");
    }

    // ── nominas.php ─────────────────────────────────────────────────────────────────────────────
    private static JSONObject nominas(Map<String, String> q) throws JSONException {
        String dni = q.get("dni");
        switch (String.valueOf(q.get("action"))) {
            case "historial": {
                List<JSONObject> filas = new ArrayList<>();
                for (JSONObject n : nominas) if (n.optString("dni").equals(dni)) filas.add(n);
                filas.sort((a, b) -> (b.optInt("anio") * 100 + b.optInt("mes")) - (a.optInt("anio") * 100 + a.optInt("mes")));
                return res("STATUS", "SUCCESS", null, null).put("DATA", new JSONArray(filas));
            }
            case "calcular": {
                JSONObject e = buscar(empleados, "dni", dni);
                int mes = Integer.parseInt(q.getOrDefault("mes", "0").trim());
                String prefijo = String.format("%s-%02d-", q.getOrDefault("anio", "").trim(), mes);
                Set<String> dias = new HashSet<>();
                for (JSONObject f : fichajes)
                    if (f.optString("dni").equals(dni) && f.optString("dia").startsWith(prefijo)) dias.add(f.optString("dia"));
                if (e == null || mes < 1 || mes > 12 || dias.isEmpty())
                    return res("STATUS", "FAIL", "MESSAGE", "No hay fichajes de ese empleado en ese mes");
                JSONObject emp = buscar(empresas, "id_empresa", e.optInt("id_empresa"));
                if (emp == null) emp = new JSONObject();
                JSONObject d = new JSONObject()
                        .put("empresaNombre", emp.optString("nombre")).put("empresaCif", emp.optString("cif"))
                        .put("empresaCcc", emp.optString("ccc")).put("empresaDomicilio", emp.optString("direccion"))
                        .put("empresaLocalidad", emp.optString("localidad"))
                        .put("trabajadorNombre", (e.optString("nombre") + " " + e.optString("apellidos")).trim())
                        .put("trabajadorNif", dni).put("trabajadorNaf", e.optString("ss"))
                        .put("grupoProfesional", e.optString("grupo_profesional", "Oficial"))
                        .put("grupoCotizacion", e.optString("grupo_cotizacion", "1"))
                        .put("diasTrabajados", dias.size()).put("salarioDiario", e.optDouble("salario_diario", 0))
                        .put("mes", MESES[mes - 1]);
                return res("STATUS", "SUCCESS", null, null).put("DATA", d);
            }
            case "guardar": {
                int mes = numeroDeMes(q.getOrDefault("mes", ""));
                String textoAnio = q.getOrDefault("anio", "").trim();
                int anio = textoAnio.isEmpty() ? 0 : Integer.parseInt(textoAnio);
                if (buscar(empleados, "dni", dni) == null || mes == 0 || !q.containsKey("pdf_base64"))
                    return res("STATUS", "FAIL", "MESSAGE", "Datos de la nómina incompletos");
                String ruta = "nominas/Nomina_" + dni + "_" + MESES[mes - 1] + "_" + anio + ".pdf";
                nominas.removeIf(n -> n.optString("dni").equals(dni) && n.optInt("mes") == mes && n.optInt("anio") == anio);
                nominas.add(new JSONObject().put("dni", dni).put("mes", mes).put("anio", anio)
                        .put("dias_trabajados", Integer.parseInt(q.get("dias_trabajados")))
                        .put("nc_aplicado", Double.parseDouble(q.get("nc_aplicado")))
                        .put("total_pagar", Double.parseDouble(q.get("total_pagar"))).put("ruta_pdf", ruta));
                pdfs.put(ruta, Base64.getDecoder().decode(q.get("pdf_base64")));
                return res("STATUS", "SUCCESS", "MESSAGE", "Nómina guardada").put("ruta_pdf", ruta);
            }
            case "eliminar": {
                String ruta = q.getOrDefault("ruta", "");
                if (!nominas.removeIf(n -> n.optString("ruta_pdf").equals(ruta)))
                    return res("STATUS", "FAIL", "MESSAGE", "Nómina no encontrada");
                pdfs.remove(ruta);
                return res("STATUS", "SUCCESS", "MESSAGE", "Nómina eliminada");
            }
            default:
                return res("STATUS", "FAIL", "MESSAGE", "Acción desconocida");
        }
    }

    private static int numeroDeMes(String mes) {
        for (int i = 0; i < MESES.length; i++) if (MESES[i].equalsIgnoreCase(mes.trim())) return i + 1;
        try {
            int n = Integer.parseInt(mes.trim());
            return n >= 1 && n <= 12 ? n : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ── actuaciones.php ─────────────────────────────────────────────────────────────────────────
    private static JSONObject actuaciones(String dni) throws JSONException {
        JSONObject e = buscar(empleados, "dni", dni);
        if (e == null) return res("status", "fail", "message", "Empleado no encontrado");
        JSONObject emp = buscar(empresas, "id_empresa", e.optInt("id_empresa"));
        List<JSONObject> filas = new ArrayList<>();
        for (JSONObject a : actuaciones) if (a.optString("dni").equals(dni)) filas.add(a);
        filas.sort((a, b) -> a.optString("fecha").compareTo(b.optString("fecha")));
        return res("status", "success", null, null).put("orquesta", emp == null ? "" : emp.optString("nombre"))
                .put("data", new JSONArray(filas));
    }
}
