// Stand-in for the Facebook SDK's GraphRequest: answers from the account configured in StandInAccount, on the main
// looper. "me" (GET) answers the requested fields (id, name, first_name, last_name, birthday, gender, hometown,
// friends.data[].id); "me/photos" and "me/feed" (POST, with publish_actions) log what would be posted and answer a new id.
// A token that is missing or not the configured account's gets an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class GraphRequest {

    private static final String TAG = "FacebookStandIn";
    private static final AtomicLong sNextObjectId = new AtomicLong(100000);

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        // The whole request runs on the main looper, not on a background thread as in the SDK, so
        // the callback always comes after the current main-thread message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        String accountId = StandInAccount.getId();
        // Only the user id is compared, so any AccessToken built for the configured id passes,
        // whatever its token string; a cleared account fails every request with 190.
        if (accessToken == null || accountId == null || !accountId.equals(accessToken.getUserId())) {
            return error(190, "Invalid OAuth access token");
        }
        try {
            if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
                return new GraphResponse(me(), null);
            }
            if (httpMethod == HttpMethod.POST && ("me/photos".equals(graphPath) || "me/feed".equals(graphPath))) {
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    return error(200, "Requires extended permission: publish_actions");
                }
                // Ids count up from 100001 across all posts, so with account "1001" the first post
                // answers "1001_100001", the next "1001_100002".
                String id = accountId + "_" + sNextObjectId.incrementAndGet();
                String message = "would post to " + graphPath + " of " + accountId + ": " + describe(parameters) + " -> id " + id;
                Log.i(TAG, message);
                System.out.println(TAG + ": " + message);
                JSONObject answer = new JSONObject();
                answer.put("id", id);
                return new GraphResponse(answer, null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        // Every other pairing ends here, such as GET "me/photos" or POST "me", where the graph
        // itself would answer.
        return error(100, "Unsupported " + httpMethod + " request: " + graphPath);
    }

    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        // Fields are only split at commas, so expansions like "friends{name}" or
        // "picture.type(large)" match no case and are left out, unlike the graph; "friends" lists
        // every configured id with no summary or paging.
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id":
                    me.put("id", StandInAccount.getId());
                    break;
                case "name":
                    me.put("name", StandInAccount.getFirstName() + " " + StandInAccount.getLastName());
                    break;
                case "first_name":
                    me.putOpt("first_name", StandInAccount.getFirstName());
                    break;
                case "last_name":
                    me.putOpt("last_name", StandInAccount.getLastName());
                    break;
                case "birthday":
                    me.putOpt("birthday", StandInAccount.getBirthday());
                    break;
                case "gender":
                    me.putOpt("gender", StandInAccount.getGender());
                    break;
                case "hometown":
                    me.putOpt("hometown", StandInAccount.getHometown());
                    break;
                case "friends":
                    JSONArray data = new JSONArray();
                    for (String friendId : StandInAccount.getFriendIds()) {
                        data.put(new JSONObject().put("id", friendId));
                    }
                    me.put("friends", new JSONObject().put("data", data));
                    break;
                default:
                    // a field this account has no value for is left out, as the graph does
                    break;
            }
        }
        return me;
    }

    private static String describe(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
