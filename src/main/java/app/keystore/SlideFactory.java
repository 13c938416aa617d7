package app.keystore;

import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntroFragment;

/**
 * Builds IntroActivity's slides: a title, a description and a picture on the intro's background.
 */
final class SlideFactory {

    // Darker than IntroActivity's bar colour, so the bar stands apart and white text stays readable.
    private static final int SLIDE_BACKGROUND_COLOR = 0xFF006A9E;

    private SlideFactory() {
    }

    static Fragment newSlide(String title, String description, int imageDrawable) {
        return AppIntroFragment.newInstance(title, description, imageDrawable, SLIDE_BACKGROUND_COLOR);
    }
}
