/*
 * Each create call builds a new Retrofit and a new OkHttpClient, so separate calls share no
 * connection pool. Retrofit asks call adapter factories in the order added, so CallAdapterFactory
 * is tried before ResponseBodyCallAdapterFactory. A configured base URL that has a path must end
 * in a slash, or Retrofit rejects it.
 */
package app.network.body;

import android.os.Handler;
import android.os.Looper;

import app.network.call.CallAdapterFactory;
import app.util.ConfigReader;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of the game server: base URL from the app config ("Servers"/"GameServer"),
 * Gson bodies, the project's call adapters, results delivered on the main thread.
 */
public final class RetrofitProvider {

    private RetrofitProvider() {
    }

    public static Retrofit create() {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ConfigReader.getString("Servers", "GameServer"))
                .client(new OkHttpClient())
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CallAdapterFactory.getInstance())
                .addCallAdapterFactory(ResponseBodyCallAdapterFactory.getInstance())
                .build();
    }
}
