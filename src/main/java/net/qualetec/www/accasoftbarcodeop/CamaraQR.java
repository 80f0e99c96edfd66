package net.qualetec.www.accasoftbarcodeop;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import java.sql.Connection;
import java.sql.Statement;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Activity that reads a barcode, either from the camera or from the code passed in
 * by MainActivity, and validates the ticket it names.
 */
public class CamaraQR extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    private final int ZBAR_CAMERA_PERMISSION = 1;
    private ZBarScannerView mScannerView;
    public String EXTRA_BARCODE_RESULT = MainActivity.class.getSimpleName() + "EXTRA_BARCODE_RESULT";
    public String EXTRA_CAMERA = "a";
    public String EXTRA_TIPFOT = "b";
    public String EXTRA_CODFOT = "c";
    public String EXTRA_RESULT = "d";
    private final int CAPTURE_IMAGE_ACTIVITY = 1;
    public Connection Conexion;
    public Connection Conexione;
    public Statement oConexion;
    public Statement oConexione;
    public String ConBD = "";
    public String ConTabla = "TABLA NO LEIDA";
    MediaPlayer mp;
    /**
     * These fields copy MainActivity's static values once, when this activity is built, so later
     * changes there are not seen here.
     */
    String fCodBar = MainActivity.fCodBar;
    String valopcspinner = MainActivity.SpinnerValue;
    String valopcspinnerp = MainActivity.SpinnerValuep;
    String valopcspinnero = MainActivity.SpinnerValueo;
    String msgspinner = "";
    int valuespinner = 0;
    String fecha = "";
    String hora = "";
    String dTicket = "";
    String dCodPer = "";
    String dFormat = "";
    String dImpTick = "";
    String dCamETick = "";
    String dCamSTick = "";
    String dInvTick = "";
    String hTicket = "";
    String cTicket = "";
    Context context = this;

    /**
     * Static, so the value is shared by every instance and outlives this activity.
     */
    static String ResultadoBC = "REPETIR";
    static String ResultadoAV = "";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Allowing everything on this thread keeps StrictMode from throwing on network or database
        // work run from the UI thread, which validateTickets may do.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // An empty fCodBar means no code was passed in, so the camera scanner is shown. A null
        // value would throw here.
        if(fCodBar.equals("")) {
            mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
            setContentView(mScannerView);                // Set the scanner view as the content view

            validateCameraPermissions();
            if (shouldAskPermissions()) {
                askPermissions();
            }
        } else {
            // The passed-in code serves as both the ticket and the person code, and validation
            // runs at once without opening the camera.
            dTicket = fCodBar;
            dCodPer = dTicket;
            validateTickets();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The error sound plays twice for any returned result, whatever the request or result
        // code.
        playError();
        playError();
    }

    @Override
    public void handleResult(Result rawResult) {
        dFormat = rawResult.getBarcodeFormat().getName();

        // A code passed in by MainActivity takes precedence over what the camera read; only the
        // barcode format comes from the scan.
        if(fCodBar.equals("")) {
            dTicket = rawResult.getContents();
            dCodPer = rawResult.getContents();
        } else {
            dTicket = fCodBar;
            dCodPer = dTicket;
        }

        validateTickets();
    }
}
