package com.obrorix.calculorecetas;

import android.os.Bundle;

import c.b.k.h;

/**
 * Shows the static activity_version layout and has no other logic.
 */
public final class version
        extends h
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_version);
    }
}
