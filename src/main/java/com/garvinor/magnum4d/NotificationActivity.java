/*
 * Reads the user id from the session, posts it to the notifications endpoint and lists the
 * returned objects in the order received. A nested adapter binds each object's title, message and
 * created_at. Every path ends in showNotifications: no user id, a parse failure, a network error
 * or a good reply. That method installs a fresh adapter and switches between the list and the
 * empty-state text.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the signed-in user's notifications, newest first as the server sends them.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView rvNotifications;
    private TextView tvNoNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        rvNotifications = findViewById(R.id.rvNotifications);
        tvNoNotifications = findViewById(R.id.tvNoNotifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));

        loadNotifications();
    }

    private void loadNotifications() {
        String userId = new SessionManager(this).getUserId();
        // SessionManager returns "" when no user is stored, so a signed-out user gets the empty
        // state without any request.
        if (userId.isEmpty()) {
            showNotifications(new ArrayList<>());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        ApiClient.postRequest(ApiConfig.GET_USER_NOTIFICATIONS, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                List<JSONObject> items = new ArrayList<>();
                try {
                    // optJSONArray gives null when "notifications" is missing or not an array, and
                    // the loop's null check treats that as an empty list.
                    JSONArray array = new JSONObject(response).optJSONArray("notifications");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // If an element is not an object, getJSONObject throws. The entries
                        // already collected are kept and shown after the toast.
                        items.add(array.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, "Error parsing notifications", Toast.LENGTH_SHORT).show();
                }
                // Runs after the catch so a parse error still leaves the screen showing either the
                // list or the empty text.
                showNotifications(items);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NotificationActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                showNotifications(new ArrayList<>());
            }
        });
    }

    private void showNotifications(List<JSONObject> items) {
        // A new adapter is set on every call instead of changing the old one's list.
        rvNotifications.setAdapter(new NotificationAdapter(items));
        rvNotifications.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoNotifications.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
        private final List<JSONObject> items;

        NotificationAdapter(List<JSONObject> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject item = items.get(position);
            holder.tvTitle.setText(item.optString("title"));
            holder.tvMessage.setText(item.optString("message"));
            // optString gives "" for a missing key, so an incomplete entry shows blank cells
            // instead of failing.
            holder.tvDate.setText(item.optString("created_at"));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvMessage, tvDate;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvNotificationTitle);
                tvMessage = itemView.findViewById(R.id.tvNotificationMessage);
                tvDate = itemView.findViewById(R.id.tvNotificationDate);
            }
        }
    }
}
