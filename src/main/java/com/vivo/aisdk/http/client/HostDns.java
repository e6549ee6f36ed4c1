/*
 * Resolves host names with the system resolver and repeats the lookup after each
 * UnknownHostException, up to the configured number of retries, logging every failure under the
 * label.
 */
package com.vivo.aisdk.http.client;

import com.vivo.aisdk.support.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/** The system resolver, tried once more per retry; label names the API in the log. */
public final class HostDns implements Dns {
    private final String label;
    private final byte retries;

    public HostDns(String label, byte retries) {
        this.label = label;
        this.retries = retries;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // With retries 2 there are at most three lookups (attempts 0, 1 and 2), and the last
        // failure is rethrown. With retries 0 or a negative value there is a single lookup.
        for (int attempt = 0; ; attempt++) {
            try {
                return Dns.SYSTEM.lookup(hostname);
            } catch (UnknownHostException e) {
                Logger.warn(label + ": can't resolve " + hostname);
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }
}
