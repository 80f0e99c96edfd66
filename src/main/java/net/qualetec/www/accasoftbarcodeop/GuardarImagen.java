/*
 * Uploads one photo file, named by the launching intent, from the "QualeTec" folder on external
 * storage into a MySQL table, then passes a short report to ResultActivity and finishes. All work
 * runs inside onCreate on the UI thread: it opens two JDBC connections with credentials from the
 * "ArchivoSP" preferences, inserts the file's bytes through the second one and closes both in a
 * finally block. The connection and statement fields are shared by crearConexionImg, onCreate and
 * cerrarConexionImg. Outcome is signalled by sound and toast: a click on a successful insert, an
 * error sound on each failure.
 */
package net.qualetec.www.accasoftbarcodeop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuardarImagen extends AppCompatActivity {

    /**
     * Holds only the most recent player; each play call replaces it with a new instance.
     */
    MediaPlayer mp;
    /**
     * ConexionImg points at the configured database and ConexionImgf at the fixed accasoftf
     * database; only ConexionImgf is used for the insert.
     */
    public Connection ConexionImg;
    public Connection ConexionImgf;
    public Statement oConexionImg;
    public Statement oConexionImgf;

    /**
     * These status strings start as failure texts and are set to empty when either connection
     * opens; within this class they are only written.
     */
    public String ConBDImg="Base de Datos NO encontrada en el servidor";
    public String ConTablaImg="TABLA NO LEIDA";
    public String exsqlImg="NO CONECTADO";
    String fecha = "";
    String hora = "";
    /**
     * Report built during onCreate. Every entry is prefixed with a newline, so a non-empty report
     * always starts with one.
     */
    String msgspinner="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll stops StrictMode from throwing NetworkOnMainThreadException, which the
        // blocking JDBC calls below would otherwise trigger on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The request is asynchronous: onCreate carries on at once, so on a first run the file can
        // be read before the user has answered the permission dialog.
        if(shouldAskPermissions()){
            askPermissions();
        }

        String namefoto="";
        String tipfoto="";
        String codfoto="";
        String result="";


        // Both strings come from one Date, so fecha ("yyyy-MM-dd") and hora (24-hour "HH:mm:ss")
        // describe the same instant.
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss");
        fecha = sdf.format(dt);
        hora = sdfh.format(dt);


        // Without extras all four stay empty, so imagec becomes the QualeTec folder itself. With
        // extras, a missing key gives null, and the later File constructor or equals call throws
        // into the outer catch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            namefoto = extras.getString("EXTRA_CAMERA");
            tipfoto = extras.getString("EXTRA_TIPFOT");
            codfoto = extras.getString("EXTRA_CODFOT");
            result = extras.getString("EXTRA_RESULT");
        }

        File imagec;
        File imagesFolder;
        SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
        // This default differs from the "qualetec" default used in crearConexionImg. The value is
        // only stored as codemp here, not used to pick the connection.
        String baseDatos = sharedprefM.getString("DatoBaseDatos", "accasofte");

        // Any exception in this block, not only from connecting, ends in the same toast, and the
        // finally closes the connections in every case.
        try {
            crearConexionImg();// crear la conexion a la base de datos

            imagesFolder = new File(Environment.getExternalStorageDirectory(), "QualeTec");
            imagec = new File(imagesFolder, namefoto);

            // If the file is absent nothing is inserted and the report stays empty, so
            // ResultActivity is not opened and the activity just finishes.
            if (imagec.exists()) {
                if(!result.equals("")){
                    msgspinner = msgspinner+"\n"+result;
                }

                // Example: result "ABC" and a 2048-byte file give the report "\nABC\nTamaño
                // 2048".
                msgspinner = msgspinner+"\nTamaño             "+imagec.length();

                // If opening fails, fis stays null: the error is reported and nothing is inserted.
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imagec);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    playError();
                    msgspinner = msgspinner+"\n"+e.getMessage();
                }


                if (fis != null) {
                    try {

                        String tab="";
                        // tipfoto picks the table: "C" gives FotosC, "E" gives FotosE, anything
                        // else gives Fotos. Only these three constants are concatenated into the
                        // SQL; every value goes through parameters.
                        if(tipfoto.equals("C")){
                            tab="FotosC";
                        }else if(tipfoto.equals("E")){
                            tab="FotosE";
                        }else{
                            tab="Fotos";
                        }


                        // If ConexionImgf failed to open it is still null here, so this call
                        // throws and the outer catch shows the connection toast.
                        PreparedStatement pstm = ConexionImgf.prepareStatement("INSERT into "+tab+" (codemp, codfot, foto, fotoB, fecha, hora)  VALUES(?,?,?,?,?,?)");
                        // codemp receives the database name read from the preferences above, with
                        // "accasofte" when none is stored.
                        pstm.setString(1,  baseDatos);
                        pstm.setString(2,  codfoto);
                        // foto gets an empty string; the image bytes go into fotoB.
                        pstm.setString(3, "");
                        // The length is cast to int, so files over 2^31-1 bytes would give a wrong
                        // length. The stream is closed in the finally below.
                        pstm.setBinaryStream(4, fis, (int)(imagec.length()));
                        pstm.setString(5, fecha);
                        pstm.setString(6, hora);
                        pstm.execute();
                        pstm.close();
                        playClick();
                    } catch (SQLException e) {
                        System.out.println(e.getMessage());
                        playError();
                        msgspinner = msgspinner+"\n"+e.getMessage();
                    } finally {
                        // close() can throw IOException, which the outer catch also turns into the
                        // toast.
                        fis.close();
                    }
                }
            }
            if(!msgspinner.equals("")) {
                // abre la activitity del resultado
                final Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra(MainActivity.EXTRA_BARCODE_RESULT, msgspinner);
                startActivity(intent);
            }

        } catch (Exception e) {
            showError("Error de conexión, intentarlo de nuevo 2");
            playError();
        } finally {
            cerrarConexionImg();
        }
        // The activity sets no layout and always finishes after this single pass, so each upload
        // needs a new launch with fresh extras.
        finish();

    }

    /**
     * Método para la generación de la conexión con la base de datos
     *
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    public void crearConexionImg()
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {

            // Loading and instantiating the class registers the MySQL driver with DriverManager
            // before getConnection is called.
            Class.forName("com.mysql.jdbc.Driver").newInstance();

            SharedPreferences sharedprefM = getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
            String host = sharedprefM.getString("DatoHost", "localhost");
            String puerto = sharedprefM.getString("DatoPuerto", "3306");
            String basedatos = sharedprefM.getString("DatoBaseDatos", "qualetec");
            String password = sharedprefM.getString("DatoPassword", "DB_PASSWORD");
            String usuario = sharedprefM.getString("DatoUser", "root");

            String cadCon = "jdbc:mysql://"+host+":"+puerto+"/"+basedatos;
            String cadConE = "jdbc:mysql://"+host+":"+puerto+"/accasofte";
            String cadConf = "jdbc:mysql://"+host+":"+puerto+"/accasoftf";


            // Closes any connections left from an earlier call; the fields keep their old
            // references until they are reassigned below.
            cerrarConexionImg();


            // Each connection has its own try, so a failure of the first still lets the second
            // open. A SQLException only plays the error sound and is not rethrown, so the caller
            // cannot tell which connection failed.
            try {
                ConexionImg = DriverManager.getConnection(cadCon, usuario, password );

            if (ConexionImg != null) {
                ConBDImg = "";
                exsqlImg = "";
                oConexionImg = ConexionImg.createStatement();
            } else {
                playError();
            }

        } catch (SQLException ex) {
            playError();
        }

            try {
                ConexionImgf = DriverManager.getConnection(cadConf, usuario, password );

                if (ConexionImgf != null) {
                    ConBDImg = "";
                    exsqlImg = "";
                    oConexionImgf = ConexionImgf.createStatement();
                } else {
                    playError();
                }

            } catch (SQLException ex) {
                playError();
            }

}

    /**
     * Método para cerrar las conexiones creadas con la base de datos
     */
    public void cerrarConexionImg() {
        // All four closes share one try, so a SQLException from one skips the closes after it.
        // Each statement is closed before its connection.
        try {
            if (oConexionImg != null) {
                oConexionImg.close();
            }
            if (ConexionImg != null) {
                ConexionImg.close();
            }
            if (oConexionImgf != null) {
                oConexionImgf.close();
            }
            if (ConexionImgf != null) {
                ConexionImgf.close();
            }
        } catch (SQLException e) {
        }
    }


    protected static boolean shouldAskPermissions() {
        // True from API 23, where storage permissions must be granted at run time.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        int requestCode = 1;
        // Only the write permission is checked; when it is not granted, read and write are
        // requested together with request code 1.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Request permission to access external storage
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }


    /**
     * Copies origen to destino in 256-byte chunks. read returns -1 at end of file, which ends the
     * loop, and each write passes n, so a short last chunk writes only the bytes actually read. An
     * existing destino is overwritten.
     */
    void copia(String origen, String destino) throws IOException
    {
        InputStream in = new FileInputStream(origen);
        OutputStream out = new FileOutputStream(destino);

        byte[] buffer = new byte[256];

        while(true) {
            int n = in.read(buffer);

            if(n < 0) break;

            out.write(buffer, 0, n);
        }

        in.close();
        out.close();
    }

    // visualizacion de mensajes
    public void showError(String msg) {
        // LENGTH_SHORT keeps the message up only briefly; it is the only visible feedback for the
        // errors caught in onCreate.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Each call creates a new MediaPlayer, which releases itself when it has played. create can
     * return null if the resource cannot be loaded.
     */
    public void playClick() {
        mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    // sonidos
    public void playError() {
        mp = MediaPlayer.create(getApplicationContext(), R.raw.error);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

}
