/*
 * Keeps one inflated cell per position and never hands back the recycled convertView. The first
 * getView for a position inflates layout, tags the cell with a ViewHolder and lets the subclass
 * build it once through myView_create. Every getView, the first and all later ones, then refreshes
 * the cell with myView_setting. Subclasses supply getCount and the two hooks.
 */
package nusoft.lib;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * An adapter whose cells differ by position: each cell is inflated from layout once for its
 * position, built by myView_create into the FrameLayout id, and refreshed by myView_setting.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/** The cell's tag: main is the cell's FrameLayout, v the views that myView_create made. */
	public static class ViewHolder {
		public View[] v;
		public FrameLayout main;
	}

	private LayoutInflater inflater;
	private int layout;
	private int id;
	/**
	 * Keyed by position and never cleared here, so cells live as long as the adapter does.
	 */
	private SparseArray<View> cells = new SparseArray<View>();

	public MyBaseAdapter(Context context, int layout, int id) {
		inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.id = id;
	}

	public abstract void myView_create(ViewHolder holder, int position);

	public abstract void myView_setting(ViewHolder holder, int position);

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell may belong to another position, so each position keeps its own.
		View cell = cells.get(position);
		if (cell == null) {
			cell = inflater.inflate(layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.main = cell.findViewById(id);
			cell.setTag(holder);
			// Runs before the cell is stored and before its first myView_setting, so
			// myView_setting may rely on the views that myView_create made.
			myView_create(holder, position);
			cells.put(position, cell);
		}
		myView_setting((ViewHolder) cell.getTag(), position);
		return cell;
	}
}
