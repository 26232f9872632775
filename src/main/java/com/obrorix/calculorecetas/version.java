/*
 * Activity that only shows the activity_version layout and adds no behaviour of its own.
 */
package com.obrorix.calculorecetas;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class version
        extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_version);
    }
}
