package com.example.version_administrador;

/** Fila del listado de administrador.php: un empleado autorizado. */
public class Dni_Autorizados {
    public String dni;
    public String nombre;
    public String apellidos;
}
