/*
 * Runs the edit screen for an existing tool. The tests check that the screen is filled from the
 * server and that changes are sent back. They also take a photo through a camera intent whose
 * output file the test writes itself, then check that the photo is turned by its EXIF orientation,
 * uploaded, and loaded again from the server.
 */
package com.syvinor.toolcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.presentation.CreateActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing a tool and taking its photo. */
public class EditPhotoTest extends ToolTest {

	/**
	 * Uses the admin login, so entry 1 in the options list opens the edit screen. The screen is
	 * built from the intent that the pick started, and that intent must mark the tool as not new.
	 */
	private CreateActivity edit(String tag) throws Exception {
		scan("anna", "anna123", "1", true, "2", tag);
		pick(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra(CreateActivity.PARAM_IS_NEW, true));
		return Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
	}

	/**
	 * Saving from the menu starts the update service. After it runs without a fix, the screen
	 * finishes and shows the updated toast.
	 */
	private void save(CreateActivity screen) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.action_create_new_tool);
		runNextService();
		noFix();
		// The update reply arrives on another thread, so the test waits until the screen is
		// finishing before it reads the toast.
		waitFor(() -> screen.isFinishing());
		assertEquals("Værktøjet er opdateret", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editShowsTheToolAndSendsTheChanges() throws Exception {
		CreateActivity screen = edit("T100");
		EditText name = (EditText) screen.findViewById(R.id.et_tool_name);
		EditText comment = (EditText) screen.findViewById(R.id.et_tool_comment);
		assertEquals("Boremaskine", name.getText().toString());
		assertEquals("Med slagfunktion", comment.getText().toString());
		name.setText("Slagboremaskine");
		comment.setText("Ny batteri");
		save(screen);
		assertEquals("Slagboremaskine", serverTool("T100").getString("name"));
		assertEquals("Ny batteri", serverTool("T100").getString("comment"));
	}

	/** Plays the device's media provider, which gives the camera the file to write. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Returns, under EXTRA_STREAM, a file Uri built from the path passed as arg. The
			// camera intent then carries that file as EXTRA_OUTPUT.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries, inserts, deletes and updates report nothing: no cursor, no type, no Uri and
		 * zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoIsTurnedForOrientation6SentAndShownFromTheServer() throws Exception {
		// Storage is reported as mounted and the provider is registered under the media store
		// authority before the screen is built, so both are in place when the picture button is
		// pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		CreateActivity screen = edit("T100");
		ImageView image = (ImageView) screen.findViewById(android.R.id.icon);
		// Before any photo is taken, the image view must be empty. The last check of the test then
		// shows that any picture in it came from the server.
		assertNull(image.getDrawable());
		screen.findViewById(R.id.btn_add_picture).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes a landscape photo taken with the phone upright.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(path);
		// EXIF orientation 6 means the stored pixels must be turned 90 degrees clockwise to appear
		// upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		// Returning RESULT_OK tells the screen that the camera wrote the file. The screen then
		// reads the file, turns it and shows it.
		shadowOf(screen).receiveResult(camera, CreateActivity.RESULT_OK, null);
		waitFor(() -> image.getDrawable() != null);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// After a 90-degree turn the 400 by 300 image becomes 300 wide and 400 tall, which shows
		// that the screen rewrote the turned photo at the same path.
		assertEquals(300, saved.getWidth());
		assertEquals(400, saved.getHeight());
		save(screen);
		// The server records the uploaded photo under a path named after the tag.
		assertEquals("/images/T100.jpg", serverTool("T100").getString("external_media"));

		// A fresh edit screen has no local photo, so the image only appears once it has been
		// loaded from the server's path.
		ImageView shown = (ImageView) edit("T100").findViewById(android.R.id.icon);
		waitFor(() -> shown.getDrawable() != null);
	}
}
