package com.dylanc.activityresult.launcher;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Replacement for an outside library that no registry serves: starts an activity through
 * androidx's Activity Result API and hands its result code and data to the given callback.
 * Construct it as a field initialiser, before the activity is created.
 */
public class StartActivityLauncher {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final ActivityResultLauncher<Intent> mLauncher;
    private Callback mCallback;

    public StartActivityLauncher(ComponentActivity activity) {
        mLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (mCallback != null) {
                mCallback.onActivityResult(result.getResultCode(), result.getData());
            }
        });
    }

    public void launch(Intent intent, Callback callback) {
        mCallback = callback;
        mLauncher.launch(intent);
    }
}
