package com.example.version_administrador;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

/**
 * Pantalla de selección de rol con gestión de sesión persistente.
 * - Si hay sesión de ADMIN   → va directamente a MainActivity
 * - Si hay sesión de EMPLEADO→ va directamente a menuEmpleado
 * - Sin sesión               → muestra la pantalla de selección
 */
public class SeleccionRolActivity extends AppCompatActivity {

    MaterialCardView cardEmpleado, cardAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── Evaluar sesión guardada ANTES de mostrar nada ─────────────────────
        if (SessionManager.hayAdmin(this)) {
            // MainActivity gets the saved admin session under these extra keys. Missing values
            // arrive as 0 or an empty string.
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("IS_SUPERADMIN",    SessionManager.getIsSuperadmin(this));
            i.putExtra("ID_EMPRESA",       SessionManager.getIdEmpresa(this));
            i.putExtra("USUARIO",          SessionManager.getUsuarioAdmin(this));
            i.putExtra("NOMBRE_EMPRESA",   SessionManager.getNombreEmpresa(this));
            startActivity(i);
            // finish() removes this screen from the back stack, so Back from the restored session
            // does not return here.
            finish();
            // Skips setContentView, so no view below is inflated on this path.
            return;
        }
        if (SessionManager.hayEmpleado(this)) {
            Intent i = new Intent(this, menuEmpleado.class);
            // This is an empty string if no DNI was stored.
            i.putExtra("DNI_EMPLEADO", SessionManager.getDniEmpleado(this));
            startActivity(i);
            finish();
            return;
        }
        // ── Sin sesión → mostrar pantalla de selección ────────────────────────

        setContentView(R.layout.activity_seleccion_rol);

        cardEmpleado = findViewById(R.id.cardEmpleado);
        cardAdmin    = findViewById(R.id.cardAdmin);

        animarEntrada();

        // The screen is not finished here, so Back from either login returns to it.
        cardEmpleado.setOnClickListener(v ->
                startActivity(new Intent(this, main_empleados.class)));

        cardAdmin.setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class)));
    }

    /**
     * Both cards start hidden and 80 px lower, then fade and slide in over 450 ms. The admin card
     * starts 180 ms after the employee card (380 vs 200).
     */
    private void animarEntrada() {
        cardEmpleado.setAlpha(0f);
        cardEmpleado.setTranslationY(80f);
        cardEmpleado.animate().alpha(1f).translationY(0f)
                .setDuration(450).setStartDelay(200).start();

        cardAdmin.setAlpha(0f);
        cardAdmin.setTranslationY(80f);
        cardAdmin.animate().alpha(1f).translationY(0f)
                .setDuration(450).setStartDelay(380).start();
    }
}
