/*
 * Holds the scheme that request code puts before host-and-path strings.
 */
package com.fennera.sdk;

public class Url {
    /**
     * Scheme put before the ad server's hosts.
     */
    public static final String DOMAIN_PROTOCOL = "http://";
}
