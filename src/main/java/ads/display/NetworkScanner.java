/*
 * Lists the IP addresses in the kernel's neighbour table that have a hardware address, and returns
 * an empty array when the table can't be read.
 */
package ads.display;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other devices on the local network, from the kernel's neighbour (ARP) table.
 */
public class NetworkScanner {

    public String[] getHosts() {
        List<String> hosts = new ArrayList<>();
        try {
            BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"));
            // Skips the header row.
            arp.readLine();
            for (String line; (line = arp.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                // The fourth column holds the hardware address; rows with fewer columns or an
                // all-zero address are left out.
                if (fields.length > 3 && !"00:00:00:00:00:00".equals(fields[3])) {
                    hosts.add(fields[0]);
                }
            }
            arp.close();
        } catch (Exception e) {
            Logger.debug("No neighbour table: " + e);
        }
        return hosts.toArray(new String[0]);
    }
}
