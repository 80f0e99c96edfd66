/*
 * Stand-in for the BarcodeFormat class of me.dm7.barcodescanner:zbar. The real library decodes
 * with native ZBar code built for Android, which cannot load on this JVM; see ZBarScannerView.
 */
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {
    private final String mName;

    /**
     * Takes no id, unlike the library's BarcodeFormat(int id, String name).
     */
    public BarcodeFormat(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
