/*
 * Takes four extras from the launching intent and fills an image, a title, a date and a
 * description. The image is hidden when no name or URL is given, and the date when it is 0. Only
 * the image is fetched; Glide loads it asynchronously with a cross-fade.
 */
package id.telkomsel.tbike.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.app.SessionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a promo or news item. Extras: promoImage (a full URL, or a file name on the resources
 * server), promoTitle, promoDesc (may hold HTML) and promoDate (Long epoch ms; missing or 0 hides
 * the date).
 */
public class PromoDetailActivity extends AppCompatActivity {

    private static final String RESOURCES_URL = "https://api.example:443/tbike/resources/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);

        setTitle(R.string.title_promo_detail);
        CommonHandler.setUpBackToolbar(this);

        ImageView ivPromo = findViewById(R.id.iv_promo);
        TextView tvTitle = findViewById(R.id.tv_promo_title);
        TextView tvDate = findViewById(R.id.tv_promo_date);
        TextView tvDesc = findViewById(R.id.tv_promo_desc);

        String image = getIntent().getStringExtra("promoImage");
        String title = getIntent().getStringExtra("promoTitle");
        String desc = getIntent().getStringExtra("promoDesc");
        // The date arrives as a boxed Long (a Serializable extra); getLongExtra reads it too.
        long date = getIntent().getLongExtra("promoDate", 0);

        if (image != null && !image.isEmpty()) {
            // Any value starting with "http", https included, is used as is; otherwise it is a
            // file name appended to RESOURCES_URL, e.g. "banner.jpg" becomes RESOURCES_URL
            // followed by "banner.jpg".
            String url = image.startsWith("http") ? image : RESOURCES_URL + image;
            Glide.with(this).load(url).crossFade().into(ivPromo);
        } else {
            ivPromo.setVisibility(View.GONE);
        }

        // A missing title leaves the view empty.
        tvTitle.setText(title);

        if (date == 0) {
            tvDate.setVisibility(View.GONE);
        } else {
            SessionHandler session = new SessionHandler(this);
            // The pattern gives a two-digit day, a short month name and a four-digit year, with
            // the month name in the session's language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale(session.getLocale()));
            tvDate.setText(sdf.format(new Date(date)));
        }

        // A missing description leaves the view with its layout text; HTML in it is rendered, in
        // compact mode on API 24 and above.
        if (desc != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDesc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvDesc.setText(Html.fromHtml(desc));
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
