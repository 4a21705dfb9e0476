/*
 * The screen's content comes entirely from its layout; its only code gives the toolbar a back
 * arrow.
 */
package me.norderex.norderex.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;

/**
 * Shows the privacy policy text; the toolbar's arrow goes back.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // The layout must contain privacy_toolbar, or findViewById returns null and setting the
        // icon throws.
        Toolbar toolbar = (Toolbar) findViewById(R.id.privacy_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to the one beneath it.
                finish();
            }
        });
    }
}
