/*
 * Base fragment sharing the ImageLoader singleton, which it stops on destroy unless instance state
 * was saved first.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseLoaderFragment extends Fragment {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean instanceStateSaved;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        instanceStateSaved = true;
    }

    @Override
    public void onDestroy() {
        // After a state save, the loader keeps running through destruction.
        if (!instanceStateSaved) {
            imageLoader.stop();
        }
        super.onDestroy();
    }
}
