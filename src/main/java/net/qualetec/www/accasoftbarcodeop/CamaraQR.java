package net.qualetec.www.accasoftbarcodeop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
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

    /**
     * Records the ticket for its person and operation, then hands on to the photo step in the
     * scan modes or returns to the main screen with the outcome. It always finishes this activity.
     */
    public void validateTickets() {
        Date dt = new Date();
        fecha = new SimpleDateFormat("yyyy-MM-dd").format(dt);
        hora = new SimpleDateFormat("HH:mm:ss").format(dt);
        msgspinner = "";
        if (dTicket.equals("###")) {
            ResultadoBC = "REPETIR";
            ResultadoAV = "Falta Ticket";
            playError();
        } else {
            SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
            String dCodOpe = sharedprefM.getString("DatoCodOpe", "");
            // Only "Operarios" lets the user pick the person and the operation by hand.
            if (valopcspinner.equals("Operarios")) {
                dCodPer = valopcspinnerp.split("              _")[0];
                dCodOpe = valopcspinnero;
            }
            try {
                crearConexion();
                PreparedStatement psPer = Conexion.prepareStatement("Select NomPer,ApePer From Personal Where CodPer=?");
                psPer.setString(1, dCodPer);
                ResultSet oRcsP = psPer.executeQuery();
                if (oRcsP.first()) {
                    PreparedStatement psTic = Conexion.prepareStatement("Insert into Tareasytickets (CodPer,CodOpe,Ticket,Fecha,Hora) Values (?,?,?,?,?)");
                    psTic.setString(1, dCodPer);
                    psTic.setString(2, dCodOpe);
                    psTic.setString(3, dTicket);
                    psTic.setString(4, fecha);
                    psTic.setString(5, hora);
                    psTic.execute();
                    psTic.close();
                    ResultadoBC = "OK";
                    ResultadoAV = "";
                    msgspinner = dTicket + "\n" + (dFormat.equals("") ? "" : dFormat + "\n") + oRcsP.getObject(1).toString().trim() + " " + oRcsP.getObject(2).toString().trim() + "\n" + dCodOpe + "\n" + fecha + "\n" + hora;
                    playClick();
                } else {
                    ResultadoBC = "REPETIR";
                    ResultadoAV = "Falta Personal";
                    playError();
                }
                oRcsP.close();
            } catch (Exception ex) {
                showError(ex.getMessage());
                ResultadoBC = "REPETIR";
                ResultadoAV = ex.getMessage();
            } finally {
                cerrarConexion();
            }
        }

        String namefoto = dTicket + ".jpg";
        if (ResultadoBC.equals("OK") && (valopcspinner.equals("Scanear Consumos") || valopcspinner.equals("Scanear Escala"))) {
            if (new File(new File(Environment.getExternalStorageDirectory(), "QualeTec"), namefoto).exists()) {
                guardarCaptureImage(namefoto, valopcspinner.equals("Scanear Consumos") ? "C" : "E", dTicket, msgspinner);
            } else {
                tomarCaptureImage(namefoto);
            }
        } else {
            Intent main = new Intent(this, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main.putExtra("EXTRA_CODBARX", ResultadoBC + "\n" + msgspinner);
            main.putExtra("EXTRA_AVISO", ResultadoAV);
            startActivity(main);
        }
        finish();
    }

    /**
     * Resumes referencing a scanner view and starts the camera scanner for QR code actions.
     */
    @Override
    public void onResume() {
        // The handler is set again on each resume because the camera is stopped in onPause.
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * Stops the camera
     */
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Checks whether the results are successful.
     *
     * @param requestCode  The request code passed in
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The camera's request; askPermissions asks for storage with code 2.
            case ZBAR_CAMERA_PERMISSION:
                //Unico permiso...
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i("ZBAR_CAMERA_PERMISSION", "Permisos aceptados");
                } else {
                    Log.i("ZBAR_CAMERA_PERMISSION", "Permisos rechazados");
                    showError("Permisos de c\u00e1mara denegados.");
                }
                break;
        }
    }

    /**
     * Method to validate camera permissions
     */
    public void validateCameraPermissions() {
        // A request is made whenever the permission is missing. After a denial a rationale is due:
        // it is shown first, and the permission is asked for again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showError("La c\u00e1mara es necesaria para leer el c\u00f3digo.");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ZBAR_CAMERA_PERMISSION);
        }
    }

    /**
     * This method is used to verify if asking for permission is necessary
     *
     * @return boolean result
     */
    protected static boolean shouldAskPermissions() {
        // Runtime permission requests apply only from Marshmallow (API 23) upward; LOLLIPOP_MR1 is
        // API 22.
        return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Creates a static array of permissions to request to the user
     */
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        int requestCode = 2;
        // Only the write permission is checked, yet both read and write are requested whenever it
        // is missing.
        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * Method to take a picture from the camera
     *
     * @param namefoto   String with the file name
     */
    public void tomarCaptureImage(String namefoto) {
        // The photo is saved in the "QualeTec" folder, where GuardarImagen reads it, and any old
        // file of the same name is deleted first so the camera writes a new one.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        //Crear carpeta si no existe
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "QualeTec");
        if (!imagesFolder.exists()) {
            // mkdir creates only the last folder level; its result is not checked.
            imagesFolder.mkdir();
        }
        File image = new File(imagesFolder, namefoto);
        if (image.exists()) {
            image.delete();
        }
        Uri uriSavedImage = Uri.fromFile(image);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

        startActivity(cameraIntent);

    }

    /**
     * Crops an image that has already been taked from the camera.
     *
     * @param namefoto   String with the file name
     */
    public void cropCapturedImage(String namefoto) {
        Intent i = new Intent("com.android.camera.action.CROP");
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "QualeTec");
        File image = new File(imagesFolder, namefoto);
        Uri uriLoadImage = Uri.fromFile(image);
        i.setDataAndType(uriLoadImage, "image/*");
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 0);
        i.putExtra("aspectY", 0);
        i.putExtra("outputX", 256);
        i.putExtra("outputY", 256);
        i.putExtra("scale", true);
        i.putExtra("return-data", true);
        //Otro archivo destino
        File imagec = new File(imagesFolder, "Crop" + namefoto);
        if (imagec.exists()) {
            imagec.delete();
        }
        Uri uriSavedImage = Uri.fromFile(imagec);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

        // setResult only takes effect for a caller that started this activity for a result.
        setResult(Activity.RESULT_OK, i);
        startActivity(i);
    }

    /**
     * Saves the taken photo.
     *
     * @param namefoto   String with the file name
     */
    public void guardarCaptureImage(String namefoto, String tipfoto, String codfoto, String result) {
        Intent gi = new Intent(CamaraQR.this, GuardarImagen.class);
        gi.putExtra("EXTRA_TIPFOT", tipfoto);
        gi.putExtra("EXTRA_CODFOT", codfoto);
        gi.putExtra("EXTRA_RESULT", result);
        gi.putExtra("EXTRA_CAMERA", namefoto);
        setResult(Activity.RESULT_OK, gi);
        startActivity(gi);
    }

    /**
     * Uses SharedPreferences to use data strored before.
     *
     */
    public void crearConexion() throws
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException {

        Class.forName("com.mysql.jdbc.Driver").newInstance();

        SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);

        String host = sharedprefM.getString("DatoHost", "localhost");
        String puerto = sharedprefM.getString("DatoPuerto", "3306");
        String baseDatos = sharedprefM.getString("DatoBaseDatos", "qualetec");
        String password = sharedprefM.getString("DatoPassword", "DB_PASSWORD_PLACEHOLDER");
        String usuario = sharedprefM.getString("DatoUser", "root");

        String cadCon = "jdbc:mysql://" + host + ":" + puerto + "/" + baseDatos;
        // The second connection always targets the "accasofte" database on the same host and port,
        // whatever database name is stored in preferences.
        String cadCone = "jdbc:mysql://" + host + ":" + puerto + "/" + "accasofte";

        // Each connection is reused only if its cached statement can still run a probe query; a
        // null statement, a closed one or a failed query all raise here and force a new
        // connection.
        boolean lConexion = true;
        try {
            oConexion.executeQuery("Select NROFAVE From numeros limit 1");
        } catch (Exception ex) {
            lConexion = false;
        }
        try {

            if (!lConexion) {
                // User, host, port, database and password come from the "ArchivoSP" preferences,
                // falling back to root, localhost, 3306 and "qualetec".
                Conexion = DriverManager.getConnection(cadCon, usuario, password);
            }

            // A new Statement is made when there is none, the old one is closed, or a new
            // connection was just made, so a live statement of the live connection is kept.
            if (Conexion != null) {

                if (oConexion != null) {
                    if (!lConexion || oConexion.isClosed()) {
                        oConexion = Conexion.createStatement();
                    }
                } else {
                    oConexion = Conexion.createStatement();
                }
            } else {

                // A failure is reported as a toast instead of being thrown, so callers must check
                // Conexion and oConexion for null before use.
                showError("Error en Conexi\u00f3n1");
            }
        } catch (SQLException ex) {
            showError("Error en Conexi\u00f3n2");
            playError();
        }

        // This repeats the probe-and-reconnect steps for the second connection, using the empresas
        // table as its probe.
        boolean lConexione = true;
        try {
            oConexione.executeQuery("Select CODEMP From empresas limit 1");
        } catch (Exception ex) {
            lConexione = false;
        }

        try {

            if (!lConexione) {
                Conexione = DriverManager.getConnection(cadCone, usuario, password);
            }

            if (Conexione != null) {

                if (oConexione != null) {
                    if (!lConexione || oConexione.isClosed()) {
                        oConexione = Conexione.createStatement();
                    }
                } else {
                    oConexione = Conexione.createStatement();
                }
            } else {

                showError("Error en Conexi\u00f3n3");
            }
        } catch (SQLException ex) {
            showError("Error en Conexi\u00f3n5");
            playError();
        }

    }

    /**
     * Close database connection.
     *
     */
    public void cerrarConexion() {

        // All four closes share one try, so an SQLException from an earlier close skips the
        // remaining closes and is silently dropped.
        try {
            if (oConexion != null) {
                oConexion.close();
            }
            if (Conexion != null) {
                Conexion.close();
            }
            if (oConexione != null) {
                oConexione.close();
            }
            if (Conexione != null) {
                Conexione.close();
            }

        } catch (SQLException ex) {
            ;
        }
    }

    /**
     * Show a toast message.
     *
     */
    public void showError(String sMensaje) {
        Toast toast1 = Toast.makeText(this, sMensaje, Toast.LENGTH_SHORT);
        toast1.show();
    }

    /**
     * Plays the click sound.
     *
     */
    public void playClick() {
        // Each call creates a new MediaPlayer, which releases itself when it has played.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Plays the error sound.
     *
     */
    public void playError() {
        mp = MediaPlayer.create(getApplicationContext(), R.raw.error);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

}
