/* Stand-in for the device's geocoding backend under Robolectric: a shadow of android.location.Geocoder
   that answers from the gazetteer (stubgeo.Gazetteer). getFromLocation gives the nearest place (none
   farther than 50 km), getFromLocationName the places whose name contains the text. Set for every run in
   src/test/resources/robolectric.properties (shadows=). */
package stubgeo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {
    /** A point farther than this from every place (open sea, such as 0,0) has no address. */
    static final double MAX_KM = 50;
    static final double KM_PER_DEGREE = 111.2;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Gazetteer.Place p = Gazetteer.nearest(latitude, longitude);
        double north = p.latitude - latitude, east = (p.longitude - longitude) * Math.cos(Math.toRadians(latitude));
        if (Math.hypot(north, east) * KM_PER_DEGREE > MAX_KM) return Collections.emptyList();
        return Collections.singletonList(address(p));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Gazetteer.Place p : Gazetteer.named(name)) if (found.size() < maxResults) found.add(address(p));
        return found;
    }

    /** The place as an Address: its street is address line 0 and thoroughfare, its district the
     *  sub-locality, its city the locality and sub-admin area, its province the admin area. */
    static Address address(Gazetteer.Place p) {
        Address a = new Address(Locale.getDefault());
        a.setFeatureName(p.name);
        a.setAddressLine(0, p.street);
        a.setThoroughfare(p.street);
        a.setSubLocality(p.district);
        a.setLocality(p.city);
        a.setSubAdminArea(p.city);
        a.setAdminArea(p.province);
        a.setCountryName("Indonesia");
        a.setCountryCode("ID");
        a.setLatitude(p.latitude);
        a.setLongitude(p.longitude);
        return a;
    }
}
