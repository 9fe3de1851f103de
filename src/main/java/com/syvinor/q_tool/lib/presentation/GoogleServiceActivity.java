package com.syvinor.q_tool.lib.presentation;

/**
 * Base of the main screen; it keeps the menu of BaseActivity.
 */
public class GoogleServiceActivity extends BaseActivity {
}
