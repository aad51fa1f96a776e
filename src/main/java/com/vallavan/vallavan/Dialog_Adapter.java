/*
 * Supplies a dialog list with plain strings. Callers fill the public dialog_data list directly,
 * and getView inflates dialog_item rows and writes each string into its Dialog_Text label. Row
 * holders are cached as view tags under a key that depends on the position.
 */
package com.vallavan.vallavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Dialog_Adapter extends BaseAdapter {

	public List<String> dialog_data;
	private LayoutInflater inflater;
	private Context context;
	private String Address = "";

	public Dialog_Adapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dialog_data = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return dialog_data.size();
	}

	public void getString(String Address) {
		this.Address = Address;
	}

	@Override
	public Object getItem(int position) {
		return dialog_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A negative position or an empty list yields a null view.
		if ((position >= 0) && (dialog_data.size() > 0)) {
			dialogHolder holder;
			// The holder is stored under a per-position tag key
			if (convertView == null || convertView.getTag(2130837641 + position) == null) {
				convertView = inflater.inflate(R.layout.dialog_item, null);
				holder = new dialogHolder();
				holder.Dialog_Text = convertView.findViewById(R.id.Dialog_Text);
				convertView.setTag(2130837641 + position, holder);
			} else {
				holder = (dialogHolder) convertView.getTag(2130837641 + position);
			}
			String address = dialog_data.get(position);
			holder.Dialog_Text.setText(address);
			view = convertView;
		}
		return view;
	}

	class dialogHolder {
		TextView Dialog_Text;
	}
}
