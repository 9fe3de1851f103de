package com.syvinor.q_tool.lib;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilesHandler {

	private static final String PROJECTS_DIR = "projects";
	private static final String ATTACHMENTS_DIR = "attachments";
	private static final String INSPECTIONS_DIR = "inspections";
	private static final String INSPECTION_ATTACHMENTS_DIR = "_attachments";
	public static final String AUDIO_RECORDER_TEMP_FILE_POSTFIX = ".mpeg4";

	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;

	private Context mContext = null;

	/**
	 * Create an instance of FilesHandler initialized with a program context.
	 * 
	 * @param context
	 *            program context
	 */
	public FilesHandler(Context context) {
		mContext = context;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	/**
	 * Get path to external storage directory for the program on the SD card.
	 * 
	 * @return a File object for the directory
	 * @throws IOException
	 *             if the context is gone or the SD card isn't available or is
	 *             write-protected
	 */
	public File getDiskDir() throws IOException {
		if (mContext == null) {
			throw new IOException("Activity is dead");
		}

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			File f = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ mContext.getString(R.string.app_name)
					+ File.separator);
			if (!f.exists()) {
				f.mkdirs();
			}
			return f;
		} else {
			throw new IOException("SD card is not available");
		}
	}

	public File getDiskDir(Account account) throws IOException {

		if (mExternalStorageAvailable && mExternalStorageWriteable) {

			File f = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ mContext.getString(R.string.app_name)
					+ File.separator
					+ account.name + File.separator);

			if (!f.exists()) {
				f.mkdirs();
			}

			return f;

		} else {
			throw new IOException("SD card is not available");
		}

	}

	public File getAttachmentsDir(String projectId, int page, int control)
			throws IOException {
		File attachmentsDir = getProjectDir(projectId);
		if (attachmentsDir != null) {
			attachmentsDir = new File(attachmentsDir.getPath() + File.separator + ATTACHMENTS_DIR
					+ File.separator + "page" + (page + 1) + File.separator
					+ "control" + (control + 1) + File.separator);
			if (!attachmentsDir.exists()) {
				attachmentsDir.mkdirs();
			}
		}

		return attachmentsDir;
	}

	public File getProjectDir(String projectId) throws IOException {
		File projectDir = getDiskDir();

		if (projectDir != null) {

			projectDir = new File(projectDir.getPath() + File.separator
					+ PROJECTS_DIR + File.separator + projectId
					+ File.separator);

			if (!projectDir.exists()) {
				projectDir.mkdirs();
			}
		}
		return projectDir;
	}

	/**
	 * Get the directory where images are stored.
	 * 
	 * @return a File object
	 * @throws IOException
	 */
	public File getImagesDir() throws IOException {
		File imagesDir = getDiskDir();
		return imagesDir;
	}

	public String getFilePath(File dir, String fileName) {
		return dir.getPath() + File.separator + fileName;
	}

	/**
	 * Create new image to accommodate an image in the storage.
	 * 
	 * @return Uri that can be used to store an image in the storage directory
	 * @throws IOException
	 */
	public Uri createNewImage() throws IOException {
		String imagesDirPath = getImagesDir().getPath();
		String timeStamp = getTimestamp();
		String filePath = imagesDirPath + File.separator + timeStamp + ".jpg";
		File f = new File(filePath);
		f.createNewFile();
		Uri uri = Uri.fromFile(new File(filePath));
		return uri;
	}

	public Uri createNewFrontPageImage(String projectId) throws IOException {
		String imagesDirPath = getProjectDir(projectId).getPath();
		String timeStamp = getTimestamp();
		String filePath = imagesDirPath + File.separator + timeStamp
				+ ".jpg";
		Uri uri = Uri.fromFile(new File(filePath));
		return uri;
	}

	public String getFrontPageImagePath(String projectId, String fileName)
			throws IOException {
		String imagesDirPath = getProjectDir(projectId).getPath();
		String filePath = imagesDirPath + File.separator + fileName;
		return filePath;
	}

	public File getFrontPageDir(String projectId) throws IOException {
		return getProjectDir(projectId);
	}

	/**
	 * Create unique timestamp that can be used when creating unique file names.
	 * 
	 * @return a String that represents current time
	 */
	private String getTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US);
		return dateFormat.format(new Date());
	}

	/**
	 * @return the mExternalStorageAvailable
	 */
	public boolean isExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}

	/**
	 * @return the mExternalStorageWriteable
	 */
	public boolean isExternalStorageWriteable() {
		return mExternalStorageWriteable;
	}

	public static String convertStreamToString(InputStream is, String charsetName)
			throws IOException {
		String returnString = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, charsetName));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			returnString = sb.toString();
		}

		return returnString;
	}

	public void copyFile(File src, File dst) throws IOException {
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(dst));
			bis = new BufferedInputStream(new FileInputStream(src));
			byte[] buf = new byte[1024];
			while (true) {
				int length = bis.read(buf);
				if (length <= 0) {
					break;
				}
				bos.write(buf, 0, length);
			}
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
	}

	/**
	 * Causes the Android media scanner to add a new file in the native
	 * MediaProvider. Useful on SD cards.
	 * 
	 * @param fileUri
	 *            Uri of the file
	 */
	public void refreshFile(Uri fileUri) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(fileUri);
		mContext.sendBroadcast(intent);
	}

}
