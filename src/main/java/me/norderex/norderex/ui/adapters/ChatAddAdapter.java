/*
 * Lists the user's friends who are not yet in a given chat so some can be checked for adding, with
 * sticky headers keyed by the first letter of each last name. The constructor loads the chat's
 * participants and the friend list, then applies an empty filter. setFilter rebuilds the visible
 * subset from the full list and reports the count to the host. Checked state is read from the full
 * list, so selections survive filtering.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.utils.Friends;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.chat.ChatFriendView;

public class ChatAddAdapter extends RecyclerView.Adapter<ChatAddAdapter.ViewHolder>
		implements StickyRecyclerHeadersAdapter<ChatAddAdapter.HeaderViewHolder> {

	public interface ChatAddListener {
		/**
		 * Receives the number of users visible after each filter pass.
		 */
		void onUserFiltered(int amount);
	}

	private List<UserChecked> mUsers = new ArrayList<>();
	private List<UserChecked> mFilteredUsers = new ArrayList<>();
	private List<ChatParticipant> mParticipants = new ArrayList<>();

	private LayoutInflater mInflater;
	private ChatAddListener mListener;

	public ChatAddAdapter(Context context, Chat chat) {
		mInflater = LayoutInflater.from(context);
		// The context must implement ChatAddListener, or this cast throws ClassCastException.
		mListener = (ChatAddListener) context;
		try {
			mParticipants.clear();
			mParticipants = DB.getChatParticipantDao().getByChatId(chat.getId());
			mUsers = Friends.getSortedFriendsForChats();
			setFilter("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Participants are always excluded. An empty filter shows everyone else. A filter without
	 * spaces must appear in the first or last name, ignoring case. A filter with spaces needs
	 * every word to match: "ann sm" keeps "Anna Smith" because "ann" is in the first name and "sm"
	 * is in the last, so found is 2, equal to the 2 words.
	 */
	public void setFilter(String filter) {
		mFilteredUsers.clear();
		for (final UserChecked user : mUsers) {
			if (!isParticipant(user)) {
				if (filter.equals("")) {
					mFilteredUsers.add(user);
				} else if (filter.contains(" ")) {
					// Every word of the filter has to match the first or the last name.
					final String[] filterWords = filter.split(" ");
					int found = 0;
					for (String string : filterWords) {
						if (user.getFirstName().toLowerCase().contains(string.toLowerCase())
								|| user.getLastName().toLowerCase().contains(string.toLowerCase())) {
							found++;
						}
					}

					if (found == filterWords.length) {
						mFilteredUsers.add(user);
					}
				} else if (user.getFirstName().toLowerCase().contains(filter.toLowerCase())
						|| user.getLastName().toLowerCase().contains(filter.toLowerCase())) {
					mFilteredUsers.add(user);
				}
			}
		}
		if (mListener != null) {
			mListener.onUserFiltered(mFilteredUsers.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * Matches by user id against the participants loaded for the chat.
	 */
	public boolean isParticipant(User user) {
		boolean isParticipant = false;
		for (ChatParticipant participant : mParticipants) {
			if (participant.getUserId() == user.getId()) {
				isParticipant = true;
			}
		}
		return isParticipant;
	}


	/**
	 * Scans mUsers rather than mFilteredUsers, so checked users hidden by the current filter are
	 * still counted.
	 */
	public List<UserChecked> getCheckedUsers() {
		final List<UserChecked> users = new ArrayList<>();
		for (UserChecked userChecked : mUsers) {
			if (userChecked.isChecked()) {
				users.add(userChecked);
			}
		}
		return users;
	}

	public int getCheckedCount() {
		return getCheckedUsers().size();
	}

	@Override
	public int getItemCount() {
		return mFilteredUsers.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i, List<Object> payloads) {
		super.onBindViewHolder(viewHolder, i, payloads);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final ChatFriendView view = (ChatFriendView) viewHolder.itemView;
		view.setUser(mFilteredUsers.get(position));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ViewHolder((ChatFriendView) (mInflater
				.inflate(R.layout.chat_user_item, viewGroup, false)));
	}

	@Override
	public long getHeaderId(int i) {
		final String lastName = mFilteredUsers.get(i).getLastName();
		return !Utils.isStringEmpty(lastName) ? lastName.charAt(0) : -2;
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
		return new HeaderViewHolder(mInflater
				.inflate(R.layout.chat_user_header_item, viewGroup, false));
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
		viewHolder.setLabel(mFilteredUsers.get(position).getLastName());
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(ChatFriendView holderView) {
			super(holderView);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView label;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.chat_user_item_header_title);
		}

		public void setLabel(String text) {
			// Shows the same first letter that getHeaderId keys on, or nothing for an empty last
			// name.
			label.setText(Utils.isStringEmpty(text) ? "" : text.substring(0, 1));
		}
	}
}
