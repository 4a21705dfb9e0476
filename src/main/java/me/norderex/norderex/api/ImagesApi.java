/*
 * Retrofit interface for the /photos/ endpoint: both calls send hash and photo query parameters,
 * and the custom variant adds width and height.
 */
package me.norderex.norderex.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImagesApi {

    @GET("/photos/")
    Call<ResponseBody> getFullImage(@Query("hash") String hash, @Query("photo") String photo);

    @GET("/photos/")
    Call<ResponseBody> getCustomImage(@Query("hash") String hash, @Query("photo") String photo, @Query("width") int width, @Query("height") int height);

}
