/*
 * Fetches the latest draw results from the results endpoint, keeps one parsed copy in memory, and
 * shares it with registered listeners through a single process-wide instance. loadResults uses a
 * JSON copy in SharedPreferences that is at most two minutes old unless forceRefresh is set.
 * Otherwise it starts an asynchronous OkHttp request. A good reply is parsed into a ResultsData,
 * written back to SharedPreferences with a timestamp, and pushed to every listener. Failed or
 * unreadable replies keep the held results, or install built-in defaults if none are held, and
 * still notify listeners. The isLoading flag lets only one request run at a time.
 */
package com.garvinor.magnum4d;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResultsManager {
    
    private static final String PREFS_NAME = "ResultsCache";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_RESULTS_DATA = "results_data";
    /**
     * 2 * 60 * 1000 = 120000 ms; the freshness check is strictly greater than, so a copy exactly
     * that old still counts as fresh.
     */
    private static final long CACHE_DURATION = 2 * 60 * 1000; // 2 minutes in milliseconds
    
    private static ResultsManager instance;
    private List<ResultsUpdateListener> listeners;
    /**
     * Null until the first successful parse or fallback. After that, failed fetches leave it
     * unchanged and hand it to the listeners again.
     */
    private volatile ResultsData cachedResults;
    /**
     * Set when a request is enqueued and cleared at the top of either callback; a loadResults call
     * in between returns without notifying anyone.
     */
    private volatile boolean isLoading;
    
    public static class ResultsData {
        public String drawDate;
        public String firstPrize;
        public String secondPrize;
        public String thirdPrize;
        public String publishedAt;
        /**
         * Each entry is a two-element row built from consecutive items of the reply array; the
         * second element is an empty string when that array has odd length.
         */
        public List<String[]> specialNumbers;
        public List<String[]> consolationNumbers;
        
        public ResultsData() {
            specialNumbers = new ArrayList<>();
            consolationNumbers = new ArrayList<>();
        }
    }
    
    public interface ResultsUpdateListener {
        void onResultsUpdated(ResultsData results);
    }
    
    private ResultsManager() {
        // The main thread adds and removes listeners while network callbacks notify them
        listeners = new CopyOnWriteArrayList<>();
        isLoading = false;
    }
    
    /**
     * synchronized so that two threads asking for the first time end up sharing one instance.
     */
    public static synchronized ResultsManager getInstance() {
        if (instance == null) {
            instance = new ResultsManager();
        }
        return instance;
    }
    
    public void addListener(ResultsUpdateListener listener) {
        // A listener already in the list, by equals, is not added again, so it is notified only
        // once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void removeListener(ResultsUpdateListener listener) {
        listeners.remove(listener);
    }
    
    public ResultsData getCachedResults() {
        return cachedResults;
    }
    
    public boolean hasCachedResults() {
        return cachedResults != null;
    }
    
    public void loadResults(Context context, boolean forceRefresh) {
        if (isLoading) {
            Log.d("ResultsManager", "Already loading, skipping");
            return;
        }
        
        // Check cache first
        if (!forceRefresh && loadFromCache(context)) {
            Log.d("ResultsManager", "Using cached results");
            notifyListeners();
            return;
        }
        
        // Load from API
        Log.d("ResultsManager", "Loading results from API");
        isLoading = true;
        
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + "get_results.php")
                .build();
        
        // enqueue returns at once; both callbacks run on OkHttp's worker thread, so listeners are
        // notified off the main thread in this path.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Cleared before notifying, so a listener that reacts by asking for another load
                // is not skipped.
                isLoading = false;
                Log.e("ResultsManager", "API call failed", e);
                
                // Keep existing cached results; fall back to defaults only if there are none, and
                // show listeners whichever is held
                if (cachedResults == null) {
                    loadDefaultResults();
                }
                notifyListeners();
            }
            
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                isLoading = false;
                
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it.
                    String responseBody = response.body().string();
                    Log.d("ResultsManager", "API Response: " + responseBody);
                    
                    try {
                        Gson gson = new Gson();
                        JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                    
                        // The response needs a boolean "success". When it is true, "results"
                        // must hold every field that parseResultsFromJson reads; a reply that
                        // doesn't is handled as success=false.
                        if (jsonResponse.get("success").getAsBoolean()) {
                            JsonObject results = jsonResponse.getAsJsonObject("results");
                        
                            // Parse and cache the results
                            parseAndCacheResults(results, context);
                            notifyListeners();
                        } else {
                            Log.w("ResultsManager", "API returned success=false");
                            // Fallback data is used only when nothing is held. Otherwise the
                            // previous results stay, and listeners get them again.
                            if (cachedResults == null) {
                                loadDefaultResults();
                            }
                            notifyListeners();
                        }
                    } catch (RuntimeException e) {
                        Log.e("ResultsManager", "Unreadable results reply", e);
                        if (cachedResults == null) {
                            loadDefaultResults();
                        }
                        notifyListeners();
                    }
                } else {
                    // This branch never reads the body, so the response is closed explicitly.
                    response.close();
                    Log.e("ResultsManager", "API call failed with code: " + response.code());
                    if (cachedResults == null) {
                        loadDefaultResults();
                    }
                    notifyListeners();
                }
            }
        });
    }
    
    private boolean loadFromCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so on a first run the age is the whole clock value and
        // the copy counts as expired.
        long lastUpdate = prefs.getLong(KEY_LAST_UPDATE, 0);
        long currentTime = System.currentTimeMillis();
        
        // Check if cache is still valid
        if (currentTime - lastUpdate > CACHE_DURATION) {
            Log.d("ResultsManager", "Cache expired");
            return false;
        }
        
        String cachedData = prefs.getString(KEY_RESULTS_DATA, null);
        if (cachedData == null) {
            Log.d("ResultsManager", "No cached data");
            return false;
        }
        
        try {
            Gson gson = new Gson();
            JsonObject jsonData = gson.fromJson(cachedData, JsonObject.class);
            // Success also replaces the held results; a parse failure returns false and
            // loadResults falls through to the network.
            parseResultsFromJson(jsonData);
            Log.d("ResultsManager", "Loaded from cache successfully");
            return true;
        } catch (Exception e) {
            Log.e("ResultsManager", "Failed to parse cached data", e);
            return false;
        }
    }
    
    /**
     * Parsing must come first: saveToCache serialises the field that parsing just set, and a parse
     * that throws skips the save entirely.
     */
    private void parseAndCacheResults(JsonObject results, Context context) {
        // Parse results
        parseResultsFromJson(results);
        
        // Save to cache
        saveToCache(context);
    }
    
    private void parseResultsFromJson(JsonObject results) {
        // Filled in this local first, so a parse that throws partway leaves the held results as
        // they were.
        ResultsData cachedResults = new ResultsData();
        // JsonObject.get returns null for a missing key, so any absent field throws a
        // NullPointerException here, which both callers catch.
        cachedResults.drawDate = results.get("draw_date").getAsString();
        cachedResults.firstPrize = results.get("first_prize").getAsString();
        cachedResults.secondPrize = results.get("second_prize").getAsString();
        cachedResults.thirdPrize = results.get("third_prize").getAsString();
        cachedResults.publishedAt = results.get("published_at").getAsString();
        
        // Parse special numbers
        JsonArray specialArray = results.getAsJsonArray("special_numbers");
        cachedResults.specialNumbers = new ArrayList<>();
        // Items are taken two at a time: five items a to e give the rows [a,b], [c,d] and [e,""].
        for (int i = 0; i < specialArray.size(); i += 2) {
            String[] row = new String[2];
            row[0] = specialArray.get(i).getAsString();
            if (i + 1 < specialArray.size()) {
                row[1] = specialArray.get(i + 1).getAsString();
            } else {
                row[1] = "";
            }
            cachedResults.specialNumbers.add(row);
        }
        
        // Parse consolation numbers
        JsonArray consolationArray = results.getAsJsonArray("consolation_numbers");
        cachedResults.consolationNumbers = new ArrayList<>();
        for (int i = 0; i < consolationArray.size(); i += 2) {
            String[] row = new String[2];
            row[0] = consolationArray.get(i).getAsString();
            if (i + 1 < consolationArray.size()) {
                row[1] = consolationArray.get(i + 1).getAsString();
            } else {
                row[1] = "";
            }
            cachedResults.consolationNumbers.add(row);
        }
        // One volatile write publishes the finished object, so other threads see either the old
        // results or the complete new ones.
        this.cachedResults = cachedResults;
    }
    
    private void saveToCache(Context context) {
        if (cachedResults == null) return;
        
        try {
            Gson gson = new Gson();
            
            // Convert results to JSON
            JsonObject jsonData = new JsonObject();
            jsonData.addProperty("draw_date", cachedResults.drawDate);
            jsonData.addProperty("first_prize", cachedResults.firstPrize);
            jsonData.addProperty("second_prize", cachedResults.secondPrize);
            jsonData.addProperty("third_prize", cachedResults.thirdPrize);
            jsonData.addProperty("published_at", cachedResults.publishedAt);
            
            // Special numbers
            JsonArray specialArray = new JsonArray();
            // Rows are flattened back in order, padding blanks included; the five-item example is
            // stored as six items and reloads as the same three rows.
            for (String[] row : cachedResults.specialNumbers) {
                specialArray.add(row[0]);
                specialArray.add(row[1]);
            }
            jsonData.add("special_numbers", specialArray);
            
            // Consolation numbers
            JsonArray consolationArray = new JsonArray();
            for (String[] row : cachedResults.consolationNumbers) {
                consolationArray.add(row[0]);
                consolationArray.add(row[1]);
            }
            jsonData.add("consolation_numbers", consolationArray);
            
            // Save to SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // apply writes in the background; the timestamp stored alongside the data is what
            // loadFromCache measures age against.
            prefs.edit()
                .putString(KEY_RESULTS_DATA, gson.toJson(jsonData))
                .putLong(KEY_LAST_UPDATE, System.currentTimeMillis())
                .apply();
                
            Log.d("ResultsManager", "Results cached successfully");
        } catch (Exception e) {
            Log.e("ResultsManager", "Failed to cache results", e);
        }
    }
    
    private void loadDefaultResults() {
        // Fixed built-in results with five rows in each list, used only when nothing is held; they
        // are never written to SharedPreferences, so later loads still try the stored copy or the
        // network.
        cachedResults = new ResultsData();
        cachedResults.drawDate = "2025-09-21";
        cachedResults.firstPrize = "0000";
        cachedResults.secondPrize = "0000";
        cachedResults.thirdPrize = "0000";
        cachedResults.publishedAt = "2025-09-21 00:00:00";
        
        // Load default special numbers
        cachedResults.specialNumbers.add(new String[]{"1299", "3199"});
        cachedResults.specialNumbers.add(new String[]{"9171", "9114"});
        cachedResults.specialNumbers.add(new String[]{"2510", "2544"});
        cachedResults.specialNumbers.add(new String[]{"0606", "9105"});
        cachedResults.specialNumbers.add(new String[]{"2617", "8478"});
        
        // Load default consolation numbers
        cachedResults.consolationNumbers.add(new String[]{"9692", "2198"});
        cachedResults.consolationNumbers.add(new String[]{"7803", "6142"});
        cachedResults.consolationNumbers.add(new String[]{"6480", "4965"});
        cachedResults.consolationNumbers.add(new String[]{"2392", "5275"});
        cachedResults.consolationNumbers.add(new String[]{"1039", "2004"});
        
        Log.d("ResultsManager", "Default results loaded");
    }
    
    private void notifyListeners() {
        // The loop walks a snapshot of the list, so a listener that removes itself during its
        // callback does not disturb the iteration; nothing is sent while no results are held.
        for (ResultsUpdateListener listener : listeners) {
            if (cachedResults != null) {
                listener.onResultsUpdated(cachedResults);
            }
        }
    }
    
    public void forceRefreshResults(Context context) {
        Log.d("ResultsManager", "Force refreshing results");
        // Same as loadResults with forceRefresh true, including being skipped while another
        // request is still running.
        loadResults(context, true);
    }
}
