/*
 * Downloads one book or media file from an FTP server into a local folder as an AsyncTask, and
 * reports the outcome on screen and to the caller. onPreExecute records free storage in KB and
 * shows the shared loading dialog. doInBackground builds the server path, logs in, checks the
 * remote size against free space and streams the file. Along the way it sets the success,
 * isStorageFull, fileNotFound and isErrorOccur flags. Percentages travel through publishProgress
 * to onProgressUpdate, and UIHandler messages swap the dialog for the circular bar. onPostExecute
 * reads the flags to record an update date, open the viewer, notify the caller or show a failure
 * toast.
 */
package com.gallanor.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.teachingsofswamidayananda.AsyncResponse;
import com.gallanor.teachingsofswamidayananda.MyProgressDialog;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.CircularProgressBar;
import com.gallanor.utils.ConnectionDetector;
import com.gallanor.utils.ModuleClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DownloadBook extends AsyncTask<String, String, Long> {

    private String bookId, destPath, destName;
    private Context currentActivity;
    private boolean downloadStart;
    /**
     * Remote size in bytes as reported by getFileSize; zero means the path did not resolve to
     * exactly one regular file.
     */
    int fileSize = 0;
    private boolean isStorageFull = false;
    /**
     * Created with the field initialisers, so it is bound to the looper of the thread that
     * constructs the task; doInBackground posts to it so that the dialog and progress views change
     * on that thread.
     */
    private UIHandler handler = new UIHandler();
    private boolean fileNotFound = false;
    private boolean isErrorOccur = false;
    /**
     * Empty unless the second constructor supplies a path; when set, the file is fetched from
     * under userbooks/ instead of an id-derived path, and the caller is told updated_book rather
     * than update_button.
     */
    private String filePathOnServer = "";
    /**
     * A non-empty value is stored as the update date on success and also makes onPostExecute open
     * the viewer on the new file.
     */
    private String bookUpdatedOn = "";
    private String bookTitle = "";

    private CircularProgressBar cProgress;
    private View shadowView;
    Handler msgHandler;
    AsyncResponse response;

    ConnectionDetector cd;

    private String[] serverInfo;
    private String srcFileSpec;
    private String[] userInfo;
    FTPClient client;
    /**
     * Becomes true only when completePendingCommand confirms the transfer; onPostExecute takes its
     * success branch on this flag alone.
     */
    boolean success;
    /**
     * Free external storage in KB, sampled once in onPreExecute before the background work starts.
     */
    long freeSpaceMemory;
    private String ext;

    @Override
    protected void onPreExecute() {
        freeSpaceMemory = getAvailableSpaceInKB();
        ModuleClass.pDialog = new MyProgressDialog(currentActivity, R.drawable.loading_black, Gravity.CENTER_HORIZONTAL);
        ModuleClass.pDialog.show();
        super.onPreExecute();
    }

    /**
     * Leaves filePathOnServer and bookUpdatedOn empty, so the source path is derived from the id
     * and no viewer is opened after the download.
     */
    public DownloadBook(String dbId, String dPath, String dName,
                        String fileExt, Context ctx, Handler msgHandler,
                        AsyncResponse asyncResponse, CircularProgressBar cProgressBar,
                        View shadowV, String bTitle) {
        this.bookId = dbId;
        this.destPath = dPath;
        // The extension is appended to the local name, so dName B12 with fileExt .pdf is saved as
        // B12.pdf.
        this.destName = dName + fileExt;
        this.ext = fileExt;
        this.currentActivity = ctx;
        this.downloadStart = false;
        this.msgHandler = msgHandler;
        response = asyncResponse;
        cd = new ConnectionDetector(ctx);
        cProgress = cProgressBar;
        shadowView = shadowV;
        bookTitle = bTitle;
    }

    public DownloadBook(String dbId, String dPath, String dName,
                        String fileExt, Context ctx, Handler msgHandler,
                        AsyncResponse asyncResponse, CircularProgressBar cProgressBar,
                        View shadowV, String filePath, String updatedOn, String bTitle) {
        this.bookId = dbId;
        this.destPath = dPath;
        this.destName = dName + fileExt;
        this.ext = fileExt;
        this.currentActivity = ctx;
        this.downloadStart = false;
        this.msgHandler = msgHandler;
        response = asyncResponse;
        cd = new ConnectionDetector(ctx);
        cProgress = cProgressBar;
        shadowView = shadowV;
        filePathOnServer = filePath;
        bookUpdatedOn = updatedOn;
        bookTitle = bTitle;
    }

    @Override
    protected Long doInBackground(final String... params) {
        try {
            long dFileSize;
            // Preferences are loaded first; serverInfo[0] is used as the host, and userInfo[0] and
            // userInfo[1] as the name and password for the FTP login.
            ModuleClass.loaddataFile(currentActivity);
            serverInfo = ModuleClass.dPreferences.getServerInfo();
            userInfo = ModuleClass.dPreferences.getUserInfo();

            // Without an explicit server path the source is chosen by extension: a .pdf comes from
            // the media folder when the id starts with M and from the book folder otherwise, .mp3
            // and .mp4 always come from the media folder, and any other extension leaves
            // srcFileSpec unset.
            if (filePathOnServer.equals("")) {
                if (".pdf".equalsIgnoreCase(ext)) {
                    if (bookId.startsWith("M")) {
                        srcFileSpec = ModuleClass.mediaFilePath + bookId + ext;
                    } else {
                        srcFileSpec = ModuleClass.bookFilePath + bookId + ext;
                    }
                } else if (".mp3".equalsIgnoreCase(ext) || ".mp4".equalsIgnoreCase(ext)) {
                    srcFileSpec = ModuleClass.mediaFilePath + bookId + ext;
                }
                Log.v("Notification", "file path:" + srcFileSpec);
            } else {
                srcFileSpec = "userbooks/" + filePathOnServer;
            }

            Log.v("Notification", "Serverinfo : " + serverInfo[0] + "Login info : " + userInfo[0]);
            client = new FTPClient();
            try {
                // Both timeouts are 30 seconds given in milliseconds, bounding the connect and
                // later socket waits.
                client.setConnectTimeout(30 * 1000);
                client.setDefaultTimeout(30 * 1000);
                client.connect(serverInfo[0], FTP.DEFAULT_PORT);
                isErrorOccur = !client.login(userInfo[0], userInfo[1]);
                client.enterLocalPassiveMode();
                // Binary type keeps the file's bytes unchanged in transit, and passive mode has
                // the client open the data connection.
                client.setFileType(FTP.BINARY_FILE_TYPE);
            } catch (SocketException e) {
                isErrorOccur = true;
                e.printStackTrace();
            } catch (IOException e) {
                isErrorOccur = true;
                e.printStackTrace();
            }
            // A connect failure or a rejected login skips the whole transfer block, and
            // onPostExecute then reports a failed download.
            downloadStart = !isErrorOccur;

            Log.v("Notification", "Download Start");
            Log.v("Notification", "destPath " + destPath);
            if (downloadStart) {
                File file = new File(destPath + "/" + destName);
                OutputStream output = null;
                InputStream inputStream = null;

                try {
                    fileSize = getFileSize(client, srcFileSpec);
                    Log.v("Notification", "Filesize " + fileSize);
                    Log.v("Notification", "Free memory : " + freeSpaceMemory);
                    dFileSize = fileSize;
                    // Free space is in KB, so the byte size is divided by 1024: a 5,242,880-byte
                    // file needs more than 5,120 KB free, and exactly equal space counts as full.
                    if (dFileSize > 0) {
                        if (freeSpaceMemory <= (dFileSize / 1024)) {
                            isStorageFull = true;
                            // On this path and on the not-found path the dialog is dismissed here,
                            // because onPostExecute only shows a toast for these two cases.
                            ModuleClass.pDialog.dismiss();
                        } else {
                            Log.v("Notification", "Source file path : " + srcFileSpec);
                            Log.v("Notification", "dest file path : " + file);
                            output = new BufferedOutputStream(new FileOutputStream(file));

                            // A null stream means the server refused the retrieve; the exception
                            // sends control to the IOException catch, which flags an error.
                            inputStream = client.retrieveFileStream(srcFileSpec);
                            if (inputStream == null) {
                                throw new IOException("No data stream: " + client.getReplyString());
                            }
                            byte[] bytesIn = new byte[1024];
                            int read = 0;
                            long total = 0;

                            // These two messages hand the display over from the loading dialog to
                            // the circular bar before the first progress update arrives.
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.obj = "hide_loading_progress";
                                handler.sendMessage(msg);
                            }

                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.obj = "show_circular_progress";
                                handler.sendMessage(msg);
                            }

                            while ((read = inputStream.read(bytesIn)) != -1) {
                                total = total + read;
                                // Integer percentage of bytes received, with fileSize known to be
                                // positive here; 512 of 2048 bytes gives 25, and the final chunk
                                // gives 100.
                                String prog = total * 100 / fileSize + "";
                                publishProgress(prog);
                                output.write(bytesIn, 0, read);
                            }

                            // Must come after the stream is fully read, since it reads the
                            // server's final reply; it is the only place success can become true.
                            success = client.completePendingCommand();

                            if (success) {
                                Log.v("Notification", "File retrieve success");
                            } else {
                                Log.v("Notification", "File not retrieve success");
                            }
                        }
                    } else {

                        fileNotFound = true;
                        ModuleClass.pDialog.dismiss();
                    }
                } catch (IOException e) {
                    isErrorOccur = true;
                    e.printStackTrace();
                } finally {
                    // Closing flushes the buffered output, so a failed close also counts as an
                    // unsuccessful download.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        success = false;
                        e.printStackTrace();
                    }
                    // a transfer that did not complete leaves no partial book behind
                    if (output != null && !success) {
                        // The error flag makes onPostExecute show the failure toast and hide the
                        // progress views.
                        isErrorOccur = true;
                        file.delete();
                    }
                }

            }
        } catch (Exception e) {
            // Any other exception, including non-IO ones from getFileSize, is treated as a failed
            // download.
            isErrorOccur = true;
            ModuleClass.pDialog.dismiss();
            e.printStackTrace();
        } finally {
            try {
                // The connection is closed whether or not the transfer succeeded.
                if (client != null) {
                    client.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result carries nothing; onPostExecute works only from the flags set above.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        Log.v("Notification", "Progress : " + values[0]);
        // Runs on the UI thread and turns the percentage string back into the bar's progress
        // value.
        cProgress.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(Long result) {
        if (success) {
            if (currentActivity != null && ModuleClass.pDialog != null) {
                if (ModuleClass.pDialog.isShowing()) {
                    ModuleClass.pDialog.dismiss();
                }
            }

            if (cProgress != null) {
                cProgress.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
            // The update date is stored by id prefix, B for books and M for media, falling back to
            // the default date when none was supplied; ids with any other prefix store nothing.
            if (bookId.startsWith("B")) {
                if (!bookUpdatedOn.equals("")) {
                    ModuleClass.setBookUpdateDate(currentActivity, bookUpdatedOn, bookId);
                } else {
                    ModuleClass.setBookUpdateDate(currentActivity, ModuleClass.defaultBookUpdateDate, bookId);
                }
            } else if (bookId.startsWith("M")) {
                if (!bookUpdatedOn.equals("")) {
                    ModuleClass.setMediaUpdateDate(currentActivity, bookUpdatedOn, bookId);
                } else {
                    ModuleClass.setMediaUpdateDate(currentActivity, ModuleClass.defaultBookUpdateDate, bookId);
                }
            }

            // Only a download with a known update date opens the viewer, passing it the local
            // file, the id and the title.
            if (!bookUpdatedOn.equals("")) {
                Uri uri = Uri.parse(destPath + "/" + destName);
                Intent intent = new Intent(currentActivity, MuPDFActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookTitle", bookTitle);
                currentActivity.startActivity(intent);
            }

            // Callers with a handler get update_button for an id-derived download or updated_book
            // for a server-path one; the AsyncResponse callback is used only when no handler was
            // given.
            if (msgHandler != null && filePathOnServer.equals("")) {
                Message msg = msgHandler.obtainMessage();
                msg.obj = "update_button";
                msgHandler.sendMessage(msg);
            } else if (msgHandler != null && !filePathOnServer.equals("")) {
                Message msg = msgHandler.obtainMessage();
                msg.obj = "updated_book";
                msgHandler.sendMessage(msg);
            } else if (response != null) {
                response.processFinish(success);
            }
        } else {
            // The failure messages are checked in this order, so a storage shortfall wins over the
            // other flags; only the general error case also clears the dialog and progress views
            // here.
            if (isStorageFull) {
                Toast.makeText(currentActivity, "Storage is full delete some item to doqnload", Toast.LENGTH_SHORT).show();
            } else if (fileNotFound) {
                Toast.makeText(currentActivity, "File not found please try again later....", Toast.LENGTH_SHORT).show();
            } else if (isErrorOccur) {
                Toast.makeText(currentActivity, "Download failed please try again later....", Toast.LENGTH_SHORT).show();
                if (currentActivity != null && ModuleClass.pDialog != null) {
                    if (ModuleClass.pDialog.isShowing()) {
                        ModuleClass.pDialog.dismiss();
                    }
                }

                if (cProgress != null) {
                    cProgress.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                }
            }
        }

        super.onPostExecute(result);
    }

    private int getFileSize(FTPClient ftpClient, String filePath)
            throws Exception {
        int size = 0;
        FTPFile[] files = ftpClient.listFiles(filePath);
        // Returns the size only when the listing holds exactly one regular file; a missing path,
        // an empty listing or a directory yields 0, which doInBackground reports as file not
        // found.
        if (files.length == 1 && files[0].isFile()) {
            size = (int) files[0].getSize();
        }
        return size;
    }

    /**
     * Handles the two string commands posted from doInBackground; any other text changes nothing.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;

            if (message.equalsIgnoreCase("hide_loading_progress")) {
                ModuleClass.pDialog.hide();
            } else if (message.equalsIgnoreCase("show_circular_progress")) {
                cProgress.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
            }

            super.handleMessage(msg);
        }
    }

    public static long getAvailableSpaceInKB() {
        final long SIZE_KB = 1024L;
        long availableSpace = -1L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Multiplies available blocks by block size as longs and then converts to KB: 1,000 blocks
        // of 4,096 bytes give 4,096,000 bytes, returned as 4,000.
        availableSpace = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();
        return availableSpace / SIZE_KB;
    }
}
