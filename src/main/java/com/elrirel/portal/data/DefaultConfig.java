/*
 * Default server address and connection and read timeout constants for requests.
 */
package com.elrirel.portal.data;

public class DefaultConfig {

    public static final String ServerIp = "http://203.0.113.10";

    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 15000;
}
