/*
 * Fetches a device IMEI from the server and shows it both as text and as a QR code. onCreate binds
 * the views and calls getMyImei, which posts an empty JSON body. On a true status it reads
 * data.device_imei, writes it into inputIMEI and encodes the same string as a square QR bitmap
 * with ZXing. Failures are only logged after the progress dialog is dismissed, leaving both views
 * empty.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.CommonHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyImeiCodeActivity extends AppCompatActivity {

    private ImageView qrView;
    private EditText inputIMEI;
    private Button shareIMEI;
    private ImageView backButton;

    private void getMyImei() {
        // An empty JSON object is sent as the body; nothing from this screen goes into it.
        JSONObject params = new JSONObject();

        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.please_wait),true, false);

        StringRequestAsJson request = new StringRequestAsJson(this, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/my_imei",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("xxxxxxx", "imei : " + response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // When status is false nothing is shown: no message, no text, no QR
                            // image.
                            if (jsonResponse.getBoolean("status")) {
                                JSONObject data = jsonResponse.getJSONObject("data");
                                String imei = data.getString("device_imei");
                                inputIMEI.setText("IMEI No. " + imei);
                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try{
                                    // Width and height are both 250 dp converted to pixels, so the
                                    // QR code is square, and it encodes only the bare IMEI without
                                    // the "IMEI No." prefix.
                                    BitMatrix bitMatrix = multiFormatWriter.encode(imei, BarcodeFormat.QR_CODE,
                                            CommonHandler.dpToPx(MyImeiCodeActivity.this, 250),
                                            CommonHandler.dpToPx(MyImeiCodeActivity.this, 250));
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    // BarcodeEncoder turns the module matrix into a Bitmap the
                                    // ImageView can display.
                                    final Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    qrView.setImageBitmap(bitmap);
                                } catch (WriterException e) {
                                    // If encoding fails, the IMEI text stays visible but no QR
                                    // image is set.
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                    }
                });
        // Queued on the shared TbikeRequestQueue; the result arrives in the listeners above.
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_imei_code);
        setTitle(R.string.title_activity_my_imei_code);

        qrView = findViewById(R.id.qrcode);
        inputIMEI = findViewById(R.id.input_imei);
        shareIMEI = findViewById(R.id.share_imei_button);
        backButton = findViewById(R.id.back_button);

        // The request starts before the back button listener is set, but the response cannot
        // arrive until onCreate has returned.
        getMyImei();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image simply closes this screen.
                finish();
            }
        });
    }
}
