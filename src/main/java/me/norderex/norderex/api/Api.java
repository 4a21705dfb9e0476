/*
 * Static helpers for the app's HTTP side. They build photo and share URLs on BASE_URL, create a
 * Retrofit instance with a Gson converter and the ImagesApi on top of it, and look up an
 * approximate location from the device's IP address through an OkHttp call.
 */
package me.norderex.norderex.api;

import android.location.Location;

import java.io.IOException;

import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

public class Api {

    /**
     * Read once at class load from a system property, falling back to the default when the
     * property is unset.
     */
    public static final String BASE_URL = System.getProperty("norderex.api.url", "http://mapshare.example");

    public interface LocationByIpAddressCallback {
        void onLocationReceived(Location location);
    }

    /**
     * Returns null for an empty photo name; otherwise appends it unencoded, so photo "abc" gives
     * BASE_URL + "/photos/?photo=abc".
     */
    public static String getUrlStringForUserPhoto(User user) {
        if (user.getPhotoUrl().length() == 0) {
            return null;
        }
        return BASE_URL + "/photos/?photo=" + user.getPhotoUrl();
    }

    public static String getUrlStringForMarkerPhoto(Marker marker) {
        if (marker.getPhotoUrl().length() == 0) {
            return null;
        }
        return BASE_URL + "/photos/?photo=" + marker.getPhotoUrl();
    }

    public static String getUserShareUrlString(User user) {
        return BASE_URL + "/u/" + user.getWebId();
    }

    public static String getMarkerShareUrlString(Marker marker) {
        return BASE_URL + "/m/" + marker.getWebId();
    }

    /**
     * Builds a new Retrofit on each call; callers that want one shared instance must keep it
     * themselves.
     */
    public static Retrofit provideRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Asynchronous: enqueue returns at once and the callback runs later on OkHttp's worker thread,
     * once per request when non-null, with null on network failure, parse error or a malformed
     * "loc".
     */
    public static void getLocationByIpAddress(final LocationByIpAddressCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(System.getProperty("norderex.iplocation.url", "http://ipinfo.io/json"))
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onLocationReceived(null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Location location = null;
                try {
                    if (callback != null) {
                        JSONObject jsonResponse = new JSONObject(response.body().string());
                        if (jsonResponse.has("loc") && !jsonResponse.isNull("loc")) {
                            String locString = jsonResponse.getString("loc");
                            String[] strings = locString.split(",");
                            // Only a two-part "lat,lon" value is accepted: "55.7,37.6" yields
                            // latitude 55.7 and longitude 37.6, while "55.7" leaves location null.
                            if (strings.length == 2) {
                                location = new Location("");
                                location.setLatitude(Double.valueOf(strings[0]));
                                location.setLongitude(Double.valueOf(strings[1]));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onLocationReceived(location);
                    }
                }
            }
        });
    }
    public static ImagesApi provideImagesApi(Retrofit retrofit) {
        return retrofit.create(ImagesApi.class);
    }

}
