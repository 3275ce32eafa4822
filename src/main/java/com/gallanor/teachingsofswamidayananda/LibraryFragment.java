/*
 * Shows the purchased books from the local database as a list, or a "no books" message when there
 * are none. onCreateView finds the views and gets the database, then loadData asks getLibraryBook
 * to fill the shared list and decides which view to show. processFinish, which onResume also
 * calls, refills that same list and either refreshes the existing adapter or builds one through
 * loadData. The progress bar and shadow view are not used here beyond being handed to the adapter.
 */
package com.gallanor.teachingsofswamidayananda;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.ModuleClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AsyncResponse and passes itself into the adapter; a processFinish(true) call reloads
 * the rows.
 */
public class LibraryFragment extends BaseFragment implements AsyncResponse
{
    private ListView listView;
    private TextView libraryTextView;
    CustomLibraryAdapter adapter;
    SQLiteDatabase ebookDatabase;
    List<LibraryItem> list;
   
    CircularProgressBar cProgress;
    View shadowView;
    Context myContext;
    boolean itemFound=false;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
    	    View view = inflater.inflate(R.layout.library_fragment, container, false);
            Log.v("Notification","Library Fragment called");
            myContext=getActivity();

            // The database handle is obtained once here and reused by every later getLibraryBook
            // call.
            ebookDatabase= ModuleClass.getDatabase(myContext);
            // get the listview
            libraryTextView=view.findViewById(R.id.textViewLibraryNoBooks);
            list =new ArrayList<LibraryItem>();
            listView = view.findViewById(R.id.listViewLibrary);

            cProgress=view.findViewById(R.id.lib_circular_progress_bar);
            // The bar runs on a 0 to 100 scale, so progress values are percentages.
            cProgress.setMax(100);

            shadowView =view.findViewById(R.id.shadowView);

            // loadData needs the list, list view and text view set up above, so it must run last.
            loadData();
            return view;
    }

    public void loadData()
    {
        if(getLibraryBook())
        {
            listView.setVisibility(View.VISIBLE);
            libraryTextView.setVisibility(View.GONE);
            // A new adapter is built each time this branch runs, receiving the fragment itself
            // plus the progress bar and shadow view.
            adapter = new CustomLibraryAdapter(getActivity(), R.id.listViewLibrary, list, this,cProgress,shadowView);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
        else
        {
            libraryTextView.setVisibility(View.VISIBLE);
        }
    }


    public boolean getLibraryBook()
    {
        boolean isBookAvailable=true;
        // Cleared first so repeated calls from onResume or processFinish replace the rows rather
        // than appending duplicates.
        list.clear();

        // Only rows whose IsPurchased column is the string 'Y' are read; each becomes one
        // LibraryItem in the order the cursor returns them.
        Cursor cur=ebookDatabase.rawQuery("SELECT BookID, BookTitle, Author, IsPurchased FROM BookMaster WHERE IsPurchased = 'Y'",null);

        try
        {
            if (cur.moveToFirst())
            {
                do
                {
                     Log.v("Notification","Moduleclass Library folder path...."+ModuleClass.libraryFolderPath);
                     // The cover path is the image folder path joined directly with the name
                     // getImageUrl returns for the book ID; no separator is added here.
                     String imagePath= ModuleClass.imageFolderPath+ ModuleClass.getImageUrl(getActivity(), cur.getString(cur.getColumnIndex("BookID")));

                     // The last argument records whether ModuleClass.isFileExist finds a file for
                     // this book ID.
                     LibraryItem item =new LibraryItem(cur.getString(cur.getColumnIndex("BookTitle")),
                             cur.getString(cur.getColumnIndex("Author")),
                             cur.getString(cur.getColumnIndex("BookID")),
                             imagePath,
                             cur.getString(cur.getColumnIndex("IsPurchased")),
                             ModuleClass.isFileExist(cur.getString(cur.getColumnIndex("BookID"))));

                     list.add(item);

                }
                while(cur.moveToNext());

                if(list.size()>0)
                {
                    isBookAvailable = true;
                }
                else
                {
                    isBookAvailable=false;
                }
            }
            else
                isBookAvailable=false;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while reading rows reports no books, even if some items were already
            // added to the list.
            isBookAvailable = false;
        }
        finally
        {
            // The cursor is closed on every path through the try, including after an exception.
            cur.close();
        }

        return isBookAvailable;
    }


    @Override
    public void processFinish(Boolean output)
    {
        // Only a true result triggers a reload; false is ignored.
        if(output){
            Log.v("Notification","Process finish called....");
            if(list!=null){
            list.clear();
            // The same list instance that was given to the adapter is refilled, so the existing
            // adapter is told to redraw rather than replaced.
            getLibraryBook();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            else
                loadData();

            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.v("Notification","On saved instance state called in Library fragment");
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every return to the foreground, so changes to BookMaster since the last load
        // appear.
        processFinish(true);
    }
}
