package com.example.version_administrador;

public final class R {
    private R() {}
    public static final class drawable {
        public static int bg_badget_vermut = 2131165306;
        public static int bg_barra_superior = 2131165307;
        public static int bg_filete_dorado = 2131165308;
        public static int bg_header_atlantica = 2131165309;
        public static int bg_input_redondeado = 2131165310;
        public static int bg_tarjeta_blanca = 2131165311;
        public static int borde_redondeado = 2131165312;
        public static int circle_gradient_top = 2131165321;
        public static int ic_enterprise = 2131165351;
        public static int ic_launcher_background = 2131165353;
        public static int ic_launcher_foreground = 2131165354;
        public static int ic_person = 2131165362;
        public static int logo_atlantica = 2131165364;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class id {
        public static int accentLine = 2131230735;
        public static int btnBorrar = 2131230821;
        public static int btnInsertar = 2131230822;
        public static int btnMenuActuaciones = 2131230823;
        public static int btnMenuDatos = 2131230824;
        public static int btnMenuFichar = 2131230825;
        public static int btnMenuNominas = 2131230826;
        public static int btnMenuSalir = 2131230827;
        public static int btnNominas = 2131230828;
        public static int btnRegistrarFichaje = 2131230829;
        public static int btnVisualizar = 2131230830;
        public static int btnVolverFichaje = 2131230831;
        public static int btn_asignar = 2131230832;
        public static int btn_buscar_fichajes = 2131230833;
        public static int btn_cerrar_sesion = 2131230834;
        public static int btn_entrar_login = 2131230835;
        public static int btn_exportar_pdf = 2131230836;
        public static int btn_fichaje_manual = 2131230837;
        public static int btn_generar_nomina = 2131230838;
        public static int btn_guardar = 2131230839;
        public static int btn_guardar_empresa = 2131230840;
        public static int btn_login = 2131230841;
        public static int btn_reset_password = 2131230842;
        public static int calendarView = 2131230845;
        public static int calendarViewAdmin = 2131230846;
        public static int cardAdmin = 2131230849;
        public static int cardContenedor = 2131230850;
        public static int cardEmpleado = 2131230851;
        public static int cardFichaje = 2131230852;
        public static int cardLogin = 2131230853;
        public static int cardMenu = 2131230854;
        public static int card_asignar_admin = 2131230855;
        public static int card_editar_empresa = 2131230856;
        public static int card_empleados = 2131230857;
        public static int card_empresas = 2131230858;
        public static int card_fichajes = 2131230859;
        public static int card_generacion_nomina = 2131230860;
        public static int card_nominas_main = 2131230861;
        public static int edt_apellidos = 2131230933;
        public static int edt_dni = 2131230934;
        public static int edt_email = 2131230935;
        public static int edt_nombre = 2131230936;
        public static int edt_password = 2131230937;
        public static int edt_ss = 2131230938;
        public static int edt_tlf = 2131230939;
        public static int et_Dni = 2131230946;
        public static int et_anio = 2131230947;
        public static int et_apellidos = 2131230948;
        public static int et_dni = 2131230949;
        public static int et_email = 2131230950;
        public static int et_empresa_ccc = 2131230951;
        public static int et_empresa_cif = 2131230952;
        public static int et_empresa_direccion = 2131230953;
        public static int et_empresa_email = 2131230954;
        public static int et_empresa_nombre = 2131230955;
        public static int et_empresa_telefono = 2131230956;
        public static int et_estado = 2131230957;
        public static int et_grupo_cotizacion = 2131230958;
        public static int et_he_fm_cant = 2131230959;
        public static int et_he_fm_precio = 2131230960;
        public static int et_he_resto_cant = 2131230961;
        public static int et_he_resto_precio = 2131230962;
        public static int et_id_empresa = 2131230963;
        public static int et_id_empresa_insert = 2131230964;
        public static int et_invierno = 2131230965;
        public static int et_mes = 2131230966;
        public static int et_nc = 2131230967;
        public static int et_ncb = 2131230968;
        public static int et_nombre = 2131230969;
        public static int et_nueva_password = 2131230970;
        public static int et_nuevo_usuario = 2131230971;
        public static int et_password_login = 2131230972;
        public static int et_salas = 2131230973;
        public static int et_ss = 2131230974;
        public static int et_telefono = 2131230975;
        public static int et_usuario_login = 2131230976;
        public static int et_verano = 2131230977;
        public static int headerBand = 2131231006;
        public static int lv_actuaciones = 2131231041;
        public static int lv_empresas_asignar = 2131231042;
        public static int lv_fichajes = 2131231043;
        public static int lv_listaDnis = 2131231044;
        public static int lv_nominas = 2131231045;
        public static int panel_inferior = 2131231145;
        public static int pb_actu = 2131231154;
        public static int progressBar = 2131231161;
        public static int progressBarFichaje = 2131231162;
        public static int sp_empleado_fichajes = 2131231214;
        public static int sp_empleado_nomina = 2131231215;
        public static int sp_empresa_fichajes = 2131231216;
        public static int sp_empresa_regimen = 2131231217;
        public static int sp_irpf_nomina = 2131231218;
        public static int tvBienvenidaMenu = 2131231288;
        public static int tvDniFichaje = 2131231289;
        public static int tvEmpresaNombre = 2131231290;
        public static int tvEstadoActual = 2131231291;
        public static int tvPie = 2131231292;
        public static int tvSubtitulo = 2131231293;
        public static int tvTitulo = 2131231294;
        public static int tv_actu_dni = 2131231295;
        public static int tv_actu_orquesta = 2131231296;
        public static int tv_actu_vacio = 2131231297;
        public static int tv_empresa_seleccionada = 2131231298;
        public static int tv_fechaAlta = 2131231299;
        public static int tv_fechaNac = 2131231300;
        public static int tv_fecha_alta = 2131231301;
        public static int tv_fecha_fin = 2131231302;
        public static int tv_fecha_inicio = 2131231303;
        public static int tv_fecha_nacimiento = 2131231304;
        public static int tv_item_fecha = 2131231305;
        public static int tv_item_lugar = 2131231306;
        public static int tv_item_vermut = 2131231307;
        public static int tv_label_empresa_fichajes = 2131231308;
        public static int tv_nombre_empresa = 2131231309;
        public static int tv_titulo_asignar = 2131231310;
        public static int tv_titulo_historial = 2131231311;
        public static int v_item_filete = 2131231317;
        private id() {}
    }
    public static final class mipmap {

        public static int ic_launcher            = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round      = 2131558402;

        private mipmap() {}
    }
    public static final class layout {
        public static int activity_actuaciones = 2131427356;
        public static int activity_asignar_admin = 2131427357;
        public static int activity_datos_empleados = 2131427358;
        public static int activity_fichajes = 2131427359;
        public static int activity_fichajes_empleados = 2131427360;
        public static int activity_formulario_admin = 2131427361;
        public static int activity_login = 2131427362;
        public static int activity_main = 2131427363;
        public static int activity_main_empleados = 2131427364;
        public static int activity_menu_empleado = 2131427365;
        public static int activity_nominas = 2131427366;
        public static int activity_seleccion_rol = 2131427367;
        public static int empresa_main = 2131427384;
        public static int gestion_empleados_main = 2131427385;
        public static int item_actuacion = 2131427386;

        private layout() {}
    }

    public static final class style {
        public static int Base_Theme_Version_administrador = 2131755128;
        public static int Theme_Version_administrador = 2131755634;

        private style() {}
    }
    public static final class color {

        public static int black  = 2131034145;
        public static int blue   = 2131034146;
        public static int green  = 2131034216;
        public static int red    = 2131034853;
        public static int white  = 2131034868;
        public static int yellow = 2131034869;

        private color() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {}
    }

}
