/*
 * Reads the destination from the intent, shows its name and waits for the map fragment. onMapReady
 * centres the map on the destination. Once fine location is granted, either right away or through
 * the permission callback, showRoute hands the map, the destination and both distance views to
 * CurrentLocation. The map must be ready before showRoute runs, since the CurrentObject it builds
 * carries that GoogleMap.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.service.CurrentLocation;

/**
 * Shows the way from the device to a place. Extras: destLat and destLng (double), destName
 * (String). Once the device location is known, CurrentLocation's "adapter" branch marks both
 * ends, frames them, draws the route and fills in the distance.
 */
public class NavigateActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Identifies this activity's location request in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_CODE = 301;

    private double destLat, destLng;
    private GoogleMap googleMap;
    /** CurrentLocation writes both; the layout keeps the shorter "Km away" line hidden. */
    private TextView tvDistance, tvDistanceAway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);

        // Missing extras default to 0, which places the destination at latitude 0, longitude 0.
        destLat = getIntent().getDoubleExtra("destLat", 0);
        destLng = getIntent().getDoubleExtra("destLng", 0);
        String destName = getIntent().getStringExtra("destName");

        setTitle(destName);
        CommonHandler.setUpBackToolbar(this);

        TextView tvDestName = findViewById(R.id.tv_dest_name);
        tvDistance = findViewById(R.id.tv_distance);
        tvDistanceAway = findViewById(R.id.tv_distance_away);
        tvDestName.setText(destName);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called asynchronously once the map is available; until then googleMap
        // stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Until the device location arrives the map shows the destination.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(destLat, destLng), 15));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showRoute();
        } else {
            // On refusal nothing more happens: the map keeps showing only the destination, with no
            // route or distance.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    private void showRoute() {
        // A fresh CurrentObject is built on each call, and only the map is set on it.
        CurrentObject currentObject = new CurrentObject();
        currentObject.setMap(googleMap);
        new CurrentLocation(this, currentObject, "adapter", destLat, destLng, tvDistance, tvDistanceAway, 0)
                .getLastLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null check covers a result arriving without a ready map; the request itself is only
        // made from onMapReady, where googleMap is already set.
        if (requestCode == LOCATION_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            showRoute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
