/*
 * Shows a fixed list of eleven genre names through BaseHolderAdapter's recycling. It reuses the
 * local playlist row layout, fills only its title view, and getItem returns the genre string at a
 * position.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elsalia.video.search.R;

public class GenreAdapter extends BaseHolderAdapter {

	private Context context;
	/**
	 * Position 0 is "TOP 100". getCount, getItem and bindItem all index this array, so its order
	 * is the row order.
	 */
	private String[] genres = {"TOP 100",
							"Alternative",
							"Children's Music",
							"Classical",
							"Hip-Hop/Rap",
							"Jazz",
							"Pop",
							"R&B/Soul",
							"Rock",
							"Soundtrack",
							"World"
			};
	
	public GenreAdapter(Context context) {
		super();
		this.context = context;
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
		return new GenreHolder();
	}

	@Override
	public int getCount() {
		return this.genres.length;
	}

	@Override
	public Object getItem(int position) {
		return this.genres[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class GenreHolder implements RowHolder {
		TextView nameView;
		
		@Override
		public void initViews(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tvTitle);
		}

		@Override
		public void bindItem(int position) {
			nameView.setText(genres[position]);
		}		
	}

}
