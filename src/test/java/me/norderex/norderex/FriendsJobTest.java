/*
 * Exercises the friends screen of MainActivity while one or more peer accounts act on the server.
 * The test signs the app in, opens the friends fragment, switches tabs by index and drives each
 * row's settings dialog. Meanwhile peers send, approve or receive friendship events. The helpers
 * share the friends field set by openFriends, so openFriends must run before tab, list, rows or
 * rowAction. rows waits both for the adapter count and for the same number of laid-out child
 * views, which rowAction relies on when it takes the first child. The tab indices pair 0 with
 * friends, 2 with incoming, 3 with outgoing, 4 with the black list and 5 with global search.
 */
package me.norderex.norderex;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.enums.FriendshipState;
import me.norderex.norderex.enums.FriendsType;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.fragments.FriendsFragment;
import me.norderex.norderex.ui.fragments.FriendsListFragment;
import me.norderex.norderex.views.FriendView;

import static org.junit.Assert.assertEquals;

/** Job 18: the friends tabs and the friendship actions, with a second person on the other side. */
@RunWith(AppHost.Runner.class)
public class FriendsJobTest {

    /**
     * The fragment found by openFriends; every instance helper reads it, so it stays null until
     * openFriends runs.
     */
    private FriendsFragment friends;

    @Test
    public void searchAddCancelApprovedBlockUnblockUnfriend() throws Exception {
        // try-with-resources closes Bruno's connection even when an assertion fails part way
        // through.
        try (TestSupport.Peer bruno = new TestSupport.Peer()) {
            bruno.signUp(TestSupport.uniqueEmail("bruno"), "secret1", "Bruno", "Zarkov");
            signedIn("anna");
            openFriends();

            // global search finds Bruno; its dialog sends the request, which the outbox takes back
            tab(5);
            friends.setSearchFilter("zarkov");
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_add);
            // Reading the next "friends:add" event on Bruno's side ties the tap in the app to a
            // request the server actually passed on.
            bruno.next("friends:add");
            tab(3);
            rowAction(FriendsType.TYPE_OUTBOX, 1, R.id.friends_action_request_cancel);
            bruno.next("friends:remove");
            rows(FriendsType.TYPE_OUTBOX, 0);
            tab(5);
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_add);
            // The second request's payload is kept: Bruno approves it by its id, and its
            // from_user_id, which is Anna's id, is the target of the refused request later on.
            JSONObject request = bruno.next("friends:add").getJSONObject("request");

            // Bruno approves: Anna's friends tab shows him
            bruno.request("friends:state", new JSONObject().put("id", request.getLong("id")).put("state", 1));
            tab(0);
            rows(FriendsType.TYPE_FRIENDS, 1);

            // block him from the search tab: the same row then offers to unblock, and once unblocked to block
            tab(5);
            // Each block or unblock is followed by a wait on the local DB, so the next dialog
            // opens on the stored state.
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_black);
            blocked(bruno.id, true);
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_black_cancel);
            blocked(bruno.id, false);
            // Blocking again leaves Bruno blocked, so the black-list tab then has exactly one row.
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_black);
            // he cannot ask again; unblock from the black list
            tab(4);
            rows(FriendsType.TYPE_BLACKLIST, 1);
            assertEquals("error_invalid_behavior", bruno.request("friends:add",
                    new JSONObject().put("user_id", request.getLong("from_user_id"))).getString("error"));
            rowAction(FriendsType.TYPE_BLACKLIST, 1, R.id.friends_action_black_cancel);
            rows(FriendsType.TYPE_BLACKLIST, 0);

            // unfriend: he leaves the friends tab
            tab(0);
            rowAction(FriendsType.TYPE_FRIENDS, 1, R.id.friends_action_delete);
            rows(FriendsType.TYPE_FRIENDS, 0);
        }
    }

    @Test
    public void incomingRequestsApprovedAndIgnored() throws Exception {
        try (TestSupport.Peer carl = new TestSupport.Peer(); TestSupport.Peer dora = new TestSupport.Peer()) {
            carl.signUp(TestSupport.uniqueEmail("carl"), "secret1", "Carl", "Quill");
            dora.signUp(TestSupport.uniqueEmail("dora"), "secret1", "Dora", "Quill");
            long anna = signedIn("anna");
            // Both requests are sent before the screen opens, so the inbox should list two rows
            // when it is first shown.
            carl.request("friends:add", new JSONObject().put("user_id", anna));
            dora.request("friends:add", new JSONObject().put("user_id", anna));
            openFriends();
            tab(2);
            // Approving the first row leaves one row, which the next rowAction waits for before
            // ignoring it; the result is one friend and an empty inbox.
            rowAction(FriendsType.TYPE_INBOX, 2, R.id.friends_action_request_approve);
            rowAction(FriendsType.TYPE_INBOX, 1, R.id.friends_action_request_ignore);
            rows(FriendsType.TYPE_INBOX, 0);
            tab(0);
            rows(FriendsType.TYPE_FRIENDS, 1);
        }
    }

    @Test
    public void theOutgoingTabTakesTheRequestsAsTheyArrive() throws Exception {
        try (TestSupport.Peer emil = new TestSupport.Peer(); TestSupport.Peer anna = new TestSupport.Peer()) {
            emil.signUp(TestSupport.uniqueEmail("emil"), "secret1", "Emil", "Quill");
            String email = TestSupport.uniqueEmail("anna");
            anna.signUp(email, "secret1", "Anna", "Berg");
            // Here Anna's account is also a peer, so a request sent through that connection is
            // made on the server without the app taking part.
            TestSupport.signIn(email, "secret1");
            openFriends();
            tab(3);
            rows(FriendsType.TYPE_OUTBOX, 0);
            // Anna asks Emil from another device; the phone learns of it when it lists the requests
            anna.request("friends:add", new JSONObject().put("user_id", emil.id));
            me.norderex.norderex.socket.FriendsClient.getInstance().getRequests();
            rows(FriendsType.TYPE_OUTBOX, 1);
        }
    }

    @Test
    public void searchPassesANamelessPersonAndAnApprovedRowOffersUnfriend() throws Exception {
        // one who signed out on this phone stays stored without a name
        signedIn("gone");
        CurrentUser.getInstance().clear();
        try (TestSupport.Peer eva = new TestSupport.Peer()) {
            // Eva gets an empty last name, so her search row covers a person with a missing name
            // part.
            final long evaId = eva.signUp(TestSupport.uniqueEmail("eva"), "secret1", "Eva", "").id;
            final long anna = signedIn("anna");
            eva.request("friends:add", new JSONObject().put("user_id", anna));
            openFriends();
            tab(5);
            friends.setSearchFilter("eva");
            // her row, without a last name, has its actions; once approved it offers to unfriend
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_request_approve);
            // The wait reads the stored friendship between Eva and Anna and passes only once it is
            // CONFIRMED.
            TestSupport.waitFor("the approval", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Friend row = DB.getFriendDao().getFriendByUserIds(evaId, anna);
                    return row != null && row.getState() == FriendshipState.CONFIRMED;
                }
            });
            // The extra pause lets the list rebind from the stored change before its first row is
            // tapped again.
            TestSupport.idle(300);
            rowAction(FriendsType.TYPE_GLOBAL, 1, R.id.friends_action_delete);
        }
    }

    @Test
    public void aFriendRenamedToTheTopMovesItsRow() throws Exception {
        signedIn("anna");
        // ChatsListJobTest.peer and befriend are reused to set up two confirmed friends; the try
        // block closes both peers.
        try (TestSupport.Peer bob = ChatsListJobTest.peer("Bob", "Quill");
             TestSupport.Peer carl = ChatsListJobTest.peer("Carl", "Quill")) {
            ChatsListJobTest.befriend(bob);
            ChatsListJobTest.befriend(carl);
            openFriends();
            rows(FriendsType.TYPE_FRIENDS, 2);
            // Carl becomes Aaron: once the phone reloads its friends, the first row shows him
            carl.request("user:profile:edit", new JSONObject().put("first_name", "Aaron"));
            FriendsClient.getInstance().getConfirmed();
            // "Aaron" sorts before "Bob", so the test expects the renamed Carl to move from the
            // second row to the first.
            TestSupport.waitFor("Aaron in the first row", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    RecyclerView list = list(FriendsType.TYPE_FRIENDS);
                    // measure(0, 0) passes UNSPECIFIED specs, and layout gives a tall fixed box,
                    // so the RecyclerView creates child views for the rows without a real window.
                    list.measure(0, 0);
                    list.layout(0, 0, 1000, 4000);
                    return FeedsJobTest.rowText(list, 0).contains("Aaron");
                }
            });
        }
    }

    /** Signs up an account (as a peer would) and signs the app in with it; returns its id. */
    private static long signedIn(String name) throws Exception {
        String email = TestSupport.uniqueEmail(name);
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Anna", "Berg");
        }
        return TestSupport.signIn(email, "secret1");
    }

    private void openFriends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showCurrentUserFriends is called directly, and the pause lets the fragment transaction
        // run before the container is looked up.
        main.showCurrentUserFriends();
        TestSupport.idle(300);
        friends = (FriendsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void tab(int index) {
        ((TabLayout) friends.getView().findViewById(R.id.friends_tabs_layouts)).getTabAt(index).select();
        TestSupport.idle(300);
    }

    private RecyclerView list(FriendsType type) {
        // The child manager holds several list fragments, so the page is chosen by the type number
        // in its arguments.
        for (Fragment f : friends.getChildFragmentManager().getFragments()) {
            if (f instanceof FriendsListFragment && f.getView() != null
                    && f.getArguments().getInt("EXTRA_KEY_TYPE") == FriendsType.valueOf(type)) {
                return (RecyclerView) f.getView().findViewById(R.id.friends_list_recycler);
            }
        }
        throw new AssertionError("No page " + type);
    }

    private void rows(final FriendsType type, final int count) {
        TestSupport.waitFor(count + " rows in " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = list(type);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                // Both counts must match: the adapter count shows the data has arrived, and the
                // child count shows the rows are laid out, which rowAction needs because it takes
                // child 0.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    /** Waits until the phone holds the block, or its end, that the server answered. */
    private static void blocked(final long userId, final boolean blocked) {
        TestSupport.waitFor("the block stored: " + blocked, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The lookup uses the other user's id and the current user's id; comparing the
                // row's presence with the expected flag lets one wait serve both block and
                // unblock.
                return (DB.getBlackListDao().getBlackListByBoth(userId, CurrentUser.getInstance().getId()) != null) == blocked;
            }
        });
    }

    /** Opens the first row's dialog (once the list holds count rows) and taps one of its buttons. */
    private void rowAction(FriendsType type, int count, int button) {
        rows(type, count);
        // Only the first row is used, so callers filter the search or wait for a count at which
        // the wanted person is on top.
        FriendView row = (FriendView) list(type).getChildAt(0);
        row.findViewById(R.id.friends_item_settings_button).performClick();
        TestSupport.idle(200); // the dialog's window attaches, as it has before a person can tap it
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(button);
        // Checking VISIBLE first makes the test fail plainly when the dialog does not offer that
        // action for the row's current state, instead of clicking a hidden button.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        // The longer pause gives the server round trip and the list update time to happen before
        // the next step.
        TestSupport.idle(500);
    }
}
