/*
 * Runs a barcode and data-entry screen whose mode comes from the stored DatoOpcDef option. Mode 12
 * picks staff and operations, modes 13 to 15 build a list of article lines for a client, and the
 * other modes open the CamaraQR screen from eCodBar. onCreate fills the spinners from MySQL,
 * enables only the widgets the mode uses, and wires listeners that query the database when an
 * editor action fires. Each database step opens connections with crearConexion and closes them
 * with cerrarConexion in a finally block, so connections are reopened for every action. Article
 * lines live in four parallel arrays counted by nI and are redrawn into etCodBarX, etCodBarY and
 * the detail spinner after each change.
 */
package net.qualetec.www.accasoftbarcodeop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen activity that also serves as the navigation drawer's item listener. Per-screen state is
 * held in instance fields, while the public static fields below keep their values after this
 * instance is gone.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Evaluates to "MainActivityEXTRA_BARCODE_RESULT", the simple class name followed by the
     * suffix.
     */
    public static final String EXTRA_BARCODE_RESULT = TAG + "EXTRA_BARCODE_RESULT";
    /**
     * Latest text selected in each spinner, written by that spinner's listener; the suffix matches
     * the spinner field name. Being public static, the values remain readable after this activity
     * instance ends.
     */
    public static String SpinnerValue = "";
    public static String SpinnerValueo = "";
    public static String SpinnerValuep = "";
    public static String SpinnerValuea = "";
    public static String SpinnerValueart = "";
    public static String SpinnerValuedet = "";
    /**
     * Values captured from the inputs at the last action: person code, client code, quantity text,
     * scanned code, the two-character delete prefix, the person's full spinner text, the last
     * operation code and the text shown for the newest line.
     */
    public static String fCodPer = "";
    public static String fCodCli = "";
    public static String fCanArt = "";
    public static String fCodBar = "";
    public static String fBorLin = "";
    public static String fDatPer = "";
    public static String fCodOpe = "";
    public static String fDescri = "";
    /**
     * Conexion goes to the configured database and Conexione always to accasofte; crearConexion
     * opens them and cerrarConexion closes them.
     */
    public Connection Conexion;
    public Connection Conexione;
    Button btnEnviar, btnLimpiar;
    TextView etCodBarX, etCodBarY, etAviso;
    EditText eCodBar, eCodPer, eCanArt, eCodCli;
    Spinner myspinner, myspinnero, myspinnerp, myspinnera, myspinnerart, myspinnerdet;
    /**
     * Most recent player made by playClick or playError.
     */
    MediaPlayer mp;
    /**
     * Plain statements on the two connections. They run the queries that take no parameters and
     * serve as the liveness probe in crearConexion.
     */
    public Statement oConexion;
    public Statement oConexione;
    public String ConBD = "Base de Datos NO encontrada en el servidor";
    public String exsql = "NO Conectado";
    /**
     * Zero-based position of the mode in the main spinner, always nOpcDef minus one.
     */
    int opcinisp = 0;
    /**
     * Mode number read from DatoOpcDef; it decides which widgets are enabled and which eCodBar
     * listener is installed.
     */
    int nOpcDef = 0;
    /**
     * Number of article lines in use; slots 0 to nI-1 of the four line arrays are filled and the
     * rest are empty or null.
     */
    int nI = 0;
    /**
     * TotalA is the sum of line quantities and Total the line count; both are reset and recomputed
     * from the arrays after each change.
     */
    double TotalA = 0;
    double Total = 0;
    /**
     * Set to "S" when a send starts and to "N" by any failed check; a send clears the lines only
     * if it is still "S" after all checks.
     */
    String fPasar = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The JDBC calls in this screen run on the main thread; with permitAll the platform's
        // network-on-main-thread check no longer throws NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // DatoOpcDef sets the mode, DatoCodCCP restricts the staff list to one CodCCPE value when
        // it is not empty, and DatoTecTick chooses the eCodBar keyboard.
        SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
        String OpcDef = sharedprefM.getString("DatoOpcDef", "0");
        String CodCCP = sharedprefM.getString("DatoCodCCP", "");
        String TecTick = sharedprefM.getString("DatoTecTick", "");
        // Four parallel arrays, one slot per article line: code, description, quantity text and
        // price text. They hold 50 lines, and the anonymous listeners below share them because
        // inner classes may capture effectively final locals.
        String Articulos[]=new String[50];
        String ArticulosD[]=new String[50];
        String ArticulosC[]=new String[50];
        String ArticulosP[]=new String[50];

        // A non-numeric option falls back to mode 1, index 0, Control horario. The stored default
        // "0" parses fine and yields index -1.
        try {
            nOpcDef = Integer.parseInt(OpcDef);
        } catch (Exception ex) {
            nOpcDef = 1;
        }
        opcinisp = nOpcDef - 1;

        // List order fixes the mode numbers: mode n is entry n-1, so 3 is Inventario, 12
        // Operarios, 13 Facturación, 14 Pedidos and 15 Auto Consumos.
        List<String> OpcSpinner = new ArrayList<String>();
        OpcSpinner.add("Control horario");
        OpcSpinner.add("Artículo");
        OpcSpinner.add("Inventario");
        OpcSpinner.add("Scanear Consumos");
        OpcSpinner.add("Scanear Escala");
        OpcSpinner.add("Manovia 1");
        OpcSpinner.add("Manovia 2");
        OpcSpinner.add("Manovia 3");
        OpcSpinner.add("Manovia 4");
        OpcSpinner.add("Manovia 5");
        OpcSpinner.add("Manovia 6");
        OpcSpinner.add("Operarios");
        OpcSpinner.add("Facturación");
        OpcSpinner.add("Pedidos");
        OpcSpinner.add("Auto Consumos");

        // Each secondary list starts with a placeholder text at index 0; later checks treat that
        // text as nothing chosen.
        List<String> OpcSpinnero = new ArrayList<String>();
        OpcSpinnero.add("Operaciones");

        List<String> OpcSpinnerp = new ArrayList<String>();
        OpcSpinnerp.add("personal");

        List<String> OpcSpinnera = new ArrayList<String>();
        OpcSpinnera.add("Almacenes");

        List<String> OpcSpinnerart = new ArrayList<String>();
        OpcSpinnerart.add("Artículos");

        List<String> OpcSpinnerdet = new ArrayList<String>();
        OpcSpinnerdet.add("Detalle");

        // Any failure in this load is swallowed, so a spinner may show only its placeholder, or
        // only the rows read before the failure.
        try {
            crearConexion();
            String ConSql = "";
            // Only the filtered query has a ? placeholder, which is why the parameter below is
            // bound under the same condition.
            if (CodCCP.equals("")) {
                ConSql = "Select CodPer,NomPer,ApePer,CodSec From Personal where PerASR=1 And (TipPer=3 Or TipPer=5 Or TipPer=6 Or TipPer=7 Or TipPer=8 Or TipPer=9 Or TipPer=10) Order by TipPer,NomPer,ApePer";
            } else {
                ConSql = "Select CodPer,NomPer,ApePer,CodSec From Personal where PerASR=1 And (TipPer=3 Or TipPer=5 Or TipPer=6 Or TipPer=7 Or TipPer=8 Or TipPer=9 Or TipPer=10) And CodCCPE = ? Order by TipPer,NomPer,ApePer";
            }

            // The connection is used directly here because the query may need a bound parameter,
            // unlike the plain-statement queries below.
            PreparedStatement psPer = this.Conexion.prepareStatement(ConSql);
            if (!CodCCP.equals("")) {
                psPer.setString(1, CodCCP);
            }
            ResultSet oRcs = psPer.executeQuery();
            if (oRcs != null) {
                while (oRcs.next()) {
                    // Entry format is code, 14 spaces, then _name_surname_CodSec. The eCodPer
                    // lookup rebuilds this exact string to find the row, so both formats must
                    // change together. Example: code 7, name X, surname Y and CodSec S1 give "7"
                    // plus 14 spaces plus "_X_Y_S1".
                    OpcSpinnerp.add(oRcs.getObject(1).toString().trim() + "              _" + oRcs.getObject(2).toString().trim() + "_" + oRcs.getObject(3).toString().trim() + "_" + oRcs.getObject(4).toString().trim());
                }
            }
            oRcs.close();

            // Operation and warehouse codes go through the shared plain statement because these
            // queries take no parameters.
            ResultSet oRcsO = this.oConexion.executeQuery("Select CodOpe From Operaciones");
            if (oRcsO != null) {
                while (oRcsO.next()) {
                    OpcSpinnero.add(oRcsO.getObject(1).toString().trim());
                }
            }
            oRcsO.close();

            ResultSet oRcsA = this.oConexion.executeQuery("Select CodDep From Depositos");
            if (oRcsA != null) {
                while (oRcsA.next()) {
                    OpcSpinnera.add(oRcsA.getObject(1).toString().trim());
                }
            }
            oRcsA.close();
        } catch (Exception ex) {
        } finally {
            cerrarConexion();
        }

        myspinner = ((Spinner) findViewById(R.id.spinner));
        // The mode can't be changed from this screen; the spinner only shows the DatoOpcDef
        // choice.
        myspinner.setEnabled(false);

        myspinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinner));
        myspinner.setSelection(opcinisp);
        myspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen text into the static field. The other spinners use the same
                // pattern with their own field.
                SpinnerValue = (String) myspinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinner.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinner.getSelectedItemPosition();
            }
        });

        myspinnerp = ((Spinner) findViewById(R.id.spinnerp));
        // Person and operation pickers are active only in mode 12, Operarios.
        if (nOpcDef != 12) {
            myspinnerp.setEnabled(false);
        }

        myspinnerp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinnerp));
        // Index 0 is the "personal" placeholder, so no person is preselected.
        myspinnerp.setSelection(0);
        myspinnerp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerValuep = (String) myspinnerp.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinnerp.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinnerp.getSelectedItemPosition();
            }
        });

        myspinnero = ((Spinner) findViewById(R.id.spinnero));
        if (nOpcDef != 12) {
            myspinnero.setEnabled(false);
        }

        myspinnero.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinnero));
        myspinnero.setSelection(0);
        myspinnero.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerValueo = (String) myspinnero.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinnero.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinnero.getSelectedItemPosition();
            }
        });

        myspinnera = ((Spinner) findViewById(R.id.spinnera));
        // Warehouse, article and detail pickers work only in modes 13 to 15; the empty branch
        // leaves them enabled.
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            myspinnera.setEnabled(false);
        }

        myspinnera.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinnera));
        myspinnera.setSelection(0);
        myspinnera.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerValuea = (String) myspinnera.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinnera.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinnera.getSelectedItemPosition();
            }
        });

        myspinnerart = ((Spinner) findViewById(R.id.spinnerart));
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            myspinnerart.setEnabled(false);
        }

        myspinnerart.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinnerart));
        myspinnerart.setSelection(0);
        myspinnerart.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries come from the description search in the eCodBar listener and have the
                // form CodArt_DesArt. The part before the first _ is the code and the rest is the
                // description.
                SpinnerValueart = (String) myspinnerart.getSelectedItem();
                if (SpinnerValueart != "Artículos") {
                    int intIndex = SpinnerValueart.indexOf("_");
                    if (intIndex!=0) {
                        // fCanArt here is the quantity captured at the last eCodBar editor action,
                        // not the current text of eCanArt.
                        eCodBar.setText(SpinnerValueart.substring(0,intIndex));
                        fDescri = "";

                        // A line is added only if a quantity was already typed. Otherwise the
                        // chosen code is just placed in eCodBar, waiting for a quantity.
                        // The line arrays hold 50 entries, so no 51st line is added.
                        if (!fCanArt.equals("") && nI < Articulos.length) {
                            Articulos[nI] = SpinnerValueart.substring(0,intIndex);
                            ArticulosD[nI] = SpinnerValueart.substring(intIndex+1);
                            ArticulosC[nI] = fCanArt;
                            ArticulosP[nI] = "";
                            // The spinner entry carries no price, so the price slot stays empty on
                            // this path.
                            fDescri = fDescri + "-> Código: " + Articulos[nI] + " Cantidad: " + ArticulosC[nI] + " x Precio: " + ArticulosP[nI] + "\n" + ArticulosD[nI] + "\n";
                            nI++;
                            eCodBar.setText("");
                        }
                        // etCodBarX shows only the line just added, or nothing if no line was
                        // added.
                        etCodBarX.setText(fDescri);

                        Total = 0;
                        TotalA = 0;

                        // Starts again from the placeholder so that earlier entries are not
                        // repeated.
                        OpcSpinnerdet.clear();
                        OpcSpinnerdet.add("Detalle");
                        // Rebuilds the detail spinner newest first (index nI-i-1), while TotalA
                        // sums quantities in insertion order. For example, quantities "2" and
                        // "1.5" give TotalA 3.5 and Total 2. The eCodBar listener lets only numeric
                        // quantities through.
                        for(int i=0;i<nI;i++) {
                            OpcSpinnerdet.add(ArticulosC[nI-i-1] + " x " + ArticulosD[nI-i-1]);
                            Total = Total + 1;
                            TotalA = TotalA + Double.parseDouble(ArticulosC[i]);
                        }

                        eCanArt.setText("");
                        // Both totals are doubles, so a single line of "3" shows "Cantidad:
                        // 3.0Total: 1.0".
                        etCodBarY.setText("Cantidad: " + TotalA + "Total: " + Total);
                        // Focus returns to the quantity field, ready for the next line.
                        eCanArt.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinnerart.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinnerart.getSelectedItemPosition();
            }
        });

        myspinnerdet = ((Spinner) findViewById(R.id.spinnerdet));
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            myspinnerdet.setEnabled(false);
        }

        myspinnerdet.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, OpcSpinnerdet));
        myspinnerdet.setSelection(0);
        myspinnerdet.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerValuedet = (String) myspinnerdet.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            public void setSelection(int position, boolean animate) {
                myspinnerdet.setSelection(position, animate);
            }

            public int getSelectedItemPosition() {
                return myspinnerdet.getSelectedItemPosition();
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etCodBarX = (TextView) findViewById(R.id.etCodBarX);
        etCodBarY = (TextView) findViewById(R.id.etCodBarY);
        etAviso = (TextView) findViewById(R.id.etAviso);
        etCodBarX.setText("...");
        etCodBarY.setText("...");
        etAviso.setText("...");

        // When the activity was started with EXTRA_CODBARX and EXTRA_AVISO, their values replace
        // the placeholder texts set just above.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String	value	=	extras.getString("EXTRA_CODBARX");
            String	valueav	=	extras.getString("EXTRA_AVISO");
            etCodBarX.setText(value);
            etAviso.setText(valueav);
        }

        eCodPer = (EditText) findViewById(R.id.eCodPer);
        eCodPer.setInputType(InputType.TYPE_CLASS_TEXT);
        // The person code field is usable in modes 12 to 15.
        if ((nOpcDef == 12) || (nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            eCodPer.setEnabled(false);
        }
        // The custom IME action reports KEYCODE_ENTER as its action id.
        eCodPer.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);
        eCodPer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // An action id equal to KEYCODE_ENTER, as set by the custom label above, is only
                // consumed. Any other action id runs the lookup and returns false.
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                } else {
                    // The code is read when the action fires and kept in fCodPer for both queries.
                    fCodPer = eCodPer.getText().toString();
                    try {
                        crearConexion();
                        PreparedStatement psPer = Conexion.prepareStatement("Select CodPer,NomPer,ApePer,CodSec From Personal Where CodPer=?");
                        psPer.setString(1, fCodPer);
                        ResultSet oRcsP = psPer.executeQuery();
                        if (oRcsP != null) {
                            // first() returns false when the code matches no one, and the field is
                            // then cleared.
                            if (oRcsP.first()) {
                                fDatPer = oRcsP.getObject(1).toString().trim() + "              _" + oRcsP.getObject(2).toString().trim() + "_" + oRcsP.getObject(3).toString().trim() + "_" + oRcsP.getObject(4).toString().trim();
                                SpinnerAdapter adapter = myspinnerp.getAdapter();
                                // Selects the spinner row whose text equals the rebuilt string;
                                // with no match the selection is left as it was.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if( myspinnerp.getItemAtPosition(i).equals(fDatPer)){
                                        myspinnerp.setSelection(i);
                                    }
                                }
                            } else {
                                eCodPer.setText("");
                            }
                        }
                        oRcsP.close();

                        // The person's newest Tareasytickets row, the one with the highest
                        // IDPROTICKETS, gives the operation to preselect. This runs even when the
                        // person lookup found no one, using the typed code.
                        PreparedStatement psTar = Conexion.prepareStatement("Select CodOpe From Tareasytickets Where CodPer=? Order by IDPROTICKETS Desc Limit 1");
                        psTar.setString(1, fCodPer);
                        ResultSet oRcsT = psTar.executeQuery();
                        if (oRcsT != null) {
                            if (oRcsT.first()) {
                                // This value and the spinner entries are both trimmed, so the
                                // equality test below compares like with like.
                                fCodOpe = oRcsT.getObject(1).toString().trim();
                                SpinnerAdapter adapter = myspinnero.getAdapter();
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if( myspinnero.getItemAtPosition(i).equals(fCodOpe)){
                                        myspinnero.setSelection(i);
                                    }
                                }
                            }
                        }
                        oRcsT.close();
                    } catch (Exception e) {
                    } finally {
                        cerrarConexion();
                    }
                }
                return handled;
            }
        });

        // On an editor action the client code is checked to exist; an unknown code is cleared, and
        // a database error leaves the text as typed.
        eCodCli = (EditText) findViewById(R.id.eCodCli);
        eCodCli.setInputType(InputType.TYPE_CLASS_TEXT);
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            eCodCli.setEnabled(false);
        }
        eCodCli.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);
        eCodCli.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                } else {
                    // Unlike the person lookup, no spinner is updated; the check only keeps or
                    // clears the text.
                    fCodCli = eCodCli.getText().toString();
                    try {
                        crearConexion();
                        PreparedStatement psCli = Conexion.prepareStatement("Select CodCli From Clientes Where CodCli=?");
                        psCli.setString(1, fCodCli);
                        ResultSet oRcsC = psCli.executeQuery();
                        if (oRcsC != null) {
                            if (!oRcsC.first()) {
                                eCodCli.setText("");
                            }
                        }
                        oRcsC.close();
                    } catch (Exception e) {
                    } finally {
                        cerrarConexion();
                    }
                }
                return handled;
            }
        });
        eCanArt = (EditText) findViewById(R.id.eCanArt);
        // Signed decimal keyboard, so a lone sign or dot can still be typed; the eCodBar listener
        // treats such text as no quantity.
        eCanArt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        // Quantity entry is used in mode 3 and in modes 13 to 15.
        if ((nOpcDef == 3) || (nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            eCanArt.setEnabled(false);
        }
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etAviso.setText("");
                fPasar = "S";
                // Both codes are checked again against the database because they may have been
                // typed without an editor action; unknown ones are cleared so the empty checks
                // below catch them.
                fCodCli = eCodCli.getText().toString();
                fCodPer = eCodPer.getText().toString();
                try {
                    crearConexion();
                    PreparedStatement psCli = Conexion.prepareStatement("Select CodCli From Clientes Where CodCli=?");
                    psCli.setString(1, fCodCli);
                    ResultSet oRcsC = psCli.executeQuery();
                    if (oRcsC != null) {
                        if (!oRcsC.first()) {
                            eCodCli.setText("");
                        }
                    }
                    oRcsC.close();

                    PreparedStatement psPer = Conexion.prepareStatement("Select CodPer From Personal Where CodPer=?");
                    psPer.setString(1, fCodPer);
                    ResultSet oRcsP = psPer.executeQuery();
                    if (oRcsP != null) {
                        if (!oRcsP.first()) {
                            eCodPer.setText("");
                        }
                    }
                    oRcsP.close();
                } catch (Exception e) {
                    // Codes that could not be checked are not sent.
                    fPasar = "N";
                } finally {
                    cerrarConexion();
                }

                // Each check overwrites etAviso, so the last failing one is shown: a missing
                // client and a missing warehouse together show "Falta Almacén".
                fCodCli = eCodCli.getText().toString();
                if (fCodCli.equals("")) {
                    etAviso.setText("Falta Cliente");
                    fPasar = "N";
                }

                fCodPer = eCodPer.getText().toString();
                if (fCodPer.equals("")) {
                    etAviso.setText("Falta Personal");
                    fPasar = "N";
                }

                // Only the placeholder text counts as no warehouse.
                if (SpinnerValuea.equals("Almacenes")) {
                    etAviso.setText("Falta Almacén");
                    fPasar = "N";
                }

                // On success the lines, search results, detail list, quantity, code and client are
                // cleared. The person and the warehouse stay for the next order.
                if (fPasar.equals("S")) {

                    Total = 0;
                    TotalA = 0;

                    // Only slots 0 to nI-1 need blanking; slots above were never filled or were
                    // blanked when their line was removed.
                    for(int i=0;i<nI;i++) {
                        Articulos[i] = "";
                        ArticulosD[i] = "";
                        ArticulosC[i] = "";
                        ArticulosP[i] = "";
                    }
                    nI = 0;

                    OpcSpinnerart.clear();
                    OpcSpinnerart.add("Artículos");

                    fDescri = "";

                    OpcSpinnerdet.clear();
                    OpcSpinnerdet.add("Detalle");

                    etCodBarX.setText("");
                    etCodBarY.setText("");
                    // etAviso shows "Enviado", replacing the empty text set when the click began.
                    etAviso.setText("Enviado");
                    eCodCli.setText("");
                    eCanArt.setText("");
                    eCodBar.setText("");
                    eCodCli.requestFocus();
                }
            }
        });
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            btnEnviar.setEnabled(false);
        }
        btnLimpiar = (Button) findViewById(R.id.btnLimpiar);
        // Same reset as a successful send, but it also clears the person and the warehouse choice
        // and touches no database.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Total = 0;
                TotalA = 0;

                for(int i=0;i<nI;i++) {
                    Articulos[i] = "";
                    ArticulosD[i] = "";
                    ArticulosC[i] = "";
                    ArticulosP[i] = "";
                }
                nI = 0;

                OpcSpinnerart.clear();
                OpcSpinnerart.add("Artículos");

                fDescri = "";

                OpcSpinnerdet.clear();
                OpcSpinnerdet.add("Detalle");

                etCodBarX.setText("");
                etCodBarY.setText("");
                etAviso.setText("");
                // Back to the "Almacenes" placeholder, which the send check treats as no
                // warehouse.
                myspinnera.setSelection(0);
                eCodPer.setText("");
                eCodCli.setText("");
                eCanArt.setText("");
                eCodBar.setText("");
                // Focus goes to the person field, since it was cleared too.
                eCodPer.requestFocus();
            }
        });
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
        } else {
            btnLimpiar.setEnabled(false);
        }

        eCodBar = (EditText) findViewById(R.id.eCodBar);

        // With DatoTecTick s or S the numeric keypad is shown. setRawInputType changes only the
        // keyboard type, not the key listener, so letters from a scanner are still accepted.
        if (TecTick.equals("s") || TecTick.equals("S")) {
            eCodBar.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            eCodBar.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Modes 12 to 15 start on the person code, the others on the barcode field.
        if ((nOpcDef == 12) || (nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
            eCodPer.requestFocus();
        } else {
            eCodBar.requestFocus();
        }

        // Modes 13 to 15 use eCodBar to build article lines; every other mode uses it to open the
        // camera screen.
        if ((nOpcDef == 13) || (nOpcDef == 14) || (nOpcDef == 15)) {
            eCodBar.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);
            eCodBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == KeyEvent.KEYCODE_ENTER) {
                        handled = true;
                    } else {
                        fCodBar = eCodBar.getText().toString();
                        // The quantity is read from eCanArt at the moment the code is entered.
                        fCanArt = eCanArt.getText().toString();
                        // A quantity that is not a number, such as a lone sign or dot, counts as none.
                        try {
                            Double.parseDouble(fCanArt);
                        } catch (NumberFormatException e) {
                            fCanArt = "";
                        }
                        fBorLin = "";
                        // The length check keeps substring(0, 2) from throwing on a one-character
                        // code.
                        if (fCodBar.length()>1) {
                            fBorLin = eCodBar.getText().toString().substring(0,2);
                        }
                        try {
                            crearConexion();
                            // A code starting with *b or *B removes the newest line instead of
                            // looking up an article.
                            if (fBorLin.equals("*b") || fBorLin.equals("*B")) {
                                fDescri = "";
                                // With no lines nothing is removed, and the displays are just
                                // redrawn empty.
                                if (nI>0) {
                                    nI--;
                                    Articulos[nI] = "";
                                    ArticulosD[nI] = "";
                                    ArticulosC[nI] = "";
                                    ArticulosP[nI] = "";

                                    // show the line that is now the last one, if any remains
                                    if (nI>0) {
                                        fDescri = fDescri + "-> Código: " + Articulos[nI-1] + " Cantidad: " + ArticulosC[nI-1] + " x Precio: " + ArticulosP[nI-1] + "\n" + ArticulosD[nI-1] + "\n";
                                    }
                                }

                                etCodBarX.setText(fDescri);

                                Total = 0;
                                TotalA = 0;

                                OpcSpinnerdet.clear();
                                OpcSpinnerdet.add("Detalle");
                                // Example: after removing the third of three lines with quantities
                                // 1, 2 and 4, TotalA becomes 3.0 and Total 2.0.
                                for(int i=0;i<nI;i++) {
                                    OpcSpinnerdet.add(ArticulosC[nI-i-1] + " x " + ArticulosD[nI-i-1]);
                                    Total = Total + 1;
                                    TotalA = TotalA + Double.parseDouble(ArticulosC[i]);
                                }

                                etCodBarY.setText("Cantidad: " + TotalA + "Total: " + Total);
                                eCanArt.requestFocus();
                            } else {
                                // An exact code match adds a line with PreArt1 as its price.
                                PreparedStatement psArt = Conexion.prepareStatement("Select DesArt,PreArt1,PreArt2,PreArt3 From Articulos Where CodArt=?");
                                psArt.setString(1, fCodBar);
                                ResultSet oRcsA = psArt.executeQuery();
                                if (oRcsA != null) {
                                    if (oRcsA.first()) {
                                        fDescri = "";
                                        // Without a valid quantity the article is found but no
                                        // line is added, and etCodBarX goes blank.
                                        if (!fCanArt.equals("")) {
                                            Articulos[nI] = fCodBar;
                                            ArticulosD[nI] = oRcsA.getObject(1).toString().trim();
                                            ArticulosC[nI] = fCanArt;
                                            ArticulosP[nI] = oRcsA.getObject(2).toString().trim();
                                            fDescri = fDescri + "-> Código: " + Articulos[nI] + " Cantidad: " + ArticulosC[nI] + " x Precio: " + ArticulosP[nI] + "\n" + ArticulosD[nI] + "\n";
                                            nI++;
                                        }
                                        etCodBarX.setText(fDescri);

                                        Total = 0;
                                        TotalA = 0;

                                        OpcSpinnerdet.clear();
                                        OpcSpinnerdet.add("Detalle");
                                        for(int i=0;i<nI;i++) {
                                            OpcSpinnerdet.add(ArticulosC[nI-i-1] + " x " + ArticulosD[nI-i-1]);
                                            Total = Total + 1;
                                            TotalA = TotalA + Double.parseDouble(ArticulosC[i]);
                                        }

                                        // Clears the quantity so each new line needs its own; the
                                        // code field is cleared at the end of the try.
                                        eCanArt.setText("");
                                        etCodBarY.setText("Cantidad: " + TotalA + "Total: " + Total);
                                        eCanArt.requestFocus();
                                    } else {
                                        // With no exact code match, the text is searched as part
                                        // of a description, and the hits fill the article spinner
                                        // as CodArt_DesArt. Picking one then goes through the
                                        // article spinner's listener. Any % or _ in the text also
                                        // acts as a LIKE wildcard.
                                        OpcSpinnerart.clear();
                                        OpcSpinnerart.add("Artículos");

                                        PreparedStatement psBus = Conexion.prepareStatement("Select CodArt,DesArt From Articulos Where DesArt Like ?");
                                        psBus.setString(1, "%" + fCodBar + "%");
                                        ResultSet oRcsArt = psBus.executeQuery();
                                        if (oRcsArt != null) {
                                            while (oRcsArt.next()) {
                                                OpcSpinnerart.add(oRcsArt.getObject(1).toString().trim() + "_" + oRcsArt.getObject(2).toString().trim());
                                            }
                                            // Focus moves to the article spinner so the user can
                                            // pick a hit.
                                            myspinnerart.requestFocus();
                                        }
                                        oRcsArt.close();
                                        myspinnerart.setSelection(0);
                                    }
                                    oRcsA.close();
                                }
                            }
                            // Reached only when no exception was thrown, so a failed lookup leaves
                            // the typed code in place.
                            eCodBar.setText("");
                            etAviso.setText("");
                        } catch (Exception ex) {
                        } finally {
                            cerrarConexion();
                        }
                    }
                    return handled;
                }
            });
        } else {
            eCodBar.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);
            eCodBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == KeyEvent.KEYCODE_ENTER) {
                        handled = true;
                    } else {
                        // An empty field is stored as "###" in the public static fCodBar before
                        // the camera screen opens.
                        fCodBar = eCodBar.getText().toString();
                        if (fCodBar.equals("")) {
                            fCodBar = "###";
                        }
                        // startActivity returns at once, so eCodBar is cleared while the camera
                        // screen is still starting.
                        Intent Camara = new Intent(MainActivity.this, CamaraQR.class);
                        startActivity(Camara);
                        eCodBar.setText("");
                    }
                    return handled;
                }
            });
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same as the camera-mode editor action, except that an empty field stays empty
                // rather than becoming "###".
                fCodBar = eCodBar.getText().toString();
                Intent Camara = new Intent(MainActivity.this, CamaraQR.class);
                startActivity(Camara);
                eCodBar.setText("");
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Listeners open their own connections on demand, so nothing stays open after setup.
        cerrarConexion();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item opens BDConfigurar; other items fall through to the default handling.
        if (id == R.id.action_settings) {
            Intent settings = new Intent(MainActivity.this, BDConfigurar.class);
            startActivity(settings);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer items have no action of their own; any choice just closes the drawer and counts
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Plays the click sound and then the error sound; each call makes its own player, so
     * afterwards mp holds the error player.
     */
    public void guardarImagen(String ruta) {
        playClick();
        playError();
    }

    /**
     * Opens or reuses two MySQL connections as the configured user (default root). One goes to the
     * configured database (default "qualetec"); the other always goes to "accasofte", whatever the
     * settings say. Host, port and password come from the "ArchivoSP" preferences, with defaults
     * "localhost" and "3306" for host and port.
     */
    public void crearConexion() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Loads the MySQL JDBC driver. If the class is missing, the exception goes to the caller,
        // and every caller shown here swallows it.
        Class.forName("com.mysql.jdbc.Driver").newInstance();

        SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
        String host = sharedprefM.getString("DatoHost", "localhost");
        String puerto = sharedprefM.getString("DatoPuerto", "3306");
        String baseDatos = sharedprefM.getString("DatoBaseDatos", "qualetec");
        String password = sharedprefM.getString("DatoPassword", "changeme");
        String usuario = sharedprefM.getString("DatoUser", "root");
        String cadCon = "jdbc:mysql://" + host + ":" + puerto + "/" + baseDatos;
        // Both URLs share host, port, user and password; only the database name differs.
        String cadCone = "jdbc:mysql://" + host + ":" + puerto + "/accasofte";
        boolean lConexion = true;

        // The probe runs a query on the existing statement. It throws when the statement is still
        // null on first use or was closed by cerrarConexion. Catching Exception covers both cases,
        // and either one triggers a new connection.
        try {
            this.oConexion.executeQuery("Select NROFAVE From numeros limit 1");
        } catch (Exception ex) {
            lConexion = false;
        }
        try {
            if (!lConexion) {
                this.Conexion = DriverManager.getConnection(cadCon, usuario, password);
            }
            // A statement is created when none exists, when the connection was just reopened, or
            // when the old statement is closed.
            if (this.Conexion != null) {
                if (this.oConexion != null) {
                    if (!lConexion || this.oConexion.isClosed()) {
                        this.oConexion = this.Conexion.createStatement();
                    }
                } else {
                    this.oConexion = this.Conexion.createStatement();
                }
            } else {
                showError("Error en Conexión");
            }
        } catch (SQLException ex) {
            // A refused connection shows a toast and plays the error sound, then the method goes
            // on to the second database.
            showError("Error en Conexión");
            playError();
        }

        // Same probe and reopen for the accasofte connection, tested against its empresas table.
        lConexion = true;
        try {
            this.oConexione.executeQuery("Select CODEMP From empresas limit 1");
        } catch (Exception ex) {
            lConexion = false;
        }
        try {
            if (!lConexion) {
                this.Conexione = DriverManager.getConnection(cadCone, usuario, password);
            }
            if (this.Conexione != null) {
                if (this.oConexione != null) {
                    if (!lConexion || this.oConexione.isClosed()) {
                        this.oConexione = this.Conexione.createStatement();
                    }
                } else {
                    this.oConexione = this.Conexione.createStatement();
                }
            } else {
                showError("Error en Conexión");
            }
        } catch (SQLException ex) {
            showError("Error en Conexión");
            playError();
        }
    }

    /**
     * Closes both statements and both connections. The next probes then fail on the closed
     * statements, so crearConexion opens fresh connections each time.
     */
    public void cerrarConexion() {
        try {
            if (this.oConexion != null) {
                this.oConexion.close();
            }
            if (this.Conexion != null) {
                this.Conexion.close();
            }
            if (this.oConexione != null) {
                this.oConexione.close();
            }
            if (this.Conexione != null) {
                this.Conexione.close();
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * Shows msg in a short toast.
     */
    public void showError(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Each call creates a new MediaPlayer and replaces mp; each player releases itself when it
     * has played.
     */
    public void playClick() {
        // MediaPlayer.create returns a prepared player, so start can be called at once.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Same pattern as playClick, with the error sound.
     */
    public void playError() {
        mp = MediaPlayer.create(getApplicationContext(), R.raw.error);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }
}
