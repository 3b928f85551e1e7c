package com.tallevel.vehiclo.rules;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.UserMgmt;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Rules the jobs rest on: how failures and bad credentials reach the caller.
 */
public class ServerRulesTest extends ServerClientTest {

    @Test
    public void serverFailuresAndBlankCredentialsSurfaceAsExceptions() throws Exception {
        final String nobody = fresh("nobody-") + "@rules.example";
        assertThrows("No user " + nobody, () -> new UserMgmt().fetchUser(P, T, nobody));
        assertThrows("No business RULES-NONE", () -> new BusinessMgmt().fetchBusiness(P, T, U, "RULES-NONE"));

        // UrlConnection refuses a blank user or provider and a null token before it connects.
        String refused = "Invalid token or provider or user ud string";
        assertThrows(refused, () -> new UserMgmt().fetchUser(P, T, " "));
        assertThrows(refused, () -> new UserMgmt().fetchUser("", T, U));
        assertThrows(refused, () -> new UserMgmt().fetchUser(P, null, U));
        // An empty token is still sent.
        assertEquals("customer@vehiclo.example", new UserMgmt().fetchUser(P, "", "customer@vehiclo.example").getEmailId());
    }

    private static void assertThrows(String message, Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
            return;
        }
        fail("expected an exception: " + message);
    }
}
