// Stands in for the place database behind the real geocoding, time-zone and city-list
// services: a small list of towns read from the classpath resource /gazetteer.csv
// (stubs/data/gazetteer.csv), searched by name or by nearest position.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Gazetteer {

    /** One town of the gazetteer. */
    public static final class Town {
        public final String name;
        public final List<String> addressLines;
        public final double latitude;
        public final double longitude;
        public final String timeZone;

        Town(String name, List<String> addressLines, double latitude, double longitude, String timeZone) {
            this.name = name;
            this.addressLines = Collections.unmodifiableList(addressLines);
            this.latitude = latitude;
            this.longitude = longitude;
            this.timeZone = timeZone;
        }
    }

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static volatile List<Town> towns;

    private Gazetteer() {
    }

    /** All towns, in file order; loaded once. */
    public static List<Town> all() {
        List<Town> result = towns;
        if (result == null) {
            synchronized (Gazetteer.class) {
                if (towns == null) {
                    towns = load();
                }
                result = towns;
            }
        }
        return result;
    }

    /** Towns whose name equals the given one, ignoring case, accents and outer spaces. */
    public static List<Town> findByName(String name) {
        List<Town> found = new ArrayList<>();
        if (name == null) {
            return found;
        }
        String key = fold(name);
        for (Town town : all()) {
            if (fold(town.name).equals(key)) {
                found.add(town);
            }
        }
        return found;
    }

    /** The town closest to the position (never null: the gazetteer is not empty). */
    public static Town nearest(double latitude, double longitude) {
        Town best = null;
        double bestKm = Double.MAX_VALUE;
        // Only great-circle distance to each listed point counts, while real time-zone and
        // geocoding services use area boundaries, so a position near a border may get the
        // neighbouring town's zone here.
        for (Town town : all()) {
            double km = distanceKm(latitude, longitude, town.latitude, town.longitude);
            if (km < bestKm) {
                bestKm = km;
                best = town;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static String fold(String s) {
        String noAccents = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return noAccents.toLowerCase(Locale.ROOT);
    }

    private static List<Town> load() {
        InputStream in = Gazetteer.class.getResourceAsStream("/gazetteer.csv");
        if (in == null) {
            throw new IllegalStateException("gazetteer.csv is not on the class path");
        }
        List<Town> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length != 6) {
                    throw new IllegalStateException("gazetteer.csv line " + lineNo + ": expected 6 fields");
                }
                List<String> lines = new ArrayList<>();
                for (String addressLine : new String[] {f[1].trim(), f[2].trim()}) {
                    if (!addressLine.isEmpty()) {
                        lines.add(addressLine);
                    }
                }
                list.add(new Town(f[0].trim(), lines, Double.parseDouble(f[3].trim()),
                        Double.parseDouble(f[4].trim()), f[5].trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (list.isEmpty()) {
            throw new IllegalStateException("gazetteer.csv has no towns");
        }
        return Collections.unmodifiableList(list);
    }
}
