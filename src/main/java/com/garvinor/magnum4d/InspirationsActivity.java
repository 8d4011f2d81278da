/*
 * Static screen that inflates the inspirations layout; its back button finishes the activity,
 * returning to the screen that opened it.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class InspirationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspirations);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
