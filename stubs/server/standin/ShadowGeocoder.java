// Stands in for the device's geocoding service: a Robolectric shadow of android.location.Geocoder
// (registered with shadows=standin.ShadowGeocoder in robolectric.properties) that answers from
// the gazetteer, by town name or by the nearest town to a position.
package standin;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    /** Positions farther than this from every town have no address. */
    static final double REACH_KM = 50;

    @Implementation
    protected static boolean isPresent() {
        // Always true, while a device needs an installed geocoding backend for this.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        List<Address> result = new ArrayList<>();
        // Whole town names only, while a real geocoder also finds streets and partial names.
        for (Gazetteer.Town town : Gazetteer.findByName(locationName)) {
            if (result.size() >= maxResults) {
                break;
            }
            result.add(toAddress(town));
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }
        List<Address> result = new ArrayList<>();
        Gazetteer.Town town = Gazetteer.nearest(latitude, longitude);
        // At most one address whatever maxResults is, and never an IOException, unlike a networked
        // geocoder.
        if (maxResults > 0 && Gazetteer.distanceKm(latitude, longitude, town.latitude, town.longitude) <= REACH_KM) {
            result.add(toAddress(town));
        }
        return result;
    }

    private static Address toAddress(Gazetteer.Town town) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(town.name);
        address.setLocality(town.name);
        for (int i = 0; i < town.addressLines.size(); i++) {
            address.setAddressLine(i, town.addressLines.get(i));
        }
        address.setLatitude(town.latitude);
        address.setLongitude(town.longitude);
        return address;
    }
}
