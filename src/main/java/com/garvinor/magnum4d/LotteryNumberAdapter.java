/*
 * Adapter over a fixed list of string arrays, one array per row, whose first two entries fill the
 * row's two number cells. It only reads the list, so pairing the numbers into rows is left to the
 * caller.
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
 * Shows draw numbers two a row.
 */
public class LotteryNumberAdapter extends RecyclerView.Adapter<LotteryNumberAdapter.NumberViewHolder> {

    private final List<String[]> rows;

    public LotteryNumberAdapter(List<String[]> rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery_number, parent, false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NumberViewHolder holder, int position) {
        String[] row = rows.get(position);
        holder.tvNumber1.setText(row[0]);
        // Each array must hold at least two entries, or binding throws
        // ArrayIndexOutOfBoundsException. Entries after the second are ignored.
        holder.tvNumber2.setText(row[1]);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber1, tvNumber2;

        NumberViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNumber1 = itemView.findViewById(R.id.tvNumber1);
            tvNumber2 = itemView.findViewById(R.id.tvNumber2);
        }
    }
}
