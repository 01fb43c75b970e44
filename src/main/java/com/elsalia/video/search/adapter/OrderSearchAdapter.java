/*
 * Lists FilterItem titles and shows a check view only on the row at selectedIndex, acting as a
 * single-choice picker. setItems and setSelectedIndex store their value and call
 * notifyDataSetChanged. getItem delegates to getItemAt, which indexes the list without a null
 * check.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.video.search.R;

import java.util.List;

public class OrderSearchAdapter extends BaseAdapter {

	private Context context;
	private List<FilterItem> items = null;
	/**
	 * -1 leaves every check hidden until a selection is set.
	 */
	private int selectedIndex = -1;
	

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public OrderSearchAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return getItems() == null ? 0 : getItems().size();
	}
	
	public FilterItem getItemAt(int position) {
		return getItems().get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class OrderSearchHolder {
		TextView titleView;
		RelativeLayout checkView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderSearchHolder holder = null;
		if (convertView == null) {
			holder = new OrderSearchHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_item_order_search, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.checkView  = (RelativeLayout)convertView.findViewById(R.id.img_check);		
			convertView.setTag(holder);
		} else {
			holder = (OrderSearchHolder)convertView.getTag();
		}
		// Reads the field directly, while getCount goes through getItems; both see the same list.
		FilterItem filterItem =  items.get(position);
		holder.titleView.setText(filterItem.getTitle());
		
		// Visibility is set in both branches so a recycled row drops a stale check. GONE also
		// frees the check's space in the layout.
		if (selectedIndex == position) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<FilterItem> getItems() {
		return items;
	}

	public void setItems(List<FilterItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

}
