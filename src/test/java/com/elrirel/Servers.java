package com.elrirel;

import static org.robolectric.Shadows.shadowOf;

import com.elrirel.portal.data.utils.DataUtils;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

/**
 * The server from stubs/, one for the tests of this JVM (the SDK keeps its services in
 * singletons), with the app's server setting pointed at it.
 */
public final class Servers {

    private static LocalServer sServer;

    public static LocalServer start() {
        if (sServer == null) {
            try {
                sServer = new LocalServer();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("server_ip", sServer.url());
        DataUtils.getConfig().server(sServer.url() + "/portal");
        return sServer;
    }
}
