package com.valnotra.android.reader.activities;

public final class ValnoTraApplication_ extends ValnoTraApplication {

    private static ValnoTraApplication INSTANCE_;

    /**
     * Null until the framework has created the application and called onCreate.
     */
    public static ValnoTraApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * init_() runs before super.onCreate() so that the instance is published before the base
     * class starts the session and the service.
     */
    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
