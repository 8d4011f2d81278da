/*
 * Shows the amount owed, loads the payment options the server offers for the logged-in user, lets
 * the user pick one to reveal its address, then sends a transaction ID and sender address as a
 * payment request. onCreate reads the amounts from the launching intent and starts two independent
 * network loads. The first fills paymentMethods and userSpecificPayAddress and then builds the
 * option cards. The second decides whether an admin-set amount card replaces the total card.
 * Picking an option sets selectedPaymentMethod and, after a short delay, swaps the option list for
 * the details section; submit validates the form and posts the request.
 */
package com.garvinor.magnum4d;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    /**
     * Holds the display name of the chosen option, or "Specific Pay" for the user-specific
     * address; while it is empty, validateForm blocks submission.
     */
    private String selectedPaymentMethod = "";
    private TextView tvTotalAmount;
    private TextView tvPaymentMethodTitle;
    private TextView tvPaymentAddress;
    private TextView tvAdminSetAmount;
    private TextInputEditText etTransactionId;
    private TextInputEditText etSenderAddress;
    private MaterialButton btnSubmitPayment;
    private MaterialButton btnCopyAddress;
    private CardView adminSetAmountCard;
    private CardView totalAmountCard;
    /**
     * Comes from the "totalAmount" intent extra (0 when absent) and is sent unchanged as
     * total_amount on submit.
     */
    private int totalAmount = 0;
    /**
     * Zero means no admin amount applies. It is filled either with the sum of the user-specific
     * big and small amounts or with the general admin amount, and updateAdminSetAmountDisplay
     * reads it.
     */
    private double adminSetAmount = 0.0;
    /**
     * Stays empty unless the payment settings response carries a non-null user_specific_pay value;
     * empty keeps the specific option hidden.
     */
    private String userSpecificPayAddress = "";

    // Payment method selection components
    private LinearLayout paymentMethodSelection;
    private LinearLayout paymentDetailsSection;
    /**
     * One card for each method key handled in setupPaymentMethodSelection, plus the user-specific
     * option; each has a matching check icon below.
     */
    private CardView llMaybank, llBinance, llPayPal, llBankTransfer, llAgentPay, llSpecificPay;
    private ImageView ivMaybankCheck, ivBinanceCheck, ivPayPalCheck, ivBankTransferCheck, ivAgentPayCheck, ivSpecificPayCheck;
    
    // Payment methods data structure
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById lookup depends on
        // it.
        setContentView(R.layout.activity_pay);

        // Initialize views
        initViews();
        
        // Prevent screenshots and screen recording for security
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Get data from intent
        totalAmount = getIntent().getIntExtra("totalAmount", 0);
        // Missing extras default to 0. These two are not stored in fields; submitPayment reads
        // them from the intent again.
        int bigAmount = getIntent().getIntExtra("bigAmount", 0);
        int smallAmount = getIntent().getIntExtra("smallAmount", 0);
        
        // Display amounts in UI
        displayAmounts(totalAmount, bigAmount, smallAmount);

        // Fetch payment methods from API
        fetchPaymentMethods();

        // Fetch admin set amount
        fetchAdminSetAmount();

        // Setup copy address functionality
        setupCopyAddressButton();

        // Setup submit button
        setupSubmitButton();
    }

    private void initViews() {
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvPaymentMethodTitle = findViewById(R.id.tvPaymentMethodTitle);
        tvPaymentAddress = findViewById(R.id.tvPaymentAddress);
        tvAdminSetAmount = findViewById(R.id.tvAdminSetAmount);
        etTransactionId = findViewById(R.id.etTransactionId);
        etSenderAddress = findViewById(R.id.etSenderAddress);
        btnSubmitPayment = findViewById(R.id.btnSubmitPayment);
        btnCopyAddress = findViewById(R.id.btnCopyAddress);
        adminSetAmountCard = findViewById(R.id.adminSetAmountCard);
        totalAmountCard = findViewById(R.id.totalAmountCard);
        
        // Payment method selection components
        paymentMethodSelection = findViewById(R.id.paymentMethodSelection);
        paymentDetailsSection = findViewById(R.id.paymentDetailsSection);
        
        // Payment method option layouts
        llMaybank = findViewById(R.id.llMaybank);
        llBinance = findViewById(R.id.llBinance);
        llPayPal = findViewById(R.id.llPayPal);
        llBankTransfer = findViewById(R.id.llBankTransfer);
        llAgentPay = findViewById(R.id.llAgentPay);
        llSpecificPay = findViewById(R.id.llSpecificPay);
        
        // Check icons
        ivMaybankCheck = findViewById(R.id.ivMaybankCheck);
        ivBinanceCheck = findViewById(R.id.ivBinanceCheck);
        ivPayPalCheck = findViewById(R.id.ivPayPalCheck);
        ivBankTransferCheck = findViewById(R.id.ivBankTransferCheck);
        ivAgentPayCheck = findViewById(R.id.ivAgentPayCheck);
        ivSpecificPayCheck = findViewById(R.id.ivSpecificPayCheck);
    }

    /**
     * Only the total is rendered, through the int overload of formatAmount, so 1500 shows as "RM
     * 1,500" with no decimals.
     */
    private void displayAmounts(int totalAmount, int bigAmount, int smallAmount) {
        // Display total amount only
        if (tvTotalAmount != null) {
            tvTotalAmount.setText("RM " + formatAmount(totalAmount));
        }
    }
    
    // Helper method to format amount with 2 decimal places
    private String formatAmount(double amount) {
        // The US locale fixes the separators whatever the device locale is, and the min/max of 2
        // forces exactly two decimals: 1234.5 becomes "1,234.50".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(amount);
    }
    
    // Helper method to format whole amounts with grouping separators
    private String formatAmount(int amount) {
        // The default number instance groups thousands and adds no forced decimals for whole
        // values: 25000 becomes "25,000".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        return formatter.format(amount);
    }
    
    /**
     * Runs only after a successful settings parse. Hiding every card first means a repeated call
     * shows only the methods in the latest response. Keys with no case below are ignored, and the
     * user-specific card depends only on the address.
     */
    private void setupPaymentMethodSelection() {
        // Hide all payment options initially
        llMaybank.setVisibility(View.GONE);
        llBinance.setVisibility(View.GONE);
        llPayPal.setVisibility(View.GONE);
        llBankTransfer.setVisibility(View.GONE);
        llAgentPay.setVisibility(View.GONE);
        llSpecificPay.setVisibility(View.GONE);
        
        // Show available payment methods from API
        for (PaymentMethod method : paymentMethods) {
            switch (method.getPaymentMethod()) {
                case "maybank":
                    llMaybank.setVisibility(View.VISIBLE);
                    // Each listener captures its own PaymentMethod, so the click passes that
                    // entry's server display name, not a fixed label.
                    llMaybank.setOnClickListener(v -> selectPaymentMethod(method.getDisplayName(), ivMaybankCheck));
                    break;
                case "binance":
                    llBinance.setVisibility(View.VISIBLE);
                    llBinance.setOnClickListener(v -> selectPaymentMethod(method.getDisplayName(), ivBinanceCheck));
                    break;
                case "paypal":
                    llPayPal.setVisibility(View.VISIBLE);
                    llPayPal.setOnClickListener(v -> selectPaymentMethod(method.getDisplayName(), ivPayPalCheck));
                    break;
                case "bank_transfer":
                    llBankTransfer.setVisibility(View.VISIBLE);
                    llBankTransfer.setOnClickListener(v -> selectPaymentMethod(method.getDisplayName(), ivBankTransferCheck));
                    break;
                case "agent_pay":
                    llAgentPay.setVisibility(View.VISIBLE);
                    llAgentPay.setOnClickListener(v -> selectPaymentMethod(method.getDisplayName(), ivAgentPayCheck));
                    break;
            }
        }
        
        // Show specific pay if user has specific address
        System.out.println("PayActivity: Checking specific pay - address: '" + userSpecificPayAddress + "', isEmpty: " + userSpecificPayAddress.isEmpty());
        // The user-specific card gets its own listener, which bypasses paymentMethods and shows
        // userSpecificPayAddress directly.
        if (!userSpecificPayAddress.isEmpty()) {
            llSpecificPay.setVisibility(View.VISIBLE);
            llSpecificPay.setOnClickListener(v -> selectSpecificPaymentMethod(ivSpecificPayCheck));
            System.out.println("PayActivity: Specific pay option shown");
        } else {
            System.out.println("PayActivity: Specific pay option hidden - no address");
        }
    }
    
    /**
     * Clears the other options, records the display name, and marks the card. The card's selected
     * state is set only when the name equals one of the fixed labels below; any other server name
     * shows the check icon without selecting the card.
     */
    private void selectPaymentMethod(String method, ImageView checkIcon) {
        // Clear all previous selections
        clearAllSelections();
        
        // Set selected method
        selectedPaymentMethod = method;
        
        // Show check icon
        checkIcon.setVisibility(View.VISIBLE);
        
        // Add visual feedback to selected option
        if (method.equals("Maybank")) {
            llMaybank.setSelected(true);
        } else if (method.equals("Binance")) {
            llBinance.setSelected(true);
        } else if (method.equals("PayPal")) {
            llPayPal.setSelected(true);
        } else if (method.equals("Bank Transfer")) {
            llBankTransfer.setSelected(true);
        } else if (method.equals("Agent Pay")) {
            llAgentPay.setSelected(true);
        }
        
        // Add a small delay and then show payment details
        new Handler().postDelayed(() -> {
            // The Handler is created on the click thread, so this runs on that thread after 500
            // ms. During that time the check mark stays visible before the option list is hidden.
            showPaymentDetails(method);
        }, 500);
    }
    
    /**
     * Same flow as selectPaymentMethod, but it stores the fixed name "Specific Pay" and fills the
     * details from userSpecificPayAddress instead of searching paymentMethods.
     */
    private void selectSpecificPaymentMethod(ImageView checkIcon) {
        // Clear all previous selections
        clearAllSelections();
        
        // Set selected method
        selectedPaymentMethod = "Specific Pay";
        
        // Show check icon
        checkIcon.setVisibility(View.VISIBLE);
        
        // Add visual feedback to selected option
        llSpecificPay.setSelected(true);
        
        // Add a small delay and then show specific payment details
        new Handler().postDelayed(() -> {
            showSpecificPaymentDetails();
        }, 500);
    }
    
    /**
     * Resets all six check icons and selected states, so after any pick exactly one option is
     * marked.
     */
    private void clearAllSelections() {
        // Hide all check icons
        ivMaybankCheck.setVisibility(View.GONE);
        ivBinanceCheck.setVisibility(View.GONE);
        ivPayPalCheck.setVisibility(View.GONE);
        ivBankTransferCheck.setVisibility(View.GONE);
        ivAgentPayCheck.setVisibility(View.GONE);
        ivSpecificPayCheck.setVisibility(View.GONE);
        
        // Remove selection from all options
        llMaybank.setSelected(false);
        llBinance.setSelected(false);
        llPayPal.setSelected(false);
        llBankTransfer.setSelected(false);
        llAgentPay.setSelected(false);
        llSpecificPay.setSelected(false);
    }

    /**
     * Copies whatever the address view currently shows; before a method is chosen, that is the
     * layout's initial text.
     */
    private void setupCopyAddressButton() {
        btnCopyAddress.setOnClickListener(v -> {
            String address = tvPaymentAddress.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Payment Address", address);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Address copied to clipboard!", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Validation runs here, and submitPayment runs it again before it builds the request.
     */
    private void setupSubmitButton() {
        btnSubmitPayment.setOnClickListener(v -> {
            if (validateForm()) {
                submitPayment();
            }
        });
    }
    
    /**
     * Shows a loading dialog and hides the option list until the settings request finishes. The
     * phone is sent only when the session has a non-empty value, so the request can go out with no
     * parameters.
     */
    private void fetchPaymentMethods() {
        // Show loading dialog
        LoadingDialog loadingDialog = new LoadingDialog(this, "Loading Payment Methods", "Please wait...");
        loadingDialog.show();
        
        // Hide payment methods section while loading
        paymentMethodSelection.setVisibility(View.GONE);
        
        // Get user phone from session manager
        SessionManager sessionManager = new SessionManager(this);
        String userPhone = sessionManager.getPhone();
        
        System.out.println("PayActivity: User phone: " + userPhone);

        Map<String, String> params = new HashMap<>();
        
        // Add user phone to API params when available
        if (userPhone != null && !userPhone.isEmpty()) {
            params.put("phone", userPhone);
            System.out.println("PayActivity: Added phone to API params: " + userPhone);
        } else {
            System.out.println("PayActivity: No phone found, API will be called without phone parameter");
        }
        
        ApiClient.getRequest(ApiConfig.GET_PAYMENT_SETTINGS, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissing first closes the dialog on every success path, including non-success
                // status and parse errors. The list is made visible on those paths too.
                loadingDialog.dismiss();
                // Show payment methods section
                paymentMethodSelection.setVisibility(View.VISIBLE);
                
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A missing "status" or "data" key throws JSONException, which skips
                    // everything below and shows the parsing toast.
                    if (jsonResponse.getString("status").equals("success")) {
                        JSONObject data = jsonResponse.getJSONObject("data");
                        JSONArray methodsArray = data.getJSONArray("payment_methods");
                        
                        // Extract user specific pay address if available
                        if (data.has("user_specific_pay") && !data.isNull("user_specific_pay")) {
                            userSpecificPayAddress = data.getString("user_specific_pay");
                            System.out.println("PayActivity: User specific pay address found: " + userSpecificPayAddress);
                        } else {
                            System.out.println("PayActivity: No user specific pay address in response");
                        }
                        
                        // Clear existing payment methods
                        paymentMethods.clear();
                        
                        // Parse payment methods
                        for (int i = 0; i < methodsArray.length(); i++) {
                            // Each item must have all five string fields. One missing field
                            // throws, so the rest of the list and the card setup below are
                            // skipped.
                            JSONObject method = methodsArray.getJSONObject(i);
                            PaymentMethod paymentMethod = new PaymentMethod(
                                method.getString("payment_method"),
                                method.getString("display_name"),
                                method.getString("payment_address"),
                                method.getString("icon_class"),
                                method.getString("color")
                            );
                            paymentMethods.add(paymentMethod);
                        }
                        
                        // Setup payment method selection
                        setupPaymentMethodSelection();
                        
                    } else {
                        Toast.makeText(PayActivity.this, "Failed to load payment methods", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(PayActivity.this, "Error parsing payment methods", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // The dialog is dismissed but the option list stays hidden, so no method can be
                // chosen after a network error.
                loadingDialog.dismiss();
                Toast.makeText(PayActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Takes the first entry whose display name matches. If none matches, the details section still
     * opens but keeps its previous title and address.
     */
    private void showPaymentDetails(String method) {
        // Hide payment method selection and show payment details
        paymentMethodSelection.setVisibility(View.GONE);
        paymentDetailsSection.setVisibility(View.VISIBLE);
        
        // Find the selected payment method
        PaymentMethod selectedMethod = null;
        for (PaymentMethod pm : paymentMethods) {
            if (pm.getDisplayName().equals(method)) {
                selectedMethod = pm;
                break;
            }
        }
        
        if (selectedMethod != null) {
            // Update UI with selected payment method
            tvPaymentMethodTitle.setText(selectedMethod.getDisplayName() + " Payment");
            tvPaymentAddress.setText(selectedMethod.getPaymentAddress());
        }
    }
    
    /**
     * Uses a fixed title and the address from the settings response; nothing is looked up in
     * paymentMethods.
     */
    private void showSpecificPaymentDetails() {
        // Hide payment method selection and show payment details
        paymentMethodSelection.setVisibility(View.GONE);
        paymentDetailsSection.setVisibility(View.VISIBLE);
        
        // Update UI with specific payment details
        tvPaymentMethodTitle.setText("Specific Pay Payment");
        tvPaymentAddress.setText(userSpecificPayAddress);
    }
    
    /**
     * Checks run in order: method chosen, then transaction ID, then sender address. The first
     * failure shows a toast, moves focus to the empty field where there is one, and returns false.
     * Whitespace-only input counts as empty because of trim.
     */
    private boolean validateForm() {
        // Validate payment method selection
        if (selectedPaymentMethod.isEmpty()) {
            Toast.makeText(this, "Please select a payment method", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        String transactionId = etTransactionId.getText().toString().trim();
        if (transactionId.isEmpty()) {
            Toast.makeText(this, "Please enter Transaction ID / Hash", Toast.LENGTH_SHORT).show();
            etTransactionId.requestFocus();
            return false;
        }
        
        String senderAddress = etSenderAddress.getText().toString().trim();
        if (senderAddress.isEmpty()) {
            Toast.makeText(this, "Please enter your sender address", Toast.LENGTH_SHORT).show();
            etSenderAddress.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Both fields are read and trimmed before validation, and the trimmed values are what get
     * sent.
     */
    private void submitPayment() {
        String transactionId = etTransactionId.getText().toString().trim();
        String senderAddress = etSenderAddress.getText().toString().trim();
        
        // Validate form
        if (!validateForm()) {
            return;
        }
        
        // Show loading indicator
        LoadingDialog loadingDialog = new LoadingDialog(this, "Submitting Payment", "Please wait while we process your payment...");
        loadingDialog.show();
        
        // Get user information from session
        SessionManager sessionManager = new SessionManager(this);
        String userIdStr = sessionManager.getUserId();
        String userPhone = sessionManager.getPhone();
        String userName = sessionManager.getFullName();
        
        // Parse user ID to integer
        int userId;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing session ID also ends here with the dialog dismissed.
            userId = Integer.parseInt(userIdStr);
        } catch (NumberFormatException e) {
            loadingDialog.dismiss();
            Toast.makeText(this, "Error: Invalid user ID", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Prepare parameters for API call
        Map<String, String> params = new HashMap<>();
        // The ID is sent in its parsed form, so "007" from the session goes out as "7".
        params.put("user_id", String.valueOf(userId));
        params.put("user_phone", userPhone);
        params.put("user_name", userName);
        params.put("payment_method", selectedPaymentMethod);
        params.put("total_amount", String.valueOf(totalAmount));
        // Big and small amounts come from the intent extras again, defaulting to 0, because
        // onCreate kept them only as locals.
        params.put("big_amount", String.valueOf(getIntent().getIntExtra("bigAmount", 0)));
        params.put("small_amount", String.valueOf(getIntent().getIntExtra("smallAmount", 0)));
        params.put("transaction_id", transactionId);
        params.put("sender_address", senderAddress);
        
        // Debug: Log the parameters being sent
        System.out.println("Submitting payment request with params:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
        
        // Make API call to submit payment request
        ApiClient.postRequest(ApiConfig.SUBMIT_PAYMENT_REQUEST, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // On success, MainActivity is started and this screen is finished, so Back
                    // does not return to the submitted form.
                    if (jsonResponse.getString("status").equals("success")) {
                        Toast.makeText(PayActivity.this, "Payment request submitted successfully!", Toast.LENGTH_LONG).show();
                        
                        // Navigate back to main activity
                        Intent intent = new Intent(PayActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // If the error response lacks "message", getString throws and the catch
                        // shows the generic parse toast instead.
                        Toast.makeText(PayActivity.this, "Error: " + jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(PayActivity.this, "Error parsing response", Toast.LENGTH_LONG).show();
                }
            }
            
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                Toast.makeText(PayActivity.this, "Error: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Needs both a non-empty phone and a numeric user ID; if either is missing, it returns without
     * changing adminSetAmount or the cards. The general admin amount is used as a fallback in four
     * cases: zero user amounts, success false, a parse failure, or a network error.
     */
    private void fetchAdminSetAmount() {
        // Get user phone from session manager
        SessionManager sessionManager = new SessionManager(this);
        String userPhone = sessionManager.getPhone();
        
        if (userPhone == null || userPhone.isEmpty()) {
            System.out.println("PayActivity: User phone not available");
            return;
        }
        
        // First try to get user-specific amounts
        String userIdStr = sessionManager.getUserId();
        if (userIdStr == null || userIdStr.isEmpty()) {
            System.out.println("PayActivity: User ID not available");
            return;
        }
        
        int userId;
        try {
            userId = Integer.parseInt(userIdStr);
        } catch (NumberFormatException e) {
            System.out.println("PayActivity: Invalid user ID format");
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        
        ApiClient.getRequest("get_user_amounts.php", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // This endpoint reports its outcome with a boolean "success" key, not the
                    // "status" string the other endpoints use; a missing key throws into the
                    // fallback below.
                    if (jsonResponse.getBoolean("success")) {
                        JSONObject data = jsonResponse.getJSONObject("data");
                        double bigAmount = data.getDouble("big_amount");
                        double smallAmount = data.getDouble("small_amount");
                        
                        // If user has specific amounts set (either big or small > 0), use them
                        if (bigAmount > 0 || smallAmount > 0) {
                            // The admin amount is the sum of both parts: big 10.5 and small 4.5
                            // give 15.0, shown as "RM 15.00".
                            adminSetAmount = bigAmount + smallAmount;
                            System.out.println("PayActivity: User-specific amounts - Big: " + bigAmount + ", Small: " + smallAmount + ", Total: " + adminSetAmount);
                        } else {
                            // If no user-specific amounts, try to get general admin set amount
                            fetchGeneralAdminSetAmount(userPhone);
                        }
                        
                        // Update UI based on whether there's an admin set amount
                        runOnUiThread(() -> updateAdminSetAmountDisplay());
                    } else {
                        System.out.println("PayActivity: Failed to get user amounts: " + jsonResponse.getString("error"));
                        // Try to get general admin set amount as fallback
                        fetchGeneralAdminSetAmount(userPhone);
                    }
                } catch (JSONException e) {
                    System.out.println("PayActivity: Error parsing user amounts response: " + e.getMessage());
                    // Try to get general admin set amount as fallback
                    fetchGeneralAdminSetAmount(userPhone);
                }
            }
            
            @Override
            public void onError(String error) {
                System.out.println("PayActivity: Error fetching user amounts: " + error);
                // Try to get general admin set amount as fallback
                fetchGeneralAdminSetAmount(userPhone);
            }
        });
    }
    
    /**
     * Posts the phone and, on a "success" status, overwrites adminSetAmount and refreshes the
     * cards. Every other outcome only logs, leaving the earlier value and cards unchanged.
     */
    private void fetchGeneralAdminSetAmount(String userPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", userPhone);
        
        ApiClient.postRequest(ApiConfig.GET_USER_ADMIN_AMOUNT, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("status").equals("success")) {
                        // Unlike the user-amount response, the value sits at the top level of the
                        // JSON, not under "data".
                        adminSetAmount = jsonResponse.getDouble("admin_set_amount");
                        System.out.println("PayActivity: General admin set amount: " + adminSetAmount);
                        
                        // Update UI based on whether there's an admin set amount
                        runOnUiThread(() -> updateAdminSetAmountDisplay());
                    } else {
                        System.out.println("PayActivity: Failed to get general admin set amount: " + jsonResponse.getString("message"));
                    }
                } catch (JSONException e) {
                    System.out.println("PayActivity: Error parsing general admin set amount response: " + e.getMessage());
                }
            }
            
            @Override
            public void onError(String error) {
                System.out.println("PayActivity: Error fetching general admin set amount: " + error);
            }
        });
    }
    
    /**
     * A positive amount shows the admin card with two decimals and hides the total card. Zero or a
     * negative value restores the total card, for example when the general endpoint returns 0.
     */
    private void updateAdminSetAmountDisplay() {
        if (adminSetAmount > 0) {
            // Show admin set amount card and hide total amount card
            String formattedAmount = formatAmount(adminSetAmount);
            tvAdminSetAmount.setText("RM " + formattedAmount);
            adminSetAmountCard.setVisibility(View.VISIBLE);
            totalAmountCard.setVisibility(View.GONE);
            System.out.println("PayActivity: Showing admin set amount: RM " + formattedAmount);
        } else {
            // Hide admin set amount card and show total amount card
            adminSetAmountCard.setVisibility(View.GONE);
            totalAmountCard.setVisibility(View.VISIBLE);
            System.out.println("PayActivity: Hiding admin set amount card (amount: " + adminSetAmount + ")");
        }
    }
}
