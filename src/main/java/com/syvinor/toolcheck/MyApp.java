/*
 * Application class that only defers to the library App's creation.
 */
package com.syvinor.toolcheck;

import com.syvinor.q_tool.lib.App;

public class MyApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
