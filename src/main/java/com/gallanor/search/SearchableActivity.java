/*
 * Shows the books whose titles contain a search query taken from the launch intent's extras.
 * onCreate opens the database and starts SearchTask, which runs doSearch off the UI thread to fill
 * bookList and then either attaches a CustomSearchAdapter over that list or shows the warning
 * text. After a purchase, processFinish, onActivityResult or the handler registered in
 * ModuleClass.purchaseFinishedHandler clears bookList, reruns doSearch with the same query and
 * notifies the adapter. The list object itself is never replaced. ActivityManager holds this
 * instance and a flag that is true only between onResume and onPause.
 */
package com.gallanor.search;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallanor.teachingsofswamidayananda.AsyncResponse;
import com.gallanor.teachingsofswamidayananda.MyProgressDialog;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.ModuleClass;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends ListActivity implements
		AsyncResponse {
	CustomSearchAdapter adapter;
	Bundle extra;
	String searchQuery;
	public MyProgressDialog pd;
	/**
	 * Intent extra key that callers must use for the query text; without extras no search starts.
	 */
	public static String QUERY_STRING = "query";
	SQLiteDatabase ebookDataBase;
	/**
	 * Written by doInBackground on a worker thread and read afterwards in onPostExecute to decide
	 * whether to show the warning.
	 */
	boolean itemFound = false;
	TextView txtViewSearchWarning;
	/**
	 * The same instance is handed to the adapter, so refreshes clear and refill it in place rather
	 * than assigning a new list.
	 */
	List<SearchBook> bookList;
	CircularProgressBar cProgress;
	View shadowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		ActivityManager.searchActivity=SearchableActivity.this;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_searchable);
		ebookDataBase = ModuleClass.getDatabase(SearchableActivity.this);
		bookList = new ArrayList<SearchBook>();
		txtViewSearchWarning = findViewById(R.id.textViewSearchWarning);
		cProgress = findViewById(R.id.search_circular_progress_bar);
		// The bar is handed to each CustomSearchAdapter, so its progress values run from 0 to 100.
		cProgress.setMax(100);
		shadowView = findViewById(R.id.shadowView);
		extra = getIntent().getExtras();
		if (extra != null) {
			Log.v("Notification", "Extra not null");
			searchQuery = extra.getString(QUERY_STRING);
			Log.v("Notification", "String query : " + searchQuery);
			// The thread pool keeps the search from queuing behind other tasks on AsyncTask's
			// default serial executor. The empty argument is ignored, because doInBackground reads
			// the searchQuery field.
			new SearchTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.isSearchActivityOpen=true;
		// Registered again on every resume, so purchase messages always reach the screen that is
		// showing.
		ModuleClass.purchaseFinishedHandler = handler;

	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isSearchActivityOpen=false;
	}
	@Override
	protected void onDestroy() {
		// A finished search must not stay registered for purchase messages.
		if (ModuleClass.purchaseFinishedHandler == handler) {
			ModuleClass.purchaseFinishedHandler = null;
		}
		super.onDestroy();
	}
	/**
	 * Appends matches to bookList without clearing it, so refresh paths clear the list first.
	 * Returns true only when at least one row was read; an exception is printed and yields false.
	 * The cursor is closed in every case.
	 */
	private boolean doSearch(String queryStr) {
		// Builds a contains-match pattern: for the query "gita" it becomes "%gita%", which matches
		// any title with "gita" anywhere in it. A % or _ typed by the user still acts as a
		// wildcard.
		String queryStrForSearch = "%" + queryStr + "%";
		// search published books from database by title.
		Cursor cursor = ebookDataBase
				.rawQuery(
						"select BookID,BookTitle,Author,IsPurchased,BookSKU,Price,PriceCurrency from BookMaster where BookTitle LIKE ? AND IsPublished = 'Y'",
						new String[] { queryStrForSearch });
		try {
			if (cursor.moveToFirst()) {
				do {
					String bookTitle = null;
					Log.v("Notification",
							"book title : "
									+ cursor.getString(cursor
											.getColumnIndex("BookTitle")));
					String bookId = cursor.getString(cursor
							.getColumnIndex("BookID"));
					String imageUrl = ModuleClass
							.getImageUrl(
									SearchableActivity.this,
									cursor.getString(cursor
											.getColumnIndex("BookID")));
					// The value returned for the BookID is joined onto ModuleClass.imageFolderPath
					// to build the full image path.
					imageUrl = ModuleClass.imageFolderPath + imageUrl;
					Log.v("Notification", "Image path : " + imageUrl);
					bookTitle = cursor
							.getString(cursor.getColumnIndex("BookTitle"));
					String purchased = cursor
							.getString(cursor.getColumnIndex("IsPurchased"));
					String author = cursor.getString(cursor
							.getColumnIndex("Author"));
					String bookSku=cursor.getString(cursor.getColumnIndex("BookSKU"));
					int price = cursor.getInt(cursor
							.getColumnIndex("Price"));
					String currency=cursor.getString(cursor
							.getColumnIndex("PriceCurrency"));
					SearchBook book;
					book = new SearchBook(
							bookId,
							bookTitle,
							imageUrl,
							purchased,
							author,
							price,
							currency,
							bookSku,
							ModuleClass
									.isFileExist(cursor
											.getString(cursor
													.getColumnIndex("BookID"))));
					bookList.add(book);
				} while (cursor.moveToNext());

				if (bookList.size() > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		// Reached when no row matches or when reading the rows threw.
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private class SearchTask extends AsyncTask<String, Integer, Long> {
		@Override
		protected void onPreExecute() {
			pd = new MyProgressDialog(SearchableActivity.this,
					R.drawable.loading_black, Gravity.CENTER_HORIZONTAL);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... arg0) {
			// The query runs on the worker thread. The adapter is created through runOnUiThread
			// because setListAdapter touches views.
			if (doSearch(searchQuery)) {
				itemFound = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity also goes in as the AsyncResponse callback, which is how
						// the adapter later reaches processFinish.
						adapter = new CustomSearchAdapter(
								SearchableActivity.this, android.R.id.list,
								bookList, SearchableActivity.this,cProgress,shadowView);
						setListAdapter(adapter);
					}
				});
			} else {
				itemFound = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			pd.dismiss();
			// The warning shows only when nothing matched. Otherwise the list posted from
			// doInBackground fills the screen.
			if (itemFound == false) {
				txtViewSearchWarning.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void processFinish(Boolean status) {
		if (status) {
			Log.v("Notification", "Process finished called in Searchable activity");
			if (bookList != null && extra != null) {
				bookList.clear();
				doSearch(extra.getString(QUERY_STRING));
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flag is reset here so that a later activity result does not refresh the list again.
		if (ModuleClass.inAppPurchaseSuccessfull) {
			ModuleClass.inAppPurchaseSuccessfull = false;

			if (bookList != null && extra != null) {
				bookList.clear();
				doSearch(extra.getString(QUERY_STRING));
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles purchase updates posted through ModuleClass.purchaseFinishedHandler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String. "update_button" reloads the results, "pending_purchase"
			// opens a dialog, and any other text or a null is ignored.
			String response=(String) msg.obj;
			if(response!=null){
				Log.v("Notification", "Handler got response");
				if(response.equalsIgnoreCase("update_button")){
					Log.v("Notification", "get book details");
					if (bookList != null && extra!=null) {
						bookList.clear();
						doSearch(extra.getString(QUERY_STRING));
						adapter.notifyDataSetChanged();
					}
					Log.v("Notification", "update button");
				}else if(response.equalsIgnoreCase("pending_purchase")){
					ModuleClass.showPendingPurchaseDialog(SearchableActivity.this);
				}
			}


		}
	};
}
