/*
 * Hosts the signed-in main screen: users without a session are sent to the login screen, and the
 * rest get a fragment container driven by a bottom navigation bar plus several background HTTP
 * checks against the app's server. Account status, pending rewards and new notifications are each
 * fetched with OkHttp and parsed with Gson on OkHttp's worker threads, then passed to the UI
 * thread with runOnUiThread wherever views, fragments or dialogs are touched. The Results tab is
 * gated by a countdown request that shows either a live-draw dialog or the results fragment. The
 * flags isBanned, isShowingResults and currentFragmentId link the navigation listener, back
 * handling, the countdown check and the ban dialog. Notification polling starts in onCreate and
 * onResume and stops in onPause.
 */
package com.garvinor.magnum4d;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Single activity whose fragment container and bottom bar form the logged-in shell; the fields
 * below only matter once the login check in onCreate has passed.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the login check, so it is set even on the path that finishes and
     * goes to the login screen.
     */
    private SessionManager sessionManager;
    /**
     * Menu id of the tab last tapped. The back handler compares it with nav_home to choose between
     * going home and the exit prompt. It is also set for Results when the countdown dialog appears
     * instead of results.
     */
    private int currentFragmentId = R.id.nav_home;
    /**
     * True for two seconds after the first back press on the home tab; a second press in that
     * window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set to true only by showResultsFragment, and cleared by every other tab, by goToHomeFragment
     * and by the active-countdown branch. While true, checkCountdownAndShowResults returns without
     * making a request.
     */
    private boolean isShowingResults = false;
    /**
     * Built once from the session values read the first time home is selected, then reused on
     * later home selections with those same arguments.
     */
    private HomeFragment homeFragment;
    /**
     * Points at the most recent reward dialog; checkPendingReward skips its request while this
     * dialog is showing, so rewards do not stack.
     */
    private RewardDialog rewardDialog;
    /**
     * Kept so a repeated ban result updates the visible dialog's text instead of opening a second
     * one, and so logoutUser can detach its re-show listener.
     */
    private Dialog banDialog;
    /**
     * Once showBanDialog sets it, the navigation listener refuses every tab until logoutUser
     * clears it.
     */
    private boolean isBanned = false;
    /**
     * Request code passed to requestPermissions for the notification permission.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1002;
    /**
     * Main-looper handler for the notification poll, created lazily on the first start.
     */
    private Handler notificationHandler;
    /**
     * Self-rescheduling poll task, created once and reused so removeCallbacks can find and cancel
     * the exact instance that was posted.
     */
    private Runnable notificationRunnable;
    /**
     * Delay between one poll and the next, in milliseconds.
     */
    private static final long NOTIFICATION_POLL_INTERVAL_MS = 30000L; // 30 seconds

    /**
     * Order matters here. The secure window flag and the permission prompt come before the login
     * check. Everything after the check (navigation, status and reward checks, polling) runs only
     * for a signed-in session, because the logged-out path returns right after finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // Prevent screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Request notification permission
        requestNotificationPermission();

        // Reset results flag on app start
        isShowingResults = false;

        sessionManager = new SessionManager(this);

        // With no session, the login activity becomes the root of a new task that clears this one,
        // and onCreate returns before any views are wired or network calls are made.
        if (!sessionManager.isLoggedIn()) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // The listener must exist before setSelectedItemId below, because selecting nav_home is
        // what loads the home fragment.
        setupBottomNavigation();
        setupBackPressHandler();

        // Set initial selection, which loads the home fragment through the listener
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setSelectedItemId(R.id.nav_home);

        // Show icons with their own colors instead of a tint
        bottomNav.setItemIconTintList(null);

        // Check user status immediately on startup
        checkUserStatus();

        // Check for pending reward
        checkPendingReward();
        // onResume runs right after this and removes the same runnable before posting it again, so
        // the two start calls leave one polling chain, not two.
        startNotificationPolling();
    }

    /**
     * Repeats the status and reward checks each time the activity returns to the foreground, so a
     * ban, deletion or new reward set while away is picked up. Polling restarts here because
     * onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refresh user status when returning to activity
        if (sessionManager != null && sessionManager.isLoggedIn()) {
            checkUserStatus();
            checkPendingReward();
        }
        startNotificationPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes pending polls so none are scheduled while paused; a request already in flight
        // still completes and may post a notification.
        stopNotificationPolling();
    }

    /**
     * Installs the one tab listener: returning false refuses a selection, returning true accepts
     * it. Results is handled by the countdown check rather than by a fragment swap here.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);

        bottomNav.setOnItemSelectedListener(item -> {
            // While banned, every tap returns false, so the highlighted item does not change and
            // no fragment is swapped.
            if (isBanned) { // when banned
                return false;
            }

            int id = item.getItemId();
            // Recorded before the Results branch, so back from the Results tab (or its countdown
            // dialog state) goes home rather than showing the exit prompt.
            currentFragmentId = id;

            // Intercept Results tab selection
            if (id == R.id.nav_results) {
                // Returning true highlights Results while the countdown request is still in
                // flight; any fragment swap happens later from that request's callback.
                checkCountdownAndShowResults();
                return true;
            }

            // Each non-Results tab clears isShowingResults, so the next Results tap repeats the
            // countdown check.
            Fragment selectedFragment;
            if (id == R.id.nav_scan) {
                // Scan, tickets and account get a new fragment on every selection; only home is
                // cached.
                selectedFragment = new ScanFragment();
                isShowingResults = false;
            } else if (id == R.id.nav_tickets) {
                selectedFragment = new TicketsFragment();
                isShowingResults = false;
            } else if (id == R.id.nav_account) {
                selectedFragment = new AccountFragment();
                isShowingResults = false;
            } else {
                // Home - pass user data from sessionManager
                isShowingResults = false;

                // Get user data from SessionManager and pass to fragment
                String userId = sessionManager.getUserId();
                String phone = sessionManager.getPhone();
                String fullName = sessionManager.getFullName();
                String balance = sessionManager.getBalance();

                // Writes the session's id, phone, name and balance to standard output on every
                // home selection.
                System.out.println("MainActivity Session Data - UserID: " + userId +
                        ", Phone: " + phone + ", Name: " + fullName +
                        ", Balance: " + balance);

                // Create fragment with arguments
                if (homeFragment == null) {
                    // The session values are baked into the fragment's arguments only on this
                    // first creation.
                    homeFragment = HomeFragment.newInstance(userId, phone, fullName, balance);
                }
                selectedFragment = homeFragment;
            }

            // replace drops whatever fragment the container held before.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, selectedFragment)
                    .commit();

            return true;
        });
    }

    /**
     * Starts or restarts polling: the first fetch runs as soon as the main looper reaches it, then
     * one runs every NOTIFICATION_POLL_INTERVAL_MS.
     */
    private void startNotificationPolling() {
        if (notificationHandler == null) {
            notificationHandler = new Handler(Looper.getMainLooper());
        }

        if (notificationRunnable == null) {
            notificationRunnable = new Runnable() {
                @Override
                public void run() {
                    // The task reschedules itself only while a session exists, so after logout the
                    // chain ends at its next run without needing stopNotificationPolling.
                    if (sessionManager != null && sessionManager.isLoggedIn()) {
                        fetchLatestNotificationAndNotify();
                        notificationHandler.postDelayed(this, NOTIFICATION_POLL_INTERVAL_MS);
                    }
                }
            };
        }

        // Avoid duplicate scheduling
        notificationHandler.removeCallbacks(notificationRunnable);
        // post rather than postDelayed, so each resume checks for notifications right away.
        notificationHandler.post(notificationRunnable);
    }

    private void stopNotificationPolling() {
        if (notificationHandler != null && notificationRunnable != null) {
            // Only pending runs are cancelled; the handler and runnable are kept for the next
            // start.
            notificationHandler.removeCallbacks(notificationRunnable);
        }
    }

    /**
     * Asks the server for the user's notifications and turns the first entry into a system
     * notification if its id is above the stored last id. For example, with 7 stored and a first
     * entry of id 9, it stores 9 and notifies; a later poll that still returns 9 first does
     * nothing.
     */
    private void fetchLatestNotificationAndNotify() {
        String userId = sessionManager.getUserId();
        // With no user id no request is sent, though the polling chain keeps rescheduling.
        if (userId == null || userId.isEmpty()) return;

        // A new client per poll, with connect, read and write each capped at 8 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .build();

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("user_id", userId);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonBody.toString()
        );

        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.GET_USER_NOTIFICATIONS)
                .post(body)
                .build();

        // enqueue runs the call on OkHttp's dispatcher; both callbacks run on that worker thread,
        // including the notification post below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // silently ignore; we'll try again on next poll
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and dropped; the next poll tries again.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String resp = response.body().string();
                try {
                    Gson gson = new Gson();
                    JsonObject obj = gson.fromJson(resp, JsonObject.class);
                    // The reply must look like {"success": true, "notifications": [...]}. Invalid
                    // JSON or wrong field types throw and are swallowed by the catch below, so
                    // nothing is shown.
                    if (obj != null && obj.has("success") && obj.get("success").getAsBoolean()
                            && obj.has("notifications") && obj.get("notifications").isJsonArray()) {
                        JsonArray arr = obj.getAsJsonArray("notifications");
                        if (arr.size() > 0) {
                            // Only element 0 is read; any other entries in the same reply never
                            // produce a notification.
                            JsonObject latest = arr.get(0).getAsJsonObject();
                            // A missing id falls back to 0, a missing title to "Notification" and
                            // a missing message to an empty string.
                            int id = latest.has("id") ? latest.get("id").getAsInt() : 0;
                            String title = latest.has("title") ? latest.get("title").getAsString() : "Notification";
                            String message = latest.has("message") ? latest.get("message").getAsString() : "";

                            int lastSeen = sessionManager.getLastNotificationId();
                            if (id > lastSeen) {
                                // The id is stored before the notification is built, so a failure
                                // while showing it does not repeat the same notification on the
                                // next poll.
                                sessionManager.setLastNotificationId(id);
                                // Build PendingIntent to open NotificationActivity
                                Intent i = new Intent(MainActivity.this, NotificationActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // A fixed request code with FLAG_UPDATE_CURRENT reuses one
                                // PendingIntent for every notification. FLAG_IMMUTABLE states the
                                // mutability that Android 12 and later require.
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        MainActivity.this,
                                        101,
                                        i,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                );
                                NotificationHelper.showNotification(MainActivity.this, title, message, pendingIntent);
                            }
                        }
                    }
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * From any tab but home, back returns to home. On home, the first press shows a toast and arms
     * a two-second window, and a second press within it finishes the activity.
     */
    private void setupBackPressHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (currentFragmentId != R.id.nav_home) {
                    goToHomeFragment();
                } else {
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }

                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(MainActivity.this, "Press back again to exit", Toast.LENGTH_SHORT).show();

                    // Clears the flag after 2000 ms, so a later single press only shows the toast
                    // again.
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        };

        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Selecting nav_home goes through the listener, which swaps in the cached home fragment. The
     * assignment afterwards sets currentFragmentId to home even when the listener refuses the
     * selection, as it does while banned.
     */
    private void goToHomeFragment() {
        isShowingResults = false;
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setSelectedItemId(R.id.nav_home);
        currentFragmentId = R.id.nav_home;
    }

    /**
     * Decides what the Results tab shows by fetching the countdown state. An active, unexpired
     * countdown opens the live-draw dialog. A network failure, a non-2xx reply, a reply without
     * success true, missing countdown fields, or an inactive or expired countdown all lead to
     * showResultsFragment.
     */
    private void checkCountdownAndShowResults() {
        System.out.println("MainActivity: checkCountdownAndShowResults called");

        // If already showing results, don't check again
        if (isShowingResults) {
            System.out.println("MainActivity: Already showing results, skipping countdown check");
            // isShowingResults means a ResultsFragment is already in the container, so no request
            // is needed.
            return;
        }

        // Plain GET with OkHttp's default client settings.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + "get_countdown.php")
                .build();

        // Both callbacks run on a worker thread, and each path switches to the UI thread before
        // touching dialogs or fragments.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure, show results directly
                runOnUiThread(() -> showResultsFragment());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Gson gson = new Gson();
                    // Parsing happens on the worker thread; only the decision and the UI work run
                    // inside runOnUiThread.
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);

                    runOnUiThread(() -> {
                        if (jsonResponse != null && jsonResponse.has("success")
                                && jsonResponse.get("success").getAsBoolean()) {
                            JsonObject countdown = jsonResponse.getAsJsonObject("countdown");

                            // Check if countdown data exists
                            if (countdown == null || !countdown.has("is_active") ||
                                    !countdown.has("is_expired") || !countdown.has("time_remaining")) {
                                // All three fields must be present; otherwise results are shown
                                // without judging the countdown.
                                System.out.println("MainActivity: Invalid countdown data, showing results directly");
                                showResultsFragment();
                                return;
                            }

                            boolean isActive = countdown.get("is_active").getAsBoolean();
                            boolean isExpired = countdown.get("is_expired").getAsBoolean();
                            // time_remaining (in seconds) is only logged here; the dialog is not
                            // given it.
                            long timeRemaining = countdown.get("time_remaining").getAsLong();

                            System.out.println("MainActivity: Countdown data - isActive: " + isActive + ", isExpired: " + isExpired + ", timeRemaining: " + timeRemaining + " seconds");

                            // Check if countdown is active
                            if (isActive && !isExpired) {
                                // For example, is_active true with is_expired false lands here,
                                // while is_active true with is_expired true goes to the else
                                // branch and shows results.
                                System.out.println("MainActivity: Countdown active, showing countdown dialog");
                                System.out.println("MainActivity: Time remaining: " + timeRemaining + " seconds");
                                isShowingResults = false; // Not showing results yet

                                // Show countdown dialog
                                LiveDrawDialog liveDrawDialog = new LiveDrawDialog(MainActivity.this,
                                        () -> goToHomeFragment());
                                // Closing the dialog through its callback returns to the home tab;
                                // this path never swaps in a results fragment.
                                liveDrawDialog.show();
                            } else {
                                System.out.println("MainActivity: Countdown inactive/expired, showing results directly");
                                System.out.println("MainActivity: Reason - isActive: " + isActive + ", isExpired: " + isExpired);
                                // Countdown is inactive or expired - show results immediately
                                showResultsFragment();
                            }
                        } else {
                            System.out.println("MainActivity: No countdown data, showing results directly");
                            // No countdown data - show results immediately
                            showResultsFragment();
                        }
                    });
                } else {
                    // The error body is closed before falling back to showing results.
                    response.close();
                    runOnUiThread(() -> {
                        // On response error, show results directly
                        showResultsFragment();
                    });
                }
            }
        });
    }

    /**
     * Swaps in a new ResultsFragment unless one already occupies the container, then highlights
     * the Results tab.
     */
    public void showResultsFragment() {
        System.out.println("MainActivity: showResultsFragment called");

        // Check if ResultsFragment is already showing
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment instanceof ResultsFragment) {
            System.out.println("MainActivity: ResultsFragment already showing, skipping replacement");
            // Just update the navigation
            BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
            bottomNav.setSelectedItemId(R.id.nav_results);
            return;
        }

        // Create ResultsFragment without any arguments
        isShowingResults = true; // Set flag when showing results
        ResultsFragment resultsFragment = new ResultsFragment();

        System.out.println("MainActivity: Creating ResultsFragment with cached data");

        // Replace fragment; the countdown reply may come after the app went to the background
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, resultsFragment)
                .commitAllowingStateLoss();

        // Update navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setSelectedItemId(R.id.nav_results);

        System.out.println("MainActivity: ResultsFragment displayed");
    }

    // Method to check user status
    private void checkUserStatus() {
        // The user is identified by user_id when present, otherwise by phone, and no request is
        // made if both are empty. A 404 or a status of "deleted" logs out, "banned" opens the ban
        // dialog, and any other status does nothing. Network failures are only logged, so the
        // session survives an unreachable server.
        String userId = sessionManager.getUserId();
        String phone = sessionManager.getPhone();

        // If both userId and phone are empty, user is already logged out
        if (userId.isEmpty() && phone.isEmpty()) {
            return;
        }

        OkHttpClient client = new OkHttpClient();

        // Create JSON object for request body
        JsonObject jsonBody = new JsonObject();

        // Try with user_id first, then phone as fallback
        if (!userId.isEmpty()) {
            jsonBody.addProperty("user_id", userId);
        } else {
            jsonBody.addProperty("phone", phone);
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonBody.toString()
        );

        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.CHECK_USER_STATUS)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("MainActivity: User status check failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the body so the code is still available in the catch below.
                final int responseCode = response.code();

                // Check for 404 first (user not found)
                if (responseCode == 404) {
                    response.close();
                    runOnUiThread(() -> {
                        logoutUser("");
                    });
                    return;
                }

                // Other error codes still reach parsing, so an error body that carries a status
                // field is acted on like a success reply.
                String responseBody = response.body().string();
                Gson gson = new Gson();
                try {
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                    // An empty body parses to null and the has call then throws, which lands in
                    // the catch below.
                    final String status = jsonResponse.has("status") ? jsonResponse.get("status").getAsString() : "";

                    runOnUiThread(() -> {
                        if ("deleted".equals(status)) {
                            logoutUser("");
                        } else if ("banned".equals(status)) {
                            // The default text is used when the reply has no ban_message.
                            String message = jsonResponse.has("ban_message")
                                    ? jsonResponse.get("ban_message").getAsString()
                                    : "You have been blocked by the administrator.";
                            showBanDialog(message);
                        }
                        // Active users continue normally, no action needed
                    });
                } catch (Exception e) {
                    System.out.println("MainActivity: Error parsing user status: " + e.getMessage());
                    if (responseCode == 404) {
                        runOnUiThread(() -> {
                            logoutUser("");
                        });
                    }
                }
            }
        });
    }

    // Method to check for pending rewards
    private void checkPendingReward() {
        // Asks for one pending reward and shows it in a RewardDialog. Nothing is requested without
        // a user id or while a reward dialog is on screen. The server is told about the reward
        // only through the dialog's viewed callback.
        String userId = sessionManager.getUserId();
        if (userId.isEmpty()) return;

        // Don't check if reward dialog is already showing
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return;
        }

        // Connect, read and write are each capped at 5 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("user_id", userId);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonBody.toString()
        );

        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.GET_PENDING_REWARD)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("MainActivity: Reward check failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Gson gson = new Gson();

                    try {
                        JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);

                        System.out.println("MainActivity: Reward API response: " + jsonResponse.toString());

                        // A missing success or has_reward flag counts as false.
                        boolean success = jsonResponse.has("success") && jsonResponse.get("success").getAsBoolean();
                        boolean hasReward = jsonResponse.has("has_reward") && jsonResponse.get("has_reward").getAsBoolean();

                        System.out.println("MainActivity: Reward check - success: " + success + ", has_reward: " + hasReward);

                        if (success && hasReward) {
                            // A missing reward object or id throws here and reaches the catch
                            // below, which only logs.
                            JsonObject reward = jsonResponse.getAsJsonObject("reward");

                            // Effectively final for use in the UI-thread lambda
                            final int rewardId = reward.get("id").getAsInt();
                            final String title = reward.has("title") ? reward.get("title").getAsString() : "Congratulations";
                            final String message = reward.has("message") ? reward.get("message").getAsString() : "";
                            // number and image are null when absent or JSON null, and RewardDialog
                            // receives them as null.
                            final String number = reward.has("number") && !reward.get("number").isJsonNull()
                                    ? reward.get("number").getAsString() : null;
                            final String image = reward.has("image") && !reward.get("image").isJsonNull()
                                    ? reward.get("image").getAsString() : null;

                            System.out.println("MainActivity: Showing reward dialog - ID: " + rewardId + ", Title: " + title);

                            // The dialog is created and shown on the UI thread; the values were
                            // parsed on the worker thread.
                            runOnUiThread(() -> {
                                showRewardDialog(title, message, rewardId, number, image);
                            });
                        } else {
                            System.out.println("MainActivity: No pending reward found");
                        }
                    } catch (Exception e) {
                        System.out.println("MainActivity: Error parsing reward response: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Dismisses any visible reward dialog before creating the new one, so one is on screen at a
     * time and the field points at the latest.
     */
    private void showRewardDialog(String title, String message, int rewardId, String number, String image) {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }

        // Create dialog with all 5 parameters
        rewardDialog = new RewardDialog(MainActivity.this, title, message, rewardId, number, image);

        // Set listeners
        rewardDialog.setOnRewardViewedListener(viewedRewardId -> {
            // Mark the reward as viewed in the backend
            markRewardAsViewed(viewedRewardId);
        });

        // Dismissing does nothing; only the viewed callback reports to the server.
        rewardDialog.setOnRewardDismissedListener(dismissedRewardId -> {
            // Nothing to do on dismiss
        });

        // Show the dialog
        rewardDialog.show();
    }

    // Marks the reward as viewed in the backend
    private void markRewardAsViewed(int rewardId) {
        // POSTs the reward id once. The result is only logged, and nothing is retried on failure.
        OkHttpClient client = new OkHttpClient();

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("reward_id", rewardId);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonBody.toString()
        );

        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.MARK_REWARD_VIEWED)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("MainActivity: Failed to mark reward as viewed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection; isSuccessful only reads the status code, which
                // stays available after close.
                response.close();
                if (response.isSuccessful()) {
                    System.out.println("MainActivity: Reward marked as viewed successfully");
                }
            }
        });
    }

    // Method to show ban dialog
    private void showBanDialog(String banMessage) {
        // Disable all navigation and interactions
        isBanned = true;
        // Locks the screen for a banned user: isBanned makes the tab listener refuse selections,
        // the bottom bar and each of its items are disabled, and a non-cancelable dialog shows the
        // server's message. A call while the dialog is visible only updates its text. The dismiss
        // listener calls this method again, so leaving the ban state goes through logoutUser,
        // which detaches that listener first.
        findViewById(R.id.fragment_container).setEnabled(false);
        findViewById(R.id.fragment_container).setClickable(false);

        // Disable bottom navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        if (bottomNav != null) {
            bottomNav.setEnabled(false);
            // Disable all menu items
            for (int i = 0; i < bottomNav.getMenu().size(); i++) {
                bottomNav.getMenu().getItem(i).setEnabled(false);
            }
        }

        // If dialog already showing, update message and return
        if (banDialog != null && banDialog.isShowing()) {
            TextView tvMessage = banDialog.findViewById(R.id.tvBanMessage);
            if (tvMessage != null) {
                tvMessage.setText(banMessage);
            }
            return;
        }

        // Create new dialog
        banDialog = new Dialog(this);
        banDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        banDialog.setContentView(R.layout.dialog_ban);
        banDialog.setCancelable(false);
        banDialog.setCanceledOnTouchOutside(false);

        // Set views
        LinearLayout banLayout = banDialog.findViewById(R.id.llBanDialog);
        TextView tvTitle = banDialog.findViewById(R.id.tvBanTitle);
        TextView tvMessage = banDialog.findViewById(R.id.tvBanMessage);

        // Set message from API
        if (tvTitle != null) {
            tvTitle.setText("Account Notice");
        }
        if (tvMessage != null) {
            tvMessage.setText(banMessage);
        }

        // Prevent dismiss on any interaction
        banDialog.setOnDismissListener(dialog -> {
            // Reshow dialog if dismissed somehow
            if (!isFinishing()) {
                // The old dialog is no longer showing, so this builds a new one with the message
                // captured when the listener was attached.
                showBanDialog(banMessage);
            }
        });

        // Set window attributes
        Window window = banDialog.getWindow();
        if (window != null) {
            // Full width, content height, with the default window background replaced by a
            // transparent one behind the custom layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        banDialog.show();
    }

    private void logoutUser(String message) {
        // Dismiss ban dialog if showing
        if (banDialog != null) {
            // Must come before dismiss; with the listener attached, dismissing would call
            // showBanDialog and reopen the dialog.
            banDialog.setOnDismissListener(null); // Remove listener to prevent reshow
            if (banDialog.isShowing()) {
                banDialog.dismiss();
            }
            banDialog = null;
        }

        // Reset banned flag
        isBanned = false;

        // The session is cleared before the login activity starts, as the root of a new task that
        // clears this one.
        sessionManager.logout();

        // Navigate to login screen
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * On API 33 and above, notifications need a runtime permission, so an explanation is shown
     * first when it is not yet granted; older versions skip this.
     */
    private void requestNotificationPermission() {
        // For Android 13+ (API 33) request notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Show explanation dialog before requesting permission
                showPermissionExplanationDialog();
            }
        }
    }

    private void showPermissionExplanationDialog() {
        // Non-cancelable with a single Allow button, so the user can only continue to the system
        // permission prompt, where they may still deny it.
        new AlertDialog.Builder(this)
                .setTitle("🔔 Notification Permission")
                .setMessage("Magnum4D needs notification permission to send you " +
                        "Update or New Reward notification.")
                .setPositiveButton("Allow", (dialog, which) -> {
                    // Request permission
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NOTIFICATION_PERMISSION_REQUEST_CODE
                    );
                })
                .setCancelable(false)
                .show();
    }
}
