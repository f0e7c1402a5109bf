package network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the stories server. The system property "stories.url" points it at
 * another server (e.g. the one in stubs/). Answers are handed to the main thread, where the
 * screens update their views.
 */
public class ConstantsSDK {
    public static Retrofit baseurlRetroBody = new Retrofit.Builder()
            .baseUrl(System.getProperty("stories.url", "https://stories.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();
}
