/*
 * Runs a book-catalogue update as an AsyncTask: on a background thread it logs in to an FTP server
 * with stored credentials, downloads an XML file to a local path, and applies the book, media and
 * related-book statements that DataBaseBookUpdation builds from it to the SQLite database. Outcome
 * flags (downloadStart, success, storageFull, isFileNotFound) are set in doInBackground and read
 * by onPostExecute, which chooses a toast and a branch. Free space is measured in onPreExecute and
 * compared, in KB, with the remote file size. Each branch of onPostExecute ends by starting
 * MainActivity with the accumulated runningLog and finishing the LaunchActivity.
 */
package com.gallanor.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.gallanor.teachingsofswamidayananda.LaunchActivity;
import com.gallanor.teachingsofswamidayananda.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DownloadFileFTP extends AsyncTask<String, Integer, Void> {
	private static final String TAG = "DownloadFileFTP";
	private ProgressDialog pDialog;
	private String xmlFileName;
	private LaunchActivity pContext;
	private String destPath;
	private String destName;
	FTPFile files[];
	private String srcFileSpec;
	private String[] serverInfo, userInfo;
	/**
	 * Result of retrieving the XML file only; PDF downloads keep their own local result.
	 */
	private boolean success;
	FTPClient client;
	SQLiteDatabase database;
	ConnectionDetector cd;
	/**
	 * True only after the FTP login returns true; a connect failure or exception leaves it false.
	 */
	private boolean downloadStart;
	/**
	 * Size in bytes of the remote XML file, or 0 when getFileSize finds no single regular file at
	 * the path.
	 */
	int fileSize = 0;
	private boolean isFileNotFound = false;
	boolean storageFull = false;
	/**
	 * Free external storage in KB. It stays 0 if onPreExecute fails, and then any positive file
	 * size counts as storage full.
	 */
	long freeSpaceMemory;
	/**
	 * Saved as the last book update date only when onPostExecute reaches its success branch.
	 */
	String currentUpdateDate;

	/**
	 * Text log that collects the outcome of each database statement and error, passed on to
	 * MainActivity as the RUNNING_LOG extra.
	 */
	String runningLog;

	public DownloadFileFTP(String xmlFileName, String destPath, String destName,
			String currentUpdate, LaunchActivity context, String runningLog) {
		this.xmlFileName = xmlFileName;
		this.destPath = destPath;
		this.destName = destName;
		this.pContext = context;
		cd = new ConnectionDetector(pContext);
		downloadStart = false;
		// The database handle is taken once here and then used from the background thread.
		database = ModuleClass.getDatabase(pContext);
		this.currentUpdateDate = currentUpdate;
		this.runningLog = runningLog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Measured on the UI thread before doInBackground starts, then compared there with the
			// remote file size.
			freeSpaceMemory = getAvailableSpaceInKB();
			Log.v("Notification", "Free space in memory : " + freeSpaceMemory);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(pContext,
					"Something went wrong please try after sometime or restart app",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Void doInBackground(String... f_url) {

		try {
			// Loads stored preferences so serverInfo and userInfo are filled before use: index 0
			// of serverInfo is the host, and userInfo holds the user name and password.
			ModuleClass.loaddataFile(pContext);
			serverInfo = ModuleClass.dPreferences.getServerInfo();
			userInfo = ModuleClass.dPreferences.getUserInfo();
			srcFileSpec = "/production/xmls/" + xmlFileName;

			Log.v("Notification", "Serverinfo : " + serverInfo[0]
					+ "Login info : " + userInfo[0]);

			client = new FTPClient();
			try {

				// A 30 second connect timeout (1000 * 30 ms).
				client.setConnectTimeout(1000 * 30);
				client.connect(serverInfo[0], FTP.DEFAULT_PORT);
				downloadStart = client.login(userInfo[0], userInfo[1]);
				// Passive mode lets the client open the data connections; binary type transfers
				// the file bytes unchanged.
				client.enterLocalPassiveMode();
				client.setFileType(FTP.BINARY_FILE_TYPE);

			} catch (SocketException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Connection errors and a rejected login are shown in onPostExecute; no download is attempted
			if (!downloadStart && client.isConnected())
				client.disconnect();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		if (downloadStart) {
			Log.v("Notification", "Download Start");
			Log.v("Notification", "destPath " + destPath);
			File localFile = new File(destPath + "/" + destName);
			try {
				// The old local copy is removed first, so nothing from an earlier run is parsed if
				// this transfer fails.
				if (localFile.exists())
					localFile.delete();
				localFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			OutputStream output = null;
			try {

				fileSize = getFileSize(client, srcFileSpec);
				Log.v("Notification", "Filesize " + fileSize);
				Log.v("Notification", "Free memory : " + freeSpaceMemory);
				if (fileSize <= 0) {
					isFileNotFound = true;
				} else {
					// Integer division truncates bytes to KB: a 5000-byte file gives 4, so at
					// least 5 KB must be free to continue.
					if (freeSpaceMemory <= (fileSize / 1024)) {
						storageFull = true;
						client.disconnect();
						if (pDialog != null) {
							pDialog.dismiss();
						}
					} else {

						Log.v("Notification", "Path to save : " + localFile);
						Log.v("Notification", "Source file path : "
								+ srcFileSpec);

						output = new BufferedOutputStream(
								new FileOutputStream(localFile));
						// ///Downloading XML for this update check time.
						try {
							// retrieveFile streams into the buffered output. It is closed at once
							// so the whole file is on disk before it is parsed; the finally block
							// closes it again.
							success = client.retrieveFile(srcFileSpec, output);
							output.close();

							if (success) {
								Log.v("Notification", "File retrieve success");
							} else {
								Log.v("Notification", "File not retrieve success");
							}
						} catch (Exception e) {
							// A failed transfer leaves success false, so the partial file is not imported below
						}
						// Importing xml and inserting in database.
						if (success && localFile.exists()) {
							Log.v("Notification", "File exist.......");

							// Importing the xml

							DataBaseBookUpdation dbUpdation = new DataBaseBookUpdation(
									localFile);
							Log.v("XML Notification",
									"dbUpdation.getBookUpdationCount() : "
											+ dbUpdation.getBookUpdationCount());
							runningLog += "dbUpdation.getBookUpdationCount() : "
									+ dbUpdation.getBookUpdationCount()
									+ "\n\n";

							// Each book id found in the XML is either updated or inserted,
							// followed by its media, related books and optional PDF.
							if (dbUpdation.getBookUpdationCount() > 0) {
								String bookIds[] = dbUpdation.getBookID();
								for (int i = 0; i < bookIds.length; i++) {
									Log.v("XML Notification", "bookIds[i] : "
											+ bookIds[i]);
									runningLog += "bookIds[i] : " + bookIds[i]
											+ "\n\n";

									// Chooses UPDATE when the book id already exists in the
									// database, and INSERT otherwise.
									if (ModuleClass
											.isBookIdAvailable(bookIds[i])) {
										Log.v("XML Notification",
												"Book ID Available...");
										runningLog += bookIds[i]
												+ " ===> "
												+ "Book ID Available... UPDATE..."
												+ "\n\n";

										String bookUpdateQuery = dbUpdation
												.getUpdateQueryByBookId(bookIds[i]);
										// SQL errors are caught per statement and logged, so one
										// failing book does not stop the rest of the loop.
										try {
											database.execSQL(bookUpdateQuery);
											Log.v("Notification",
													"Updation Successfully bookid : "
															+ bookIds[i]);
											runningLog += "Updation Successful bookid : "
													+ bookIds[i] + "\n\n";

										} catch (SQLException e) {
											Log.v("Notification",
													"Updation FAILED bookid : "
															+ bookIds[i]);
											runningLog += "Updation FAILED bookid : "
													+ bookIds[i] + "\n\n";
											runningLog += "Updation Error : "
													+ e.toString() + "\n\n";

										}

										// Cached cover images of an updated book are removed
										File file = new File(
												ModuleClass.imageFolderPath
														+ ModuleClass
																.getImageUrl(
																		pContext,
																		bookIds[i]));
										// Deletion happens only when the canonical path stays
										// inside the image folder, so a URL containing ".." cannot
										// remove a file elsewhere.
										if (file.exists()
												&& isInsideFolder(
														ModuleClass.imageFolderPath,
														file)) {
											file.delete();
										}
										// The back cover is cleared only when the XML marks the
										// book as having a back image.
										if (dbUpdation.isBackImage(bookIds[i])) {
											File backfile = new File(
													ModuleClass.imageFolderPath
															+ ModuleClass
																	.getBackImageUrl(
																			pContext,
																			bookIds[i]));
											if (backfile.exists()
													&& isInsideFolder(
															ModuleClass.imageFolderPath,
															backfile)) {
												backfile.delete();
											}

										}
									} else {
										// New entery should be added
										Log.v("XML Notification",
												"Book ID NOT Available...");

										runningLog += bookIds[i]
												+ " ===> "
												+ "Book ID NOT Available... INSERT..."
												+ "\n\n";

										String insertBookQueryByBookId = dbUpdation
												.getInsertQueryByBookId(bookIds[i]);

										// ///For insertion entery in database
										try {
											database.execSQL(insertBookQueryByBookId);
											Log.v("Notification",
													"Insertion Successfully bookid : "
															+ bookIds[i]);
											runningLog += "Insertion Successful bookid : "
													+ bookIds[i] + "\n\n";
										} catch (SQLException e) {
											Log.v("Notification",
													"Insertion FAILED bookid : "
															+ bookIds[i]);
											runningLog += "Insertion FAILED bookid : "
													+ bookIds[i] + "\n\n";
											runningLog += "Insertion Error : "
													+ e.toString() + "\n\n";
										}

									}

									// //////////////////////////Update Media
									// File/////////////////////////////////
									String mediaIds[] = dbUpdation
											.getMediaIds(bookIds[i]);
									if (mediaIds.length > 0) {
										String mediaInsertQueryArray[] = dbUpdation
												.getMediaInsertQueryByBookId(bookIds[i]);
										String mediaUpdateQueryArray[] = dbUpdation
												.getMediaUpdateQueryByBookId(bookIds[i]);
										for (int j = 0; j < mediaIds.length; j++) {
											// Picks the update or insert statement for each media
											// id by whether that id is already stored.
											if (ModuleClass
													.isMediaIdAvailable(mediaIds[j])) {

												try {
													database.execSQL(mediaUpdateQueryArray[j]);
													Log.v("Notification",
															"Updation Successfully mediaId : "
																	+ mediaIds[j]);
													runningLog += "Updation Successful mediaId : "
															+ mediaIds[j]
															+ "\n\n";
												} catch (SQLException e) {
													Log.v("Notification",
															"Updation FAILED mediaId : "
																	+ mediaIds[j]);
													runningLog += "Updation FAILED mediaId : "
															+ mediaIds[j]
															+ "\n\n";
													runningLog += "Updation Error : "
															+ e.toString()
															+ "\n\n";
												}
											} else {

												// ////Inserting Media Entry
												try {
													database.execSQL(mediaInsertQueryArray[j]);
													Log.v("Notification",
															"Insertion Successfully mediaId : "
																	+ mediaIds[j]);
													runningLog += "Insertion Successful mediaId : "
															+ mediaIds[j]
															+ "\n\n";

												} catch (SQLException e) {

													Log.v("Notification",
															"Insertion FAILED mediaId : "
																	+ mediaIds[j]);
													runningLog += "Insertion FAILED mediaId : "
															+ mediaIds[j]
															+ "\n\n";
													runningLog += "Insertion Error : "
															+ e.toString()
															+ "\n\n";
												}
											}
										}
									}

									// ////Related Books (linking Books)
									// Entry///////////////
									if (dbUpdation
											.getRelatedBookCount(bookIds[i]) > 0) {
										// Existing links are deleted first, so the queries below
										// replace the book's related-book rows instead of adding
										// to them.
										ModuleClass
												.deleteRelatedBooks(bookIds[i]);
										String relatedBookQuery[] = dbUpdation
												.getRelatedBookQuery(bookIds[i]);
										for (int j = 0; j < relatedBookQuery.length; j++) {
											// The statements are run through rawQuery, and each
											// cursor is closed inside the loop.
											Cursor c = database
													.rawQuery(
															relatedBookQuery[j],
															null);
											if (c.moveToFirst()) {

												Log.v("Notification",
														"Related book Table row inserted : "
																+ bookIds[i]);

											}
											c.close();
										}
									}

									// //DOWNLOAD the PDF
									if (dbUpdation.isPdfUrl(bookIds[i])) {
										// A PDF is downloaded again only when a local copy already
										// exists, so books without a local PDF are not fetched
										// here.
										boolean isPdfExist = isPdfExist(bookIds[i]);
										File pdfFile = new File(
												ModuleClass.libraryFolderPath
														+ "/" + bookIds[i]
														+ ".pdf");
										if (isPdfExist
												&& isInsideFolder(
														ModuleClass.libraryFolderPath,
														pdfFile)) {
											String pdfUrl = dbUpdation
													.getPdfUrl(bookIds[i]);
											// Reuses the still-open FTP client, so it must run
											// before the finally block disconnects it.
											downloadFile(
													"/production/" + pdfUrl,
													ModuleClass.libraryFolderPath
															+ "/" + bookIds[i]
															+ ".pdf");
										}
									}

								}
							}

						}
						if (success) {
							Log.v("Notification", "Downloading done");
						}
						Log.v("Notification", "End......................");

					}
				}
			} catch (IOException E) {
				// Transfer and parsing exceptions are added to runningLog so they reach
				// MainActivity as well as logcat.
				runningLog += E.toString() + "\n\n";
				Log.e("Notification", "Error getting File");
				E.printStackTrace();
			} catch (Exception e) {
				runningLog += e.toString() + "\n\n";
				e.printStackTrace();
			} finally {
				try {
					Log.v("Notification", "Enetered in finally");
					if (output != null) {
						output.close();
					}
					// Disconnect runs on every path through the download block, including when
					// storage was found full and the client was already disconnected.
					client.disconnect();
				} catch (IOException E) {
					Log.e("Notification", "Disconnect Error");

					E.printStackTrace();
				}
			}
			Log.v("Notification", "Done");
		}

		return null;
	}

	/**
	 * Downloads src into destPath over the open client, replacing the file. It checks free space
	 * first and sets storageFull when the file would not fit; that makes onPostExecute take the
	 * storage branch even if the XML import succeeded. It returns whether the transfer finished.
	 */
	private boolean downloadFile(String src, String destPath) {
		boolean success = false;
		OutputStream output = null;
		try {
			// Free space is measured again here because the earlier database work and downloads
			// may have used some of it.
			freeSpaceMemory = getAvailableSpaceInKB();

			int fileSize = getFileSize(client, src);
			if (freeSpaceMemory <= (fileSize / 1024)) {
				storageFull = true;

			} else {
				File localFile = new File(destPath);
				output = new BufferedOutputStream(new FileOutputStream(
						localFile));
				// A 1 MB transfer buffer for the larger PDF files.
				client.setBufferSize(1024 * 1024);
				success = client.retrieveFile(src, output);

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

	private void initialiseProgressDialog() {
		pDialog = new ProgressDialog(pContext);
		pDialog.setMessage("Downloading file. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(false);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.v("Notification", "Onpost execute of download server file");

		if (!downloadStart) {
			Toast.makeText(pContext,
					"Check your Internet Connection !!! Try again............",
					Toast.LENGTH_LONG).show();
			if (pContext.pd != null && pContext.pd.isShowing()) {
				pContext.pd.dismiss();
			}
			ModuleClass.setupInAppPurchase(pContext, null);
			Intent i = new Intent(pContext, MainActivity.class);
			if (ModuleClass.startFromNotification) {
				i.putExtras(pContext.getIntent());
			}
			i.putExtra("RUNNING_LOG", runningLog);
			pContext.startActivity(i);
			pContext.finish();

		} else if (success && !storageFull) {
			Log.v("Notification", "Current Update date after Update book table : "
					+ currentUpdateDate);
			// The only place the last update date moves forward, so any failed run leaves it
			// unchanged.
			ModuleClass
					.setLastBookUpdateDate(pContext, currentUpdateDate);
			Log.v("Notification",
					" Update date after Update book master : "
							+ ModuleClass.getLastBookUpdateDate(pContext));
			pContext.initDataFile(pContext);

			if (pContext.pd != null && pContext.pd.isShowing()) {
				pContext.pd.dismiss();
			}
			ModuleClass.setupInAppPurchase(pContext, null);
			Intent i = new Intent(pContext, MainActivity.class);
			if (ModuleClass.startFromNotification) {
				i.putExtras(pContext.getIntent());
			}
			i.putExtra("RUNNING_LOG", runningLog);
			pContext.startActivity(i);
			pContext.finish();
		} else if (storageFull) {
			Toast.makeText(pContext,
					"Storage Full.....delete some data to download audio",
					Toast.LENGTH_SHORT).show();
			if (pContext.pd != null && pContext.pd.isShowing()) {
				pContext.pd.dismiss();
			}
			ModuleClass.setupInAppPurchase(pContext, null);
			Toast.makeText(pContext, "Please delete some item to Free space",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(pContext, MainActivity.class);
			if (ModuleClass.startFromNotification) {
				i.putExtras(pContext.getIntent());
			}
			i.putExtra("RUNNING_LOG", runningLog);
			pContext.startActivity(i);
			pContext.finish();
		} else if (isFileNotFound) {

			// A missing XML file on the server still reloads the local data file but leaves the
			// update date unchanged.
			pContext.initDataFile(pContext);

			if (pContext.pd != null && pContext.pd.isShowing()) {
				pContext.pd.dismiss();
			}
			ModuleClass.setupInAppPurchase(pContext, null);
			Intent i = new Intent(pContext, MainActivity.class);
			if (ModuleClass.startFromNotification) {
				i.putExtras(pContext.getIntent());
			}
			i.putExtra("RUNNING_LOG", runningLog);
			pContext.startActivity(i);
			pContext.finish();
		} else if (!success) {
			Log.v("Notification", "Exception occur on updation of data");
			Toast.makeText(
					pContext,
					"Error for getting file from server...please try again after sometime",
					Toast.LENGTH_SHORT).show();

			pContext.initDataFile(pContext);

			if (pContext.pd != null && pContext.pd.isShowing()) {
				pContext.pd.dismiss();
			}
			ModuleClass.setupInAppPurchase(pContext, null);
			Intent i = new Intent(pContext, MainActivity.class);
			if (ModuleClass.startFromNotification) {
				i.putExtras(pContext.getIntent());
			}
			i.putExtra("RUNNING_LOG", runningLog);
			pContext.startActivity(i);
			pContext.finish();

		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps a sibling folder from matching: with base "/a/images", the file "/a/images2/x" would
	 * start with the base string, but not with "/a/images/".
	 */
	private static boolean isInsideFolder(String folder, File file)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Lists the exact path on the server and returns the size in bytes, narrowed to int, only when
	 * exactly one regular file matches; it returns 0 otherwise. It throws if the listing fails.
	 */
	public static int getFileSize(FTPClient ftpClient, String filePath) throws Exception {
		int fileSize = 0;
		FTPFile[] files = ftpClient.listFiles(filePath);
		if (files.length == 1 && files[0].isFile()) {
		    long size = files[0].getSize(); // THIS FILE SIZE IN BYTES
		    fileSize = (int) size;
		}
		return fileSize;
	}

	/**
	 * Reports free space on external storage in whole MB. Above API 18 it uses the long getters;
	 * below that, one operand is cast to long so the product cannot overflow int. Example:
	 * 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is 3906 MB after integer
	 * division.
	 */
	public static long getAvailableSpaceInMB() {
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long availableBlock = stat.getAvailableBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			availableSpace = (availableBlock * blockSize) / SIZE_MB;
		} else {
			availableSpace = (stat.getAvailableBlocks() * (long) stat
					.getBlockSize()) / SIZE_MB;
		}
		return availableSpace;
	}

	/**
	 * Same calculation as getAvailableSpaceInMB, but divided by 1024: the same 1,000,000 blocks of
	 * 4096 bytes give 4,000,000 KB. The result is compared with file sizes converted to KB.
	 */
	public static long getAvailableSpaceInKB() {

		final long SIZE_KB = 1024L;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long availableBlock = stat.getAvailableBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			availableSpace = (availableBlock * blockSize) / SIZE_KB;
		} else {
			availableSpace = (stat.getAvailableBlocks() * (long) stat
					.getBlockSize()) / SIZE_KB;
		}
		return availableSpace;
	}

	
	/**
	 * Checks for a local PDF named after the book id in the library folder. The caller uses this
	 * to decide whether to refresh that PDF.
	 */
	public boolean isPdfExist(String bookId) {
		boolean result = false;
		File pdf = new File(ModuleClass.libraryFolderPath + "/" + bookId
				+ ".pdf");
		if (pdf.exists()) {
			result = true;
		}
		return result;
	}

}
