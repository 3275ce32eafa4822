/*
 * Keeps one SQLite database, copied from the app's assets on first use, open in a shared static
 * handle. Against it, the class answers catalogue, settings, notification, bookmark and
 * purchase-status queries, and most list loaders write their results into the static arrays
 * declared below, which screens then read by index. Nearly every query method opens the database
 * itself when the handle is null, and that needs internalFilesPathPrefix (or DB_PATH) set
 * beforehand. In-app billing runs as a chain: setupInAppPurchase stores the context, the client
 * connects, SKU details are fetched and priced, then earlier purchases are restored, and each
 * outcome is written back to BookMaster. The remaining helpers cover FTP downloads, asset copying,
 * preferences, device details, HTTP posts, connectivity checks and incoming push notifications.
 */
package com.gallanor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.artifex.mupdfdemo.BookMark;
import com.gallanor.audiovideo.MediaMasterDataModel;
import com.gallanor.pushnotification.NotificationDataModel;
import com.gallanor.teachingsofswamidayananda.CategoryChildItem;
import com.gallanor.teachingsofswamidayananda.LaunchActivity;
import com.gallanor.teachingsofswamidayananda.MyProgressDialog;
import com.gallanor.teachingsofswamidayananda.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and every method except close() is static, so all screens share one database handle,
 * one billing client and the catalogue arrays below. Each loader call replaces the array it fills,
 * and whichever call ran last decides what the next reader sees.
 */
public class ModuleClass {

    public static String TAG_INAPP = "Notification";
    /**
     * Only firstTimeFullPlay starts true; the other five flags start false. Within this class,
     * inAppPurchaseSuccessfull is set only by onPurchasesUpdated, when a bought SKU equals
     * SKU_UNLOCK_Book ignoring case.
     */
    public static boolean isInternetOn, isCategoryUpdationRequired, isQuoteUpdationRequired,
            inAppPurchaseSuccessfull, startFromNotification, isSKUEmpty, firstTimeFullPlay = true;
    // database ceration and handeling section....
    public static String categoryArray[], bookArray[], bookArrayByCategory[], bookIdArray[],
            bookIdArrayAudio[], bookIdArrayVideo[], bookIdArrayCombo[], bookIdByNameArray[],
            bookIdByNameArrayAudio[], bookIdByNameArrayVideo[], bookIdByNameArrayCombo[],
            bookIdByPriceArray[], bookIdByPriceArrayAudio[], bookIdByPriceArrayVideo[],
            bookIdByPriceArrayCombo[], bookNameArray[],
            bookNoOfPagesArray[], bookPriceArray[], bookSKUArray[], bookPriceCurrencyArray[],
            imageUrlArray[], categoryIdArray[], backImageUrlArray[];
    /**
     * Folder holding the database file. It must end in a separator because DB_NAME is appended
     * directly. When it is null, opendatabase and copydatabase each try to derive it from
     * internalFilesPathPrefix, and they leave it null if the folder they look for does not exist.
     */
    public static String DB_PATH;
    /**
     * The same name is used for the asset inside the db/ assets folder and for the file on disk;
     * copydatabase streams the first to DB_PATH + DB_NAME.
     */
    public static String DB_NAME = "master_v2.db";
    /**
     * The single handle every query method uses. Most methods open it lazily through opendatabase
     * when it is null; fetchAllMedia assigns it from getDatabase instead, so both routes end up
     * with the same shared object.
     */
    private static SQLiteDatabase ebookDatabase;
    /**
     * Assigned by loaddataFile from the data.xml copy that getDataPrefFile makes.
     */
    public static DataPreferences dPreferences;
    public static ArrayList<String> skuList = new ArrayList<String>();
    /**
     * Both maps stay empty until the SKU query answers OK. A lookup before then, or for a product
     * Play did not return, gives null.
     */
    public static HashMap<String, String> priceMap = new HashMap<>();
    public static HashMap<String, String> countryCodeMap = new HashMap<>();
    /**
     * Acknowledgement callback shared by every acknowledgePurchase call. It logs the same line
     * whatever response code billingResult carries.
     */
    static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> Log.v("In-APP PURCHASE", "Purchase acknowledged...");
    public static MyProgressDialog pDialog;

    public static final String bookFilePath = "/production/pdfs/";
    public static final String mediaFilePath = "/production/medias/";
    public static final String previewBookFilePath = "/production/prePdfs/";
    public static final String imageFolderName = "imgBook";
    public static final String downQuoteImageFolderName = "down_quote_images";
    public static final String quoteImageFolderName = "quote_images";
    public static final String quoteImageDownloadFilePath = "/production/quote_images/";
    public static final String dbXMLFilePath = "/production/xmls/";
    public static final String dbImageFilePath = "/production/images/";
    public static final String dataFileName = "data.xml";
    /**
     * LoadImageTask builds each download URL by appending to this prefix the part of a local image
     * path from its last slash onward.
     */
    public static final String SERVER_IMAGE_PATH = "https://books.publisher.example/production/images/";
    /**
     * Root folder for copied assets and for the database folder. copyFile, copyFileOrDir,
     * copydatabase and opendatabase concatenate paths to it directly, so it must end with a
     * separator and be set before any of them runs.
     */
    public static String internalFilesPathPrefix;
    /**
     * Assigned by copyFileOrDir each time it walks an asset directory: quoteFolderPath when
     * downloadImage is true, imageFolderPath otherwise. fetchAllMedia prefixes a book's ImageUrl
     * with imageFolderPath.
     */
    public static String imageFolderPath, quoteFolderPath;
    public static String previewFolderPath, mediaFolderPath;
    public static String displayQuoteFolderPath, downloadedQuoteFolderPath, libraryFolderPath;
    public static Typeface fontFace;
    public static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1001;
    public static int notification_count;
    public static final int RC_REQUEST = 10001;
    public static String REGISTER_FCM_KEY = "register_fcm_key";

    public static final String urlRequest = "https://books.publisher.example/getXMLName.php";
    public static final String categoryUrlRequest = "https://books.publisher.example/getCatUpdateDate.php";
    public static final String quoteUrlRequest = "https://books.publisher.example/getQuoteUpdateDate.php";
    public static final String serverUrl = "https://books.publisher.example";
    public static final String getUpdatedBooksAndMediaURL = "https://publisher.example/books/api/getupdatedbooksandmedia.php";
    public static final String getUpdatedCategoriesURL = "https://publisher.example/books/api/getupdatedcategories.php";
    public static final String uploadBookToServerURL = "https://books.publisher.example/userbooks/uploadnewbookversion.php";
    public static final String uploadMediaToServerURL = "https://books.publisher.example/userbooks/uploadnewmediaversion.php";
    public static final String checkIfBookAvailableURL = "https://books.publisher.example/userbooks/checkifbookavailable.php";
    public static final String checkIfMediaAvailableURL = "https://books.publisher.example/userbooks/checkifmediaavailable.php";
    public static final String registerEmailURL = "https://books.publisher.example/userbooks/registeruseremail.php";

    /**
     * Baseline written into every existing row when the book or media date column is first added
     * by the getters and setters further down. Its text has the same yyyy-MM-dd HH:mm:ss shape
     * that addNotification writes.
     */
    public static final String defaultBookUpdateDate = "2018-11-17 00:00:00";
    /**
     * Start position kept as text, the same form setMediaLastPlayPosition takes its position in.
     */
    public static final String defaultPlayPosition = "0";
    public static String fileExtension = ".pdf";
    public static String Book_Ext = ".pdf";
    public static String Audio_Ext = ".mp3";
    public static String Video_Ext = ".mp4";
    public static String imgExtension = ".jpg";
    public static int iCurrentCategoryPosition;
    /**
     * Name of the one SharedPreferences file that getPref, savePref, checkIfKeyPrefExist and
     * clearKeyPref open, each in MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "GALLANOR_Shared_Preferences";
    public static final String PREF_DISPLAY_INTRO = "DisplayIntroPref";
    public static final String Table_Book_Master = "BookMaster";
    public static final String Table_Media_Master = "MediaMaster";
    public static final String Table_BookMark_Master = "BookMarkMaster";
    public static final String Table_Setting_Master = "SettingMaster";
    public static final String Table_RelatedBook_Master = "RelatedBooksMaster";
    public static final String Table_Notification_Master = "NotificationMaster";
    private static final String Table_Category_Master = "CategoryMaster";
    public static final String PREF_IMP_EXP_CANCELLED = "ImpExpCancelled";
    public static final String PREF_IMP_EXP_EMAIL_ID = "ImpExpEmailID";
    /**
     * Column names used to build the PurchaseStatus queries in getBookPurchaseStatus and
     * setBookPurchaseStatus. Column_Book_Id also filters MediaMaster in fetchAllMedia.
     */
    public static final String Column_Book_Id = "BookId";
    public static final String Column_Media_Id = "MediaId";
    public static final String Column_Purchase_Status = "PurchaseStatus";
    /**
     * Receives a Message whose obj is "update_button" after a completed purchase of
     * SKU_UNLOCK_Book, or "pending_purchase" when that purchase is pending. startPurchase replaces
     * it only when given a non-null handler, so an earlier screen's handler can remain.
     */
    public static Handler purchaseFinishedHandler;
    /**
     * The SKU a screen is waiting on. Billing callbacks compare each purchased SKU to it ignoring
     * case, because Play returns lower-case ids while BookMaster lookups upper-case them.
     */
    public static String SKU_UNLOCK_Book;
    /**
     * Set by setupInAppPurchase. The billing callbacks pass it to the database helpers, and
     * startPurchase casts it to Activity, so it must be an Activity whenever a purchase flow is
     * launched.
     */
    public static Context mContext;
    public static int screenWidth, screenHeight;
    /**
     * Filled by querySkuDetails with each product id exactly as Play returns it. startPurchase
     * looks it up with its SKU argument unchanged, so the caller must use that same form.
     */
    public static Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Created by doSetupForInAppPurchaseV2. querySkuDetails, startPurchase, restorePurchases and
     * acknowledgePurchase all use it, so setup must have run before any of them.
     */
    private static BillingClient billingClient;

    /**
     * True only when the first row for bookId holds the text "true" in IsDownloaded, compared
     * ignoring case; a book with no row gives false. setDownloaded writes exactly that text.
     */
    static public boolean isDownloaded(String bookId) {
        Cursor c = ebookDatabase.rawQuery("Select IsDownloaded from BookMaster where BookID = ?",
                new String[]{bookId});
        if (c.moveToFirst()) {
            String value = c.getString(0);
            c.close();
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Checks only that a BookMaster row exists, published or not. Both tests fail only on an empty
     * result, so the first one alone decides the answer.
     */
    static public boolean isBookIdAvailable(String BookID) {
        Cursor c = ebookDatabase.rawQuery("Select * from BookMaster where BookID = ?",
                new String[]{BookID});
        if (c.moveToFirst() || c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Existence test on MediaMaster. The return value is computed before finally closes the
     * cursor, and any exception while moving the cursor is logged and yields false.
     */
    static public boolean isMediaIdAvailable(String MediaId) {
        Cursor c = ebookDatabase.rawQuery("Select * from MediaMaster where MediaID = ?",
                new String[]{MediaId});
        try {
            return c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Same existence test as isMediaIdAvailable, run on CategoryMaster.
     */
    static public boolean isCategoryIdAvailable(String categoryId) {
        Cursor c = ebookDatabase.rawQuery("Select * from CategoryMaster where CategoryId = ?",
                new String[]{categoryId});
        try {
            return c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Looks for libraryFolderPath + "/" + BookID + ".pdf" with a fixed .pdf suffix that does not
     * follow fileExtension; for example, ID B12 checks for a file named B12.pdf in that folder.
     */
    static public boolean isPdfExist(String BookID) {
        File f = new File(libraryFolderPath + "/" + BookID + ".pdf");
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches one FTP file to localPath and returns whether the transfer succeeded. The method
     * never connects, so the client must already be connected and logged in. It first compares
     * free external space with the remote size in KB; when space is short, no file is created and
     * false is returned.
     */
    public static boolean downloadFile(String serverPath, final String localPath, FTPClient ftpClient) {


        OutputStream output = null;
        boolean success = false;
        try {

            // Free space is measured on the primary external storage volume, whatever volume
            // localPath is on.
            final long availableSpace = getAvailableSpaceInKB();
            // Both sides are in KB. A 5,242,880-byte file is 5120 KB, so with exactly 5120 KB free
            // the download is skipped. A remote size of 0 (no match or a directory) lets any
            // positive free space pass.
            if (availableSpace <= (getFileSize(ftpClient, serverPath) / 1024)) {
                Log.v("Notification", "Storage is full");
            } else {
            /*OutputStream is for writing downloaded file on internal memory or sdcard.*/
                File file = new File(localPath);
                output = new BufferedOutputStream(new FileOutputStream(file));
                // Sets a 1 MiB transfer buffer. It is set on the passed-in client, so it stays in
                // effect for that client's later transfers.
                ftpClient.setBufferSize(1048576);
                // retrieveFile writes into output as bytes arrive. A transfer that fails part way
                // leaves the bytes written so far in the file at localPath. The stream is closed in
                // finally on every path, and success stays false on any exception.
                success = ftpClient.retrieveFile(serverPath , output);
                if (!success) {
                    Log.v("Notification", "Image not downloaded ");
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Returns the remote size only when listFiles yields exactly one entry and that entry is a
     * regular file; no match, several matches or a directory all give 0. The long size is cast to
     * int, so sizes of 2^31 bytes or more wrap around.
     */
    public static int getFileSize(final FTPClient ftpClient, String fileName) throws Exception {
        int fileSize = 0;
        FTPFile[] files = ftpClient.listFiles(fileName);
        if (files.length == 1 && files[0].isFile()) {
            fileSize = (int) files[0].getSize();
        }
        return fileSize;
    }

    /**
     * rawQuery only compiles the DELETE; moveToFirst steps the statement, and that step is what
     * removes the rows. The boolean returned is moveToFirst's result, and a DELETE produces no
     * result rows.
     */
    static public boolean deleteRelatedBooks(String BookID) {
        Cursor c = ebookDatabase.rawQuery("Delete from RelatedBooksMaster where BookID = ?",
                new String[]{BookID});
        try {
            return c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Same pattern as every rawQuery write in this class: the cursor's moveToFirst is what
     * executes the UPDATE, so removing that call would leave IsDownloaded unchanged.
     */
    static public void setDownloaded(String BookId) {
        Cursor c = ebookDatabase.rawQuery("update BookMaster Set IsDownloaded = 'true' where BookID = ?",
                new String[]{BookId});
        c.moveToFirst();
        c.close();
    }

    /**
     * True only when IsPurchased holds the text "true" ignoring case; a book with no row gives
     * false.
     */
    static public boolean isPurchased(String BookId) {
        Cursor c = ebookDatabase.rawQuery("Select IsPurchased from BookMaster where BookID = ?", new String[]{BookId});
        if (c.moveToFirst()) {
            String value = c.getString(0);
            c.close();
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Returns the Type code of the first matching row, published or not, or null when there is
     * none. The list loaders below use 'A', 'C' and 'V' to select their audio, combo and video
     * sets.
     */
    public static String getBookType(String BookId) {
        Cursor c = ebookDatabase.rawQuery("Select Type from BookMaster where BookID = ?", new String[]{BookId});
        if (c.moveToFirst()) {
            String valueType = c.getString(0);
            c.close();
            return valueType;
        }
        c.close();
        return null;
    }

    /**
     * Writes 'Y' into IsPurchased for every row with this BookId, with the cursor step executing
     * the update. Both billing paths call it with the ID found by getBookIdBySKU.
     */
    static public void setPurchased(String BookId) {
        Log.v("Notification", "Purchase set " + BookId);
        Cursor c = ebookDatabase.rawQuery("update BookMaster Set IsPurchased = 'Y' where BookId = ?", new String[]{BookId});
        c.moveToFirst();
        c.close();
        Log.v("Notification", "Database update purchase set " + BookId);
    }

    /**
     * Fills bookArray with the titles of published books in table order. Like most loaders below,
     * it queries the shared handle when it is open and otherwise opens the database first.
     */
    public static void loadBookNameArray(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The array is sized from the row count, so the fill loop writes each index from 0 to
        // count-1 exactly once.
        bookArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns PopupMessage of a published book, or null when the book is absent or unpublished.
     * String.valueOf turns a null bookId into the text "null", which matches no row.
     */
    public static String getPopupMessage(Context mContext, String bookId) {

        String selectQuery = "select PopupMessage from BookMaster where IsPublished = 'Y' AND BookID = ?";
        String[] selectArgs = new String[]{String.valueOf(bookId)};
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, selectArgs);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery(selectQuery, selectArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String message = null;
        if (c.moveToFirst()) {
            message = c.getString(c.getColumnIndex("PopupMessage"));
        }
        c.close();
        return message;
    }

    /**
     * Lists each category that has at least one published book of the given type, as one
     * CategoryChildItem per category carrying that type. If the database cannot be opened, it
     * shows a toast asking for a restart.
     */
    public static ArrayList<CategoryChildItem> getCategoryByGroupItem(Context mContext, String type) {

        ArrayList<CategoryChildItem> categoryNameList = new ArrayList<>();
        // Grouping by CategoryID collapses the join to one row per category; for example, three
        // published audio books in C0001 give a single C0001 item.
        String selectQuery = "select cm.CategoryID,cm.CategoryName from BookMaster AS bm,CategoryMaster AS cm where bm.CategoryID = cm.CategoryID AND bm.Type = ? AND bm.IsPublished = 'Y' Group By cm.CategoryID";
        String[] selectArgs = new String[]{String.valueOf(type)};
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, selectArgs);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                if (ebookDatabase == null) {
                    // opendatabase leaves the handle null only when the bundled database could
                    // not be copied. This null check catches that case and asks for a restart.
                    Toast.makeText(mContext, "Resources can not be loaded please restart the application...If problem persist please consider reinstall it...", Toast.LENGTH_LONG).show();
                } else {
                    c = ebookDatabase.rawQuery(selectQuery, selectArgs);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            do {
                categoryNameList.add(new CategoryChildItem(c.getString(c.getColumnIndex("CategoryID")), c.getString(c.getColumnIndex("CategoryName")), type));
            } while (c.moveToNext());
        }
        c.close();
        return categoryNameList;
    }

    /**
     * Fills categoryArray with every CategoryName, whether or not any book uses it. Neither this
     * query nor loadCategoryIdArray's has an ORDER BY, so the two arrays line up by index only
     * because SQLite returns both in the same scan order.
     */
    public static void loadCategoryNameArray(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select CategoryName from CategoryMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                if (ebookDatabase == null) {
                    Toast.makeText(mContext, "Resources can not be loaded please restart the application...If problem persist please consider reinstall it...", Toast.LENGTH_LONG).show();
                } else {
                    c = ebookDatabase.rawQuery("select CategoryName from CategoryMaster", null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        categoryArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                categoryArray[i] = c.getString(c.getColumnIndex("CategoryName"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Companion to loadCategoryNameArray: fills categoryIdArray with every CategoryID from the
     * same table.
     */
    public static void loadCategoryIdArray(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select CategoryID from CategoryMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select CategoryID from CategoryMaster", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        categoryIdArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                categoryIdArray[i] = c.getString(c.getColumnIndex("CategoryID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Fills bookArrayByCategory with the IDs of published books in one numbered category. The
     * number becomes a text ID: 7 gives 'C0007', 42 gives 'C0042', 512 gives 'C0512' and 1234
     * stays 'C1234'. A negative number takes the first branch, so -3 becomes 'C000-3' and matches
     * nothing.
     */
    public static void loadAllBookByCategory(Context mContext, int categoryId) {

        String selectQuery = null;
        Cursor c = null;
        Log.v("Notification", "Category Id : " + categoryId);
        // Category ids are "C" followed by the number padded to four digits
        if (categoryId < 10) {
            selectQuery = "select BookID from BookMaster where CategoryID = 'C000" + categoryId + "' AND IsPublished = 'Y'";
        } else if (categoryId < 100) {
            selectQuery = "select BookID from BookMaster where CategoryID = 'C00" + categoryId + "' AND IsPublished = 'Y'";
        } else if (categoryId < 1000) {
            selectQuery = "select BookID from BookMaster where CategoryID = 'C0" + categoryId + "' AND IsPublished = 'Y'";
        } else {
            selectQuery = "select BookID from BookMaster where CategoryID = 'C" + categoryId + "' AND IsPublished = 'Y'";
        }
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery(selectQuery, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookArrayByCategory = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookArrayByCategory[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Fills bookIdArray with every published book ID in table order. loadBookByCategoryAndType
     * also assigns bookIdArray, so whichever of the two ran last defines its contents.
     */
    public static void loadBookId(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdArray[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio subset (Type 'A') of loadBookId, stored in bookIdArrayAudio.
     */
    public static void loadBookIdAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='A'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='A'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdArrayAudio = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdArrayAudio[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Combo subset (Type 'C') of loadBookId, stored in bookIdArrayCombo.
     */
    public static void loadBookIdCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='C'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='C'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdArrayCombo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdArrayCombo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video subset (Type 'V') of loadBookId, stored in bookIdArrayVideo.
     */
    public static void loadBookIdVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='V'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type='V'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdArrayVideo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdArrayVideo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Fills imageUrlArray for published books with the same filter and no ordering, so index i
     * matches loadBookId's index i under the same scan-order behaviour as the category arrays.
     */
    public static void loadImageUrl(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select ImageUrl from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select ImageUrl from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        imageUrlArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                imageUrlArray[i] = c.getString(c.getColumnIndex("ImageUrl"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns a published book's ImageUrl, or null. fetchAllMedia prepends imageFolderPath to this
     * value to form each media item's image path.
     */
    public static String getImageUrl(Context mContext, String bookId) {

        String selectQuery = "select ImageUrl from BookMaster where IsPublished = 'Y' AND BookID = ?";
        String[] selectArgs = new String[]{String.valueOf(bookId)};
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, selectArgs);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery(selectQuery, selectArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String message = null;
        if (c.moveToFirst()) {
            message = c.getString(c.getColumnIndex("ImageUrl"));
        }
        c.close();
        return message;
    }

    /**
     * Same as getImageUrl, reading the BackImageUrl column.
     */
    public static String getBackImageUrl(Context mContext, String bookId) {

        String selectQuery = "select BackImageUrl from BookMaster where IsPublished = 'Y' AND BookID = ?";
        String[] selectArgs = new String[]{String.valueOf(bookId)};
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, selectArgs);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery(selectQuery, selectArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String message = null;
        if (c.moveToFirst()) {
            message = c.getString(c.getColumnIndex("BackImageUrl"));
        }
        c.close();
        return message;
    }

    /**
     * Back-cover counterpart of loadImageUrl, filling backImageUrlArray in the same order.
     */
    public static void loadBackImageUrl(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BackImageUrl from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BackImageUrl from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        backImageUrlArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                backImageUrlArray[i] = c.getString(c.getColumnIndex("BackImageUrl"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns the BookSKU of each published book instead of storing it. querySkuDetails
     * lower-cases these before querying Play, and every lookup back into BookMaster upper-cases
     * the SKU again.
     */
    public static String[] getAllSKU(Context mContext) {
        Cursor c = null;
        String SKUArray[] = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookSKU from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookSKU from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        SKUArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                SKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return SKUArray;
    }

    /**
     * Fills six parallel arrays for one category and type: bookIdArray, bookNameArray,
     * bookNoOfPagesArray, bookPriceArray, bookSKUArray and bookPriceCurrencyArray. Rows are sorted
     * by title when isSortByName is true, otherwise by price. If the database still cannot be
     * opened, the arrays keep their previous contents.
     */
    public static void loadBookByCategoryAndType(Context mContext, String catId, String type, boolean isSortByName) {
        Cursor c = null;

        Log.v("Notification", "Database : Category id : " + catId + " Type : " + type);

        String selectQuery = "";
        if (isSortByName) {
            selectQuery = "select BookID,BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type=? AND CategoryID = ? ORDER BY BookTitle ASC";
        } else {
            selectQuery = "select BookID,BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type=? AND CategoryID = ? ORDER BY Price ASC";
        }
        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, new String[]{String.valueOf(type), String.valueOf(catId)});
            if (c != null) {
                bookIdArray = new String[c.getCount()];
                bookNameArray = new String[c.getCount()];
                bookNoOfPagesArray = new String[c.getCount()];
                bookPriceArray = new String[c.getCount()];
                bookSKUArray = new String[c.getCount()];
                bookPriceCurrencyArray = new String[c.getCount()];
                int i = 0;
                if (c.moveToFirst()) {
                    do {
                        bookIdArray[i] = c.getString(c.getColumnIndex("BookID"));
                        bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                        // For types A, C and V, the pages slot holds SetDetails instead of
                        // NumberOfPages. A 'V' row puts its SetDetails text at index i, while a
                        // row of any other type puts its page count there. Type is compared
                        // ignoring case.
                        if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                            bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                        } else {
                            bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                        }
                        bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                        bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                        bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                        i++;
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
    }

    /**
     * Uses the same four-digit category padding as loadAllBookByCategory and the same WHERE clause
     * without ORDER BY, so index i here describes the book whose ID that method stored at index i.
     * It fills five arrays but not bookIdArray.
     */
    public static void loadBookNamePagePrice(Context mContext, int categoryId) {
        String selectQuery = null;
        Cursor c = null;
        // Category ids are "C" followed by the number padded to four digits
        if (categoryId < 10) {
            selectQuery = "select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where CategoryID = 'C000" + categoryId + "' AND IsPublished = 'Y'";
        } else if (categoryId < 100) {
            selectQuery = "select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where CategoryID = 'C00" + categoryId + "' AND IsPublished = 'Y'";
        } else if (categoryId < 1000) {
            selectQuery = "select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where CategoryID = 'C0" + categoryId + "' AND IsPublished = 'Y'";
        } else {
            selectQuery = "select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where CategoryID = 'C" + categoryId + "' AND IsPublished = 'Y'";
        }

        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery(selectQuery, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Fills the five display arrays for all published books. The filter is the same as
     * loadBookId's and neither query is ordered, so loadBookId supplies the matching IDs.
     */
    public static void loadAllBookNamePagePrice(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio-only display arrays, index-aligned with loadBookIdAudio's IDs. Since the query fixes
     * Type to 'A', every row takes SetDetails for its pages slot.
     */
    public static void loadAllBookNamePagePriceAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='A'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='A'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Combo-only display arrays, index-aligned with loadBookIdCombo; every row takes SetDetails
     * for its pages slot.
     */
    public static void loadAllBookNamePagePriceCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='C'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='C'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video-only display arrays, index-aligned with loadBookIdVideo; every row takes SetDetails
     * for its pages slot.
     */
    public static void loadAllBookNamePagePriceVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='V'", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y'AND Type='V'", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * IDs of published books in ascending title order, paired by index with
     * loadAllBookNamePagePriceByName. Titles compare with SQLite's default binary collation, so
     * upper-case initials sort before lower-case ones.
     */
    public static void loadBookIdByName(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByNameArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByNameArray[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio IDs in title order, paired with loadAllBookNamePagePriceByNameAudio.
     */
    public static void loadBookIdByNameAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'A' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'A' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByNameArrayAudio = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByNameArrayAudio[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Combo IDs in title order, paired with loadAllBookNamePagePriceByNameCombo.
     */
    public static void loadBookIdByNameCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'C' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'C' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByNameArrayCombo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByNameArrayCombo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video IDs in title order, paired with loadAllBookNamePagePriceByNameVideo.
     */
    public static void loadBookIdByNameVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'V' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'V' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByNameArrayVideo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByNameArrayVideo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * IDs in ascending Price order, paired with loadAllBookNamePagePriceByPrice. Books with equal
     * prices have no tie-break, so SQLite decides their relative order.
     */
    public static void loadBookIdByPrice(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByPriceArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByPriceArray[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio IDs in price order, paired with loadAllBookNamePagePriceByPriceAudio.
     */
    public static void loadBookIdByPriceAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'A' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'A' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByPriceArrayAudio = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByPriceArrayAudio[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Combo IDs in price order, paired with loadAllBookNamePagePriceByPriceCombo.
     */
    public static void loadBookIdByPriceCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'C' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'C' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByPriceArrayCombo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByPriceArrayCombo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video IDs in price order, paired with loadAllBookNamePagePriceByPriceVideo.
     */
    public static void loadBookIdByPriceVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'V' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where IsPublished = 'Y' AND Type = 'V' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookIdByPriceArrayVideo = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookIdByPriceArrayVideo[i] = c.getString(c.getColumnIndex("BookID"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Display arrays in title order, index-aligned with loadBookIdByName. All five arrays are
     * replaced, overwriting whatever an earlier loader left in them.
     */
    public static void loadAllBookNamePagePriceByName(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio display arrays in title order, aligned with loadBookIdByNameAudio.
     */
    public static void loadAllBookNamePagePriceByNameAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='A' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='A' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();

    }

    /**
     * Combo display arrays in title order, aligned with loadBookIdByNameCombo.
     */
    public static void loadAllBookNamePagePriceByNameCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='C' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='C' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video display arrays in title order, aligned with loadBookIdByNameVideo.
     */
    public static void loadAllBookNamePagePriceByNameVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='V' ORDER BY BookTitle ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='V' ORDER BY BookTitle ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Display arrays in price order, aligned with loadBookIdByPrice.
     */
    public static void loadAllBookNamePagePriceByPrice(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Audio display arrays in price order, aligned with loadBookIdByPriceAudio.
     */
    public static void loadAllBookNamePagePriceByPriceAudio(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='A' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='A' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Combo display arrays in price order, aligned with loadBookIdByPriceCombo.
     */
    public static void loadAllBookNamePagePriceByPriceCombo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='C' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='C' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Video display arrays in price order, aligned with loadBookIdByPriceVideo.
     */
    public static void loadAllBookNamePagePriceByPriceVideo(Context mContext) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='V' ORDER BY Price ASC", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookTitle,NumberOfPages,Price,BookSKU,PriceCurrency,Type,SetDetails from BookMaster where IsPublished = 'Y' AND Type='V' ORDER BY Price ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        bookNameArray = new String[c.getCount()];
        bookNoOfPagesArray = new String[c.getCount()];
        bookPriceArray = new String[c.getCount()];
        bookSKUArray = new String[c.getCount()];
        bookPriceCurrencyArray = new String[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                bookNameArray[i] = c.getString(c.getColumnIndex("BookTitle"));
                if (c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("A") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("C") || c.getString(c.getColumnIndex("Type")).equalsIgnoreCase("V")) {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("SetDetails"));
                } else {
                    bookNoOfPagesArray[i] = c.getString(c.getColumnIndex("NumberOfPages"));
                }
                bookPriceArray[i] = c.getString(c.getColumnIndex("Price"));
                bookSKUArray[i] = c.getString(c.getColumnIndex("BookSKU"));
                bookPriceCurrencyArray[i] = c.getString(c.getColumnIndex("PriceCurrency"));
                i++;
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Reads bookUpdateDate from the first SettingMaster row, or null when the table is empty. The
     * setters update every row, so the table serves as one settings record.
     */
    public static String getLastBookUpdateDate(Context mContext) {

        String lastBookUpdateDate = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select bookUpdateDate from SettingMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select bookUpdateDate from SettingMaster", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            lastBookUpdateDate = c.getString(c.getColumnIndex("bookUpdateDate"));
        }
        c.close();
        return lastBookUpdateDate;
    }

    /**
     * Writes the date into bookUpdateDate of every SettingMaster row, since the UPDATE has no
     * WHERE clause; moveToFirst executes it. The log line is written even when opening the
     * database failed.
     */
    public static void setLastBookUpdateDate(Context mContext, String date) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("update SettingMaster set bookUpdateDate = ?", new String[]{date});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("update SettingMaster set bookUpdateDate = ?", new String[]{date});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        Log.v("Notification", "Update date set of last book....");

    }

    /**
     * Category counterpart of getLastBookUpdateDate, reading categoryUpdateDate.
     */
    public static String getLastCategoryUpdateDate(Context mContext) {

        String lastCategoryUpdateDate = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select categoryUpdateDate from SettingMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select categoryUpdateDate from SettingMaster", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            lastCategoryUpdateDate = c.getString(c.getColumnIndex("categoryUpdateDate"));
        }
        c.close();
        return lastCategoryUpdateDate;
    }

    /**
     * Category counterpart of setLastBookUpdateDate. Here the cursor step sits after both
     * branches, so it executes whichever branch produced the cursor.
     */
    public static void setLastCategoryUpdateDate(Context mContext, String date) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("update SettingMaster set categoryUpdateDate = ?", new String[]{date});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("update SettingMaster set categoryUpdateDate = ?", new String[]{date});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        c.moveToFirst();
        c.close();
    }

    /**
     * Quote counterpart of getLastBookUpdateDate, reading quoteUpdateDate.
     */
    public static String getLastQuoteUpdateDate(Context mContext) {

        String lastQuoteUpdateDate = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select quoteUpdateDate from SettingMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select quoteUpdateDate from SettingMaster", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            lastQuoteUpdateDate = c.getString(c.getColumnIndex("quoteUpdateDate"));
        }
        c.close();
        return lastQuoteUpdateDate;
    }

    /**
     * Writes quoteUpdateDate into every SettingMaster row; the trailing cursor step executes the
     * update.
     */
    public static void setLastQuoteUpdateDate(Context mContext, String date) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("update SettingMaster set quoteUpdateDate = ?", new String[]{date});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("update SettingMaster set quoteUpdateDate = ?", new String[]{date});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        c.moveToFirst();
        c.close();
    }

    /**
     * Returns the stored quoteRandomNumber as text, or null when SettingMaster has no row; any
     * numeric parsing is left to the caller.
     */
    public static String getQuoteRandomNumber(Context mContext) {

        String quoteRandomNumber = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select quoteRandomNumber from SettingMaster", null);
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select quoteRandomNumber from SettingMaster", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            quoteRandomNumber = c.getString(c.getColumnIndex("quoteRandomNumber"));
        }
        c.close();
        return quoteRandomNumber;
    }

    /**
     * Stores the value as given into every SettingMaster row.
     */
    public static void setQuoteRandomNumber(Context mContext, String quoteRandomNumber) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("update SettingMaster set quoteRandomNumber = ?", new String[]{quoteRandomNumber});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("update SettingMaster set quoteRandomNumber = ?", new String[]{quoteRandomNumber});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        c.moveToFirst();
        c.close();
    }

    /**
     * Stores the Play-formatted price and its currency code on every BookMaster row whose BookSKU
     * equals the upper-cased _SKU. querySkuDetails passes the lower-case id Play returns, so
     * "book_12" finds the row with BookSKU "BOOK_12".
     */
    public static void setUserCurrencyAndValue(Context mContext, String currency, String value, String _SKU) {
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("update BookMaster set UserCurrency = ?,UserCurrencyValue = ? where BookSKU = ? ", new String[]{currency, value, _SKU.toUpperCase()});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("update BookMaster set UserCurrency = ?,UserCurrencyValue = ? where BookSKU = ? ", new String[]{currency, value, _SKU.toUpperCase()});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        c.moveToFirst();
        c.close();
    }

    /**
     * Returns {currency, value} for a published book. Both elements stay null when the book is
     * missing or unpublished, or when setUserCurrencyAndValue never stored its price.
     */
    public static String[] getUserCurrencyAndValue(Context mContext, String BookID) {

        String[] price = new String[2];
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select UserCurrency,UserCurrencyValue from BookMaster where BookID = ? AND IsPublished = 'Y'", new String[]{BookID});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select UserCurrency,UserCurrencyValue from BookMaster where BookID = ? AND IsPublished = 'Y'", new String[]{BookID});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            price[0] = c.getString(c.getColumnIndex("UserCurrency"));
            price[1] = c.getString(c.getColumnIndex("UserCurrencyValue"));
        }
        c.close();
        return price;
    }

    /**
     * Inserts one notification stamped with the device's current local time and returns the new
     * row ID. The result is 0 when no database is available and -1 when the insert fails, which is
     * how SQLiteDatabase.insert reports errors.
     */
    public static long addNotification(Context mContext, NotificationDataModel dataModel) {

        long newRowId = 0l;
        SQLiteDatabase database = getDatabase(mContext);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("NotificationTitle", dataModel.getNotificationTitle());
            values.put("Type", dataModel.getType());
            values.put("Message", dataModel.getMessage());
            values.put("BookID", dataModel.getBookId());
            values.put("BookTitle", dataModel.getBookTitle());
            values.put("ImageUrl", dataModel.getImgUrl());
            values.put("WebLink", dataModel.getWebLink());
            // The yyyy-MM-dd HH:mm:ss text sorts chronologically as a plain string and has the
            // same shape SQLite's Datetime() produces. getNotificationCount and
            // deleteOldNotificationData rely on this when they compare times.
            values.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            newRowId = database.insert(ModuleClass.Table_Notification_Master, null, values);
            if (newRowId > 0) {
                Log.v("Notification", "Notification Inserted");
            }
        }
        return newRowId;
    }

    /**
     * Rewrites the content fields of the row with the model's NotificationId and leaves DateTime
     * unchanged, so the notification keeps its place in the newest-first list.
     */
    public static void updateNotification(Context mContext, NotificationDataModel dataModel) {

        long updatedRows = 0l;
        SQLiteDatabase database = getDatabase(mContext);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("NotificationTitle", dataModel.getNotificationTitle());
            values.put("Type", dataModel.getType());
            values.put("Message", dataModel.getMessage());
            values.put("BookID", dataModel.getBookId());
            values.put("BookTitle", dataModel.getBookTitle());
            values.put("ImageUrl", dataModel.getImgUrl());
            values.put("WebLink", dataModel.getWebLink());

            updatedRows = database.update(ModuleClass.Table_Notification_Master, values, "NotificationID = ?",
                    new String[]{dataModel.getNotificationId()});
            if (updatedRows > 0) {
                Log.v("Notification", "Notification Inserted");
            }
        }
    }

    /**
     * Loads every notification newest first by DateTime text, parses Type back to int, and calls
     * setChecked(false) on each.
     */
    public static ArrayList<NotificationDataModel> getAllNotification(Context mContext) {
        ArrayList<NotificationDataModel> notificationList = new ArrayList<>();
        SQLiteDatabase database = getDatabase(mContext);
        if (database != null) {
            Cursor c = database.rawQuery("SELECT * FROM " + ModuleClass.Table_Notification_Master + " order by DateTime DESC", null);
            if (c.moveToFirst()) {
                do {
                    NotificationDataModel dataModel = new NotificationDataModel();
                    dataModel.setNotificationId(c.getString(c.getColumnIndex("NotificationID")));
                    dataModel.setNotificationTitle(c.getString(c.getColumnIndex("NotificationTitle")));
                    dataModel.setMessage(c.getString(c.getColumnIndex("Message")));
                    // Type is stored as text and parsed here; a non-numeric value throws and ends
                    // the whole load.
                    dataModel.setType(Integer.parseInt(c.getString(c.getColumnIndex("Type"))));
                    dataModel.setBookId(c.getString(c.getColumnIndex("BookID")));
                    dataModel.setBookTitle(c.getString(c.getColumnIndex("BookTitle")));
                    dataModel.setImgUrl(c.getString(c.getColumnIndex("ImageUrl")));
                    dataModel.setWebLink(c.getString(c.getColumnIndex("WebLink")));
                    dataModel.setChecked(false);
                    notificationList.add(dataModel);

                } while (c.moveToNext());
            }
            c.close();
        }
        return notificationList;
    }

    // fetchAllMedia
    public static ArrayList<MediaMasterDataModel> fetchAllMedia(Context mContext, String bookId) {
        // Builds media items for one book's published MediaMaster rows in MediaID order. Every
        // item gets the same image path: imageFolderPath followed by the book's ImageUrl. An
        // exception while reading rows is logged, and the items built so far are returned.
        String mediaImageUrl = null;
        ArrayList<MediaMasterDataModel> mediaList = new ArrayList<>();
        mediaImageUrl = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(mContext, bookId);
        // Assigns the shared handle from getDatabase, opening it if needed; every other method
        // then uses this same handle.
        ebookDatabase = ModuleClass.getDatabase(mContext);
        Cursor cursor = ebookDatabase.rawQuery("SELECT * FROM " + Table_Media_Master + " where " + Column_Book_Id + "=? " +
                "AND IsPublished = 'Y'" +
                " ORDER BY MediaID", new String[]{bookId});

        try {
            if (cursor.moveToFirst()) {
                do {
                    /* Media Id,Book Id,Media Name,Media Short Description
                Media Size,Media Size Measure,Media Url,Media Duration    */
                    String mediaId = cursor.getString(cursor.getColumnIndex("MediaID"));
                    String _bookId = cursor.getString(cursor.getColumnIndex("BookID"));
                    String mediaName = cursor.getString(cursor.getColumnIndex("MediaName"));
                    String mediaShortDescription = cursor.getString(cursor.getColumnIndex("MediaShortDescription"));
                    String mediaSize = cursor.getString(cursor.getColumnIndex("MediaSize"));
                    String mediaSizeMeasure = cursor.getString(cursor.getColumnIndex("MediaSizeMeasure"));
                    String mediaUrl = cursor.getString(cursor.getColumnIndex("MediaUrl"));
                    String mediaDuration = cursor.getString(cursor.getColumnIndex("MediaDuration"));
                    String bookPages = cursor.getString(cursor.getColumnIndex("BookPages"));

                    MediaMasterDataModel mediaData = new MediaMasterDataModel(mediaId, _bookId, mediaName,
                            mediaShortDescription, mediaSize, mediaSizeMeasure, mediaUrl, mediaImageUrl, mediaDuration, bookPages);


                    mediaList.add(mediaData);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return mediaList;
    }

    /**
     * Returns one notification by ID, or null when the database is unavailable or no row matches.
     */
    public static NotificationDataModel getNotificationData(Context mContext, String notificationId) {
        SQLiteDatabase database = getDatabase(mContext);
        NotificationDataModel dataModel = null;
        if (database != null) {
            Cursor c = database.rawQuery("SELECT * FROM " + ModuleClass.Table_Notification_Master + " where NotificationID = ?", new String[]{String.valueOf(notificationId)});
            if (c.moveToFirst()) {
                dataModel = new NotificationDataModel();
                dataModel.setNotificationId(c.getString(c.getColumnIndex("NotificationID")));
                dataModel.setNotificationTitle(c.getString(c.getColumnIndex("NotificationTitle")));
                dataModel.setMessage(c.getString(c.getColumnIndex("Message")));
                dataModel.setType(Integer.parseInt(c.getString(c.getColumnIndex("Type"))));
                dataModel.setBookId(c.getString(c.getColumnIndex("BookID")));
                dataModel.setBookTitle(c.getString(c.getColumnIndex("BookTitle")));
                dataModel.setImgUrl(c.getString(c.getColumnIndex("ImageUrl")));
                dataModel.setWebLink(c.getString(c.getColumnIndex("WebLink")));
            }
            c.close();
        }
        return dataModel;
    }

    /**
     * Counts notifications stamped after lastOpenTime; Datetime(?) normalises the bound text. A
     * null lastOpenTime becomes the string "null", whose Datetime is NULL, so no row compares
     * greater and the count is 0. With a time one hour before now, only the rows stamped in that
     * hour are counted.
     */
    public static int getNotificationCount(Context mContext, String lastOpenTime) {
        SQLiteDatabase database = getDatabase(mContext);
        int notificationListCount = 0;
        if (database != null) {
            Cursor c = database.rawQuery("SELECT * FROM " + ModuleClass.Table_Notification_Master + " where DateTime > Datetime( ? )", new String[]{String.valueOf(lastOpenTime)});
            // getCount runs the query to count matches; none of the row contents are read.
            notificationListCount = c.getCount();
            Log.v("Notification", "Notification Count : " + notificationListCount);
            c.close();
        }
        return notificationListCount;
    }

    /**
     * Deletes notifications stamped at or before the given time and returns how many were removed.
     * The cutoff goes through Datetime(), so it must be a form SQLite parses; otherwise it becomes
     * NULL and no row is deleted.
     */
    public static int deleteOldNotificationData(Context mContext, String fourDaysBackDate) {
        SQLiteDatabase database = getDatabase(mContext);
        int deletedRow = 0;
        String where = "DateTime <= Datetime( ? )";
        if (database != null) {
            deletedRow = database.delete(ModuleClass.Table_Notification_Master, where,
                    new String[]{fourDaysBackDate});

            Log.v("Notification", "Delete Notification Count : " + deletedRow);
        }
        return deletedRow;
    }

    /**
     * Deletes the notification with this ID and returns the number of rows removed, 0 when the ID
     * is unknown or the database is unavailable.
     */
    public static int deleteOldNotificationById(Context mContext, String notificationId) {
        SQLiteDatabase database = getDatabase(mContext);
        int deletedRow = 0;
        String where = "NotificationID = ?";
        if (database != null) {
            deletedRow = database.delete(ModuleClass.Table_Notification_Master, where,
                    new String[]{notificationId});

            Log.v("Notification", "Delete Notification Count : " + deletedRow);
        }
        return deletedRow;
    }

    //BookMarkMaster Database
    public static boolean addBookMark(Context context, BookMark bookMark) {
        // Adds a bookmark unless the book already has one on the same page. The added case and the
        // duplicate case both return true with a toast, while a book's very first bookmark is
        // inserted without a toast. Only a constraint violation from insertOrThrow returns false;
        // an unavailable database also returns true.
        SQLiteDatabase database = getDatabase(context);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("BookID", bookMark.getBookId());
            values.put("PageNumber", bookMark.getPageNo());
            values.put("PageDescription", bookMark.getBookMarkDesc());
            try {

                List<BookMark> bookMarkList = getAllBookMark(context, bookMark.getBookId());
                boolean duplicate = false;
                if (bookMarkList.size() > 0) {
                    for (int i = 0; i < bookMarkList.size(); i++) {
                        Log.v("Notification", "Bookmark page number : " + bookMark.getPageNo());
                        Log.v("Notification", "Bookmarklist page number : " + bookMarkList.get(i).getPageNo());
                        // Pages compare as ints, so an existing bookmark on page 12 blocks a
                        // second one on page 12, whatever its description.
                        if (bookMark.getPageNo() == bookMarkList.get(i).getPageNo()) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (duplicate != true) {
                        database.insertOrThrow(ModuleClass.Table_BookMark_Master, null, values);
                        Toast.makeText(context, "Bookmark successfully added", Toast.LENGTH_LONG).show();
                        return true;
                    } else {
                        Toast.makeText(context, "This page is already a bookMark", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    database.insertOrThrow(ModuleClass.Table_BookMark_Master, null, values);
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one book's bookmarks in table order. PageNumber is read as text and parsed to int,
     * and bookId is set from the argument, not read back from the row.
     */
    public static List<BookMark> getAllBookMark(Context context, String bookId) {
        List<BookMark> bookMarkList = new ArrayList<BookMark>();
        String selectQuery = "SELECT PageNumber,PageDescription FROM " + ModuleClass.Table_BookMark_Master + " where BookID = ?";
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery(selectQuery, new String[]{bookId});
        } else {
            try {
                ModuleClass.opendatabase(context);
                c = ebookDatabase.rawQuery(selectQuery, new String[]{bookId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            do {
                BookMark bookMark = new BookMark();
                bookMark.setBookId(bookId);
                bookMark.setPageNo(Integer.parseInt(c.getString(c.getColumnIndex("PageNumber"))));
                bookMark.setBookMarkDesc(c.getString(c.getColumnIndex("PageDescription")));
                bookMarkList.add(bookMark);
            } while (c.moveToNext());
        }
        c.close();
        return bookMarkList;
    }

    /**
     * Deletes the bookmark matching both the book and the page; pageNo is bound as its decimal
     * text.
     */
    public static void deleteBookMark(Context context, String bookId, int pageNo) {
        Log.v("Notification", "Delete function called");
        String where = "BookID =? AND PageNumber =? ";
        if (ebookDatabase != null) {
            ebookDatabase.delete(ModuleClass.Table_BookMark_Master, where, new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
        } else {
            try {
                ModuleClass.opendatabase(context);
                ebookDatabase.delete(ModuleClass.Table_BookMark_Master, where, new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        Log.v("Notification", "row Deleted ");
    }

    /**
     * Counts bookmarks across all books, not just one book.
     */
    public static int getBookMarkCount(Context mContext) {
        int bookMarkListCount = 0;

        if (ebookDatabase != null) {
            Cursor c = ebookDatabase.rawQuery("SELECT  * FROM " + ModuleClass.Table_BookMark_Master, null);
            bookMarkListCount = c.getCount();
            c.close();

        } else {
            try {
                ModuleClass.opendatabase(mContext);
                Cursor c = ebookDatabase.rawQuery("SELECT  * FROM " + ModuleClass.Table_BookMark_Master, null);
                bookMarkListCount = c.getCount();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return bookMarkListCount;
    }

    /**
     * Returns the shared handle, opening it on first use.
     */
    public static SQLiteDatabase getDatabase(Context mContext) {

        // The handle can still be null after this, when the bundled file could not be copied;
        // callers that check for null then skip their work.
        if (ebookDatabase == null) {
            try {
                opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ebookDatabase;
    }

    /**
     * Maps a Play product id to a BookID by upper-casing it first, and returns null when no
     * BookSKU matches. The billing code passes the result straight to the write helpers.
     */
    public static String getBookIdBySKU(Context mContext, String sku) {

        Cursor c = null;
        String bookID = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookID from BookMaster where BookSKU = ?", new String[]{sku.toUpperCase()});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookID from BookMaster where BookSKU = ? ", new String[]{sku.toUpperCase()});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            bookID = c.getString(c.getColumnIndex("BookID"));
        }
        c.close();
        return bookID;
    }

    /**
     * Reverse lookup, limited to published books; returns null for a missing or unpublished book.
     */
    public static String getBookSKUByID(Context mContext, String bookId) {

        Cursor c = null;
        String bookSKU = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("select BookSKU from BookMaster where BookID = ? AND  IsPublished = 'Y'", new String[]{bookId});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("select BookSKU from BookMaster where BookID = ? AND  IsPublished = 'Y'", new String[]{bookId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            bookSKU = c.getString(c.getColumnIndex("BookSKU"));
        }
        c.close();
        return bookSKU;
    }

    /**
     * Returns BookUpdateDate for one book, adding the column on first use. It returns "" only if
     * opening throws SQLException, and null when no row matches.
     */
    public static String getBookLastUpdateDate(Context mContext, String bookId) {
        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return "";
            }
        }

        // A BookMaster without the column gets it here, and every existing row is then set to
        // defaultBookUpdateDate, so those rows read back that baseline instead of NULL.
        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Book_Master, "BookUpdateDate")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Book_Master + " ADD COLUMN BookUpdateDate TIMESTAMP");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Book_Master + " SET BookUpdateDate = '" + ModuleClass.defaultBookUpdateDate + "'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        String bookUpdateDate = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("SELECT BookUpdateDate FROM " + ModuleClass.Table_Book_Master + " WHERE BookID = ?", new String[]{bookId});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("SELECT BookUpdateDate FROM " + ModuleClass.Table_Book_Master + " WHERE BookID = ?", new String[]{bookId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            bookUpdateDate = c.getString(c.getColumnIndex("BookUpdateDate"));
        }
        c.close();
        return bookUpdateDate;
    }

    /**
     * Stores a book's update date. A missing column is added and backfilled first, in the same way
     * as getBookLastUpdateDate, and the cursor step executes the UPDATE.
     */
    public static void setBookUpdateDate(Context mContext, String bookUpdateDate, String bookId) {

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Book_Master, "BookUpdateDate")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Book_Master + " ADD COLUMN BookUpdateDate TIMESTAMP");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Book_Master + " SET BookUpdateDate = '" + ModuleClass.defaultBookUpdateDate + "'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Book_Master + " set BookUpdateDate = ? WHERE BookID = ?", new String[]{bookUpdateDate, bookId});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Book_Master + " set BookUpdateDate = ? WHERE BookID = ?", new String[]{bookUpdateDate, bookId});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Media counterpart of getBookLastUpdateDate, working on MediaUpdateDate in MediaMaster, with
     * the same migration and the same "" and null results.
     */
    public static String getMediaLastUpdateDate(Context mContext, String mediaId) {
        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return "";
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Media_Master, "MediaUpdateDate")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Media_Master + " ADD COLUMN MediaUpdateDate TIMESTAMP");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Media_Master + " SET MediaUpdateDate = '" + ModuleClass.defaultBookUpdateDate + "'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        String mediaUpdateDate = null;
        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("SELECT MediaUpdateDate FROM " + ModuleClass.Table_Media_Master + " WHERE " +
                    "MediaID = ?", new String[]{mediaId});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("SELECT MediaUpdateDate FROM " + ModuleClass.Table_Media_Master + " WHERE " +
                        "MediaID = ?", new String[]{mediaId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            mediaUpdateDate = c.getString(c.getColumnIndex("MediaUpdateDate"));
        }
        c.close();
        return mediaUpdateDate;
    }

    /**
     * Sets MediaUpdateDate for one MediaID after the same column check and backfill.
     */
    public static void setMediaUpdateDate(Context mContext, String mediaUpdateDate, String mediaId) {

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Media_Master, "MediaUpdateDate")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Media_Master + " ADD COLUMN MediaUpdateDate TIMESTAMP");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Media_Master + " SET MediaUpdateDate = '" + ModuleClass.defaultBookUpdateDate + "'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set MediaUpdateDate = ? WHERE " +
                    "MediaID = ?", new String[]{mediaUpdateDate, mediaId});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set MediaUpdateDate = ? WHERE " +
                        "MediaID = ?", new String[]{mediaUpdateDate, mediaId});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets one MediaUpdateDate on every media row of a book at once, after the same column check.
     */
    public static void setMediaUpdateDateByBookID(Context mContext, String mediaUpdateDate, String bookId) {

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Media_Master, "MediaUpdateDate")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Media_Master + " ADD COLUMN MediaUpdateDate TIMESTAMP");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Media_Master + " SET MediaUpdateDate = '" + ModuleClass.defaultBookUpdateDate + "'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set MediaUpdateDate = ? WHERE " +
                    "BookID = ?", new String[]{mediaUpdateDate, bookId});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set MediaUpdateDate = ? WHERE " +
                        "BookID = ?", new String[]{mediaUpdateDate, bookId});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved position for a media item, or 0 when none is stored or opening throws. On
     * first use the column is created as NUMERIC(5,0) with every row set to 0; values are read
     * with getInt.
     */
    public static int getMediaLastPlayPosition(Context mContext, String mediaId) {
        int mediaLastPlayPosition = 0;
        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return 0;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Media_Master, "LastPlayPosition")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Media_Master + " ADD COLUMN LastPlayPosition NUMERIC(5,0)");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Media_Master + " SET LastPlayPosition = 0");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("SELECT LastPlayPosition FROM " + ModuleClass.Table_Media_Master + " WHERE " +
                    "MediaID = ?", new String[]{mediaId});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("SELECT LastPlayPosition FROM " + ModuleClass.Table_Media_Master + " WHERE " +
                        "MediaID = ?", new String[]{mediaId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            mediaLastPlayPosition = c.getInt(c.getColumnIndex("LastPlayPosition"));
        }
        c.close();
        return mediaLastPlayPosition;
    }

    /**
     * Saves the position passed as text. SQLite's NUMERIC affinity stores a text such as "1234" as
     * the integer 1234, which getMediaLastPlayPosition reads back with getInt.
     */
    public static void setMediaLastPlayPosition(Context mContext, String mediaLastPlayPosition, String mediaId) {

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Media_Master, "LastPlayPosition")) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Media_Master + " ADD COLUMN LastPlayPosition NUMERIC(5,0)");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Media_Master + " SET LastPlayPosition = 0");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set LastPlayPosition = ? WHERE " +
                    "MediaID = ?", new String[]{mediaLastPlayPosition, mediaId});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Media_Master + " set LastPlayPosition = ? WHERE " +
                        "MediaID = ?", new String[]{mediaLastPlayPosition, mediaId});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the book's PurchaseStatus text, or NOT_PURCHASED when the book has no row; the
     * billing callbacks in this class write PURCHASED, PENDING or NOT_PURCHASED. A BookMaster
     * without the column gets it, with every row set to NOT_PURCHASED.
     */
    public static String getBookPurchaseStatus(Context mContext, String bookId) {
        String purchaseStatus = "NOT_PURCHASED";

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return "NOT_PURCHASED";
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Book_Master, Column_Purchase_Status)) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Book_Master + " ADD COLUMN " + Column_Purchase_Status + " VARCHAR(15)");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Book_Master + " SET " + Column_Purchase_Status + " = 'NOT_PURCHASED'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("SELECT " + Column_Purchase_Status + " FROM " + ModuleClass.Table_Book_Master + " WHERE " + Column_Book_Id + " = ?", new String[]{bookId});
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("SELECT " + Column_Purchase_Status + " FROM " + ModuleClass.Table_Book_Master + " WHERE " + Column_Book_Id + " = ?", new String[]{bookId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (c.moveToFirst()) {
            purchaseStatus = c.getString(c.getColumnIndex(Column_Purchase_Status));
        }
        c.close();
        return purchaseStatus;
    }

    /**
     * Writes a status text for one BookId after the same column check; the billing code passes a
     * BookID from getBookIdBySKU.
     */
    public static void setBookPurchaseStatus(Context mContext, String _purchaseStatus, String bookId) {

        if (ebookDatabase == null) {
            try {
                ModuleClass.opendatabase(mContext);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!existsColumnInTable(ebookDatabase, ModuleClass.Table_Book_Master, Column_Purchase_Status)) {
            try {
                ebookDatabase.execSQL("ALTER TABLE " + ModuleClass.Table_Book_Master + " ADD COLUMN " + Column_Purchase_Status + " VARCHAR(15)");
                ebookDatabase.execSQL("UPDATE " + ModuleClass.Table_Book_Master + " SET " + Column_Purchase_Status + " = 'NOT_PURCHASED'");
            } catch (android.database.sqlite.SQLiteException e) {
                e.printStackTrace();
            }
        }

        Cursor c = null;
        if (ebookDatabase != null) {
            c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Book_Master + " set " + Column_Purchase_Status + " = ? WHERE " + Column_Book_Id + " = ?", new String[]{_purchaseStatus, bookId});
            c.moveToFirst();
            c.close();
        } else {
            try {
                ModuleClass.opendatabase(mContext);
                c = ebookDatabase.rawQuery("UPDATE " + ModuleClass.Table_Book_Master + " set " + Column_Purchase_Status + " = ? WHERE " + Column_Book_Id + " = ?", new String[]{_purchaseStatus, bookId});
                c.moveToFirst();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the column list of tableName without fetching any rows. Any error, such as a missing
     * table, is logged and reported as false, and that makes the calling method try to add the
     * column.
     */
    private static boolean existsColumnInTable(SQLiteDatabase db, String tableName, String columnNameToCheck) {
        Cursor cursor = null;

        try {
            // Query no rows, only the column names are needed
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int index = cursor.getColumnIndex(columnNameToCheck);
            return index != -1;
        } catch (Exception e) {
            Log.d("existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }


    /**
     * Copies the bundled database when no file exists at DB_PATH + DB_NAME. A copy failure is
     * rethrown as an unchecked Error, which the declared IOException does not cover, so a caller
     * catching IOException will not see it.
     */
    public static void createdatabase(Context context) throws IOException {


        boolean dbexist = checkdatabase();
        if (!dbexist) {
            try {
                copydatabase(context);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Only tests that a file exists at DB_PATH + DB_NAME; it never opens the file or checks its
     * contents.
     */
    private static boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
            e.printStackTrace();
        }
        return checkdb;
    }

    /**
     * Streams assets/db/DB_NAME to DB_PATH + DB_NAME in 1 KB chunks and does nothing when the
     * target already exists. When DB_PATH is null, it becomes internalFilesPathPrefix + package
     * name + "/databases/", but only if that folder exists.
     */
    private static void copydatabase(Context context) throws IOException {
        if (DB_PATH == null) {
            File file = new File(internalFilesPathPrefix + context.getPackageName() + "/databases");
            if (file.exists()) {
                DB_PATH = internalFilesPathPrefix + context.getPackageName() + "/databases/";
            }
        }

        String outFileName = DB_PATH + DB_NAME;
        Log.v("Notification", "Output file path : " + outFileName);
        File file = new File(outFileName);
        if (!file.exists()) {
            // Open your local db as the input stream
            InputStream myInput = context.getAssets().open("db/" + DB_NAME);
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // The loop ends when read returns -1 at the end of the asset; each pass writes exactly
            // the bytes read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
    }

    /**
     * Opens the shared database read-write, first copying it from assets when the file is missing
     * or the path is a directory. With DB_PATH unset, this method tries internalFilesPathPrefix +
     * "databases/", a form without the package name that copydatabase adds.
     */
    public static void opendatabase(Context context) throws SQLException {
        if (DB_PATH == null) {
            File file = new File(internalFilesPathPrefix + "databases");
            if (file.exists()) {
                DB_PATH = internalFilesPathPrefix + "databases/";
            }
        }
        String myPath = DB_PATH + DB_NAME;

        File file = new File(myPath);
        // On a first run the else branch copies the bundled database and then opens the copy
        // (copydatabase may have set DB_PATH, so the path is read again). Only a failed copy
        // leaves ebookDatabase null.
        if (file.exists() && !file.isDirectory()) {
            ebookDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            try {
                copydatabase(context);
                ebookDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes the shared handle. As an instance method, it needs a ModuleClass object even though
     * the handle is static.
     */
    public synchronized void close() {
        if (ebookDatabase != null) ebookDatabase.close();

    }


    /**
     * Same file test as isPdfExist, logging a line when the PDF is present.
     */
    public static boolean isFileExist(String bookId) {
        File f = new File(libraryFolderPath + "/" + bookId + ".pdf");
        if (f.exists()) {
            Log.v("Notification", "Current book Exist");
            return true;
        }
        return false;
    }

    /**
     * Mirrors an asset path under internalFilesPathPrefix. AssetManager.list gives an empty array
     * for a file, which is copied if it is absent. For a directory, the method records the
     * directory's full path and recurses into each entry.
     */
    public static void copyFileOrDir(Context context, String path, boolean downloadImage) {
        AssetManager assetManager = context.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                if (!(new File(internalFilesPathPrefix + path).exists())) {
                    copyFile(context, path);
                } else {
                    Log.v("Notification", "File exist");
                }
            } else {
                String fullPath = internalFilesPathPrefix + path;
                // The flag only picks which folder field receives the path. Nested directories
                // overwrite it too, so the directory visited last decides the stored value.
                if (downloadImage) {
                    ModuleClass.quoteFolderPath = fullPath;
                } else {
                    ModuleClass.imageFolderPath = fullPath;
                }
                // A new folder is created with mkdir, so its parent must already exist; every
                // entry is then copied into it.
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdir();
                    for (int i = 0; i < assets.length; i++) {
                        copyFileOrDir(context, path + "/" + assets[i], downloadImage);
                    }
                } else {
                    // For an existing folder, children are copied again only when the asset count
                    // exceeds the count ImageManager reports. For example, 40 assets against 35
                    // listed recurse over all 40, and copyFile skips the 35 files already present.
                    ImageManager imgManager = new ImageManager(fullPath);
                    int downloadedImageNumber = imgManager.getImageList().size();
                    if (assets.length > downloadedImageNumber) {
                        for (int i = 0; i < assets.length; i++) {
                            copyFileOrDir(context, path + "/" + assets[i], downloadImage);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copies one asset to the same relative path under internalFilesPathPrefix in 64 KB chunks,
     * skipping a file that already exists. Failures are logged with their message only.
     */
    private static void copyFile(Context context, String filename) {
        AssetManager assetManager = context.getAssets();

        Log.v("Notification", "copy file function called : " + filename);
        try {
            String newFileName = internalFilesPathPrefix + filename;
            File file = new File(newFileName);
            if (!file.exists()) {
                InputStream in = assetManager.open(filename);
                OutputStream out = new FileOutputStream(file);

                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            }

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    /**
     * Replaces files/data.xml with a fresh copy of assets/data/data.xml on every call and returns
     * it, so any change made to that file is lost each time. If the copy fails, the File is still
     * returned and may name nothing on disk.
     */
    public static File getDataPrefFile(Context context) {
        File file = new File(context.getFilesDir(), ModuleClass.dataFileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            Log.v("Notification", "File not exist");
            InputStream in = context.getAssets().open("data/data.xml");
            // openFileOutput writes into getFilesDir, the same folder the returned File points to.
            FileOutputStream out = context.openFileOutput(ModuleClass.dataFileName, Context.MODE_PRIVATE);
            Log.v("Notification", "Open file output");
            copyFile(in, out);
            out.close();
            in.close();
            Log.v("Notification", "File download copy successfully");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    /**
     * Rebuilds dPreferences from a freshly copied data.xml each time it is called.
     */
    public static void loaddataFile(Context context) {

        ModuleClass.dPreferences = new DataPreferences(ModuleClass.getDataPrefFile(context));
    }

    /**
     * Copies until end of stream in 64 KB chunks and leaves both streams open for the caller to
     * close.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Free space on primary external storage in KB. Each factor is cast to long before multiplying
     * so large volumes do not overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000
     * bytes, which is 4,000,000 KB.
     */
    public static long getAvailableSpaceInKB() {
        final long SIZE_KB = 1024L;
        long availableSpace = -1L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return availableSpace / SIZE_KB;
    }

    /**
     * Writes the message to the error log under TAG_INAPP; nothing is shown on screen.
     */
    public static void complain(String message, Context context) {
        Log.e(TAG_INAPP, "**** ShlokApp Error: " + message);
    }

    /**
     * Writes the message to the debug log only.
     */
    public static void alert(String message, Context context) {

        Log.d(TAG_INAPP, "Showing alert dialog: " + message);
    }

    /**
     * Stores context in mContext first, because the billing callbacks and querySkuDetails read it,
     * and then starts billing setup.
     */
    public static void setupInAppPurchase(Context context, Handler handler) {
        ModuleClass.mContext = context;
        doSetupForInAppPurchaseV2(context);
    }

    /**
     * Builds the billing client with a purchase listener and pending purchases enabled, then
     * connects. A successful connection queries SKU details, and that callback restores past
     * purchases, so the order is connect, query details, restore.
     */
    static public void doSetupForInAppPurchaseV2(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,

                                                   List<Purchase> purchases) {

                        // Only an OK result is processed. For any other code, such as a user
                        // cancellation, no table is changed.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            for (Purchase purchase : purchases) {
                                // For each completed purchase: acknowledge it, then mark the book
                                // of each of its SKUs as purchased, in both IsPurchased and
                                // PurchaseStatus.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    acknowledgePurchase(purchase);

                                    for (Object sku : purchase.getSkus()) {
                                        setPurchased(getBookIdBySKU(ModuleClass.mContext, sku.toString()));
                                        setBookPurchaseStatus(ModuleClass.mContext, "PURCHASED", getBookIdBySKU(ModuleClass.mContext, sku.toString()));
                                        // When the loop reaches the SKU the waiting screen asked
                                        // for, the flag is set, that screen's handler gets
                                        // "update_button", and the loop over this purchase's SKUs
                                        // stops.
                                        if (sku.toString().equalsIgnoreCase(SKU_UNLOCK_Book)) {
                                            inAppPurchaseSuccessfull = true;
                                            if (purchaseFinishedHandler != null) {
                                                Message message = purchaseFinishedHandler.obtainMessage();
                                                message.obj = "update_button";
                                                purchaseFinishedHandler.sendMessage(message);
                                            }
                                            break;
                                        }
                                    }
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    // A pending purchase is not acknowledged; its books are only
                                    // marked PENDING, and the waiting screen receives
                                    // "pending_purchase".
                                    for (Object sku : purchase.getSkus()) {
                                        setBookPurchaseStatus(ModuleClass.mContext, "PENDING", getBookIdBySKU(ModuleClass.mContext, sku.toString()));

                                        if (sku.toString().equalsIgnoreCase(SKU_UNLOCK_Book)) {
                                            if (purchaseFinishedHandler != null) {
                                                Message message = purchaseFinishedHandler.obtainMessage();
                                                message.obj = "pending_purchase";
                                                purchaseFinishedHandler.sendMessage(message);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // Setup completes asynchronously. Only an OK result leads to the SKU query, and nothing
        // runs on disconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Queries Play for all published SKUs as in-app products, sending them lower-cased. The local
     * skuList here is a separate list from the static field of the same name.
     */
    private static void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        ArrayList<String> skuList = new ArrayList<>();
        String[] allSKU = getAllSKU(mContext);
        for (String sku : allSKU) {
            skuList.add(sku.toLowerCase());
        }
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Process the result.
                    Log.d(TAG_INAPP, "Query inventory finished.");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails details : skuDetailsList) {
                            // mSkuDetailsMap is keyed by the product id as Play returns it, which is
                            // the lower-cased form queried above; priceMap and countryCodeMap by the
                            // BookSKU the screens read them with (upper case).
                            // getPrice is the formatted price in the user's store currency, and it
                            // is stored per book in UserCurrencyValue.
                            mSkuDetailsMap.put(details.getSku(), details);
                            priceMap.put(details.getSku().toUpperCase(), details.getPrice());
                            countryCodeMap.put(details.getSku().toUpperCase(), details.getPriceCurrencyCode());
                            setUserCurrencyAndValue(mContext, details.getPriceCurrencyCode(), details.getPrice(), details.getSku());
                        }
                    }
                    // restorePurchases runs after the query whether it succeeded or not.
                    Log.d(TAG_INAPP, "Initial inventory query finished; enabling main UI.");
                    restorePurchases();
                });

    }

    /**
     * Launches the purchase screen for SKU. Nothing happens while mSkuDetailsMap is empty, that
     * is, before the SKU query has returned results. The flow is launched on mContext cast to
     * Activity.
     */
    public static void startPurchase(String SKU, Handler mHandler) {
        if (mSkuDetailsMap.size() > 0) {

            if (mHandler != null) {
                purchaseFinishedHandler = mHandler;
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(SKU))
                    .build();
            billingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
        }
    }

    /**
     * Re-applies purchases Play already knows about. On OK, completed purchases are acknowledged
     * and their books' IsPurchased is set, and pending ones are set to PENDING. When the query
     * fails, each listed purchase not in PURCHASED state is set to NOT_PURCHASED.
     */
    static protected void restorePurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            acknowledgePurchase(purchase);
                            for (Object sku : purchase.getSkus()) {
                                setPurchased(getBookIdBySKU(ModuleClass.mContext, sku.toString()));

                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            for (Object sku : purchase.getSkus()) {
                                setBookPurchaseStatus(ModuleClass.mContext, "PENDING", getBookIdBySKU(ModuleClass.mContext, sku.toString()));
                            }
                        }
                    }
                } else {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            for (Object sku : purchase.getSkus()) {
                                setBookPurchaseStatus(ModuleClass.mContext, "NOT_PURCHASED", getBookIdBySKU(ModuleClass.mContext, sku.toString()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an acknowledgement only for a completed purchase that is not yet acknowledged, so a
     * purchase that restorePurchases sees again after acknowledgement is skipped.
     */
    static protected void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }

    }

    /**
     * Puts a badge showing count into the badge layer of a layered icon, reusing an existing
     * BadgeDrawable in that layer when there is one. mutate gives this icon its own drawable
     * state, so other drawables from the same resource are not changed.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Returns the stored string, or "" when the key is missing.
     */
    public static String getPref(Context context, String prefname) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(prefname, "");
    }

    /**
     * commit writes synchronously; the method returns true without checking commit's result.
     */
    public static boolean savePref(Context context, final String value, String prefname) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(prefname, value);
        editor.commit();
        return true;
    }

    /**
     * True when the key exists, whatever its value, including "".
     */
    public static boolean checkIfKeyPrefExist(Context context, String key) {
        boolean prefExist = false;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefExist = settings.contains(key);
        return prefExist;
    }

    /**
     * Removes the key synchronously and always returns true.
     */
    public static boolean clearKeyPref(Context context, String key) {
        boolean isPrefCleared = false;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().remove(key).commit();
        isPrefCleared = true;
        return isPrefCleared;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        if (!(email.equals(""))) {

            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            CharSequence inputStr = email;

            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Collects device and app identifiers as JSON: ANDROID_ID, package name, version name and code
     * ("NA" when package info is missing), platform, OS release, model, and screen width and
     * height in pixels as numbers.
     */
    public static JSONObject getDeviceDetailsJSON(Activity activity) {
        JSONObject deviceDetails = new JSONObject();
        try {
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String appVersion = "NA";
            String appBuild = "NA";
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = pInfo.versionName;
                appBuild = pInfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
            }

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            deviceDetails.put("device_id", deviceId);
            deviceDetails.put("app_id", activity.getPackageName());
            deviceDetails.put("app_ver", appVersion);
            deviceDetails.put("app_bld", appBuild);
            deviceDetails.put("pfm", "Android");
            deviceDetails.put("pfm_ver", Build.VERSION.RELEASE);
            deviceDetails.put("model", Build.MODEL);
            deviceDetails.put("scr_wdt", size.x);
            deviceDetails.put("scr_hgt", size.y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceDetails;
    }

    /**
     * Same fields as getDeviceDetailsJSON in a raw HashMap, with the screen sizes converted to
     * strings. Any exception is logged, and the map is returned as far as it was filled.
     */
    public static HashMap getDeviceDetailsHashMap(Activity activity) {
        HashMap deviceDetails = new HashMap();
        try {
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String appVersion = "NA";
            String appBuild = "NA";
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = pInfo.versionName;
                appBuild = pInfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
            }

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            deviceDetails.put("device_id", deviceId);
            deviceDetails.put("app_id", activity.getPackageName());
            deviceDetails.put("app_ver", appVersion);
            deviceDetails.put("app_bld", appBuild);
            deviceDetails.put("pfm", "Android");
            deviceDetails.put("pfm_ver", Build.VERSION.RELEASE);
            deviceDetails.put("model", Build.MODEL);
            deviceDetails.put("scr_wdt", "" + size.x);
            deviceDetails.put("scr_hgt", "" + size.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceDetails;
    }

    /**
     * Reads the whole file into memory and returns its Base64 text; Base64.DEFAULT wraps the
     * output with a line break every 76 characters.
     */
    public static String encodeFileToBase64Binary(String fileName)
            throws IOException {

        File file = new File(fileName);
        byte[] bytes = loadFile(file);
        byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);

        return new String(encoded);
    }

    /**
     * Reads the file fully into an array sized by file.length(). It loops because read may return
     * fewer bytes than asked for; a stream that ends early throws IOException.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();
        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        is.close();
        return bytes;
    }

    /**
     * Content type for every postRequest body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts json asynchronously with a new OkHttp client using 120-second connect, read and write
     * timeouts. Callbacks run on OkHttp's background thread, so the listener must switch to the UI
     * thread itself. onResponse fires for any HTTP status, including error codes, and passes the
     * listener the body text.
     */
    public static void postRequest(String url, String json, final LocationRequestListener listener) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Notification", "On Failure :" + call);
                call.cancel();
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                listener.onResponse(responseData);
            }
        });
    }

    /**
     * Tests connectivity by resolving a fixed host name on a separate thread and waiting at most
     * 10 seconds. It blocks the caller for up to that long, so it must not run on the main thread.
     * A failed lookup, a timeout or an interruption all give false.
     */
    static public boolean isInternetAvailable(Context mContext) {

        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() {
                    try {
                        return InetAddress.getByName("publisher.example");
                    } catch (UnknownHostException e) {
                        return null;
                    }
                }
            });
            executor.shutdown(); // the lookup still runs; the thread ends with it
            inetAddress = future.get(10, TimeUnit.SECONDS); // get will block until the future is done or 10 seconds expires
            future.cancel(true); // this will cancel the future if it is still running - i.e. interrupt!
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        if (inetAddress == null || inetAddress.toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies every extra into a string map. Bundle.getString returns null for values that are not
     * Strings, so such keys map to null.
     */
    public static Map<String, String> bundleToMap(Bundle extras) {
        Map<String, String> map = new HashMap<String, String>();

        Set<String> ks = extras.keySet();
        Iterator<String> iterator = ks.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, extras.getString(key));
        }
        return map;
    }

    /**
     * Stores an incoming push payload as a notification, then alerts whichever tracked activity is
     * open. The activities are checked in a fixed order, so only the first open one reacts. A
     * missing or non-numeric "type" throws, is logged, and nothing is stored.
     */
    public static void processNotification(Map<String, String> message, Context context) {
        NotificationDataModel dataModel = new NotificationDataModel();
        try {
            // The stored type is one lower than the payload's: "2" becomes 1 and keeps image_url,
            // "3" becomes 2 and keeps web_link, "4" becomes 3 and keeps the book title, ID and
            // cover URL. "1" becomes 0 and keeps only title and message.
            int type = Integer.parseInt(Objects.requireNonNull(message.get("type"))) - 1;
            Log.v("Notification", "Notification type : " + message.get("type"));
            dataModel.setNotificationTitle(message.get("title"));
            dataModel.setMessage(message.get("message"));
            dataModel.setType(type);
            // 1 = image, 2 = web link, 3 = book
            if (type == 1) {
                dataModel.setImgUrl(message.get("image_url"));
            } else if (type == 2) {
                dataModel.setWebLink(message.get("web_link"));
            } else if (type == 3) {
                dataModel.setBookTitle(message.get("book_title"));
                dataModel.setBookId(message.get("book_id"));
                dataModel.setImgUrl(message.get("book_image_url"));
            }
            ModuleClass.addNotification(context, dataModel);
            // runOnUiThread posts each UI update to that activity's main thread, so this method
            // may be called from any thread. The main screen also refreshes its notification
            // badge.
            if (ActivityManager.isMainActivityOpen) {
                ActivityManager.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.mainActivity, "You got a New Notification please click to open notification list");
                        // The count uses lastOpenDate from preferences. With no stored value,
                        // getNotificationCount receives null and the badge gets 0.
                        ActivityManager.mainActivity.updateNotificationsBadge(ModuleClass.getNotificationCount(ActivityManager.mainActivity, LaunchActivity.preferencePlayer.getString("lastOpenDate", null)));
                    }
                });

            } else if (ActivityManager.isMuPDFActivityOpen) {
                ActivityManager.muPDFActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.muPDFActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isAudioPlayerActivityOpen) {
                ActivityManager.audioPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.audioPlayerActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isInfoActivityOpen) {
                ActivityManager.infoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.infoActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isSearchActivityOpen) {
                ActivityManager.searchActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.searchActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isBookMarkActivityOpen) {
                ActivityManager.bookMarkActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.bookMarkActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isLibraryAudioVideoActivityOpen) {
                ActivityManager.libraryAudioVideoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.libraryAudioVideoActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isNotificationListActivityOpen) {
                // The notification list reloads itself instead of showing a crouton, so the new
                // row appears directly.
                ActivityManager.notificationListActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.notificationListActivity.refreshList();
                    }
                });
            } else if (ActivityManager.isShowDetailsActivityOpen) {
                ActivityManager.detailActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.detailActivity, "You got a New Notification please click to open notification list");
                    }
                });
            } else if (ActivityManager.isVideoPlayerActivityOpen) {
                ActivityManager.videoPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.showCustomCrouton(ActivityManager.videoPlayerActivity, "You got a New Notification please click to open notification list");
                    }
                });
            }
        } catch (Exception e) {
            Log.v("Exception in Processing Notification", message.toString());
        }
    }

    /**
     * Downloads an image from the server on a background thread and saves it at a local path. The
     * server file name is taken from that path, so the local and server file names must match.
     */
    public static class LoadImageTask extends AsyncTask<String, String, String> {
        private Bitmap bitmap;
        private ImageView imgView;
        private String path;
        private Context context;

        public LoadImageTask(Context context, ImageView imgView, String path) {
            this.context = context;
            this.imgView = imgView;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /*
            Downloading image in background thread
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                Log.v("Notification", "Image path : " + path);
                // The substring keeps the leading slash: path ".../imgBook/B7.jpg" yields
                // "/B7.jpg", which is appended to SERVER_IMAGE_PATH.
                String serverImagePath = path.substring(path.lastIndexOf("/"));
                Log.v("Notification", "Server Image Path : " + SERVER_IMAGE_PATH + serverImagePath);
                // Picasso's get() loads synchronously, which is why it sits in doInBackground; a
                // failed load leaves bitmap null.
                bitmap = Picasso.with(context)
                        .load(SERVER_IMAGE_PATH + serverImagePath)
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /*
            After downloading the image, store it at the local path
         */
        @Override
        protected void onPostExecute(final String filePath) {
            // Runs on the main thread, so the compression and the file write happen there. With no
            // bitmap, nothing is written.
            try {
                if (bitmap != null) {

                    Log.v("Notification", "Image Folder Path : " + path);
                    File file = new File(path);
                    if (!file.exists()) {
                        if (file.createNewFile()) {
                            Log.v("Notification", "File created successfully : " + path);
                        } else {
                            Log.v("Notification", "File not created : " + path);
                        }
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The format follows the path's ending: a name ending in "png" is saved as PNG
                    // and anything else as JPEG, both at quality 100. The check is case-sensitive,
                    // so ".PNG" is saved as JPEG.
                    if (path.endsWith("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    }

                    // FileOutputStream truncates an existing file, so a previous image at path is
                    // replaced.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes.toByteArray());
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                Log.v("Notification", "Error in storing image : " + e.toString());
            }
        }
    }

    /**
     * Opens an email composer addressed to recipientEmailID. ACTION_SENDTO with a mailto: URI
     * limits handlers to email apps, and subject and body are added only when non-null.
     * startActivity throws ActivityNotFoundException when no email app is installed.
     */
    public static void sendEmail(String recipientEmailID, String subject, String bodyContent, Activity activity) {

        String[] TO = new String[]{recipientEmailID};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (bodyContent != null) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyContent);
        }

        activity.startActivity(emailIntent);
    }

    /**
     * Shows a non-cancelable dialog telling the user a payment is still pending; the Ok button is
     * the only way to close it.
     */
    public static void showPendingPurchaseDialog(Context context) {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setTitle(context.getResources().getString(com.imagezoom.R.string.app_name));
        alertDlg.setIcon(R.mipmap.ic_launcher);
        alertDlg.setCancelable(false);
        alertDlg.setMessage("Your purchase is in progress and may take up to three working days to get approved / failed, Please wait for three days before initiating another payment.");

        alertDlg.setNegativeButton("Ok", listener);
        alertDlg.show();
    }

    /**
     * DEVELOPER_MODE is a compile-time constant, so branches on it are settled at build time.
     */
    static public class Config {
        public static final boolean DEVELOPER_MODE = false;
    }


}
