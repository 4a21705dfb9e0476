package me.norderex.norderex;

import static org.junit.Assert.assertEquals;

import me.norderex.norderex.enums.FriendshipState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumsTest {
    @Test
    public void friendshipStateRoundTrips() {
        for (FriendshipState s : FriendshipState.values()) {
            assertEquals(s, FriendshipState.valueOf(FriendshipState.valueOf(s)));
        }
    }
}
