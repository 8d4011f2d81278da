/*
 * Static HTTP helper built on one shared OkHttpClient. postRequest sends params as a form body and
 * getRequest sends them as query parameters. Both build a request and pass it to send, which
 * enqueues it asynchronously. Outcomes reach ApiCallback through a Handler on the main looper, so
 * callers can touch views directly. A network failure reports the exception message, and a non-2xx
 * status reports the code and body joined by a bar.
 */
package com.garvinor.magnum4d;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests to ApiConfig.BASE_URL + endpoint and reports back on the main thread. A non-2xx
 * reply is an error "code|body".
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(String response);
        void onError(String error);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postRequest(String endpoint, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field rather than being dropped.
            form.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        send(new Request.Builder().url(ApiConfig.BASE_URL + endpoint).post(form.build()).build(), callback);
    }

    public static void getRequest(String endpoint, Map<String, String> params, ApiCallback callback) {
        // HttpUrl.get throws IllegalArgumentException, before any request exists, if BASE_URL plus
        // endpoint is not a valid http or https URL.
        HttpUrl.Builder url = HttpUrl.get(ApiConfig.BASE_URL + endpoint).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url.build()).get().build(), callback);
    }

    private static void send(Request request, ApiCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, so the main thread does no
                // network reading. It is read for failed replies as well, so the server's error
                // text reaches onError.
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(body));
                } else {
                    // For example, a 401 reply with body {"message":"x"} arrives as the string
                    // 401|{"message":"x"}.
                    mainHandler.post(() -> callback.onError(response.code() + "|" + body));
                }
            }
        });
    }
}
