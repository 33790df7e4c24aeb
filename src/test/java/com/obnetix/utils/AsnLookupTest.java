/*
 * Writes the test mmdb files with IpLookupTest.writeDatabases. Then checks that AsnLookup answers
 * an IPv4 and an IPv6 address from the matching file, giving the AS number as text, and gives N/A
 * for an address found in neither.
 */
package com.obnetix.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsnLookupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void looksUpAsnOfIpv4AndIpv6Addresses() throws Exception {
        File dir = folder.getRoot();
        IpLookupTest.writeDatabases(dir, "");
        AsnLookup lookup = new AsnLookup.Builder(false)
                .loadDataFileV4(dir + "/asn_v4.mmdb").loadDataFileV6(dir + "/asn_v6.mmdb").build();
        assertEquals("64512", lookup.asnLookup("1.2.3.4"));
        assertEquals("64513", lookup.asnLookup("2001:db8::1"));
        assertEquals("N/A", lookup.asnLookup("9.9.9.9"));
    }
}
