/*
 * Hosts a DecoratedBarcodeView set up for a single decode. onCreate registers the decode callback
 * and asks for the camera if needed. onResume and the permission callback start the preview, and
 * onPause stops it. The decode callback is the only place a result is set, so leaving by the up
 * arrow or after a refused permission returns to the caller without the barcode extra.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;

import java.util.List;

/**
 * Scans one barcode with the camera (started by AddBikeActivity for the device IMEI). The first
 * code read is returned under the "barcode" extra with CommonStatusCodes.SUCCESS and the screen
 * closes.
 */
public class BarcodeScannerActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult, so answers to other permission requests
     * are ignored here.
     */
    private static final int CAMERA_PERMISSION_CODE = 9002;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        setTitle(R.string.title_scan_barcode);
        CommonHandler.setUpBackToolbar(this);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.barcode_scanner_prompt));
        // decodeSingle stops after the first successful read, so this callback fires at most once
        // per scan.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra("barcode", result.getText());
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }

            // Candidate points seen while searching are neither drawn nor used.
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        // The callback is registered before asking, so decoding can begin as soon as the preview
        // is resumed after a grant.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the preview is not started here; after a grant it is started from
        // onRequestPermissionsResult instead.
        if (hasCameraPermission()) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is called unconditionally, whether or not the preview was started.
        barcodeView.pause();
    }

    /**
     * Without the camera there is nothing to scan, so a refusal closes the screen with no result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a refusal
            // and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
