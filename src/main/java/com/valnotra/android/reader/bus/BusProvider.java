package com.valnotra.android.reader.bus;

import app.keystore.BusEventBus;
import eventbus.BusThreadEnforcer;

public final class BusProvider {
   private static final BusEventBus BUS = new BusEventBus(BusThreadEnforcer.MAIN);

       /**
        * Created once at class load; every caller shares this one bus.
        */
       public static BusEventBus getInstance() {
      return BUS;
   }

   private BusProvider() {
   }
}
