/*
 * Shows a menu of friend actions and forwards the chosen one to a FriendDialogListener before
 * cancelling itself. The caller builds it with the listener, uses the visibility setters to switch
 * each of the eight buttons on or off, and then shows it. The dialog holds no friend data, so the
 * listener alone decides what each action does.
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

public class FriendDialog extends Dialog {

	/**
	 * Every click handler calls this with no null check, so the constructor must receive a
	 * non-null listener.
	 */
	private FriendDialogListener mListener;

	@Bind(R.id.friends_action_message)
	Button mMessageBtn;

	@Bind(R.id.friends_action_add)
	Button mAddBtn;

	@Bind(R.id.friends_action_delete)
	Button mDeleteBtn;

	@Bind(R.id.friends_action_black)
	Button mBlackBtn;

	@Bind(R.id.friends_action_black_cancel)
	Button mBlackCancelBtn;

	@Bind(R.id.friends_action_request_cancel)
	Button mCancelBtn;

	@Bind(R.id.friends_action_request_approve)
	Button mApproveBtn;

	@Bind(R.id.friends_action_request_ignore)
	Button mIgnoreBtn;

	public FriendDialog(Context context, FriendDialogListener listener) {
		super(context, R.style.AppTheme_ProgressDialog);
		// requestWindowFeature has to come before setContentView, and ButterKnife.bind after it,
		// because binding looks the buttons up in the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_friend);
		ButterKnife.bind(this);
		mListener = listener;
	}

	/**
	 * The setters use GONE rather than INVISIBLE, so hidden buttons take no space and the
	 * remaining ones close up. They work only after the constructor's bind has filled the fields.
	 */
	public void setMessageBtnVisibility(boolean visible) {
		mMessageBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setAddBtnVisibility(boolean visible) {
		mAddBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDeleteBtnVisibility(boolean visible) {
		mDeleteBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBlackBtnVisibility(boolean visible) {
		mBlackBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBlackCancelBtnVisibility(boolean visible) {
		mBlackCancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelBtnVisibility(boolean visible) {
		mCancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setApproveBtnVisibility(boolean visible) {
		mApproveBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setIgnoreBtnVisibility(boolean visible) {
		mIgnoreBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.friends_action_message)
	public void messageClick() {
		// The listener runs before cancel, so it sees the dialog still showing; cancel then also
		// triggers any cancel listener set on the dialog.
		mListener.onFriendMessage();
		cancel();
	}

	@OnClick(R.id.friends_action_add)
	public void addClick() {
		mListener.onFriendAdd();
		cancel();
	}

	@OnClick(R.id.friends_action_delete)
	public void deleteClick() {
		mListener.onFriendDelete();
		cancel();
	}

	@OnClick(R.id.friends_action_black)
	public void blackClick() {
		mListener.onFriendBlack();
		cancel();
	}

	@OnClick(R.id.friends_action_black_cancel)
	public void blackCancelClick() {
		mListener.onFriendBlackCancel();
		cancel();
	}

	@OnClick(R.id.friends_action_request_cancel)
	public void cancelClick() {
		mListener.onFriendCancel();
		cancel();
	}

	@OnClick(R.id.friends_action_request_approve)
	public void approveClick() {
		mListener.onFriendApprove();
		cancel();
	}

	@OnClick(R.id.friends_action_request_ignore)
	public void ignoreClick() {
		mListener.onFriendIgnore();
		cancel();
	}

	public interface FriendDialogListener {
		void onFriendMessage();
		void onFriendAdd();
		void onFriendDelete();
		void onFriendBlack();
		void onFriendBlackCancel();
		void onFriendCancel();
		void onFriendApprove();
		void onFriendIgnore();
	}
}
