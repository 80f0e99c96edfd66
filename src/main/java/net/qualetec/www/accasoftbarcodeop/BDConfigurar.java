/*
 * Shows a form of twelve text fields for database connection settings and several codes, fills it
 * from the private preferences file "ArchivoSP" and writes every field back there when the save
 * button is pressed. The keys ("DatoUser", "DatoHost" and so on) are the ones GuardarImagen reads,
 * so what is saved here decides which server, port, database and login the image upload uses.
 * Nothing is validated: any text, including an empty field, is stored as typed apart from
 * surrounding whitespace.
 */
package net.qualetec.www.accasoftbarcodeop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class BDConfigurar extends AppCompatActivity {

    /**
     * Each field edits one preference key. The pairing exists only through the matching getString
     * and putString calls below, so adding a field means changing onCreate's read, its setText and
     * the click handler's write together.
     */
    EditText eUser, eHost, ePuerto, eBaseDatos, ePassword, eOpcDef, eTickOrden, eValTicketCH, eCodCCP, eCodOpe, eTecTick, eSerie;
    Button btnGuardar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        eUser = (EditText) findViewById(R.id.eUser);
        // Every field gets the same plain TYPE_CLASS_TEXT input type with no flags, so even the
        // port field shows the normal text keyboard rather than a number pad.
        eUser.setInputType(InputType.TYPE_CLASS_TEXT);
        eUser.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eHost = (EditText) findViewById(R.id.eHost);
        eHost.setInputType(InputType.TYPE_CLASS_TEXT);
        eHost.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        ePuerto = (EditText) findViewById(R.id.ePuerto);
        ePuerto.setInputType(InputType.TYPE_CLASS_TEXT);
        ePuerto.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eBaseDatos = (EditText) findViewById(R.id.eBaseDatos);
        eBaseDatos.setInputType(InputType.TYPE_CLASS_TEXT);
        eBaseDatos.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        ePassword = (EditText) findViewById(R.id.ePassword);
        ePassword.setInputType(InputType.TYPE_CLASS_TEXT);
        ePassword.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eOpcDef = (EditText) findViewById(R.id.eOpcDef);
        eOpcDef.setInputType(InputType.TYPE_CLASS_TEXT);
        eOpcDef.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eTickOrden = (EditText) findViewById(R.id.eTickOrden);
        eTickOrden.setInputType(InputType.TYPE_CLASS_TEXT);
        eTickOrden.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eValTicketCH = (EditText) findViewById(R.id.eValTicketCH);
        eValTicketCH.setInputType(InputType.TYPE_CLASS_TEXT);
        eValTicketCH.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eCodCCP = (EditText) findViewById(R.id.eCodCCP);
        eCodCCP.setInputType(InputType.TYPE_CLASS_TEXT);
        eCodCCP.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eCodOpe = (EditText) findViewById(R.id.eCodOpe);
        eCodOpe.setInputType(InputType.TYPE_CLASS_TEXT);
        eCodOpe.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eTecTick = (EditText) findViewById(R.id.eTecTick);
        eTecTick.setInputType(InputType.TYPE_CLASS_TEXT);
        eTecTick.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        eSerie = (EditText) findViewById(R.id.eSerie);
        eSerie.setInputType(InputType.TYPE_CLASS_TEXT);
        eSerie.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);

        // Keys with no stored value fall back to the defaults given here; only the five connection
        // fields have non-empty defaults, the seven code fields start blank.
        SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
        // User, host, port, database and password defaults match the ones in
        // GuardarImagen.crearConexionImg. If they differ, the form would show values other than
        // those actually used to connect.
        String ValorU = sharedprefM.getString("DatoUser", "root");
        String ValorH = sharedprefM.getString("DatoHost", "localhost");
        String ValorP = sharedprefM.getString("DatoPuerto", "3306");
        String ValorB = sharedprefM.getString("DatoBaseDatos", "qualetec");
        String ValorW = sharedprefM.getString("DatoPassword", "DB_PASSWORD");
        String ValorOD = sharedprefM.getString("DatoOpcDef", "");
        String ValorTO = sharedprefM.getString("DatoTickOrden", "");
        String ValorCH = sharedprefM.getString("DatoValTicketCH", "");
        String ValorCC = sharedprefM.getString("DatoCodCCP", "");
        String ValorCO = sharedprefM.getString("DatoCodOpe", "");
        String ValorTT = sharedprefM.getString("DatoTecTick", "");
        String ValorS = sharedprefM.getString("DatoSerie", "");

        // The form shows the stored or default values, so pressing save without editing still
        // writes the defaults to the file as real entries.
        eUser.setText(ValorU);
        eHost.setText(ValorH);
        ePuerto.setText(ValorP);
        eBaseDatos.setText(ValorB);
        ePassword.setText(ValorW);
        eOpcDef.setText(ValorOD);
        eTickOrden.setText(ValorTO);
        eValTicketCH.setText(ValorCH);
        eCodCCP.setText(ValorCC);
        eCodOpe.setText(ValorCO);
        eTecTick.setText(ValorTT);
        eSerie.setText(ValorS);

        btnGuardar = (Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same file with the same mode as the read in onCreate, so the keys
                // written here are the ones read there and in GuardarImagen.
                SharedPreferences sharedPrefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefM.edit();
                // trim() drops only leading and trailing whitespace: " 3306 " is stored as "3306",
                // while inner spaces are kept.
                editor.putString("DatoUser", eUser.getText().toString().trim());
                editor.putString("DatoHost", eHost.getText().toString().trim());
                editor.putString("DatoPuerto", ePuerto.getText().toString().trim());
                editor.putString("DatoBaseDatos", eBaseDatos.getText().toString().trim());
                editor.putString("DatoPassword", ePassword.getText().toString().trim());
                editor.putString("DatoOpcDef", eOpcDef.getText().toString().trim());
                editor.putString("DatoTickOrden", eTickOrden.getText().toString().trim());
                editor.putString("DatoValTicketCH", eValTicketCH.getText().toString().trim());
                editor.putString("DatoCodCCP", eCodCCP.getText().toString().trim());
                editor.putString("DatoCodOpe", eCodOpe.getText().toString().trim());
                editor.putString("DatoTecTick", eTecTick.getText().toString().trim());
                editor.putString("DatoSerie", eSerie.getText().toString().trim());
                // commit() writes to disk before returning, so a GuardarImagen started afterwards
                // reads the new values. The activity stays open and shows no message after saving.
                editor.commit();



            }
        });



    }

}
