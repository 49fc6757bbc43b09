package main.game.base.data.api;

import retrofit2.Retrofit;

/**
 * The app's Retrofit instance.
 */
public class ApiClient {

    /**
     * The app's server; set the system property "api.base.url" to point it elsewhere.
     */
    private static final String BASE_URL = System.getProperty("api.base.url", "http://localhost/");

    private static Retrofit retrofit;

    /**
     * Synchronized so that threads calling at once all share the one instance built on first use.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).build();
        }
        return retrofit;
    }
}
