/*
 * Shows full-screen photos in a swipeable pager for one of three sources chosen from the intent
 * extras: a marker loaded by id, a user loaded by id, or a list of attachment ids. onCreate reads
 * the extras, loads the source from DB, builds a GalleryAdapter for it and opens the pager at the
 * requested position. Any failure while reading extras or loading data finishes the activity
 * before any view setup. The toolbar's back icon closes the screen, and its title is replaced by a
 * page counter on each page change.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.image.GalleryViewPager;
import me.norderex.norderex.ui.adapters.GalleryAdapter;

public class GalleryActivity extends BaseActivity {

    /**
     * Intent extra keys that callers use to pick the start page and the photo source.
     */
    public static final String POSITION_KEY = "POSITION_KEY";
    public static final String ATTACHMENTS_KEY = "ATTACHMENTS_KEY";
    public static final String MARKER_ID_KEY = "MARKER_ID_KEY";
    public static final String USER_ID_KEY = "USER_ID_KEY";

    @Bind(R.id.photo_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.photo_view_pager)
    GalleryViewPager mPager;

    private GalleryAdapter mAdapter;
    /**
     * Filled only in user mode, with one entry, and in attachment mode; the page counter in the
     * title divides by its size.
     */
    private List<String> mIds = new ArrayList<>();
    private Marker mMarker = null;
    private User mUser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Black);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        int position;
        long markerId, userId;
        // Any exception, such as a missing attachment list making addAll throw a
        // NullPointerException, ends the activity before the views are configured.
        try {
            Intent intent = getIntent();
            position = intent.getIntExtra(POSITION_KEY, 0);
            markerId = intent.getLongExtra(MARKER_ID_KEY, 0);
            userId = intent.getLongExtra(USER_ID_KEY, 0);

            // The marker wins over the user, and the user over attachments. An id of 0 means the
            // extra was absent, because 0 is the default passed to getLongExtra.
            if (markerId > 0) {
                mMarker = DB.getMarkerDao().getMarkerById(markerId);
            } else if (userId > 0) {
                mUser = DB.getUserDao().getUserById(userId);
                // The user id becomes the single entry of mIds, so a counter title for this mode
                // reads "1 … 1".
                mIds.add(String.valueOf(userId));
            } else
                mIds.addAll(intent.getStringArrayListExtra(ATTACHMENTS_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());

        if (mMarker != null) {
            mAdapter = new GalleryAdapter(getSupportFragmentManager(), mMarker);
            mToolbar.setTitle(mMarker.getText());
        } else if (mUser != null) {
            mAdapter = new GalleryAdapter(getSupportFragmentManager(), mUser);
            mToolbar.setTitle(mUser.getFullName());
        } else {
            mAdapter = new GalleryAdapter(getSupportFragmentManager(), mIds);
            // Example: position 1 with three ids gives "2 <photo_gallery_of> 3", as the position
            // is zero-based.
            mToolbar.setTitle((position + 1) + " " + getString(R.string.photo_gallery_of) + " " + mIds.size());
        }

        mPager.setAdapter(mAdapter);
        // Set after the adapter is attached, so the pager opens on the requested page.
        mPager.setCurrentItem(position);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs in every mode, so after the first swipe the marker text or user name in the
                // title is replaced by the counter.
                mToolbar.setTitle((position + 1) + " " + getString(R.string.photo_gallery_of) + " " + mIds.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
