package com.elrirel.tracker.pedometer.scan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

/**
 * List of scanned devices. Each row is the given layout, which must hold the TextViews
 * R.id.textview_device_name and R.id.textview_device_address.
 */
public class ListItemsAdapter extends ArrayAdapter<ListItem> {
	private final int mResource;
	private final LayoutInflater mInflater;

	public ListItemsAdapter(Context context, int resource) {
		super(context, resource);
		mResource = resource;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Adds the item unless a device with the same address is already listed. Items without an
	 * address are compared by identity.
	 */
	public void addItem(ListItem item) {
		if (item == null) {
			return;
		}
		for (int i = 0; i < getCount(); i++) {
			ListItem listed = getItem(i);
			if (listed == item || (listed != null && item.getAddress() != null
					&& item.getAddress().equalsIgnoreCase(listed.getAddress()))) {
				return;
			}
		}
		add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textview_device_name);
			holder.address = (TextView) convertView.findViewById(R.id.textview_device_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListItem item = getItem(position);
		if (item != null) {
			holder.name.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
			holder.address.setText(TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView address;
	}
}
