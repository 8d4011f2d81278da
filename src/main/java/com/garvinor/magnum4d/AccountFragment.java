/*
 * Shows the signed-in user's stored name and phone, and wires three actions to them. Withdraw asks
 * the server for the allowed withdraw methods and passes them to WithdrawActivity. The photo
 * button opens the system content picker, and its result is re-encoded and stored in the session.
 * Sign out clears the session and restarts at LoginActivity. Every read and write of user data
 * goes through the one SessionManager created when the view is built.
 */
package com.garvinor.magnum4d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Account tab: the user's name and phone, the withdraw entry, profile picture change and sign
 * out.
 */
public class AccountFragment extends Fragment {

    private SessionManager sessionManager;
    /**
     * Registered in a field initializer because a result launcher must be registered before the
     * fragment starts. The picked Uri, or null when the user cancels, goes to saveProfilePicture.
     */
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::saveProfilePicture);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // sessionManager is first set here, so the logout listener and saveProfilePicture depend
        // on onCreateView having run.
        sessionManager = new SessionManager(requireContext());

        ((TextView) view.findViewById(R.id.tvAccountName)).setText(sessionManager.getFullName());
        ((TextView) view.findViewById(R.id.tvPhoneNumber)).setText(sessionManager.getPhone());

        view.findViewById(R.id.llWithdraw).setOnClickListener(v -> openWithdraw());
        view.findViewById(R.id.btnEditPhoto).setOnClickListener(v -> pickImage.launch("image/*"));
        view.findViewById(R.id.btnLogout).setOnClickListener(v -> {
            sessionManager.logout();
            Intent intent = new Intent(requireContext(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the current task, so Back from the login
            // screen cannot return to this signed-out account view.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        return view;
    }

    private void openWithdraw() {
        ApiClient.getRequest(ApiConfig.GET_WITHDRAW_SETTINGS, new HashMap<>(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply arrives later on the main thread. If the fragment has been detached by
                // then, there is no context to start an activity or show a toast, so the result is
                // dropped.
                if (getContext() == null) return;
                try {
                    // Expects a reply shaped like {"methods":["a","b"]}. A body that is not JSON,
                    // or a missing "methods" array, throws and ends in the toast below.
                    JSONArray methods = new JSONObject(response).getJSONArray("methods");
                    ArrayList<String> allowed = new ArrayList<>();
                    for (int i = 0; i < methods.length(); i++) {
                        allowed.add(methods.getString(i));
                    }
                    Intent intent = new Intent(getContext(), WithdrawActivity.class);
                    // An empty methods array still opens WithdrawActivity, with an empty list.
                    intent.putStringArrayListExtra("withdraw_methods", allowed);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Error loading withdraw methods", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveProfilePicture(Uri uri) {
        if (uri == null || getContext() == null) return;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Re-encodes the picked image as JPEG at quality 85. If the stream cannot be decoded,
            // decodeStream returns null, compress throws, and the catch shows the failure toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // Base64.DEFAULT inserts line breaks into long output, so the stored text spans
            // several lines.
            sessionManager.setProfilePicture(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            // setPackage limits the broadcast to receivers inside this app. A screen listening for
            // "PROFILE_UPDATED" can then read the new picture back from the session.
            requireContext().sendBroadcast(new Intent("PROFILE_UPDATED").setPackage(requireContext().getPackageName()));
            Toast.makeText(getContext(), "Profile picture updated", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Could not load the picture", Toast.LENGTH_SHORT).show();
        }
    }
}
