/*
 * Downloads quote images from an FTP server into a local folder in the background. doInBackground
 * reads the host and credentials from ModuleClass.dPreferences, logs in, lists sourcePath and
 * fetches each listed file into destPath through downloadImage, which checks free space before
 * writing. On full success it sets isImageDownloadSuccessfully, clears
 * ModuleClass.isQuoteUpdationRequired and stores the last update date; the Long result is always
 * null, so callers read those flags instead. onPostExecute only logs the images found in the
 * display folder.
 */
package com.gallanor.teachingsofswamidayananda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gallanor.utils.ConnectionDetector;
import com.gallanor.utils.DownloadFileFTP;
import com.gallanor.utils.ImageManager;
import com.gallanor.utils.ModuleClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class QuoteDownloadTask extends AsyncTask<String, Integer, Long>
{
    /**
     * Index 0 is used as the FTP host name.
     */
    private String[] serverInfo;
    /**
     * Indexes 0 and 1 are passed to login as user name and password.
     */
    private String[] userInfo;
    FTPClient client;
    String destPath;
    /**
     * Set to true when a non-empty listing starts, then ANDed with each file's download result.
     */
    private boolean success;
    ConnectionDetector cd;
    private boolean downloadStart;
    FTPFile[] files;
    String sourcePath;
    Context mContext;
    /**
     * Last value from getAvailableSpaceInKB, refreshed before each file.
     */
    long freeSpace=0;
    boolean storageFull=false;
    public boolean isImageDownloadSuccessfully=false;

    public QuoteDownloadTask(String sourcePath, String destPath,Context context)
    {
        ModuleClass.loaddataFile(context);
        this.sourcePath=sourcePath;
        this.destPath=destPath;
        this.mContext=context;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(String... args)
    {
        // Reloads the data file on the worker thread right before dPreferences is read; the
        // constructor also loads it on the calling thread.
        ModuleClass.loaddataFile(mContext);
        serverInfo= ModuleClass.dPreferences.getServerInfo();
        userInfo=ModuleClass.dPreferences.getUserInfo();

        client = new FTPClient();

        try
        {
            // Connects on FTP.DEFAULT_PORT; a socket or I/O failure ends the task with no flags
            // changed.
            client.connect(this.serverInfo[0], FTP.DEFAULT_PORT );

            // A rejected login disconnects before returning, leaving every flag untouched.
            if (!client.login(this.userInfo[0], this.userInfo[1]))
            {
                client.disconnect();
                return null;
            }
            // Passive mode has the client open the data connections, and binary type keeps image
            // bytes unchanged in transfer.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);

        }
        catch (SocketException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        this.downloadStart = true;

        try
        {
            this.files = client.listFiles(sourcePath);
            // An empty listing leaves success and all update flags unchanged.
            if (files.length > 0)
            {
                // Download every file of the directory except "." and ".."; the update counts as done
                // only when every download succeeded
                success = true;
                for (int i = 0; i < files.length; i++)
                {
                    // Besides skipping . and .., a name is used only if destPath/name resolves
                    // inside destPath; a name such as ../x resolves outside and is skipped.
                    if ((!files[i].getName().equalsIgnoreCase(".")) &&  (!files[i].getName().equalsIgnoreCase(".."))
                            && isInsideFolder(destPath, destPath + "/" + files[i].getName()))
                    {
                        // &= does not short-circuit, so later files are still fetched after one
                        // fails, while a single false keeps success false.
                        success &= downloadImage("/production/quote_images/"+ files[i].getName(), destPath + "/" + files[i].getName());
                    }
                    else
                    {
                        Log.v("Notification","Files name on server not download :"+ files[i].getName());
                    }
                }

                if (success)
                {
                    isImageDownloadSuccessfully=true;
                    ModuleClass.isQuoteUpdationRequired=false;
                    // The date is fetched and stored only at this point, after every listed image
                    // has arrived.
                    ModuleClass.setLastQuoteUpdateDate(mContext,LaunchActivity.getResponseUpdateDate("https://updates.example/getQuoteUpdateDate.php"));
                }
            }
            client.disconnect();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;

    }


    @Override
    protected void onPostExecute(Long result)
    {

        Log.v("Notification","On post execute : image downloaded success");



        // Lists the display quote folder for logging only; nothing here reads the list or
        // isImageDownloadSuccessfully.
        ImageManager imgManager=new ImageManager(ModuleClass.displayQuoteFolderPath);
        Log.v("Notification","Total Quote files :path "+ModuleClass.displayQuoteFolderPath+" List "+imgManager.getImageList());

        super.onPostExecute(result);
    }


    /**
     * Resolves both paths with getCanonicalPath, which removes . and .. segments, then checks the
     * target starts with the folder plus a separator. For folder /q and name ../etc the target
     * /etc fails; /q/a.png passes. The added separator stops /q2/a.png from counting as inside /q.
     * Any I/O error counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private boolean downloadImage(String serverFileName, String locFileName)
    {
        OutputStream output = null;
        boolean isDownload = false;

        try
        {
            // Measured per file because earlier downloads in the same run use up space.
            freeSpace = DownloadFileFTP.getAvailableSpaceInKB();

            int size = DownloadFileFTP.getFileSize(client, serverFileName);

            // Dividing by 1024 compares in KB like freeSpace, with integer division: a 1500-byte
            // file counts as 1 KB, so 2 KB free passes. When space is short nothing is written and
            // the method returns false.
            if (freeSpace>(size/1024))
            {
                File downloadFile = new File(locFileName);
                // Creating the FileOutputStream creates or truncates the local file before the
                // transfer starts.
                output = new BufferedOutputStream(new FileOutputStream(downloadFile));

                isDownload = client.retrieveFile(serverFileName, output);

                if(isDownload)
                {
                    Log.v("Notification","Image download successfully......");
                }
                else
                {
                    Log.v("Notification","Image not downloaded ");
                }
            }
            else
            {
                // Toasts must be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Please delete some item to Free space", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closed whenever it was opened, which also flushes the buffered bytes into the file.
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return isDownload;
    }
}
