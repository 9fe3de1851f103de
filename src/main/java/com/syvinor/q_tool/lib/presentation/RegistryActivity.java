/*
 * Collects tool registrations for one session. Tool-detail results become Registrering entries
 * that are kept in toolList, written to a file and counted on screen, while QR scans only confirm
 * the scanned number in a dialog. The finish button hands the outcome back to MainActivity, which
 * closes too when RESULT_OK carries QUIT true.
 */
package com.syvinor.q_tool.lib.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.q_tool.lib.R;
import com.syvinor.q_tool.lib.data.Registrering;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegistryActivity extends BaseActivity {

	/**
	 * Request codes for onActivityResult; they only need to differ from each other within this
	 * activity.
	 */
	private static final int SCAN = 3425; 
	private static final int TOOLDETAIL = 3426; 
	/**
	 * Static, but recreated empty in every onCreate, so each visit starts a new session. Its size
	 * drives the finish button, the back key and the count label.
	 */
	private static List<Registrering> toolList; 

	TextView labelRegistrations; 
	/**
	 * Last GPS fix read by getGPSCoordinates. Both values stay 0.0 until a fix is found and keep
	 * their previous value when none is available.
	 */
	private double latitute,longitude;

	public final View.OnClickListener mScanQRCode = new View.OnClickListener(){
		public void onClick(View v) {			
			try{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); 
			startActivityForResult(intent, SCAN);
			}
			catch(ActivityNotFoundException e){
				Toast.makeText(RegistryActivity.this, "Du skal først installere barcode scanner programmet", Toast.LENGTH_SHORT).show(); 
			}	
		} 
	};
	
	/**
	 * With registrations, RESULT_OK and QUIT true are set, and the activity finishes once the
	 * success dialog is confirmed. With none, the intent is never passed to setResult, so the
	 * caller gets the default canceled result and stays open.
	 */
	public final View.OnClickListener mFinishRegistryCode = new View.OnClickListener(){
		public void onClick(View v) {			
			Intent intent = new Intent(); 
			if(!toolList.isEmpty()) {
				intent.putExtra("QUIT", true);
				setResult(Activity.RESULT_OK, intent); 
				showDialog(R.string.success, "Rapport genereret!", true);
			}
			else{
				intent.putExtra("QUIT", false);
				finish();
			}
		} 
	};
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        
        findViewById(R.id.bt_Scan).setOnClickListener(mScanQRCode);
        findViewById(R.id.bt_Finish).setOnClickListener(mFinishRegistryCode);
        labelRegistrations = (TextView)findViewById(R.id.lb_Registrations);

    toolList = new ArrayList<Registrering>();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// A scan only confirms the number in a dialog and adds nothing to toolList; result codes
		// other than OK and canceled show nothing.
		case SCAN:	
				if ((resultCode == Activity.RESULT_OK))
				{
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    if (format.equals("QR_CODE")) {
                        showDialog(R.string.success, "Nummer "+ contents +" er nu registreret...", false);
                    }           		
				}
				else if(resultCode == Activity.RESULT_CANCELED){
					showDialog(R.string.failed, "Registrering fejlede", false);
				}
			break;
		case TOOLDETAIL:	
			if ((resultCode == Activity.RESULT_OK))
			{               	
				//Tool detail back
				String toolId = intent.getStringExtra("TOOLID");
				String toolName = intent.getStringExtra("TOOLNAME");
				String photoPath = intent.getStringExtra("PHOTO");
				String soundPath = intent.getStringExtra("SOUND");

		        getGPSCoordinates();
				
				// TOOLID must be a decimal integer string, or parseInt throws. The location text
				// puts the raw values before N and E, so 55.5 and 9.1 give 55.5N - 9.1E, and a
				// negative value keeps its minus sign.
				Registrering newRegistrering = new Registrering(Integer.parseInt(toolId), toolName, photoPath, soundPath, Calendar.getInstance().getTime(), latitute+"N - "+longitude+"E");
		    	newRegistrering.kontrolStr = intent.getStringExtra("KONTROLSTR");
		    	
				toolList.add(newRegistrering); 
				
				newRegistrering.writeToFile(); 
				// Checks for the file under the qtool folder of external storage and reports in a
				// toast whether it exists.
				File logfile = new File(Environment.getExternalStorageDirectory().getPath() + "/qtool/qtool.txt"); 
				if(logfile.exists()) {
					Toast.makeText(this, "File was written !", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, "NO file was written . WTF ?!", Toast.LENGTH_SHORT).show();
				}
				labelRegistrations.setText("Antal registreringer: "+ toolList.size());

			}
			else {
				showDialog(R.string.failed, "Tool Detail - Result not ok!", false);
			}
			break;
		default:
    		showDialog(R.string.failed, "Default case", false);
			break;
		}
	}
	
	
	//
	// costum functions 
	//
	
	private void getGPSCoordinates()
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	  	// Takes the GPS provider's last known fix without asking for a new one, so the stored
	  	// values can be old.
	  	Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	  	
        if (lastKnownLocation != null)
        {
        	latitute = lastKnownLocation.getLatitude();
        	longitude = lastKnownLocation.getLongitude();
        }
	}
	
    /**
     * mustFinish makes the OK button close the activity; it is used after the report is generated.
     */
    private void showDialog(int title, String message, final boolean mustFinish){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int id) {
		    	if(mustFinish) {
		    		finish(); 
		    	}
			}
		});
    	builder.show();
    }

    // Back key only leaves the screen while nothing has been registered; every other key is consumed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d(getClass().getName(), "back button pressed");
            if(toolList.isEmpty()) {
            	 return super.onKeyDown(keyCode, event);
            }
        }

        return true;
    }

}
