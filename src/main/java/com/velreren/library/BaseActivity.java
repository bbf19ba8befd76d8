/*
 * Base activity giving subclasses the shared ImageLoader instance through the protected
 * imageLoader field.
 */
package com.velreren.library;

import android.support.v7.app.ActionBarActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends ActionBarActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
