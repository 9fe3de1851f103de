/*
 * Launch screen that reuses the library startup activity and adds crash reporting.
 */
package com.syvinor.toolcheck;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.syvinor.q_tool.lib.presentation.StartupActivity;

public class MainActivity extends StartupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the inherited setup, with this activity as the context.
        Crashlytics.start(this);
    }

}
