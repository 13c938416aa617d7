/*
 * Onboarding screen that shows six guide slides, each with a title, a caption and an illustration.
 * The slides are built through SlideFactory and added in a fixed sequence. The bar and the
 * separator share one color, and several transition setters are called in turn. Pressing skip or
 * done lets the base class handle the event first, and then the activity finishes.
 */
package app.keystore;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valnotra.android.reader.R;
import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(SlideFactory.newSlide("Your Bookshelf", "The bookshelf displays the books you have. Tap on a book for options.", R.drawable.general_guide_bookshelf));
        addSlide(SlideFactory.newSlide("Book Details", "Tap Read after the book is downloaded to your device or explore other options.", R.drawable.general_guide_bookshelf_book));
        addSlide(SlideFactory.newSlide("App Navigation", "Open the navigation menu to go to the store, libraries or send us feedback.", R.drawable.general_guide_main_nav));
        addSlide(SlideFactory.newSlide("Libraries", "There are public and private libraries. Tap on a library to join and easily borrow books.", R.drawable.general_guide_libraries));
        addSlide(SlideFactory.newSlide("Browse Library", "Tap on a book to view its details.", R.drawable.general_guide_browse_library));
        addSlide(SlideFactory.newSlide("Borrow Book", "Tap Borrow to add the book to your bookshelf.", R.drawable.general_guide_borrow_library_book));

        // Override bar/separator color.
        setBarColor(0xFF0099E5);
        setSeparatorColor(0xFF0099E5);

        setFadeAnimation();
        setZoomAnimation();
        setFlowAnimation();
        setSlideOverAnimation();
        setDepthAnimation();

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Both skip and done end the same way, so the intro closes whether or not the user saw
        // every slide.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

}
