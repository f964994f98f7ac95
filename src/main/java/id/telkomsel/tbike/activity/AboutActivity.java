/*
 * Fills a static about screen from resources and the package manager. The title and back toolbar
 * are set first. The app name comes from a string resource, and the version is the installed
 * package's versionName, formatted into the about_version string.
 */
package id.telkomsel.tbike.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle(R.string.title_about);
        CommonHandler.setUpBackToolbar(this);

        TextView appName = findViewById(R.id.text_app_name);
        TextView appVersion = findViewById(R.id.text_app_version);
        appName.setText(R.string.app_name);

        // With flags 0 only the basic package info is fetched; if the lookup fails, the version
        // view keeps whatever text the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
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
