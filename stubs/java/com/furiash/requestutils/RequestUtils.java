/*
 * Stand-in for com.furiash.requestutils, a JSON-RPC helper library that no registry serves. A small
 * working replacement written from its callers: JSON-RPC 2.0 over HTTP POST, the "result" of each
 * call parsed by Gson into the model class and stored through ORMLite, callbacks on completion.
 * The system property "wegrow.server" (e.g. http://127.0.0.1:8080) sends the requests to that
 * server instead of the URL's own host; the path stays.
 */
package com.furiash.requestutils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestUtils {

    static final AtomicInteger ids = new AtomicInteger();

    /**
     * One JSON-RPC call: a method name and its params (none when null).
     */
    public static class JsonRpcRequest {
        final String method;
        final Map<String, Object> params;

        public JsonRpcRequest(String method) {
            this(method, null);
        }

        public JsonRpcRequest(String method, HashMap<String, Object> params) {
            this.method = method;
            this.params = params;
        }

        String toJson() {
            JsonObject body = new JsonObject();
            body.addProperty("jsonrpc", "2.0");
            body.addProperty("method", method);
            if (params != null) {
                body.add("params", new Gson().toJsonTree(params));
            }
            body.addProperty("id", ids.incrementAndGet());
            return body.toString();
        }
    }

    public interface RequestCallback {
        void onSucces(String response);

        void onError();
    }

    public interface DBCallback {
        void onSucces(Class model);

        void onError();
    }

    /**
     * Sends one request off the calling thread; the callback runs on the main thread with the
     * call's "result" as JSON.
     */
    public static void sendRequest(final String url, final JsonRpcRequest request, final RequestCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = call(url, request).toString();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucces(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs every request on the calling thread. Each result is an array of the request's model
     * class; that model's table is emptied and refilled with it in one transaction, then
     * callback.onSucces(model) follows. The first failure is thrown and stops the rest.
     */
    public static void downloadAndCreateData(String url, HashMap<JsonRpcRequest, Class> requests,
                                             ConnectionSource connectionSource, DBCallback callback) throws Exception {
        Gson gson = new Gson();
        for (Map.Entry<JsonRpcRequest, Class> entry : requests.entrySet()) {
            final Class model = entry.getValue();
            final Object rows = gson.fromJson(call(url, entry.getKey()), Array.newInstance(model, 0).getClass());
            final Dao<Object, ?> dao = DaoManager.createDao(connectionSource, model);
            TableUtils.createTableIfNotExists(connectionSource, model);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    TableUtils.clearTable(dao.getConnectionSource(), model);
                    for (int i = 0; i < Array.getLength(rows); i++) {
                        dao.create(Array.get(rows, i));
                    }
                    return null;
                }
            });
            callback.onSucces(model);
        }
    }

    static JsonElement call(String url, JsonRpcRequest request) throws Exception {
        String server = System.getProperty("wegrow.server");
        URL target = new URL(url);
        if (server != null) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(request.toJson().getBytes(StandardCharsets.UTF_8));
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode() + " for " + request.method);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        JsonObject response = new Gson().fromJson(bytes.toString("UTF-8"), JsonObject.class);
        if (response.has("error") && !response.get("error").isJsonNull() || !response.has("result")) {
            throw new Exception("JSON-RPC error for " + request.method + ": " + response.get("error"));
        }
        return response.get("result");
    }
}
