/*
 * Adapter binding RewardHistoryItem rows from a list that updateData can swap. Rows are inflated
 * with the context given at construction. The date cell shows "Redeemed" and the viewed time for a
 * viewed reward that has one, and the creation time otherwise. A tap passes the item to the
 * listener.
 */
package com.garvinor.magnum4d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists rewards; tapping a row opens it. Redeemed rows show when they were viewed.
 */
public class RewardHistoryAdapter extends RecyclerView.Adapter<RewardHistoryAdapter.RewardViewHolder> {

    public interface OnRewardClickListener {
        void onRewardClick(RewardHistoryItem reward);
    }

    private final Context context;
    private List<RewardHistoryItem> rewards;
    private final OnRewardClickListener listener;

    public RewardHistoryAdapter(Context context, List<RewardHistoryItem> rewards, OnRewardClickListener listener) {
        this.context = context;
        this.rewards = rewards;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object and redraws every row.
     */
    public void updateData(List<RewardHistoryItem> newData) {
        this.rewards = newData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the stored context rather than the parent's means that context's theme
        // styles the rows.
        View view = LayoutInflater.from(context).inflate(R.layout.item_reward_history, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardViewHolder holder, int position) {
        RewardHistoryItem reward = rewards.get(position);
        holder.tvTitle.setText(reward.getTitle());
        holder.tvMessage.setText(reward.getMessage());
        // A viewed reward with viewedAt "T" shows "Redeemed T". A viewed reward with a null
        // viewedAt, or any unviewed reward, shows createdAt instead.
        holder.tvDate.setText(reward.isViewed() && reward.getViewedAt() != null
                ? "Redeemed " + reward.getViewedAt() : reward.getCreatedAt());
        // Captures the bound item, so a tap reports the reward the row shows.
        holder.itemView.setOnClickListener(v -> listener.onRewardClick(reward));
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    static class RewardViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvDate;

        RewardViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvRewardTitle);
            tvMessage = itemView.findViewById(R.id.tvRewardMessage);
            tvDate = itemView.findViewById(R.id.tvRewardDate);
        }
    }
}
