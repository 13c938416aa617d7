package com.valnotra.android.reader.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
   private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

       /**
        * Created once at class load; every caller shares this one bus.
        */
       public static Bus getInstance() {
      return BUS;
   }

   private BusProvider() {
   }
}
