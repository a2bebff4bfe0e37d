package com.ixdator.android.eraser;

import android.app.Activity;

/**
 * The Activity that the eraser screen extends.
 */
public abstract class BaseEraserActivity extends Activity {
}
