/*
 * Declares a single GET to "stories/highlight", resolved against the Retrofit client's base URL.
 * It sends five query parameters, and Retrofit leaves out any that are null. The body is converted
 * to Base.
 */
package network;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The stories server's API.
 */
public interface ApiInterface {
    @GET("stories/highlight")
    Call<Base> getHighlight(@Query("id") String id, @Query("type") String type, @Query("packageName") String packageName,
                            @Query("language") String language, @Query("version") String version);
}
