package io.refiner;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirezo.myloft.BuildConfig;

import java.net.URI;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's HTTP helper: JSON POSTs with the caller's headers and the stored login token as a
 * bearer token. Each returns the response text, or "exception" on any failure. When the system
 * property backend.url is set (e.g. http://127.0.0.1:8080), the requests go to that server
 * instead: the GraphQL body to the URL itself, a report to the URL plus the report URL's path.
 */
public final class HttpHelper {
    public static final String BACKEND_PROPERTY = "backend.url";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    // Sends a GraphQL request (query or mutation in body) to the app's backend.
    public static String postGraphQL(JSONObject body, Map headers, Context context) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        return post(backend != null ? backend : BuildConfig.GRAPH_URL, body, headers, context);
    }

    // Sends a report to url.
    public static String postReport(String url, JSONObject body, Map headers, Context context) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend != null) {
            url = backend + URI.create(url).getRawPath();
        }
        return post(url, body, headers, context);
    }

    private static String post(String url, JSONObject body, Map headers, Context context) {
        try {
            Request.Builder request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(body.toString(), JSON));
            for (Object key : headers.keySet()) {
                Object value = headers.get(key);
                if (value != null) {
                    request.header(key.toString(), value.toString());
                }
            }
            SharedPreferences preferences = context.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    return "exception";
                }
                return response.body().string();
            }
        } catch (Exception e) {
            return "exception";
        }
    }
}
