/*
 * Shows an action menu for one marker and hands the chosen action to an optional
 * MarkerDialogListener, dismissing itself after each click. The constructor picks buttons by the
 * marker's author. The author gets delete, plus paid while the marker is unpaid, and anyone else
 * gets complain. The fb and vk actions are not touched by this choice.
 */
package me.norderex.norderex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;

public class MarkerDialog extends Dialog {

    @Bind(R.id.marker_actions_paid)
    Button mPaidBtn;

    @Bind(R.id.marker_actions_delete)
    Button mDeleteBtn;

    @Bind(R.id.marker_actions_complain)
    Button mComplainBtn;

    private MarkerDialogListener mListener;

    private Marker mMarker;

    public MarkerDialog(Context context, Marker marker, MarkerDialogListener listener) {
        super(context, R.style.AppTheme_ProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_marker);
        ButterKnife.bind(this);

        mMarker = marker;
        mListener = listener;

        // If I am author
        if (mMarker.getUserId() == CurrentUser.getInstance().getId()) {
            // Example: a marker whose user id equals the current user's id and whose isPaid is
            // false shows both paid and delete. For any other user only complain is set visible,
            // and the other buttons keep the layout's visibility.
            mPaidBtn.setVisibility(mMarker.isPaid() ? View.GONE : View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mComplainBtn.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.marker_actions_paid)
    public void paidClick() {
        // The listener may be null: each handler checks it and still dismisses, so a dialog
        // without a listener just closes.
        if(mListener != null) {
            mListener.onPaidClicked();
        }
        dismiss();
    }

    @OnClick(R.id.marker_actions_fb)
    public void fbClick() {
        if(mListener != null) {
            mListener.onFBClicked();
        }
        dismiss();
    }

    @OnClick(R.id.marker_actions_vk)
    public void vkClick() {
        if(mListener != null) {
            mListener.onVKClicked();
        }
        dismiss();
    }

    @OnClick(R.id.marker_actions_delete)
    public void deleteClick() {
        if(mListener != null) {
            mListener.onDeleteClicked();
        }
        dismiss();
    }

    @OnClick(R.id.marker_actions_complain)
    public void complainClick() {
        if(mListener != null) {
            mListener.onComplainClicked();
        }
        dismiss();
    }

    public interface MarkerDialogListener {
        void onPaidClicked();
        void onFBClicked();
        void onVKClicked();
        void onDeleteClicked();
        void onComplainClicked();
    }
}
