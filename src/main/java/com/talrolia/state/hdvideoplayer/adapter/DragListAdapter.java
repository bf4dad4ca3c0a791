package com.talrolia.state.hdvideoplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.LinkedList;

/**
 * The favorites in a list whose rows can be dragged into a new order.
 */
public class DragListAdapter extends SimpleDragSortCursorAdapter {

	public DragListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
			int flags) {
		super(context, layout, cursor, from, to, flags);
	}

	/**
	 * The favorites' _ids in the order the user dragged them to.
	 */
	public LinkedList<String> getDragModel() {
		LinkedList<String> ids = new LinkedList<String>();
		Cursor cursor = getCursor();
		for (int position : getCursorPositions()) {
			cursor.moveToPosition(position);
			ids.add(cursor.getString(cursor.getColumnIndex("_id")));
		}
		return ids;
	}
}
