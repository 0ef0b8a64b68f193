package com.example.version_administrador;

import java.util.List;

/**
 * Modelo POJO para deserializar la respuesta JSON con el listado
 * de DNIs autorizados: un estado y la lista de datos.
 */

public class RespuestaListaDni {
    /**
     * Field names must match the JSON keys status and data.
     */
    public String status;
    public List<Dni_Autorizados> data;
}
