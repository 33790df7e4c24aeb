/*
 * Prints what IpLookup finds for one IP address in your own databases. Run it from the project
 * folder after `mvn -q -DskipTests package` and the classpath step in the README:
 *
 * java -cp "target/classes:$(cat target/classpath.txt)" examples/IpLookupExample.java \
 *     all_ip_info_v4.mmdb all_ip_info_v6.mmdb asn_v4.mmdb asn_v6.mmdb 1.2.3.4
 */
import com.obnetix.utils.IpLookup;

public class IpLookupExample {
    public static void main(String[] args) {
        IpLookup lookup = new IpLookup.Builder(false)
                .loadDataFileV4(args[0]).loadDataFileV6(args[1])
                .loadAsnDataFileV4(args[2]).loadAsnDataFileV6(args[3]).build();
        String ip = args[4];
        System.out.println("country:                 " + lookup.countryLookup(ip));
        System.out.println("city, province, country: " + lookup.cityLookupDetail(ip));
        System.out.println("province or city:        " + lookup.cityLookup(ip));
        System.out.println("latitude, longitude:     " + lookup.latLngLookup(ip));
        System.out.println("ASN, ISP:                " + lookup.asnLookupDetail(ip, true));
    }
}
