package com.gallanor.teachingsofswamidayananda;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gallanor.utils.ConnectionDetector;
import com.gallanor.utils.DownloadFileFTP;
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

/**
 * Started service that logs in to the FTP server, lists sourcePath and copies each listed file
 * into destPath. onStartCommand hands the download to downloadThread, which runs the run method.
 */
public class DownloadQuote extends Service implements Runnable
{
	public static DownloadQuote dq;

	private boolean downloadStart;

	private String[] userInfo;
	private Thread downloadThread;

	FTPClient client;
	private boolean success;
	private String[] serverInfo;
	long freeSpace = 0;
	boolean storageFull = false;

	ConnectionDetector cd;

	String sourcePath, destPath;

	FTPFile[] files;

	private boolean isImageDownloadSuccessfully = false;

	public static final String SRC_PATH = "srcPath";

	public static final String DEST_PATH = "destPath";

	public static boolean flag = false;

	public DownloadQuote()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		freeSpace = DownloadFileFTP.getAvailableSpaceInKB();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Get the Path of the Directory in String
		sourcePath = intent.getStringExtra(SRC_PATH);
		destPath = intent.getStringExtra(DEST_PATH);

		Log.v("Notification", "service start");

		downloadThread = new Thread(this);
		downloadThread.start();

		// Restarted after the process was killed, the service gets this intent again, never null.
		return START_REDELIVER_INTENT;
	}

	public void chkConnAndDownload()
	{
				ModuleClass.loaddataFile(this);
				serverInfo = ModuleClass.dPreferences.getServerInfo();
				userInfo = ModuleClass.dPreferences.getUserInfo();
			    client = new FTPClient();

			    try 
			    {
			        // Port 21 is the standard FTP control port. A failed connect or login ends the
			        // download before the listing.
			        client.connect(serverInfo[0],FTP.DEFAULT_PORT);
			        if (!client.login(userInfo[0], userInfo[1]))
			        {
			        	client.disconnect();
			        	return;
			        }

			        // Switch to Passive mode
			        client.enterLocalPassiveMode();

			        //Set file type to binary
			        client.setFileType(FTP.BINARY_FILE_TYPE);
			    } 
			    catch (SocketException e)
			    {
			        e.printStackTrace();
			        return;
			    } 
			    catch (IOException e)
			    {
			        e.printStackTrace();
			        return;
			    }
			    downloadStart=true;
			    
			    try 
			    {
			    	files = client.listFiles(sourcePath);
			        
			    	if(files.length>0)
			    	{
			    		success = true;
			    		for(int i=0;i<files.length;i++)
			    		{
				    		// Skips "." and "..", and any name whose resolved local path falls
				    		// outside destPath, such as "../x".
				    		if(!files[i].getName().equalsIgnoreCase(".") && !files[i].getName().equalsIgnoreCase("..")
				    				&& isInsideFolder(destPath, new File(destPath+"/"+files[i].getName())))
				    		{
				    			success &= downloadImage("/production/quote_images/"+files[i].getName(), destPath+"/"+files[i].getName());
				    		}
				    		else
				    		{
				    			Log.v("Notification","Files name on server not dowload :"+files[i].getName());
				    		}
			    		}
			    		// Set only when every downloadImage call succeeded. This clears the update
			    		// flag and stores the server's update date.
			    		if(success)
			    		{
			    			isImageDownloadSuccessfully = true;
	    					ModuleClass.isQuoteUpdationRequired = false;
	    					ModuleClass.setLastQuoteUpdateDate(this, LaunchActivity.getResponseUpdateDate("https://content.example/getQuoteUpdateDate.php"));
			    		}
			    	}
			    	client.disconnect();
			    	}
			    catch (IOException e) 
			    {
			        e.printStackTrace();
			    }
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links. The base always ends in a
	 * separator, so "/data/q2/a.jpg" is not taken as inside "/data/q".
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException
	{
		String base = new File(folder + "/").getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns true only when retrieveFile reports success. Returns false when space is short or
	 * anything throws.
	 */
	private boolean downloadImage(String remoteFile, String destFile)
	{
		OutputStream outputStream=null;
		boolean success = false;
		
		try
		{
			freeSpace = DownloadFileFTP.getAvailableSpaceInKB();		
			int downloadFileSize = DownloadFileFTP.getFileSize(client, remoteFile);
			// Both sides are in KB, and the byte size is divided as an integer: 5000 bytes gives 4
			// KB. The download is refused when free space is at or below that.
			if(freeSpace<=(downloadFileSize/1024))
			{
				// Toasts must be shown from the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DownloadQuote.this, "Please delete some item to Free space", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			else
			{
				File downloadFile = new File(destFile);
				outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));

				// 1048576 bytes = 1024 × 1024, a 1 MB transfer buffer.
				client.setBufferSize(1048576);
				success = client.retrieveFile(remoteFile, outputStream);
				if(success)
					Log.v("Notification", "Image download successfully......");
				else
					Log.v("Notification", "Image not downloaded ");

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			// The stream is closed even when retrieveFile throws, so the file handle is released.
			if(outputStream !=null)
			{
				try
				{
					outputStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void run() {
		chkConnAndDownload();

		// The service stops itself only when every listed file was downloaded. On an empty
		// listing or a failed download it stays started.
		if (isImageDownloadSuccessfully)
		{
			Log.v("Notification", "service stop");
			if (downloadThread != null)
				downloadThread.interrupt();
			stopSelf();
		}
	}

}
