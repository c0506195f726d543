/*
 * Adapts a list of ListData trips to rows of the i_list layout, each showing the trip name, start
 * time and stop time. It uses the usual convertView and ViewHolder recycling pattern.
 */
package org.velnetix.mguard.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.velnetix.mguard.R;

public class ListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Activity activity;
	/**
	 * The caller's list is kept by reference, not copied. getList and add operate on that same
	 * list, so outside changes show up in the rows.
	 */
	private List<ListData> items;

	public ListAdapter(Activity activity,List<ListData> items) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.items = items;
	}
	
	@Override
	public boolean hasStableIds(){
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListData getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever items are inserted or removed
		// before that row.
		return position;
	}
	public List<ListData> getList(){
		return this.items;
	}

	@Override
	public synchronized View getView(final int position, View convertView, ViewGroup parent) {		
		ViewHolder holder = null;

		// A row is inflated only when there is no recycled view to reuse. A recycled view already
		// carries its holder in its tag, which spares repeated findViewById calls.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.i_list, null);
			holder = new ViewHolder(
					(TextView)convertView.findViewById(R.id.TextView_name),
					(TextView)convertView.findViewById(R.id.TextView_start),
					(TextView)convertView.findViewById(R.id.TextView_stop));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.TextView_name.setText(items.get(position).getTrip_name());
		holder.TextView_start.setText(items.get(position).getStart_time());	
		holder.TextView_stop.setText(items.get(position).getStop_time());
	
		return convertView;
	}
	
	// addItem
	public void add(ListData item){
		// Neither add overload calls notifyDataSetChanged, so the caller must call it for the list
		// to redraw.
		items.add(item);		
	}
	public void add(List<ListData> itemsToAdd){
		items.addAll(itemsToAdd);		
	}

	/**
	 * Caches the three TextViews of one row; it is stored as the row view's tag.
	 */
	class ViewHolder {
		public TextView TextView_name;
		public TextView TextView_start;
		public TextView TextView_stop;
		
		public ViewHolder(TextView tv_n, TextView tv_st, TextView tv_sp){
			this.TextView_name = tv_n;
			this.TextView_start = tv_st;
			this.TextView_stop = tv_sp;
		}		
	}
	
}
