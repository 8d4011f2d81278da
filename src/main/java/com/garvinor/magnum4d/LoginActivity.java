/*
 * Sign-in screen. The dialling code chosen in CountryCodeDialog, starting at "+60", is joined to
 * the typed phone and sent with the password to the login endpoint through ApiClient. A reply
 * whose status is "success" is saved with SessionManager.setLogin and replaces this screen with
 * MainActivity. Any other status shows the server's message. Network and HTTP errors show the
 * ApiClient error text. A loading dialog covers the request and is dismissed on every outcome.
 */
package com.garvinor.magnum4d;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with a country code, phone and password. A good sign-in stores the session and opens
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private TextView tvCountryCode;
    private EditText etPhone, etPassword;
    /**
     * The dialling code in use, replaced whenever the dialog reports a choice.
     */
    private String countryCode = "+60";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvCountryCode = findViewById(R.id.tvCountryCode);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        tvCountryCode.setText(countryCode);

        findViewById(R.id.llCountryCode).setOnClickListener(v ->
                new CountryCodeDialog(this, countryCode, (code, flag) -> {
                    countryCode = code;
                    tvCountryCode.setText(code);
                }).show());
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Both fields are trimmed before the check, so input of only spaces counts as empty and
        // sends no request.
        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your phone number and password", Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(this, "Signing in", "");
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        // For example, code "+60" and phone "123456789" are sent as "+60123456789".
        params.put("phone", countryCode + phone);
        params.put("password", password);

        ApiClient.postRequest(ApiConfig.LOGIN, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // The status must be exactly "success". A missing status reads as "" and
                    // fails, and the toast falls back to "Login failed" when no message is sent.
                    if (!"success".equals(json.optString("status"))) {
                        Toast.makeText(LoginActivity.this, json.optString("message", "Login failed"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // "id" and "phone" are required: if either is missing, getString throws, the
                    // parse toast shows and no session is saved. "full_name" and "balance" are
                    // stored as "" when absent.
                    JSONObject user = json.getJSONObject("user");
                    new SessionManager(LoginActivity.this).setLogin(true, user.getString("id"),
                            user.getString("phone"), user.optString("full_name"), user.optString("balance"));
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing this screen keeps Back in MainActivity from returning to the
                    // sign-in form.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Error parsing response", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
