/*
 * Shows the abuse screen by inflating its layout and does nothing more.
 */
package me.norderex.norderex.ui.activities;

import android.os.Bundle;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;

public class AbuseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abuse);
    }

}
