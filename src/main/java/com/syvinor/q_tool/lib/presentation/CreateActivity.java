/*
 * Lets the user register a newly scanned tool or edit an existing one, with a name, a comment and
 * an optional photo. Launched without a tool id, it starts an external QR scanner at once and
 * sends the scanned contents to ToolHelper.getToolOption, whose reply to mHandler decides whether
 * the input views appear. Launched with tool extras, it fills the fields and loads the current
 * picture through Picasso. A camera photo is written to the file in mFileUri, shrunk in place by
 * BitmapWorkerTask and shown. createNew or update then sends the fields and that file path through
 * ToolHelper, and mHandler closes the screen when the reply reports success.
 */
package com.syvinor.q_tool.lib.presentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvinor.q_tool.lib.App;
import com.syvinor.q_tool.lib.BitmapHelper;
import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.FilesHandler;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.DialogHelper;
import com.syvinor.q_tool.lib.business.ToolHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CreateActivity extends ActionBarActivity {

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Messenger messenger;
	/**
	 * Request code for the camera capture; onActivityResult routes on the request code, so it must
	 * differ from SCAN.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 33;
	private static final int SCAN = 1;
	/**
	 * File Uri the camera writes to. It is set by startCamera and cleared when the capture is
	 * cancelled; createNew and update send its path, or an empty string while it is null.
	 */
	private Uri mFileUri;
	private Picasso mPicasso;

	private ImageView mImageView = null;
	private FilesHandler mFilesHandler = null;
	private String ToolID;
	private String ToolName;
	private String ToolLastUpdatedBy;
	private String ToolImage;
	private String ToolComment;
	/**
	 * Read from the intent with a default of 0 and passed unchanged to updateTool.
	 */
	private int ToolCheckMarkSet;
	/**
	 * Chooses between createNew and update. It defaults to true, so a launch without the
	 * PARAM_IS_NEW extra creates a tool.
	 */
	private boolean mCreateNew = true;
	public static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	private File storageDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create);
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		mCreateNew = getIntent().getBooleanExtra(PARAM_IS_NEW, true);

		mContext = this;

		mFilesHandler = new FilesHandler(this);
		findViewById(R.id.btn_scan).setOnClickListener(mScan);
		findViewById(R.id.btn_add_picture).setOnClickListener(mAddPicture);
		mImageView = (ImageView) findViewById(android.R.id.icon);
		mProgressDialog = DialogHelper.indeterminateProgressDialog(mContext, getString(R.string.downloading_data),
				getString(R.string.please_wait), false);

		// No Tool ID defined means it is a new sticker it's necessary to scan the code.
		if (getIntent().hasExtra(Constants.TOOL_ID)) {
			// These extras are read only when TOOL_ID is present; any other missing string extra
			// stays null and the check mark falls back to 0.
			ToolID = getIntent().getStringExtra(Constants.TOOL_ID);
			ToolName = getIntent().getStringExtra(Constants.TOOL_NAME);
			ToolLastUpdatedBy = getIntent().getStringExtra(Constants.TOOL_LAST_UPDATED_BY);
			ToolImage = getIntent().getStringExtra(Constants.TOOL_IMAGE);
			ToolComment = getIntent().getStringExtra(Constants.TOOL_COMMENT);
			ToolCheckMarkSet = getIntent().getIntExtra(Constants.TOOL_CHECK_MARK_SET, 0);
			// Name
			EditText editName = (EditText) findViewById(R.id.et_tool_name);
			editName.setVisibility(View.VISIBLE);
			editName.setText(ToolName);
			// Comment
			EditText editComment = (EditText) findViewById(R.id.et_tool_comment);
			editComment.setVisibility(View.VISIBLE);
			editComment.setText(ToolComment);
			// Picture
			findViewById(R.id.btn_add_picture).setVisibility(View.VISIBLE);
			// The existing tool's id is already known, so the name, comment and picture inputs
			// show at once and the scan button is hidden.
			mImageView.setVisibility(View.VISIBLE);
			// Scan
			findViewById(R.id.btn_scan).setVisibility(View.GONE);
			// Send image request
			App app = (App) CreateActivity.this.getApplication();
			mPicasso = app.getInstance(true);
			// The picture is requested only for a non-empty image path, which is appended to a
			// fixed host prefix; fit() scales it to the ImageView's bounds.
			if (!TextUtils.isEmpty(ToolImage)) {
				Uri uri = Uri.parse("http://tools.example" + ToolImage);
				mPicasso.load(uri).fit().into(mImageView);
			}
		} else {
			try {
				// A new tool needs an id, so the scanner starts straight away with the same intent
				// mScan uses. If no app handles the action, a toast is shown and the scan button
				// stays available for a retry.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, SCAN);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, getText(R.string.install_scanner_info), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it
		// is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.create, menu);
		return true;
	}

	/**
	 * On click listener for the scanner button
	 * */
	public final View.OnClickListener mScan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, SCAN);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(mContext, getText(R.string.install_scanner_info), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * A handler to process request for tool (found by QR-scanning).
	 */
	private final Handler mHandler = new Handler() {
		// Hides every input and the progress dialog first, so each branch shows only what it
		// needs. Messages whose what is not Constants.TOOL leave everything hidden, and msg.obj
		// must be a Constants.ToolActions value.
		@Override
		public void handleMessage(Message msg) {

			findViewById(R.id.et_tool_name).setVisibility(View.GONE);
			findViewById(R.id.et_tool_comment).setVisibility(View.GONE);
			findViewById(R.id.btn_add_picture).setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mProgressDialog.hide();

			switch (msg.what) {
			case Constants.TOOL:
				switch ((Constants.ToolActions) msg.obj) {

				case CREATE:
					// The scanned code can be registered; the id is stored so that createNew sends
					// it.
					ToolID = msg.getData().getString(Constants.TOOL_ID);
					findViewById(R.id.et_tool_name).setVisibility(View.VISIBLE);
					findViewById(R.id.et_tool_comment).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_add_picture).setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					break;

				case IS_CREATED:

					Toast.makeText(mContext, R.string.tool_created, Toast.LENGTH_SHORT).show();
					findViewById(R.id.et_tool_name).setVisibility(View.GONE);
					findViewById(R.id.et_tool_comment).setVisibility(View.GONE);
					findViewById(R.id.btn_add_picture).setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
					((EditText) findViewById(R.id.et_tool_name)).setText("");
					((EditText) findViewById(R.id.et_tool_comment)).setText("");

					// Tool stored, so the cleared form is closed.
					finish();
					break;

				case UPDATED:

					Toast.makeText(mContext, R.string.tool_updated, Toast.LENGTH_SHORT).show();
					findViewById(R.id.et_tool_name).setVisibility(View.GONE);
					findViewById(R.id.et_tool_comment).setVisibility(View.GONE);
					findViewById(R.id.btn_add_picture).setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
					((EditText) findViewById(R.id.et_tool_name)).setText("");
					((EditText) findViewById(R.id.et_tool_comment)).setText("");

					finish();
					break;

				default:

					// Any other action logs arg1 and shows an error message box.
					Log.d(Constants.APP_TAG, "" + msg.arg1);

					mProgressDialog.hide();
					DialogHelper.OkMessageBox(mContext, "Der er sket en fejl!").show();
					break;
				}

				break;
			}
		}
	};

	/**
	 * On click listener for the add picture button
	 * */
	public final View.OnClickListener mAddPicture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				startCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On click listener for create tool button
	 * */
	public final View.OnClickListener mCreate = new View.OnClickListener() {
		// Makes the same create-or-update choice as the menu action in onOptionsItemSelected.
		@Override
		public void onClick(View v) {
			if (mCreateNew) {
				createNew();
			} else {
				update();
			}
		}
	};

	private void createNew() {
		// Each request gets a new Messenger around mHandler, so the reply is handled on the UI
		// thread by the handler above.
		messenger = new Messenger(mHandler);
		String toolName = ((EditText) findViewById(R.id.et_tool_name)).getText().toString();
		String toolComment = ((EditText) findViewById(R.id.et_tool_comment)).getText().toString();
		// Stays empty when no photo was taken or the capture was cancelled.
		String filePath = "";
		if (mFileUri != null) {
			filePath = mFileUri.getPath();
		}

		ToolHelper.createTool(mContext, messenger, ToolID, toolName, toolComment, filePath);
		// The dialog is shown after the request is sent; mHandler hides it when the reply arrives.
		mProgressDialog.show();

	}

	private void update() {
		// Unlike createNew, the dialog is shown before the request is sent.
		mProgressDialog.show();
		messenger = new Messenger(mHandler);
		String toolName = ((EditText) findViewById(R.id.et_tool_name)).getText().toString();
		String toolComment = ((EditText) findViewById(R.id.et_tool_comment)).getText().toString();
		String filePath = "";
		if (mFileUri != null) {
			filePath = mFileUri.getPath();
		}

		// Update also sends the check-mark value received in the intent.
		ToolHelper.updateTool(mContext, messenger, ToolID, toolName, toolComment, filePath, ToolCheckMarkSet);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case SCAN:
			if (resultCode == RESULT_OK) {
				// Only a result whose format is QR_CODE starts a lookup; other formats leave the
				// views as they were.
				String contents = intent.getStringExtra("SCAN_RESULT");
				// handle scan result
				if (intent.getStringExtra("SCAN_RESULT_FORMAT").equals("QR_CODE")) {
					messenger = new Messenger(mHandler);
					ToolHelper.getToolOption(CreateActivity.this, messenger, contents);
				}
			} else {
				// A cancelled or failed scan leaves the form hidden, so only the scan button can
				// be used.
				findViewById(R.id.et_tool_name).setVisibility(View.GONE);
				findViewById(R.id.et_tool_comment).setVisibility(View.GONE);
				findViewById(R.id.btn_add_picture).setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			}
			break;
		case REQUEST_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				if (mFileUri != null) {
					// The camera has written the full image to mFileUri; the task resizes it off
					// the UI thread and then shows it.
					new BitmapWorkerTask(mImageView).execute(mFileUri);
				}
			} else {
				// Dropping the Uri means no photo path is sent with the tool.
				mFileUri = null;
				mImageView.setImageDrawable(null);
			}
			break;
		default:
			// An unknown request code shows a dialog whose message is that code.
			showDialog(R.string.failed, requestCode + "");
			break;
		}
	}

	private void startCamera() throws IOException {
		// createNewImage may throw IOException, which mAddPicture only prints, so the camera is
		// not started.
		mFileUri = mFilesHandler.createNewImage();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
	}

	private void showDialog(int title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	/**
	 * Rewrites the captured file at a smaller size in the background, then decodes it again at the
	 * ImageView's size for display.
	 */
	class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background from path.
		@Override
		protected Bitmap doInBackground(Uri... params) {
			Uri data = params[0];
			// Rebuilds a Uri from the file path alone, so scaleImage works on the same file the
			// camera wrote and overwrites it before the second decode below.
			Uri uri = Uri.parse(data.getPath());
			scaleImage(CreateActivity.this, uri);
			ImageView imageView = imageViewReference.get();
			// The ImageView's current width and height are the decode target for the displayed
			// bitmap.
			int targetW = imageView.getWidth();
			int targetH = imageView.getHeight();
			return BitmapHelper.decodeBitmapFromFile(data.getPath(), targetW, targetH);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Sets the bitmap only if decoding succeeded and the view is still reachable.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Scales the image, rotating it by 90 degrees when its EXIF orientation is 6, and saves it back to the file.
		 */
		private Bitmap scaleImage(Context context, Uri fileUri) {
			Bitmap bm;

			String orientation = BitmapHelper.getExifOrientationAttribute(fileUri.getPath());
			/**
			 * ORIENTATION_ROTATE_90 6 ORIENTATION_ROTATE_180 3 ORIENTATION_ROTATE_270 8 ORIENTATION_UNDEFINED 0
			 */
			if (orientation != null && orientation.equals("6")) {
				bm = BitmapHelper.decodeBitmapFromFile(fileUri.getPath(), 300, 225); // resize to desired dimensions
				bm = BitmapHelper.rotate(context, bm, 90);
				BitmapHelper.saveBitmap(bm, fileUri.getPath());
			} else {
				bm = getScaledImage(fileUri);
				BitmapHelper.saveBitmap(bm, fileUri.getPath());
			}
			return bm;
		}

		/**
		 * Get a scaled (resized) image.
		 */
		private Bitmap getScaledImage(Uri fileUri) {
			Bitmap bm;
			// This first decode uses a small 60 by 60 target only to learn the shape. A
			// wider-than-tall image, for example 60 by 45, is decoded again with a 300 by 225
			// target; a square or tall one uses 150 by 266.
			bm = BitmapHelper.decodeBitmapFromFile(fileUri.getPath(), 60, 60);
			int width = bm.getWidth();
			int height = bm.getHeight();

			if (width > height) {
				bm = BitmapHelper.decodeBitmapFromFile(fileUri.getPath(), 300, 225);
			} else {
				bm = BitmapHelper.decodeBitmapFromFile(fileUri.getPath(), 150, 266);
			}
			return bm;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; the create action follows the same create-or-update choice as
		// mCreate.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_create_new_tool) {
			if (mCreateNew) {
				createNew();
			} else {
				update();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the destroyed activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
