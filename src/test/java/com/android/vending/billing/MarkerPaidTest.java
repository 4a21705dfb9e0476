/*
 * Signs up a fresh user through a peer connection that is closed right away, then signs in as that
 * user in the app. It creates a marker, opens its screen, turns on paid answers in BillingClient
 * and chooses the paid action from the marker's actions. It then polls the marker as a peer sees
 * it until the server reports is_paid.
 */
package com.android.vending.billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.MarkerActionsJobTest;
import me.norderex.norderex.R;
import me.norderex.norderex.TestSupport;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.ui.activities.MarkerActivity;

/** Job 11: with the billing stand-in set to answer paid, paying for my marker makes the server mark it paid. */
@RunWith(AppHost.Runner.class)
public class MarkerPaidTest {

    @After
    public void unpaidAgain() {
        // The flag is static, so resetting it after each test stops a paid answer from carrying
        // over into later tests.
        BillingClient.sAnswerPaid = false;
    }

    @Test
    public void aPurchaseThatGoesThroughPaysTheMarker() throws Exception {
        String email = TestSupport.uniqueEmail("paula");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Paula", "Test");
        }
        TestSupport.signIn(email, "secret1");
        final Marker marker = MarkerActionsJobTest.myMarker("Concert tonight");
        MarkerActivity activity = MarkerActionsJobTest.openMarkerOf(marker.getId());

        BillingClient.sAnswerPaid = true;
        MarkerActionsJobTest.action(activity, R.id.marker_actions_paid);
        // The payment reaches the server asynchronously, so the check polls until the flag turns
        // true instead of asserting once.
        TestSupport.waitFor("the paid marker", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MarkerActionsJobTest.asSeenByPeer(marker.getId()).getBoolean("is_paid");
            }
        });
    }
}
