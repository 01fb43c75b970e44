/*
 * Provides a row-recycling getView for list adapters. A subclass supplies the context, a layout id
 * and a RowHolder factory. getView inflates a new row and tags it with a fresh holder only once,
 * then reuses that holder for recycled rows and asks it to bind the item at each position.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseHolderAdapter extends BaseAdapter{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder rowHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
			rowHolder = createHolder();
			rowHolder.initViews(convertView);
			convertView.setTag(rowHolder);
		} else {
			rowHolder = (RowHolder)convertView.getTag();
		}
		rowHolder.bindItem(position);
		return convertView;
	}
	
	protected abstract Context getContext();
	
	protected abstract int getLayoutId();
	
	protected abstract RowHolder createHolder();
	
	public interface RowHolder {		
		void initViews(View convertView);
		void bindItem(int position);
	}

}
