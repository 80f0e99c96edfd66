/*
 * Checks the settings screen from both sides. It is opened through the main screen's menu, it
 * starts with host localhost, port 3306 and an empty mode, and it saves values with their
 * surrounding spaces trimmed to the shared preferences file "ArchivoSP". A new instance of the
 * screen then shows the stored values again.
 */
package net.qualetec.www.accasoftbarcodeop;

import static net.qualetec.www.accasoftbarcodeop.AppTest.started;
import static net.qualetec.www.accasoftbarcodeop.AppTest.text;
import static net.qualetec.www.accasoftbarcodeop.AppTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppTest.seed();
    }

    @Test
    public void menuOpensSettingsThatStoreTrimmedValuesAndShowThemAgain() {
        MainActivity main = AppTest.startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent that the menu item started is replayed into a real BDConfigurar, so the test
        // also checks the class that the menu targets.
        BDConfigurar form = Robolectric.buildActivity(BDConfigurar.class, started(main, BDConfigurar.class)).setup().get();
        assertEquals("localhost", text(form, R.id.eHost));
        assertEquals("3306", text(form, R.id.ePuerto));
        assertEquals("", text(form, R.id.eOpcDef));

        // Spaces are typed on both sides, or on one side, of several fields to check that each is
        // trimmed before it is stored.
        type(form, R.id.eUser, " root ");
        type(form, R.id.eHost, " db.shop ");
        type(form, R.id.ePassword, " secret ");
        type(form, R.id.eOpcDef, "13 ");
        type(form, R.id.eSerie, " B");
        form.findViewById(R.id.btnGuardar).performClick();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ArchivoSP", Context.MODE_PRIVATE);
        // A single save writes 12 keys, fields left untouched included. DatoCodOpe, for example,
        // is stored as an empty string rather than left out.
        assertEquals(12, prefs.getAll().size());
        assertEquals("root", prefs.getString("DatoUser", null));
        assertEquals("db.shop", prefs.getString("DatoHost", null));
        assertEquals("secret", prefs.getString("DatoPassword", null));
        assertEquals("13", prefs.getString("DatoOpcDef", null));
        assertEquals("B", prefs.getString("DatoSerie", null));
        assertEquals("", prefs.getString("DatoCodOpe", null));

        BDConfigurar again = Robolectric.buildActivity(BDConfigurar.class).setup().get();
        assertEquals("db.shop", text(again, R.id.eHost));
        assertEquals("13", text(again, R.id.eOpcDef));
        // The port was never typed, so the reopened screen shows the stored default 3306.
        assertEquals("3306", text(again, R.id.ePuerto));
    }
}
