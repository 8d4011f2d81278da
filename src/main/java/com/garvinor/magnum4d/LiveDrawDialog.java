/*
 * Shows a full-screen countdown to the next draw, fetched from a server endpoint, and switches the
 * app to its results when the countdown runs out. Showing the dialog builds its views and starts
 * an asynchronous HTTP request. The response is parsed on a background thread and posted to the UI
 * thread, where the draw labels are filled and a one-second timer is started. Each tick splits the
 * remaining time into days, hours, minutes and seconds and animates only the units whose value
 * changed, using stored previous values shared by the initial display, the ticks and the finish
 * step. Dismissing or cancelling clears the showing flag and stops the timer, so network replies
 * and timer callbacks arriving after that do no UI work.
 */
package com.garvinor.magnum4d;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveDrawDialog extends Dialog {

    /**
     * Kept for toasts, for posting network results to the UI thread and for the results
     * navigation. The callbacks cast it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Created only once a valid countdown arrives, so it stays null until then; dismiss and cancel
     * check for null before cancelling it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Looked up in initializeViews, which runs from onCreate, so nothing may write to them before
     * the dialog is first shown.
     */
    private TextView tvDays, tvHours, tvMinutes, tvSeconds;
    private TextView tvDrawDate, tvDrawInfo, tvDrawId;
    private ImageView  btnClose;
    /**
     * Set true in show before onCreate starts the request, and false in dismiss and cancel. The
     * network callbacks read it on a background thread to skip work for a closed dialog.
     */
    private boolean isDialogShowing = false;

    // Callback interface for back button
    public interface OnBackPressedListener {
        /**
         * Called only from the close button, before the dialog dismisses itself; the system back
         * key cancels the dialog without calling it.
         */
        void onBackPressed();
    }

    /**
     * Null when the one-argument constructor is used, in which case the close button only
     * dismisses.
     */
    private OnBackPressedListener onBackPressedListener;

    public LiveDrawDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
    }
    
    public LiveDrawDialog(Context context, OnBackPressedListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
        this.onBackPressedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fetch is started at the end of this method, after the views exist, because its
        // callbacks write into them.
        super.onCreate(savedInstanceState);
        
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set content view
        setContentView(R.layout.fullscreen_dialog);
        
        // Make dialog fill the whole screen
        if (getWindow() != null) {
            // The flags let the window extend past the screen decorations, and the explicit size
            // and zero origin make it cover the whole display rather than the theme's default
            // dialog size.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                               WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            getWindow().setAttributes(params);
        }
        
        // Initialize views
        initializeViews();
        
        // Set click listeners
        setupClickListeners();
        
        // Fetch countdown data
        fetchCountdownData();
    }
    
    /**
     * Binds the fields to the layout's ids. updateCountdownDisplay and onFinish assume these
     * lookups found their views; only onTick checks for null.
     */
    private void initializeViews() {
        // Countdown elements
        tvDays = findViewById(R.id.tvDay);
        tvHours = findViewById(R.id.tvHour);
        tvMinutes = findViewById(R.id.tvMinute);
        tvSeconds = findViewById(R.id.tvSecond);
        
        // Draw information
        tvDrawDate = findViewById(R.id.tvDrawDate);
        tvDrawInfo = findViewById(R.id.tvDrawInfo);
        tvDrawId = findViewById(R.id.tvDrawId);
        
        // Close button
        btnClose = findViewById(R.id.btnBack);
    }
    
    private void setupClickListeners() {
        // The optional listener is notified before the dialog closes; dismiss then cancels the
        // timer.
        btnClose.setOnClickListener(v -> {
            if (onBackPressedListener != null) {
                onBackPressedListener.onBackPressed();
            }
            dismiss();
        });
    }
    
    /**
     * Runs the request on OkHttp's worker thread, so each callback must hop to the UI thread
     * through the Activity before touching views or showing toasts. A network failure, a false or
     * absent success flag and incomplete countdown data each end with a toast and dismissal; a
     * non-success HTTP status only closes the response.
     */
    private void fetchCountdownData() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiConfig.BASE_URL + "get_countdown.php")
                .build();
            
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Skipped once the dialog was closed, so no toast appears for a dialog the user
                // already left.
                if (isDialogShowing) {
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "Failed to load countdown data", Toast.LENGTH_SHORT).show();
                        // Dismiss dialog on failure
                        dismiss();
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Needs both an HTTP success status and an open dialog; otherwise the body is not
                // read and the response is closed below.
                if (response.isSuccessful() && isDialogShowing) {
                    // Reads the whole body and closes it; string() may only be called once per
                    // response.
                    String responseBody = response.body().string();
                    Gson gson = new Gson();
                    JsonObject jsonResponse = gson.fromJson(responseBody, JsonObject.class);

                    // An empty body or a missing "success" counts as success=false.
                    if (jsonResponse != null && jsonResponse.has("success")
                            && jsonResponse.get("success").getAsBoolean()) {
                        // A missing countdown key gives null, handled below.
                        JsonObject countdown = jsonResponse.getAsJsonObject("countdown");
                        
                        // Check if countdown data has the required fields
                        if (countdown != null && 
                            countdown.has("is_active") && 
                            countdown.has("is_expired") && 
                            countdown.has("time_remaining")) {
                            
                            // Debug logging
                            System.out.println("LiveDrawDialog: Countdown data - isActive: " + countdown.get("is_active").getAsBoolean() + 
                                             ", isExpired: " + countdown.get("is_expired").getAsBoolean() + 
                                             ", timeRemaining: " + countdown.get("time_remaining").getAsLong());
                            
                            // Update UI on main thread
                            ((Activity) context).runOnUiThread(() -> {
                                // Labels and stored previous values are set first, so the timer's
                                // ticks animate only units that differ from what is already on
                                // screen.
                                updateCountdownDisplay(countdown);
                                startCountdown(countdown);
                            });
                        } else {
                            // Handle incomplete countdown data
                            System.out.println("LiveDrawDialog: Invalid countdown data, dismissing dialog");
                            ((Activity) context).runOnUiThread(() -> {
                                Toast.makeText(context, "Invalid countdown data", Toast.LENGTH_SHORT).show();
                                dismiss();
                            });
                        }
                    } else {
                        // Handle case where success is false
                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, "No countdown data available", Toast.LENGTH_SHORT).show();
                            dismiss();
                        });
                    }
                } else {
                    // Reached for a non-success status or an already closed dialog; the dialog
                    // itself is left as it is.
                    response.close();
                }
            }
        });
    }
    
    /**
     * Requires draw_date and countdown_time; when either is missing nothing is written and the
     * labels keep their layout text. When is_expired is false the object must also hold integer
     * days, hours, minutes and seconds fields.
     */
    private void updateCountdownDisplay(JsonObject countdown) {
        if (countdown.has("draw_date") && countdown.has("countdown_time")) {
            String drawDate = countdown.get("draw_date").getAsString();
            countdown.get("countdown_time").getAsString();
            // Used when draw_id is absent or a JSON null, so both labels still show a draw id.
            String drawId = "000/00"; // Default value
            
            // Get draw_id from API if available
            if (countdown.has("draw_id") && !countdown.get("draw_id").isJsonNull()) {
                drawId = countdown.get("draw_id").getAsString();
            }
            
            // Format date to "EEE d-M-yyyy" format
            try {
                // The input must be a plain year-month-day string. The output gives the
                // abbreviated weekday, then day and month without zero padding and the four-digit
                // year, in the device locale.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat("EEE d-M-yyyy", Locale.getDefault());
                
                // Set Malaysia timezone for both formats
                TimeZone malaysiaTimeZone = TimeZone.getTimeZone("Asia/Kuala_Lumpur");
                // Parsing and formatting in the same zone keeps the calendar day unchanged
                // whatever the device's own zone is.
                inputFormat.setTimeZone(malaysiaTimeZone);
                outputFormat.setTimeZone(malaysiaTimeZone);
                
                Date date = inputFormat.parse(drawDate);
                String formattedDate = outputFormat.format(date);
                
                tvDrawDate.setText(formattedDate);
            } catch (Exception e) {
                // Any parse failure leaves the raw server string on screen instead.
                tvDrawDate.setText(drawDate);
            }
            
            // Update draw ID
            tvDrawId.setText("Draw ID " + drawId);
            
            // Update draw details - format as "<draw id> • <formatted date>"
            try {
                // Repeats the same parse for the combined label, with the same raw-string
                // fallback.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat("EEE d-M-yyyy", Locale.getDefault());
                
                // Set Malaysia timezone for both formats
                TimeZone malaysiaTimeZone = TimeZone.getTimeZone("Asia/Kuala_Lumpur");
                inputFormat.setTimeZone(malaysiaTimeZone);
                outputFormat.setTimeZone(malaysiaTimeZone);
                
                Date date = inputFormat.parse(drawDate);
                String formattedDate = outputFormat.format(date);
                tvDrawInfo.setText(drawId + " • " + formattedDate);
            } catch (Exception e) {
                tvDrawInfo.setText(drawId + " • " + drawDate);
            }
            
            // Check if countdown has expired
            boolean isExpired = countdown.get("is_expired").getAsBoolean();
            // Expired draws show zeros and mark every unit as not yet shown, so the next value
            // written appears without a slide animation.
            if (isExpired) {
                // Show 00:00:00:00 if expired
                tvDays.setText("00");
                tvHours.setText("00");
                tvMinutes.setText("00");
                tvSeconds.setText("00");
                // Reset previous values
                prevSeconds = -1;
                prevMinutes = -1;
                prevHours = -1;
                prevDays = -1;
            } else {
                // Set initial countdown values
                int days = countdown.get("days").getAsInt();
                int hours = countdown.get("hours").getAsInt();
                int minutes = countdown.get("minutes").getAsInt();
                int seconds = countdown.get("seconds").getAsInt();
                
                // %02d pads single digits, so 7 becomes 07; values of 100 or more print in full.
                tvDays.setText(String.format(Locale.getDefault(), "%02d", days));
                tvHours.setText(String.format(Locale.getDefault(), "%02d", hours));
                tvMinutes.setText(String.format(Locale.getDefault(), "%02d", minutes));
                tvSeconds.setText(String.format(Locale.getDefault(), "%02d", seconds));
                
                // Store initial values
                prevDays = days;
                prevHours = hours;
                prevMinutes = minutes;
                prevSeconds = seconds;
            }
        } else {
            // Handle missing required fields in countdown data
            System.out.println("LiveDrawDialog: Missing required fields in countdown data");
        }
    }
    
    /**
     * Builds and starts a timer for the server's time_remaining, given in seconds, ticking once
     * per second; it finishes by showing zeros and moving to the results.
     */
    private void startCountdown(JsonObject countdown) {
        // Check if all required fields exist
        if (!countdown.has("time_remaining")) {
            System.out.println("LiveDrawDialog: Missing time_remaining field in countdown data");
            return;
        }
        
        long timeRemaining = countdown.get("time_remaining").getAsLong() * 1000; // Convert to milliseconds
        
        // If timeRemaining is 0 or negative, run a short countdown so it finishes right away
        if (timeRemaining <= 0) {
            // A zero or negative remainder still starts a one-second timer, so onFinish runs and
            // the results are shown.
            timeRemaining = 1000; // Set to 1 second to show zeros
        }
        
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops partial seconds, so 59,999 ms counts as 59. Worked
                // example: 90,061,000 ms gives 90061 seconds, so days is 1, the 3661 seconds left
                // in the day give 1 hour, 90061 % 3600 = 61 gives 1 minute and 90061 % 60 gives 1
                // second, shown as 01:01:01:01.
                long totalSeconds = millisUntilFinished / 1000;
                int days = (int) (totalSeconds / 86400); // 86400 secs in a day
                int hours = (int) ((totalSeconds % 86400) / 3600); // get hours
                int minutes = (int) ((totalSeconds % 3600) / 60); // get minutes
                int seconds = (int) (totalSeconds % 60); // get seconds

                // Add null safety checks
                if (tvDays != null && days != prevDays) {
                    // Only changed units are redrawn; when the server's components agree with
                    // time_remaining, the first tick matches the values set by
                    // updateCountdownDisplay and animates nothing.
                    updateCountdownWithAnimation(tvDays, days, prevDays);
                    prevDays = days;
                }
                if (tvHours != null && hours != prevHours) {
                    updateCountdownWithAnimation(tvHours, hours, prevHours);
                    prevHours = hours;
                }
                if (tvMinutes != null && minutes != prevMinutes) {
                    updateCountdownWithAnimation(tvMinutes, minutes, prevMinutes);
                    prevMinutes = minutes;
                }
                if (tvSeconds != null && seconds != prevSeconds) {
                    updateCountdownWithAnimation(tvSeconds, seconds, prevSeconds);
                    prevSeconds = seconds;
                }
            }

            // Sets zeros directly, without animation, then clears the stored values before leaving
            // for the results.
            @Override
            public void onFinish() {
                // Countdown finished - show 00:00:00:00
                tvDays.setText("00");
                tvHours.setText("00");
                tvMinutes.setText("00");
                tvSeconds.setText("00");
                
                // Reset previous values
                prevSeconds = prevMinutes = prevHours = prevDays = -1;
                
                // Show results - redirect to results tab
                showResults();
            }
        };
        
        countDownTimer.start();
    }
    
    /**
     * Closing first also cancels the timer. The results refresh runs for any context, but
     * navigation happens only when the dialog was created on MainActivity.
     */
    private void showResults() {
        // Dismiss the dialog first
        dismiss();
        
        // Force refresh results to fetch the latest data
        ResultsManager.getInstance().forceRefreshResults(context);
        
        // Navigate to results fragment in the main activity
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.showResultsFragment();
        }
    }
    
    // Store previous values to detect changes
    private int prevSeconds = -1;
    private int prevMinutes = -1;
    private int prevHours = -1;
    private int prevDays = -1;
    
    /**
     * Animates a value change as a slide out followed by a slide in. The new text is written only
     * when the slide-out ends, so the old digits stay visible while leaving. An oldValue of -1
     * means nothing was shown yet, so the text is set directly.
     */
    private void updateCountdownWithAnimation(TextView textView, int newValue, int oldValue) {
        // Add null safety check
        if (textView == null) {
            return;
        }
        
        // Only animate if a previous value was shown
        if (oldValue != -1) {
            // Formatted before the listener is created, so the end callback uses this fixed
            // string.
            String newText = String.format(Locale.getDefault(), "%02d", newValue);
            
            // Create a slide out animation for the old value
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
            
            // Set up animation listener
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Update text and start slide in animation
                    textView.setText(newText);
                    // Starting the slide-in from the end callback chains the two animations on the
                    // same view.
                    textView.startAnimation(slideIn);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            
            // Start the slide out animation
            textView.startAnimation(slideOut);
        } else {
            // Initial setup, no animation
            textView.setText(String.format(Locale.getDefault(), "%02d", newValue));
        }
    }
    
    /**
     * The flag is set before super.show() because super.show() runs onCreate on first display,
     * which starts the request whose callbacks check the flag.
     */
    @Override
    public void show() {
        isDialogShowing = true;
        super.show();
        
        // Ensure the dialog is properly positioned
        if (getWindow() != null) {
            // The full-screen flags and size are applied again once the window is shown, with the
            // same values as in onCreate.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                               WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            getWindow().setAttributes(params);
        }
    }
    
    /**
     * Clearing the flag makes pending network callbacks skip their UI work, and cancelling the
     * timer stops a later onFinish from dismissing again and navigating to the results.
     */
    @Override
    public void dismiss() {
        isDialogShowing = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
    
    /**
     * Same cleanup as dismiss for cancellation paths such as the back key, which does not pass
     * through the close button.
     */
    @Override
    public void cancel() {
        isDialogShowing = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.cancel();
    }
}
