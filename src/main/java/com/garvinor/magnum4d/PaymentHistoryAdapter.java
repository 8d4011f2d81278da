/*
 * Shows a list of payment history records in a RecyclerView, one row per PaymentHistoryItem.
 * onCreateViewHolder inflates the row layout, and PaymentViewHolder looks up its text views once.
 * onBindViewHolder then fills them from the item at a position, picks a status background through
 * setStatusBackground, and shows a Show Num link only for approved items that carry a lucky
 * number. Tapping that link starts NumberActivity with the item's lucky number, admin notes and
 * id. The list is shared by reference and is replaced as a whole through updateData, which redraws
 * every row.
 */
package com.garvinor.magnum4d;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for payment history RecyclerView
 */
public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentViewHolder> {

    /**
     * Used to inflate rows, load status drawables and start NumberActivity from a row click.
     */
    private Context context;
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it directly, so
     * changes made to the list elsewhere show only after a notify call such as the one in
     * updateData.
     */
    private List<PaymentHistoryItem> paymentHistory;

    public PaymentHistoryAdapter(Context context, List<PaymentHistoryItem> paymentHistory) {
        this.context = context;
        this.paymentHistory = paymentHistory;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout params from the row XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_history, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        // RecyclerView supplies position in the range 0 to getItemCount() - 1.
        PaymentHistoryItem item = paymentHistory.get(position);
        
        // Set payment method
        holder.tvPaymentMethod.setText(item.getPaymentMethod());
        
        // Set amount
        holder.tvAmount.setText("RM " + String.format("%.2f", item.getTotalAmount()));
        
        // Set amount breakdown
        String breakdown = "";
        // For example, big 2.0 and small 0.5 give "Big: RM 2.00 + Small: RM 0.50", and big 2.0
        // with small 0 gives "Big: RM 2.00". When both are zero or negative the breakdown stays
        // empty.
        if (item.getBigAmount() > 0 && item.getSmallAmount() > 0) {
            breakdown = String.format("Big: RM %.2f + Small: RM %.2f", item.getBigAmount(), item.getSmallAmount());
        } else if (item.getBigAmount() > 0) {
            breakdown = String.format("Big: RM %.2f", item.getBigAmount());
        } else if (item.getSmallAmount() > 0) {
            breakdown = String.format("Small: RM %.2f", item.getSmallAmount());
        }
        // Setting the empty string also clears text left over from the item this recycled view
        // showed before.
        holder.tvAmountBreakdown.setText(breakdown);
        
        // Set transaction ID
        holder.tvTransactionId.setText(item.getTransactionId());
        
        // Set sender address
        holder.tvSenderAddress.setText(item.getSenderAddress());
        
        // Set date
        holder.tvDate.setText(item.getFormattedDate());
        
        // Set status
        holder.tvStatus.setText(item.getStatusText());
        // status must be non-null here, since setStatusBackground lowercases it.
        setStatusBackground(holder.tvStatus, item.getStatus());
        
        // Show Show Num button for approved payments with lucky numbers
        if ("approved".equals(item.getStatus()) && item.getLuckyNumber() != null && !item.getLuckyNumber().isEmpty()) {
            System.out.println("PaymentHistoryAdapter: Showing Show Num button for item " + position + ", status: " + item.getStatus() + ", lucky number: " + item.getLuckyNumber() + ", admin notes: " + item.getAdminNotes());
            // Only the exact lowercase "approved" qualifies here, while setStatusBackground
            // ignores case. A null or empty lucky number hides the link.
            holder.tvShowNum.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this bind's item, so a recycled view
            // opens the record it now shows rather than an earlier one.
            holder.tvShowNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NumberActivity.class);
                    // The receiving activity must read the keys "lucky_number", "admin_notes" and
                    // "request_id" to get these values.
                    intent.putExtra("lucky_number", item.getLuckyNumber());
                    intent.putExtra("admin_notes", item.getAdminNotes());
                    intent.putExtra("request_id", item.getId());
                    System.out.println("PaymentHistoryAdapter: Launching NumberActivity with lucky_number: " + item.getLuckyNumber() + ", admin_notes: " + item.getAdminNotes() + ", request_id: " + item.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            System.out.println("PaymentHistoryAdapter: Hiding Show Num button for item " + position + ", status: " + item.getStatus() + ", lucky number: " + item.getLuckyNumber());
            // GONE rather than INVISIBLE, so the hidden link takes no space in the row.
            holder.tvShowNum.setVisibility(View.GONE);
        }
    }

    /**
     * The status is lowercased first, so "Approved" and "APPROVED" both get the approved
     * background. Any other value, "pending" included, gets the pending background. A null status
     * throws on toLowerCase.
     */
    private void setStatusBackground(TextView statusTextView, String status) {
        int backgroundResId;
        switch (status.toLowerCase()) {
            case "approved":
                backgroundResId = R.drawable.status_approved_background;
                break;
            case "rejected":
                backgroundResId = R.drawable.status_rejected_background;
                break;
            case "pending":
            default:
                backgroundResId = R.drawable.status_pending_background;
                break;
        }
        // ContextCompat.getDrawable loads the drawable with the context's theme on every API
        // level.
        statusTextView.setBackground(ContextCompat.getDrawable(context, backgroundResId));
    }

    @Override
    public int getItemCount() {
        return paymentHistory.size();
    }

    /**
     * Replaces the list reference with newData; notifyDataSetChanged then rebinds all rows,
     * without item animations.
     */
    public void updateData(List<PaymentHistoryItem> newData) {
        this.paymentHistory = newData;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's eight text views so that binding during scrolling does not repeat
     * findViewById.
     */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView tvPaymentMethod;
        TextView tvAmount;
        TextView tvAmountBreakdown;
        TextView tvTransactionId;
        TextView tvSenderAddress;
        TextView tvDate;
        TextView tvStatus;
        TextView tvShowNum;

        PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPaymentMethod = itemView.findViewById(R.id.tvPaymentMethod);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvAmountBreakdown = itemView.findViewById(R.id.tvAmountBreakdown);
            tvTransactionId = itemView.findViewById(R.id.tvTransactionId);
            tvSenderAddress = itemView.findViewById(R.id.tvSenderAddress);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvShowNum = itemView.findViewById(R.id.tvShowNum);
        }
    }
}
