/*
 * Builds the media screen for one book. onCreateView reads the two arguments, loads the book's
 * media with ModuleClass.fetchAllMedia and gives them to an AudioListAdapter, together with the
 * progress ring, the shadow view and a handler bound to the main looper. The handler redraws the
 * rows when one of two message texts arrives. getBookAuthor is a separate static lookup in the
 * same database.
 */
package com.gallanor.audiovideo;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.ModuleClass;

import java.util.ArrayList;

/**
 * Lists the media of one item. Arguments: "bookid" (BookMaster.BookID) and "type" ('A', 'V' or 'C').
 */
public class ViewFragment extends Fragment {

	/**
	 * Null until onCreateView runs, which is why handleMessage tests it before redrawing.
	 */
	private AudioListAdapter adapter;

	// DownloadBook sends "update_button" after a download and "updated_book" after a server copy:
	// either way the rows' buttons must be drawn again.
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The equals test runs from the literal side, so a null or non-String msg.obj is
			// ignored.
			if (adapter != null && ("update_button".equals(msg.obj) || "updated_book".equals(msg.obj))) {
				// The handler runs on the main looper, so this rebind of the visible rows stays on
				// the UI thread.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_view, container, false);
		String bookId = getArguments().getString("bookid");
		String type = getArguments().getString("type");

		CircularProgressBar cProgress = (CircularProgressBar) view.findViewById(R.id.media_circular_progress_bar);
		cProgress.setMax(100);
		View shadowView = view.findViewById(R.id.shadowView);

		// The type argument is not used for the query. It only goes to the adapter.
		ArrayList<MediaMasterDataModel> mediaList = ModuleClass.fetchAllMedia(getActivity(), bookId);
		adapter = new AudioListAdapter(getActivity(), mediaList, type, cProgress, shadowView, handler);
		((ListView) view.findViewById(R.id.listMedia)).setAdapter(adapter);
		return view;
	}

	/**
	 * Returns "" when no BookMaster row has this BookID. The finally block closes the cursor even
	 * when a read throws.
	 */
	public static String getBookAuthor(Context context, String bookId) {
		String author = "";
		SQLiteDatabase db = ModuleClass.getDatabase(context);
		Cursor cursor = db.rawQuery("SELECT Author FROM BookMaster WHERE BookID=?", new String[]{bookId});
		try {
			// moveToFirst is false on an empty result, so author keeps its empty default. When
			// several rows match, only the first is read.
			if (cursor.moveToFirst()) {
				// Cursor.getString gives null for a NULL Author column, so the method can return
				// null as well as "".
				author = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return author;
	}
}
