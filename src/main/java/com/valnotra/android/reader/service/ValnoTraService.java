/*
 * Hosts the network, download, upload and sync-timer helpers for the life of the service and
 * returns a binder with no methods. The ValnoTraService_ subclass fills in the helpers when the
 * service is created. onDestroy tells each helper to shut down before the base service is torn
 * down.
 */
package com.valnotra.android.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.BookDownloadHandler;
import com.valnotra.android.reader.network.BookUploadHandler;
import com.valnotra.android.reader.network.NetworkRequestHandler;

public class ValnoTraService extends Service {
    public static final String TAG = ValnoTraService.class.getSimpleName();
    /**
     * One binder per service, returned to every client that binds.
     */
    private final IBinder mBinder = new ValnotraBinder();

    NetworkRequestHandler mRequestHandler;
    BookDownloadHandler mDownloadHandler;
    BookUploadHandler mUploadHandler;
    BooksSyncTimer mSyncTimer;
    ValnotraPrefs_ mPrefs;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The handler fields are assigned only by ValnoTraService_.init_(), so each is null-checked
     * before being told to shut down.
     */
    @Override
    public void onDestroy() {
        if (mRequestHandler != null) {
            mRequestHandler.onServiceDestroy();
        }

        if (mDownloadHandler != null) {
            mDownloadHandler.onServiceDestroy();
        }

        if (mUploadHandler != null) {
            mUploadHandler.onServiceDestroy();
        }

        if (mSyncTimer != null) {
            mSyncTimer.onServiceDestroy();
        }

        // The base onDestroy runs last, after every present helper has been told to shut down.
        super.onDestroy();
    }

    public class ValnotraBinder extends Binder {
    }
}
