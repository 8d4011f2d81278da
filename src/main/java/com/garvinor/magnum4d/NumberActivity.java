/*
 * Shows a four-digit number one digit per box, along with a description and a ticket image, and
 * lets the user download or open that image. onCreate picks the source in order: reward extras
 * from the launching Intent, then lucky-number extras, and otherwise the user's payment history
 * fetched from the server. Lucky numbers ask the server for the ticket image URL, while rewards
 * bring the URL in the Intent. Both store it in currentTicketImageUrl, which the download and
 * browser actions then read. Before API 29 the download first requests storage permission and
 * resumes in onRequestPermissionsResult.
 */
package com.garvinor.magnum4d;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberActivity extends AppCompatActivity {

    private TextView tvNumber1, tvNumber2, tvNumber3, tvNumber4, tvDescription, btnDown;
    private ImageView imgTicket;
    private SessionManager sessionManager;
    private String userPhone;
    /**
     * -1 means no request id. Only the lucky_number Intent path sets it, so loadTicketImage falls
     * back to the phone number on the other paths.
     */
    private int requestId = -1; // Store request ID for ticket image
    /**
     * Stays null until a reward image or a ticket-image response supplies a URL. The download
     * button, openInBrowser and startDownload all read it.
     */
    private String currentTicketImageUrl = null; // Store current ticket image URL
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int STORAGE_PERMISSION_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        // Initialize views
        tvNumber1 = findViewById(R.id.btnNumber1);
        tvNumber2 = findViewById(R.id.btnNumber2);
        tvNumber3 = findViewById(R.id.btnNumber3);
        tvNumber4 = findViewById(R.id.btnNumber4);
        tvDescription = findViewById(R.id.tvDescription);
        btnDown = findViewById(R.id.btnDown);
        imgTicket = findViewById(R.id.imgTicket);

        // Initialize session manager
        sessionManager = new SessionManager(this);
        // May be null or empty when there is no session. loadLuckyNumber then stops with a toast,
        // and loadTicketImage cannot use it as a fallback.
        userPhone = sessionManager.getPhone();

        // Check if this is a reward claim or lucky number view
        Intent intent = getIntent();
        // A missing Intent or missing extra counts as false, so only an explicit true selects the
        // reward branch.
        boolean isRewardClaim = intent != null && intent.getBooleanExtra("is_reward", false);

        // With is_reward true but no reward_number extra, control falls through to the
        // lucky_number check and then to the network load.
        if (isRewardClaim && intent.hasExtra("reward_number")) {
            // This is a reward claim - display the reward number
            String rewardNumber = intent.getStringExtra("reward_number");
            String rewardMessage = intent.getStringExtra("reward_message");
            String rewardImage = intent.getStringExtra("reward_image");

            System.out.println("NumberActivity: Received reward data - number: " + rewardNumber +
                    ", message: " + rewardMessage + ", image: " + rewardImage);

            if (rewardNumber != null && !rewardNumber.isEmpty()) {
                displayRewardNumber(rewardNumber, rewardMessage, rewardImage);
            } else {
                displayNoLuckyNumber();
            }
        } else if (intent != null && intent.hasExtra("lucky_number")) {
            // This is a regular lucky number view
            String luckyNumber = intent.getStringExtra("lucky_number");
            String adminNotes = intent.getStringExtra("admin_notes");
            // Read only on this path, before displayLuckyNumber, because displayLuckyNumber calls
            // loadTicketImage, which reads requestId.
            requestId = intent.getIntExtra("request_id", -1); // Get request ID

            System.out.println("NumberActivity: Received intent data - lucky_number: " + luckyNumber +
                    ", admin_notes: " + adminNotes + ", request_id: " + requestId);

            if (luckyNumber != null && !luckyNumber.isEmpty()) {
                displayLuckyNumber(luckyNumber, adminNotes);
            } else {
                displayNoLuckyNumber();
            }
        } else {
            // Load user's approved payment with lucky number
            loadLuckyNumber();
        }

        // Set up download button
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL arrives asynchronously, so a tap before the image response lands, or
                // after it failed, only shows the toast.
                if (currentTicketImageUrl != null && !currentTicketImageUrl.isEmpty()) {
                    // Show options dialog
                    showDownloadOptions();
                } else {
                    Toast.makeText(NumberActivity.this, "No ticket image available to download", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the session phone to the payment-history endpoint and shows the first approved payment
     * that has a non-empty lucky number. A failure status, a parse error or a network error ends
     * in a toast and leaves the boxes as they are.
     */
    private void loadLuckyNumber() {
        if (userPhone == null || userPhone.isEmpty()) {
            Toast.makeText(this, "User session not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_phone", userPhone);

        ApiClient.postRequest(ApiConfig.GET_USER_PAYMENT_HISTORY, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    
                    if (jsonResponse.getString("status").equals("success")) {
                        JSONObject data = jsonResponse.getJSONObject("data");
                        JSONArray payments = data.getJSONArray("payment_history");
                        
                        String latestLuckyNumber = null;
                        String latestAdminNotes = "";

                        // Find the first approved payment with a lucky number
                        for (int i = 0; i < payments.length(); i++) {
                            JSONObject payment = payments.getJSONObject(i);
                            // The isNull test matters because org.json getString turns a JSON null
                            // into the text "null". That would pass the empty check and, being
                            // four characters, would be shown as digits.
                            if ("approved".equals(payment.getString("status")) && 
                                payment.has("lucky_number") && 
                                !payment.isNull("lucky_number") &&
                                !payment.getString("lucky_number").isEmpty()) {
                                latestLuckyNumber = payment.getString("lucky_number");
                                // optString yields "" when admin_notes is absent, which
                                // displayLuckyNumber replaces with its default message.
                                latestAdminNotes = payment.optString("admin_notes", "");
                                break;
                            }
                        }

                        if (latestLuckyNumber != null) {
                            displayLuckyNumber(latestLuckyNumber, latestAdminNotes);
                        } else {
                            displayNoLuckyNumber();
                        }

                    } else {
                        // getString throws if the error response has no message, and the catch
                        // below turns that into the parse-error toast.
                        String message = jsonResponse.getString("message");
                        Toast.makeText(NumberActivity.this, "Error: " + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(NumberActivity.this, "Error parsing response", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NumberActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts only exactly four characters and places each one in its box; for example "0427"
     * gives 0, 4, 2, 7, keeping the leading zero because it is text. Any other length, or null,
     * goes to displayNoLuckyNumber. Only a valid number triggers loadTicketImage, so the download
     * URL is fetched only when digits are shown.
     */
    private void displayLuckyNumber(String luckyNumber, String adminNotes) {
        System.out.println("NumberActivity: Displaying lucky number: " + luckyNumber + ", admin notes: " + adminNotes);

        if (luckyNumber != null && luckyNumber.length() == 4) {
            tvNumber1.setText(String.valueOf(luckyNumber.charAt(0)));
            tvNumber2.setText(String.valueOf(luckyNumber.charAt(1)));
            tvNumber3.setText(String.valueOf(luckyNumber.charAt(2)));
            tvNumber4.setText(String.valueOf(luckyNumber.charAt(3)));

            // Show the number boxes
            tvNumber1.setVisibility(View.VISIBLE);
            tvNumber2.setVisibility(View.VISIBLE);
            tvNumber3.setVisibility(View.VISIBLE);
            tvNumber4.setVisibility(View.VISIBLE);

            // Set description with admin notes if available
            if (adminNotes != null && !adminNotes.trim().isEmpty()) {
                tvDescription.setText(adminNotes);
                System.out.println("NumberActivity: Set description to admin notes: " + adminNotes);
            } else {
                tvDescription.setText("Payment approved successfully!");
                System.out.println("NumberActivity: Set description to default message");
            }

            // Load ticket image
            loadTicketImage();
        } else {
            System.out.println("NumberActivity: Invalid lucky number: " + luckyNumber);
            displayNoLuckyNumber();
        }
    }

    /**
     * Same digit check as displayLuckyNumber, but the image URL comes straight from the Intent
     * with no server lookup. Only this method changes the download button's visibility, hiding it
     * when the reward has no image.
     */
    private void displayRewardNumber(String rewardNumber, String rewardMessage, String rewardImage) {
        System.out.println("NumberActivity: Displaying reward number: " + rewardNumber +
                ", message: " + rewardMessage + ", image: " + rewardImage);

        if (rewardNumber != null && rewardNumber.length() == 4) {
            tvNumber1.setText(String.valueOf(rewardNumber.charAt(0)));
            tvNumber2.setText(String.valueOf(rewardNumber.charAt(1)));
            tvNumber3.setText(String.valueOf(rewardNumber.charAt(2)));
            tvNumber4.setText(String.valueOf(rewardNumber.charAt(3)));

            // Show the number boxes
            tvNumber1.setVisibility(View.VISIBLE);
            tvNumber2.setVisibility(View.VISIBLE);
            tvNumber3.setVisibility(View.VISIBLE);
            tvNumber4.setVisibility(View.VISIBLE);

            // Set description with reward message if available
            if (rewardMessage != null && !rewardMessage.trim().isEmpty()) {
                tvDescription.setText(rewardMessage);
                System.out.println("NumberActivity: Set description to reward message: " + rewardMessage);
            } else {
                tvDescription.setText("Congratulations!");
                System.out.println("NumberActivity: Set description to default message");
            }

            // Load reward image if available
            if (rewardImage != null && !rewardImage.isEmpty()) {
                // Stored before loading so Download and Open in Browser still work even if the
                // bitmap fails to decode.
                currentTicketImageUrl = rewardImage;
                loadImageFromUrl(rewardImage);
            } else {
                // Fallback to transparent image
                imgTicket.setAlpha(0.1f);
            }

            // Show download button for reward image if available
            if (rewardImage != null && !rewardImage.isEmpty()) {
                btnDown.setVisibility(View.VISIBLE);
            } else {
                btnDown.setVisibility(View.GONE);
            }
        } else {
            System.out.println("NumberActivity: Invalid reward number: " + rewardNumber);
            displayNoLuckyNumber();
        }
    }

    /**
     * Hides only the digit boxes. The description, image and download button keep whatever state
     * they had.
     */
    private void displayNoLuckyNumber() {
        tvNumber1.setVisibility(View.GONE);
        tvNumber2.setVisibility(View.GONE);
        tvNumber3.setVisibility(View.GONE);
        tvNumber4.setVisibility(View.GONE);
        Toast.makeText(this, "No lucky number available yet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the ticket image by request id if one was passed in, otherwise by phone, and does
     * nothing when neither is known. On success it records the URL and starts the bitmap load. Any
     * failure fades the placeholder.
     */
    private void loadTicketImage() {
        Map<String, String> params = new HashMap<>();

        // Try to use request_id first, then fall back to phone number
        if (requestId != -1) {
            params.put("request_id", String.valueOf(requestId));
            System.out.println("NumberActivity: Loading ticket image for request_id: " + requestId);
        } else if (userPhone != null && !userPhone.isEmpty()) {
            params.put("user_phone", userPhone);
            System.out.println("NumberActivity: Loading ticket image for phone: " + userPhone);
        } else {
            System.out.println("NumberActivity: No request ID or user phone available for loading ticket image");
            return;
        }

        ApiClient.getRequest("get_ticket_image.php", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Switches to the UI thread because the handler touches views and fields read by
                // click handlers, whichever thread delivers the callback.
                runOnUiThread(() -> {
                    try {
                        System.out.println("NumberActivity: Ticket image response: " + response);
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.getString("status").equals("success")) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            // getString throws if data or ticket_image_url is missing, and the
                            // catch below leaves the faded placeholder.
                            String ticketImageUrl = data.getString("ticket_image_url");

                            // Store the ticket image URL for download
                            currentTicketImageUrl = ticketImageUrl;

                            // Load the ticket image
                            loadImageFromUrl(ticketImageUrl);
                        } else {
                            System.out.println("NumberActivity: Failed to load ticket image: " + jsonResponse.getString("message"));
                            // Keep default transparent image
                            imgTicket.setAlpha(0.1f);
                        }
                    } catch (JSONException e) {
                        System.out.println("NumberActivity: JSON Parse Error loading ticket image: " + e.getMessage());
                        // Keep default transparent image
                        imgTicket.setAlpha(0.1f);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    System.out.println("NumberActivity: Ticket image API Error: " + error);
                    // Keep default transparent image
                    imgTicket.setAlpha(0.1f);
                });
            }
        });
    }

    /**
     * Downloads and decodes on a new thread because Android forbids network I/O on the main
     * thread, then posts the result back to the UI thread. Overlapping calls are not ordered, so
     * whichever finishes last sets the image.
     */
    private void loadImageFromUrl(String imageUrl) {
        new Thread(() -> {
            try {
                URL url = new URL(imageUrl);
                Bitmap bitmap;
                // try-with-resources closes the stream whether or not decoding succeeds.
                // decodeStream returns null for data it cannot decode rather than throwing.
                try (InputStream in = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

                runOnUiThread(() -> {
                    if (bitmap != null) {
                        imgTicket.setImageBitmap(bitmap);
                        imgTicket.setAlpha(1.0f); // Make it fully visible
                        System.out.println("NumberActivity: Ticket image loaded successfully");
                    } else {
                        imgTicket.setAlpha(0.1f);
                        System.out.println("NumberActivity: Failed to decode ticket image");
                    }
                });
            } catch (Exception e) {
                System.out.println("NumberActivity: Error loading ticket image: " + e.getMessage());
                runOnUiThread(() -> imgTicket.setAlpha(0.1f));
            }
        }).start();
    }

    /**
     * Offers Download, Open in Browser and Cancel. Only reached from the button after the URL was
     * confirmed non-empty.
     */
    private void showDownloadOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ticket Image Options");
        builder.setMessage("Choose how you want to access the ticket image:");

        builder.setPositiveButton("Download", (dialog, which) -> {
            downloadTicketImage();
        });

        builder.setNeutralButton("Open in Browser", (dialog, which) -> {
            openInBrowser();
        });

        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. When no app can handle it, startActivity
     * throws and the catch shows a toast.
     */
    private void openInBrowser() {
        if (currentTicketImageUrl == null) {
            Log.e("NumberActivity", "No ticket image URL available for browser");
            Toast.makeText(this, "No ticket image available", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentTicketImageUrl));
            startActivity(browserIntent);
            Log.d("NumberActivity", "Opened ticket image in browser: " + currentTicketImageUrl);
        } catch (Exception e) {
            Log.e("NumberActivity", "Browser open error: " + e.getMessage());
            Toast.makeText(this, "Failed to open image in browser", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadTicketImage() {
        Log.d("NumberActivity", "downloadTicketImage called, Android version: " + Build.VERSION.SDK_INT);

        // Safety check - ensure activity is not finishing or destroyed
        if (isFinishing() || isDestroyed()) {
            Log.e("NumberActivity", "Activity is finishing or destroyed, cannot download");
            Toast.makeText(this, "Unable to download - activity not available", Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentTicketImageUrl == null || currentTicketImageUrl.isEmpty()) {
            Log.e("NumberActivity", "No ticket image URL available");
            Toast.makeText(this, "No ticket image available to download", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if we're on Android 10 or higher (API 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("NumberActivity", "Android 10+ detected, no permission needed");
            // For Android 10+, we don't need to request storage permission
        } else {
            Log.d("NumberActivity", "Android 6-9 detected, checking permission");
            // For Android 6-9, we need to check and request permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("NumberActivity", "Permission not granted, requesting permission");
                // Request permission
                try {
                    // The request is asynchronous, so the method returns here. The answer arrives
                    // in onRequestPermissionsResult, which calls startDownload or shows the
                    // settings dialog.
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_PERMISSION_CODE
                    );
                } catch (Exception e) {
                    Log.e("NumberActivity", "Error requesting permission: " + e.getMessage());
                    // Show alternative solution
                    showPermissionDeniedDialog();
                }
                return;
            } else {
                Log.d("NumberActivity", "Permission already granted");
            }
        }

        // Permission granted or not needed, proceed with download
        startDownload();
    }

    /**
     * Hands the current URL to the system DownloadManager, which fetches it in the background into
     * the public Downloads folder and posts a notification on completion. Errors while building or
     * enqueuing the request are reported by toast.
     */
    private void startDownload() {
        try {
            // Check if DownloadManager is available
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                Toast.makeText(this, "Download manager not available", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = Uri.parse(currentTicketImageUrl);
            // The millisecond timestamp keeps repeated downloads from sharing a name. The
            // extension is always .jpg, whatever format the server sends.
            String fileName = "Magnum4D_Ticket_" + System.currentTimeMillis() + ".jpg";

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Magnum4D Ticket");
            request.setDescription("Downloading your lottery ticket image");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Save to the public Downloads directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            // Set allowed network types (WiFi and mobile data)
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            // Disallow roaming
            request.setAllowedOverRoaming(false);

            // The returned id is only logged, and completion is left to the system notification.
            long downloadId = downloadManager.enqueue(request);

            Toast.makeText(this, "Downloading ticket image...", Toast.LENGTH_SHORT).show();
            Log.d("NumberActivity", "Started download for: " + currentTicketImageUrl + " with ID: " + downloadId);

        } catch (SecurityException e) {
            Log.e("NumberActivity", "Security error during download: " + e.getMessage());
            Toast.makeText(this, "Permission denied. Please check app permissions in settings.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("NumberActivity", "Download error: " + e.getMessage());
            Toast.makeText(this, "Failed to download ticket image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is cancelled, hence the length
        // checks here and below.
        Log.d("NumberActivity", "Permission result received: requestCode=" + requestCode + ", results=" + (grantResults.length > 0 ? grantResults[0] : "none"));

        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with download
                Log.d("NumberActivity", "Permission granted, starting download");
                startDownload();
            } else {
                Log.d("NumberActivity", "Permission denied");
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Sends the user to this app's system settings page to grant storage manually. It is skipped
     * while the activity is finishing, like downloadTicketImage.
     */
    private void showPermissionDeniedDialog() {
        // Safety check - ensure activity is not finishing or destroyed
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Storage Permission Required");
        builder.setMessage("To download the ticket image, please grant storage permission in app settings.");
        builder.setPositiveButton("Open Settings", (dialog, which) -> {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI with this app's name makes the settings screen open this app's
                // details page rather than the app list.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("NumberActivity", "Error opening settings: " + e.getMessage());
                Toast.makeText(this, "Please enable storage permission in app settings manually", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
