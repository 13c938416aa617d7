/*
 * Wraps the base network receiver with AndroidAnnotations executors: each broadcast first builds
 * new preference and REST client instances for the given context, then runs the parent handler.
 * The parent's success and failure callbacks are moved onto the UI thread, and its processing of
 * cached offline data is moved onto a background thread.
 */
package com.valnotra.android.reader.notifications;

import android.content.Context;
import android.content.Intent;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.network.restclients.MyRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ValnotraNetworkReceiver_
  extends ValnotraNetworkReceiver
{
  
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    // Runs before the parent handler so that the prefs and client fields are set, bound to this
    // context, whenever the parent code reads them.
    init_(context);
    super.onReceive(context, intent);
  }
  
  @SuppressWarnings("unchecked")
  private void init_(Context context) {
    prefs = new ValnotraPrefs_(context);
    restClient = new ValnotraRestClient_(context);
    myRestClient = new MyRestClient_(context);
  }
  
  @Override
  final void successRequest(final Context context, final CachedDataTable data) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ValnotraNetworkReceiver_.super.successRequest(context, data);
      }
    }
    , 0L);
  }
  
  @Override
  final void failRequest(final Context context, final CachedDataTable data) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ValnotraNetworkReceiver_.super.failRequest(context, data);
      }
    }
    , 0L);
  }
  
  @Override
  protected final void processCachedOfflineData(final Context context, final Intent intent) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ValnotraNetworkReceiver_.super.processCachedOfflineData(context, intent);
        } catch (Throwable e) {
          // Throwables are passed to the default uncaught handler rather than being lost inside
          // the executor task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
}
