package net.qualetec.www.accasoftbarcodeop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: the test database that scripts/db.sh starts, the settings saved through
 * the settings screen, and the screens the app starts one from another.
 */
final class AppTest {
    /**
     * An unset or empty environment variable falls back to the default, so local runs need no
     * setup.
     */
    static final String PORT = env("DB_PORT", "3307");
    static final String PASSWORD = env("DB_PASSWORD", "qualetec");
    /** The sounds played, in order. */
    static final List<DataSource> sounds = new ArrayList<>();

    private AppTest() {
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** Empties the tables and fills them with a small shop: staff, operations, stock, a client. */
    static void seed() throws Exception {
        // Every source handed to a MediaPlayer passes through here, so the list records each sound
        // in order; the empty MediaInfo lets playback go on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // The list is static and outlives a test, so it is emptied on every seed.
        sounds.clear();
        // Deletes run before inserts so a rerun never meets duplicate keys. P003 has 0 in the
        // fifth column and so never appears among active staff. P002 alone is in C2, so a cost
        // centre of C1 leaves only P001.
        sql("qualetec",
                "DELETE FROM Personal", "DELETE FROM Operaciones", "DELETE FROM Depositos",
                "DELETE FROM Clientes", "DELETE FROM Articulos", "DELETE FROM Tareasytickets",
                "DELETE FROM numeros",
                "INSERT INTO Personal VALUES ('P001','Ana','Garcia','S1',1,3,'C1'),"
                        + "('P002','Luis','Perez','S2',1,5,'C2'),('P003','Eva','Ruiz','S1',0,3,'C1')",
                "INSERT INTO Operaciones VALUES ('OPE1'),('OPE2')",
                "INSERT INTO Depositos VALUES ('ALM1')",
                "INSERT INTO Clientes VALUES ('CLI1')",
                "INSERT INTO Articulos VALUES ('A100','Tornillo acero',2.50,2.40,2.30),"
                        + "('A200','Tuerca acero',1.25,1.20,1.10)",
                "INSERT INTO numeros VALUES (1)");
        sql("accasofte", "DELETE FROM empresas", "INSERT INTO empresas VALUES ('E1')");
        sql("accasoftf", "DELETE FROM Fotos", "DELETE FROM FotosC", "DELETE FROM FotosE");
    }

    /** The source that MediaPlayer.create plays for a raw resource. */
    static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    static Connection connect(String db) throws Exception {
        // Loaded by name, as the app does: each Robolectric sandbox has its own driver class.
        Class.forName("com.mysql.jdbc.Driver");
        // Every helper logs in as root with the shared password, whatever user the app is
        // configured with.
        return DriverManager.getConnection("jdbc:mysql://localhost:" + PORT + "/" + db, "root", PASSWORD);
    }

    static void sql(String db, String... statements) throws Exception {
        // One statement runs all the SQL in order; the first failure throws and the rest are
        // skipped.
        try (Connection c = connect(db); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The rows of a query, each as its columns joined by "|", the rows by ";". */
    static String rows(String db, String select) throws Exception {
        StringBuilder out = new StringBuilder();
        // A query with no rows gives "".
        try (Connection c = connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(select)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // An SQL NULL comes back from getString as null and is appended as the text
                    // "null".
                    out.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                out.append(";");
            }
        }
        return out.toString();
    }

    /** Saves the database connection and the given options through the settings screen. */
    static void saveSettings(String opcDef, String codCCP, String codOpe) {
        // Goes through the real form so the stored keys are the ones the app reads; fields not
        // typed here, such as the user, keep what the form loads.
        BDConfigurar form = Robolectric.buildActivity(BDConfigurar.class).setup().get();
        type(form, R.id.eHost, "localhost");
        type(form, R.id.ePuerto, PORT);
        type(form, R.id.eBaseDatos, "qualetec");
        type(form, R.id.ePassword, PASSWORD);
        type(form, R.id.eOpcDef, opcDef);
        type(form, R.id.eCodCCP, codCCP);
        type(form, R.id.eCodOpe, codOpe);
        form.findViewById(R.id.btnGuardar).performClick();
    }

    /** Starts the app the way the launcher does. */
    static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the launcher entry ever stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work posted during setup, so the pickers are filled before the test looks at
        // them.
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text into a field and presses the keyboard's action key. */
    static void enter(Activity activity, int id, String text) {
        type(activity, id, text);
        ((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The intent of the screen that an activity has just started, checked for its class. */
    static Intent started(Activity from, Class<?> expected) {
        // Robolectric takes the intent off the queue, so a second call gives the next one, or null
        // when none was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
