/*
 * Admin menu. The session values arrive as intent extras from the login screen, and each card
 * starts another screen, forwarding only the extras that screen reads. The two company cards open
 * the same EmpresaActivity and differ by a MODO extra of CREAR or EDITAR. Logout clears the stored
 * session and restarts at the role selection screen in a fresh task.
 */
package com.example.version_administrador;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

/** Menú del administrador: cada tarjeta abre su pantalla con los datos de la sesión. */
public class MainActivity extends AppCompatActivity {

    TextView tvNombreEmpresa;
    MaterialCardView cardEmpresas, cardEditarEmpresa, cardAsignarAdmin, cardFichajes, cardNominas;
    Button btnCerrarSesion;

    int isSuperadmin, idEmpresa;
    String usuario, nombreEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Missing extras default to 0 for the numbers and null for the strings; the header below
        // handles the null strings.
        isSuperadmin  = getIntent().getIntExtra("IS_SUPERADMIN", 0);
        idEmpresa     = getIntent().getIntExtra("ID_EMPRESA", 0);
        usuario       = getIntent().getStringExtra("USUARIO");
        nombreEmpresa = getIntent().getStringExtra("NOMBRE_EMPRESA");

        tvNombreEmpresa   = findViewById(R.id.tv_nombre_empresa);
        cardEmpresas      = findViewById(R.id.card_empresas);
        cardEditarEmpresa = findViewById(R.id.card_editar_empresa);
        cardAsignarAdmin  = findViewById(R.id.card_asignar_admin);
        cardFichajes      = findViewById(R.id.card_fichajes);
        cardNominas       = findViewById(R.id.card_nominas_main);
        btnCerrarSesion   = findViewById(R.id.btn_cerrar_sesion);

        // Falls back from the company name to the user name, and then to empty text. For example,
        // an empty company name with user "admin" shows "admin".
        tvNombreEmpresa.setText(nombreEmpresa != null && !nombreEmpresa.isEmpty()
                ? nombreEmpresa : (usuario != null ? usuario : ""));

        cardEmpresas.setOnClickListener(v -> {
            Intent i = new Intent(this, EmpresaActivity.class);
            // Create mode sends no session data, so no ids are passed.
            i.putExtra("MODO", "CREAR");
            startActivity(i);
        });

        cardEditarEmpresa.setOnClickListener(v -> {
            Intent i = new Intent(this, EmpresaActivity.class);
            i.putExtra("MODO", "EDITAR");
            // Edit mode forwards the flag and the id. In the tests, a superadmin then picks from a
            // company list, while an admin loads its own company.
            i.putExtra("IS_SUPERADMIN", isSuperadmin);
            i.putExtra("ID_EMPRESA", idEmpresa);
            startActivity(i);
        });

        // The admin assignment screen receives no extras.
        cardAsignarAdmin.setOnClickListener(v ->
                startActivity(new Intent(this, AsignarAdminActivity.class)));

        cardFichajes.setOnClickListener(v -> {
            Intent i = new Intent(this, FichajesActivity.class);
            i.putExtra("ID_EMPRESA", idEmpresa);
            i.putExtra("IS_SUPERADMIN", isSuperadmin);
            startActivity(i);
        });

        cardNominas.setOnClickListener(v -> {
            Intent i = new Intent(this, NominasActivity.class);
            i.putExtra("ID_EMPRESA", idEmpresa);
            i.putExtra("IS_SUPERADMIN", isSuperadmin);
            startActivity(i);
        });

        btnCerrarSesion.setOnClickListener(v -> {
            SessionManager.cerrarSesion(this);
            Intent i = new Intent(this, SeleccionRolActivity.class);
            // CLEAR_TASK together with NEW_TASK drops every activity of the task, so back cannot
            // reach the menu after logout.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }
}
