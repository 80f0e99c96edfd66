/*
 * Stand-in for the ZBarScannerView of me.dm7.barcodescanner:zbar. The real view decodes with
 * native ZBar code (libzbarjni, libiconv) built for Android, which cannot load on this JVM. This
 * one opens the device camera, and decodes each preview frame with ZXing instead.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private Camera mCamera;
    private ResultHandler mResultHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Unlike the library's view, this one adds no preview surface, so no camera image is drawn.
     */
    public void startCamera() {
        mCamera = Camera.open();
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Decodes one NV21 frame from its luminance plane, the first width * height bytes. The first
     * code found goes to the handler, once; frames without a code are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            com.google.zxing.Result found = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultHandler handler = mResultHandler;
            mResultHandler = null;
            // Names are ZXing's, such as QR_CODE, where the library gives ZBar's QRCODE.
            handler.handleResult(new Result(found.getText(), new BarcodeFormat(found.getBarcodeFormat().name())));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
    }
}
