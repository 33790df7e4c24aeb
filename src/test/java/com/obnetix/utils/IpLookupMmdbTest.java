/*
 * Tests the GeoLite2-style lookup against tiny Country, City and ASN databases that MmdbWriter
 * writes into a temporary folder before each test. The first four tests use a lookup built from
 * explicit file paths. The last test builds one from a dat folder under a changed user.dir. For an
 * address with no record, single-value lookups return null and coordinate lookups return an empty
 * string.
 */
package com.obnetix.utils;

import static com.obnetix.utils.MmdbWriter.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IpLookupMmdbTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private IpLookupMmdb lookup;

    /**
     * Wraps a name in the {"names": {"en": name}} nesting that country, city and subdivision
     * entries use here.
     */
    private static Object names(String name) {
        return map("names", map("en", name));
    }

    /** Writes GeoLite2-Country, -City and -ASN.mmdb into dir, names ending in tag. */
    private static void writeDatabases(File dir, String tag) throws IOException {
        // The tag suffix on names lets a test tell which copy of the databases was read.
        new MmdbWriter(4, "GeoLite2-Country").put("1.2.3.0/24", map("country", names("Japan" + tag)))
                .write(new File(dir, "GeoLite2-Country.mmdb"));
        new MmdbWriter(4, "GeoLite2-City")
                .put("1.2.3.0/24", map("city", names("Osaka" + tag), "country", names("Japan"),
                        "subdivisions", List.of(names("Osaka-fu")), "location", map("latitude", 34.69, "longitude", 135.5)))
                .put("5.6.7.0/24", map("country", names("Japan"), "subdivisions", List.of(names("Kyoto-fu")),
                        "location", map("latitude", 35.0, "longitude", 135.75, "accuracy_radius", 50)))
                .write(new File(dir, "GeoLite2-City.mmdb"));
        new MmdbWriter(4, "GeoLite2-ASN").put("1.2.3.0/24", map("autonomous_system_number", 64512L,
                "autonomous_system_organization", "Example Net" + tag)).write(new File(dir, "GeoLite2-ASN.mmdb"));
    }

    @Before
    public void build() throws IOException {
        File dir = folder.getRoot();
        writeDatabases(dir, "");
        // With false, the builder gets every path explicitly, whereas the dat-folder test passes
        // true and names no files.
        lookup = new IpLookupMmdb.Builder(false).loadGeoCountryFile(dir + "/GeoLite2-Country.mmdb")
                .loadGeoCityFile(dir + "/GeoLite2-City.mmdb").loadGeoAsnFile(dir + "/GeoLite2-ASN.mmdb").build();
    }

    @Test
    public void looksUpCountryCityAndAsn() {
        assertEquals("Japan", lookup.countryLookup("1.2.3.4"));
        // Detail text joins city, subdivision and country with tabs.
        assertEquals("Osaka\tOsaka-fu\tJapan", lookup.cityLookupDetail("1.2.3.4"));
        assertEquals("64512\tExample Net", lookup.asnLookupDetail("1.2.3.4"));
        assertEquals("64512\tExample Net", lookup.asnLookupDetail("1.2.3.4", true));
    }

    @Test
    public void prefersTheCityAndFallsBackToTheSubdivision() {
        assertEquals("Osaka", lookup.cityLookup("1.2.3.4"));
        // Coordinates come back as Java's text for the stored doubles, so 135.5 stays 135.5.
        assertEquals("34.69\t135.5", lookup.latLngLookup("1.2.3.4"));
        assertEquals("Osaka\t34.69\t135.5", lookup.cityLatLngLookup("1.2.3.4"));
        // A record without a city yields an empty first field, not null.
        assertEquals("\tKyoto-fu\tJapan", lookup.cityLookupDetail("5.6.7.8"));
        assertEquals("Kyoto-fu", lookup.cityLookup("5.6.7.8"));
        // The double 35.0 prints with its trailing zero.
        assertEquals("Kyoto-fu\t35.0\t135.75", lookup.cityLatLngLookup("5.6.7.8"));
        assertEquals("64512", lookup.asnLookup("1.2.3.4"));
        assertEquals("64512", lookup.asnLookup("1.2.3.4", false));
    }

    @Test
    public void givesNothingForAnAddressWithoutRecord() {
        assertNull(lookup.countryLookup("9.9.9.9"));
        assertNull(lookup.cityLookupDetail("9.9.9.9"));
        assertNull(lookup.cityLookup("9.9.9.9"));
        // Coordinate lookups give an empty string where the other lookups give null.
        assertEquals("", lookup.latLngLookup("9.9.9.9"));
        assertEquals("", lookup.cityLatLngLookup("9.9.9.9"));
        assertNull(lookup.asnLookup("9.9.9.9"));
        assertNull(lookup.asnLookupDetail("5.6.7.8"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesTextThatIsNotAnAddress() {
        // Malformed IPv6 text throws rather than returning null.
        lookup.countryLookup("2001:db8::zz");
    }

    @Test
    public void defaultModeReadsTheDatFolder() throws Throwable {
        writeDatabases(folder.newFolder("dat"), "-dat");
        // user.dir points at the temp root, so the default mode finds dat/ there, and the original
        // value is restored afterwards.
        MmdbWriter.withUserDir(folder.getRoot(), () -> {
            IpLookupMmdb defaults = new IpLookupMmdb.Builder(true).build();
            assertEquals("Japan-dat", defaults.countryLookup("1.2.3.4"));
            assertEquals("Osaka-dat", defaults.cityLookup("1.2.3.4"));
            assertEquals("64512\tExample Net-dat", defaults.asnLookupDetail("1.2.3.4"));
        });
    }
}
