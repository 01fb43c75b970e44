/*
 * Adapts a list of Lyric entries to rows showing the song name, "singer on album", a snippet and a
 * thumbnail loaded through ImageLoader. The row at selectedIndex is drawn red and every other row
 * white. The constructor routes its items through setLyrics, which replaces the list and notifies
 * the view.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.Lyric;
import com.elsalia.video.search.image.ImageLoader;

import java.util.List;

/**
 * The ArrayAdapter's own storage is left empty. All data comes from the private lyrics list, so
 * getCount, getItem, getView and setLyrics must all use that list.
 */
public class LyricAdapter extends ArrayAdapter<Lyric> {

	private Context context;
	private List<Lyric> lyrics = null;
	/**
	 * -1 matches no position, so no row is drawn red.
	 */
	private int selectedIndex = -1;
	ImageLoader imageLoader;
	
	public LyricAdapter(Context context, List<Lyric> items) {
		// getView below inflates the same layout itself, so the superclass only holds it.
		super(context, R.layout.quyen_item_listview_lyrics);
		this.context = context;
		setLyrics(items);
		imageLoader = new ImageLoader(context, 0);
	}

	@Override
	public int getCount() {
		return lyrics == null ? 0 : lyrics.size();
	}

	@Override
	public Lyric getItem(int position) {
		return lyrics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position itself, so an id identifies a row only within the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LyricHolder holder = null;
		if (convertView == null) {
			holder = new LyricHolder();
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.quyen_item_listview_lyrics, null);
			holder.songNameView = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.singerView = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.snippetView = (TextView) convertView.findViewById(R.id.tv_snippet);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_lyrics);
			convertView.setTag(holder);
		} else {
			holder = (LyricHolder)convertView.getTag();
		}		
		Lyric lyric = getLyrics().get(position);
		holder.songNameView.setText(lyric.getSongName());
		// For example, singer "A" and album "B" show "A on B". A null field appears as "null"
		// through string concatenation.
		String singer_name = lyric.getSinger() + " on " + lyric.getAlbum();
		holder.singerView.setText(singer_name);
		String snippet = "No lyric for Song";
		// A null or empty snippet shows the placeholder text instead.
		if(TextUtils.isEmpty(lyric.getSnippet())){
			holder.snippetView.setText(snippet);
		} else {
			holder.snippetView.setText(lyric.getSnippet());
		}
		
		// All three text views are recolored on every bind because a recycled row keeps the colors
		// of the item it showed last.
		if (selectedIndex == position) {
			holder.songNameView.setTextColor(context.getResources().getColor(R.color.red));
			holder.singerView.setTextColor(context.getResources().getColor(R.color.red));
			holder.snippetView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.songNameView.setTextColor(context.getResources().getColor(R.color.white));
			holder.singerView.setTextColor(context.getResources().getColor(R.color.white));
			holder.snippetView.setTextColor(context.getResources().getColor(R.color.white));
		}
		ImageView imageView = holder.thumbView;
		// Called on every bind, including recycled rows, so the thumbnail view is always given the
		// current item's URL.
		imageLoader.displayImage(lyric.getThumbnailUrl(), imageView, true);
		return convertView;
	}

	public List<Lyric> getLyrics() {
		return lyrics;
	}

	public void setLyrics(List<Lyric> lyrics) {
		this.lyrics = lyrics;
		notifyDataSetChanged();
	}
	
	
	public static class LyricHolder {
		public TextView songNameView;
		public TextView singerView;
		public TextView snippetView;
		public ImageView thumbView;
	}
}
