/*
 * Shows key/value pairs in a list, with the key as the title and the value as the subtitle of each
 * row. It reads the caller's list directly rather than a copy, so getCount and getView always see
 * the list's current contents. A null convertView is inflated from the key/value layout with no
 * parent; any other convertView is reused.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import res.Ids;
import res.Layouts;

import model.KeyValueItem;

public final class NameListAdapter extends BaseAdapter {
	private Activity activity;
	private List<KeyValueItem> items;
	private View convertView;
	private Context context;

	public NameListAdapter(Activity activity, Context context, List<KeyValueItem> items) {
		this.activity = activity;
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Stores the incoming view before any inflation, so a freshly inflated row is not what
		// this field holds.
		this.convertView = convertView;
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(Layouts.keyValueItem, null);

		TextView title = (TextView) convertView.findViewById(Ids.itemKey);
		TextView subtitle = (TextView) convertView.findViewById(Ids.itemValue);

		title.setText(items.get(position).getKey());
		subtitle.setText(items.get(position).getValue());

		return convertView;
	}

}
