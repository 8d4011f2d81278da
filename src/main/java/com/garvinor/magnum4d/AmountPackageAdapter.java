/*
 * RecyclerView adapter that binds AmountPackage rows from a list that updateData can swap. Each
 * row shows the label, falling back to the package name, and the Big and Small amounts. A tap
 * calls the listener with the package and the row's position at the time of the tap.
 */
package com.garvinor.magnum4d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the amount packages; a tap reports the package and its position.
 */
public class AmountPackageAdapter extends RecyclerView.Adapter<AmountPackageAdapter.PackageViewHolder> {

    public interface OnPackageClickListener {
        void onPackageClick(AmountPackage pkg, int position);
    }

    private List<AmountPackage> packages;
    private final OnPackageClickListener listener;

    public AmountPackageAdapter(List<AmountPackage> packages, OnPackageClickListener listener) {
        this.packages = packages;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object rather than a copy made here, and redraws every row because
     * no finer change notice is given.
     */
    public void updateData(List<AmountPackage> newData) {
        this.packages = newData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amount_package, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        AmountPackage pkg = packages.get(position);
        String label = pkg.getDisplayLabel();
        // A null or empty label falls back to the package name, so the title cell is never left on
        // an empty label alone.
        holder.tvPackageName.setText(label != null && !label.isEmpty() ? label : pkg.getPackageName());
        holder.tvBigAmount.setText(String.format("Big: RM %.2f", pkg.getBigAmount()));
        holder.tvSmallAmount.setText(String.format("Small: RM %.2f", pkg.getSmallAmount()));
        // The position is read when the tap happens, not when the row was bound, so it follows
        // later moves. It can be RecyclerView.NO_POSITION (-1) if the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onPackageClick(pkg, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView tvPackageName, tvBigAmount, tvSmallAmount;

        PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPackageName = itemView.findViewById(R.id.tvPackageName);
            tvBigAmount = itemView.findViewById(R.id.tvBigAmount);
            tvSmallAmount = itemView.findViewById(R.id.tvSmallAmount);
        }
    }
}
