/*
 * Tests the all-in-one lookup against location and ASN databases for IPv4 and IPv6 that MmdbWriter
 * writes into a temporary folder. IPv4 and IPv6 addresses are routed to their own database files.
 * Blank or missing fields, and addresses with no record, become "N/A" rather than null. ASN
 * answers come from the location database by default and from the separate ASN databases when the
 * flag is true. The last two tests build lookups in default mode, one from a dat folder under
 * user.dir and one from dat/ entries inside a jar on a class loader.
 */
package com.obnetix.utils;

import static com.obnetix.utils.MmdbWriter.map;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IpLookupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private IpLookup lookup;

    /**
     * Writes all_ip_info_v4/v6.mmdb and asn_v4/v6.mmdb into dir, each record's country or ISP
     * ending in tag.
     */
    static void writeDatabases(File dir, String tag) throws IOException {
        // The first network has every field. The second has a blank province, no coordinates, an
        // asn of one space and no isp, which exercises N/A filling.
        new MmdbWriter(4, "all_ip_info_v4")
                .put("1.2.3.0/24", map("country", "中国" + tag, "province", "广东", "city", "深圳", "latitude", "22.54",
                        "longitude", "114.06", "asn", "4134", "isp", "电信"))
                .put("5.6.7.0/24", map("country", "中国", "province", "", "city", "北京", "asn", " "))
                .write(new File(dir, "all_ip_info_v4.mmdb"));
        new MmdbWriter(6, "all_ip_info_v6")
                .put("2001:db8::/32", map("country", "日本" + tag, "province", "大阪", "city", "大阪市"))
                .write(new File(dir, "all_ip_info_v6.mmdb"));
        // The ASN databases hold 64512 and 64513, unlike the 4134 in the location data, so a test
        // can tell which source answered.
        new MmdbWriter(4, "asn_v4").put("1.2.3.0/24", map("asn", "64512", "isp", "Example ISP" + tag))
                .write(new File(dir, "asn_v4.mmdb"));
        new MmdbWriter(6, "asn_v6").put("2001:db8::/32", map("asn", "64513", "isp", "Example v6"))
                .write(new File(dir, "asn_v6.mmdb"));
    }

    @Before
    public void build() throws IOException {
        File dir = folder.getRoot();
        writeDatabases(dir, "");
        lookup = new IpLookup.Builder(false)
                .loadDataFileV4(dir + "/all_ip_info_v4.mmdb").loadDataFileV6(dir + "/all_ip_info_v6.mmdb")
                .loadAsnDataFileV4(dir + "/asn_v4.mmdb").loadAsnDataFileV6(dir + "/asn_v6.mmdb").build();
    }

    @Test
    public void looksUpLocationAndAsnOfAnAddress() {
        assertEquals("中国", lookup.countryLookup("1.2.3.4"));
        assertEquals("深圳\t广东\t中国", lookup.cityLookupDetail("1.2.3.4"));
        // With the flag true, the ASN database answers, giving 64512 rather than 4134.
        assertEquals("64512\tExample ISP", lookup.asnLookupDetail("1.2.3.4", true));
    }

    @Test
    public void prefersProvinceAndFillsBlankFieldsWithNa() {
        // cityLookup prefers the province: 广东, not 深圳.
        assertEquals("广东", lookup.cityLookup("1.2.3.4"));
        assertEquals("22.54\t114.06", lookup.latLngLookup("1.2.3.4"));
        assertEquals("广东\t22.54\t114.06", lookup.cityLatLngLookup("1.2.3.4"));
        // The empty province string becomes N/A in the detail text.
        assertEquals("北京\tN/A\t中国", lookup.cityLookupDetail("5.6.7.8"));
        // With the province blank, cityLookup falls back to the city.
        assertEquals("北京", lookup.cityLookup("5.6.7.8"));
        // Each missing coordinate becomes its own N/A.
        assertEquals("北京\tN/A\tN/A", lookup.cityLatLngLookup("5.6.7.8"));
        // An asn of a single space reads as N/A here, yet the detail below keeps the space and
        // marks only the missing isp.
        assertEquals("N/A", lookup.asnLookup("5.6.7.8"));
        assertEquals(" \tN/A", lookup.asnLookupDetail("5.6.7.8"));
    }

    @Test
    public void readsAsnFromTheLocationOrTheAsnDatabases() {
        // Without the flag, the asn field of the location record answers.
        assertEquals("4134", lookup.asnLookup("1.2.3.4"));
        assertEquals("4134\t电信", lookup.asnLookupDetail("1.2.3.4"));
        assertEquals("64512", lookup.asnLookup("1.2.3.4", true));
        // An IPv6 address is looked up in asn_v6, not asn_v4.
        assertEquals("64513", lookup.asnLookup("2001:db8::1", true));
        assertEquals("64513\tExample v6", lookup.asnLookupDetail("2001:db8::1", true));
    }

    @Test
    public void looksUpIpv6InTheIpv6Database() {
        assertEquals("日本", lookup.countryLookup("2001:db8::1"));
        assertEquals("大阪市\t大阪\t日本", lookup.cityLookupDetail("2001:db8::1"));
        // The IPv6 record has no coordinates, so both fields are N/A.
        assertEquals("N/A\tN/A", lookup.latLngLookup("2001:db8::1"));
    }

    @Test
    public void givesNaForAnAddressWithoutRecord() {
        // A missing record gives N/A text, not null.
        assertEquals("N/A", lookup.countryLookup("9.9.9.9"));
        assertEquals("N/A\tN/A\tN/A", lookup.cityLookupDetail("9.9.9.9"));
        // 2001:db9::1 lies outside 2001:db8::/32, so no record matches.
        assertEquals("N/A", lookup.cityLookup("2001:db9::1"));
        assertEquals("N/A\tN/A", lookup.latLngLookup("9.9.9.9"));
        assertEquals("N/A", lookup.asnLookup("9.9.9.9", true));
        assertEquals("N/A", lookup.asnLookupDetail("9.9.9.9"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesTextThatIsNotAnAddress() {
        // A host name is not accepted as an address and throws.
        lookup.countryLookup("example.com");
    }

    @Test
    public void defaultModeReadsTheDatFolder() throws Throwable {
        File dat = folder.newFolder("dat");
        writeDatabases(dat, "-dat");
        MmdbWriter.withUserDir(folder.getRoot(), () -> {
            // No files are named, so the default mode reads dat/ under the changed user.dir.
            IpLookup defaults = new IpLookup.Builder(true).build();
            assertEquals("中国-dat", defaults.countryLookup("1.2.3.4"));
            assertEquals("日本-dat", defaults.countryLookup("2001:db8::1"));
            assertEquals("64512\tExample ISP-dat", defaults.asnLookupDetail("1.2.3.4", true));
        });
    }

    @Test
    public void defaultModeReadsDatabasesPackedInAJar() throws Throwable {
        File packed = folder.newFolder("packed");
        writeDatabases(packed, "-jar");
        File jar = new File(folder.getRoot(), "dat.jar");
        // Packs the databases as dat/ entries, the same layout the dat folder test reads from
        // disk.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (File file : packed.listFiles()) {
                out.putNextEntry(new JarEntry("dat/" + file.getName()));
                Files.copy(file.toPath(), out);
            }
        }
        // IpLookup loaded once more, by a loader that also sees the jar, so its resources are there.
        URL[] urls = {jar.toURI().toURL(), IpLookup.class.getProtectionDomain().getCodeSource().getLocation()};
        // Classes whose names start with IpLookup's full name are defined by this loader, so their
        // resource lookups see the jar. Other classes come from the parent, which keeps
        // AbstractIpLookup shared with the test.
        ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Reusing a class already defined here avoids defining the same class twice in one
                // loader.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : name.startsWith(IpLookup.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        // Reflection is needed because this Builder is a different class from the test's own
        // IpLookup.Builder.
        Object builder = loader.loadClass(IpLookup.Builder.class.getName()).getConstructor(boolean.class).newInstance(true);
        MmdbWriter.withUserDir(folder.getRoot(), () -> {
            AbstractIpLookup defaults = (AbstractIpLookup) builder.getClass().getMethod("build").invoke(builder);
            // The temp root holds no dat folder, so the -jar tag shows the data came from the jar.
            assertEquals("中国-jar", defaults.countryLookup("1.2.3.4"));
        });
    }
}
