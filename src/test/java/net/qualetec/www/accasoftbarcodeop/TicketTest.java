/*
 * Covers tickets entered by typing or scanning and what follows from them. In a scan mode,
 * MainActivity opens CamaraQR with the code. CamaraQR records a row in Tareasytickets, finishes,
 * and starts MainActivity again with FLAG_ACTIVITY_CLEAR_TOP, and the new screen shows "OK…" or
 * "REPETIR" with a warning. In mode 4 the scanner hands off to GuardarImagen, which stores the
 * photo from the QualeTec folder in FotosC and then starts ResultActivity. In mode 5, with no
 * photo present, it starts the camera app instead. A stub media provider stands in for the
 * device's media scan.
 */
package net.qualetec.www.accasoftbarcodeop;

import static net.qualetec.www.accasoftbarcodeop.AppTest.enter;
import static net.qualetec.www.accasoftbarcodeop.AppTest.rows;
import static net.qualetec.www.accasoftbarcodeop.AppTest.started;
import static net.qualetec.www.accasoftbarcodeop.AppTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Tickets typed or scanned, their photo, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Before
    public void setUp() throws Exception {
        AppTest.seed();
    }

    /** The scanner screen that the main screen has just opened, handed a typed code. */
    private static CamaraQR scanner(MainActivity main) {
        // Only create() is driven, so the preview lifecycle never runs, and a typed code in the
        // intent is acted on during onCreate alone.
        return Robolectric.buildActivity(CamaraQR.class, started(main, CamaraQR.class)).create().get();
    }

    /** The main screen that the scanner screen brings back, replacing the old one. */
    private static MainActivity back(CamaraQR camara) {
        assertTrue(camara.isFinishing());
        Intent back = started(camara, MainActivity.class);
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(MainActivity.class, back).setup().get();
    }

    @Test
    public void typedStaffCodeIsRecordedAndTheMainScreenShowsTheResult() throws Exception {
        AppTest.saveSettings("1", "", "OPE1");
        MainActivity main = AppTest.startMain();
        enter(main, R.id.eCodBar, "P001");
        assertEquals("", text(main, R.id.eCodBar));

        MainActivity result = back(scanner(main));
        // In mode 1 the ticket column holds the staff code itself, and the operation comes from
        // the saved default OPE1.
        assertEquals("P001|OPE1|P001;", rows("qualetec", "SELECT CodPer,CodOpe,Ticket FROM Tareasytickets"));
        assertTrue(text(result, R.id.etCodBarX), text(result, R.id.etCodBarX).startsWith("OK\nP001\nAna Garcia\nOPE1\n"));
        assertEquals("", text(result, R.id.etAviso));
        // The success click sound is checked by the source that MediaPlayer.create was given for
        // R.raw.click.
        assertTrue(AppTest.sounds.contains(AppTest.sound(R.raw.click)));
    }

    @Test
    public void unknownStaffCodeAsksAgainAndRecordsNothing() throws Exception {
        AppTest.saveSettings("1", "", "OPE1");
        MainActivity main = AppTest.startMain();
        enter(main, R.id.eCodBar, "X9");

        MainActivity result = back(scanner(main));
        assertEquals("REPETIR\n", text(result, R.id.etCodBarX));
        assertEquals("Falta Personal", text(result, R.id.etAviso));
        assertEquals("", rows("qualetec", "SELECT * FROM Tareasytickets"));
    }

    @Test
    public void failedDatabaseLoginAsksAgainAndRecordsNothing() throws Exception {
        // A wrong password is saved over the good one. The operation picker then holds only its
        // placeholder, because loading it from the database failed.
        AppTest.saveSettings("1", "", "OPE1");
        BDConfigurar form = Robolectric.buildActivity(BDConfigurar.class).setup().get();
        AppTest.type(form, R.id.ePassword, "wrong");
        form.findViewById(R.id.btnGuardar).performClick();
        MainActivity main = AppTest.startMain();
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinnero)).getAdapter().getCount());
        enter(main, R.id.eCodBar, "P001");

        MainActivity result = back(scanner(main));
        assertEquals("REPETIR\n", text(result, R.id.etCodBarX));
        assertEquals("", rows("qualetec", "SELECT * FROM Tareasytickets"));
    }

    @Test
    public void emptyEnterWarnsWithTheErrorSound() throws Exception {
        AppTest.saveSettings("1", "", "OPE1");
        MainActivity main = AppTest.startMain();
        enter(main, R.id.eCodBar, "");
        // The sounds are cleared after the enter, so the assertion below counts only the
        // scanner's: exactly one error sound.
        AppTest.sounds.clear();

        MainActivity result = back(scanner(main));
        assertEquals(Collections.singletonList(AppTest.sound(R.raw.error)), AppTest.sounds);
        assertEquals("REPETIR\n", text(result, R.id.etCodBarX));
        assertEquals("Falta Ticket", text(result, R.id.etAviso));
    }

    @Test
    public void operariosModeRecordsThePickedPersonAndOperationFromTheFab() throws Exception {
        // Mode 12 uses the pickers rather than the code. Position 2 is P002 and OPE2, because
        // position 0 is the placeholder and the typed T-77 becomes the ticket.
        AppTest.saveSettings("12", "", "OPE1");
        MainActivity main = AppTest.startMain();
        ((Spinner) main.findViewById(R.id.spinnerp)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spinnero)).setSelection(2);
        AppTest.idle();
        AppTest.type(main, R.id.eCodBar, "T-77");
        main.findViewById(R.id.fab).performClick();

        MainActivity result = back(scanner(main));
        assertEquals("P002|OPE2|T-77;", rows("qualetec", "SELECT CodPer,CodOpe,Ticket FROM Tareasytickets"));
        assertTrue(text(result, R.id.etCodBarX).startsWith("OK\nT-77\nLuis Perez\nOPE2\n"));
    }

    @Test
    public void cameraPermissionIsAskedAgainAfterADenial() {
        AppTest.saveSettings("1", "", "OPE1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted and the camera is not. With the rationale flag set, the scanner
        // behaves as after an earlier denial and asks for the camera permission alone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity main = AppTest.startMain();
        main.findViewById(R.id.fab).performClick();
        CamaraQR camara = Robolectric.buildActivity(CamaraQR.class, started(main, CamaraQR.class)).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(camara).getLastRequestedPermission().requestedPermissions);
    }

    /** A camera preview frame in NV21: a QR code of the text on white, or white alone. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 holds width×height luma bytes and then half as many chroma bytes. For 640×480 that
        // is 307200 + 153600 = 460800 bytes. Luma 255 with chroma 128 gives plain white.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // The code is a square whose side is the frame height, drawn from the top-left corner.
            // Its dark modules are set to luma 0, and the indexing relies on width being at least
            // height.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void cameraFrameWithAQrCodeIsRecordedWithItsFormat() throws Exception {
        AppTest.saveSettings("1", "", "OPE1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppTest.startMain();
        main.findViewById(R.id.fab).performClick();
        CamaraQR camara = Robolectric.buildActivity(CamaraQR.class, started(main, CamaraQR.class)).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(camara).getLastRequestedPermission().requestedPermissions);

        ZBarScannerView view = (ZBarScannerView) ((ViewGroup) camara.findViewById(android.R.id.content)).getChildAt(0);
        // The scanner view keeps its camera in a private field, so the test reads it by reflection
        // to feed frames to its preview callback.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame decodes to nothing and leaves the scanner open. The QR frame that follows
        // makes it record the ticket and finish.
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        assertFalse(camara.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("P001", size));

        MainActivity result = back(camara);
        assertEquals("P001|OPE1|P001;", rows("qualetec", "SELECT CodPer,CodOpe,Ticket FROM Tareasytickets"));
        // A scanned ticket also reports the name of the decoding format between the code and the
        // staff name.
        assertTrue(text(result, R.id.etCodBarX).startsWith("OK\nP001\nQR_CODE\nAna Garcia\n"));
    }

    @Test
    public void scanConsumosStoresTheTicketPhotoAndShowsTheResult() throws Exception {
        AppTest.saveSettings("4", "", "OPE1");
        // The configured user, with rights on the app's databases alone, is the one that logs in.
        AppTest.sql("qualetec", "CREATE USER IF NOT EXISTS 'operario'@'localhost' IDENTIFIED BY 'op', 'operario'@'127.0.0.1' IDENTIFIED BY 'op'",
                "GRANT ALL ON qualetec.* TO 'operario'@'localhost', 'operario'@'127.0.0.1'",
                "GRANT ALL ON accasofte.* TO 'operario'@'localhost', 'operario'@'127.0.0.1'",
                "GRANT ALL ON accasoftf.* TO 'operario'@'localhost', 'operario'@'127.0.0.1'");
        BDConfigurar form = Robolectric.buildActivity(BDConfigurar.class).setup().get();
        AppTest.type(form, R.id.eUser, "operario");
        AppTest.type(form, R.id.ePassword, "op");
        form.findViewById(R.id.btnGuardar).performClick();
        File photo = new File(Environment.getExternalStorageDirectory(), "QualeTec/P001.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four known bytes, so the stored blob can be compared as hex, 010203FF, and its size
            // as 4.
            out.write(new byte[] {1, 2, 3, (byte) 0xFF});
        }
        MainActivity main = AppTest.startMain();
        // Three items (the placeholder and two operations) show that the operario login reaches
        // the database.
        assertEquals(3, ((Spinner) main.findViewById(R.id.spinnero)).getAdapter().getCount());
        enter(main, R.id.eCodBar, "P001");

        CamaraQR camara = scanner(main);
        assertTrue(camara.isFinishing());
        Intent store = started(camara, GuardarImagen.class);
        // The scanner passes the photo type "C", the ticket code and the file name built from it
        // as extras.
        assertEquals("C", store.getStringExtra("EXTRA_TIPFOT"));
        assertEquals("P001", store.getStringExtra("EXTRA_CODFOT"));
        assertEquals("P001.jpg", store.getStringExtra("EXTRA_CAMERA"));

        GuardarImagen guardar = Robolectric.buildActivity(GuardarImagen.class, store).create().get();
        // codemp holds the configured database name, "qualetec", and fotoB holds exactly the
        // file's bytes.
        assertEquals("qualetec|P001|010203FF;", rows("accasoftf", "SELECT codemp,codfot,HEX(fotoB) FROM FotosC"));
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, started(guardar, ResultActivity.class)).setup().get();
        String result = text(shown, R.id.tvResult);
        assertTrue(result, result.startsWith("\nP001\nAna Garcia\nOPE1\n"));
        // The result ends with the byte count, padded after the label: 4 for the four bytes
        // written.
        assertTrue(result, result.endsWith("\nTamaño             4"));
    }

    @Test
    public void photoThatCannotBeReadIsReportedAndNotStored() throws Exception {
        AppTest.saveSettings("4", "", "OPE1");
        File photo = new File(Environment.getExternalStorageDirectory(), "QualeTec/P001.jpg");
        // mkdirs on the photo path itself creates a directory named P001.jpg. Opening it for
        // reading then fails with the message "(Is a directory)", which the result shows.
        photo.mkdirs();
        MainActivity main = AppTest.startMain();
        enter(main, R.id.eCodBar, "P001");

        GuardarImagen guardar = Robolectric.buildActivity(GuardarImagen.class, started(scanner(main), GuardarImagen.class)).create().get();
        assertEquals("", rows("accasoftf", "SELECT codfot FROM FotosC"));
        String result = text(Robolectric.buildActivity(ResultActivity.class, started(guardar, ResultActivity.class)).setup().get(), R.id.tvResult);
        assertTrue(result, result.endsWith("(Is a directory)"));
        assertEquals(AppTest.sound(R.raw.error), AppTest.sounds.get(AppTest.sounds.size() - 1));
    }

    /**
     * Plays the device's media provider: from Android 11 on, a file:// photo output of an app
     * that targets an older SDK is scanned there and replaced by the media item's content URI.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The fixed content URI that call returns under EXTRA_STREAM. The test expects it back as
         * the capture intent's output.
         */
        static final Uri ITEM = Uri.parse("content://media/external/images/media/1");
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path passed for scanning. The field is static so the test can read it
            // after the platform has called the provider.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ITEM);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void scanEscalaWithoutThePhotoTakesItIntoTheQualeTecFolder() throws Exception {
        AppTest.saveSettings("5", "", "OPE1");
        // Registering the stub under the media authority makes the platform's call for the file
        // path reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = AppTest.startMain();
        enter(main, R.id.eCodBar, "P001");

        CamaraQR camara = scanner(main);
        assertTrue(camara.isFinishing());
        Intent capture = shadowOf(camara).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is to be taken to the ticket's name inside the QualeTec folder on external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "QualeTec/P001.jpg").getPath(), MediaProvider.scanned);
        assertEquals(MediaProvider.ITEM, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The ticket row is recorded even though the photo is still to be taken.
        assertEquals("P001|OPE1|P001;", rows("qualetec", "SELECT CodPer,CodOpe,Ticket FROM Tareasytickets"));
    }
}
