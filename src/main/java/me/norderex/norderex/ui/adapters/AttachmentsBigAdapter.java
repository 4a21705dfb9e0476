/*
 * Backs a RecyclerView of large attachment views. It keeps its own list of attachments and one
 * display width shared by all rows. setContent and clear replace or empty the list and redraw
 * every row.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.views.chat.AttachmentBigView;

public class AttachmentsBigAdapter extends RecyclerView.Adapter<AttachmentsBigAdapter.ViewHolder> {

	final private List<Attachment> mAttachments = new ArrayList<>();
	final private LayoutInflater mInflater;
	/**
	 * Passed to each row so the row can report interactions with its attachment.
	 */
	final private AttachmentBigView.AttachmentBigViewListener mAttachmentsListener;

	private Context mContext;
	private int mWidth;

	public AttachmentsBigAdapter(
			@NonNull Context context,
			@NonNull List<Attachment> attachments,
			int width,
			AttachmentBigView.AttachmentBigViewListener listener) {
		mAttachmentsListener = listener;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// Copies the entries, so later changes to the caller's list do not reach this adapter.
		mAttachments.addAll(attachments);
		mWidth = width;
	}

	public void clear() {
		mAttachments.clear();
		notifyDataSetChanged();
	}

	/**
	 * The new width applies to every row, because notifyDataSetChanged rebinds all of them.
	 */
	public void setContent(List<Attachment> attachments, final int width) {
		mWidth = width;
		mAttachments.clear();
		mAttachments.addAll(attachments);
		notifyDataSetChanged();
	}

	@Override
	public AttachmentsBigAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AttachmentsBigAdapter.ViewHolder((AttachmentBigView) (mInflater
				.inflate(R.layout.chat_attachment_big, parent, false)));
	}

	@Override
	public void onBindViewHolder(AttachmentsBigAdapter.ViewHolder holder, int position) {
		((AttachmentBigView) (holder.itemView)).setAttachment(mAttachments.get(position), mWidth, mAttachmentsListener);
	}

	@Override
	public int getItemCount() {
		return mAttachments.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(AttachmentBigView itemView) {
			super(itemView);
		}
	}
}
