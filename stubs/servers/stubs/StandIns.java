// Stand-ins: starts the servers that can't be had (back end, IM and voice relays, home device) on 127.0.0.1.
package stubs;

import stubs.backend.BackendServer;

/**
 * Starts the stand-ins of the servers the app talks to, once per JVM, on 127.0.0.1, and points the app's settings
 * at them (system properties read where the app names its fixed addresses).
 */
public final class StandIns {
    private static BackendServer backend;

    private StandIns() {
    }

    public static synchronized BackendServer start() {
        stubs.device.ContactsProviderStandIn.install(); // per test application, so before the once-only part
        if (backend != null) return backend;
        try {
            backend = new BackendServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("go7.baseUrl", backend.baseUrl());
        // each area installs its endpoints here
        stubs.backend.Go7Endpoints.install(backend);
        stubs.backend.SignEndpoints.install(backend);
        stubs.backend.DeviceEndpoints.install(backend);
        stubs.backend.InnerCallEndpoints.install(backend);
        stubs.im.ImStandIns.start(backend);
        return backend;
    }

    public static BackendServer backend() {
        return start();
    }
}
