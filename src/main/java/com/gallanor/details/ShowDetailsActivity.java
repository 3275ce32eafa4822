/*
 * Shows the detail screen for one catalogue item read from the local BookMaster table and sends
 * the main button to purchase, download, view or read. Which of these it picks depends on the
 * row's type and purchase flag. updateDetails is the central path: getbookDetails fills
 * bookDetailArrayList by fixed column index, and then labels, price, cover pager, up to three
 * related thumbnails and the button image (through updateUIButton) are set. Clicks, the shared
 * Handler and onActivityResult re-run getbookDetails before updateUIButton, so the button follows
 * the stored row. Background tasks fetch a preview PDF over FTP and ask a server whether a saved
 * custom copy of a book exists.
 */
package com.gallanor.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.audiovideo.MediaMasterDataModel;
import com.gallanor.audiovideo.ViewFragment;
import com.gallanor.teachingsofswamidayananda.MyProgressDialog;
import com.gallanor.teachingsofswamidayananda.QuoteActivity;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.InternetConnectionTask;
import com.gallanor.utils.JSONParser;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, page-change and touch listener. onClick dispatches on view id or
 * identity. onTouch works with onPageScrollStateChanged and onPageSelected to tell a tap on the
 * cover from a swipe.
 */
public class ShowDetailsActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        View.OnTouchListener {

    /**
     * Holds the three related-item thumbnails. updateDetails sets slots beyond the number of
     * related ids to GONE, and a click on slot i loads relatedBookArrayList entry i.
     */
    ImageView[] imageViewArray;

    /**
     * Overflow menu button. updateUIButton hides it first and shows it again only for a purchased
     * item of a type outside A, V and C whose local file ModuleClass.isFileExist reports present.
     */
    ImageButton imgBtnOption;

    /**
     * Main action button. updateUIButton chooses its image (buy, view, download or read), and
     * onClick handles its tap from the same two list entries, type and purchase flag.
     */
    ImageButton imageButtonBuy;
    ImageButton imageButtonPreview;

    // Constants for bundle data transfer
    public static final String bookId = "bookId";

    /**
     * Cover image paths given to ImagePageAdapter and, on a tap, to QuoteActivity. There are two
     * entries when the item has a back-cover URL and one otherwise.
     */
    private String[] imgPath;

    /**
     * Index of the cover page now shown. It is static, so every instance of this activity shares
     * it. updateDetails resets it to 0 and onPageSelected updates it.
     */
    private static int position = 0;
    /**
     * Passed with cProgress to each DownloadBook task, which decides what to do with them.
     */
    View shadowView;
    RelativeLayout.LayoutParams params;
    //current book details
    String curBookId;
    String curBookTitle;
    /**
     * Number of related thumbnails filled, capped at 3 to match imageViewArray. For example, five
     * related ids give 3, and two give 2 and leave slot 2 hidden.
     */
    int length;
    /**
     * Ids of related items in display order. updateDetails rebuilds the list each time, and a
     * thumbnail click clears it before the new id is loaded.
     */
    List<String> relatedBookArrayList;
    LinearLayout bottomImageLayout;
    CircularProgressBar cProgress;
    /**
     * Database handle opened once in onCreate and used by every query in this class. Each query
     * closes its own cursor.
     */
    SQLiteDatabase ebookDatabase;
    /**
     * Columns of the current BookMaster row in select order: 0 ISBN, 1 title, 2 author, 3 pages, 4
     * description, 5 price, 6 purchased flag, 7 language, 8 SKU, 9 category, 10 currency, 11 type,
     * 12 place/year, 13 set details, 14 image URL, 15 back image URL, 16 popup message. Every
     * reader uses these fixed indices.
     */
    List<String> bookDetailArrayList;
    ViewPager viewPager;
    TextView txtViewHeader;
    TextView lISBN;
    TextView lAuthor;
    TextView lPages;
    TextView lLanguage;
    TextView lPrice;
    TextView lDescription;
    TextView bTitle;
    TextView bISBN;
    TextView bAuthor;
    TextView bPages;
    TextView bLanguage;
    TextView bPrice;
    TextView bDescription;

    /**
     * Receives string messages from the tasks it is handed to, ModuleClass.startPurchase and
     * DownloadBook. Both update messages re-read the row first, because updateUIButton decides
     * from the stored purchase flag and from whether the file is present. Matching ignores case,
     * and a message whose obj is null is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            if (message != null) {
                Log.v("Notification", "Handler got response");
                if (message.equalsIgnoreCase("update_button")) {
                    Log.v("Notification", "get book details");
                    getbookDetails(curBookId);
                    Log.v("Notification", "got book details successfully");
                    updateUIButton();
                    Log.v("Notification", "update button");
                } else if (message.equalsIgnoreCase("updated_book")) {
                    Log.v("Notification", "get book details");
                    getbookDetails(curBookId);
                    Log.v("Notification", "got book details successfully");
                    updateUIButton();
                    Log.v("Notification", "updated_book");
                    // bookUpdatedOn is the static value stored by the last server check that
                    // returned code 200. It stays null in this process until such a reply arrives.
                    ModuleClass.setBookUpdateDate(ShowDetailsActivity.this, bookUpdatedOn, curBookId);
                } else if (message.equalsIgnoreCase("pending_purchase")) {
                    ModuleClass.showPendingPurchaseDialog(ShowDetailsActivity.this);
                }
            }
        }
    };
    InternetConnectionTask internetTask;

    /**
     * Registers the instance in ActivityManager.detailActivity, sets window flags, binds views and
     * then loads the item whose id arrives in the intent. Views must be bound before updateDetails
     * runs, since it writes to them and to imageViewArray.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.detailActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_book_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must be opened before updateDetails, which queries through it.
        ebookDatabase = ModuleClass.getDatabase(this);

        // Exactly three slots, the same cap of 3 that updateDetails applies to related ids.
        imageViewArray = new ImageView[3];
        imageViewArray[0] = findViewById(R.id.imageViewRelated1);
        imageViewArray[1] = findViewById(R.id.imageViewRelated2);
        imageViewArray[2] = findViewById(R.id.imageViewRelated3);

        imageButtonBuy = findViewById(R.id.downloadButton);
        imageButtonBuy.setOnClickListener(this);

        imgBtnOption = findViewById(R.id.imgBtnOption);
        imgBtnOption.setOnClickListener(this);

        bTitle = findViewById(R.id.bookTitle);
        bTitle.setTypeface(ModuleClass.fontFace);
        // Selection is what lets a marquee-ellipsized TextView scroll its text. It has no visible
        // effect unless the layout enables marquee.
        bTitle.setSelected(true);
        lISBN = findViewById(R.id.ISBNLabel);
        lAuthor = findViewById(R.id.authorLabel);
        lPages = findViewById(R.id.pagesLabel);
        lLanguage = findViewById(R.id.languageLabel);
        lPrice = findViewById(R.id.priceLabel);
        bISBN = findViewById(R.id.bookISBN);
        bISBN.setSelected(true);
        bAuthor = findViewById(R.id.bookAuthor);
        bAuthor.setSelected(true);
        bPages = findViewById(R.id.bookPages);
        bPages.setSelected(true);
        bLanguage = findViewById(R.id.bookLanguage);
        bPrice = findViewById(R.id.bookPrice);
        lDescription = findViewById(R.id.descriptionLabel);
        bDescription = findViewById(R.id.bookDescription);
        // Lets the description scroll inside its own view instead of growing the layout.
        bDescription.setMovementMethod(new ScrollingMovementMethod());

        txtViewHeader = findViewById(R.id.textDetailsHeader);
        txtViewHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
        txtViewHeader.setBackgroundResource(R.drawable.patch_trans);

        viewPager = findViewById(R.id.pager);

        cProgress = findViewById(R.id.circular_progress_bar);
        // Progress is on a 0 to 100 scale.
        cProgress.setMax(100);

        shadowView = findViewById(R.id.shadowView);

        // The "position" extra carries the book id, not a list index. getExtras() must be
        // non-null, so the starting intent has to include it.
        curBookId = getIntent().getExtras().getString("position");
        updateDetails(curBookId);

        imageViewArray[0].setOnClickListener(this);
        imageViewArray[1].setOnClickListener(this);
        imageViewArray[2].setOnClickListener(this);

        internetTask = new InternetConnectionTask(this);
    }

    /**
     * Replaces bookDetailArrayList with the 17 columns of the published row whose BookID matches
     * id, in select order. No match leaves the list empty, which updateDetails treats as not
     * found. Were several rows to match, each would append 17 more values, while readers use only
     * indices 0 to 16. Exceptions are logged, and the finally block closes the cursor.
     */
    private void getbookDetails(String id) {
        bookDetailArrayList = new ArrayList<>();

        String selectSQL = "select ISBN,BookTitle,Author,NumberOfPages,ShortDescription,Price,IsPurchased,BooKLanguage,BookSKU,CategoryID," +
                "PriceCurrency,Type,PlaceYear,SetDetails,ImageUrl,BackImageUrl,PopupMessage from BookMaster where BookID = ? AND IsPublished = 'Y'";
        // The id is bound as a parameter rather than placed in the SQL text. String.valueOf turns
        // a null id into the text "null".
        Cursor cursor = ebookDatabase.rawQuery(selectSQL, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                do {

                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("ISBN")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("Author")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("NumberOfPages")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("Price")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("IsPurchased")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("BookLanguage")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("BookSKU")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("CategoryID")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("PriceCurrency")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("Type")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("PlaceYear")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("SetDetails")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("ImageUrl")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("BackImageUrl")));
                    bookDetailArrayList.add(cursor.getString(cursor.getColumnIndex("PopupMessage")));

                    Log.v("Notification", "Popup Message : " + cursor.getString(cursor.getColumnIndex("PopupMessage")));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    /**
     * Rebuilds relatedBookArrayList from RelatedBooksMaster and returns whether any row matched. A
     * false result sends updateDetails to the same-category fallback.
     */
    private boolean getRelatedBookDetails(String id) {
        relatedBookArrayList = new ArrayList<>();
        String selectSQL = "select RBookID from RelatedBooksMaster where BookID = ?";
        Cursor cursor = ebookDatabase.rawQuery(selectSQL, new String[]{String.valueOf(id)});
        // getCount is checked before moving, so an empty result returns false without reading any
        // row.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    relatedBookArrayList.add(cursor.getString(cursor.getColumnIndex("RBookID")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * Sets the main button image from the type (index 11) and purchase flag (index 6) of the
     * current list. For types A, V and C, N means buy and Y means view. For any other type, N
     * means buy, Y with no local file means download, and Y with a file means read. Only the read
     * case shows the option button. Any other flag value keeps the previous image. A row must be
     * loaded first, since get(11) is read unconditionally.
     */
    public void updateUIButton() {
        Log.v("Notification", "Enetred in update button");
        // Hidden up front so it stays hidden in every branch except read.
        imgBtnOption.setVisibility(View.GONE);
        // Function to decide what to do at Buy/Download button
        if ("A".equalsIgnoreCase(bookDetailArrayList.get(11))) {
            if (bookDetailArrayList.get(6).equalsIgnoreCase("N")) {
                imageButtonBuy.setImageResource(R.drawable.button_buy_custom_selector);
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")) {
                imageButtonBuy.setImageResource(R.drawable.button_view_custom_selector);
            }
        } else if ("V".equalsIgnoreCase(bookDetailArrayList.get(11))) {
            if (bookDetailArrayList.get(6).equalsIgnoreCase("N")) {
                imageButtonBuy.setImageResource(R.drawable.button_buy_custom_selector);
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")) {
                imageButtonBuy.setImageResource(R.drawable.button_view_custom_selector);
            }
        } else if ("C".equalsIgnoreCase(bookDetailArrayList.get(11))) {
            if (bookDetailArrayList.get(6).equalsIgnoreCase("N")) {
                imageButtonBuy.setImageResource(R.drawable.button_buy_custom_selector);
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")) {
                imageButtonBuy.setImageResource(R.drawable.button_view_custom_selector);
            }
        } else {
            if (bookDetailArrayList.get(6).equalsIgnoreCase("N")) {
                imageButtonBuy.setImageResource(R.drawable.button_buy_custom_selector);
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")
                    && !ModuleClass.isFileExist(curBookId)) {
                Log.v("Notification", "button changed to download but");
                imageButtonBuy.setImageResource(R.drawable.button_download_custom_selector);
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")
                    && ModuleClass.isFileExist(curBookId)) {
                Log.v("Notification", "button changed to read but");
                imageButtonBuy.setImageResource(R.drawable.button_read_custom_selector);
                imgBtnOption.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True between onResume and onPause, so other code reading ActivityManager can tell
        // whether this screen is in the foreground.
        ActivityManager.isShowDetailsActivityOpen = true;
    }

    protected void onPause() {
        super.onPause();
        ActivityManager.isShowDetailsActivityOpen = false;
    }

    /**
     * Loads the item with this id into every view: text fields, price, cover pager, main button
     * and related strip. onCreate calls it, and so does each thumbnail click, which is why views
     * that vary by type are reset before the type checks. An empty list shows a toast and leaves
     * the previous item's content on screen.
     */
    private void updateDetails(String id) {
        curBookId = id;
        getbookDetails(id);
        Log.v("Notification", "Book id : " + id);
        Log.v("Notification", "Bookdtails array length : " + bookDetailArrayList.size());
        if (bookDetailArrayList.size() > 0) {
            //Set values to the current book title view
            ModuleClass.SKU_UNLOCK_Book = bookDetailArrayList.get(8).toLowerCase();
            bISBN.setText(bookDetailArrayList.get(0));
            bTitle.setText(bookDetailArrayList.get(1));
            // Set value in variable to use in activity
            curBookTitle = bookDetailArrayList.get(1);
            bAuthor.setText(bookDetailArrayList.get(2));
            Log.v("Notification", "Book Page Number : " + bookDetailArrayList.get(3));
            bPages.setText(bookDetailArrayList.get(3));
            bDescription.setText(bookDetailArrayList.get(4));
            // a related item of another type must not keep the labels of the item shown before
            txtViewHeader.setText("Book Details");
            lISBN.setText("ISBN :");
            lPages.setText("Pages :");
            lPages.setVisibility(View.VISIBLE);
            bPages.setVisibility(View.VISIBLE);
            // Audio (A) and video (V) reuse the ISBN and Pages rows for place/year (index 12) and
            // set details (index 13). Type C hides the pages row. Any other type keeps the book
            // labels set just above.
            if (bookDetailArrayList.get(11).equals("A")) {
                txtViewHeader.setText("Audio Album Details");
                lISBN.setText("Place/Year:");
                bISBN.setText(bookDetailArrayList.get(12));
                lPages.setText("No. of Classes     :");
                bPages.setText(bookDetailArrayList.get(13));
            } else if (bookDetailArrayList.get(11).equals("V")) {
                txtViewHeader.setText("Video Details");
                lISBN.setText("Place/Year:");
                bISBN.setText(bookDetailArrayList.get(12));
                lPages.setText("No. of Classes     :");
                bPages.setText(bookDetailArrayList.get(13));
            } else if (bookDetailArrayList.get(11).equals("C")) {
                lPages.setVisibility(View.GONE);
                bPages.setVisibility(View.GONE);
            }
            // Price text is chosen in order. Only the exact text "0" shows Free. Next, a non-empty
            // ModuleClass.priceMap entry for the SKU shows that price with its country code in
            // brackets. Then non-empty values from getUserCurrencyAndValue show as value and
            // currency separated by a space. Otherwise the stored price and currency are used; for
            // example, price 250 with currency INR gives "250 (INR)".
            if (bookDetailArrayList.get(5).equals("0")) {
                bPrice.setText("Free");
            } else if (ModuleClass.priceMap.get(bookDetailArrayList.get(8)) != null && !ModuleClass.priceMap.get(bookDetailArrayList.get(8)).equals("")) {
                Log.v("Notification", "Currency : " + ModuleClass.priceMap.get(bookDetailArrayList.get(8)) +
                        " (" + ModuleClass.countryCodeMap.get(bookDetailArrayList.get(8)) + ")");
                bPrice.setText(ModuleClass.priceMap.get(bookDetailArrayList.get(8)) +
                        " (" + ModuleClass.countryCodeMap.get(bookDetailArrayList.get(8)) + ")");
            }else{
                String[] values = ModuleClass.getUserCurrencyAndValue(this, curBookId);
                if (values[0] != null && !values[0].equals("")) {
                    bPrice.setText(values[0] + " " + values[1]);
                    Log.v("Notification", "Currency price set from updated data");
                } else {
                    bPrice.setText(bookDetailArrayList.get(5) + " (" + bookDetailArrayList.get(10) + ")");
                    Log.v("Notification", "Currency price set from default data");
                }
            }
            bLanguage.setText(bookDetailArrayList.get(7));

            Log.v("Notification", " position book id " + curBookId);

            // A non-empty back-cover URL gives a two-page pager, front at 0 and back at 1, and
            // otherwise a single page. The paths come from ModuleClass lookups for curBookId, not
            // from indices 14 and 15 of the list.
            if (!ModuleClass.getBackImageUrl(this, curBookId).equals("")) {
                imgPath = new String[2];
                imgPath[0] = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(this, curBookId);
                imgPath[1] = ModuleClass.imageFolderPath + ModuleClass.getBackImageUrl(this, curBookId);

            } else {
                imgPath = new String[1];
                imgPath[0] = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(this, curBookId);
            }
            ImagePageAdapter pageAdapter = new ImagePageAdapter(imgPath, this);

            viewPager.setAdapter(pageAdapter);
            // Reset because the new adapter starts on page 0, and onTouch passes position to
            // QuoteActivity as the starting image.
            position = 0;
            viewPager.setOnTouchListener(this);

            // The only page-change registration in this class is this one on the indicator, so
            // position and doTouch depend on the indicator reporting page events.
            CirclePageIndicator mIndicator = findViewById(R.id.indicator);
            mIndicator.setViewPager(viewPager);
            mIndicator.setFillColor(getResources().getColor(R.color.orange));
            mIndicator.setOnPageChangeListener(this);

            /*Purchase button validation for particular book*/
            Log.v("Notification", "Is purchased....: " + bookDetailArrayList.get(6));
            updateUIButton();
            // Explicit related ids come first. Only when RelatedBooksMaster has none does the else
            // branch list other published items of the same category (index 9).
            if (getRelatedBookDetails(curBookId)) {
                Log.v("Notification", "Related  array length : " + relatedBookArrayList.size());
                if (!relatedBookArrayList.isEmpty()) {
                    if (relatedBookArrayList.size() > 3) {
                        length = 3;
                    } else {
                        length = relatedBookArrayList.size();
                    }
                    for (int i = 0; i < length; i++) {
                        Log.v("Notification", "Related book arraylist not empty");
                        // Made visible again because an earlier item with fewer related ids may
                        // have hidden this slot.
                        imageViewArray[i].setVisibility(View.VISIBLE);
                        String url = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(this, relatedBookArrayList.get(i));
                        Log.v("Notification", "Image path : " + url + " id  : " + relatedBookArrayList.get(i));
                        File imgFile = new  File(url);
                        // A cover already stored locally is loaded from disk. Otherwise Picasso
                        // fetches it from the server image folder, and a LoadImageTask is also
                        // started for the same view and local path.
                        if(imgFile.exists()){
                            Picasso.with(this)
                                    .load("file://"+url)
                                    .error(R.drawable.ic_error)
                                    .into(imageViewArray[i]);
                        }else{
                            // The name is cut at the last slash and keeps that slash, so
                            // ".../images/123.jpg" gives "/123.jpg", which is appended to the
                            // server folder.
                            String fileName = url.substring(url.lastIndexOf("/"));
                            String onlineimageFolderPath = "https://media.example/production/images/";
                            Picasso.with(this)
                                    .load(onlineimageFolderPath+fileName)
                                    .error(R.drawable.ic_error)
                                    .into(imageViewArray[i]);

                            new ModuleClass.LoadImageTask(this,imageViewArray[i],url ).execute();
                        }


                    }
                    if (length < 3) {
                        for (int j = length; j < 3; j++) {
                            imageViewArray[j].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Fallback when no related ids exist. The category needs at least two published
                // items, since one of them may be the current item. With one or none, the related
                // label, both borders and the bottom strip are hidden.
                String selectSQL = "select BookID from BookMaster where CategoryID = ? AND IsPublished = 'Y'";
                Cursor cursor = ebookDatabase.rawQuery(selectSQL, new String[]{String.valueOf(bookDetailArrayList.get(9))});
                try {
                    if (cursor.getCount() > 1) {
                        if (cursor.moveToFirst()) {
                            do {
                                // The current item is skipped by id, so it never appears among its
                                // own related items.
                                if (curBookId.equals(cursor.getString(cursor.getColumnIndex("BookID")))) {
                                    Log.v("Notification", "Bookid matches with current bookid");
                                } else {
                                    relatedBookArrayList.add(cursor.getString(cursor.getColumnIndex("BookID")));
                                }
                            } while (cursor.moveToNext());
                        }
                        if (!relatedBookArrayList.isEmpty()) {

                            if (relatedBookArrayList.size() > 3) {
                                length = 3;
                            } else {
                                length = relatedBookArrayList.size();
                            }
                            for (int i = 0; i < length; i++) {
                                Log.v("Notification", "Related book arraylist not empty");
                                // Fallback thumbnails are decoded only from the local image
                                // folder, with no network fetch. decodeFile returns null for a
                                // missing file, and a null bitmap leaves the slot showing no
                                // image.
                                Bitmap bitmap = BitmapFactory.decodeFile(ModuleClass.imageFolderPath + ModuleClass.getImageUrl(this, relatedBookArrayList.get(i)));
                                imageViewArray[i].setImageBitmap(bitmap);
                            }
                            if (length < 3) {
                                for (int j = length; j < 3; j++) {
                                    imageViewArray[j].setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        TextView textView = findViewById(R.id.textLabel);
                        textView.setVisibility(View.GONE);
                        TextView txt = findViewById(R.id.border1);
                        txt.setVisibility(View.GONE);
                        txt = findViewById(R.id.border2);
                        txt.setVisibility(View.GONE);
                        LinearLayout layout = findViewById(R.id.bottomLayout);
                        layout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } else {
            Toast.makeText(this, "New book not found please use resync feature to update titles", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Dispatches by view. The three thumbnails, matched by id, load a related item. The main
     * button, matched by identity, acts on the current row's flag and type, and the option button
     * opens a menu.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewRelated1) {
            if (!relatedBookArrayList.isEmpty()) {
                // The id is read before the list is cleared, since updateDetails rebuilds the list
                // for the new item. Slots 1 and 2 read indices 1 and 2; updateDetails hides every
                // slot beyond the number of ids, so only filled slots can be clicked.
                String temp = relatedBookArrayList.get(0);
                if (!relatedBookArrayList.isEmpty()) {
                    relatedBookArrayList.clear();
                }
                updateDetails(temp);
            }
        } else if (v.getId() == R.id.imageViewRelated2) {
            if (!relatedBookArrayList.isEmpty()) {
                String temp = relatedBookArrayList.get(1);
                if (!relatedBookArrayList.isEmpty()) {
                    relatedBookArrayList.clear();
                }
                updateDetails(temp);
            }
        } else if (v.getId() == R.id.imageViewRelated3) {
            if (!relatedBookArrayList.isEmpty()) {
                String temp = relatedBookArrayList.get(2);
                if (!relatedBookArrayList.isEmpty()) {
                    relatedBookArrayList.clear();
                }
                updateDetails(temp);
            }
        } else if (v == imageButtonBuy) {
            Log.v("Notification", "image button clicked");
            // Function to decide what to do at Buy/Download button
            if (bookDetailArrayList.get(6).equalsIgnoreCase("N")) {
                Log.v("Notification", "buy button clicked " + "&& Sku name : " + ModuleClass.SKU_UNLOCK_Book);
                // Show the popup message first if the book has one
                if (!bookDetailArrayList.get(16).equals("")) {
                    new MaterialDialog.Builder(this)
                            .title("Note")
                            .content(bookDetailArrayList.get(16))
                            .iconRes(R.mipmap.ic_launcher)
                            .positiveText("Buy Now")
                            .negativeText("Buy Later")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    initiatePurchase();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    initiatePurchase();
                }
            } else if (bookDetailArrayList.get(6).equalsIgnoreCase("Y")) {
                // Purchased audio, video and type C items open a ViewFragment in ListContainer
                // with the id and type as arguments. Each tap adds another fragment instance.
                if ("A".equalsIgnoreCase(bookDetailArrayList.get(11))) {
                    Log.v("Notification", "view button clicked");
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment viewFragment = new ViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", curBookId);
                    bundle.putString("type", "A");
                    viewFragment.setArguments(bundle);
                    ft.add(R.id.ListContainer, viewFragment);
                    ft.commit();
                } else if ("V".equalsIgnoreCase(bookDetailArrayList.get(11))) {
                    Log.v("Notification", "view button clicked");
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment viewFragment = new ViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", curBookId);
                    bundle.putString("type", "V");
                    viewFragment.setArguments(bundle);
                    ft.add(R.id.ListContainer, viewFragment);
                    ft.commit();

                } else if ("C".equalsIgnoreCase(bookDetailArrayList.get(11))) {
                    Log.v("Notification", "view button clicked");
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment viewFragment = new ViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", curBookId);
                    bundle.putString("type", "C");
                    viewFragment.setArguments(bundle);
                    ft.add(R.id.ListContainer, viewFragment);
                    ft.commit();

                } else if ("B".equalsIgnoreCase(bookDetailArrayList.get(11)) && !ModuleClass.isFileExist(curBookId)) {
                    Log.v("Notification", "download button clicked");
                    if (ModuleClass.isInternetOn) {
                        // The thread pool executor keeps the task from queueing behind other
                        // AsyncTasks, which share one serial executor by default.
                        new DownloadBook(curBookId, ModuleClass.libraryFolderPath, curBookId, ModuleClass.Book_Ext, this, handler, null, cProgress, shadowView, curBookTitle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        Toast.makeText(this, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                    }
                } else if ("B".equalsIgnoreCase(bookDetailArrayList.get(11)) && ModuleClass.isFileExist(curBookId)) {
                    // With a local copy, the book opens directly only when the ImpExpEmailID
                    // preference key is absent and its value is empty. If the key exists or holds
                    // a value, the server is first asked whether a saved custom copy exists.
                    String importExportEmailId = ModuleClass.getPref(ShowDetailsActivity.this, "ImpExpEmailID");
                    boolean keyExist = ModuleClass.checkIfKeyPrefExist(ShowDetailsActivity.this, "ImpExpEmailID");
                    if (!keyExist && importExportEmailId.equals("")) {
                        openBookToRead();
                    } else {
                        new PostToServerAsyncTask().execute(curBookId, curBookTitle);
                    }
                }
            }
        } else if (v == imgBtnOption) {
            // The menu depends on type. A, V and C get a delete menu that removes all their media.
            // Other types get re-download and delete for their single PDF.
            PopupMenu popupMenu = new PopupMenu(this, imgBtnOption);

            if (bookDetailArrayList.get(11).equalsIgnoreCase("A") ||
                    bookDetailArrayList.get(11).equalsIgnoreCase("V") || bookDetailArrayList.get(11).equalsIgnoreCase("C")) {
                popupMenu.getMenuInflater().inflate(R.menu.item_delete_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menuItemDelete) {
                            // Deletion waits for Yes in a dialog that cannot be cancelled. No only
                            // dismisses it.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            deleteAllMedia(curBookId, bookDetailArrayList.get(11));
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowDetailsActivity.this);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setCancelable(false);
                            builder.setMessage("Please Note: Downloaded files of the selected group " +
                                    "will be cleared from your device. You can re-download them " +
                                    "again any time. Continue?").
                                    setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .show();
                        }

                        return true;
                    }
                });
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.item_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menuItemReDownload) {
                            // The existing PDF is deleted for a re-download only while online.
                            // Offline, the current copy is kept instead of leaving none.
                            final String filePath = ModuleClass.libraryFolderPath
                                    + "/" + curBookId + ".pdf";

                            Log.v("Notification", "Book File Path : " + filePath);

                            File bookFile = new File(filePath);
                            if (ModuleClass.isInternetOn && bookFile.exists()) {
                                bookFile.delete();
                            }

                            if (ModuleClass.isInternetOn) {
                                new DownloadBook(curBookId, ModuleClass.libraryFolderPath, curBookId, ModuleClass.Book_Ext, ShowDetailsActivity.this, handler, null, cProgress, shadowView, curBookTitle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShowDetailsActivity.this, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (item.getItemId() == R.id.menuItemDelete) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // A successful delete switches the button straight to
                                            // download, hides the option button and resets the
                                            // stored update date for this id to
                                            // ModuleClass.defaultBookUpdateDate. A missing file
                                            // does nothing and shows no message.
                                            final String filePath = ModuleClass.libraryFolderPath
                                                    + "/" + curBookId + ".pdf";

                                            Log.v("Notification", "Book File Path : " + filePath);

                                            File bookFile = new File(filePath);
                                            if (bookFile.exists()) {
                                                if (bookFile.delete()) {
                                                    imageButtonBuy.setImageResource(R.drawable.button_download_custom_selector);
                                                    imgBtnOption.setVisibility(View.GONE);
                                                    Toast.makeText(ShowDetailsActivity.this, "File deleted successfully...", Toast.LENGTH_SHORT).show();
                                                    ModuleClass.setBookUpdateDate(ShowDetailsActivity.this, ModuleClass.defaultBookUpdateDate, curBookId);
                                                } else {
                                                    Toast.makeText(ShowDetailsActivity.this, "File can not be deleted....", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowDetailsActivity.this);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setCancelable(false);
                            builder.setMessage("Please Note: The downloaded file will be cleared " +
                                    "from your device. You can re-download it again any time. " +
                                    "Continue?").
                                    setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .show();
                        }
                        return true;
                    }
                });
            }

            popupMenu.show();
        }
    }

    /**
     * A purchase whose status is PENDING shows the pending dialog instead of starting again.
     * Otherwise, with network, it starts the purchase for the lowercased SKU (index 8) and hands
     * over the handler, whose update_button and pending_purchase cases refresh the screen. Nothing
     * happens if mSkuDetailsMap is null.
     */
    private void initiatePurchase() {
        if (ModuleClass.getBookPurchaseStatus(this, curBookId).equalsIgnoreCase("PENDING")) {
            ModuleClass.showPendingPurchaseDialog(ShowDetailsActivity.this);
        } else {
            if (ModuleClass.isInternetAvailable(this)) {
                Log.v("Notification", "Launch Purchase flow");
                if (ModuleClass.mSkuDetailsMap != null && bookDetailArrayList.get(8) != null) {

                    Log.v("Notification", "purchase flow start");
                    ModuleClass.startPurchase(bookDetailArrayList.get(8).toLowerCase(), handler);
                }
            } else {
                Toast.makeText(this, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens libraryFolderPath/<id>.pdf in MuPDFActivity, passing the id under the bookId key and
     * the title. It does not look for the file itself; every caller in this class is reached only
     * after isFileExist found a local copy.
     */
    void openBookToRead() {
        Log.v("Notification", "read button clicked");
        Uri uri = Uri.parse(ModuleClass.libraryFolderPath + "/" + curBookId + ".pdf");
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra(bookId, curBookId);
        intent.putExtra("bookTitle", curBookTitle);
        startActivity(intent);
    }


    /**
     * Deletes the local file of every media entry of the item. Each file is named by media id,
     * with an extension chosen by type: V gives .mp4, C gives .pdf and anything else .mp3. For
     * example, media id 42 of a video becomes mediaFolderPath/42.mp4. Missing files are skipped.
     * The reset of the media update date and the toast follow once the loop ends.
     */
    private void deleteAllMedia(String bookId, String mediaType) {
        List<MediaMasterDataModel> mediaMasterDataModel = ModuleClass.fetchAllMedia(this, bookId);

        String extension = "";
        for (MediaMasterDataModel model : mediaMasterDataModel) {
            if (mediaType.equalsIgnoreCase("V")) {
                extension = ".mp4";
            } else if (mediaType.equalsIgnoreCase("C")) {
                extension = ".pdf";
            } else {
                extension = ".mp3";
            }
            String mediaFilePath = ModuleClass.mediaFolderPath
                    + "/" + model.getMediaID() + extension;

            File mediaFile = new File(mediaFilePath);
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
        }
        ModuleClass.setMediaUpdateDateByBookID(this, ModuleClass.defaultBookUpdateDate, bookId);
        Toast.makeText(this, "Files deleted successfully...", Toast.LENGTH_SHORT).show();
    }

    /**
     * The purchase outcome is read from the static ModuleClass.inAppPurchaseSuccessfull flag, not
     * from the result code. The flag is cleared before reloading, so a later result does not
     * refresh again for the same purchase.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(ModuleClass.TAG_INAPP, "onActivityResult show details");
        if (ModuleClass.inAppPurchaseSuccessfull) {
            ModuleClass.inAppPurchaseSuccessfull = false;
            getbookDetails(curBookId);
            Log.v("Notification", "got book details successfully");
            updateUIButton();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Downloads a book's preview PDF over FTP in the background and opens it in MuPDFActivity when
     * the transfer succeeds. onPreExecute records free space and shows a progress dialog.
     * doInBackground connects, compares the size with free space and retrieves the file.
     * onPostExecute launches the viewer only if success is true.
     */
    class PreviewPDF extends AsyncTask<String, Integer, Long> {
        FTPClient client;
        private MyProgressDialog pd;
        private String[] userInfo;
        private String[] serverInfo;
        private boolean isStorageFull = false;
        int fileSize = 0;
        String preBookName;
        String destPath;
        String destName;
        Context mContext;
        long freeSpaceMemory;
        private String srcFileSpec;
        private boolean downloadStart;
        boolean success;

        /**
         * "_pre.pdf" is appended to destName, so "123" is written as destPath/123_pre.pdf. bName
         * picks the server file /production/pdfs/<bName>_pre.pdf.
         */
        public PreviewPDF(String bName, String destPath, String destName, Context context) {
            mContext = context;
            preBookName = bName;
            this.destPath = destPath;
            this.destName = destName + "_pre.pdf";
        }

        @Override
        protected void onPreExecute() {
            // Measured once before the task runs, in kilobytes, the unit used in the comparison
            // below.
            freeSpaceMemory = ModuleClass.getAvailableSpaceInKB();
            pd = new MyProgressDialog(mContext, R.drawable.loading_black, Gravity.CENTER_HORIZONTAL);
            pd.show();
            super.onPreExecute();
        }


        @Override
        protected Long doInBackground(String... params) {
            if (ModuleClass.isInternetOn) {

                try {

                    // Load properties file

                    ModuleClass.loaddataFile(mContext);
                    // Getting server information

                    serverInfo = ModuleClass.dPreferences.getServerInfo();

                    // Getting user information

                    userInfo = ModuleClass.dPreferences.getUserInfo();

                    // Getting file name and path to download

                    srcFileSpec = "/production/pdfs/" + preBookName + "_pre.pdf";
                    Log.v("Notification", "Serverinfo : " + serverInfo[0] + "Login info : " + userInfo[0]);
                    client = new FTPClient();
                    try {
                        // Connection errors are only logged and downloadStart is set regardless.
                        // The transfer is still attempted, and a failure there ends in the catch
                        // blocks with success left false.
                        client.connect(serverInfo[0], FTP.DEFAULT_PORT);
                        client.login(userInfo[0], userInfo[1]);
                        // Passive mode makes the client open the data connection, and binary type
                        // keeps the PDF bytes free of line-ending conversion.
                        client.enterLocalPassiveMode();

                        client.setFileType(FTP.BINARY_FILE_TYPE);
                    } catch (SocketException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    downloadStart = true;
                    Log.v("Notification", "Download Start");

                    Log.v("Notification", "destPath " + destPath);

                    if (downloadStart) {
                        File checkFile = new File(destPath + "/" + destName);
                        try {
                            fileSize = getFileSize(client, srcFileSpec);
                            Log.v("Notification", "Filesize " + fileSize);
                            Log.v("Notification", "Free memory : " + freeSpaceMemory);
                            // fileSize is in bytes and free space in KB, so the size is divided by
                            // 1024 first. For example, 2,048,000 bytes is 2000 KB, and the
                            // download runs only when more than 2000 KB are free. Integer division
                            // drops the remainder, and a size of 0 from getFileSize passes
                            // whenever any space is free.
                            if (freeSpaceMemory > (fileSize / 1024)) {
                                Log.v("Notification", "Source file path : " + srcFileSpec);
                                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(checkFile));

                                success = client.retrieveFile(srcFileSpec, outputStream);

                                // The FileOutputStream has already created or emptied the target
                                // file, so the file stays on disk even when retrieveFile returns
                                // false.
                                outputStream.close();
                                if (success) {
                                    Log.v("Notification", "File retrieve success");
                                } else {
                                    Log.v("Notification", "File not retrieve success");
                                }
                            } else {
                                // success stays false on this path, so onPostExecute opens
                                // nothing.
                                isStorageFull = true;
                                Toast.makeText(mContext, "Storage is full delete some item to download", Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects and dismisses the dialog whichever way the try
                    // block ended.
                    try {
                        if (client != null) {
                            client.disconnect();
                        }
                        pd.dismiss();
                    } catch (IOException ix) {
                        ix.printStackTrace();
                    }

                }
            } else {
                Toast.makeText(mContext, "Check your internet connection and try again later......", Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {

            // The viewer opens previewFolderPath/<curBookId>_pre.pdf, so the task must have been
            // given that folder as destPath and the current id as destName for the file to be
            // found.
            if (success) {
                Uri uri = Uri.parse(ModuleClass.previewFolderPath + "/" + curBookId + "_pre.pdf");
                Intent intent = new Intent(mContext, MuPDFActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.putExtra(bookId, curBookId);
                intent.putExtra("bookTitle", curBookTitle);
                startActivity(intent);
            }
            super.onPostExecute(result);
        }

        /**
         * Returns the size of filePath when the listing holds exactly one entry and that entry is
         * a regular file, and 0 otherwise. The cast narrows the long size to int.
         */
        private int getFileSize(FTPClient ftpClient, String filePath)
                throws Exception {

            FTPFile[] files = ftpClient.listFiles(filePath);

            if (files.length == 1 && files[0].isFile()) {
                long size = files[0].getSize();
                return (int) size;
            }
            return 0;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Once the pager settles, the next tap can count again. onTouch clears doTouch when the
        // finger moves further than SCROLL_THRESHOLD.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE)
            doTouch = true;
        Log.v("Notification", "Do touch : " + doTouch);
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }


    @Override
    public void onPageSelected(int arg0) {
        // Kept so a tap opens QuoteActivity on the page being viewed.
        position = arg0;

    }

    /**
     * Where the current touch went down, in view pixels. Each later event is measured against this
     * point.
     */
    float mDownX;
    float mDownY;
    /**
     * True while the current touch still counts as a tap. ACTION_DOWN and an idle pager set it,
     * and a move past the threshold clears it.
     */
    private boolean doTouch = false;
    /**
     * Distance in pixels along either axis beyond which a touch is a swipe. A drift of up to 10 px
     * still opens the image.
     */
    final float SCROLL_THRESHOLD = 10;

    /**
     * Tells a tap from a swipe on the cover pager. For example, down at (100, 200) then a move to
     * (104, 215) gives a y distance of 15, which exceeds 10, so doTouch turns false and lifting
     * opens nothing. A lift at (104, 207) would instead open QuoteActivity with imgPath and the
     * current page. Every other event returns false so the pager still scrolls.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                Log.v("Notification", "Touch up called");
                Log.v("Notification", "Do touch on action up : " + doTouch);
                // A tap without scrolling opens the cover image
                if (doTouch) {
                    Log.v("Notification", "Entered in do touch");
                    // imgPath has at most two pages, so both branches pass the same data, and
                    // position selects the starting image.
                    if (position == 0) {
                        Intent in = new Intent(this, QuoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray(QuoteActivity.IMG_SRC, imgPath);
                        bundle.putInt(QuoteActivity.IMG_POSITION, position);
                        in.putExtras(bundle);
                        startActivity(in);
                        return true;
                    } else if (position == 1) {
                        Intent in = new Intent(this, QuoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray(QuoteActivity.IMG_SRC, imgPath);
                        bundle.putInt(QuoteActivity.IMG_POSITION, position);
                        in.putExtras(bundle);
                        startActivity(in);
                        return true;
                    }

                }
                return false;


            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Falls through so the distance check also runs for the down event, where the
                // distance is zero.
                doTouch = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                Log.v("Notification", "Action move x :" + Math.abs(mDownX - event.getX()));
                Log.v("Notification", "Action move y :" + Math.abs(mDownY - event.getY()));
                if (doTouch && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                    Log.v("Notification", "Do touch on action move : " + doTouch);
                    doTouch = false;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                return false;

        }
        return false;

    }

    /**
     * Returns true when a file exists at the image folder path joined with the back-image URL for
     * id.
     */
    public boolean getBackCoverImageExist(String id) {
        File coverImgfile = new File(ModuleClass.imageFolderPath + ModuleClass.getBackImageUrl(ShowDetailsActivity.this, id));
        if (coverImgfile.exists()) {
            Log.v("Notification", "Current book Exist");
            return true;
        } else {
            return false;
        }
    }

    /*Get Book details and check with the server add it is available on server*/
    private static String bookUpdatedOn;

    /**
     * Asks the server whether a saved custom copy of a downloaded book exists before the book is
     * opened. The arguments are book id and title. doInBackground posts a JSON body and returns
     * the reply as text. onPostExecute then offers the server copy, opens the local file, or asks
     * whether to open offline when the reply cannot be read.
     */
    class PostToServerAsyncTask extends AsyncTask<String, Void, String> {
        String currentBookID;
        String currentBookTitle;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ShowDetailsActivity.this);
            pDialog.setMessage("Connecting Server....");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            currentBookID = strings[0];
            currentBookTitle = strings[1];
            // Starts as an empty object, so if building the request throws, "{}" is returned. "{}"
            // has no status, so onPostExecute ends in its JSONException path.
            JSONObject json = new JSONObject();
            try {
                JSONObject finalJson = new JSONObject();

                // The request has the shape {input_params: {email_address, book_id,
                // last_update_dt}, device_details}. The address comes from the ImpExpEmailID
                // preference.
                JSONObject inputParams = new JSONObject();
                inputParams.put("email_address", ModuleClass.getPref(ShowDetailsActivity.this, "ImpExpEmailID"));
                inputParams.put("book_id", strings[0]);
                inputParams.put("last_update_dt", ModuleClass.getBookLastUpdateDate(ShowDetailsActivity.this, strings[0]));

                finalJson.put("input_params", inputParams);
                finalJson.put("device_details", ModuleClass.getDeviceDetailsJSON(ShowDetailsActivity.this));

                json = JSONParser.makeJsonRequest(finalJson.toString(), "https://media.example/userbooks/checkifbookavailable.php");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            try {
                JSONObject mainJSON = new JSONObject(s);
                int code = mainJSON.getJSONObject("status").getInt("code");
                // Code 200 means a server copy exists: its updated_on goes into the static
                // bookUpdatedOn and its book_path into the download. Any other code opens the
                // local file at once.
                if (code == 200) {
                    bookUpdatedOn = mainJSON.getJSONObject("result").getString("updated_on");
                    final String bookPathOnServer = mainJSON.getJSONObject("result").getString("book_path");

                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowDetailsActivity.this);
                    builder.setTitle("Teachings of Swami Dayananda");
                    builder.setCancelable(false);
                    builder.setMessage("There is a custom version of this eBook available on the app server, and the option of downloading this saved custom version. \n\nAn important point to note is " +
                            " that only one custom version of each eBook can be saved on the app server. \n\nIf you prefer to open a new version of this eBook, instead of downloading the older version, the option will be to save only one of the two eBook versions on the server as your custom eBook backup.");
                    // The negative button opens the local copy. The positive button downloads the
                    // server copy into the library folder with its path and date. If that task
                    // sends updated_book, the handler stores bookUpdatedOn for curBookId.
                    AlertDialog dialog = builder.create();

                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Open new eBook", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openBookToRead();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Open eBook from Server", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ModuleClass.isInternetOn) {
                                new DownloadBook(currentBookID, ModuleClass.libraryFolderPath, currentBookID, ModuleClass.Book_Ext, ShowDetailsActivity.this,
                                        handler, null, cProgress, shadowView, bookPathOnServer, bookUpdatedOn, curBookTitle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            } else {
                                Toast.makeText(ShowDetailsActivity.this, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    dialog.show();
                } else {
                    openBookToRead();
                }
            } catch (JSONException e) {
                // Reached for a malformed reply and for the "{}" returned when the request could
                // not be built. Yes opens the local file, and No only closes the dialog.
                e.printStackTrace();
                // May be error fetching information from server so ask user to open locally or not
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Read local file
                                openBookToRead();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowDetailsActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage("Error getting information from server... \n\n" +
                        "Do you want to open the offline version... \n\n" +
                        "Please do not store this version on server while closing if you want to use the server version next time...").
                        setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();

            }
        }

    }

}
