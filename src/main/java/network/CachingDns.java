package network;

import androidx.collection.LruCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves host names through the system DNS and keeps the addresses of the most recent hosts.
 */
public final class CachingDns implements Dns {

    public final LruCache<String, Entry> cache = new LruCache<>(64);

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Entry entry = cache.get(hostname);
        if (entry != null) {
            return entry.addresses;
        }
        // A failed lookup throws before anything is stored, so the host is resolved again next
        // time.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        cache.put(hostname, new Entry(addresses));
        return addresses;
    }

    /**
     * The addresses one host resolved to.
     */
    public static final class Entry {

        public final List<InetAddress> addresses;

        public Entry(List<InetAddress> addresses) {
            this.addresses = addresses;
        }

        @Override
        public String toString() {
            return "Entry{addresses=" + addresses + "}";
        }
    }
}
