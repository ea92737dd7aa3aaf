package com.torvatec.android.numilog.widget;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after another, each under a header row made by getHeaderView. Item
 * ids are the "bookid" column of the row's cursor, so a list row's id is its book id.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayList<String> mCaptions = new ArrayList<String>();
	private final ArrayList<Adapter> mSections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		mCaptions.add(caption);
		mSections.add(adapter);
	}

	/**
	 * Returns the section holding this list position and turns position[0] into the row inside
	 * it: -1 for the section's header.
	 */
	private int findSection(int[] position) {
		for (int i = 0; i < mSections.size(); i++) {
			// The +1 counts the section's header row. With sections of 2 and 3 items, position 0
			// is header A, positions 1 and 2 are A's rows, 3 is header B and 4 to 6 are B's rows.
			// Position 4 gives section 1, row 0.
			int size = mSections.get(i).getCount() + 1;
			if (position[0] < size) {
				position[0]--;
				return i;
			}
			position[0] -= size;
		}
		// -1 means the position is past the last section.
		return -1;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : mSections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] row = { position };
		int section = findSection(row);
		if (section < 0) {
			return null;
		}
		return row[0] < 0 ? mCaptions.get(section) : mSections.get(section).getItem(row[0]);
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// Only cursor items have an id. Headers and other items get INVALID_ROW_ID.
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			return cursor.getLong(cursor.getColumnIndex("bookid"));
		}
		return AdapterView.INVALID_ROW_ID;
	}

	@Override
	public int getViewTypeCount() {
		// Rows of every section share the types of their adapter, after the header's own type.
		int count = 1;
		for (Adapter adapter : mSections) {
			// Row types are shifted up by one so that none can equal the header's type 0.
			count = Math.max(count, adapter.getViewTypeCount() + 1);
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] row = { position };
		int section = findSection(row);
		if (section < 0 || row[0] < 0) {
			return TYPE_SECTION_HEADER;
		}
		// This matches the +1 shift made in getViewTypeCount.
		return mSections.get(section).getItemViewType(row[0]) + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers can't be clicked or selected.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = { position };
		int section = findSection(row);
		if (row[0] < 0) {
			return getHeaderView(mCaptions.get(section), section, convertView, parent);
		}
		return mSections.get(section).getView(row[0], convertView, parent);
	}
}
