package me.norderex.norderex;

import static org.junit.Assert.assertEquals;

import me.norderex.norderex.enums.FriendshipState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnumsTest {
    @Test
    public void friendshipStateRoundTrips() {
        for (FriendshipState s : FriendshipState.values()) {
            assertEquals(s, FriendshipState.valueOf(FriendshipState.valueOf(s)));
        }
    }
}
