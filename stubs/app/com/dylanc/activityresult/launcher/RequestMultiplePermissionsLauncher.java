package com.dylanc.activityresult.launcher;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replacement for an outside library that no registry serves: requests permissions through
 * androidx's Activity Result API. All granted calls onAllGranted; otherwise onShowRequestRationale
 * when the system would explain a denied permission, else onDenied. Construct it as a field
 * initialiser, before the activity is created.
 */
public class RequestMultiplePermissionsLauncher {
    public interface OnShowRequestRationale {
        void onShowRequestRationale(List<String> permissions, RequestMultiplePermissionsLauncher launcher);
    }

    public interface OnDenied {
        void onDenied(List<String> permissions);
    }

    private final ComponentActivity mActivity;
    private final ActivityResultLauncher<String[]> mLauncher;
    private Runnable mOnAllGranted;
    private OnShowRequestRationale mOnRationale;
    private OnDenied mOnDenied;

    public RequestMultiplePermissionsLauncher(ComponentActivity activity) {
        mActivity = activity;
        mLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public void launch(String[] permissions, Runnable onAllGranted, OnShowRequestRationale onRationale, OnDenied onDenied) {
        mOnAllGranted = onAllGranted;
        mOnRationale = onRationale;
        mOnDenied = onDenied;
        mLauncher.launch(permissions);
    }

    private void onResult(Map<String, Boolean> result) {
        List<String> denied = new ArrayList<>();
        boolean rationale = false;
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue()) {
                denied.add(entry.getKey());
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, entry.getKey());
            }
        }
        if (denied.isEmpty()) {
            mOnAllGranted.run();
        } else if (rationale) {
            mOnRationale.onShowRequestRationale(denied, this);
        } else {
            mOnDenied.onDenied(denied);
        }
    }
}
