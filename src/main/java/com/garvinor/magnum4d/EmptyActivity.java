/*
 * Shows the signed-in user's reward history in two tabs: rewards not yet viewed ("Available") and
 * viewed ones ("Redeemed"). onCreate wires the views, tabs, back button and two RecyclerView
 * adapters, then loadRewardHistory posts the user id to the reward-history endpoint. The JSON
 * response is parsed into RewardHistoryItem objects on an OkHttp worker thread and handed to
 * allRewards on the main thread. updateAvailableRewards and updateRedeemedRewards then split that
 * list by isViewed. Tapping an unviewed reward opens RewardDialog, whose viewed callback posts to
 * the mark-viewed endpoint and then reloads the whole history.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EmptyActivity extends AppCompatActivity {

    private LinearLayout tabAvailable, tabRedeemed;
    /**
     * contentAvailable and contentRedeemed are the two tab bodies; setActiveTab leaves exactly one
     * of them VISIBLE, and showEmptyState reads contentRedeemed's visibility to tell which tab is
     * open.
     */
    private View contentAvailable, contentRedeemed, availableIndicator, redeemedIndicator;
    private ImageView btnBack;
    private RecyclerView rvAvailableRewards, rvRedeemedRewards;
    private TextView tvNoAvailableRewards, tvNoRedeemedRewards;
    /**
     * May be absent from the layout; every use of it is null-checked.
     */
    private View loadingOverlay;

    private RewardHistoryAdapter availableAdapter;
    private RewardHistoryAdapter redeemedAdapter;
    /**
     * Master list from the last successful load, read and written only on the main thread; the
     * adapters receive filtered copies built from it, not the list itself.
     */
    private List<RewardHistoryItem> allRewards = new ArrayList<>();

    private SessionManager sessionManager;
    /**
     * Kept so showRewardDialog can dismiss a dialog that is still open before it creates the next
     * one.
     */
    private RewardDialog rewardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_empty);

        // Prevent screenshots and screen recording
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        // Must exist before loadRewardHistory, which reads the user id from it.
        sessionManager = new SessionManager(this);

        // Order matters: initializeViews fills the fields every later step dereferences, and
        // setupRecyclerViews must create the adapters before loadRewardHistory, whose
        // empty-session path calls showEmptyState and updateData. The request is asynchronous, so
        // the following setActiveTab(0) runs while allRewards is still empty and shows the "No
        // Available Rewards" text; the lists are rebuilt when the response arrives.
        initializeViews();
        setupTabListeners();
        setupBackButton();
        setupRecyclerViews();

        // Load reward history from API
        // updateAvailableRewards() and updateRedeemedRewards() will be called after API loads
        loadRewardHistory();
        
        // Set default active tab (Available)
        setActiveTab(0);
    }

    private void initializeViews() {
        tabAvailable = findViewById(R.id.tabAvailable);
        tabRedeemed = findViewById(R.id.tabRedeemed);
        contentAvailable = findViewById(R.id.contentAvailable);
        contentRedeemed = findViewById(R.id.contentRedeemed);
        availableIndicator = findViewById(R.id.availableIndicator);
        redeemedIndicator = findViewById(R.id.redeemedIndicator);
        btnBack = findViewById(R.id.btnBack);
        rvAvailableRewards = findViewById(R.id.rvAvailableRewards);
        rvRedeemedRewards = findViewById(R.id.rvRedeemedRewards);
        tvNoAvailableRewards = findViewById(R.id.tvNoAvailableRewards);
        tvNoRedeemedRewards = findViewById(R.id.tvNoRedeemedRewards);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        
        // Show loading initially
        if (loadingOverlay != null) {
            // The overlay is visible from inflation on, so the screen reads as loading even before
            // the request is sent.
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both adapters start with empty lists and share showRewardDialog as their click callback;
     * real data only arrives later through updateData.
     */
    private void setupRecyclerViews() {
        // Setup Available Rewards RecyclerView with click listener
        availableAdapter = new RewardHistoryAdapter(this, new ArrayList<>(), this::showRewardDialog);
        LinearLayoutManager availableLayoutManager = new LinearLayoutManager(this);
        availableLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAvailableRewards.setLayoutManager(availableLayoutManager);
        rvAvailableRewards.setAdapter(availableAdapter);
        // Not fixed size, because the item count changes with every reload.
        rvAvailableRewards.setHasFixedSize(false);
        // Nested scrolling is off, so this RecyclerView does not dispatch nested scroll events to
        // a scrolling parent.
        rvAvailableRewards.setNestedScrollingEnabled(false);

        // Setup Redeemed Rewards RecyclerView with click listener
        redeemedAdapter = new RewardHistoryAdapter(this, new ArrayList<>(), this::showRewardDialog);
        LinearLayoutManager redeemedLayoutManager = new LinearLayoutManager(this);
        redeemedLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRedeemedRewards.setLayoutManager(redeemedLayoutManager);
        rvRedeemedRewards.setAdapter(redeemedAdapter);
        rvRedeemedRewards.setHasFixedSize(false);
        rvRedeemedRewards.setNestedScrollingEnabled(false);
        
        System.out.println("EmptyActivity: RecyclerViews setup completed");
    }

    /**
     * Index 0 selects Available; setActiveTab treats any other value as Redeemed.
     */
    private void setupTabListeners() {
        tabAvailable.setOnClickListener(v -> setActiveTab(0));
        tabRedeemed.setOnClickListener(v -> setActiveTab(1));
    }

    private void setupBackButton() {
        // Routes the on-screen back button through the same path as the system back action.
        btnBack.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Any index other than 0 selects the Redeemed tab. It recolors the indicator bars and tab
     * labels, swaps which content view is visible, and refilters allRewards for the chosen tab.
     * Tab switches therefore show the latest loaded data without a network call.
     */
    private void setActiveTab(int tabIndex) {
        if (tabIndex == 0) {
            // Available tab
            availableIndicator.setBackgroundColor(getResources().getColor(R.color.primary_color));
            redeemedIndicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            contentAvailable.setVisibility(View.VISIBLE);
            contentRedeemed.setVisibility(View.GONE);

            // Update tab text colors
            TextView tvAvailableText = (TextView) tabAvailable.getChildAt(0);
            TextView tvRedeemedText = (TextView) tabRedeemed.getChildAt(0);
            tvAvailableText.setTextColor(getResources().getColor(R.color.black));
            tvRedeemedText.setTextColor(getResources().getColor(R.color.text_secondary));

            // Update content when switching to available tab
            updateAvailableRewards();
        } else {
            // Redeemed tab
            redeemedIndicator.setBackgroundColor(getResources().getColor(R.color.primary_color));
            availableIndicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            contentAvailable.setVisibility(View.GONE);
            contentRedeemed.setVisibility(View.VISIBLE);

            // Update tab text colors
            TextView tvAvailableText = (TextView) tabAvailable.getChildAt(0);
            TextView tvRedeemedText = (TextView) tabRedeemed.getChildAt(0);
            tvAvailableText.setTextColor(getResources().getColor(R.color.text_secondary));
            tvRedeemedText.setTextColor(getResources().getColor(R.color.black));

            // Update content when switching to redeemed tab
            updateRedeemedRewards();
        }
    }
    
    /**
     * Load reward history from API
     */
    private void loadRewardHistory() {
        // getUserId is dereferenced directly, so it must return a non-null string. An empty id
        // means no session: the screen shows a toast and the empty state, and no request is sent.
        String userId = sessionManager.getUserId();
        if (userId.isEmpty()) {
            // Every caller shown runs this method on the main thread, so runOnUiThread executes
            // the block immediately.
            runOnUiThread(() -> {
                Toast.makeText(this, "User session not found", Toast.LENGTH_SHORT).show();
                showEmptyState();
            });
            return;
        }

        // Hides both lists and both empty texts so only the overlay shows while the request is in
        // flight.
        showLoadingState();
        
        // Create OkHttp client with timeout configuration
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        
        // Prepare request body
        JsonObject jsonBody = new JsonObject();
        // The request body is {"user_id": "<id>"}, posted as JSON.
        jsonBody.addProperty("user_id", userId);
        
        String apiUrl = ApiConfig.BASE_URL + ApiConfig.GET_USER_REWARD_HISTORY;
        System.out.println("EmptyActivity: Loading reward history for user_id: " + userId);
        System.out.println("EmptyActivity: API URL: " + apiUrl);
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        
        Request request = new Request.Builder()
                .url(apiUrl)
                .post(body)
                .build();
        
        // Callbacks run on an OkHttp background thread, so every view change below is wrapped in
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("EmptyActivity: Network error: " + e.getMessage());
                e.printStackTrace();
                runOnUiThread(() -> {
                    hideLoadingState();
                    Toast.makeText(EmptyActivity.this, 
                        "Failed to load rewards: " + e.getMessage(), 
                        Toast.LENGTH_SHORT).show();
                    showEmptyState();
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body once and closes it, so the text is kept in
                    // responseBody for logging, the checks and parsing.
                    String responseBody = response.body().string();
                    System.out.println("EmptyActivity: API Response Code: " + response.code());
                    System.out.println("EmptyActivity: API Response Body: " + responseBody);

                    // A non-2xx code or an empty body is treated like a failure, with the code in
                    // the toast; for example a 500 reply shows "Failed to load rewards (HTTP
                    // 500)".
                    if (!response.isSuccessful() || responseBody == null || responseBody.isEmpty()) {
                        System.out.println("EmptyActivity: HTTP Error - Code: " + response.code() + ", Body: " + (responseBody != null ? responseBody : "null"));
                        runOnUiThread(() -> {
                            hideLoadingState();
                            Toast.makeText(EmptyActivity.this, 
                                "Failed to load rewards (HTTP " + response.code() + ")", 
                                Toast.LENGTH_SHORT).show();
                            showEmptyState();
                        });
                        return;
                    }

                    Gson gson = new Gson();
                    try {
                        // Malformed JSON or a non-object top level throws here and is handled by
                        // the catch further down.
                        JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                        System.out.println("EmptyActivity: Parsed JSON: " + jsonResponse.toString());
                    
                        // "success" must be present and true. Otherwise the server's "message" is
                        // toasted if there is one, or "Unknown error" if not.
                        if (jsonResponse == null || !jsonResponse.has("success")
                                || !jsonResponse.get("success").getAsBoolean()) {
                            System.out.println("EmptyActivity: API returned success=false or missing success field");
                            runOnUiThread(() -> {
                                hideLoadingState();
                                String message = (jsonResponse != null && jsonResponse.has("message")) 
                                    ? jsonResponse.get("message").getAsString() 
                                    : "Unknown error";
                                System.out.println("EmptyActivity: Error message: " + message);
                                Toast.makeText(EmptyActivity.this, "Error: " + message, Toast.LENGTH_SHORT).show();
                                showEmptyState();
                            });
                            return;
                        }
                    
                        // Parse rewards
                        JsonArray rewardsArray = null;
                        // A missing "rewards" key leaves the array null, which ends in zero items
                        // and the empty state.
                        if (jsonResponse.has("rewards")) {
                            rewardsArray = jsonResponse.getAsJsonArray("rewards");
                        }
                    
                        System.out.println("EmptyActivity: Rewards array: " + (rewardsArray != null ? "exists" : "null"));
                        System.out.println("EmptyActivity: Rewards array size: " + (rewardsArray != null ? rewardsArray.size() : 0));
                    
                        // Filled here on the worker thread and handed to allRewards on the main
                        // thread below, so a reload replaces the previous rewards and never touches
                        // the list the screen is reading.
                        List<RewardHistoryItem> loadedRewards = new ArrayList<>();
                        if (rewardsArray != null && rewardsArray.size() > 0) {
                            for (int i = 0; i < rewardsArray.size(); i++) {
                                try {
                                    // Each item is parsed inside its own try, so one bad entry is
                                    // skipped and the rest still load. For example, with three
                                    // items where the second is not an object, loadedRewards ends
                                    // with two.
                                    JsonObject rewardObj = rewardsArray.get(i).getAsJsonObject();
                                
                                    // Safely get required fields with defaults
                                    int id = rewardObj.has("id") ? rewardObj.get("id").getAsInt() : 0;
                                    String title = rewardObj.has("title") ? rewardObj.get("title").getAsString() : "Congratulations";
                                    String message = rewardObj.has("message") ? rewardObj.get("message").getAsString() : "";
                                
                                    // Safely get optional fields - handle NULL values
                                    String number = null;
                                    // A missing, JSON null or empty "number" all become null, so
                                    // consumers only need a null check.
                                    if (rewardObj.has("number") && !rewardObj.get("number").isJsonNull()) {
                                        number = rewardObj.get("number").getAsString();
                                        if (number != null && number.isEmpty()) {
                                            number = null;
                                        }
                                    }

                                    String image = null;
                                    // Same normalisation as number: missing, JSON null or "" all
                                    // become null.
                                    if (rewardObj.has("image") && !rewardObj.get("image").isJsonNull()) {
                                        image = rewardObj.get("image").getAsString();
                                        if (image != null && image.isEmpty()) {
                                            image = null;
                                        }
                                    }

                                    // Get is_viewed - if true, it goes to Redeemed tab
                                    boolean isViewed = rewardObj.has("is_viewed") && rewardObj.get("is_viewed").getAsBoolean();
                                
                                    // created_at defaults to ""; viewed_at becomes null when it is
                                    // missing or JSON null.
                                    String createdAt = rewardObj.has("created_at") ? rewardObj.get("created_at").getAsString() : "";
                                    String viewedAt = rewardObj.has("viewed_at") && !rewardObj.get("viewed_at").isJsonNull() ? rewardObj.get("viewed_at").getAsString() : null;
                                
                                    RewardHistoryItem rewardItem = new RewardHistoryItem(id, title, message, number, image, isViewed, createdAt, viewedAt);
                                    loadedRewards.add(rewardItem);
                                    System.out.println("EmptyActivity: Added reward - ID: " + id + ", Title: " + title + ", Viewed: " + isViewed);
                                } catch (Exception e) {
                                    System.out.println("EmptyActivity: Error parsing reward item " + i + ": " + e.getMessage());
                                    e.printStackTrace();
                                    // Continue with next item
                                }
                            }
                        }
                    
                        System.out.println("EmptyActivity: Total rewards loaded: " + loadedRewards.size());
                    
                        // Store reward count for UI update
                        final int totalRewards = loadedRewards.size();
                    
                        System.out.println("EmptyActivity: Preparing to update UI - Total rewards: " + totalRewards);
                    
                        // Update UI on main thread
                        runOnUiThread(() -> {
                            System.out.println("EmptyActivity: runOnUiThread started - Total rewards: " + totalRewards);
                        
                            // Clear and reload allRewards
                            allRewards.clear();
                            if (totalRewards > 0) {
                                allRewards.addAll(loadedRewards);
                                System.out.println("EmptyActivity: Reloaded " + allRewards.size() + " rewards into allRewards list");
                            }
                        
                            hideLoadingState();
                        
                            if (totalRewards > 0) {
                                System.out.println("EmptyActivity: Updating UI with " + totalRewards + " rewards");
                            
                                // Force update both lists
                                updateAvailableRewards();
                                updateRedeemedRewards();
                            
                                // Force RecyclerView refresh
                                rvAvailableRewards.post(() -> {
                                    System.out.println("EmptyActivity: RecyclerView post - forcing layout");
                                    rvAvailableRewards.getAdapter().notifyDataSetChanged();
                                });
                            } else {
                                System.out.println("EmptyActivity: No rewards found, showing empty state");
                                // A successful reply with zero parsable rewards ends in the same
                                // empty state as an error.
                                showEmptyState();
                            }
                        
                            System.out.println("EmptyActivity: UI update completed");
                        });
                    } catch (Exception e) {
                        System.out.println("EmptyActivity: Exception parsing JSON: " + e.getMessage());
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            hideLoadingState();
                            Toast.makeText(EmptyActivity.this, 
                                "Error parsing rewards: " + e.getMessage(), 
                                Toast.LENGTH_LONG).show();
                            showEmptyState();
                        });
                    }
                    
                } catch (Exception e) {
                    System.out.println("EmptyActivity: Exception in onResponse: " + e.getMessage());
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        hideLoadingState();
                        Toast.makeText(EmptyActivity.this, 
                            "Error: " + e.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                        showEmptyState();
                    });
                }
            }
        });
    }
    
    /**
     * Update Available Rewards (viewed = false)
     */
    private void updateAvailableRewards() {
        // Rebuilt from allRewards on every call, skipping null entries; Available means isViewed()
        // is false.
        List<RewardHistoryItem> availableRewards = new ArrayList<>();
        for (RewardHistoryItem reward : allRewards) {
            if (reward != null && !reward.isViewed()) {
                availableRewards.add(reward);
            }
        }

        System.out.println("EmptyActivity: updateAvailableRewards - Available count: " + availableRewards.size() + ", Total: " + allRewards.size());
        System.out.println("EmptyActivity: RecyclerView visibility before: " + (rvAvailableRewards.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));

        // Always update adapter data first
        availableAdapter.updateData(availableRewards);

        // Only the list and its empty-text view are toggled here; whether this tab is shown at all
        // depends on contentAvailable.
        if (availableRewards.isEmpty()) {
            tvNoAvailableRewards.setText("No Available Rewards");
            tvNoAvailableRewards.setVisibility(View.VISIBLE);
            rvAvailableRewards.setVisibility(View.GONE);
            System.out.println("EmptyActivity: Showing 'No Available Rewards' message");
        } else {
            tvNoAvailableRewards.setVisibility(View.GONE);
            rvAvailableRewards.setVisibility(View.VISIBLE);
            System.out.println("EmptyActivity: Showing " + availableRewards.size() + " available rewards in RecyclerView");
            
            // Force RecyclerView to layout and draw
            rvAvailableRewards.invalidate();
            rvAvailableRewards.requestLayout();
        }

        System.out.println("EmptyActivity: RecyclerView visibility after: " + (rvAvailableRewards.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
        System.out.println("EmptyActivity: Adapter item count: " + availableAdapter.getItemCount());
    }

    /**
     * Update Redeemed Rewards (viewed = true)
     */
    private void updateRedeemedRewards() {
        // Mirror of updateAvailableRewards: it keeps only the non-null items whose isViewed() is
        // true.
        List<RewardHistoryItem> redeemedRewards = new ArrayList<>();
        for (RewardHistoryItem reward : allRewards) {
            if (reward != null && reward.isViewed()) {
                redeemedRewards.add(reward);
            }
        }

        System.out.println("EmptyActivity: updateRedeemedRewards - Redeemed count: " + redeemedRewards.size());

        // The adapter is updated before the visibility changes, as on the Available side.
        redeemedAdapter.updateData(redeemedRewards);

        if (redeemedRewards.isEmpty()) {
            tvNoRedeemedRewards.setText("No Redeemed Rewards");
            tvNoRedeemedRewards.setVisibility(View.VISIBLE);
            rvRedeemedRewards.setVisibility(View.GONE);
            System.out.println("EmptyActivity: Showing 'No Redeemed Rewards' message");
        } else {
            tvNoRedeemedRewards.setVisibility(View.GONE);
            rvRedeemedRewards.setVisibility(View.VISIBLE);
            System.out.println("EmptyActivity: Showing " + redeemedRewards.size() + " redeemed rewards in RecyclerView");
            
            // Force RecyclerView to layout and draw
            rvRedeemedRewards.invalidate();
            rvRedeemedRewards.requestLayout();
        }
        
        System.out.println("EmptyActivity: Redeemed adapter item count: " + redeemedAdapter.getItemCount());
    }
    
    /**
     * Show RewardDialog with reward details
     */
    private void showRewardDialog(RewardHistoryItem reward) {
        // Dismiss any dialog that is already showing
        if (rewardDialog != null && rewardDialog.isShowing()) {
            // Without this, the older dialog would stay on screen once the field points to the new
            // one.
            rewardDialog.dismiss();
        }
        
        // Create and show dialog
        rewardDialog = new RewardDialog(
            this,
            reward.getTitle(),
            reward.getMessage(),
            reward.getId(),
            reward.getNumber(),
            reward.getImage()
        );
        
        // Set listener to mark reward as viewed only if it's not already viewed
        if (!reward.isViewed()) {
            // Only unviewed rewards get this listener, so reopening a redeemed reward sends no
            // request. The list is reloaded once the mark request is answered.
            rewardDialog.setOnRewardViewedListener(rewardId -> {
                // Mark reward as viewed, then reload rewards to refresh the list
                markRewardAsViewed(rewardId);
            });
        }
        
        // No action needed when the dialog is dismissed
        rewardDialog.setOnRewardDismissedListener(rewardId -> {
        });
        
        // Opens the dialog built above, with the viewed listener attached only when the reward is
        // still unviewed.
        rewardDialog.show();
    }
    
    /**
     * Mark reward as viewed
     */
    private void markRewardAsViewed(int rewardId) {
        // With no session it returns silently, and no reload follows.
        String userId = sessionManager.getUserId();
        if (userId.isEmpty()) {
            return;
        }
        
        // Default client, without the 10-second timeouts used by loadRewardHistory.
        OkHttpClient client = new OkHttpClient();
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("user_id", userId);
        // Body is {"user_id": "<id>", "reward_id": <id>}.
        jsonBody.addProperty("reward_id", rewardId);
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        
        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.MARK_REWARD_VIEWED)
                .post(body)
                .build();
        
        // Both outcomes reload the full history, so the tabs reflect the server's state whether or
        // not the mark succeeded; the status code is not checked.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("EmptyActivity: Failed to mark reward as viewed: " + e.getMessage());
                runOnUiThread(() -> loadRewardHistory());
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so closing the response releases its connection.
                response.close();
                System.out.println("EmptyActivity: Reward marked as viewed");
                runOnUiThread(() -> loadRewardHistory());
            }
        });
    }
    
    /**
     * Show loading state
     */
    private void showLoadingState() {
        // Wrapped in runOnUiThread so it can be called from any thread.
        runOnUiThread(() -> {
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.VISIBLE);
            }
            rvAvailableRewards.setVisibility(View.GONE);
            rvRedeemedRewards.setVisibility(View.GONE);
            tvNoAvailableRewards.setVisibility(View.GONE);
            tvNoRedeemedRewards.setVisibility(View.GONE);
        });
    }
    
    /**
     * Hide loading state
     */
    private void hideLoadingState() {
        // Only the overlay is hidden; the update methods or showEmptyState decide what becomes
        // visible next.
        runOnUiThread(() -> {
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Show empty state with message
     */
    private void showEmptyState() {
        // Touches views without runOnUiThread, so it must run on the main thread; every caller
        // shown does.
        System.out.println("EmptyActivity: Showing empty state");
        
        // Clear all data
        allRewards.clear();
        availableAdapter.updateData(new ArrayList<>());
        redeemedAdapter.updateData(new ArrayList<>());
        
        // Hide RecyclerViews, show Text messages
        tvNoAvailableRewards.setText("No Available Rewards");
        tvNoAvailableRewards.setVisibility(View.VISIBLE);
        rvAvailableRewards.setVisibility(View.GONE);
        
        tvNoRedeemedRewards.setText("No Redeemed Rewards");
        
        // If we're on redeemed tab, show redeemed empty state
        if (contentRedeemed.getVisibility() == View.VISIBLE) {
            tvNoRedeemedRewards.setVisibility(View.VISIBLE);
            rvRedeemedRewards.setVisibility(View.GONE);
        } else {
            tvNoRedeemedRewards.setVisibility(View.GONE);
            rvRedeemedRewards.setVisibility(View.GONE);
        }
    }
}
