/* Stand-in for a geocoding backend's data: the named places of the gazetteer
   (stubs/data/stubgeo/gazetteer.tsv, on the class path), read once. The Places stand-in looks them up
   by name, the Geocoder shadow (stubs/robolectric/stubgeo) by name and by position. */
package stubgeo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Gazetteer {
    public static final class Place {
        public final String name, street, district, city, province;
        public final double latitude, longitude;

        Place(String[] f) {
            name = f[0];
            latitude = Double.parseDouble(f[1]);
            longitude = Double.parseDouble(f[2]);
            street = f[3];
            district = f[4];
            city = f[5];
            province = f[6];
        }
    }

    private static List<Place> places;

    private Gazetteer() {
    }

    /** Every place, in the file's order. */
    public static synchronized List<Place> places() {
        if (places == null) places = Collections.unmodifiableList(read());
        return places;
    }

    /** The places whose name contains text (case-insensitive), one named text itself first; none for blank text. */
    public static List<Place> named(String text) {
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        if (wanted.isEmpty()) return found;
        for (Place p : places()) {
            String name = p.name.toLowerCase(Locale.ROOT);
            if (name.equals(wanted)) found.add(0, p);
            else if (name.contains(wanted)) found.add(p);
        }
        return found;
    }

    /** The place nearest to latitude, longitude. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        double east = Math.cos(Math.toRadians(latitude));
        for (Place p : places()) {
            double north = p.latitude - latitude, across = (p.longitude - longitude) * east;
            double distance = north * north + across * across;
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Tab-separated lines of name, latitude, longitude, street, district, city, province; "#" starts a comment line. */
    private static List<Place> read() {
        List<Place> list = new ArrayList<>();
        InputStream in = Gazetteer.class.getResourceAsStream("gazetteer.tsv");
        if (in == null) throw new IllegalStateException("stubgeo/gazetteer.tsv is not on the class path");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                list.add(new Place(line.split("\t")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubgeo/gazetteer.tsv", e);
        }
        return list;
    }
}
