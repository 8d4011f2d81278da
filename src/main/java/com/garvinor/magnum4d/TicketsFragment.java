/*
 * Runs a ticket screen that either shows a four-digit number from an approved payment or lets the
 * user preview prize amounts and go on to payment. After the view is created,
 * checkPaymentRequestStatus posts the saved phone to the payment-history endpoint. An approved
 * entry with a lucky number switches to lyMain2 and fetches a ticket image; the other outcomes,
 * apart from a detached activity, fall through to checkUserSpecificAmounts, which locks both
 * amount fields and fills them from the server. The Next button turns those amounts into prize
 * figures and sets isShowingWinnings, after which the same button becomes PAY NOW and starts
 * PayActivity. Replies from ApiClient are posted to the UI thread before any view is touched.
 */
package com.garvinor.magnum4d;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps references to both layouts and all their views for the life of the view, so the network
 * callbacks and the background image thread can update them after creation.
 */
public class TicketsFragment extends Fragment {

    /**
     * Inflated layout, kept so initializeViews and setupClickListeners can look views up; nothing
     * can be found before onCreateView assigns it.
     */
    private View rootView;
    /**
     * lyMain holds the amount inputs and prize preview, and lyMain2 holds the lucky-number ticket
     * view; the code switches between them, and both are hidden while the payment status loads.
     */
    private LinearLayout lyMain, lyMain2;

    // Prize Breakdown TextViews
    private TextView tv1stPrizeBreakdown;
    private TextView tv2ndPrizeBreakdown;
    private TextView tv3rdPrizeBreakdown;
    /**
     * Four views that each get one character of the lucky number, in order.
     */
    private TextView tvNumber1, tvNumber2, tvNumber3, tvNumber4;
    private TextView tvDescription;
    /**
     * Dimmed to alpha 0.1 whenever the ticket image can't be fetched or decoded, and set back to
     * 1.0 once a bitmap is shown.
     */
    private ImageView imgTicket;

    // Download functionality
    private static final int STORAGE_PERMISSION_CODE = 1002;
    /**
     * Registered once in onCreateView; stays null if registration throws, and downloadTicketImage
     * checks for that before launching.
     */
    private ActivityResultLauncher<String> storagePermissionLauncher;
    /**
     * Set only after get_ticket_image.php answers with status success; the Download button and
     * both download paths read it at tap time, so it stays null until that reply arrives.
     */
    private String currentTicketImageUrl = null;

    // Views
    private EditText etBigAmount, etSmallAmount;
    /**
     * The input container and the winnings container are toggled together by showInputSection and
     * showWinningsSection, so after either call only one of them shows.
     */
    private LinearLayout playOptionsContainer;
    private LinearLayout potentialWinningsContainer;

    // TextViews for prize amounts - ONLY DISPLAY FIELDS
    private TextView tv1stPrize, tv2ndPrize, tv3rdPrize;
    /**
     * Filled with totals grouped under Locale.US, e.g. RM 8,500.
     */
    private TextView tvSpecialPrize, tvConsolationPrize;

    // Button views
    private TextView btnNext, btnDown;

    // State flag - true when showing winnings section, false when showing input
    private boolean isShowingWinnings = false;

    /**
     * Builds the view in a fixed order: the layout must be inflated before initializeViews can
     * look anything up, and the fields must be set before the listeners and back handler that use
     * them. The permission launcher is registered here, while the fragment is still being created,
     * because registerForActivityResult has to be called before the fragment is started.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tickets, container, false);

        // Initialize permission launcher
        initializePermissionLauncher();

        // Initialize views
        initializeViews();

        // Setup click listeners
        setupClickListeners();

        // Setup back button handler
        setupBackPressHandler();

        return rootView;
    }

    /**
     * Registers the RequestPermission contract; its callback gets one granted flag and either
     * starts the download or shows how to grant the permission in settings. An exception here is
     * only logged, which leaves the launcher null.
     */
    private void initializePermissionLauncher() {
        try {
            storagePermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        Log.d("TicketsFragment", "Permission result: " + isGranted);
                        if (isGranted) {
                            Log.d("TicketsFragment", "Permission granted, starting download");
                            startDownload();
                        } else {
                            Log.d("TicketsFragment", "Permission denied");
                            showPermissionDeniedDialog();
                        }
                    });
            Log.d("TicketsFragment", "Permission launcher initialized successfully");
        } catch (Exception e) {
            Log.e("TicketsFragment", "Error initializing permission launcher: " + e.getMessage());
        }
    }

    /**
     * Starts the network checks only once the view exists, since every path ends by changing the
     * visibility of views found in initializeViews.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Check payment status first, then user amounts
        checkPaymentRequestStatus();
    }

    /**
     * Looks up every view once so later code uses fields directly; the tvNumber fields come from
     * the ids btnNumber1 to btnNumber4.
     */
    private void initializeViews() {
        // Input Views
        etBigAmount = rootView.findViewById(R.id.etBigAmount);
        etSmallAmount = rootView.findViewById(R.id.etSmallAmount);

        // Container Views
        playOptionsContainer = rootView.findViewById(R.id.playOptionsContainer);
        potentialWinningsContainer = rootView.findViewById(R.id.potentialWinningsContainer);
        lyMain = rootView.findViewById(R.id.lyMain);
        lyMain2 = rootView.findViewById(R.id.lyMain2);
        // Prize TextViews - Display only
        tv1stPrize = rootView.findViewById(R.id.tv1stPrize);
        tv2ndPrize = rootView.findViewById(R.id.tv2ndPrize);
        tv3rdPrize = rootView.findViewById(R.id.tv3rdPrize);
        tvSpecialPrize = rootView.findViewById(R.id.tvSpecialPrize);
        tvConsolationPrize = rootView.findViewById(R.id.tvConsolationPrize);

        // Prize Breakdown TextViews
        tv1stPrizeBreakdown = rootView.findViewById(R.id.tv1stPrizeBreakdown);
        tv2ndPrizeBreakdown = rootView.findViewById(R.id.tv2ndPrizeBreakdown);
        tv3rdPrizeBreakdown = rootView.findViewById(R.id.tv3rdPrizeBreakdown);

        tvNumber1 = rootView.findViewById(R.id.btnNumber1);
        tvNumber2 = rootView.findViewById(R.id.btnNumber2);
        tvNumber3 = rootView.findViewById(R.id.btnNumber3);
        tvNumber4 = rootView.findViewById(R.id.btnNumber4);

        tvDescription = rootView.findViewById(R.id.tvDescription);
        imgTicket = rootView.findViewById(R.id.imgTicket);

        // Button Views
        btnNext = rootView.findViewById(R.id.btnNext);
        btnDown = rootView.findViewById(R.id.btnDown);
    }

    /**
     * Only Next gets a listener here; Download is wired later in showLuckyNumberView, and Next's
     * listener is replaced each time the section switches.
     */
    private void setupClickListeners() {
        // Use only "Next" button for all actions
        rootView.findViewById(R.id.btnNext).setOnClickListener(v -> {
            handleNextButtonClick();
        });
    }

    /**
     * Back first closes the winnings section when it is open. Otherwise the callback disables
     * itself and re-dispatches the press, so it reaches the next handler instead of landing here
     * again. It is tied to the view lifecycle owner, so it is removed when the view is destroyed.
     */
    private void setupBackPressHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isShowingWinnings) {
                    // Go back to input section
                    showInputSection();
                } else {
                    // Allow normal back press behavior
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * Restores the input state and reattaches the normal Next handler, replacing the PAY NOW
     * listener set by showWinningsSection.
     */
    private void showInputSection() {
        // Show input section, hide winnings section
        playOptionsContainer.setVisibility(View.VISIBLE);
        potentialWinningsContainer.setVisibility(View.GONE);
        isShowingWinnings = false;

        // Update Next button text and behavior to original state
        btnNext.setText("Next");
        btnNext.setOnClickListener(v -> handleNextButtonClick());
    }

    /**
     * Swaps the Next listener for one that re-reads and re-parses both fields at tap time; the
     * fields are the only place the amounts are kept, so nothing from the earlier calculation is
     * reused.
     */
    private void showWinningsSection() {
        // Hide input section, show winnings section
        playOptionsContainer.setVisibility(View.GONE);
        potentialWinningsContainer.setVisibility(View.VISIBLE);
        isShowingWinnings = true;

        // Update Next button text and behavior to "PAY NOW"
        btnNext.setText("PAY NOW");
        btnNext.setOnClickListener(v -> {
            // Get the BIG amount and SMALL amount separately
            String bigAmountString = etBigAmount.getText().toString().trim();
            String smallAmountString = etSmallAmount.getText().toString().trim();

            // Parse amounts, empty input counts as zero
            int bigAmount = 0;
            int smallAmount = 0;

            // Same rule as handleNextButtonClick: a blank field counts as 0, and text that isn't a
            // whole int shows a toast and stops.
            try {
                if (!bigAmountString.isEmpty()) {
                    bigAmount = Integer.parseInt(bigAmountString);
                }
                if (!smallAmountString.isEmpty()) {
                    smallAmount = Integer.parseInt(smallAmountString);
                }
            } catch (NumberFormatException e) {
                showToast("Invalid amount format");
                return;
            }

            // Check if both amounts are zero
            if (bigAmount == 0 && smallAmount == 0) {
                showToast("Please contact admin to set your amounts");
                return;
            }

            // Calculate total amount
            int totalAmount = bigAmount + smallAmount;

            // Open PayActivity with the calculated values
            Intent payIntent = new Intent(getActivity(), PayActivity.class);
            // The three int extras reach PayActivity under these exact keys; e.g. Big 2 and Small
            // 1 send totalAmount 3, bigAmount 2 and smallAmount 1.
            payIntent.putExtra("totalAmount", totalAmount);
            payIntent.putExtra("bigAmount", bigAmount);
            payIntent.putExtra("smallAmount", smallAmount);
            startActivity(payIntent);
        });
    }

    /**
     * Validates both fields and, if at least one is nonzero, fills the prize views and switches to
     * the winnings section. Only the case where both are zero is rejected. Because
     * checkUserSpecificAmounts locks the fields and presets them to 0, a failed or empty fetch
     * ends here with the contact-admin toast.
     */
    private void handleNextButtonClick() {
        // Covers a tap that reaches this handler while the winnings section is shown: it goes back
        // to the inputs instead of recalculating.
        if (isShowingWinnings) {
            // In winnings view - default behavior goes back to input
            showInputSection();
            return;
        }

        // Get the BIG amount and SMALL amount separately
        String bigAmountString = etBigAmount.getText().toString().trim();
        String smallAmountString = etSmallAmount.getText().toString().trim();

        // Parse amounts, empty input counts as zero
        int bigAmount = 0;
        int smallAmount = 0;

        // Integer.parseInt rejects decimals and values outside int range, e.g. 2.5 gives the
        // format toast; a failure in either field stops the whole click.
        try {
            if (!bigAmountString.isEmpty()) {
                bigAmount = Integer.parseInt(bigAmountString);
            }
            if (!smallAmountString.isEmpty()) {
                smallAmount = Integer.parseInt(smallAmountString);
            }
        } catch (NumberFormatException e) {
            showToast("Invalid amount format");
            return;
        }

        // Check if both amounts are zero
        if (bigAmount == 0 && smallAmount == 0) {
            showToast("Please contact admin to set your amounts");
            return;
        }

        // Calculate winnings and fill in the prize views
        calculateAndDisplayWinnings(bigAmount, smallAmount);

        // Show winnings section with PAY NOW button
        showWinningsSection();
    }

    /**
     * Computes every total with the same multipliers that are passed to updateBreakdown below.
     * Example with Big 2 and Small 1: 1st is 2*2500 + 1*3500 = 8500, 2nd is 2000 + 2000 = 4000,
     * 3rd is 1000 + 1000 = 2000, Special is 2*180 = 360 and Consolation is 2*60 = 120.
     */
    private void calculateAndDisplayWinnings(int bigAmount, int smallAmount) {
        // Format numbers with comma separator
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

        // Magnum 4D Prize Multipliers
        // 1st Prize: Big = 2500x, Small = 3500x
        // 2nd Prize: Big = 1000x, Small = 2000x
        // 3rd Prize: Big = 500x, Small = 1000x
        // Special: 180x (Big only)
        // Consolation: 60x (Big only)

        // Calculate 1ST PRIZE
        int prize1st_big = bigAmount * 2500;
        int prize1st_small = smallAmount * 3500;
        int prize1st_total = prize1st_big + prize1st_small;

        // Calculate 2ND PRIZE
        int prize2nd_big = bigAmount * 1000;
        int prize2nd_small = smallAmount * 2000;
        int prize2nd_total = prize2nd_big + prize2nd_small;

        // Calculate 3RD PRIZE
        int prize3rd_big = bigAmount * 500;
        int prize3rd_small = smallAmount * 1000;
        int prize3rd_total = prize3rd_big + prize3rd_small;

        // Special and Consolation use only the big amount
        int prizeSpecial = bigAmount * 180;
        // With Big at 0, Special and Consolation come out as 0 whatever Small is; e.g. Big 0 and
        // Small 5 show RM 0 for both.
        int prizeConsolation = bigAmount * 60;

        // Display the prize amounts with grouping separators - e.g. "RM 50,000"
        tv1stPrize.setText("RM " + formatter.format(prize1st_total));
        // NumberFormat with Locale.US groups with commas on any device locale, so 8500 prints as
        // RM 8,500.
        tv2ndPrize.setText("RM " + formatter.format(prize2nd_total));
        tv3rdPrize.setText("RM " + formatter.format(prize3rd_total));
        tvSpecialPrize.setText("RM " + formatter.format(prizeSpecial));
        tvConsolationPrize.setText("RM " + formatter.format(prizeConsolation));

        // Update the breakdown text views
        updateBreakdown(tv1stPrizeBreakdown, bigAmount, 2500, smallAmount, 3500);
        // These multipliers must match the ones used for the totals above, or each breakdown will
        // disagree with its total.
        updateBreakdown(tv2ndPrizeBreakdown, bigAmount, 1000, smallAmount, 2000);
        updateBreakdown(tv3rdPrizeBreakdown, bigAmount, 500, smallAmount, 1000);
    }

    /**
     * Builds the text for one prize tier and leaves out any side that is zero or negative. Example
     * with Big 2, Small 1 and multipliers 2500 and 3500: Big RM5,000 + Small RM3,500. If neither
     * side is positive, the text is set to an empty string. String.format uses the default locale
     * here, so the grouping character can differ from the Locale.US totals.
     */
    private void updateBreakdown(TextView textView, int bigAmount, int bigMultiplier, int smallAmount, int smallMultiplier) {
        StringBuilder breakdown = new StringBuilder();

        if (bigAmount > 0 && smallAmount > 0) {
            // Both Big and Small - show both parts
            breakdown.append("Big RM").append(String.format("%,d", bigAmount * bigMultiplier))
                    .append(" + Small RM").append(String.format("%,d", smallAmount * smallMultiplier));
        } else if (bigAmount > 0) {
            // Only Big amount
            breakdown.append("Big RM").append(String.format("%,d", bigAmount * bigMultiplier));
        } else if (smallAmount > 0) {
            // Only Small amount
            breakdown.append("Small RM").append(String.format("%,d", smallAmount * smallMultiplier));
        }

        textView.setText(breakdown.toString());
    }

    /**
     * Formats an input amount with its product, e.g. 6 with multiplier 180 gives RM 6 = RM 1,080,
     * grouped by the default locale.
     */
    private void updateSpecialConsolationBreakdown(TextView textView, int totalInputAmount, int multiplier) {
        // Format as "RM 6 = RM X" (no decimal places for input amount)
        String breakdownText = "RM " + totalInputAmount + " = RM " +
                String.format("%,d", totalInputAmount * multiplier);

        textView.setText(breakdownText);
    }

    /**
     * Locks both amount fields at 0, then fetches this user's amounts from get_user_amounts.php
     * and writes them into the locked fields. On every failure path the fields keep their 0, which
     * is what makes handleNextButtonClick refuse to go on. A missing or non-numeric user id in the
     * session shows a toast and returns before any request.
     */
    private void checkUserSpecificAmounts() {
        // Disable input fields FIRST
        if (getActivity() != null) {
            // runOnUiThread runs the block at once when already on the UI thread, as it is for
            // calls from onViewCreated and from the response handlers in this class.
            getActivity().runOnUiThread(() -> {
                etBigAmount.setEnabled(false);
                etSmallAmount.setEnabled(false);
                etBigAmount.setText("0");
                etSmallAmount.setText("0");
            });
        }

        // Get user ID from session - as String first
        SessionManager sessionManager = new SessionManager(requireContext());
        String userIdStr = sessionManager.getUserId();

        // Check if user ID is valid
        if (userIdStr == null || userIdStr.isEmpty()) {
            showToast("User session not found");
            return;
        }

        // Convert String to int
        int userId;
        try {
            userId = Integer.parseInt(userIdStr);
        } catch (NumberFormatException e) {
            showToast("Invalid user ID");
            return;
        }

        // Show loading
        LoadingDialog loadingDialog = new LoadingDialog(getContext(), "Loading", "");
        // Content is hidden while loading; both callbacks dismiss the dialog and show lyMain
        // again.
        loadingDialog.show();
        lyMain.setVisibility(View.GONE);

        // Prepare parameters
        Map<String, String> params = new HashMap<>();
        // The id is sent in its parsed decimal form, e.g. a stored 0042 goes out as 42.
        params.put("user_id", String.valueOf(userId));

        // Debug log
        Log.d("TicketsFragment", "Fetching amounts for user ID: " + userId);
        Log.d("TicketsFragment", "BASE_URL: " + ApiConfig.BASE_URL);
        Log.d("TicketsFragment", "Full API URL: " + ApiConfig.BASE_URL + "get_user_amounts.php");
        Log.d("TicketsFragment", "Parameters: " + params.toString());

        // Make API call
        ApiClient.getRequest("get_user_amounts.php", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Check if activity is still alive
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    lyMain.setVisibility(View.VISIBLE);

                    try {
                        // Debug log
                        Log.d("TicketsFragment", "API Response: " + response);

                        JSONObject jsonResponse = new JSONObject(response);
                        // getBoolean throws JSONException when success is missing or not
                        // boolean-like, which lands in the catch below with the same contact-admin
                        // toast.
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            // getDouble accepts numbers or numeric strings; the values are later
                            // cast to int, which drops any fraction, e.g. 10.9 shows as 10.
                            double bigAmount = data.getDouble("big_amount");
                            double smallAmount = data.getDouble("small_amount");

                            // Debug log
                            Log.d("TicketsFragment", "Big Amount: " + bigAmount + ", Small Amount: " + smallAmount);

                            // Check if amounts are set (greater than 0)
                            boolean hasValidAmounts = (bigAmount > 0) || (smallAmount > 0);

                            // One positive side is enough; the other side is still written,
                            // possibly as 0.
                            if (hasValidAmounts) {
                                // Set text (already disabled/locked)
                                etBigAmount.setText(String.valueOf((int)bigAmount));
                                etSmallAmount.setText(String.valueOf((int)smallAmount));
                            } else {
                                // If amounts are 0, show toast
                                showToast("Please contact Magnum4D to set your amounts");
                            }

                        } else {
                            // Debug: API returned error
                            Log.e("TicketsFragment", "API returned success=false");
                            // If no amounts found, show toast
                            showToast("Please contact admin to set your amounts");
                        }

                    } catch (JSONException e) {
                        Log.e("TicketsFragment", "JSON Parse Error: " + e.getMessage());
                        // If JSON parsing fails, show toast
                        showToast("Please contact admin to set your amounts");
                    }
                });
            }

            // A network failure is handled like a missing amount: the fields keep the 0 they were
            // locked at.
            @Override
            public void onError(String error) {
                // Check if activity is still alive
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    lyMain.setVisibility(View.VISIBLE);

                    // Debug log
                    Log.e("TicketsFragment", "API Error: " + error);

                    // If API call fails, show toast
                    showToast("Please contact admin to set your amounts");
                });
            }
        });
    }

    /**
     * Decides which layout to show. It posts the saved phone to the payment-history endpoint and
     * scans the entries; the first approved entry with a non-empty lucky_number switches to the
     * lucky-number view. A missing phone, a non-success status, a parse failure, an error reply or
     * no matching entry each fall back to checkUserSpecificAmounts, and all of them except the
     * missing phone make lyMain visible first.
     */
    private void checkPaymentRequestStatus() {
        // Get user phone from session
        SessionManager sessionManager = new SessionManager(requireContext());
        String userPhone = sessionManager.getPhone();

        if (userPhone == null || userPhone.isEmpty()) {
            // No phone, proceed to normal check
            checkUserSpecificAmounts();
            return;
        }

        // Show loading
        LoadingDialog loadingDialog = new LoadingDialog(getContext(), "Checking Status", "");
        loadingDialog.show();
        // Both layouts stay hidden until the reply decides which one to show.
        lyMain.setVisibility(View.GONE);
        lyMain2.setVisibility(View.GONE);

        // Prepare parameters
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", userPhone);

        // Debug log
        Log.d("TicketsFragment", "Checking payment status for phone: " + userPhone);

        // Make API call to get payment history
        ApiClient.postRequest(ApiConfig.GET_USER_PAYMENT_HISTORY, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    try {
                        Log.d("TicketsFragment", "Payment status response: " + response);

                        JSONObject jsonResponse = new JSONObject(response);
                        // This endpoint reports its outcome as a status string, while
                        // get_user_amounts.php uses a success boolean.
                        String status = jsonResponse.getString("status");

                        if (status.equals("success")) {
                            JSONArray paymentHistory = jsonResponse.getJSONObject("data").getJSONArray("payment_history");

                            // Check payments for approved status
                            String luckyNumber = null;
                            String adminNotes = "";

                            // Scans in array order. An approved entry with a blank lucky_number
                            // still overwrites adminNotes, but the loop keeps going; the break
                            // keeps a match's notes paired with its number. E.g. for entries
                            // pending 1234, approved blank, approved 5678, the result is 5678 with
                            // the third entry's notes.
                            for (int i = 0; i < paymentHistory.length(); i++) {
                                JSONObject payment = paymentHistory.getJSONObject(i);
                                String paymentStatus = payment.getString("status");

                                if ("approved".equals(paymentStatus)) {
                                    // optString returns its empty fallback rather than null when
                                    // the key is absent, so luckyNumber stays null only when no
                                    // entry was approved.
                                    luckyNumber = payment.optString("lucky_number", "");
                                    adminNotes = payment.optString("admin_notes", "");

                                    if (luckyNumber != null && !luckyNumber.isEmpty()) {
                                        Log.d("TicketsFragment", "Found approved payment with lucky number: " + luckyNumber);
                                        break;
                                    }
                                }
                            }

                            // Null means no entry was approved, and an empty string means approved
                            // entries carried no number; both lead to the normal view.
                            if (luckyNumber != null && !luckyNumber.isEmpty()) {
                                // Show lucky number view
                                showLuckyNumberView(luckyNumber, adminNotes);
                                return;
                            } else {
                                // No approved payment with lucky number, show normal view
                                lyMain.setVisibility(View.VISIBLE);
                                checkUserSpecificAmounts();
                            }
                        } else {
                            // API error, show normal view
                            lyMain.setVisibility(View.VISIBLE);
                            checkUserSpecificAmounts();
                        }

                    } catch (JSONException e) {
                        Log.e("TicketsFragment", "JSON Parse Error: " + e.getMessage());
                        // Parse error, show normal view
                        lyMain.setVisibility(View.VISIBLE);
                        checkUserSpecificAmounts();
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Log.e("TicketsFragment", "Payment status API Error: " + error);

                    // API failed, show normal view
                    lyMain.setVisibility(View.VISIBLE);
                    checkUserSpecificAmounts();
                });
            }
        });
    }

    /**
     * Shows the four lucky characters with the admin notes as the description, loads the ticket
     * image and wires the Download button. A value that isn't exactly four characters long, e.g.
     * 123 or 12345, is logged and sent back to the normal amount flow.
     */
    private void showLuckyNumberView(String luckyNumber, String adminNotes) {
        Log.d("TicketsFragment", "Showing lucky number view: " + luckyNumber + ", notes: " + adminNotes);

        // Hide normal view, show lucky number view
        lyMain.setVisibility(View.GONE);
        lyMain2.setVisibility(View.VISIBLE);

        // Set lucky number digits
        if (luckyNumber != null && luckyNumber.length() == 4) {
            // Characters are shown as they are; nothing checks that they are digits.
            tvNumber1.setText(String.valueOf(luckyNumber.charAt(0)));
            tvNumber2.setText(String.valueOf(luckyNumber.charAt(1)));
            tvNumber3.setText(String.valueOf(luckyNumber.charAt(2)));
            tvNumber4.setText(String.valueOf(luckyNumber.charAt(3)));

            // Make sure all number views are visible
            tvNumber1.setVisibility(View.VISIBLE);
            tvNumber2.setVisibility(View.VISIBLE);
            tvNumber3.setVisibility(View.VISIBLE);
            tvNumber4.setVisibility(View.VISIBLE);

            // Set description from admin notes
            if (adminNotes != null && !adminNotes.trim().isEmpty()) {
                tvDescription.setText(adminNotes);
            } else {
                tvDescription.setText("Payment approved successfully!");
            }

            // Load and display the ticket image
            loadTicketImage();

            // Setup download button
            if (btnDown != null) {
                // The label and listener are set each time this view is shown, replacing any
                // earlier listener.
                btnDown.setText("Download");
                btnDown.setOnClickListener(v -> {
                    // The URL is read on tap rather than when the listener is set, because the
                    // image request started just above may still be in flight.
                    if (currentTicketImageUrl != null && !currentTicketImageUrl.isEmpty()) {
                        showDownloadOptions();
                    } else {
                        showToast("No ticket image available to download");
                    }
                });
            }

        } else {
            // Invalid lucky number, fallback to normal view
            Log.e("TicketsFragment", "Invalid lucky number format: " + luckyNumber);
            lyMain2.setVisibility(View.GONE);
            lyMain.setVisibility(View.VISIBLE);
            checkUserSpecificAmounts();
        }
    }

    /**
     * Asks get_ticket_image.php for the ticket URL by phone, stores it for the download actions,
     * then passes it to loadImageFromUrl. Each failure dims imgTicket to 0.1 and leaves
     * currentTicketImageUrl as it was.
     */
    private void loadTicketImage() {
        // Get user phone from session
        SessionManager sessionManager = new SessionManager(requireContext());
        String userPhone = sessionManager.getPhone();

        if (userPhone == null || userPhone.isEmpty()) {
            Log.e("TicketsFragment", "No user phone available for loading ticket image");
            return;
        }

        // Prepare parameters
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", userPhone);

        // Debug log
        Log.d("TicketsFragment", "Loading ticket image for phone: " + userPhone);

        // Make API call to get ticket image
        ApiClient.getRequest("get_ticket_image.php", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    try {
                        Log.d("TicketsFragment", "Ticket image response: " + response);

                        JSONObject jsonResponse = new JSONObject(response);
                        String status = jsonResponse.getString("status");

                        if (status.equals("success")) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            // getString throws if ticket_image_url is missing, which goes to the
                            // catch and dims the image.
                            String ticketImageUrl = data.getString("ticket_image_url");

                            // Store the URL globally for download functionality
                            currentTicketImageUrl = ticketImageUrl;

                            // Load image using a simple Thread-based approach
                            loadImageFromUrl(ticketImageUrl);
                        } else {
                            // If message is absent, this getString throws as well, and the catch
                            // logs a parse error and dims the image anyway.
                            Log.e("TicketsFragment", "Failed to load ticket image: " + jsonResponse.getString("message"));
                            imgTicket.setAlpha(0.1f);
                        }

                    } catch (JSONException e) {
                        Log.e("TicketsFragment", "JSON Parse Error loading ticket image: " + e.getMessage());
                        imgTicket.setAlpha(0.1f);
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    Log.e("TicketsFragment", "Ticket image API Error: " + error);
                    imgTicket.setAlpha(0.1f);
                });
            }
        });
    }

    /**
     * Downloads and decodes on a new thread because Android forbids network access on the main
     * thread, then posts the result back. Try-with-resources closes the stream even when decoding
     * fails. decodeStream returns null for data that isn't an image, which dims imgTicket; a
     * malformed URL or an I/O error is caught by the outer block and dims it too.
     */
    private void loadImageFromUrl(String imageUrl) {
        new Thread(() -> {
            try {
                URL url = new URL(imageUrl);
                Bitmap bitmap;
                try (InputStream in = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

                // The activity is checked again after the network call, since the fragment may
                // have detached in the meantime.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (bitmap != null) {
                            imgTicket.setImageBitmap(bitmap);
                            imgTicket.setAlpha(1.0f);
                            Log.d("TicketsFragment", "Ticket image loaded successfully");
                        } else {
                            imgTicket.setAlpha(0.1f);
                            Log.e("TicketsFragment", "Failed to decode ticket image");
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("TicketsFragment", "Error loading ticket image: " + e.getMessage());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        imgTicket.setAlpha(0.1f);
                    });
                }
            }
        }).start();
    }

    /**
     * The context check lets callbacks that arrive after detach skip the toast instead of
     * throwing.
     */
    private void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Download and Open in Browser both use currentTicketImageUrl; Cancel has a null listener, so
     * it only closes the dialog.
     */
    private void showDownloadOptions() {
        if (getContext() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Ticket Image Options");
        builder.setMessage("Choose how you want to access the ticket image:");

        builder.setPositiveButton("Download", (dialog, which) -> downloadTicketImage());

        builder.setNeutralButton("Open in Browser", (dialog, which) -> openInBrowser());

        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    /**
     * From Android 10 (Q) on, the code starts the download at once with no permission check. Below
     * Q it needs WRITE_EXTERNAL_STORAGE: if that is granted the download starts, otherwise the
     * launcher asks and its callback goes on to startDownload or to the denied dialog.
     */
    private void downloadTicketImage() {
        Log.d("TicketsFragment", "downloadTicketImage called, Android version: " + Build.VERSION.SDK_INT);

        if (getContext() == null) {
            Log.e("TicketsFragment", "Context is null, cannot download");
            showToast("Unable to download - context not available");
            return;
        }

        if (currentTicketImageUrl == null || currentTicketImageUrl.isEmpty()) {
            Log.e("TicketsFragment", "No ticket image URL available");
            showToast("No ticket image available to download");
            return;
        }

        // Check Android version for permission handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ - No permission needed
            Log.d("TicketsFragment", "Android 10+ detected, no permission needed");
            startDownload();
        } else {
            // Android 6-9 - Need permission
            Log.d("TicketsFragment", "Android 6-9 detected, checking permission");
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TicketsFragment", "Permission already granted");
                startDownload();
            } else {
                Log.d("TicketsFragment", "Permission not granted, requesting permission");
                try {
                    // The launcher is null when registration failed in
                    // initializePermissionLauncher; that case shows the settings dialog instead.
                    if (storagePermissionLauncher != null) {
                        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        Log.e("TicketsFragment", "Permission launcher is null");
                        showPermissionDeniedDialog();
                    }
                } catch (Exception e) {
                    Log.e("TicketsFragment", "Error launching permission request: " + e.getMessage());
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * Queues the stored URL with the system DownloadManager, which fetches it in the background
     * and shows a notification when it finishes. Only the enqueue happens here; the returned id is
     * logged and nothing else uses it.
     */
    private void startDownload() {
        if (getContext() == null) return;

        try {
            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                showToast("Download manager not available");
                return;
            }

            Uri uri = Uri.parse(currentTicketImageUrl);
            // The millisecond timestamp gives each saved file a different name, so repeated
            // downloads in the same folder don't reuse one name.
            String filename = "Magnum4D_Ticket_" + System.currentTimeMillis() + ".jpg";

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Magnum4D Ticket");
            request.setDescription("Downloading your lottery ticket image");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Use compatible method based on Android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ - Use scoped storage (no permission needed)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            } else {
                // Android 6-9 - Use legacy method
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            }

            // Allow Wi-Fi and mobile networks, but not roaming
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);

            long downloadId = downloadManager.enqueue(request);
            showToast("Downloading ticket image...");

            Log.d("TicketsFragment", "Started download for: " + currentTicketImageUrl + " with ID: " + downloadId);

        } catch (SecurityException e) {
            // A SecurityException means the request was refused, so it gets the settings hint; any
            // other error shows its own message.
            Log.e("TicketsFragment", "Security error during download: " + e.getMessage());
            showToast("Permission denied. Please check app permissions in settings.");
        } catch (Exception e) {
            Log.e("TicketsFragment", "Download error: " + e.getMessage());
            showToast("Failed to download ticket image: " + e.getMessage());
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; if none does, startActivity throws and
     * the catch shows a toast.
     */
    private void openInBrowser() {
        if (getContext() == null || currentTicketImageUrl == null) return;

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentTicketImageUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.e("TicketsFragment", "Browser open error: " + e.getMessage());
            showToast("Failed to open image in browser");
        }
    }

    /**
     * Explains the refusal and offers this app's own details page in system settings, addressed by
     * a package URI built from the app's package name.
     */
    private void showPermissionDeniedDialog() {
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Storage Permission Required");
        builder.setMessage("To download the ticket image, please grant storage permission in app settings.");

        builder.setPositiveButton("Open Settings", (dialog, which) -> {
            try {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("TicketsFragment", "Error opening settings: " + e.getMessage());
                showToast("Please enable storage permission in app settings manually");
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
