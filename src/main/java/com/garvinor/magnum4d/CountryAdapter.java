/*
 * Adapter for the country picker. It keeps the full list and a current filtered view of it,
 * starting with the view equal to the full list. filter rebuilds the view from the full list on
 * every call, so a query can both narrow and widen results. A tap hands the chosen Country to the
 * listener.
 */
package com.garvinor.magnum4d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists countries for the picker; filter keeps those whose name or code contains the text.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    public interface OnCountryClickListener {
        void onCountryClick(Country country);
    }

    /**
     * Never replaced after construction, so every filter call starts from the complete list.
     */
    private final List<Country> allCountries;
    /**
     * The list rows are bound from; it changes only through filter.
     */
    private List<Country> countries;
    private final OnCountryClickListener listener;

    public CountryAdapter(List<Country> countries, OnCountryClickListener listener) {
        this.allCountries = countries;
        this.countries = countries;
        this.listener = listener;
    }

    public void filter(String text) {
        // Names are lower-cased with Locale.ROOT so matching does not depend on the device
        // language. Codes are matched as typed. For example, " MAL " becomes "mal" and matches
        // "Malaysia", while "+6" matches any code containing "+6".
        String query = text.trim().toLowerCase(Locale.ROOT);
        List<Country> filtered = new ArrayList<>();
        for (Country country : allCountries) {
            if (country.getName().toLowerCase(Locale.ROOT).contains(query) || country.getCode().contains(query)) {
                filtered.add(country);
            }
        }
        countries = filtered;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_code_item, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        Country country = countries.get(position);
        holder.tvCountryName.setText(country.getFlag() + "  " + country.getName());
        holder.tvCountryCode.setText(country.getCode());
        // Captures the bound Country itself, so the tap reports the right entry even after the
        // view is re-filtered.
        holder.itemView.setOnClickListener(v -> listener.onCountryClick(country));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountryName;
        TextView tvCountryCode;

        CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCountryName = itemView.findViewById(R.id.tvCountryName);
            tvCountryCode = itemView.findViewById(R.id.tvCountryCode);
        }
    }
}
