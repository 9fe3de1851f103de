/*
 * Drives the main screen: a QR scan result is sent to ToolHelper together with a Messenger
 * wrapping mHandler, and the replies come back to mHandler as Messages keyed by what, arg1, arg2
 * and a ToolActions obj. A TOOL reply stores the tool's fields in this activity. It then opens
 * CreateActivity, shows a status dialog, starts a find-owner lookup, or goes through
 * showToolOptionsDialog to the NoticeDialogListener callbacks, which send borrow, return or update
 * requests back through ToolHelper. Those callbacks read ToolID, ToolBundle and mToolAction, so a
 * TOOL reply must arrive before them. The register button opens RegistryActivity, and its OK
 * result with a QUIT extra closes this screen too.
 */
package com.syvinor.q_tool.lib.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.business.DialogHelper;
import com.syvinor.q_tool.lib.business.ToolHelper;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends GoogleServiceActivity implements ToolOptionsDialogFragment.NoticeDialogListener{
    
	private static final String tag = MainActivity.class.getName();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Messenger messenger;
	private Context mContext; 
	/**
	 * Filled from the latest TOOL reply in mHandler and read later by the dialog callbacks;
	 * UserName and UserPhone come from a USER reply instead. securityCheckDate is parsed as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private String ToolID, ToolName, UserName, UserPhone, ToolLastUpdatedBy, securityCheckDate; 
	/**
	 * Whole data Bundle of the latest TOOL reply, passed unchanged to CreateActivity when the
	 * update option is chosen.
	 */
	private Bundle ToolBundle;
	/**
	 * Allowed days between security checks. A reply without this value gives -1, which turns the
	 * expiry check off.
	 */
	private int daysBtwCheck;
	private ProgressBar mProgressBar;

	/**
	 * Pending action for onDialogCreateBorrowToolClick, set to BORROW or RETURN by
	 * showToolOptionsDialog. It stays -1 until then, and with -1 that callback sends nothing.
	 */
	private int mToolAction	= -1;
	/**
	 * REGISTER and SCAN are request codes for onActivityResult, while BORROW and RETURN are values
	 * of mToolAction, so SCAN and BORROW sharing 1 never collide.
	 */
	private static final int
	REGISTER 	= 0,
	SCAN		= 1,
	BORROW		= 1,
	RETURN		= 2;
	
	/**
	 * Code passed to ToolHelper.findTool and matched against arg2 of a USER reply.
	 */
	private static final int
	USER_FOUND = 10;

	private int measuredwidth = 0;
	private int measuredheight = 0;

	/**
	 * Starts an external scanner through its SCAN intent action, and the result comes back in
	 * onActivityResult under SCAN. If no app handles the action, the spinner is hidden again and a
	 * toast asks the user to install one.
	 */
	public final View.OnClickListener mScan = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			mProgressBar.setVisibility(ProgressBar.VISIBLE); 
			checkForBarcodeApp(); 
			try{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, SCAN);
			}
			catch(ActivityNotFoundException e){
				mProgressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(mContext, getText(R.string.install_scanner_info), Toast.LENGTH_SHORT).show(); 
			}
		}
	};

	/**
	 * Opens the market page of the scanner app; the button is shown by onResume only when
	 * checkForBarcodeApp finds that app missing.
	 */
	public final View.OnClickListener mInstall = new View.OnClickListener(){
		public void onClick(View v) {			
			String marketUrl = "http://market.android.com/details?id=com.google.zxing.client.android";
			Intent installapp = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
			startActivity(installapp); 
		}
	};
	
	/**
	 * Opens RegistryActivity for a result, so onActivityResult can react to its QUIT extra.
	 */
	public final View.OnClickListener mRegister = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, RegistryActivity.class);
			startActivityForResult(intent, REGISTER);
		}
	};

	
	/**
	 * Receives every ToolHelper reply, because each request wraps this handler in a Messenger. It
	 * first hides the spinner and the find, borrow and return buttons. An arg1 of HTTP 403 takes
	 * precedence over what and shows the tool-in-use message.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mProgressBar.setVisibility(ProgressBar.GONE);
			findViewById(R.id.btn_find).setVisibility(Button.GONE);
			findViewById(R.id.btn_borrow).setVisibility(Button.GONE);
			findViewById(R.id.btn_return).setVisibility(Button.GONE);

			if(msg.arg1 == HttpURLConnection.HTTP_FORBIDDEN) {
				// The in-use text is formatted with an empty string, so its placeholder stays
				// blank.
				String str = String.format(getString(R.string.tool_is_beeing_used_by_other), ""); 
				DialogHelper.OkMessageBox(mContext, str).show();
			}
			else {
				switch (msg.what) {
				case Constants.USER:
					switch (msg.arg2){
					case USER_FOUND:
						mProgressBar.setVisibility(ProgressBar.GONE);
						String default_loc = msg.getData().getString(Constants.TOOL_DEFAULT_LOCATION);
						String current_loc = msg.getData().getString(Constants.TOOL_CURRENT_LOCATION);
						UserName = msg.getData().getString(Constants.USER_NAME);
						UserPhone = msg.getData().getString(Constants.USER_PHONE);
						String str;
						// Equal, non-empty default and current locations mean the tool is at its
						// default location, so no borrower is named. Otherwise the last user is
						// shown, with a call option only when a phone number is present.
						if(!TextUtils.isEmpty(default_loc) && !TextUtils.isEmpty(current_loc) && default_loc.equals(current_loc)) {
							str = getString(R.string.tool_at_default_location); 
							DialogHelper.OkMessageBox(mContext, str).show();
						} else {
							str = String.format(getString(R.string.tool_found), UserName, ToolName);
							if(UserPhone.matches("")) {
								DialogHelper.OkMessageBox(mContext, str).show();
							}
							else {		
								DialogHelper.ShowAndCallUser(mContext, str, UserPhone).show();				
							}	
						}
						break;
					}
					break;
				case Constants.TOOL:
					// These fields and ToolBundle are overwritten on every TOOL reply, whatever
					// its action, so later dialog callbacks act on the most recently scanned tool.
					ToolID = msg.getData().getString(Constants.TOOL_ID);
					ToolName = msg.getData().getString(Constants.TOOL_NAME);
					ToolLastUpdatedBy = msg.getData().getString(Constants.TOOL_LAST_UPDATED_BY);
					securityCheckDate = msg.getData().getString(Constants.TOOL_SECURITY_CHECK_DATE);
					daysBtwCheck = msg.getData().getInt(Constants.TOOL_DAYS_BTW_CHECK, -1);
					ToolBundle = msg.getData();
					if(msg.obj!=null) {
						// A null obj stores the tool data but shows nothing.
						switch ((Constants.ToolActions) msg.obj) {
						case BORROW:
							// The case label is the enum constant, while the argument is this
							// class's int BORROW (1); arg2 carries the user's permission code.
							showToolOptionsDialog(BORROW, msg.arg2);
							break;
						case RETURN:
							showToolOptionsDialog(RETURN, msg.arg2);
							break;
						case CREATE:
							mProgressBar.setVisibility(ProgressBar.GONE);
							findViewById(R.id.btn_find).setVisibility(Button.GONE);
							findViewById(R.id.btn_borrow).setVisibility(Button.GONE);
							findViewById(R.id.btn_return).setVisibility(Button.GONE);
							Intent i = new Intent(MainActivity.this, CreateActivity.class);
							i.putExtras(msg.getData());
							startActivity(i);
							break;
						case IS_BORROWED:
							mProgressBar.setVisibility(ProgressBar.GONE);
							String txt = String.format(getString(R.string.tool_borrowed), ToolName);
							DialogHelper.OkMessageBox(mContext, txt).show();
							break;
						case IS_RETURNED:
							mProgressBar.setVisibility(ProgressBar.GONE);
							String returnedText = String.format(getString(R.string.tool_returned), ToolName);
							DialogHelper.OkMessageBox(mContext, returnedText).show();
							break;
						case FIND:
							Bundle data = msg.getData();
							String default_loc = data.getString(Constants.TOOL_DEFAULT_LOCATION);
							String current_loc = data.getString(Constants.TOOL_CURRENT_LOCATION);
							
							// The spinner is shown again after the hide at the top because a
							// second request follows; its reply returns here as USER with arg2
							// USER_FOUND.
							mProgressBar.setVisibility(ProgressBar.VISIBLE);
							messenger = new Messenger(mHandler);
							ToolHelper.findTool(mContext, messenger, ToolLastUpdatedBy, USER_FOUND, default_loc, current_loc);
							break;
						case UPDATED:
							mProgressBar.setVisibility(ProgressBar.GONE);
							String checkText = String.format(getString(R.string.tool_security_check_done), ToolName);
							DialogHelper.OkMessageBox(mContext, checkText).show();
							break;
						}	
					}
					break;
				}	
			}
		}
	};
	//
	// costum funktionsn
	//
	
	@SuppressLint("NewApi")
	private void showHeightWidth()  
	{	
		
		// Stores the default display's size in pixels in measuredwidth and measuredheight. It uses
		// getSize from API 11 and the older getWidth and getHeight below that.
		Point size = new Point();
		WindowManager w = getWindowManager();
     
		if(Build.VERSION.SDK_INT >= 11)
		{
			w.getDefaultDisplay().getSize(size);
			measuredwidth = size.x;
			measuredheight = size.y;
		}
		else
		{
			Display d = w.getDefaultDisplay();
			measuredwidth = d.getWidth();
			measuredheight = d.getHeight();
		}
    }
	
	// Activity lifecycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        
        preferences = getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mContext = this;
         
        findViewById(R.id.btn_register).setOnClickListener(mRegister);
        findViewById(R.id.btn_scan).setOnClickListener(mScan);

        
        showHeightWidth();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The scanner check is repeated each time the screen comes back to the front, so
		// installing the app elsewhere hides the install prompt on return. INVISIBLE keeps the
		// views' layout space.
		if(!checkForBarcodeApp()) {
			Button installBtn = (Button)findViewById(R.id.bt_Install);
			installBtn.setOnClickListener(mInstall);
			installBtn.setVisibility(Button.VISIBLE); 
			
			TextView txtInstall = (TextView)findViewById(R.id.tv_Install);
			txtInstall.setVisibility(TextView.VISIBLE); 
		}
		else {
			Button installBtn = (Button)findViewById(R.id.bt_Install);
			installBtn.setVisibility(Button.INVISIBLE); 		

			TextView txtInstall = (TextView)findViewById(R.id.tv_Install);		
			txtInstall.setVisibility(TextView.INVISIBLE); 			
		}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// The spinner is hidden for any result, including a cancelled scan, and is shown again
    	// only when a new request is sent.
    	mProgressBar.setVisibility(ProgressBar.GONE);
    	
        switch (requestCode) {
    	case REGISTER:
    		if ((resultCode == Activity.RESULT_OK))
    		{
    			// RegistryActivity returns RESULT_OK with QUIT true after a registration session
    			// with entries, so this screen finishes as well.
    			boolean quit = intent.getBooleanExtra("QUIT", false);

    			if(quit) {
    				finish(); 
    			}
    		}
        	break;
        case SCAN:
        	if ((resultCode == Activity.RESULT_OK)){
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // Only QR codes are looked up; other barcode formats leave the screen idle.
                if(format.equals("QR_CODE")) {
                	mProgressBar.setVisibility(ProgressBar.VISIBLE); 
                	messenger = new Messenger(mHandler);
        			ToolHelper.getToolOption(this, messenger, contents); 
                }
            }       	
        	break;
        default:
        	// Unknown request codes show the failure title with the code as the message.
        	showDialog(R.string.failed, ""+requestCode);
        	break;
        }
    }
       
    /**
     * Decides whether the user picks an option in a dialog or the pending borrow or return is sent
     * straight away.
     */
    private void showToolOptionsDialog(int action, int userPermissionCode)
    {
    	boolean securityCheckHasExpired = false;
    	String securityCheckMessage = null; 
    	// The expiry check runs only when an interval is known and a real date string is present.
    	// The all-zero date string, an empty one or a parse failure leave securityCheckHasExpired
    	// false.
    	if (daysBtwCheck != -1 && !TextUtils.isEmpty(securityCheckDate) && !securityCheckDate.equals("0000-00-00 00:00:00")) {
	    	//calculate days between last check (now) and registred days_between_check
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    	try {
				Date lastCheckDate = sdf.parse(securityCheckDate);

				Calendar lastSecurityCheckDate = Calendar.getInstance();
				lastSecurityCheckDate.setTime(lastCheckDate);
				// Both dates are cut back to midnight so only calendar days count. For a check
				// made 40 days ago at 16:00, with the time now 09:00, diff still divides to 40
				// instead of 39.
				lastSecurityCheckDate.set(Calendar.HOUR_OF_DAY, 0);
				lastSecurityCheckDate.set(Calendar.MINUTE, 0);
				lastSecurityCheckDate.set(Calendar.SECOND, 0);

				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);

		    	long diff = now.getTimeInMillis() - lastSecurityCheckDate.getTimeInMillis();
		    	long days = diff / (24 * 60 * 60 * 1000); 

				Log.d(tag, "days since last check: " + days + ". max days allowed: " + daysBtwCheck);
				// Example: days 40 and daysBtwCheck 30 give expired 10. Stepping now back 10 days
				// yields the day the check ran out, so the message reads that date, then 10, then
				// the days-ago text.
				if(daysBtwCheck != -1 && days > daysBtwCheck) {
					securityCheckHasExpired = true;
					int expired = ((int)days - daysBtwCheck);
					now.add(Calendar.DATE, expired * -1);
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					String expiredAt = sdf2.format(now.getTime()); 
					securityCheckMessage = expiredAt + " " + expired + " " + getString(R.string.days_ago);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	if(securityCheckHasExpired) {
    		Log.e(tag, "security check date has expired");	
    	}
		mProgressBar.setVisibility(ProgressBar.GONE);
    	// Set before the branches because onDialogCreateBorrowToolClick reads it, whether it is
    	// called below or later from the dialog.
    	mToolAction = action; 
    	// Codes above 99 get the options dialog; lower codes go straight to borrow or return, unless
    	// the security check has expired, which shows the dialog with the warning as its title.
    	if(userPermissionCode > 99){
	    	// securityCheckMessage stays null when the check has not expired.
	    	DialogFragment newFragment = ToolOptionsDialogFragment.createInstance(userPermissionCode, securityCheckMessage); 
	        newFragment.show(getSupportFragmentManager(), "ToolOptionsDialogFragment");
    	}
    	else if(securityCheckHasExpired) {
	    	DialogFragment newFragment = ToolOptionsDialogFragment.createInstance(userPermissionCode, securityCheckMessage); 
	        newFragment.show(getSupportFragmentManager(), "ToolOptionsDialogFragment");    		
    	}
    	else {
    		onDialogCreateBorrowToolClick(null);
    	}
	}
    
    private void showDialog(int title, String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton(R.string.ok, null);
    	builder.show();
    }

    /**
     * Lists the activities that accept the scanner's SCAN action and returns true only if one of
     * them belongs to Constants.BARCODE_PACKAGE. Another app that handles the action still counts
     * as missing.
     */
    private boolean checkForBarcodeApp() {
    	boolean isAvaliable = false; 
  	  
	    Intent mainIntent = new Intent("com.google.zxing.client.android.SCAN", null);	    

	    final PackageManager packageManager = getBaseContext().getPackageManager(); 
	    final List pkgAppsList = packageManager.queryIntentActivities( mainIntent, 0);

	    @SuppressWarnings("rawtypes")
		Iterator it = pkgAppsList.iterator();
	    while(it.hasNext()){
	        ResolveInfo info=(ResolveInfo) it.next();
	        
	        	if(info.activityInfo.packageName.equals(Constants.BARCODE_PACKAGE)) {  
	        		isAvaliable = true;
	        		break;
	        	}
	        }
	    return isAvaliable; 
    }
         
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back always asks before finishing. Returning true stops the default back handling from
		// closing the activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String quitText = String.format(getString(R.string.quit), getString(R.string.app_name));
			builder.setMessage(quitText)
			       .setCancelable(true)
			       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   finish();
			           }
			       })
			       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		    Log.d(getClass().getName(), "back button pressed");
		    handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	@Override
	public void onDialogCreateBorrowToolClick(DialogFragment dialog) {
		// Nothing is sent without a scanned tool, or when mToolAction is neither BORROW nor
		// RETURN. Each request gets a fresh Messenger so its reply reaches mHandler.
		if(!TextUtils.isEmpty(ToolID)) {
			if(mToolAction == BORROW) {
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
				messenger = new Messenger(mHandler);
				ToolHelper.borrowTool(mContext, messenger, ToolID);
			} else if(mToolAction == RETURN) {
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
				messenger = new Messenger(mHandler);
				ToolHelper.returnTool(mContext, messenger, ToolID);
			}
		}
	}

	@Override
	public void onDialogUpdateToolClick(DialogFragment dialog) {
		if(!TextUtils.isEmpty(ToolID)) {
        	// Opens the editor on the stored TOOL bundle with PARAM_IS_NEW false, unlike the
        	// CREATE reply, which passes its data without that flag.
        	Intent i = new Intent(this, CreateActivity.class);
        	i.putExtras(ToolBundle);
        	i.putExtra(CreateActivity.PARAM_IS_NEW, false);
        	startActivity(i);			
		}
	}

	@Override
	public void onDialogSecurityCheckClick(DialogFragment dialog) {
		if(!TextUtils.isEmpty(ToolID)) {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			// Reuses the messenger field rather than creating one. ToolID is only set by a TOOL
			// reply, which needs an earlier request, so messenger is already set here; the final 1
			// is passed as given.
			ToolHelper.updateTool(mContext, messenger, ToolID, null, null, null, 1);	
		}
	}
}
