package com.valnotra.android.reader.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
   private static final Bus BUS = new Bus(ThreadEnforcer.MAIN) {
      private final Handler mainHandler = new Handler(Looper.getMainLooper());

      // Worker threads post responses too: their events are handed to the main thread, where the bus runs.
      @Override
      public void post(final Object event) {
         if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
         } else {
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  post(event);
               }
            });
         }
      }
   };

       /**
        * Created once at class load; every caller shares this one bus.
        */
       public static Bus getInstance() {
      return BUS;
   }

   private BusProvider() {
   }
}
