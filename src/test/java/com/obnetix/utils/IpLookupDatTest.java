/*
 * Before each test, writes six legacy GeoIP .dat files with DatWriter into a temporary folder and
 * checks IpLookupDat over them. The checks cover country, city and ASN lookups for IPv4 and IPv6,
 * the text given when no record matches, a build over a missing file, the default dat folder, and
 * closing. With the Builder flag false the test names every file. With true it names none, and the
 * lookup reads a dat folder under the working directory that withUserDir points at the temporary
 * folder.
 */
package com.obnetix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IpLookupDatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private IpLookupDat lookup;

    /** Writes the six default files into dir, the IPv4 ASN text ending in tag. */
    private static void writeDatabases(File dir, String tag) throws IOException {
        new DatWriter(1).put("1.2.3.0/24").write(new File(dir, "GeoIP.dat"));
        new DatWriter(2).put("1.2.3.0/24", "32", "Osaka", 34.5, 135.5).put("5.6.7.0/24", "", "Kyoto", 35.0, 135.75)
                .put("192.168.0.0/16", "40", "Tokyo", 35.7, 139.7).write(new File(dir, "GeoLiteCity.dat"));
        new DatWriter(9).put("1.2.3.0/24", "AS64512 Example Net" + tag).write(new File(dir, "GeoIPASNum.dat"));
        new DatWriter(12).put("2001:db8::/48").write(new File(dir, "GeoIPv6.dat"));
        new DatWriter(30).put("2001:db8::/48", "", "Sapporo", 43.0, 141.5).write(new File(dir, "GeoLiteCityv6.dat"));
        new DatWriter(21).put("2001:db8::/48", "AS64513 Example v6").write(new File(dir, "GeoIPASNumv6.dat"));
    }

    @Before
    public void build() throws IOException {
        String dir = folder.getRoot() + "/";
        writeDatabases(folder.getRoot(), "");
        lookup = new IpLookupDat.Builder(false).loadGeoIPFile(dir + "GeoIP.dat").loadGeoLiteCityFile(dir + "GeoLiteCity.dat")
                .loadGeoIPASNumFile(dir + "GeoIPASNum.dat").loadGeoIPv6File(dir + "GeoIPv6.dat")
                .loadGeoLiteCityv6File(dir + "GeoLiteCityv6.dat").loadGeoIPASNumv6File(dir + "GeoIPASNumv6.dat").build();
    }

    @Test
    public void looksUpCountryCityAndAsn() {
        assertEquals("Japan", lookup.countryLookup("1.2.3.4"));
        assertEquals("Osaka\tOsaka\tJapan\t", lookup.cityLookupDetail("1.2.3.4"));
        assertEquals("64512", lookup.asnLookup("1.2.3.4"));
        assertEquals("64512", lookup.asnLookup("1.2.3.4", true));
    }

    @Test
    public void prefersTheRegionAndFallsBackToTheCity() {
        assertEquals("Osaka", lookup.cityLookup("1.2.3.4"));
        assertEquals("34.5\t135.5", lookup.latLngLookup("1.2.3.4"));
        assertEquals("Osaka\t34.5\t135.5", lookup.cityLatLngLookup("1.2.3.4"));
        assertEquals("Kyoto", lookup.cityLookup("5.6.7.8"));
        assertEquals("Kyoto\tN/A\tJapan\t", lookup.cityLookupDetail("5.6.7.8"));
        assertEquals("Kyoto\t35.0\t135.75", lookup.cityLatLngLookup("5.6.7.8"));
        assertEquals("AS64512 Example Net", lookup.asnLookupDetail("1.2.3.4"));
        assertEquals("AS64512 Example Net", lookup.asnLookupDetail("1.2.3.4", false));
    }

    @Test
    public void givesNaForPrivateIpv4WithoutLookingItUp() {
        assertEquals("N/A", lookup.cityLookup("192.168.1.1"));
        assertEquals("Tokyo\tTokyo\tJapan\t", lookup.cityLookupDetail("192.168.1.1"));
    }

    @Test
    public void looksUpIpv6InTheIpv6Services() {
        assertEquals("Japan", lookup.countryLookup("2001:db8::1"));
        assertEquals("Sapporo", lookup.cityLookup("2001:db8::1"));
        assertEquals("64513", lookup.asnLookup("2001:db8::1"));
    }

    @Test
    public void givesNothingForAnAddressWithoutRecord() {
        // With no record the result differs by method: N/A for country and city, an empty string
        // for the detail and the coordinates, and null for both ASN lookups.
        assertEquals("N/A", lookup.countryLookup("9.9.9.9"));
        assertEquals("", lookup.cityLookupDetail("9.9.9.9"));
        assertEquals("N/A", lookup.cityLookup("9.9.9.9"));
        assertEquals("", lookup.latLngLookup("9.9.9.9"));
        assertNull(lookup.asnLookup("9.9.9.9"));
        assertNull(lookup.asnLookupDetail("9.9.9.9"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesToBuildOverAMissingFile() {
        new IpLookupDat.Builder(false).loadGeoIPFile(folder.getRoot() + "/missing.dat").build();
    }

    @Test
    public void defaultModeReadsTheDatFolder() throws Throwable {
        writeDatabases(folder.newFolder("dat"), "-dat");
        MmdbWriter.withUserDir(folder.getRoot(), () -> {
            assertEquals("AS64512 Example Net-dat", new IpLookupDat.Builder(true).build().asnLookupDetail("1.2.3.4"));
        });
    }

    @Test
    public void closeShutsEveryServiceAndABuildOpensThemAgain() throws IOException {
        // Closing twice must not throw. Calling build again makes a fresh lookup that answers as
        // before.
        lookup.close();
        lookup.close();
        build();
        assertEquals("Japan", lookup.countryLookup("1.2.3.4"));
    }
}
