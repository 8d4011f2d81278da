/*
 * Shows a bottom sheet that lists a fixed set of countries with dialling codes and flags, narrows
 * the list as the user types in a search box, and hands the tapped country's code and flag to the
 * caller's listener before closing. The constructor only stores the context and the listener; the
 * views and the adapter are built later, in onCreate. The adapter field is shared by the search
 * watcher and the list set-up, which is why the watcher checks it before use.
 */
package com.garvinor.magnum4d;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeDialog extends BottomSheetDialog {
    public interface OnCountrySelectedListener {
        void onCountrySelected(String countryCode, String flag);
    }

    private CountryAdapter adapter;
    private Context context;
    private String selectedCountryCode;
    private OnCountrySelectedListener listener;

    public CountryCodeDialog(Context context, String selectedCountryCode, OnCountrySelectedListener listener) {
        super(context);
        this.context = context;
        this.selectedCountryCode = selectedCountryCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_code);

        ImageView ivClose = findViewById(R.id.ivClose);
        EditText etSearch = findViewById(R.id.etSearch);
        RecyclerView rvCountries = findViewById(R.id.rvCountries);

        ivClose.setOnClickListener(v -> dismiss());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is attached before the adapter is created further down onCreate, so
                // this check keeps any text change that fires in between from reaching a null
                // adapter.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        rvCountries.setLayoutManager(new LinearLayoutManager(context));
        
        List<Country> countries = createCountryList();
        
        adapter = new CountryAdapter(countries, new CountryAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(Country country) {
                // With no listener, a tap simply closes the sheet without reporting anything.
                if (listener != null) {
                    listener.onCountrySelected(country.getCode(), country.getFlag());
                }
                // The dismiss comes after the callback, so the caller already has the choice when
                // the sheet closes.
                dismiss();
            }
        });

        rvCountries.setAdapter(adapter);
    }

    /**
     * The list is rebuilt each time onCreate runs. The codes keep their leading plus sign, and
     * that exact string is what the listener receives.
     */
    private List<Country> createCountryList() {
        List<Country> countries = new ArrayList<>();
        countries.add(new Country("Malaysia", "+60", "🇲🇾"));
        countries.add(new Country("Singapore", "+65", "🇸🇬"));
        countries.add(new Country("Brunei", "+673", "🇧🇳"));
        countries.add(new Country("United States", "+1", "🇺🇸"));
        countries.add(new Country("Bangladesh", "+880", "🇧🇩"));
        countries.add(new Country("Indonesia", "+62", "🇮🇩"));
        countries.add(new Country("Nepal", "+977", "🇳🇵"));
        countries.add(new Country("Myanmar", "+95", "🇲🇲"));
        countries.add(new Country("UAE (Dubai)", "+971", "🇦🇪"));
        countries.add(new Country("India", "+91", "🇮🇳"));
        return countries;
    }
}
