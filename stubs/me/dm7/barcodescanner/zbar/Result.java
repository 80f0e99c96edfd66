/*
 * Stand-in for the Result class of me.dm7.barcodescanner:zbar. The real library decodes with
 * native ZBar code built for Android, which cannot load on this JVM; see ZBarScannerView.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String mContents;
    private final BarcodeFormat mBarcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        mContents = contents;
        mBarcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return mContents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }
}
