package com.valnotra.android.reader.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.QuitAppEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.presenters.PresentersRepository;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.ValnoTraService_;
import com.valnotra.android.reader.utils.NativeWrapper;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.androidannotations.annotations.EApplication;

import app.keystore.SessionManager;

/**
 * The application: restores the stored user's session, starts the service that hosts the
 * network, download, upload and sync handlers, and loads cover and avatar images for the views.
 */
@EApplication
public class ValnoTraApplication extends Application {

    private static Context appContext;

    // The process-wide singletons hand themselves over here when they are created, so the
    // application holds them for the life of the process.
    private static ValnoTraDBHelper dbHelperInstance;
    private static NativeWrapper nativeWrapperInstance;
    private static Preferences preferencesInstance;
    private static PresentersRepository presentersRepositoryInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The login screens use the Facebook SDK, which must be set up before its first use.
        FacebookSdk.sdkInitialize(appContext);

        Preferences.getInstance(this);
        // Opens the stored user's database; with no stored user the login screen starts one.
        SessionManager.restoreSession(this);

        try {
            startService(new Intent(this, ValnoTraService_.class));
        } catch (IllegalStateException e) {
            // Android 8 refuses a background start when a receiver (boot, time change) wakes the
            // process; the receivers need no service.
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setDBHelperInstance(ValnoTraDBHelper instance) {
        dbHelperInstance = instance;
    }

    public static void setNativeWrapperInstance(NativeWrapper instance) {
        nativeWrapperInstance = instance;
    }

    public static void setPreferencesInstance(Preferences instance) {
        preferencesInstance = instance;
    }

    public static void setPresentersRepositoryInstance(PresentersRepository instance) {
        presentersRepositoryInstance = instance;
    }

    /**
     * The user leaves the app: the models let go of what they hold.
     */
    public void putAppQuitTS() {
        BusProvider.getInstance().post(new QuitAppEvent());
    }

    public static void setImagePicasso(String url, ImageView imageView) {
        setImagePicasso(url, imageView, false);
    }

    /**
     * withPlaceholder shows the empty cover while loading and on failure, so a recycled view never
     * shows the previous book's cover.
     */
    public static void setImagePicasso(String url, ImageView imageView, boolean withPlaceholder) {
        RequestCreator request = load(imageView.getContext(), url);
        if (withPlaceholder) {
            request.placeholder(R.drawable.book_cover_no_cover).error(R.drawable.book_cover_no_cover);
        }
        request.into(imageView);
    }

    public static void setAvatarImagePicasso(Context context, String url, ImageView imageView) {
        load(context, url).into(imageView);
    }

    public static void setProfileAvatarImageWithRoundedCornersPicasso(Context context, String url, ImageView imageView) {
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        load(context, url).transform(new RoundedCornersTransformation(radius)).into(imageView);
    }

    /**
     * Picasso refuses an empty path; a null one just clears the view.
     */
    private static RequestCreator load(Context context, String url) {
        return Picasso.with(context).load(url == null || url.trim().length() == 0 ? null : url);
    }

    private static class RoundedCornersTransformation implements Transformation {
        private final float radius;

        RoundedCornersTransformation(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso requires the source to be recycled when a new bitmap is returned.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            return "rounded_corners(" + radius + ")";
        }
    }
}
