/*
 * Shows the employee's main menu: it takes the DNI from the DNI_EMPLEADO extra or, failing that,
 * from SessionManager, and closes at once when neither is available. Each menu button opens
 * another screen and passes that DNI on, and the exit button ends the session and replaces the
 * whole task with the role-selection screen.
 */
package com.example.version_administrador;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class menuEmpleado extends AppCompatActivity {

    String dniEmpleado;
    TextView tvBienvenida;
    Button btnFichar, btnDatos, btnNominas, btnActuaciones, btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_empleado);

        Intent intent = getIntent();
        // The intent extra takes priority; SessionManager is only consulted when the screen is
        // opened without it.
        if (intent != null && intent.hasExtra("DNI_EMPLEADO")) {
            dniEmpleado = intent.getStringExtra("DNI_EMPLEADO");
        } else {
            if (!SessionManager.hayEmpleado(this)) {
                // With no DNI from either source, the activity finishes before any view is bound
                // or listener set.
                finish();
                return;
            }
            dniEmpleado = SessionManager.getDniEmpleado(this);
        }

        tvBienvenida = findViewById(R.id.tvBienvenidaMenu);
        btnFichar = findViewById(R.id.btnMenuFichar);
        btnDatos = findViewById(R.id.btnMenuDatos);
        btnNominas = findViewById(R.id.btnMenuNominas);
        btnActuaciones = findViewById(R.id.btnMenuActuaciones);
        btnSalir = findViewById(R.id.btnMenuSalir);

        tvBienvenida.setText("Panel del Trabajador\nDNI: " + dniEmpleado);

        btnDatos.setOnClickListener(v -> {
            Intent i = new Intent(menuEmpleado.this, datos_empleados_activity.class);
            i.putExtra("DNI_EMPLEADO", dniEmpleado);
            startActivity(i);
            // El usuario vuelve con el botón "atrás" a menuEmpleado por el BackStack
        });

        btnFichar.setOnClickListener(v -> {
            Intent i = new Intent(menuEmpleado.this, fichajes_empleados.class);
            i.putExtra("DNI_EMPLEADO", dniEmpleado);
            startActivity(i);
        });

        btnNominas.setOnClickListener(v -> {
            Intent i = new Intent(menuEmpleado.this, NominasActivity.class);
            i.putExtra("DNI_EMPLEADO", dniEmpleado);
            // Only the payslip screen also receives MODO_EMPLEADO set to true.
            i.putExtra("MODO_EMPLEADO", true);
            startActivity(i);
        });

        btnActuaciones.setOnClickListener(v -> {
            Intent i = new Intent(menuEmpleado.this, ActuacionesActivity.class);
            i.putExtra("DNI_EMPLEADO", dniEmpleado);
            startActivity(i);
        });

        btnSalir.setOnClickListener(v -> {
            SessionManager.cerrarSesion(this);
            // Volver a la pantalla de selección
            Intent i = new Intent(menuEmpleado.this, SeleccionRolActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to this
            // menu or any screen opened from it after the session is closed.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }
}
