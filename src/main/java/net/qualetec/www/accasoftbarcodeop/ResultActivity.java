/*
 * Shows, in the single text view of its layout, the string that the starting intent carries under
 * MainActivity.EXTRA_BARCODE_RESULT; the screen reads nothing else and writes nothing back.
 */
package net.qualetec.www.accasoftbarcodeop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the outcome that GuardarImagen passes under MainActivity.EXTRA_BARCODE_RESULT.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        tvResult.setText(getIntent().getStringExtra(MainActivity.EXTRA_BARCODE_RESULT));
    }
}
