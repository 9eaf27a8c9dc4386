/*
 * Shows a searchable list of TeamItem rows, some of which are section headers, using a different
 * layout for headers and entries. allItems holds the full list and visibleItems the rows currently
 * shown. A text filter replaces visibleItems with the entries whose names contain the query,
 * ignoring case. getCount, getItem and getView all read from visibleItems.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.model.TeamItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SnippetAdapter extends ArrayAdapter implements Filterable {

	private List<TeamItem> allItems = new ArrayList<>();
	private TreeSet<Integer> selectedPositions = new TreeSet<>();
	private LayoutInflater inflater;
	private List<TeamItem> visibleItems = new ArrayList<>();
	private SnippetFilter filter = new SnippetFilter();

	public SnippetAdapter(Context context, int resource, List items) {

		super(context, resource, items);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both fields point at the caller's list, so until a filter runs, the visible rows are
		// exactly the passed items.
		allItems = items;
		visibleItems = allItems;
	}

	public TeamItem getItemAt(int position) {
		return visibleItems.get(position);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new SnippetFilter();
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh view on every call, choosing snippet_item2 for headers and snippet_item1
	 * for entries; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		boolean isHeader = visibleItems.get(position).isHeader();
		View vi;

		SnippetViewHolder holder = new SnippetViewHolder();

		if (isHeader) {
			vi = inflater.inflate(R.layout.snippet_item2, null);
			holder.title = (TextView) vi.findViewById(R.id.textSeparator);
		} else {
			vi = inflater.inflate(R.layout.snippet_item1, null);
			holder.title = (TextView) vi.findViewById(R.id.text);
		}
		vi.setTag(holder);

		holder.title.setText(visibleItems.get(position).getName());

		return vi;
	}

	private class SnippetFilter extends Filter {

		/**
		 * Runs off the UI thread. A null or empty constraint returns allItems unchanged;
		 * otherwise, for example, "ove" keeps an entry named "Rovers" but drops every header row.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				constraint = constraint.toString().toLowerCase();
				final List<TeamItem> list = allItems;

				int count = list.size();
				final ArrayList<TeamItem> nlist = new ArrayList<>(
						count);

				String filterableString;

				// header rows never match a search
				for (int i = 0; i < count; i++) {
					filterableString = list.get(i).getName();
					if (!list.get(i).isHeader()) {
						if (filterableString.toLowerCase().contains(constraint)) {
							nlist.add(list.get(i));
						}
					}
				}
				result.values = nlist;
				result.count = nlist.size();
			} else {
				result.values = allItems;
				result.count = allItems.size();
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread. The list is swapped before notifying, so the adapter reports
			// the new count.
			if (results.values != null) {
				visibleItems = (ArrayList<TeamItem>) results.values;
			} else {
				visibleItems = allItems;
			}
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
	}

	public static class SnippetViewHolder {
		public TextView title;
	}
}
