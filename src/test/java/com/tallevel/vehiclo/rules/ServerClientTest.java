package com.tallevel.vehiclo.rules;

import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.server.VehicloServer;

import org.junit.BeforeClass;

import java.net.BindException;
import java.net.URI;

/**
 * Plain tests of the app's client classes (no Android in them) against the stand-in server on the
 * port of client.properties.
 */
public abstract class ServerClientTest {

    /** The credentials every client call carries: provider, token and user. */
    static final String P = "google", T = "rules-token", U = "rules@vehiclo.example";

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            VehicloServer.start(URI.create(ServerLinks.getServerLink()).getPort());
        } catch (BindException alreadyServedByARobolectricSandbox) {
            // A server started inside a sandbox of this JVM answers on the port.
        }
    }

    static String fresh(String prefix) {
        return prefix + System.nanoTime();
    }
}
