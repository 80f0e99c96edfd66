/*
 * Exercises order entry in mode 13 with no cost centre and no default operation. Before each test,
 * P002 gets two tickets, and a fresh MainActivity is started on those settings. Typing a staff or
 * client code and pressing the action key looks it up. An exact article code adds a priced line, a
 * word adds matching articles to a picker for choosing, and "*b" removes the newest line. The send
 * button checks the warehouse, the client and the staff in that order, and the clear button resets
 * the whole order.
 */
package net.qualetec.www.accasoftbarcodeop;

import static net.qualetec.www.accasoftbarcodeop.AppTest.enter;
import static net.qualetec.www.accasoftbarcodeop.AppTest.text;
import static net.qualetec.www.accasoftbarcodeop.AppTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lookups and order entry on the main screen, in mode 13 "Facturación". */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTest.seed();
        // OPE2 is inserted after OPE1, so it is the operation that the staff lookup is expected to
        // select for P002.
        AppTest.sql("qualetec", "INSERT INTO Tareasytickets (CodPer,CodOpe,Ticket) VALUES ('P002','OPE1','T1'),('P002','OPE2','T2')");
        AppTest.saveSettings("13", "", "");
        main = AppTest.startMain();
    }

    private Spinner spinner(int id) {
        return (Spinner) main.findViewById(id);
    }

    /**
     * The idle lets the picker's selection callback run before the test makes its assertions.
     */
    private void pick(int id, int position) {
        spinner(id).setSelection(position);
        AppTest.idle();
    }

    @Test
    public void staffCodeSelectsThePersonAndTheirLatestOperation() {
        enter(main, R.id.eCodPer, "P002");
        assertEquals("P002              _Luis_Perez_S2", spinner(R.id.spinnerp).getSelectedItem());
        assertEquals("OPE2", spinner(R.id.spinnero).getSelectedItem());
        assertEquals("P002", text(main, R.id.eCodPer));

        // An unknown staff code is not kept: the field is emptied.
        enter(main, R.id.eCodPer, "P404");
        assertEquals("", text(main, R.id.eCodPer));
    }

    @Test
    public void unknownClientCodeIsEmptied() throws Exception {
        enter(main, R.id.eCodCli, "CLI1");
        assertEquals("CLI1", text(main, R.id.eCodCli));
        enter(main, R.id.eCodCli, "CLI9");
        assertEquals("", text(main, R.id.eCodCli));
        // Both connection fields of the screen are closed after each client lookup, whether it
        // matched or failed.
        assertTrue(main.Conexion.isClosed());
        assertTrue(main.Conexione.isClosed());
    }

    @Test
    public void exactCodesAddPricedLinesAndStarBDeletesTheLast() {
        // Worked example: quantity 2 of A100 shows its first price column, 2.50. The totals read
        // Cantidad 2.0 and Total 1.0, where Total counts the lines. Both input fields are then
        // emptied for the next scan.
        type(main, R.id.eCanArt, "2");
        enter(main, R.id.eCodBar, "A100");
        assertEquals("-> Código: A100 Cantidad: 2 x Precio: 2.50\nTornillo acero\n", text(main, R.id.etCodBarX));
        assertEquals("Cantidad: 2.0Total: 1.0", text(main, R.id.etCodBarY));
        assertEquals("", text(main, R.id.eCodBar));
        assertEquals("", text(main, R.id.eCanArt));

        type(main, R.id.eCanArt, "1.5");
        enter(main, R.id.eCodBar, "A200");
        // Adding 1.5 of A200 gives Cantidad 2 + 1.5 = 3.5 and Total 2 lines.
        assertEquals("Cantidad: 3.5Total: 2.0", text(main, R.id.etCodBarY));
        assertEquals(3, spinner(R.id.spinnerdet).getAdapter().getCount());
        // The lines picker holds the placeholder plus one item per line, with the newest line at
        // position 1 just under the placeholder.
        assertEquals("1.5 x Tuerca acero", spinner(R.id.spinnerdet).getAdapter().getItem(1));

        // "*b" drops the newest line. The display goes back to A100's text, the totals to 2.0 and
        // 1.0, and the picker to 2 items.
        enter(main, R.id.eCodBar, "*b");
        assertEquals("-> Código: A100 Cantidad: 2 x Precio: 2.50\nTornillo acero\n", text(main, R.id.etCodBarX));
        assertEquals("Cantidad: 2.0Total: 1.0", text(main, R.id.etCodBarY));
        assertEquals(2, spinner(R.id.spinnerdet).getAdapter().getCount());
    }

    @Test
    public void descriptionSearchFillsTheArticlePickerAndPickingAddsTheLine() {
        type(main, R.id.eCanArt, "4");
        // "acero" is not an article code, so it is searched in the descriptions. Both articles
        // match and are listed as code_description after the placeholder, while the line display
        // shows "..." until one is picked.
        enter(main, R.id.eCodBar, "acero");
        Spinner articles = spinner(R.id.spinnerart);
        assertEquals(3, articles.getAdapter().getCount());
        assertEquals("A200_Tuerca acero", articles.getAdapter().getItem(2));
        assertEquals("...", text(main, R.id.etCodBarX));

        pick(R.id.spinnerart, 2);
        // The line added by picking has nothing after "Precio: ", while an exact code shows the
        // price. Its quantity comes from the field typed before the search.
        assertEquals("-> Código: A200 Cantidad: 4 x Precio: \nTuerca acero\n", text(main, R.id.etCodBarX));
        assertEquals("Cantidad: 4.0Total: 1.0", text(main, R.id.etCodBarY));
        assertEquals("4 x Tuerca acero", spinner(R.id.spinnerdet).getAdapter().getItem(1));
    }

    @Test
    public void pickingAnArticleAddsNoLineWithoutAValidQuantityOrPastFiftyLines() {
        // Neither "-" nor "." is a number. The exact code adds no line, and the later pick adds
        // none either, but the pick still copies its code into the scan field.
        type(main, R.id.eCanArt, "-");
        enter(main, R.id.eCodBar, "A100");
        type(main, R.id.eCanArt, ".");
        enter(main, R.id.eCodBar, "acero");
        pick(R.id.spinnerart, 2);
        assertEquals(1, spinner(R.id.spinnerdet).getAdapter().getCount());
        assertEquals("A200", text(main, R.id.eCodBar));

        // Fifty exact entries of quantity 1 give 50.0 and 50 lines.
        for (int i = 0; i < 50; i++) {
            type(main, R.id.eCanArt, "1");
            enter(main, R.id.eCodBar, "A100");
        }
        assertEquals("Cantidad: 50.0Total: 50.0", text(main, R.id.etCodBarY));
        type(main, R.id.eCanArt, "1");
        enter(main, R.id.eCodBar, "acero");
        // A pick past fifty lines adds nothing: 51 items are the placeholder plus the 50 existing
        // lines.
        pick(R.id.spinnerart, 1);
        assertEquals(51, spinner(R.id.spinnerdet).getAdapter().getCount());
    }

    @Test
    public void sendChecksClientStaffAndWarehouseThenResetsKeepingTheStaffCode() {
        type(main, R.id.eCanArt, "2");
        enter(main, R.id.eCodBar, "A100");
        // The code is typed without the action key, so no lookup runs. Send checks the code
        // itself, which is why P404 fails only at send.
        type(main, R.id.eCodPer, "P001");
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Falta Almacén", text(main, R.id.etAviso));

        pick(R.id.spinnera, 1);
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Falta Cliente", text(main, R.id.etAviso));

        type(main, R.id.eCodCli, "CLI1");
        type(main, R.id.eCodPer, "P404");
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Falta Personal", text(main, R.id.etAviso));

        type(main, R.id.eCodPer, "P001");
        main.findViewById(R.id.btnEnviar).performClick();
        // A successful send empties the lines and the client. It keeps the staff code, so the same
        // person can go on to the next order.
        assertEquals("Enviado", text(main, R.id.etAviso));
        assertEquals("", text(main, R.id.etCodBarX));
        assertEquals("", text(main, R.id.eCodCli));
        assertEquals("P001", text(main, R.id.eCodPer));
        assertEquals(1, spinner(R.id.spinnerdet).getAdapter().getCount());
    }

    @Test
    public void clearEmptiesLinesTotalsStaffClientAndWarehouse() {
        type(main, R.id.eCanArt, "2");
        enter(main, R.id.eCodBar, "A100");
        type(main, R.id.eCodPer, "P001");
        type(main, R.id.eCodCli, "CLI1");
        pick(R.id.spinnera, 1);

        main.findViewById(R.id.btnLimpiar).performClick();
        AppTest.idle();
        assertEquals("", text(main, R.id.etCodBarX));
        assertEquals("", text(main, R.id.etCodBarY));
        assertEquals("", text(main, R.id.eCodPer));
        assertEquals("", text(main, R.id.eCodCli));
        assertEquals("Almacenes", spinner(R.id.spinnera).getSelectedItem());
        assertEquals(1, spinner(R.id.spinnerdet).getAdapter().getCount());

        type(main, R.id.eCanArt, "1");
        enter(main, R.id.eCodBar, "A200");
        // The totals start again from zero after clearing: one new line gives 1.0 and 1.0, not
        // sums carried over from before.
        assertEquals("Cantidad: 1.0Total: 1.0", text(main, R.id.etCodBarY));
    }
}
