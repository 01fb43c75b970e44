/*
 * Shows suggestion strings, one per row in a single TextView, recycling rows through a tagged
 * holder. setSuggestions replaces the list and refreshes. getItem returns the string at a
 * position.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsalia.video.search.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

	private Context context;
	private List<String> suggestions = null;
	
	public SuggestionAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any suggestions
		// arrive.
		return suggestions == null ? 0 : this.suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return getSuggestions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class SuggestionHolder {
		TextView textView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestionHolder holder = null;
		if (convertView == null) {
			holder = new SuggestionHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_suggestion_item, null);
			holder.textView = (TextView)convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (SuggestionHolder)convertView.getTag();
		}
		// The text is set on every bind so a recycled row never keeps the previous string.
		holder.textView.setText(getSuggestions().get(position));
		return convertView;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(List<String> suggestions) {
		this.suggestions = suggestions;
		notifyDataSetChanged();
	}

}
