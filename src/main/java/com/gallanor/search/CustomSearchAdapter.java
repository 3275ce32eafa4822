/*
 * Shows each SearchBook as a list row and routes its two buttons into purchase, download, read and
 * delete flows. getView reuses or inflates a ViewHolder, picks the price text, loads the cover
 * from a local file or a remote URL, and sets the main button icon and the option button
 * visibility from the purchase state, the type from ModuleClass.getBookType and whether the file
 * exists. The click listeners branch on the same conditions as the icon choice, so the two must
 * change together. Reading a book when an export email preference is set first runs
 * PostToServerAsyncTask, which asks the server for a saved custom copy and then opens the local
 * file or starts a DownloadBook. Much of the state is static in ModuleClass (isInternetOn, folder
 * paths, price maps), and the static bookUpdatedOn carries the server's date into the download.
 */
package com.gallanor.search;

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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.audiovideo.LibraryAudioVideoActivity;
import com.gallanor.audiovideo.MediaMasterDataModel;
import com.gallanor.details.DownloadBook;
import com.gallanor.teachingsofswamidayananda.AsyncResponse;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.JSONParser;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a custom adapter class which is used to show searched books as list
 */
class CustomSearchAdapter extends ArrayAdapter<SearchBook> {

    /**
     * Kept as an Activity rather than a plain Context because the code calls runOnUiThread and
     * startActivity on it; it also backs the dialogs, the Picasso loads and every ModuleClass
     * preference lookup.
     */
    private Activity mContext;
    /**
     * response, cProgress and shadowView are not used by the adapter itself; they are handed
     * unchanged to every DownloadBook it starts.
     */
    private AsyncResponse response;
    private CircularProgressBar cProgress;
    private View shadowView;
    /**
     * Written in onPostExecute from the server's result.updated_on and read by the "Open eBook
     * from Server" button. Being static, it is shared by all adapter instances, and each
     * successful server check overwrites it.
     */
    private static String bookUpdatedOn;

    /**
     * The list passed in is the adapter's backing data, and getItem(position) in getView reads
     * from it.
     */
    CustomSearchAdapter(Activity context, int resource, List<SearchBook> objects, AsyncResponse response, CircularProgressBar cProgress, View shadowView) {
        super(context, resource, objects);
        this.response = response;
        this.mContext = context;
        this.cProgress = cProgress;
        this.shadowView = shadowView;
    }

    /**
     * Called for every visible row, including rows whose view is recycled from another position,
     * so every per-book value and visibility below is set again on each call instead of once at
     * inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final because the delete dialog listener captures the holder and switches its buttons to
        // the download state after a successful delete.
        final ViewHolder holder;

        final SearchBook bookInfo = getItem(position);

        // A new view is inflated and its children looked up only when there is no recycled view.
        // Otherwise the holder is read back from the tag set at inflation, which avoids
        // findViewById on every scroll.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = vi.inflate(R.layout.search_book_list_item, parent, false);

            holder = new ViewHolder();

            holder.txtBookName = convertView.findViewById(R.id.textBookNameSearchItem);
            // Selection and the typeface are applied only at inflation and stay with the view when
            // it is recycled.
            holder.txtBookName.setSelected(true);
            holder.txtBookName.setTypeface(ModuleClass.fontFace);

            holder.txtBookAuthor = convertView.findViewById(R.id.textBookAutherSearchItem);
            holder.txtBookAuthor.setSelected(true);

            holder.txtBookPrice = convertView.findViewById(R.id.textBookPriceSearchItem);

            holder.imgBook = convertView.findViewById(R.id.imageViewSearchItem);

            holder.imgBtnPurchsed = convertView.findViewById(R.id.imgBtnSearchItem);

            holder.imgBtnOption = convertView.findViewById(R.id.imgBtnOption);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous click and menu listeners below can capture the values
        // for this row.
        final String curBookId;
        final String type;

        holder.txtBookName.setText(bookInfo.getBookName());
        holder.txtBookAuthor.setText(bookInfo.getBookAuther());

        // A price of 0 shows "Free". Otherwise three sources are tried in order: priceMap keyed by
        // SKU, with the countryCodeMap entry in parentheses, if it is non-null and non-empty. Next
        // comes the preference pair looked up by book id. Last come the book's own int price and
        // currency. Example: price 250, currency "INR", no map entry and an empty preference value
        // give "250 (INR)".
        if (bookInfo.getBookPrice() == 0) {
            holder.txtBookPrice.setText("Free");
        } else {
            // Check if the price map or prefs has a price
            if (ModuleClass.priceMap.get(bookInfo.getBookSku()) != null && !ModuleClass.priceMap.get(bookInfo.getBookSku()).equals("")) {
                // price from the price map
                holder.txtBookPrice.setText(ModuleClass.priceMap.get(bookInfo.getBookSku()) + " (" + ModuleClass.countryCodeMap.get(bookInfo.getBookSku()) + ")");
            } else {
                // price from pref
                String[] priceAndCurrency = ModuleClass.getUserCurrencyAndValue(mContext, bookInfo.getBookId());
                // Only the first element is checked for null or empty. When it passes, both
                // elements are joined with a single space and no parentheses.
                if (priceAndCurrency[0] != null && !priceAndCurrency[0].equals("")) {
                    holder.txtBookPrice.setText(priceAndCurrency[0] + " " + priceAndCurrency[1]);
                } else {
                    holder.txtBookPrice.setText(String.valueOf(bookInfo.getBookPrice()) + " (" + bookInfo.getBookPriceCurrency()+ ")");
                }
            }
        }

        // If image does not exist then download it first
        File imgFile = new File(bookInfo.getImagePath());
        // A cover already on disk is loaded from the file. If it is missing, the else branch shows
        // it from the remote images URL using the part of the local path from its last "/" onward,
        // leading slash included. It also starts ModuleClass.LoadImageTask to save a local copy,
        // so later calls take this file branch.
        if (imgFile.exists()) {

            Picasso.with(mContext)
                    .load("file://" + bookInfo.getImagePath())
                    .error(R.drawable.ic_error)
                    .into(holder.imgBook);
        } else {

            // File name part of the local book image path
            String imageRemotePathWithName = bookInfo.getImagePath().substring(bookInfo.getImagePath().lastIndexOf("/"));

            // Always load image from url
            Picasso.with(mContext)
                    .load("https://teachings.example/production/images/" + imageRemotePathWithName)
                    .error(R.drawable.ic_error)
                    .into(holder.imgBook);

            // Download book image locally
            new ModuleClass.LoadImageTask(mContext, holder.imgBook, bookInfo.getImagePath()).execute();
        }

        // The type is looked up by book id, not read from SearchBook, and drives both the icon
        // choice and every click and menu branch below.
        curBookId = bookInfo.getBookId();

        // Get book type by calling function
        type = ModuleClass.getBookType(curBookId);

        // Not purchased and book does not exist
        if (bookInfo.getIsPurchasedState().equalsIgnoreCase("N") && !bookInfo.getIsBookExist()) {

            // Not purchased and no local file: buy icon, no option menu. No branch matches "N"
            // with a file present, or a state other than Y or N. In those cases the icon and
            // option visibility stay as the recycled view last had them.
            holder.imgBtnPurchsed.setImageResource(R.drawable.button_buy_custom_selector);
            holder.imgBtnOption.setVisibility(View.GONE);
        } else if (bookInfo.getIsPurchasedState().equalsIgnoreCase("Y")) {

            // Types "A", "V" and "C" always get the view button, whether or not a file exists, and
            // the option button for their delete menu.
            if (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("V") || type.equalsIgnoreCase("C")) {

                // For types A, V and C the view icon is shown whatever getIsBookExist returns, and
                // the option button opens the delete-all-media menu instead of the file menu.
                holder.imgBtnPurchsed.setImageResource(R.drawable.button_view_custom_selector);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
            } else if (!bookInfo.getIsBookExist()) {

                // Purchased but not on the device: download icon, and no option menu because there
                // is no file to re-download or delete.
                holder.imgBtnPurchsed.setImageResource(R.drawable.button_download_custom_selector);
                holder.imgBtnOption.setVisibility(View.GONE);

            } else if (bookInfo.getIsBookExist()) {

                // Purchased and present: read icon plus the option menu for re-download and
                // delete.
                holder.imgBtnPurchsed.setImageResource(R.drawable.button_read_custom_selector);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
            }
        }

        // The branches mirror the icon selection above and read bookInfo at click time. A book
        // whose file was deleted through the menu therefore takes the download branch here on its
        // next click.
        holder.imgBtnPurchsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bookInfo.getIsPurchasedState().equalsIgnoreCase("N") && !bookInfo.getIsBookExist()) {
                    // An empty message skips the note dialog and starts the purchase at once. A
                    // non-empty one is shown with "Buy Now", which purchases, and "Buy Later",
                    // which only closes the dialog.
                    final String message = ModuleClass.getPopupMessage(mContext, bookInfo.getBookId());
                    if(!message.equals("")) {
                        new MaterialDialog.Builder(mContext)
                                .title("Note")
                                .content(message)
                                .iconRes(R.mipmap.ic_launcher)
                                .positiveText("Buy Now")
                                .negativeText("Buy Later")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        // Runs the same pending-status and connectivity checks as
                                        // the no-message path.
                                        initiatePurchase(bookInfo);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        initiatePurchase(bookInfo);
                    }
                } else if (bookInfo.getIsPurchasedState().equalsIgnoreCase("Y")) {

                    if (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("V") || type.equalsIgnoreCase("C")) {

                        // Types A, V and C open LibraryAudioVideoActivity with the book id and
                        // type as extras instead of a reader or a download.
                        Intent intent = new Intent(mContext, LibraryAudioVideoActivity.class);
                        intent.putExtra("curBookId", curBookId);
                        intent.putExtra("type", type);
                        mContext.startActivity(intent);
                    } else if (!bookInfo.getIsBookExist()) {

                        // Downloading needs isInternetOn to be true; otherwise only a toast is
                        // shown and nothing changes.
                        Log.v("Notification", "Download book");
                        // Download book from server
                        if (ModuleClass.isInternetOn) {

                            // The book id serves as both the remote id and the local file name,
                            // with Book_Ext added, under libraryFolderPath. THREAD_POOL_EXECUTOR
                            // lets this task run alongside other AsyncTasks instead of waiting on
                            // the default serial executor.
                            new DownloadBook(bookInfo.getBookId(), ModuleClass.libraryFolderPath, bookInfo.getBookId(), ModuleClass.Book_Ext, mContext, null, response, cProgress, shadowView, bookInfo.getBookName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else {
                            Toast.makeText(mContext, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                        }

                    } else if (bookInfo.getIsBookExist()) {

                        Log.v("Notification", "Read book");

                        // The email stored for import and export decides whether the server is
                        // asked for a custom copy before reading.
                        String emailAddressValue = ModuleClass.getPref(mContext, "ImpExpEmailID");

                        // The local file opens directly only when the preference key is absent and
                        // the value is empty. If the key exists, even with an empty value, the
                        // server check runs. Example: key present with value "" posts a request
                        // with an empty email_address.
                        if (!ModuleClass.checkIfKeyPrefExist(mContext, "ImpExpEmailID") && emailAddressValue.equals("")) {

                            // Opened from the fixed ".pdf" path built in openBookToRead.
                            openBookToRead(bookInfo.getBookId(),bookInfo.getBookName());
                        } else {
                            // Check on server if file is exists and latest version
                            new PostToServerAsyncTask().execute(bookInfo.getBookId(),bookInfo.getBookName());
                        }
                    }
                }
            }
        });

        // The menu's items depend on the captured type: a single delete-all item for A, V and C,
        // and re-download plus delete for other types.
        holder.imgBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popupMenu = new PopupMenu(mContext, view);

                if (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("V") || type.equalsIgnoreCase("C")) {

                    // For A, V and C the menu holds only a delete item.
                    popupMenu.getMenuInflater().inflate(R.menu.item_delete_menu, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == R.id.menuItemDelete) {

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Deletes every media file listed for the book, not
                                                // just one, and then resets the stored media date.
                                                deleteAllMedia(curBookId, type);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                // The title string comes from the com.imagezoom R class, not the
                                // app's own R.
                                builder.setTitle(mContext.getResources().getString(com.imagezoom.R.string.app_name));
                                builder.setIcon(R.mipmap.ic_launcher);
                                // Not cancelable, so the dialog closes only through Yes or No, and
                                // a tap outside cannot skip the choice.
                                builder.setCancelable(false);
                                builder.setMessage("Please Note: All downloaded files of the selected group will be cleared from your device. You can re-download them again any time. Continue?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                            }
                            // Returns true for any item, so every click counts as handled even
                            // when it matches no branch.
                            return true;
                        }
                    });

                } else {

                    // Used for every type other than A, V and C, which are shown the option button
                    // only while their file exists.
                    popupMenu.getMenuInflater().inflate(R.menu.item_menu, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {


                            if (menuItem.getItemId() == R.id.menuItemReDownload) {

                                // The local file is removed only when the download can start.
                                // When offline, the book is kept and no download starts.
                                String filePath = ModuleClass.libraryFolderPath + "/" + bookInfo.getBookId() + ModuleClass.Book_Ext;
                                // The same path is built again in the delete listener, and both
                                // must match the name DownloadBook writes.
                                Log.v("Notification", "Book File Path : " + filePath);
                                File file = new File(filePath);
                                // Delete and download share the isInternetOn check, so an offline
                                // tap keeps the existing file instead of leaving the book with
                                // neither file nor download.
                                if (ModuleClass.isInternetOn && file.exists()) {
                                    file.delete();
                                }
                                //Download book from server
                                if (ModuleClass.isInternetOn) {

                                    // Same call as the download branch of the main button, so the
                                    // re-downloaded file replaces the one just removed.
                                    new DownloadBook(bookInfo.getBookId(), ModuleClass.libraryFolderPath, bookInfo.getBookId(), ModuleClass.Book_Ext, mContext, null, response, cProgress, shadowView, bookInfo.getBookName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                } else {

                                    // The menu callback already runs on the UI thread, where
                                    // runOnUiThread runs the Runnable at once, so this behaves
                                    // like a direct toast.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(mContext, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            } else if (menuItem.getItemId() == R.id.menuItemDelete) {

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Rebuilt from libraryFolderPath, the book id and
                                                // Book_Ext when Yes is pressed, so it uses the
                                                // values current at that moment.
                                                String filePath = ModuleClass.libraryFolderPath + "/" + bookInfo.getBookId() + ModuleClass.Book_Ext;
                                                Log.v("Notification", "Book File Path : " + filePath);
                                                File file = new File(filePath);
                                                // If the file is already gone, nothing changes and
                                                // no toast is shown.
                                                if (file.exists()) {
                                                    // On a successful delete the row's views and its
                                                    // SearchBook switch to the download state. The stored
                                                    // update date is reset to the fixed default.
                                                    if (file.delete()) {
                                                        // Changing the SearchBook as well as the views means
                                                        // later getView and click calls for this row see the
                                                        // download state without reloading the list.
                                                        bookInfo.setIsBookExist(false);

                                                        holder.imgBtnPurchsed.setImageResource(R.drawable.button_download_custom_selector);
                                                        holder.imgBtnOption.setVisibility(View.GONE);

                                                        // Reset the book update date to the default date
                                                        ModuleClass.setBookUpdateDate(mContext, ModuleClass.defaultBookUpdateDate, bookInfo.getBookId());

                                                        // Shown only when File.delete returns true; a false
                                                        // result leaves every state unchanged and shows the
                                                        // failure toast.
                                                        Toast.makeText(mContext, "File deleted successfully...", Toast.LENGTH_SHORT).show();
                                                    } else {

                                                        Toast.makeText(mContext, "File can not be deleted....", Toast.LENGTH_SHORT).show();

                                                    }
                                                }
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(mContext.getResources().getString(com.imagezoom.R.string.app_name));
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setCancelable(false);
                                builder.setMessage("Please Note: The downloaded file will be cleared from your device. You can re-download it again any time. Continue?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                            }
                            return true;
                        }
                    });

                }
                popupMenu.show();
            }
        });

        return convertView;
    }

    /**
     * This is class for hold view
     */
    private static class ViewHolder {
        TextView txtBookName;
        TextView txtBookAuthor;
        TextView txtBookPrice;
        ImageView imgBook;
        ImageButton imgBtnPurchsed;
        ImageButton imgBtnOption;
    }

    /**
     * A purchase status of "PENDING" shows the pending dialog instead of buying. Otherwise the
     * flow runs only when online and when ModuleClass.mSkuDetailsMap is non-null. With a null map
     * nothing happens and no message is shown. SKU_UNLOCK_Book is set before startPurchase, both
     * with the lowercased SKU.
     */
    private void initiatePurchase(SearchBook bookInfo){
        if(ModuleClass.getBookPurchaseStatus(mContext, bookInfo.getBookId()).equalsIgnoreCase("PENDING")){
            ModuleClass.showPendingPurchaseDialog(mContext);
        }else{
            if(ModuleClass.isInternetOn) {

                Log.v("Notification", "Launch Purchase flow");

                if(ModuleClass.mSkuDetailsMap != null) {
                    ModuleClass.SKU_UNLOCK_Book = bookInfo.getBookSku().toLowerCase();
                    Log.v("Notification", "purchase flow start");
                    ModuleClass.startPurchase(bookInfo.getBookSku().toLowerCase(),null);
                }

            }else{
                Toast.makeText(mContext, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This is method used to delete all media
     *
     * @param bookId
     * @param type
     *
     */
    private void deleteAllMedia(String bookId, String type){

        // Each listed media item maps to mediaFolderPath + "/" + media ID + extension. The
        // extension comes from the type: "V" gives .mp4, "C" gives .pdf, and anything else gives
        // .mp3. Example: type "V" and media ID "m7" give mediaFolderPath/m7.mp4. Missing files are
        // skipped. The date reset and the success toast follow the loop in every case, including
        // an empty list.
        List<MediaMasterDataModel> listMedia = ModuleClass.fetchAllMedia(mContext, bookId);
        for(MediaMasterDataModel dataModel : listMedia){

            String extension = ".mp3";

            if(type.equalsIgnoreCase("V")){
                extension = ".mp4";
            }else if(type.equalsIgnoreCase("C")){
                extension = ".pdf";
            }

            String filePath = ModuleClass.mediaFolderPath + "/" + dataModel.getMediaID() + extension;

            File file = new File(filePath);
            if(file.exists())
                file.delete();
        }

        // Reset the media update date to the default date
        ModuleClass.setMediaUpdateDateByBookID(mContext, ModuleClass.defaultBookUpdateDate, bookId);
        Toast.makeText(mContext, "Files deleted successfully...", Toast.LENGTH_SHORT).show();
    }

    /**
     * The path uses a fixed ".pdf" suffix under libraryFolderPath and is parsed without a scheme.
     * MuPDFActivity receives it as ACTION_VIEW data, with the id and title as extras.
     */
    private void openBookToRead(String bookId,String bookTitle) {

        Uri path = Uri.parse(ModuleClass.libraryFolderPath + "/" + bookId + ".pdf");

        Intent intent = new Intent(mContext, MuPDFActivity.class);

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(path);
        intent.putExtra("bookId",bookId);
        intent.putExtra("bookTitle",bookTitle);
        mContext.startActivity(intent);
    }

    /**
     * An inner, non-static class, so it can reach mContext, response, cProgress, shadowView and
     * openBookToRead. It expects params[0] to be the book id and params[1] the title. The dialog
     * is shown in onPreExecute, the request is posted in doInBackground, and onPostExecute reads
     * the reply.
     */
    class PostToServerAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * currentBookID and currentBookTitle are set in doInBackground and read in onPostExecute
         * and its dialog listeners. AsyncTask makes writes in doInBackground visible to
         * onPostExecute.
         */
        ProgressDialog pDialog;
        String currentBookID;
        String currentBookTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Connecting Server....");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until onPostExecute dismisses it, and the user
            // cannot act on the row while the request is in flight.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // This section will send data to server

            currentBookID = params[0];
            currentBookTitle = params[1];

            // Starts as an empty object, so a JSONException while building the request still
            // returns "{}". onPostExecute then fails on the missing "status" key and shows the
            // offline dialog.
            JSONObject responseObject = new JSONObject();
            try {
                JSONObject mainObject = new JSONObject();

                // Request shape: input_params with the export email, book id and the book's stored
                // last update date, plus device_details, all serialized into one string.
                JSONObject inputJSONObject = new JSONObject();
                inputJSONObject.put("email_address", ModuleClass.getPref(mContext, "ImpExpEmailID"));
                inputJSONObject.put("book_id", params[0]);
                inputJSONObject.put("last_update_dt", ModuleClass.getBookLastUpdateDate(mContext, params[0]));

                mainObject.put("input_params", inputJSONObject);
                mainObject.put("device_details", ModuleClass.getDeviceDetailsJSON(mContext));

                // COnverting request to JSon format and posting it to server
                responseObject = JSONParser.makeJsonRequest(mainObject.toString(), "https://teachings.example/userbooks/checkifbookavailable.php");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply goes back to the UI thread as a string and is parsed again in
            // onPostExecute.
            return responseObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any parsing so the spinner never stays under the follow-up dialogs,
            // error paths included.
            pDialog.dismiss();

            try {
                JSONObject responseJSONObject = new JSONObject(result);

                // Code 200 means the server holds a custom copy. Any other code opens the local
                // file directly, and a missing status or code goes to the catch block.
                int responseCode = responseJSONObject.getJSONObject("status").getInt("code");

                if (responseCode == 200) {

                    // Kept in the static field for the download; book_path is final so the
                    // positive button listener can capture it.
                    bookUpdatedOn = responseJSONObject.getJSONObject("result").getString("updated_on");

                    final String bookPathOnServer = responseJSONObject.getJSONObject("result").getString("book_path");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Teachings of Swami Dayananda");
                    builder.setCancelable(false);
                    builder.setMessage("There is a custom version of this eBook available on the app server, and the option of downloading this saved custom version. \n\n" +
                            "An important point to note is  that only one custom version of each eBook can be saved on the app server. \n\n" +
                            "If you prefer to open a new version of this eBook, instead of downloading the older version, the option will be to save only one of the two eBook versions on the server as your custom eBook backup.");

                    AlertDialog dialog = builder.create();

                    // The negative button ignores the server copy and opens the local file.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Open new eBook",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    openBookToRead(currentBookID,currentBookTitle);
                                }
                            });

                    // The twelve-argument DownloadBook also gets the server path and updated_on
                    // date, unlike the ten-argument form used for a normal download. Offline, only
                    // a toast is shown.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Open eBook from Server",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (ModuleClass.isInternetOn) {
                                        new DownloadBook(currentBookID, ModuleClass.libraryFolderPath,
                                                currentBookID, ModuleClass.Book_Ext, mContext, null, response, cProgress, shadowView, bookPathOnServer,bookUpdatedOn,currentBookTitle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                    } else {
                                        Toast.makeText(mContext, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    // Shown after both buttons are set on the created dialog, since setButton acts
                    // on the AlertDialog and not on the builder.
                    dialog.show();

                } else {
                    // No book exists on the server, open local version for reading
                    openBookToRead(currentBookID,currentBookTitle);
                }
            } catch (JSONException e) {
                // Reached on a malformed reply, missing keys or the "{}" left by a failed request.
                // The user can still open the local copy with Yes.
                e.printStackTrace();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Local version will open
                                openBookToRead(currentBookID,currentBookTitle);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                // Built the same way as the delete confirmations: app_name title, launcher icon
                // and not cancelable.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(com.imagezoom.R.string.app_name));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage("Error getting information from server... \n\n" +
                        "Do you want to open the offline version... \n\n" +
                        "Please do not store this version on server while closing if you want to use the server version next time...")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        }

    }
}
