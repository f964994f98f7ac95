package id.telkomsel.tbike;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Geocoder for tests: an address for any point, and a few named places for a search. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static final String[][] PLACES = {
            {"Monas", "-6.1754", "106.8272"}, {"Blok M", "-6.2444", "106.8000"}, {"Bogor", "-6.5950", "106.8167"}};

    @Implementation
    protected static boolean isPresent() { return true; }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, String.format(Locale.US, "Jl. Test %.3f,%.3f", latitude, longitude));
        a.setLocality("Jakarta");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return Collections.singletonList(a);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> out = new ArrayList<>();
        for (String[] p : PLACES)
            if (p[0].equalsIgnoreCase(name.trim())) {
                Address a = new Address(Locale.US);
                a.setFeatureName(p[0]);
                a.setAddressLine(0, p[0] + ", Indonesia");
                a.setLatitude(Double.parseDouble(p[1]));
                a.setLongitude(Double.parseDouble(p[2]));
                out.add(a);
            }
        return out;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }
}
