/*
 * Adapts a list of YoutubeComment items to comment_item rows through BaseHolderAdapter. Its
 * CommentViewHolder looks up the name, text and avatar views in initViews and fills them for a
 * position in bindItem. The fragment replaces the whole list with setComments and grows it with
 * appendComments, and each change calls notifyDataSetChanged so the ListView redraws.
 */
package com.elsalia.video.search.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.adapter.BaseHolderAdapter;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.youtube.YoutubeComment;

import java.util.ArrayList;

public class CommentListAdapter extends BaseHolderAdapter {

	private Context context;
	/**
	 * Null until setComments is called; getCount reports 0 in that state.
	 */
	private ArrayList<YoutubeComment> comments;
	private ImageLoader imageLoader;

	/**
	 * Constructor
	 */
	public CommentListAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comment_item;
	}

	@Override
	protected RowHolder createHolder() {
		return new CommentViewHolder();
	}

	/**
	 * Set comment list to adapter
	 */
	public void setComments(ArrayList<YoutubeComment> list) {
		// Keeps the caller's list object itself, so a later appendComments adds to that same list.
		this.comments = list;
		notifyDataSetChanged();
	}

	/**
	 * Append comments to adapter
	 */
	public void appendComments(ArrayList<YoutubeComment> list) {
		// Appending before any setComments call is dropped, since there is no list to add to yet.
		if (comments != null) {
			this.comments.addAll(list);
			notifyDataSetChanged();
		}
	}

	private class CommentViewHolder implements RowHolder {

		TextView nameView;
		TextView commentView;
		ImageView thumbView;

		@Override
		public void initViews(View row) {
			nameView = (TextView) row.findViewById(R.id.tvName);
			commentView = (TextView) row.findViewById(R.id.tvComment);
			thumbView = (ImageView) row.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindItem(int index) {
			// Reads from the same list that getCount measures, so the index is in range for the
			// current data.
			YoutubeComment item = comments.get(index);

			// Fill data
			nameView.setText(item.getUserName());
			commentView.setText(item.getComment());
			
			// Load user thumbnail
			imageLoader.loadImage(item.getAuthorImageUrl(), thumbView, false);
		}

	}

}
