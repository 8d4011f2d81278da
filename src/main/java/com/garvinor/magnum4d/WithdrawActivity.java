/*
 * Android screen where a signed-in user asks to withdraw part of their balance and sees their past
 * withdrawal requests. onCreate reads the allowed method keys from the launching intent and the
 * balance from the session. It then shows only the matching method cards and starts loading the
 * history. Tapping a card stores its key in selectedMethod, which submitWithdraw checks along with
 * the amount and details before posting the request. A successful post closes the screen. History
 * comes back as a JSON array and is turned into one inflated row per item, with an empty-state
 * label for failures.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {

    private EditText etAmount, etNote;
    private LoadingDialog loadingDialog;
    private SessionManager sessionManager;
    /**
     * An empty string means no card has been chosen, and submitWithdraw refuses to post while it
     * is empty. Only selectMethod sets it, so afterwards it holds one of the five card keys.
     */
    private String selectedMethod = "";

    /**
     * Starts empty, so without a "withdraw_methods" extra every card stays hidden, no method can
     * be picked and submission is blocked.
     */
    private List<String> allowedMethods = new ArrayList<>();
    /**
     * Read once in onCreate and not refreshed here, so submitWithdraw compares against the balance
     * stored when the screen opened.
     */
    private double availableBalance = 0;

    private TextView tvAvailableBalance;
    private LinearLayout llMethodBank, llMethodPaypal, llMethodUsdt, llMethodAgent, llMethodSpecific;
    private ImageView ivBankCheck, ivPaypalCheck, ivUsdtCheck, ivAgentCheck, ivSpecificCheck;
    private LinearLayout historyContainer;
    private TextView tvHistoryEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_withdraw);
        // EdgeToEdge lets content draw behind the status and navigation bars, so the root view is
        // padded by their insets to keep controls reachable.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Prevent screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        sessionManager = new SessionManager(this);
        loadingDialog = new LoadingDialog(this, "Processing", "Submitting request...");

        etAmount = findViewById(R.id.etWithdrawAmount);
        // This field is the address/details input, and its text is sent to the server as "note".
        etNote = findViewById(R.id.etWithdrawAddress);
        ImageView btnBack = findViewById(R.id.btnWithdrawBack);
        TextView btnSubmit = findViewById(R.id.btnWithdrawSubmit);

        tvAvailableBalance = findViewById(R.id.tvAvailableBalance);
        llMethodBank = findViewById(R.id.llMethodBank);
        llMethodPaypal = findViewById(R.id.llMethodPaypal);
        llMethodUsdt = findViewById(R.id.llMethodUsdt);
        llMethodAgent = findViewById(R.id.llMethodAgent);
        llMethodSpecific = findViewById(R.id.llMethodSpecific);
        ivBankCheck = findViewById(R.id.ivBankCheck);
        ivPaypalCheck = findViewById(R.id.ivPaypalCheck);
        ivUsdtCheck = findViewById(R.id.ivUsdtCheck);
        ivAgentCheck = findViewById(R.id.ivAgentCheck);
        ivSpecificCheck = findViewById(R.id.ivSpecificCheck);

        historyContainer = findViewById(R.id.historyContainer);
        tvHistoryEmpty = findViewById(R.id.tvHistoryEmpty);

        // Get withdraw methods from intent
        ArrayList<String> methodsFromIntent = getIntent().getStringArrayListExtra("withdraw_methods");
        // The intent's list replaces the default only when present; otherwise the empty list keeps
        // every method hidden.
        if (methodsFromIntent != null) {
            allowedMethods = methodsFromIntent;
        }

        // Get available balance from session
        String balanceStr = sessionManager.getBalance();
        // A null, empty or unparsable balance leaves 0, for example "abc" gives 0, so any positive
        // amount then fails the balance check.
        if (balanceStr != null && !balanceStr.isEmpty()) {
            try {
                availableBalance = Double.parseDouble(balanceStr);
            } catch (NumberFormatException e) {
                availableBalance = 0;
            }
        }
        if (tvAvailableBalance != null) {
            // Uses Double's default string form, so 12.5 shows as "RM 12.5" and 100 as "RM 100.0".
            tvAvailableBalance.setText("Available: RM " + availableBalance);
        }

        // Must run after allowedMethods is assigned, because it reads the list once to decide
        // which cards are visible and clickable.
        setupMethodSelection();

        loadWithdrawHistory();
        btnBack.setOnClickListener(v -> finish());
        btnSubmit.setOnClickListener(this::submitWithdraw);
    }

    /**
     * Hides all five cards, then re-shows and attaches a click listener only to those whose key is
     * in allowedMethods, so hidden cards never get a listener. Keys must match exactly;
     * "Bank_Transfer" would not show the bank card.
     */
    private void setupMethodSelection() {
        // Hide all method cards first
        llMethodBank.setVisibility(View.GONE);
        llMethodPaypal.setVisibility(View.GONE);
        llMethodUsdt.setVisibility(View.GONE);
        llMethodAgent.setVisibility(View.GONE);
        llMethodSpecific.setVisibility(View.GONE);

        // Show only allowed methods
        if (allowedMethods.contains("bank_transfer")) {
            llMethodBank.setVisibility(View.VISIBLE);
            llMethodBank.setOnClickListener(v -> selectMethod("bank_transfer", ivBankCheck));
        }
        if (allowedMethods.contains("paypal")) {
            llMethodPaypal.setVisibility(View.VISIBLE);
            llMethodPaypal.setOnClickListener(v -> selectMethod("paypal", ivPaypalCheck));
        }
        if (allowedMethods.contains("usdt")) {
            llMethodUsdt.setVisibility(View.VISIBLE);
            llMethodUsdt.setOnClickListener(v -> selectMethod("usdt", ivUsdtCheck));
        }
        if (allowedMethods.contains("agent")) {
            llMethodAgent.setVisibility(View.VISIBLE);
            llMethodAgent.setOnClickListener(v -> selectMethod("agent", ivAgentCheck));
        }
        if (allowedMethods.contains("specific")) {
            llMethodSpecific.setVisibility(View.VISIBLE);
            llMethodSpecific.setOnClickListener(v -> selectMethod("specific", ivSpecificCheck));
        }
    }

    /**
     * Makes the check icons behave as a single choice: all five are hidden and only the passed
     * icon is shown. Picking the same card again leaves it selected.
     */
    private void selectMethod(String methodKey, ImageView checkIcon) {
        selectedMethod = methodKey;
        // Hide all checks
        ivBankCheck.setVisibility(View.GONE);
        ivPaypalCheck.setVisibility(View.GONE);
        ivUsdtCheck.setVisibility(View.GONE);
        ivAgentCheck.setVisibility(View.GONE);
        ivSpecificCheck.setVisibility(View.GONE);
        // Show selected check
        checkIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: method chosen, amount present,
     * amount parses, amount positive, amount within balance, details present. For example, with
     * balance 50 and input "60", the amount field shows "Insufficient balance" and nothing is
     * sent.
     */
    private void submitWithdraw(View v) {
        String amountStr = etAmount.getText().toString().trim();
        String note = etNote.getText().toString().trim();

        if (TextUtils.isEmpty(selectedMethod)) {
            Toast.makeText(this, "Select a withdrawal method", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(amountStr)) {
            etAmount.setError("Enter amount");
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            etAmount.setError("Invalid amount");
            return;
        }
        if (amount <= 0) {
            etAmount.setError("Amount must be greater than 0");
            return;
        }
        if (amount > availableBalance) {
            etAmount.setError("Insufficient balance");
            Toast.makeText(this, "Amount exceeds available balance", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(note)) {
            etNote.setError("Enter withdrawal address/details");
            return;
        }

        String userId = sessionManager.getUserId();
        String phone = sessionManager.getPhone();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("phone", phone);
        // The amount is sent in Double's string form, so an input of "10" goes out as "10.0".
        params.put("amount", String.valueOf(amount));
        params.put("method", selectedMethod);
        params.put("note", note);

        // The dialog is shown before the request and dismissed in both callbacks, so it closes
        // whichever way the request ends.
        loadingDialog.show();
        ApiClient.postRequest(ApiConfig.SUBMIT_WITHDRAW_REQUEST, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Runs dismissal and toasts on the main thread, whichever thread ApiClient
                // delivers the callback on.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing "success" counts as failure. Without a "message", the toast
                        // falls back to "Request submitted" or "Failed". Only success closes the
                        // screen, so after a failure the form stays filled for another try.
                        boolean success = json.optBoolean("success", false);
                        String message = json.optString("message", success ? "Request submitted" : "Failed");
                        Toast.makeText(WithdrawActivity.this, message, Toast.LENGTH_LONG).show();
                        if (success) {
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(WithdrawActivity.this, "Unexpected response", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    String userMessage = parseApiError(error);
                    Toast.makeText(WithdrawActivity.this, userMessage, Toast.LENGTH_LONG).show();
                });
            }

        });
    }

    /**
     * Clears old rows and hides the empty label before requesting, so a reload does not duplicate
     * rows. user_id and phone are added only when non-empty, and "limit" asks for at most 30
     * entries.
     */
    private void loadWithdrawHistory() {
        if (historyContainer == null) {
            return;
        }
        historyContainer.removeAllViews();
        if (tvHistoryEmpty != null) {
            tvHistoryEmpty.setVisibility(View.GONE);
        }

        Map<String, String> params = new HashMap<>();
        String userId = sessionManager.getUserId();
        String phone = sessionManager.getPhone();
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }
        params.put("limit", "30");

        ApiClient.postRequest(ApiConfig.GET_WITHDRAW_HISTORY, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.optBoolean("success", false);
                        // A false or missing "success", a missing or empty "data" array and a
                        // parse error all fall back to the empty label.
                        if (!success) {
                            showHistoryEmpty();
                            return;
                        }
                        JSONArray data = json.optJSONArray("data");
                        if (data == null || data.length() == 0) {
                            showHistoryEmpty();
                            return;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            // Entries that are not JSON objects are skipped rather than failing
                            // the whole list.
                            if (item != null) {
                                addHistoryItem(item);
                            }
                        }
                    } catch (Exception e) {
                        // Rows added before the exception stay in the container, alongside the now
                        // visible empty label.
                        showHistoryEmpty();
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showHistoryEmpty());
            }
        });
    }

    /**
     * Inflates with attachToRoot false and adds the row explicitly, so it takes the container's
     * layout params without being attached twice. Missing fields fall back to "N/A" for method, 0
     * for amount and "pending" for status.
     */
    private void addHistoryItem(JSONObject item) {
        if (historyContainer == null) {
            return;
        }
        View row = getLayoutInflater()
                .inflate(R.layout.item_withdraw_history, historyContainer, false);
        TextView tvMethod = row.findViewById(R.id.tvHistoryMethod);
        TextView tvAmount = row.findViewById(R.id.tvHistoryAmount);
        TextView tvNote = row.findViewById(R.id.tvHistoryNote);
        TextView tvStatus = row.findViewById(R.id.tvHistoryStatus);
        TextView tvDate = row.findViewById(R.id.tvHistoryDate);

        String method = item.optString("method", "N/A");
        double amount = item.optDouble("amount", 0);
        String note = item.optString("note", "");
        String status = item.optString("status", "pending");
        String createdAt = item.optString("created_at", "");

        tvMethod.setText(formatMethod(method));
        tvAmount.setText("RM " + amount);
        // An empty note is shown as a dash so the row never has a blank field.
        tvNote.setText(TextUtils.isEmpty(note) ? "—" : note);
        tvStatus.setText(status);
        styleStatus(tvStatus, status);
        tvDate.setText(createdAt);

        historyContainer.addView(row);
    }

    /**
     * Matches substrings case-insensitively, testing success words before failure words.
     * "Approved" gets the success background, "payment_failed" the failed one, and any unmatched
     * text, including "pending", the pending one. A value containing both kinds, such as
     * "success_cancelled", takes the success style.
     */
    private void styleStatus(TextView tv, String status) {
        if (tv == null) {
            return;
        }
        String s = status != null ? status.toLowerCase() : "";
        if (s.contains("success") || s.contains("approved")) {
            tv.setBackgroundResource(R.drawable.tag_success_bg);
        } else if (s.contains("reject") || s.contains("fail") || s.contains("cancel")) {
            tv.setBackgroundResource(R.drawable.tag_failed_bg);
        } else {
            tv.setBackgroundResource(R.drawable.tag_pending_bg);
        }
    }

    /**
     * Maps the five keys used by the method cards to display labels. Any other key is shown
     * unchanged, so methods unknown to this screen still display.
     */
    private String formatMethod(String methodKey) {
        if (methodKey == null) {
            return "N/A";
        }
        switch (methodKey) {
            case "bank_transfer":
                return "Bank Transfer";
            case "paypal":
                return "PayPal";
            case "usdt":
                return "USDT / Crypto";
            case "agent":
                return "Agent";
            case "specific":
                return "Specific / Custom";
            default:
                return methodKey;
        }
    }

    private void showHistoryEmpty() {
        if (tvHistoryEmpty != null) {
            tvHistoryEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the text after the first "|" as a response body. It uses that body's JSON "message"
     * when non-empty, otherwise the whole body. The raw string is kept when there is no pipe or
     * nothing follows it. For example, "500|{\"message\":\"Limit reached\"}" becomes "Error: Limit
     * reached", and "timeout" becomes "Error: timeout".
     */
    private String parseApiError(String rawError) {
        if (rawError == null) {
            return "Something went wrong";
        }
        String message = rawError;
        try {
            int pipeIndex = rawError.indexOf("|");
            if (pipeIndex != -1 && pipeIndex + 1 < rawError.length()) {
                String body = rawError.substring(pipeIndex + 1).trim();
                try {
                    JSONObject obj = new JSONObject(body);
                    String apiMsg = obj.optString("message", "");
                    if (!TextUtils.isEmpty(apiMsg)) {
                        message = apiMsg;
                    } else {
                        message = body;
                    }
                } catch (Exception e) {
                    // Body is not JSON: show it as is
                    message = body;
                }
            }
        } catch (Exception ignored) {
        }
        // Adds the "Error: " prefix only when the message does not already start with "Error", so
        // "Error 404" is not turned into "Error: Error 404".
        return message.startsWith("Error") ? message : "Error: " + message;
    }

}
