// Stands in for the forecast service's weather data: every value is computed from the
// position and the time by simple climate rules (no stored or random data), and shaped like
// the forecast API's "currently", "hourly" and "daily" blocks that the app reads.
package standin;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds a forecast document as nested ordered maps: forecast adds the blocks that are not
 * excluded, and currently, hourly and daily each call sample at chosen instants and turn each
 * Sample into fields through temp, wind, precip and round. Hourly samples the 48 whole hours from
 * the hour holding now. Daily samples every hour of 8 local calendar days in the given zone and
 * averages or takes extremes of them, then adds sunrise, sunset and moon phase. The class keeps no
 * state, so the same arguments always give the same document.
 */
public final class WeatherModel {

    static final int HOURS = 48;
    static final int DAYS = 8;

    private static final double YEAR_DAYS = 365.2422;
    private static final long EPOCH_2000 = 946684800L;          // 2000-01-01T00:00:00Z
    private static final long NEW_MOON_2000 = 947182440L;       // 2000-01-06T18:14:00Z
    private static final double SYNODIC_MONTH_DAYS = 29.530588853;

    private WeatherModel() {
    }

    /** The weather at one place and instant, in SI units (°C, m/s, hPa, mm/h, km, %); sent as the API sends it. */
    static final class Sample {
        double temperature;
        double humidity;
        double windSpeed;
        double pressure;
        double precipIntensity;
        double visibility;
        double cloudCover;
        int uvIndex;
        boolean daylight;

        double dewPoint() {
            double g = Math.log(humidity / 100.0) + 17.62 * temperature / (243.12 + temperature);
            return 243.12 * g / (17.62 - g);
        }

        /** Australian apparent temperature: air temperature corrected for humidity and wind. */
        double apparentTemperature() {
            double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature));
            return temperature + 0.33 * vapour - 0.70 * windSpeed - 4.00;
        }

        String icon() {
            if (precipIntensity >= 0.3) {
                return "rain";
            }
            if (windSpeed >= 10) {
                return "wind";
            }
            if (humidity >= 95 && windSpeed < 3) {
                return "fog";
            }
            if (cloudCover >= 0.7) {
                return daylight ? "cloudy" : "cloudy-night";
            }
            if (cloudCover >= 0.35) {
                return daylight ? "partly-cloudy-day" : "partly-cloudy-night";
            }
            return daylight ? "clear-day" : "clear-night";
        }
    }

    static String summary(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy":
            case "cloudy-night": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    /** The model itself: climate by latitude and season, a daily cycle, and travelling weather waves. */
    static Sample sample(double lat, double lng, long epochSeconds) {
        double days = epochSeconds / 86400.0;
        double dayOfYear = floorMod((epochSeconds - EPOCH_2000) / 86400.0, YEAR_DAYS);
        double solarHour = floorMod(floorMod(epochSeconds, 86400) / 3600.0 + lng / 15.0, 24.0);
        double dailyCycle = Math.cos(2 * Math.PI * (solarHour - 15) / 24);    // 1 at 3 pm, -1 at 3 am

        // Weather systems passing by: two slow waves that move with time and vary with place.
        double wave = 0.6 * Math.sin(2 * Math.PI * days / 3.7 + 0.05 * lng + 0.09 * lat)
                + 0.4 * Math.sin(2 * Math.PI * days / 6.3 - 0.031 * lng + 0.13 * lat + 1.3);
        double gustWave = Math.sin(2 * Math.PI * days / 2.9 + 0.07 * lng - 0.05 * lat);
        // Wet tropics and mid-latitudes, dry subtropics (about 30°).
        double wetness = 0.2 * Math.cos(Math.toRadians(6 * lat));

        Sample s = new Sample();
        s.cloudCover = clamp(0.5 + 0.45 * wave + wetness, 0, 1);

        double annualMean = 27 - 0.006 * lat * lat;
        double seasonalSwing = 0.16 * Math.abs(lat);
        double season = -seasonalSwing * Math.signum(lat) * Math.cos(2 * Math.PI * (dayOfYear - 15) / YEAR_DAYS);
        double dailySwing = 5 * (1 - 0.6 * s.cloudCover);
        s.temperature = annualMean + season + dailySwing * dailyCycle;

        s.precipIntensity = s.cloudCover > 0.82 ? (s.cloudCover - 0.82) * 15 : 0;
        double humidity = 65 + 50 * wetness + 30 * (s.cloudCover - 0.5) - 10 * dailyCycle;
        if (s.precipIntensity > 0) {
            humidity += 10;
        }
        s.humidity = clamp(humidity, 10, 100);
        s.windSpeed = 1.5 + 4 * Math.abs(Math.sin(Math.toRadians(2 * lat))) + 5 * Math.max(0, gustWave)
                + 0.8 * dailyCycle;
        s.pressure = 1013 - 15 * wave + Math.cos(2 * Math.PI * (solarHour - 10) / 12);

        double sinElevation = sinSolarElevation(lat, dayOfYear, solarHour);
        s.daylight = sinElevation > Math.sin(Math.toRadians(-0.833));
        double sunHeight = Math.max(0, sinElevation);
        s.uvIndex = (int) Math.round(12 * sunHeight * sunHeight * (1 - 0.6 * s.cloudCover));

        if (s.humidity >= 95 && s.windSpeed < 3 && s.precipIntensity < 0.3) {
            s.visibility = 0.8;
        } else {
            s.visibility = 16.09 * (1 - 0.4 * Math.max(0, s.humidity - 70) / 30) - 2 * s.precipIntensity;
        }
        return s;
    }

    /** The forecast document; blocks named in exclude are left out. */
    public static Map<String, Object> forecast(double lat, double lng, long now, boolean si,
                                               String timeZone, Set<String> exclude) {
        ZoneId zone = ZoneId.of(timeZone);
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("latitude", lat);
        doc.put("longitude", lng);
        doc.put("timezone", timeZone);
        doc.put("offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0);
        if (!exclude.contains("currently")) {
            doc.put("currently", currently(lat, lng, now, si));
        }
        if (!exclude.contains("hourly")) {
            doc.put("hourly", hourly(lat, lng, now, si));
        }
        if (!exclude.contains("daily")) {
            doc.put("daily", daily(lat, lng, now, si, zone));
        }
        if (!exclude.contains("flags")) {
            Map<String, Object> flags = new LinkedHashMap<>();
            flags.put("units", si ? "si" : "us");
            doc.put("flags", flags);
        }
        return doc;
    }

    public static Map<String, Object> currently(double lat, double lng, long now, boolean si) {
        Sample s = sample(lat, lng, now);
        Map<String, Object> m = point(s, now, si);
        m.put("dewPoint", temp(s.dewPoint(), si));
        m.put("cloudCover", round(s.cloudCover, 2));
        return m;
    }

    /** The fields that the "currently" block and each hour share. */
    private static Map<String, Object> point(Sample s, long time, boolean si) {
        String icon = s.icon();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", time);
        m.put("summary", summary(icon));
        m.put("icon", icon);
        m.put("precipIntensity", precip(s.precipIntensity, si));
        m.put("temperature", temp(s.temperature, si));
        m.put("apparentTemperature", temp(s.apparentTemperature(), si));
        m.put("humidity", round(s.humidity / 100, 2));
        m.put("pressure", round(s.pressure, 1));
        m.put("windSpeed", wind(s.windSpeed, si));
        m.put("uvIndex", s.uvIndex);
        m.put("visibility", round(si ? s.visibility : s.visibility / 1.609344, 2));
        return m;
    }

    static Map<String, Object> hourly(double lat, double lng, long now, boolean si) {
        List<Map<String, Object>> data = new ArrayList<>();
        long firstHour = Math.floorDiv(now, 3600L) * 3600L;
        for (int i = 0; i < HOURS; i++) {
            long t = firstHour + i * 3600L;
            // Each hour gets only the fields that point builds, so hourly points carry no dewPoint
            // or cloudCover, although the forecast API's hourly data points include both.
            data.add(point(sample(lat, lng, t), t, si));
        }
        String firstIcon = (String) data.get(0).get("icon");
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("summary", summary(firstIcon));
        block.put("icon", firstIcon);
        block.put("data", data);
        return block;
    }

    static Map<String, Object> daily(double lat, double lng, long now, boolean si, ZoneId zone) {
        List<Object> data = new ArrayList<>();
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        for (int k = 0; k < DAYS; k++) {
            LocalDate date = today.plusDays(k);
            long start = date.atStartOfDay(zone).toEpochSecond();
            long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            double humidity = 0, wind = 0, pressure = 0, precip = 0, cloud = 0;
            int uv = 0, n = 0;
            for (long t = start; t < end; t += 3600) {
                Sample s = sample(lat, lng, t);
                min = Math.min(min, s.temperature);
                max = Math.max(max, s.temperature);
                humidity += s.humidity;
                wind += s.windSpeed;
                pressure += s.pressure;
                precip += s.precipIntensity;
                cloud += s.cloudCover;
                uv = Math.max(uv, s.uvIndex);
                n++;
            }
            // The day's icon: from the day's mean sky, rain and wind.
            Sample day = new Sample();
            day.daylight = true;
            day.cloudCover = cloud / n;
            day.precipIntensity = precip / n;
            day.windSpeed = wind / n;
            day.humidity = humidity / n;
            String icon = day.icon();
            long[] sun = sunriseSunset(lat, lng, zone, date, start, end);

            Map<String, Object> d = new LinkedHashMap<>();
            d.put("time", start);
            d.put("summary", summary(icon));
            d.put("icon", icon);
            d.put("sunriseTime", sun[0]);
            d.put("sunsetTime", sun[1]);
            double moon = round(moonPhase(start + (end - start) / 2), 2);
            d.put("moonPhase", moon >= 1 ? 0.0 : moon);
            d.put("precipIntensity", precip(precip / n, si));
            d.put("temperatureMin", temp(min, si));
            d.put("temperatureMax", temp(max, si));
            d.put("humidity", round(humidity / n / 100, 2));
            d.put("pressure", round(pressure / n, 1));
            d.put("windSpeed", wind(wind / n, si));
            d.put("uvIndex", uv);
            data.add(d);
        }
        Map<String, Object> block = new LinkedHashMap<>();
        // The daily block holds only its data list here, while the forecast API also gives the
        // daily block its own summary and icon.
        block.put("data", data);
        return block;
    }

    /** Sunrise and sunset (unix seconds) from SunriseSunsetCalculator; polar days and nights get the day's bounds. */
    static long[] sunriseSunset(double lat, double lng, ZoneId zone, LocalDate date, long start, long end) {
        TimeZone tz = TimeZone.getTimeZone(zone);
        Calendar day = Calendar.getInstance(tz);
        day.clear();
        day.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth(), 12, 0, 0);
        Calendar rise = null;
        Calendar set = null;
        try {
            SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new Location(lat, lng), tz);
            rise = calculator.getOfficialSunriseCalendarForDate(day);
            set = calculator.getOfficialSunsetCalendarForDate(day);
        } catch (RuntimeException polar) {
            // the calculator has no answer when the sun neither rises nor sets
        }
        if (rise != null && set != null) {
            return new long[] {rise.getTimeInMillis() / 1000, set.getTimeInMillis() / 1000};
        }
        long noon = (start + end) / 2;
        double dayOfYear = floorMod((noon - EPOCH_2000) / 86400.0, YEAR_DAYS);
        boolean sunUpAtNoon = sinSolarElevation(lat, dayOfYear, 12) > 0;
        return sunUpAtNoon ? new long[] {start, end - 1} : new long[] {noon, noon};
    }

    /** Lunation fraction at the instant: 0 new moon, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    public static double moonPhase(long epochSeconds) {
        double lunations = (epochSeconds - NEW_MOON_2000) / 86400.0 / SYNODIC_MONTH_DAYS;
        return floorMod(lunations, 1.0);
    }

    static double sinSolarElevation(double lat, double dayOfYear, double solarHour) {
        double declination = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (dayOfYear - 80) / YEAR_DAYS));
        double hourAngle = Math.toRadians(15 * (solarHour - 12));
        double phi = Math.toRadians(lat);
        return Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle);
    }

    static double temp(double celsius, boolean si) {
        return round(si ? celsius : celsius * 9 / 5 + 32, 2);
    }

    static double wind(double metresPerSecond, boolean si) {
        return round(si ? metresPerSecond : metresPerSecond * 2.236936, 2);
    }

    /** mm/h in SI, inches per hour in US units. */
    static double precip(double millimetresPerHour, boolean si) {
        return si ? round(millimetresPerHour, 2) : round(millimetresPerHour / 25.4, 3);
    }

    static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        double r = Math.round(value * scale) / scale;
        return r == 0 ? 0.0 : r;    // no "-0.0"
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double floorMod(double x, double m) {
        double r = x % m;
        return r < 0 ? r + m : r;
    }
}
