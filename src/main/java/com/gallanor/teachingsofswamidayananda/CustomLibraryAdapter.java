/*
 * Binds library entries to list rows and wires each row's buttons to open media, download, read or
 * delete a book. Each row's main button depends on whether the item is purchased, on the type code
 * from ModuleClass.getBookType and on whether the book file is on the device. getView inflates or
 * reuses a row, loads its cover and attaches listeners that capture that row's item and type.
 * Reading a downloaded book goes through openBookToRead, either directly or after
 * PostToServerAsyncTask asks the server whether a saved custom version exists. Downloads run as
 * DownloadBook tasks that share the delegate, progress bar and shadow view given to the first
 * constructor.
 */
package com.gallanor.teachingsofswamidayananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.audiovideo.LibraryAudioVideoActivity;
import com.gallanor.audiovideo.MediaMasterDataModel;
import com.gallanor.details.DownloadBook;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.JSONParser;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLibraryAdapter extends ArrayAdapter<LibraryItem> {

    /**
     * Static, so one value is shared by every adapter instance. onPostExecute writes it and the
     * "Open eBook from Server" button later reads it.
     */
    private static String bookUpdatedOn;
    /**
     * Activity used for intents, dialogs, Picasso and runOnUiThread. Only the first constructor
     * sets it, along with response, cProgress and shadowView.
     */
    private Activity mContext;
    /**
     * Handed unchanged to every DownloadBook this adapter starts.
     */
    private AsyncResponse response;
    /**
     * Progress bar and overlay view shared by all rows. Each download task gets the same two
     * views, not one per row.
     */
    private CircularProgressBar cProgress;
    private View shadowView;

    /**
     * Full constructor used when rows must open, download and read books. All four extra arguments
     * are kept for the click handlers.
     */
    public CustomLibraryAdapter(Activity context, int textViewResourceId, List<LibraryItem> booksModelList, AsyncResponse delegate, CircularProgressBar cProgress, View shadowView) {
        super(context, textViewResourceId, booksModelList);
        mContext = context;
        response = delegate;
        this.cProgress = cProgress;
        this.shadowView = shadowView;
    }

    /**
     * Passes only the list to ArrayAdapter; mContext, response, cProgress and shadowView keep
     * their default null.
     */
    public CustomLibraryAdapter(Context context, int resourceId, List<LibraryItem> booksModelList) {
        super(context, resourceId, booksModelList);
    }

    /*private view holder class*/
    private static class LibraryItemHolder {
        /**
         * Holder fields are filled once per inflated row, so recycled rows skip the findViewById
         * lookups.
         */
        TextView txtBookName;
        TextView txtBookAuthor;
        ImageView imgBook;
        /**
         * imgBtnPurchsed is the main action button (view, download or read); imgBtnOption opens
         * the popup menu.
         */
        ImageButton imgBtnPurchsed, imgBtnOption;
    }

    /**
     * Builds or reuses a row view, then on every bind sets the text and cover, picks the button
     * image and attaches fresh click listeners. The listeners capture this position's item, so a
     * recycled row drops the previous item's handlers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewLibrary = convertView;
        LibraryItemHolder holder;

        final LibraryItem dItem = getItem(position);
        // A row is inflated only when the list has no recycled view to reuse.
        if (null == viewLibrary) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewLibrary = mInflater.inflate(R.layout.library_book_list_item, parent,
                    false);
            /* Setup Holder*/
            holder = new LibraryItemHolder();

            holder.txtBookName = viewLibrary
                    .findViewById(R.id.textBookNameLibraryItem);
            holder.txtBookName.setTypeface(ModuleClass.fontFace);
            // Selected state is what lets a TextView scroll as a marquee when its layout sets
            // marquee ellipsizing; the same applies to the author text below.
            holder.txtBookName.setSelected(true);

            holder.txtBookAuthor = viewLibrary
                    .findViewById(R.id.textBookAutherLibraryItem);
            holder.txtBookAuthor.setSelected(true);

            holder.imgBook = viewLibrary
                    .findViewById(R.id.imageViewLibraryItem);

            holder.imgBtnPurchsed = viewLibrary
                    .findViewById(R.id.imgBtnLibraryItem);

            holder.imgBtnOption =
                    viewLibrary.findViewById(R.id.imgBtnOption);

            // Storing the holder as the tag is what lets the else branch recover the child views
            // of a recycled row.
            viewLibrary.setTag(holder);
        } else {
            holder = (LibraryItemHolder) viewLibrary.getTag();
        }

        // The delete dialog listener updates this row's views directly through this captured
        // holder after the file is removed.
        final LibraryItemHolder finalHolder = holder;

        /*bind data to views*/
        holder.txtBookName.setText(dItem.getBookName());
        holder.txtBookAuthor.setText(dItem.getBookAuthor());

        if (new File(dItem.getImagePath()).exists()) {
            Picasso.with(mContext).
                    load("file://" + dItem.getImagePath()).
                    error(R.drawable.ic_error).into(holder.imgBook);
        } else {

            // Takes everything from the last slash onward, slash included, so "/covers/b12.jpg"
            // yields "/b12.jpg", which is appended to the images URL. The path must contain a
            // slash; with none, lastIndexOf gives -1 and substring throws.
            String imageName = dItem.getImagePath().substring(dItem.getImagePath().lastIndexOf("/"));
            Picasso.with(mContext)
                    .load("https://teachings.example/production/images/" +
                            imageName)
                    .error(R.drawable.ic_error)
                    .into(holder.imgBook);

            // Besides the Picasso request, a LoadImageTask is started for the same image view and
            // path.
            ModuleClass.LoadImageTask task = new ModuleClass.LoadImageTask(mContext, holder.imgBook,
                    dItem.getImagePath());
            task.execute();
        }

        /*Book Holder*/
        final String curBookId = dItem.getBookId();
        // The type code drives the button image, the click action and the popup menu. "A", "V" and
        // "C" are treated as one group everywhere in this class.
        final String type = ModuleClass.getBookType(curBookId);

        // Only purchased items ("Y", any case) get a button image and option visibility set here;
        // other rows are left as the layout or an earlier bind set them.
        if (dItem.getIsPurchased().equalsIgnoreCase("Y")) {

            // Media-group types always show the view button and the option menu, whatever
            // getBookExist returns.
            if (type.equalsIgnoreCase("A")
                    || type.equalsIgnoreCase("V")
                    || type.equalsIgnoreCase("C")) {

                holder.imgBtnPurchsed
                        .setImageResource(R.drawable.button_view_custom_selector);

                holder.imgBtnOption.setVisibility(View.VISIBLE);
            } else {

                // A book not yet on the device shows the download button with the option menu
                // hidden. A book on the device shows read, and its option menu appears only for
                // type "B".
                if (!dItem.getBookExist()) {
                    holder.imgBtnPurchsed
                            .setImageResource(R.drawable.button_download_custom_selector);
                    holder.imgBtnOption.setVisibility(View.GONE);
                } else if (dItem.getBookExist()) {
                    holder.imgBtnPurchsed
                            .setImageResource(R.drawable.button_read_custom_selector);

                    /*Show option button only for book type...*/
                    if (type.equalsIgnoreCase("B")) {
                        holder.imgBtnOption.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        // The click handler repeats the same decision as the display code above, so the action
        // always matches the icon the user sees. Clicks on unpurchased rows do nothing.
        holder.imgBtnPurchsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dItem.getIsPurchased().equalsIgnoreCase("Y")) {

                    /*Button Icon: View*/
                    if (type.equalsIgnoreCase("A")
                            || type.equalsIgnoreCase("V")
                            || type.equalsIgnoreCase("C")) {

                        //Open Selected Book
                        Intent intent = new Intent(mContext,
                                LibraryAudioVideoActivity.class);
                        // LibraryAudioVideoActivity receives the book id and type under these
                        // extra keys.
                        intent.putExtra("curBookId", curBookId);
                        intent.putExtra("type", type);
                        mContext.startActivity(intent);

                    } else {

                        /*Button Icon: Download*/
                        if (!dItem.getBookExist()) {

                            //Download the book
                            if (ModuleClass.isInternetOn) {
                                // The book id serves as both the download id and the file name,
                                // saved under libraryFolderPath with Book_Ext. The progress views
                                // and delegate are the adapter-wide ones.
                                DownloadBook downloadTask = new DownloadBook(
                                        dItem.getBookId(), ModuleClass.libraryFolderPath,
                                        dItem.getBookId(), ModuleClass.Book_Ext,
                                        mContext, null, response, cProgress,
                                        shadowView, dItem.getBookName());
                                // Using the thread-pool executor lets the download run alongside
                                // other AsyncTasks instead of queuing behind them on the default
                                // serial executor.
                                downloadTask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        "");
                            } else {
                                Toast.makeText(
                                        mContext,
                                        "Check you internet connection and try again....",
                                        Toast.LENGTH_SHORT).show();
                            }

                            /*Button Icon: Read*/
                        } else if (dItem.getBookExist()) {
                            //Open Selected Book

                            Log.v("Notification", "Read button clicked");

                            /*Start: Check the custom version*/
                            String userEmail = ModuleClass.getPref
                                    (mContext, "ImpExpEmailID");

                            // The book opens straight from the device only when the email pref key
                            // is absent and the value read is empty. If either differs, the server
                            // check runs when online and the offline prompt appears when not.
                            if ((!ModuleClass.checkIfKeyPrefExist
                                    (mContext, "ImpExpEmailID")) &&
                                    (userEmail.equals(""))) { //Email not entered

                                openBookToRead(dItem.getBookId(), dItem.getBookName());

                            } else {

                                //Check if the book for current user exist on server or not
                                if (ModuleClass.isInternetOn) {
                                    // Id and title become strings[0] and strings[1] in
                                    // doInBackground, which relies on both being present.
                                    new PostToServerAsyncTask().execute(
                                            dItem.getBookId(), dItem.getBookName());

                                } else { //No Internet

                                    // Offline path: "Yes" opens the copy on the device and "No"
                                    // just closes the prompt.
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:

                                                    openBookToRead(dItem.getBookId(), dItem.getBookName());

                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:

                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                                    builderDialog.setTitle(mContext.getResources().
                                            getString(R.string.app_name));
                                    builderDialog.setIcon(R.mipmap.ic_launcher);
                                    // Not cancelable, so the prompt closes only through one of its
                                    // two buttons.
                                    builderDialog.setCancelable(false);
                                    builderDialog.setMessage("Error getting information from server... \n\n" +
                                            "Do you want to open the offline version... \n\nPlease do not store this version on server while closing if you want to use the server version next time...")
                                            .setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener).show();
                                }
                            }
                            /*End*/

                        }
                    }

                }

            }
        });

        // The popup menu depends on the type: media groups get delete-all, other books get
        // re-download and delete.
        holder.imgBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped option button.
                PopupMenu popup = new PopupMenu(mContext, v);

                if (type.equalsIgnoreCase("A")
                        || type.equalsIgnoreCase("V")
                        || type.equalsIgnoreCase("C")) {

                    // The media menu handles only menuItemDelete; any other item falls through to
                    // return true.
                    popup.getMenuInflater().inflate(R.menu.item_delete_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menuItemDelete) {

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                // Removes every downloaded media file of this group
                                                // once the user confirms.
                                                deleteAllMedia(curBookId, type);

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:

                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                                builderDialog.setTitle(mContext.getResources().
                                        getString(R.string.app_name));
                                builderDialog.setIcon(R.mipmap.ic_launcher);
                                builderDialog.setCancelable(false);
                                builderDialog.setMessage("Please Note: All downloaded files of the selected group will be cleared from your device. You can re-download them again any time. Continue?")
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();

                            }
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });
                } else {
                    popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The existing file is deleted only when a download can start. With no
                            // connection, the book on the device stays as it is.
                            if (item.getItemId() == R.id.menuItemReDownload) {
                                // For book id 12 the path is libraryFolderPath + "/12" + Book_Ext,
                                // the same name DownloadBook is given as folder, id and extension.
                                String bookPath =
                                        ModuleClass.libraryFolderPath
                                                + "/"
                                                + dItem.getBookId()
                                                + ModuleClass.Book_Ext;
                                Log.v("Notification", "Book File Path : " + bookPath);
                                File file = new File(bookPath);
                                if (file.exists() && ModuleClass.isInternetOn)
                                    file.delete();

                                //Download the book from the server
                                if (ModuleClass.isInternetOn) {
                                    // Same download call as the main button. The row's icons are
                                    // not changed here.
                                    DownloadBook downloadTask = new DownloadBook(
                                            dItem.getBookId(), ModuleClass.libraryFolderPath,
                                            dItem.getBookId(), ModuleClass.Book_Ext,
                                            mContext, null, response, cProgress,
                                            shadowView, dItem.getBookName());
                                    downloadTask.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            "");
                                } else {
                                    // The toast is posted through the activity's UI thread.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    mContext,
                                                    "Check you internet connection and try again....",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } else if (item.getItemId() == R.id.menuItemDelete) {

                                // Single-book delete is confirmed first; nothing is removed before
                                // "Yes".
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                String bookPath =
                                                        ModuleClass.libraryFolderPath
                                                                + "/"
                                                                + dItem.getBookId()
                                                                + ModuleClass.Book_Ext;
                                                Log.v("Notification", "Book File Path : " + bookPath);
                                                File file = new File(bookPath);
                                                // If the file is already gone, nothing happens: no
                                                // toast, and the item and row stay as they were.
                                                if (file.exists()) {
                                                    // Only a successful delete flips the item to
                                                    // not-on-device and switches this row to the
                                                    // download icon with options hidden. The adapter is
                                                    // not notified, so the row is updated by hand.
                                                    if (file.delete()) {
                                                        dItem.setBookExist(false);
                                                        finalHolder.imgBtnPurchsed
                                                                .setImageResource(R.drawable.button_download_custom_selector);
                                                        finalHolder.imgBtnOption.setVisibility(View.GONE);

                                                        // The book's stored update date goes back to the
                                                        // default value, matching a file that is no longer
                                                        // on the device.
                                                        ModuleClass.setBookUpdateDate(
                                                                mContext,
                                                                ModuleClass.defaultBookUpdateDate,
                                                                dItem.getBookId());

                                                        Toast.makeText(mContext,
                                                                "File deleted successfully...",
                                                                Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // On failure the file, the item state and the stored
                                                        // date are all left unchanged.
                                                        Toast.makeText(mContext,
                                                                "File can not be deleted....",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:

                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                                builderDialog.setTitle(mContext.getResources().
                                        getString(R.string.app_name));
                                builderDialog.setIcon(R.mipmap.ic_launcher);
                                builderDialog.setCancelable(false);
                                builderDialog.setMessage("Please Note: The downloaded file will be cleared from your device. You can re-download it again any time. Continue?")
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();

                            }
                            return true;
                        }
                    });
                }

                popup.show();
            }
        });

        return viewLibrary;
    }

    /**
     * Removes each downloaded media file of one group, picking the extension from the type: "V"
     * gives .mp4, "C" gives .pdf, and any other type gives .mp3. For example, media id 7 of a "V"
     * group maps to mediaFolderPath + "/7.mp4".
     */
    private void deleteAllMedia(String bookID, String type) {

        // Every media record of the book is visited, including ones never downloaded.
        List<MediaMasterDataModel> mediaMasterDataModelList = ModuleClass.fetchAllMedia(mContext, bookID);
        for (MediaMasterDataModel item : mediaMasterDataModelList) {

            String mediaPath = "";
            if (type.equalsIgnoreCase("V")) {
                mediaPath =
                        ModuleClass.mediaFolderPath
                                + "/"
                                + item.getMediaID()
                                + ".mp4";
            } else if(type.equalsIgnoreCase("C")){

                mediaPath =
                        ModuleClass.mediaFolderPath
                                + "/"
                                + item.getMediaID()
                                + ".pdf";

            } else {
                mediaPath =
                        ModuleClass.mediaFolderPath
                                + "/"
                                + item.getMediaID()
                                + ".mp3";
            }
            File file = new File(mediaPath);
            // Missing files are skipped, and the result of delete is not checked.
            if (file.exists()) {
                file.delete();
            }
        }
        // Runs after the loop whatever happened to the individual files, followed by the success
        // toast.
        ModuleClass.setMediaUpdateDateByBookID(mContext, ModuleClass.defaultBookUpdateDate, bookID);
        Toast.makeText(mContext, "Files deleted successfully...",
                Toast.LENGTH_SHORT).show();
    }

    //Method to open the book from the device
    private void openBookToRead(String book_Id, String book_title) {
        // Builds libraryFolderPath + "/" + id + ".pdf"; for id 12 that is libraryFolderPath +
        // "/12.pdf".
        String fileToOpen = ModuleClass.libraryFolderPath
                + "/"
                + book_Id
                + ".pdf";

        // Parsing a plain path gives a Uri with no scheme, holding just the path.
        Uri uri = Uri.parse(fileToOpen);

        // MuPDFActivity is started as a VIEW intent with the path as data, plus the id and title
        // extras.
        Intent intent = new Intent(mContext,
                MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(uri);
        intent.putExtra("bookId", book_Id);
        intent.putExtra("bookTitle", book_title);
        mContext.startActivity(intent);
    }

    //Checks whether a custom version of the book exists on the server
    class PostToServerAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute, so it covers the
         * whole request.
         */
        ProgressDialog pDialog;
        /**
         * Filled in doInBackground so onPostExecute and the dialog buttons can reopen or download
         * the same book.
         */
        String currentBookID, currentBookTitle;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable spinner that blocks the screen while the server is asked.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Connecting Server....");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Expects exactly two arguments, book id then title, as passed by the read button.
            currentBookID = strings[0];
            currentBookTitle = strings[1];

            //Creating the json object
            JSONObject json = new JSONObject();

            // The request body is {"input_params": {email_address, book_id, last_update_dt},
            // "device_details": ...}, with the email and date read for this book id.
            try{

                JSONObject requestJson = new JSONObject();
                JSONObject inputParams = new JSONObject();
                inputParams.put("email_address", ModuleClass.getPref
                        (mContext, "ImpExpEmailID"));
                inputParams.put("book_id", strings[0]);
                inputParams.put("last_update_dt", ModuleClass.
                        getBookLastUpdateDate(mContext, strings[0]));

                requestJson.put("input_params", inputParams);
                requestJson.put("device_details", ModuleClass.getDeviceDetailsJSON(mContext));

                // If building the request throws, json stays the empty object created above and
                // "{}" is returned.
                json = JSONParser.makeJsonRequest(requestJson.toString(),
                        "https://teachings.example/userbooks/checkifbookavailable.php");

            }catch (JSONException e) {
                e.printStackTrace();
            }

            // A null reply becomes "", which onPostExecute cannot parse, so it shows the offline
            // prompt.
            if (json == null) {
                return "";
            } else {
                return json.toString();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before parsing, so the spinner closes on every outcome.
            pDialog.dismiss();
            try {

                // Both "" and "{}" reach the catch below: the first fails to parse and the second
                // has no "status" object.
                JSONObject json = new JSONObject(s);

                int code = json.getJSONObject("status").getInt("code");
                // Code 200 means a saved custom version exists and the user must choose. Any other
                // code opens the device copy directly.
                if (code == 200) {

                    // Kept in the static field so the positive button can pass it to DownloadBook.
                    bookUpdatedOn = json.getJSONObject("result").getString("updated_on");
                    // Final so the positive button's listener can capture it.
                    final String bookPath = json.getJSONObject("result").getString("book_path");

                    //Create a dialog to ask user for action
                    AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                    builderDialog.setTitle("Teachings of Swami Dayananda");
                    builderDialog.setCancelable(false);
                    builderDialog.setMessage("There is a custom version of this eBook available on the app server, and the option of downloading this saved custom version. \n\n" +
                            "An important point to note is  that only one custom version of each eBook can be saved on the app server. \n\n" +
                            "If you prefer to open a new version of this eBook, instead of downloading the older version, the option will be to save only one of the two eBook versions on the server as your custom eBook backup.");

                    // Buttons are added after create, so they are attached to the AlertDialog
                    // itself instead of the builder.
                    AlertDialog dialog = builderDialog.create();
                    // "Open new eBook" ignores the server copy and opens the file on the device.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            "Open new eBook", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //Open the file from device
                                    openBookToRead(currentBookID, currentBookTitle);

                                }
                            });

                    // "Open eBook from Server" uses the longer DownloadBook constructor, which
                    // also receives the server book path and update date.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            "Open eBook from Server", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Connectivity is checked again at click time, since it may
                                    // have changed while the dialog was open.
                                    if (ModuleClass.isInternetOn) {
                                        DownloadBook downloadTask = new DownloadBook(
                                                currentBookID, ModuleClass.libraryFolderPath,
                                                currentBookID, ModuleClass.Book_Ext,
                                                mContext, null, response, cProgress,
                                                shadowView, bookPath, bookUpdatedOn,
                                                currentBookTitle);
                                        downloadTask.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                "");
                                    } else {
                                        Toast.makeText(
                                                mContext,
                                                "Check you internet connection and try again....",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    dialog.show();

                } else {
                    //Open the file from device
                    openBookToRead(currentBookID, currentBookTitle);
                }

            } catch (JSONException e) {
                // Any parse failure or missing key leads to the same offline prompt as the read
                // button uses when there is no connection.
                e.printStackTrace();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                //Open the book from the device
                                openBookToRead(currentBookID, currentBookTitle);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                builderDialog.setTitle(mContext.getResources().
                        getString(R.string.app_name));
                builderDialog.setIcon(R.mipmap.ic_launcher);
                builderDialog.setCancelable(false);
                builderDialog.setMessage("Error getting information from server... \n\n" +
                        "Do you want to open the offline version... \n\nPlease do not store this version on server while closing if you want to use the server version next time...")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        }
    }

}
