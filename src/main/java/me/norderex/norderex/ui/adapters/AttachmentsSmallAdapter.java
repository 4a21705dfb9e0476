/*
 * Backs a RecyclerView of small previews of attachment file paths that are still pending. It
 * removes the file from storage whenever an entry is dropped, and it tells the hosting context
 * when a single entry is removed.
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
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.chat.AttachmentSmallView;

public class AttachmentsSmallAdapter extends RecyclerView.Adapter<AttachmentsSmallAdapter.ViewHolder>
		implements AttachmentSmallView.AttachmentSmallViewListener {

	final private List<String> mAttachments = new ArrayList<>();
	final private LayoutInflater mInflater;

	private AttachmentsAdapterListener mListener;

	public AttachmentsSmallAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The listener is optional; a context that does not implement the interface gets no
		// removal callbacks.
		mListener = context instanceof AttachmentsAdapterListener ? (AttachmentsAdapterListener) context : null;
	}

	public void addAttachment(@NonNull String attachment) {
		mAttachments.add(attachment);
		// The new path is always last, so its position is size minus one.
		notifyItemInserted(mAttachments.size() - 1);
	}

	public void removeAllAttachments() {
		// Deletes the files before the list is cleared, while their paths are still known.
		Images.removeFiles(mAttachments);
		mAttachments.clear();
		notifyDataSetChanged();
	}

	@Override
	public void removeAttachment(@NonNull String path) {
		final int position = mAttachments.indexOf(path);
		mAttachments.remove(path);
		Images.removeFile(path);
		notifyItemRemoved(position);
		if (mListener != null) {
			mListener.attachmentRemoved();
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder((AttachmentSmallView) (mInflater
				.inflate(R.layout.chat_attachment_small, parent, false)));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		((AttachmentSmallView) (holder.itemView)).setAttachment(mAttachments.get(position), this);
	}

	@Override
	public int getItemCount() {
		return mAttachments.size();
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made by the caller affect the rows
	 * shown.
	 */
	public List<String> getContent() {
		return mAttachments;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(AttachmentSmallView itemView) {
			super(itemView);
		}
	}

	public interface AttachmentsAdapterListener {
		void attachmentRemoved();
	}
}
