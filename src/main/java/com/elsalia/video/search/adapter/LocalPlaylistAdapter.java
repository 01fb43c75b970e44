/*
 * Shows Playlist2 entries through BaseHolderAdapter. Each row's title is the playlist name, and
 * its count view shows getSortOrder as text. setPlaylists swaps the list and refreshes; until it
 * is called the list is null and getCount returns 0.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.Playlist2;

import java.util.List;

public class LocalPlaylistAdapter extends BaseHolderAdapter {

	private Context context;
	private List<Playlist2> playlists = null;
	
	public LocalPlaylistAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.getPlaylists() == null ? 0 : this.getPlaylists().size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check, so it is valid only after setPlaylists has
		// supplied a list with that position.
		return getPlaylists().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class LocalPlaylistHolder implements RowHolder {
		TextView titleView;
		TextView countView;
		
		@Override
		public void initViews(View convertView) {
			titleView 	 = (TextView) convertView.findViewById(R.id.tvTitle);
			countView	 = (TextView) convertView.findViewById(R.id.playlist_count);
		}

		@Override
		public void bindItem(int position) {
			Playlist2 playlist = getPlaylists().get(position);
			titleView.setText(playlist.getName());
			// String.valueOf is needed because passing the int directly would select setText(int),
			// which treats the number as a string resource id.
			countView.setText(String.valueOf(playlist.getSortOrder()));
		}
	}

	public List<Playlist2> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<Playlist2> playlists) {
		this.playlists = playlists;
		notifyDataSetChanged();
	}

	@Override
	protected Context getContext() {
		return context;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.quyen_playlist_local_item;
	}

	@Override
	protected RowHolder createHolder() {
		return new LocalPlaylistHolder();
	}
}
