/*
 * Binds a list of MenuItem models into menu_list_item rows, filling each row's icon, title and
 * subtitle.
 */
package hr.velvelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.velvelor.R;
import hr.velvelor.model.MenuItem;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

	private final LayoutInflater inflater;
	/**
	 * This is reassigned on every getView call and always refers to the row currently being bound.
	 */
	private MenuViewHolder holder;

	public MenuAdapter(Context context, List<MenuItem> objects) {
		// The layout id 0 is never used for inflation because getView inflates its own layout.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// New rows get a MenuViewHolder stored as the view tag, and recycled rows read it back, so
		// findViewById runs once per row view rather than once per bind.
		if (convertView == null) {
			view = inflater.inflate(R.layout.menu_list_item, parent, false);

			holder = new MenuViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MenuViewHolder) view.getTag();
		}

		MenuItem item = getItem(position);
		holder.icon.setImageResource(item.icon);
		holder.title.setText(item.title);
		holder.subtitle.setText(item.subtitle);

		return view;
	}

	private class MenuViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
	}

}
