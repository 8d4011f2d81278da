/*
 * Runs the app's home screen: it shows the signed-in user's name and phone, a balance revealed
 * only on tap, a circular profile picture, recent payments, a banner slider, an optional countdown
 * and a list of amount packages to pick from. onCreate copies the four launch arguments into
 * fields. onCreateView binds the views, then starts several independent network loads. Their
 * callbacks return to the main thread through runOnUiThread and give up when getActivity() is
 * null. The balance label's text doubles as its state, and package handling runs in order: check
 * for an existing choice, list the packages, then POST the one the user picks.
 */
package com.garvinor.magnum4d;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between the launch-argument fields, which callbacks read when building requests,
 * and view references rebound on each onCreateView, so a callback writes to whichever views are
 * bound when it runs.
 */
public class HomeFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a value must be read under the key it was
     * written with, or its field stays null.
     */
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_PHONE = "phone";
    private static final String ARG_FULL_NAME = "full_name";
    private static final String ARG_BALANCE = "balance";

    /**
     * Launch values, any of which may be null when the argument is absent. userId is preferred
     * over phone for user lookups, and balance is overwritten after each successful balance fetch.
     */
    private String userId;
    private String phone;
    private String fullName;
    private String balance;
    
    // Balance tap-to-show functionality
    private boolean isRefreshing = false; // Flag to prevent overlapping operations

    /**
     * Bound in onCreateView; tvUserBalance is also the tap target whose current text decides
     * whether a tap starts a fetch.
     */
    private TextView tvUserName, tvUserPhone, tvUserBalance;
    private LinearLayout userProfile;
    private View llScanAction, llTicketsAction, llResultsAction, llinspirations;
    private ImageView ivProfilePicture;
    private RecyclerView rvRecentActivity;
    private View llNoActivity;
    /**
     * paymentHistoryList is the list handed to the adapter at construction; loadPaymentHistory
     * refills this same instance in place and then notifies the adapter.
     */
    private PaymentHistoryAdapter paymentHistoryAdapter;
    private List<PaymentHistoryItem> paymentHistoryList;
    ImageSlider imageSlider;
    
    // Countdown components
    private LinearLayout llCountdownSection;
    private TextView tvCountdownDays, tvCountdownHours, tvCountdownMinutes, tvCountdownSeconds;
    /**
     * startCountdownTimer cancels any previous timer before replacing it, and onDestroy cancels
     * the last one, so only one timer ticks at a time.
     */
    private CountDownTimer countDownTimer;
    
    // Store previous countdown values for animation detection
    private int prevDays = -1;
    /**
     * -1 marks a unit with no digit written yet, which makes updateCountdownWithAnimation set the
     * text directly instead of sliding it; startCountdownTimer and onFinish both reset all four to
     * -1.
     */
    private int prevHours = -1;
    private int prevMinutes = -1;
    private int prevSeconds = -1;
    
    // Amount Packages
    private RecyclerView rvAmountPackages;
    /**
     * amountPackages is the list given to the adapter at construction; loadPackagesFromAPI clears
     * and refills it on the main thread.
     */
    private AmountPackageAdapter amountPackageAdapter;
    private List<AmountPackage> amountPackages;
    /**
     * The package area has three visible states: loading, list shown inside llPackagesSection, or
     * error. The methods below switch between them and null-check each of these views before use.
     */
    private LinearLayout llPackagesSection;
    private LinearLayout llPackagesLoading;
    private LinearLayout llPackagesError;
    private Button btnRetryPackages;
    
    // Profile update receiver
    private BroadcastReceiver profileUpdateReceiver;

    // Refresh system completely disabled - no automatic background refresh
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    private static final long REFRESH_INTERVAL = 10000; // 10 seconds

    /**
     * Packs the four values into the arguments Bundle so onCreate can read them; arguments set
     * this way are restored by the framework when it re-creates the fragment, unlike constructor
     * parameters.
     */
    public static HomeFragment newInstance(String userId, String phone, String fullName, String balance) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_FULL_NAME, fullName);
        args.putString(ARG_BALANCE, balance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the launch arguments into fields before any view exists, so onCreateView and every
     * later request can read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null; loadUserData, loadPaymentHistory and the
        // package loads then skip their network calls, and a balance tap only shows a toast.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
            phone = getArguments().getString(ARG_PHONE);
            fullName = getArguments().getString(ARG_FULL_NAME);
            balance = getArguments().getString(ARG_BALANCE);
            
            // Debug logging for arguments
            System.out.println("HomeFragment Arguments - UserID: " + userId + ", Phone: " + phone + 
                             ", Name: " + fullName + ", Balance: " + balance);
        } else {
            System.out.println("HomeFragment: No arguments received");
        }
    }

    

    /**
     * Binds every view first, then wires listeners and starts loads; the order matters because
     * each setup method reads the fields bound above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        tvUserName = view.findViewById(R.id.tvUserName);
        tvUserPhone = view.findViewById(R.id.tvUserPhone);
        tvUserBalance = view.findViewById(R.id.userBalance);
        ivProfilePicture = view.findViewById(R.id.ivProfilePicture);
        userProfile = view.findViewById(R.id.userProfile);

        llScanAction = view.findViewById(R.id.llScanAction);
        llTicketsAction = view.findViewById(R.id.llTicketsAction);
        llResultsAction = view.findViewById(R.id.llResultsAction);
        llinspirations = view.findViewById(R.id.llinspirations);
        rvRecentActivity = view.findViewById(R.id.rvRecentActivity);
        llNoActivity = view.findViewById(R.id.llNoActivity);

        // Initialize RecyclerView and adapter
        paymentHistoryList = new ArrayList<>();
        paymentHistoryAdapter = new PaymentHistoryAdapter(getContext(), paymentHistoryList);
        rvRecentActivity.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecentActivity.setAdapter(paymentHistoryAdapter);
        
        imageSlider = view.findViewById(R.id.image_slider);
        
        // Initialize countdown components
        llCountdownSection = view.findViewById(R.id.llCountdownSection);
        tvCountdownDays = view.findViewById(R.id.tvCountdownDays);
        tvCountdownHours = view.findViewById(R.id.tvCountdownHours);
        tvCountdownMinutes = view.findViewById(R.id.tvCountdownMinutes);
        tvCountdownSeconds = view.findViewById(R.id.tvCountdownSeconds);
        
        // Initialize Amount Packages components
        rvAmountPackages = view.findViewById(R.id.rvAmountPackages);
        llPackagesSection = view.findViewById(R.id.llPackagesSection);
        llPackagesLoading = view.findViewById(R.id.llPackagesLoading);
        llPackagesError = view.findViewById(R.id.llPackagesError);
        btnRetryPackages = view.findViewById(R.id.btnRetryPackages);
        
        // Setup Amount Packages RecyclerView
        amountPackages = new ArrayList<>();
        // Tapping a package row calls setUserPackage with that package; the position argument is
        // not used here.
        amountPackageAdapter = new AmountPackageAdapter(amountPackages, (pkg, position) -> {
            // Set the selected package for the user
            setUserPackage(pkg);
        });
        
        // These package views are null-checked here and at every later use, so the screen still
        // works if findViewById returns null for any of them.
        if (rvAmountPackages != null) {
            rvAmountPackages.setLayoutManager(new LinearLayoutManager(getContext()));
            rvAmountPackages.setAdapter(amountPackageAdapter);
            rvAmountPackages.setHasFixedSize(true);
        }
        
        // Setup retry button
        if (btnRetryPackages != null) {
            // Retry goes through loadAmountPackages, so it re-checks whether a package was already
            // chosen before listing packages again.
            btnRetryPackages.setOnClickListener(v -> loadAmountPackages());
        }
        
        // bannerSlider needs imageSlider, bound above.
        bannerSlider();

        // loadUserData writes the "Tap to balance" text that the listener from setupBalanceTap
        // compares against. loadPaymentHistory, loadCountdown and loadAmountPackages each start an
        // asynchronous request, and their results can arrive in any order.
        loadUserData();
        setupQuickActions();
        
        // Setup balance tap functionality
        setupBalanceTap();
        
        // Balance refresh is disabled - balance shown on demand only
        startBalanceRefresh();
        
        // Load profile picture
        loadProfilePicture();
        
        // Setup profile update receiver
        setupProfileUpdateReceiver();
        
        // Load payment history (recent activity)
        loadPaymentHistory();
        
        // Load countdown
        loadCountdown();
        
        // Load amount packages
        loadAmountPackages();

        return view;
    }

    /**
     * Called from onCreateView and again after a package is set. Each call resets the balance
     * label to its idle text, reissues fetchUserData (with its loading dialog) when a phone is
     * known, queues the results load again and replaces the profile click listener.
     */
    private void loadUserData() {
        // A null or empty value leaves whatever text the layout already holds.
        if (fullName != null && !fullName.isEmpty()) {
            tvUserName.setText(fullName);
        }

        if (phone != null && !phone.isEmpty()) {
            tvUserPhone.setText(phone);
        }

        // Set default balance text and styling
        tvUserBalance.setText("Tap to balance");
        tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));

        // Fetch fresh user data from API and cache it (always make API call for fresh data)
        if (phone != null && !phone.isEmpty()) {
            // The call is gated on phone, although fetchUserData itself sends userId when one is
            // present; with an id but no phone, the name is not refreshed.
            fetchUserData(tvUserName, tvUserPhone);
        }
        
        // Load results in background for caching (for offline access)
        loadResultsInBackground();

        // Selects the account item of the activity's bottom navigation, which fires that view's
        // selection listener just as a user tap would. The hosting activity must contain a view
        // with id bottom_navigation, or findViewById returns null here.
        userProfile.setOnClickListener(v -> {
            if (getActivity() != null) {
                BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
                bottomNav.setSelectedItemId(R.id.nav_account);
            }
        });
    }
    
    private void loadResultsInBackground() {
        // Load results silently in background for caching (for offline access)
        Log.d("HomeFragment", "Loading results in background for caching");
        // Hands the fragment's context and false to the shared ResultsManager instance; nothing in
        // this fragment waits for or reads what it loads.
        ResultsManager.getInstance().loadResults(getContext(), false);
    }

    /**
     * Wires the four shortcut tiles: three start an activity and one switches the bottom
     * navigation to the tickets tab. Each listener does nothing when getActivity() is null.
     */
    private void setupQuickActions() {
        llScanAction.setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), EmptyActivity.class);
                startActivity(intent);
            }
        });

        llTicketsAction.setOnClickListener(v -> {
            if (getActivity() != null) {
                // Same precondition as the profile click: bottom_navigation must exist in the
                // activity layout.
                BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
                bottomNav.setSelectedItemId(R.id.nav_tickets);
            }
        });

        llResultsAction.setOnClickListener(v -> {
            if (getActivity() != null) {
                // Open WebActivity
                Intent intent = new Intent(getActivity(), WebActivity.class);
                startActivity(intent);
            }
        });

        llinspirations.setOnClickListener(v -> {
            if (getActivity() != null) {
                // Open InspirationsActivity
                Intent intent = new Intent(getActivity(), InspirationsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs when the view goes away while the fragment object may live on. The receiver and the
     * balance pulse belong to the view and are stopped here, whereas the countdown timer is
     * cancelled only in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered with each new view in onCreateView
        if (profileUpdateReceiver != null && getContext() != null) {
            // Pairing this unregister with the registration keeps one live receiver per view;
            // without it, every new view would add another receiver that reloads the picture into
            // old view references.
            getContext().unregisterReceiver(profileUpdateReceiver);
        }
        // Stop background refresh when fragment is destroyed
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        // Stop any running animations
        stopBalanceLoadingAnimation();
    }
    
    /**
     * Start balance refresh - COMPLETELY DISABLED
     * No automatic background refresh - balance only updates on demand
     */
    private void startBalanceRefresh() {
        // Updates are completely disabled - do nothing
        System.out.println("Balance refresh system disabled - balance shown on demand only");
    }
    
    /**
     * Balance refresh on tab switch - disabled
     */
    public void refreshBalanceOnTabSwitch() {
        // Tab switch no longer triggers balance refresh - tap to show instead
        // Do nothing
    }
    
    /**
     * Refresh balance with loading indicator - disabled
     */
    public void refreshBalanceWithLoading(TextView tvUserBalance) {
        // Disabled - tap-to-show doesn't auto-refresh
        // Do nothing
    }
    
    /**
     * Silent balance refresh - disabled
     */
    public void refreshBalanceSilently(TextView tvUserBalance) {
        // Disabled - tap-to-show doesn't auto-refresh
        // Do nothing
    }
    
    /**
     * Setup balance tap functionality
     * When user taps on balance text, show loading animation and fetch balance
     */
    private void setupBalanceTap() {
        // The label text acts as state: "Tap to balance" means idle, while "Loading..." or a shown
        // amount makes taps do nothing, so a second tap cannot start an overlapping fetch. Any
        // change to the idle text must be made everywhere it is set or compared.
        tvUserBalance.setOnClickListener(v -> {
            if (tvUserBalance.getText().toString().equals("Tap to balance")) {
                startBalanceLoadingAnimation();
                fetchBalanceWithLoading();
            }
        });
    }
    
    /**
     * Start blinking/pulsing loading animation for balance text
     */
    private void startBalanceLoadingAnimation() {
        // Runs only from the tap handler on the main thread. The alpha cycles 1.0 to 0.3 and back
        // to 1.0 every 1000 ms and restarts until cancelled.
        tvUserBalance.setText("Loading...");
        tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
        
        // Create blinking/pulsing animation
        ValueAnimator blinkAnimator = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
        blinkAnimator.setDuration(1000);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
        blinkAnimator.addUpdateListener(animation -> {
            float alpha = (Float) animation.getAnimatedValue();
            tvUserBalance.setAlpha(alpha);
        });
        
        // The animator is saved as a tag on the root view inside a posted runnable, so
        // stopBalanceLoadingAnimation can find it only after that runnable has run on a later
        // main-loop pass. Posting calls getView() directly, so this method needs a created view.
        blinkAnimator.start();
        
        // Store animator for cancellation
        getView().post(() -> {
            if (getView() != null) {
                getView().setTag(R.id.balance_loading_animator, blinkAnimator);
            }
        });
    }
    
    /**
     * Stop balance loading animation
     */
    private void stopBalanceLoadingAnimation() {
        // Cancels the animator kept in the root view's tag and clears the tag. The alpha is reset
        // afterwards even when no animator is found, so a label caught mid-fade becomes fully
        // opaque.
        if (getView() != null) {
            ValueAnimator animator = (ValueAnimator) getView().getTag(R.id.balance_loading_animator);
            if (animator != null) {
                animator.cancel();
                getView().setTag(R.id.balance_loading_animator, null);
            }
        }
        
        // Reset alpha
        tvUserBalance.setAlpha(1.0f);
    }
    
    /**
     * Fetch balance with loading indicator and handle response
     */
    private void fetchBalanceWithLoading() {
        // Builds the same id-or-phone parameters as fetchUserData and posts them to GET_USER; only
        // the status and balance fields of the reply are read here.
        Map<String, String> params = new HashMap<>();
        
        // Clean phone number
        String cleanPhone = phone != null ? phone.trim() : "";
        String phoneWithPlus = cleanPhone;
        String phoneWithoutPlus = cleanPhone;
        
        // Trims spaces and makes a plus-prefixed form: "123" becomes "+123" while "+123" stays as
        // it is. Only the plus form is sent.
        if (cleanPhone.startsWith("+")) {
            phoneWithoutPlus = cleanPhone.substring(1);
        } else {
            phoneWithPlus = "+" + cleanPhone;
        }
        
        // Use user_id if available, otherwise fallback to phone
        if (userId != null && !userId.isEmpty()) {
            // user_id takes priority, so the phone is sent only when the id is null or empty.
            params.put("user_id", userId);
        } else if (cleanPhone != null && !cleanPhone.isEmpty()) {
            params.put("phone", phoneWithPlus);
        } else {
            // With neither value there is nothing to ask for, so the label returns to idle
            // immediately and a later tap can try again.
            stopBalanceLoadingAnimation();
            tvUserBalance.setText("Tap to balance");
            tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
            if (getContext() != null) {
                Toast.makeText(getContext(), "No phone or user ID available", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        
        ApiClient.postRequest(ApiConfig.GET_USER, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A detached fragment has no activity to run UI work on, so the reply is dropped.
                if (getActivity() == null) return;
                
                getActivity().runOnUiThread(() -> {
                    // Stopped before parsing, so every outcome below starts from a fully opaque
                    // label.
                    stopBalanceLoadingAnimation();
                    
                    try {
                        Gson gson = new Gson();
                        JsonObject jsonResponse = gson.fromJson(response, JsonObject.class);
                        
                        // Only status "success" counts. Any other status resets the label to idle,
                        // and a malformed body throws into the catch below, which does the same.
                        if (jsonResponse.has("status") && jsonResponse.get("status").getAsString().equals("success")) {
                            // A reply without a balance field falls back to the balance last held
                            // in this fragment.
                            String newBalance = jsonResponse.has("balance") ? 
                                jsonResponse.get("balance").getAsString() : balance;
                            
                            if (newBalance != null && !newBalance.isEmpty()) {
                                // Show balance with scale animation
                                showBalanceWithAnimation(newBalance);
                                
                                // Update session
                                balance = newBalance;
                                // The new balance is kept in the field and passed to
                                // SessionManager.setLogin with the unchanged id, phone and name,
                                // so later calls from fetchUserData pass this balance as well.
                                SessionManager sm = new SessionManager(getContext());
                                sm.setLogin(true, userId, phone, fullName, newBalance);
                            }
                        } else {
                            // Reset to tap text on error
                            tvUserBalance.setText("Tap to balance");
                            tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
                        }
                    } catch (Exception e) {
                        System.out.println("Error parsing balance: " + e.getMessage());
                        tvUserBalance.setText("Tap to balance");
                        tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
                    }
                });
            }
            
            @Override
            public void onError(String error) {
                // A network failure resets the label to idle so the user can tap again.
                if (getActivity() == null) return;
                
                getActivity().runOnUiThread(() -> {
                    stopBalanceLoadingAnimation();
                    tvUserBalance.setText("Tap to balance");
                    tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
                    System.out.println("Error fetching balance: " + error);
                });
            }
        });
    }
    
    /**
     * Show balance with scale animation
     */
    private void showBalanceWithAnimation(String balanceAmount) {
        // Formats the amount through formatBalance and adds the "RM " prefix; for example "1500"
        // becomes "RM 1,500.00" under a default locale that groups with commas.
        String formattedBalance = "RM " + formatBalance(balanceAmount);
        
        tvUserBalance.setText(formattedBalance);
        tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
        
        // Scale in animation
        tvUserBalance.setScaleX(0.8f);
        tvUserBalance.setScaleY(0.8f);
        // Grows from the 0.8 scale set above to full size over 300 ms, slowing near the end.
        tvUserBalance.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(300)
            .setInterpolator(new DecelerateInterpolator())
            .start();
        
        // Reset to "Tap to balance" after 3 seconds
        new Handler().postDelayed(() -> {
            // After 3000 ms the label returns to "Tap to balance", which makes the tap listener
            // respond again. The Handler is created on the main thread here, so its delayed
            // runnable runs there too.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvUserBalance.setText("Tap to balance");
                    tvUserBalance.setTextColor(getResources().getColor(R.color.primary_color));
                });
            }
        }, 3000);
    }
    
    /**
     * Fetch user data for initial load (makes single API call)
     */
    private void fetchUserData(TextView tvUserName, TextView tvUserPhone) {
        // The dialog is dismissed on the early return below and inside both API callbacks'
        // main-thread blocks. The two TextView parameters shadow the fields of the same names, and
        // only the name view is written.
        LoadingDialog loadingDialog = new LoadingDialog(getContext(), "Loading", "");
        loadingDialog.show();
        
        Map<String, String> params = new HashMap<>();
        
        // Try different phone number formats
        String cleanPhone = phone != null ? phone.trim() : "";
        String phoneWithPlus = cleanPhone;
        String phoneWithoutPlus = cleanPhone;
        
        // Same trim-and-prefix rule as fetchBalanceWithLoading, with user_id again taking
        // priority.
        if (cleanPhone.startsWith("+")) {
            phoneWithoutPlus = cleanPhone.substring(1);
        } else {
            phoneWithPlus = "+" + cleanPhone;
        }
        
        // Use user_id if available, otherwise fallback to phone
        if (userId != null && !userId.isEmpty()) {
            params.put("user_id", userId);
            System.out.println("Using user_id for user data fetch: " + userId);
        } else if (cleanPhone != null && !cleanPhone.isEmpty()) {
            params.put("phone", phoneWithPlus);
            System.out.println("Using phone for user data fetch: " + phoneWithPlus);
        } else {
            if (getContext() != null) {
                Toast.makeText(getContext(), "No phone or user ID available", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
            return;
        }

        // Debug logging
        System.out.println("Fetching user data for phone: " + phone);
        System.out.println("Clean phone: " + cleanPhone);
        System.out.println("Phone with +: " + phoneWithPlus);
        System.out.println("Phone without +: " + phoneWithoutPlus);
        System.out.println("User ID: " + userId);

        // Only status and full_name are read from the reply; the balance view is not touched, so
        // the amount stays hidden until tapped.
        ApiClient.postRequest(ApiConfig.GET_USER, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    try {
                        Gson gson = new Gson();
                        JsonObject jsonResponse = gson.fromJson(response, JsonObject.class);

                        if (jsonResponse.has("status") && jsonResponse.get("status").getAsString().equals("success")) {
                            // A reply without full_name keeps the launch name, so SessionManager
                            // receives the newest known name.
                            String newFullName = jsonResponse.has("full_name") ? jsonResponse.get("full_name").getAsString() : fullName;
                            
                            // Update display - show only full name
                            if (newFullName != null && !newFullName.isEmpty()) {
                                tvUserName.setText(newFullName);
                            }

                            // Cache updated user data in session
                            SessionManager sm = new SessionManager(getContext());
                            // Passes the chosen name to SessionManager.setLogin along with the
                            // current balance field, which holds either the last tapped balance or
                            // the launch value.
                            sm.setLogin(true, userId, phone, newFullName != null ? newFullName : fullName, balance);
                        }
                    } catch (Exception e) {
                        System.out.println("Error parsing user data: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onError(String error) {
                // An error only dismisses the dialog and logs; the launch name and phone stay on
                // screen.
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    System.out.println("Error fetching user data: " + error);
                });
            }
        });
    }
    
    /**
     * Format balance with appropriate notation and decimal places
     * @param balance Raw balance string
     * @return Formatted balance string
     */
    private String formatBalance(String balance) {
        // Picks a notation by size: "2500000000" gives "2.50B", "1234567" gives "1.23M", "1234.5"
        // gives "1,234.50" and "12.3" gives "12.30". Separators come from the default locale.
        // Negative values land in the last branch, so "-5000" gives "-5000.00".
        try {
            double amount = Double.parseDouble(balance);
            
            if (amount >= 1000000) {
                // For millions, show in billions or millions notation
                if (amount >= 1000000000) {
                    return String.format(Locale.getDefault(), "%.2fB", amount / 1000000000.0);
                } else {
                    return String.format(Locale.getDefault(), "%.2fM", amount / 1000000.0);
                }
            } else if (amount >= 1000) {
                // For thousands, show with comma separators and 2 decimal places
                DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault()));
                return df.format(amount);
            } else {
                // For smaller amounts, show with 2 decimal places
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.getDefault()));
                return df.format(amount);
            }
        } catch (NumberFormatException e) {
            // If parsing fails, return the original balance
            System.out.println("Error formatting balance: " + e.getMessage());
            // Text that does not parse, such as "N/A", is returned unchanged, so the label then
            // shows "RM N/A".
            return balance;
        }
    }


    /**
     * Fills the slider with three bundled drawables, each center-cropped; the order of the add
     * calls is the display order.
     */
    private void bannerSlider(){

        ArrayList<SlideModel> imageList = new ArrayList<>();
        imageList.add(new SlideModel(R.drawable.banner1, ScaleTypes.CENTER_CROP));
        imageList.add(new SlideModel(R.drawable.banner2, ScaleTypes.CENTER_CROP));
        imageList.add(new SlideModel(R.drawable.banner3, ScaleTypes.CENTER_CROP));
        imageSlider.setImageList(imageList);
    }

    /**
     * Requests payment history by the raw phone number, without the plus normalisation that the
     * balance and user lookups apply. With no phone, no request is made and the list's visibility
     * stays as the layout set it.
     */
    private void loadPaymentHistory() {
        if (phone == null || phone.isEmpty()) {
            System.out.println("HomeFragment: Phone is null or empty, cannot load payment history");
            return;
        }
        
        System.out.println("HomeFragment: Loading payment history for phone: " + phone);
        System.out.println("HomeFragment: Phone length: " + phone.length());
        System.out.println("HomeFragment: Phone starts with +: " + phone.startsWith("+"));
        
        Map<String, String> params = new HashMap<>();
        // The phone is sent under user_phone exactly as it came from the arguments.
        params.put("user_phone", phone);
        
        System.out.println("HomeFragment: API params: " + params.toString());
        
        ApiClient.postRequest(ApiConfig.GET_USER_PAYMENT_HISTORY, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println("HomeFragment: API response received: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A status other than "success" leaves the list and empty-state views
                    // unchanged. A missing status makes getString throw JSONException, which the
                    // catch below also absorbs.
                    if (jsonResponse.getString("status").equals("success")) {
                        // Expects data.payment_history to be an array. An item missing any field
                        // read with getString, getInt or getDouble throws JSONException and drops
                        // the whole batch, not just that item; lucky_number and admin_notes
                        // default to empty text.
                        JSONArray historyArray = jsonResponse.getJSONObject("data").getJSONArray("payment_history");
                        
                        System.out.println("HomeFragment: Found " + historyArray.length() + " payment history items");
                        
                        // Read into a new list here; the adapter's list changes on the main
                        // thread only
                        List<PaymentHistoryItem> items = new ArrayList<>();
                        for (int i = 0; i < historyArray.length(); i++) {
                            JSONObject payment = historyArray.getJSONObject(i);
                            String paymentMethod = payment.getString("payment_method");
                            String luckyNumber = payment.optString("lucky_number", "");
                            String adminNotes = payment.optString("admin_notes", "");
                            String status = payment.getString("status");
                            
                            System.out.println("HomeFragment: Payment " + i + ", payment_method: " + paymentMethod + ", status: " + status + ", lucky_number: " + luckyNumber + ", admin_notes: " + adminNotes);
                            
                            // Argument order: id, method, total, big, small, transaction id,
                            // sender address, status, notes, lucky number, formatted date, update
                            // time. Swapping two arguments of the same type would still compile
                            // but would show the wrong data.
                            PaymentHistoryItem item = new PaymentHistoryItem(
                                payment.getInt("id"),
                                    payment.getString("payment_method"),
                                payment.getDouble("total_amount"),
                                payment.getDouble("big_amount"),
                                payment.getDouble("small_amount"),
                                payment.getString("transaction_id"),
                                payment.getString("sender_address"),
                                status,
                                adminNotes,
                                luckyNumber,
                                payment.getString("formatted_date"),
                                payment.getString("updated_at")
                            );
                            items.add(item);
                        }
                        
                        // Update UI on main thread
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                // Replaces the list contents in place on the main thread. An empty
                                // result hides the list and shows the no-activity view without
                                // notifying the adapter.
                                paymentHistoryList.clear();
                                paymentHistoryList.addAll(items);
                                if (paymentHistoryList.isEmpty()) {
                                    rvRecentActivity.setVisibility(View.GONE);
                                    llNoActivity.setVisibility(View.VISIBLE);
                                } else {
                                    rvRecentActivity.setVisibility(View.VISIBLE);
                                    llNoActivity.setVisibility(View.GONE);
                                    paymentHistoryAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure the empty state is shown in place of the list.
                System.out.println("HomeFragment: API error: " + error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        rvRecentActivity.setVisibility(View.GONE);
                        llNoActivity.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
    }
    
    /**
     * Load and display the saved profile picture from SessionManager
     */
    private void loadProfilePicture() {
        // Does nothing when the layout has no picture view. Otherwise the session's Base64 picture
        // is decoded: bad Base64 throws IllegalArgumentException and undecodable bytes make
        // decodeByteArray return null. Both cases fall back to ic_person, as does a missing
        // picture.
        if (ivProfilePicture != null) {
            SessionManager sessionManager = new SessionManager(getContext());
            String profilePicture = sessionManager.getProfilePicture();
            
            if (profilePicture != null && !profilePicture.isEmpty()) {
                try {
                    // Decode Base64 image to bitmap
                    byte[] decodedBytes = Base64.decode(profilePicture, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    
                    if (bitmap != null) {
                        // Create circular bitmap
                        Bitmap circularBitmap = createCircularBitmap(bitmap);
                        ivProfilePicture.setImageBitmap(circularBitmap);
                    } else {
                        // If bitmap is null, use default image
                        ivProfilePicture.setImageResource(R.drawable.ic_person);
                    }
                } catch (Exception e) {
                    Log.e("HomeFragment", "Error loading profile picture: " + e.getMessage());
                    ivProfilePicture.setImageResource(R.drawable.ic_person);
                }
            } else {
                // No profile picture, use default
                ivProfilePicture.setImageResource(R.drawable.ic_person);
            }
        }
    }
    
    /**
     * Create a circular bitmap from a regular bitmap
     */
    private Bitmap createCircularBitmap(Bitmap bitmap) {
        // Crops to a square with the shorter side; for example, a 400×300 bitmap yields 300×300.
        // The source rect is anchored at the top-left, so the leftmost 300 columns are used rather
        // than the centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        RectF rectF = new RectF(rect);
        
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // An opaque black oval is drawn on the cleared canvas first. SRC_IN then keeps the
        // bitmap's pixels only where the oval has coverage, so the corners stay transparent.
        paint.setColor(0xff000000);
        canvas.drawOval(rectF, paint);
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        return output;
    }
    
    /**
     * Setup broadcast receiver to listen for profile picture updates
     */
    private void setupProfileUpdateReceiver() {
        // Each PROFILE_UPDATED broadcast reloads the picture from SessionManager, so a sender must
        // store the new picture before broadcasting for the reload to see it.
        profileUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("PROFILE_UPDATED".equals(intent.getAction())) {
                    loadProfilePicture();
                }
            }
        };
        
        // Registered as not exported on every API level, so other apps cannot deliver to it;
        // onDestroyView removes it.
        IntentFilter filter = new IntentFilter("PROFILE_UPDATED");
        if (getContext() != null) {
            // For Android 13 (API 33) and above, use RECEIVER_NOT_EXPORTED for internal broadcasts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(profileUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // For older versions, use ContextCompat for internal broadcasts
                ContextCompat.registerReceiver(getContext(), profileUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // The timer is cancelled here rather than in onDestroyView, so a timer started for one
        // view keeps ticking until a new startCountdownTimer replaces it or the fragment is
        // destroyed.
        super.onDestroy();
        // Clean up countdown timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    
    /**
     * Expects a reply shaped like
     * {"success":true,"countdown":{"is_active":..,"is_expired":..,"time_remaining":..}}, with
     * time_remaining in seconds. The section is shown only when the countdown is active, not
     * expired and has more than zero seconds left. Every other outcome hides it: network failure,
     * HTTP error, parse error or missing fields.
     */
    private void loadCountdown() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
            .url(ApiConfig.BASE_URL + "get_countdown.php")
            .build();
            
        // OkHttp runs enqueue callbacks on its worker threads, so every view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Hide countdown on failure
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (llCountdownSection != null) {
                            llCountdownSection.setVisibility(View.GONE);
                        }
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads and closes the body, so this branch needs no separate close;
                    // the error branch closes the response explicitly.
                    String responseBody = response.body().string();
                    
                    Gson gson = new Gson();
                    try {
                        JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                        
                        // A missing or false success hides the section; a success value that is
                        // not a JSON primitive throws into the catch below, which hides it as
                        // well.
                        if (jsonResponse.has("success") && jsonResponse.get("success").getAsBoolean()) {
                            JsonObject countdown = jsonResponse.getAsJsonObject("countdown");
                            
                            if (countdown != null && countdown.has("is_active") && countdown.has("is_expired") && countdown.has("time_remaining")) {
                                boolean isActive = countdown.get("is_active").getAsBoolean();
                                boolean isExpired = countdown.get("is_expired").getAsBoolean();
                                long timeRemaining = countdown.get("time_remaining").getAsLong();
                                
                                if (getActivity() != null) {
                                    // The three parsed values are captured by the UI runnable. The
                                    // timer is started there because CountDownTimer delivers its
                                    // ticks on the thread that created it.
                                    getActivity().runOnUiThread(() -> {
                                        if (isActive && !isExpired && timeRemaining > 0) {
                                            // Show countdown section
                                            if (llCountdownSection != null) {
                                                llCountdownSection.setVisibility(View.VISIBLE);
                                            }
                                            // Start countdown timer
                                            startCountdownTimer(timeRemaining);
                                        } else {
                                            // Hide countdown if inactive or expired
                                            if (llCountdownSection != null) {
                                                llCountdownSection.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Hide countdown if data is invalid
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (llCountdownSection != null) {
                                            llCountdownSection.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        } else {
                            // No existing countdown, hide section
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    if (llCountdownSection != null) {
                                        llCountdownSection.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("HomeFragment: Error parsing countdown: " + e.getMessage());
                        // Hide countdown on parse error
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (llCountdownSection != null) {
                                    llCountdownSection.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                    // Hide countdown on failed response
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (llCountdownSection != null) {
                                llCountdownSection.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Replaces any running timer; with a 1000 ms interval, onTick fires about once a second on the
     * main thread. For example, 90061 seconds becomes 90,061,000 ms, and the first tick shows 01
     * days, 01 hours, 01 minutes, 01 seconds.
     */
    private void startCountdownTimer(long timeRemainingSeconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        
        long timeRemainingMillis = timeRemainingSeconds * 1000;
        // The views may be new (the same fragment shown again), so the first tick writes each
        // digit
        prevDays = prevHours = prevMinutes = prevSeconds = -1;
        
        countDownTimer = new CountDownTimer(timeRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,999 ms left shows as 4 seconds. Days take 86400
                // seconds each; hours use the remainder within a day, minutes the remainder within
                // an hour and seconds the remainder within a minute.
                long totalSeconds = millisUntilFinished / 1000;
                int days = (int) (totalSeconds / 86400);
                int hours = (int) ((totalSeconds % 86400) / 3600);
                int minutes = (int) ((totalSeconds % 3600) / 60);
                int seconds = (int) (totalSeconds % 60);
                
                // Update UI with animation - only animate digits that change
                if (tvCountdownDays != null && days != prevDays) {
                    // Each unit is written only when its value changes, and its prev value is
                    // updated afterwards. The animation can then tell a first write (-1) from a
                    // real change.
                    updateCountdownWithAnimation(tvCountdownDays, days, prevDays);
                    prevDays = days;
                }
                if (tvCountdownHours != null && hours != prevHours) {
                    updateCountdownWithAnimation(tvCountdownHours, hours, prevHours);
                    prevHours = hours;
                }
                if (tvCountdownMinutes != null && minutes != prevMinutes) {
                    updateCountdownWithAnimation(tvCountdownMinutes, minutes, prevMinutes);
                    prevMinutes = minutes;
                }
                if (tvCountdownSeconds != null && seconds != prevSeconds) {
                    updateCountdownWithAnimation(tvCountdownSeconds, seconds, prevSeconds);
                    prevSeconds = seconds;
                }
            }
            
            @Override
            public void onFinish() {
                // Hide countdown section when timer finishes
                if (llCountdownSection != null) {
                    // Final state: section hidden, digits zeroed and previous values reset, so a
                    // later timer writes its first digits without sliding.
                    llCountdownSection.setVisibility(View.GONE);
                }
                
                // Reset all digits to 00
                if (tvCountdownDays != null) tvCountdownDays.setText("00");
                if (tvCountdownHours != null) tvCountdownHours.setText("00");
                if (tvCountdownMinutes != null) tvCountdownMinutes.setText("00");
                if (tvCountdownSeconds != null) tvCountdownSeconds.setText("00");
                
                // Reset previous values
                prevDays = -1;
                prevHours = -1;
                prevMinutes = -1;
                prevSeconds = -1;
            }
        };
        
        countDownTimer.start();
    }
    
    private void updateCountdownWithAnimation(TextView textView, int newValue, int oldValue) {
        if (textView == null) return;
        
        // Zero-pads to two digits: 5 shows "05", while 100 days or more show every digit, such as
        // "120".
        String newText = String.format(Locale.getDefault(), "%02d", newValue);
        
        // Only animate if we have a previous value
        if (oldValue != -1) {
            // Load upward slide animations
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
            
            // The new text is set only when slide_up_out ends, and then slide_up_in plays, so the
            // old digit leaves before the new one enters. Loading both animations needs an
            // attached context.
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
            public void onAnimationStart(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setText(newText);
                    textView.startAnimation(slideIn);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            
            // Starting slideOut replaces any animation already set on this view.
            textView.startAnimation(slideOut);
        } else {
            // Just set the text without animation for first load
            textView.setText(newText);
        }
    }
    
    /**
     * Load amount packages from API
     */
    private void loadAmountPackages() {
        // Entry point for the package flow, used at view creation and by the retry button. Without
        // a context or user id nothing is requested, and the package views keep their layout
        // visibility.
        if (getContext() == null || userId == null || userId.isEmpty()) {
            return;
        }
        
        // Check if user already has a package selected using get_user_amounts.php
        checkIfUserHasSelectedPackage();
    }
    
    /**
     * Check if user has already selected a package
     */
    private void checkIfUserHasSelectedPackage() {
        if (getContext() == null || userId == null || userId.isEmpty()) {
            return;
        }
        
        // Each package request builds its own client with 10-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        
        String url = ApiConfig.BASE_URL + "get_user_amounts.php?user_id=" + userId;
        
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        
        // Any failure in this check, whether a network error, HTTP error or parse error, falls
        // back to listing packages, so the list appears whenever the selection state is unknown.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If check fails, load packages anyway
                if (getActivity() != null) {
                    // The fallback is started on the main thread because loadPackagesFromAPI
                    // changes view visibility before it sends its request.
                    getActivity().runOnUiThread(() -> {
                        System.out.println("HomeFragment: Error checking user amounts, loading packages anyway");
                        loadPackagesFromAPI();
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // If check fails, load packages anyway
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            System.out.println("HomeFragment: User amounts check returned error, loading packages anyway");
                            loadPackagesFromAPI();
                        });
                    }
                    return;
                }
                
                String responseBody = response.body().string();
                System.out.println("HomeFragment: User amounts check response: " + responseBody);
                
                try {
                    Gson gson = new Gson();
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                    
                    // A package counts as already chosen when data.big_amount or data.small_amount
                    // is above zero; for example, big 0 and small 5 hides the section. A missing
                    // data object, success false, or both amounts at zero lead on to
                    // loadPackagesFromAPI.
                    if (jsonResponse != null && jsonResponse.has("success") && jsonResponse.get("success").getAsBoolean()) {
                        if (jsonResponse.has("data")) {
                            JsonObject data = jsonResponse.getAsJsonObject("data");
                            
                            double bigAmount = data.has("big_amount") ? data.get("big_amount").getAsDouble() : 0.0;
                            double smallAmount = data.has("small_amount") ? data.get("small_amount").getAsDouble() : 0.0;
                            
                            System.out.println("HomeFragment: User amounts - Big: " + bigAmount + ", Small: " + smallAmount);
                            
                            // Check if user has already selected an amount
                            if (bigAmount > 0 || smallAmount > 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        System.out.println("HomeFragment: User has already selected a package, hiding package list");
                                        
                                        // Hide the packages section
                                        if (llPackagesSection != null) {
                                            llPackagesSection.setVisibility(View.GONE);
                                        }
                                        if (llPackagesLoading != null) {
                                            llPackagesLoading.setVisibility(View.GONE);
                                        }
                                        if (llPackagesError != null) {
                                            llPackagesError.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                // Returns here so the code does not fall through to the package
                                // load below.
                                return;
                            }
                        }
                    }
                    
                    // User hasn't selected a package yet, load packages
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            loadPackagesFromAPI();
                        });
                    }
                    
                } catch (Exception e) {
                    System.out.println("HomeFragment: Error parsing user amounts response: " + e.getMessage());
                    // If parsing fails, load packages anyway
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            loadPackagesFromAPI();
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Load packages from API
     */
    private void loadPackagesFromAPI() {
        // Shows the loading view inside the section, hides the list and error view, then requests
        // GET_USER_PACKAGES for this user. It must run on the main thread because of these
        // visibility changes.
        if (getContext() == null || userId == null || userId.isEmpty()) {
            return;
        }
        
        // Show loading
        if (llPackagesSection != null) {
            llPackagesSection.setVisibility(View.VISIBLE);
        }
        if (llPackagesLoading != null) {
            llPackagesLoading.setVisibility(View.VISIBLE);
        }
        if (rvAmountPackages != null) {
            rvAmountPackages.setVisibility(View.GONE);
        }
        if (llPackagesError != null) {
            llPackagesError.setVisibility(View.GONE);
        }
        
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        
        String url = ApiConfig.BASE_URL + ApiConfig.GET_USER_PACKAGES + "?user_id=" + userId;
        
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure hides the loading view and the section and shows the error
                // view.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (llPackagesLoading != null) {
                            llPackagesLoading.setVisibility(View.GONE);
                        }
                        if (llPackagesError != null) {
                            llPackagesError.setVisibility(View.VISIBLE);
                        }
                        if (llPackagesSection != null) {
                            llPackagesSection.setVisibility(View.GONE);
                        }
                        System.out.println("HomeFragment: Error loading packages: " + e.getMessage());
                        e.printStackTrace();
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (llPackagesLoading != null) {
                                llPackagesLoading.setVisibility(View.GONE);
                            }
                            if (llPackagesError != null) {
                                llPackagesError.setVisibility(View.VISIBLE);
                            }
                            if (llPackagesSection != null) {
                                llPackagesSection.setVisibility(View.GONE);
                            }
                            System.out.println("HomeFragment: Packages API returned error code: " + response.code());
                        });
                    }
                    return;
                }
                
                String responseBody = response.body().string();
                System.out.println("HomeFragment: Packages API Response: " + responseBody);
                
                try {
                    Gson gson = new Gson();
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                    
                    if (jsonResponse != null && jsonResponse.has("success") && 
                        jsonResponse.get("success").getAsBoolean()) {
                        
                        // Extract packages array
                        List<AmountPackage> packagesList = new ArrayList<>();
                        // A missing or non-array packages field yields an empty list, which hides
                        // the section without showing an error. An item is kept only when
                        // package_name is non-empty and at least one amount is above zero. An item
                        // that fails to parse, such as a string in place of an object, is skipped
                        // on its own.
                        if (jsonResponse.has("packages") && jsonResponse.get("packages").isJsonArray()) {
                            JsonArray packagesArray = jsonResponse.getAsJsonArray("packages");
                            for (int i = 0; i < packagesArray.size(); i++) {
                                try {
                                    JsonObject pkgObj = packagesArray.get(i).getAsJsonObject();
                                    
                                    String packageName = pkgObj.has("package_name") ? pkgObj.get("package_name").getAsString() : "";
                                    String displayLabel = pkgObj.has("display_label") ? pkgObj.get("display_label").getAsString() : "";
                                    double bigAmount = pkgObj.has("big_amount") ? pkgObj.get("big_amount").getAsDouble() : 0.0;
                                    double smallAmount = pkgObj.has("small_amount") ? pkgObj.get("small_amount").getAsDouble() : 0.0;
                                    
                                    if (!packageName.isEmpty() && (bigAmount > 0 || smallAmount > 0)) {
                                        AmountPackage pkg = new AmountPackage(packageName, displayLabel, bigAmount, smallAmount, true);
                                        packagesList.add(pkg);
                                    }
                                } catch (Exception e) {
                                    System.out.println("HomeFragment: Error parsing package item " + i + ": " + e.getMessage());
                                }
                            }
                        }
                        
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                // Update adapter data
                                amountPackages.clear();
                                amountPackages.addAll(packagesList);
                                // The adapter's own list is cleared and refilled, then passed back
                                // through updateData. An empty result hides the section without
                                // showing an error.
                                amountPackageAdapter.updateData(amountPackages);
                                
                                // Hide loading
                                if (llPackagesLoading != null) {
                                    llPackagesLoading.setVisibility(View.GONE);
                                }
                                if (llPackagesError != null) {
                                    llPackagesError.setVisibility(View.GONE);
                                }
                                
                                // Show packages list if there are packages
                                if (llPackagesSection != null) {
                                    if (!packagesList.isEmpty()) {
                                        llPackagesSection.setVisibility(View.VISIBLE);
                                        if (rvAmountPackages != null) {
                                            rvAmountPackages.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        llPackagesSection.setVisibility(View.GONE);
                                    }
                                } else if (rvAmountPackages != null && !packagesList.isEmpty()) {
                                    // Without a section view, only the list's visibility is
                                    // switched, and only when packages exist.
                                    rvAmountPackages.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        // A missing or false success produces the same error state as a network
                        // failure.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (llPackagesLoading != null) {
                                    llPackagesLoading.setVisibility(View.GONE);
                                }
                                if (llPackagesError != null) {
                                    llPackagesError.setVisibility(View.VISIBLE);
                                }
                                if (llPackagesSection != null) {
                                    llPackagesSection.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    System.out.println("HomeFragment: Error parsing packages response: " + e.getMessage());
                    e.printStackTrace();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (llPackagesLoading != null) {
                                llPackagesLoading.setVisibility(View.GONE);
                            }
                            if (llPackagesError != null) {
                                llPackagesError.setVisibility(View.VISIBLE);
                            }
                            if (llPackagesSection != null) {
                                llPackagesSection.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Set user's selected package
     */
    private void setUserPackage(AmountPackage pkg) {
        // Called by the adapter when a package row is tapped. Posts
        // {"user_id":<int>,"package_name":..,"big_amount":..,"small_amount":..} as JSON to
        // SET_USER_AMOUNT_PACKAGE; userId must parse as an int.
        System.out.println("HomeFragment: setUserPackage called with package: " + pkg.getPackageName() + ", big: " + pkg.getBigAmount() + ", small: " + pkg.getSmallAmount());
        
        if (getContext() == null || userId == null || userId.isEmpty()) {
            System.out.println("HomeFragment: Error - Context or userId is null");
            Toast.makeText(getContext(), "Error: User ID not found", Toast.LENGTH_SHORT).show();
            return;
        }
        
        System.out.println("HomeFragment: User ID: " + userId);
        
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        
        // Prepare request body
        JSONObject jsonBody = new JSONObject();
        try {
            // user_id is sent as a JSON number, so "42" goes out as 42.
            jsonBody.put("user_id", Integer.parseInt(userId));
            jsonBody.put("package_name", pkg.getPackageName());
            jsonBody.put("big_amount", pkg.getBigAmount());
            jsonBody.put("small_amount", pkg.getSmallAmount());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error preparing request", Toast.LENGTH_SHORT).show();
            return;
        }
        
        RequestBody requestBody = RequestBody.create(
                jsonBody.toString(),
                MediaType.parse("application/json; charset=utf-8")
        );
        
        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + ApiConfig.SET_USER_AMOUNT_PACKAGE)
                .post(requestBody)
                .build();
        
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "Error: Failed to set package", Toast.LENGTH_SHORT).show();
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status, so an error status with a JSON body
                // still reaches the success and message check below.
                String responseBody = response.body().string();
                System.out.println("HomeFragment: Set Package API Response: " + responseBody);
                
                try {
                    Gson gson = new Gson();
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);
                    
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // On success the whole package area is hidden and loadUserData
                            // refreshes the header, which also resets the balance label and shows
                            // the loading dialog while fetchUserData runs.
                            if (jsonResponse != null && jsonResponse.has("success") && 
                                jsonResponse.get("success").getAsBoolean()) {
                                Toast.makeText(getContext(), "Package selected successfully!", Toast.LENGTH_SHORT).show();
                                // Hide packages section for this user
                                if (llPackagesSection != null) {
                                    llPackagesSection.setVisibility(View.GONE);
                                }
                                if (llPackagesLoading != null) {
                                    llPackagesLoading.setVisibility(View.GONE);
                                }
                                if (llPackagesError != null) {
                                    llPackagesError.setVisibility(View.GONE);
                                }
                                // Reload user data
                                loadUserData();
                            } else {
                                // The reply's message field, when present, becomes the toast text;
                                // otherwise a fixed fallback is used.
                                String errorMsg = jsonResponse != null && jsonResponse.has("message") 
                                    ? jsonResponse.get("message").getAsString() 
                                    : "Failed to set package";
                                Toast.makeText(getContext(), "Error: " + errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A body that is not JSON makes Gson throw above, and the user gets a generic
                    // error toast.
                    System.out.println("HomeFragment: Error parsing set package response: " + e.getMessage());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(getContext(), "Error: Failed to process response", Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            }
        });
    }

}
