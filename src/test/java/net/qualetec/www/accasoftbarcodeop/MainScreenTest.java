/*
 * Checks the main screen right after a launcher start in two modes and checks its navigation
 * drawer. Each test seeds the database, saves the connection and a mode number through the
 * settings screen, starts MainActivity from the launch intent, and then reads its widgets. Mode 13
 * with cost centre C1 fills the pickers from the database and enables the order controls. Mode 1
 * with no cost centre lists more staff and leaves only the scan field enabled. The drawer test
 * drives the slide frame by frame, because nothing is drawn under Robolectric.
 */
package net.qualetec.www.accasoftbarcodeop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTest.seed();
    }

    /**
     * Joins every adapter item, the placeholder at position 0 included, each followed by ";", as
     * in "Operaciones;OPE1;OPE2;".
     */
    private static String items(MainActivity main, int id) {
        Spinner spinner = (Spinner) main.findViewById(id);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.append(spinner.getAdapter().getItem(i)).append(";");
        }
        return out.toString();
    }

    @Test
    public void loadsPickersFromTheDatabaseAndEnablesTheOrderModeControls() {
        AppTest.saveSettings("13", "C1", "");
        MainActivity main = AppTest.startMain();

        // P003 shares cost centre C1 but is seeded with 0 in its fifth column, and P002 is in C2,
        // so only P001 is left. The label pads the code with spaces and joins code, name, surname
        // and the fourth column with "_".
        assertEquals("personal;P001              _Ana_Garcia_S1;", items(main, R.id.spinnerp));
        assertEquals("Operaciones;OPE1;OPE2;", items(main, R.id.spinnero));
        assertEquals("Almacenes;ALM1;", items(main, R.id.spinnera));
        assertEquals("Facturación", ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        // SpinnerValue is static state on MainActivity, so the test can read the chosen mode label
        // without going through the widget.
        assertEquals("Facturación", MainActivity.SpinnerValue);
        for (int id : new int[] {R.id.spinnera, R.id.eCodCli, R.id.eCodPer, R.id.eCanArt, R.id.btnEnviar, R.id.btnLimpiar}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        // In mode 13 both the staff picker and the mode picker are locked, while the order fields
        // beside them are open.
        assertFalse(main.findViewById(R.id.spinnerp).isEnabled());
        assertFalse(main.findViewById(R.id.spinner).isEnabled());
    }

    @Test
    public void listsAllActiveStaffWithoutCostCentreAndKeepsOrderControlsOffInScanModes() {
        AppTest.saveSettings("1", "", "");
        MainActivity main = AppTest.startMain();

        // With an empty cost centre, staff from both C1 and C2 are listed, and P003 is still left
        // out.
        assertEquals("personal;P001              _Ana_Garcia_S1;P002              _Luis_Perez_S2;", items(main, R.id.spinnerp));
        assertEquals("Control horario", MainActivity.SpinnerValue);
        for (int id : new int[] {R.id.spinnera, R.id.eCodCli, R.id.eCodPer, R.id.eCanArt, R.id.btnEnviar, R.id.btnLimpiar}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        // Only the scan field stays editable in this mode, because the loop above checked every
        // order control is off.
        assertTrue(main.findViewById(R.id.eCodBar).isEnabled());
    }

    /** Plays the frames that move the drawer: it slides only while it is drawn. */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms add up to 960 ms of simulated time. computeScroll advances the
        // drawer's slide at each step, and the looper idle runs whatever the slide posted.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerOpensFromTheToolbarAndBackClosesIt() {
        AppTest.saveSettings("1", "", "");
        MainActivity main = AppTest.startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        View navigation = null;
        // The toggle button is the toolbar child that is an ImageButton. If several match, the
        // last one is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }

        navigation.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // A progress of 1 means the toggle icon has fully turned to the arrow, so the toggle
        // follows the drawer's state.
        assertEquals(1f, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress(), 0f);

        // Back first closes an open drawer. The test then checks that the activity is not
        // finishing.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }
}
