/*
 * Backs a list of media items with rows that show each item's cover, text and size, and let the
 * user stream, download, play, read, re-download or delete it. The adapter's type string picks one
 * of three file kinds. Each row sets its buttons by whether mediaFolderPath/<mediaID> with the
 * matching extension exists on disk, checked when the row is bound and again when a button is
 * clicked. Downloads go to DownloadBook tasks that receive the shared progress view, shadow view
 * and handler. For PDF rows, opening a local copy may first query the server through
 * PostToServerAsyncTask, whose reply chooses between openBookToRead and downloading the server
 * copy.
 */
package com.gallanor.audiovideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.details.DownloadBook;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.JSONParser;
import com.gallanor.utils.ModuleClass;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListAdapter extends BaseAdapter {
    /**
     * Used for inflation, image loading, toasts, dialogs and starting activities. The AlertDialog
     * and ProgressDialog built from it need a context that can show windows, such as an Activity.
     */
    private Context con;
    /**
     * The initializer is replaced by the constructor's argument, which is kept by reference, so
     * rows follow later changes to the caller's list once the adapter is notified of them.
     */
    private ArrayList<MediaMasterDataModel> list = new ArrayList<>();
    /**
     * Matched without regard to case against "A" (.mp3 files), "V" (.mp4 files) and "C" (.pdf
     * files). Any other value skips all per-kind setup in getView and makes the stream and
     * download clicks do nothing.
     */
    private String type;
    /**
     * cProgress, shadowView and handler are not used by the adapter itself; each is only handed on
     * to the DownloadBook tasks it starts.
     */
    private CircularProgressBar cProgress;
    private View shadowView;
    private Handler handler;

    /**
     * No argument is checked, so a null list fails on the first getCount and a null context fails
     * on the first getView.
     */
    AudioListAdapter(Context con, ArrayList<MediaMasterDataModel> list, String type, CircularProgressBar cProgress, View shadowView, Handler handler) {
        this.con = con;
        this.list = list;
        this.type = type;
        this.cProgress = cProgress;
        this.shadowView = shadowView;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when items are
        // inserted or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A recycled row keeps its AudioItemHolder in its tag, so findViewById runs once per
        // inflated view. Every field is still rewritten below, because a recycled view may show
        // another item's state.
        View vi = v;
        AudioItemHolder holder;
        // First check to see if the view is null. if it is, inflate
        if (v == null) {
            // Inflating with attachToRoot false lets the ListView attach the row itself, while the
            // parent's layout params still apply to it.
            vi = ((LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.audio_list_item, parent, false);

            holder = new AudioItemHolder();

            holder.title = vi.findViewById(R.id.textAudioName);
            holder.desc = vi.findViewById(R.id.textDesc);
            holder.txtAuthor = vi.findViewById(R.id.textAuthor);
            holder.audioImage = vi.findViewById(R.id.imageViewAudioItem);
            holder.download = vi.findViewById(R.id.imgBtnDownload);
            holder.liveStream = vi.findViewById(R.id.imgBtnLiveStream);
            holder.imgBtnOption = vi.findViewById(R.id.imgBtnOption);
            holder.txtDuration = vi.findViewById(R.id.textDuration);
            holder.txtSize = vi.findViewById(R.id.textSize);

            vi.setTag(holder);
        }
        else {
            holder = (AudioItemHolder) v.getTag();
        }

        // Final so the click listeners created below capture this row's item. Each bind replaces
        // the listeners on a recycled view, so a click always acts on the item last bound there.
        final MediaMasterDataModel mediaItem = list.get(position);

        holder.title.setText(mediaItem.getMediaName());
        holder.desc.setText(mediaItem.getMediaShortDesc());
        holder.txtAuthor.setText(ViewFragment.getBookAuthor(con, mediaItem.getBookId()));

        if (new File(mediaItem.getImgPath()).exists()) {
            Picasso.with(con).load("file://" + mediaItem.getImgPath()).error(R.drawable.ic_error).into(holder.audioImage);
        }
        else {
            // The substring keeps the leading slash: "/sdcard/app/covers/b12.jpg" gives
            // "/b12.jpg". The stored path must contain a slash, since lastIndexOf returning -1
            // makes substring throw.
            String bookCoverImage = mediaItem.getImgPath().substring(mediaItem.getImgPath().lastIndexOf("/"));

            Picasso.with(con).load("https://media.example/production/images/" + bookCoverImage).error(R.drawable.ic_error).into(holder.audioImage);

            new ModuleClass.LoadImageTask(con, holder.audioImage, mediaItem.getImgPath()).execute();
        }

        // The file name is always the media ID plus the extension for the kind. The same rule is
        // rebuilt in every click handler and in the delete code, so a change to it has to be made
        // in each place.
        if ("A".equalsIgnoreCase(type)) {

            String audioFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp3";
            File audioFile = new File(audioFilePath);

            holder.txtDuration.setText("Duration : " + mediaItem.getDuration());
            DecimalFormat df = new DecimalFormat("#.##");
            // The size string is read as kilobytes and shown in MB with at most two decimals:
            // "1536" gives 1.5, "2048" gives 2, and "1000" gives 0.9765625, shown as 0.98. A null
            // or non-numeric size throws here, and the row is not bound.
            String size = df.format(Double.parseDouble(mediaItem.getMediaSize()) / 1024);
            holder.txtSize.setText("Size : " + size + " MB");

            // When the file is downloaded, the download button shows a play image and the option
            // menu is offered. When it is missing, the stream button is shown and the option menu
            // is hidden.
            if (audioFile.exists()) {
                holder.liveStream.setVisibility(View.GONE);
                holder.download.setImageResource(R.drawable.bt_red_media_play_selector);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
            }
            else {
                holder.liveStream.setVisibility(View.VISIBLE);
                holder.download.setImageResource(R.drawable.button_download_custom_selector);
                holder.imgBtnOption.setVisibility(View.GONE);
            }

        }
        else if ("V".equalsIgnoreCase(type)) {
            String videoFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp4";
            File videoFile = new File(videoFilePath);

            holder.txtDuration.setText("Duration : " + mediaItem.getDuration());
            DecimalFormat df = new DecimalFormat("#.##");
            String size = df.format(Double.parseDouble(mediaItem.getMediaSize()) / 1024);
            holder.txtSize.setText("Size : " + size + " MB");

            if (videoFile.exists()) {
                holder.liveStream.setVisibility(View.GONE);
                holder.download.setImageResource(R.drawable.bt_red_media_play_selector);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
            }
            else {
                holder.liveStream.setVisibility(View.VISIBLE);
                holder.download.setImageResource(R.drawable.button_download_custom_selector);
                holder.imgBtnOption.setVisibility(View.GONE);
            }
        }
        else if ("C".equalsIgnoreCase(type)) {
            String pdfFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".pdf";
            File pdfFile = new File(pdfFilePath);

            // PDF rows never stream, so the stream button stays hidden whether or not the file
            // exists, and the duration field shows the page count instead.
            holder.liveStream.setVisibility(View.GONE);

            holder.txtDuration.setText("Pages : " + mediaItem.getPages());
            DecimalFormat df = new DecimalFormat("#.##");
            String size = df.format(Double.parseDouble(mediaItem.getMediaSize()) / 1024);
            holder.txtSize.setText("Size : " + size + " MB");

            if (pdfFile.exists()) {
                holder.download.setImageResource(R.drawable.button_read_custom_selector);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
            }
            else {
                holder.download.setImageResource(R.drawable.button_download_custom_selector);
                holder.imgBtnOption.setVisibility(View.GONE);
            }
        }

        // ModuleClass.isInternetOn is a shared static flag read at click time; nothing here probes
        // the network itself.
        holder.liveStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("A".equalsIgnoreCase(type)) {
                    if (ModuleClass.isInternetOn) {
                        // The audio player gets a remote URL with Type "stream", plus the cover
                        // path, title and media ID. The downloaded-file branch of the download
                        // button sends the same keys with Type "download" and a local path.
                        String streamUrl = "https://media.example/production/medias//" + mediaItem.getMediaID() + ".mp3";
                        Intent intent = new Intent(con, AudioPlayerActivity.class);
                        intent.putExtra("audio path", streamUrl);
                        intent.putExtra("image path", mediaItem.getImgPath());
                        intent.putExtra("audio title", mediaItem.getMediaName());
                        intent.putExtra("Type", "stream");
                        intent.putExtra("MediaID", mediaItem.getMediaID());
                        con.startActivity(intent);
                    }
                    else {
                        Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                    }
                }
                else if ("V".equalsIgnoreCase(type)) {
                    if (ModuleClass.isInternetOn) {
                        // The video player gets only the path and Type, with no title, cover or
                        // media ID.
                        String videoPath = "https://media.example/production/medias/" + mediaItem.getMediaID() + ".mp4";
                        Intent intent = new Intent(con, VideoPlayerActivity.class);
                        intent.putExtra("video path", videoPath);
                        intent.putExtra("Type", "stream");
                        con.startActivity(intent);
                    }
                    else {
                        Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // The same button downloads a missing file or opens an existing one. The file is checked
        // again here, so if a download finished after the row was bound, the file opens directly
        // and is not fetched again.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("A".equalsIgnoreCase(type)) {
                    String audioFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp3";
                    File audioFile = new File(audioFilePath);

                    String fileName = mediaItem.getMediaID();

                    if (!audioFile.exists()) {
                        if (ModuleClass.isInternetOn) {
                            // THREAD_POOL_EXECUTOR lets several downloads run at once, where
                            // AsyncTask's default executor would run them one after another. The
                            // single empty string is the only parameter the task receives.
                            DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Audio_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                        else {
                            Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Intent intent = new Intent(con, AudioPlayerActivity.class);
                        intent.putExtra("audio path", audioFilePath);
                        intent.putExtra("Type", "download");
                        intent.putExtra("image path", mediaItem.getImgPath());
                        intent.putExtra("audio title", mediaItem.getMediaName());
                        intent.putExtra("MediaID", mediaItem.getMediaID());
                        con.startActivity(intent);
                    }
                }
                else if ("V".equalsIgnoreCase(type)) {
                    String videoFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp4";
                    File videoFile = new File(videoFilePath);

                    String fileName = mediaItem.getMediaID();

                    if (!videoFile.exists()) {
                        if (ModuleClass.isInternetOn) {
                            DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Video_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                        else {
                            Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Intent intent = new Intent(con, VideoPlayerActivity.class);
                        intent.putExtra("video path", videoFilePath);
                        intent.putExtra("Type", "download");
                        con.startActivity(intent);
                    }
                }
                else if ("C".equalsIgnoreCase(type)) {
                    String bookFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".pdf";
                    File bookFile = new File(bookFilePath);

                    String fileName = mediaItem.getMediaID();

                    if (!bookFile.exists()) {
                        if (ModuleClass.isInternetOn) {
                            DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Book_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                        else {
                            Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.v("Notification","read button clicked");
                        // The book opens at once only when no ImpExpEmailID key exists and getPref
                        // returns an empty string. In every other case the server is asked first
                        // through PostToServerAsyncTask.
                        String ImpExpEmailID = ModuleClass.getPref(con, "ImpExpEmailID");
                        if (!ModuleClass.checkIfKeyPrefExist(con, "ImpExpEmailID") && ImpExpEmailID.equals("")) {
                            openBookToRead(fileName, mediaItem.getMediaName());
                        }
                        else {
                            // Runs on AsyncTask's default serial executor. The book ID and title
                            // become strings[0] and strings[1] in doInBackground.
                            new PostToServerAsyncTask().execute(fileName, mediaItem.getMediaName());
                        }
                    }
                }


            }
        });

        holder.imgBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the option button that was clicked, and it is only
                // reachable while that button is visible, that is, when the file exists.
                PopupMenu popupMenu = new PopupMenu(con, view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.item_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Re-download removes the local file only when online. When offline, the
                        // local copy stays and the user sees the toast.
                        if (menuItem.getItemId() == R.id.menuItemReDownload) {
                            if ("A".equalsIgnoreCase(type)) {
                                String audioFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp3";
                                File audioFile = new File(audioFilePath);

                                String fileName = mediaItem.getMediaID();

                                // The existence check and the delete share the online condition
                                // with the download below, so a re-download started while offline
                                // leaves the current file as it was.
                                if (audioFile.exists() && ModuleClass.isInternetOn) {
                                    audioFile.delete();
                                }
                                if (ModuleClass.isInternetOn) {
                                    DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Audio_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }
                                else {
                                    Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if ("V".equalsIgnoreCase(type)) {
                                String videoFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp4";
                                File videoFile = new File(videoFilePath);

                                String fileName = mediaItem.getMediaID();

                                if (videoFile.exists() && ModuleClass.isInternetOn) {
                                    videoFile.delete();
                                }
                                if (ModuleClass.isInternetOn) {
                                    DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Video_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }
                                else {
                                    Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if ("C".equalsIgnoreCase(type)) {
                                String bookFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".pdf";
                                File bookFile = new File(bookFilePath);

                                String fileName = mediaItem.getMediaID();

                                if (bookFile.exists() && ModuleClass.isInternetOn) {
                                    bookFile.delete();
                                }
                                if (ModuleClass.isInternetOn) {
                                    DownloadBook downloadTask = new DownloadBook(fileName, ModuleClass.mediaFolderPath, fileName, ModuleClass.Book_Ext, con, handler, null, cProgress, shadowView, mediaItem.getMediaName());
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }
                                else {
                                    Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (menuItem.getItemId() == R.id.menuItemDelete) {

                            // One listener serves both dialog buttons and tells them apart by the
                            // which argument.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            // Stops Universal Image Loader's running and queued
                                            // display tasks before the file is removed.
                                            ImageLoader.getInstance().stop();

                                            if ("A".equalsIgnoreCase(type)) {
                                                String audioFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp3";
                                                File audioFile = new File(audioFilePath);

                                                // The holder captured at bind time is updated
                                                // directly, without notifyDataSetChanged. The next
                                                // getView for this position works out the row again
                                                // from whether the file exists.
                                                if (audioFile.delete()) {
                                                    holder.liveStream.setVisibility(View.GONE);
                                                    holder.download.setImageResource(R.drawable.button_download_custom_selector);
                                                    holder.imgBtnOption.setVisibility(View.GONE);

                                                    Toast.makeText(con, "File deleted successfully...", Toast.LENGTH_SHORT).show();
                                                }
                                                else {
                                                    Toast.makeText(con, "File can not be deleted....", Toast.LENGTH_SHORT).show();
                                                }

                                                // Once the file is gone, audio and video rows end in
                                                // the not-downloaded state with the stream button shown.
                                                if (!audioFile.exists()) {
                                                    holder.liveStream.setVisibility(View.VISIBLE);
                                                    holder.download.setImageResource(R.drawable.button_download_custom_selector);
                                                    holder.imgBtnOption.setVisibility(View.GONE);
                                                }
                                            }
                                            else if ("V".equalsIgnoreCase(type)) {
                                                String videoFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".mp4";
                                                File videoFile = new File(videoFilePath);

                                                if (videoFile.delete()) {
                                                    holder.liveStream.setVisibility(View.GONE);
                                                    holder.download.setImageResource(R.drawable.button_download_custom_selector);
                                                    holder.imgBtnOption.setVisibility(View.GONE);

                                                    Toast.makeText(con, "File deleted successfully...", Toast.LENGTH_SHORT).show();
                                                }
                                                else {
                                                    Toast.makeText(con, "File can not be deleted....", Toast.LENGTH_SHORT).show();
                                                }

                                                if (!videoFile.exists()) {
                                                    holder.liveStream.setVisibility(View.VISIBLE);
                                                    holder.download.setImageResource(R.drawable.button_download_custom_selector);
                                                    holder.imgBtnOption.setVisibility(View.GONE);
                                                }
                                            }
                                            else if ("C".equalsIgnoreCase(type)) {
                                                String bookFilePath = ModuleClass.mediaFolderPath + "/" + mediaItem.getMediaID() + ".pdf";
                                                File bookFile = new File(bookFilePath);

                                                if (bookFile.delete()) {
                                                    holder.liveStream.setVisibility(View.GONE);
                                                    holder.download.setImageResource(R.drawable.button_download_custom_selector);
                                                    holder.imgBtnOption.setVisibility(View.GONE);

                                                    // Resets the stored update date for this media ID to
                                                    // ModuleClass.defaultBookUpdateDate.
                                                    // PostToServerAsyncTask later sends that stored date
                                                    // as last_update_dt, so after a delete the server is
                                                    // asked with the default date.
                                                    ModuleClass.setMediaUpdateDate(con, ModuleClass.defaultBookUpdateDate, mediaItem.getMediaID());

                                                    Toast.makeText(con, "File deleted successfully...", Toast.LENGTH_SHORT).show();
                                                }
                                                else {
                                                    Toast.makeText(con, "File can not be deleted....", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            break;

                                        // No file is touched on this path; the dialog just closes.
                                        case DialogInterface.BUTTON_NEGATIVE:

                                            //No button clicked

                                            dialog.dismiss();

                                            break;
                                    }
                                }
                            };

                            // Not cancelable, so only Yes or No can close it, and both pass
                            // through dialogClickListener.
                            AlertDialog.Builder builder = new AlertDialog.Builder(con);
                            builder.setTitle(con.getResources().getString(com.imagezoom.R.string.app_name));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setCancelable(false);

                            builder.setMessage("Please Note: The downloaded file will be cleared from your device. You can re-download it again any time. Continue?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                        }
                        // Returns true for every menu item, so the click counts as handled even
                        // for an id matched by neither branch.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        return vi;
    }

    /**
     * Caches a row's views in its tag so a recycled row skips the lookups. The fields are set once
     * at inflation and never reassigned.
     */
    private static class AudioItemHolder {
        TextView title;
        TextView desc;
        TextView txtAuthor;
        ImageView audioImage;
        ImageButton download;
        ImageButton liveStream;
        ImageButton imgBtnOption;
        TextView txtDuration;
        TextView txtSize;
    }

    /**
     * Static, so every adapter instance shares it. It holds updated_on from the latest 200 reply
     * and is read only when the user picks the server copy, so a later reply from another task
     * overwrites it.
     */
    private static String bookUpdatedOn;

    /**
     * Asks the server whether a stored version of a book exists for the saved email address, then
     * lets the user choose between it and the local PDF. It is an inner class so it can use the
     * adapter's context, handler and progress views.
     */
    class PostToServerAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute, both on the UI
         * thread.
         */
        ProgressDialog pDialog;

        /**
         * currentBookID and currentBookTitle are set in doInBackground from the execute arguments.
         * They are read later in onPostExecute and in its dialog callbacks.
         */
        String currentBookID;

        String currentBookTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(con);
            pDialog.setMessage("Connecting Server....");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Expects at least two arguments: the book ID, then the title. Fewer makes this throw
            // ArrayIndexOutOfBoundsException.
            currentBookID = strings[0];
            currentBookTitle = strings[1];

            // Starts as an empty object, so a JSONException while building the request returns
            // "{}". That fails the status lookup in onPostExecute, and the offline dialog is
            // shown.
            JSONObject json = new JSONObject();

            try {
                // The request body has the form
                // {"input_params":{"email_address","media_id","last_update_dt"},"device_details":...},
                // with the date read from what setMediaUpdateDate last stored for this ID.
                JSONObject eachRow = new JSONObject();
                JSONObject input_params = new JSONObject();

                input_params.put("email_address", ModuleClass.getPref(con, "ImpExpEmailID"));
                input_params.put("media_id", strings[0]);
                input_params.put("last_update_dt", ModuleClass.getMediaLastUpdateDate(con, strings[0]));

                eachRow.put("input_params", input_params);
                // Device details come from ActivityManager.mainActivity, a static reference, not
                // from this adapter's context.
                eachRow.put("device_details", ModuleClass.getDeviceDetailsJSON(ActivityManager.mainActivity));

                json = JSONParser.makeJsonRequest(eachRow.toString(), "https://media.example/userbooks/checkifmediaavailable.php");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return json.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any branch, so the spinner never stays over the choice dialog or
            // the error dialog.
            pDialog.dismiss();

            try {
                // A body that is not JSON, or that has no status.code, throws JSONException and
                // goes to the catch branch below.
                JSONObject json = new JSONObject(result);

                int statusCode = json.getJSONObject("status").getInt("code");
                // Code 200 means a server copy exists, and then result must carry both updated_on
                // and book_path or the catch branch runs. Any other code opens the local PDF at
                // once.
                if (statusCode == 200) {
                    bookUpdatedOn = json.getJSONObject("result").getString("updated_on");

                    final String bookPathOnServer = json.getJSONObject("result").getString("book_path");

                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setTitle("Teachings of Swami Dayananda");
                    builder.setCancelable(false);
                    builder.setMessage("There is a custom version of this eBook available on the app server, and the option of downloading this saved custom version. \n\nAn important point to note is  that only one custom version of each eBook can be saved on the app server. \n\nIf you prefer to open a new version of this eBook, instead of downloading the older version, the option will be to save only one of the two eBook versions on the server as your custom eBook backup.");

                    AlertDialog alertDialog = builder.create();
                    // The negative button keeps the local copy and opens it as it is.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Open new eBook", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openBookToRead(currentBookID, currentBookTitle);
                        }
                    });
                    // The positive button uses the longer DownloadBook constructor, which adds the
                    // server path and the saved update date to the usual arguments. When offline
                    // it only shows the toast and opens nothing.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Open eBook from Server", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ModuleClass.isInternetOn) {
                                DownloadBook downloadTask = new DownloadBook(currentBookID, ModuleClass.mediaFolderPath, currentBookID, ModuleClass.Book_Ext, con, handler, null, cProgress, shadowView, bookPathOnServer, bookUpdatedOn, currentBookTitle);
                                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            }
                            else {
                                Toast.makeText(con, "Check you internet connection and try again....", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    alertDialog.show();

                }
                else {
                    openBookToRead(currentBookID, currentBookTitle);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                openBookToRead(currentBookID, currentBookTitle);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                //No button clicked

                                dialog.dismiss();

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setTitle(con.getResources().getString(com.imagezoom.R.string.app_name));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);

                builder.setMessage("Error getting information from server... \n\nDo you want to open the offline version... \n\nPlease do not store this version on server while closing if you want to use the server version next time...").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        }
    }

    /**
     * Opens mediaFolderPath/<fileName>.pdf in MuPDFActivity. It is called directly for a local
     * read and from PostToServerAsyncTask's local, non-200 and error paths. It does not check that
     * the file exists.
     */
    private void openBookToRead(String fileName, String bookTitle) {

        final String bookPath = ModuleClass.mediaFolderPath + "/" + fileName + ".pdf";


        // Uri.parse on a plain path gives a URI with no scheme whose path is the file path. The
        // reader gets it as the ACTION_VIEW data along with bookId and bookTitle extras.
        Uri uri = Uri.parse(bookPath);
        Intent intent = new Intent(con, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        intent.putExtra("bookId", fileName);
        intent.putExtra("bookTitle", bookTitle);

        con.startActivity(intent);
    }
}
