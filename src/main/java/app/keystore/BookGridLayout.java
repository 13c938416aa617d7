/*
 * Works out how many fixed-width book cells fit across the screen, and how wide each cell and its
 * inner area are. The constructor reads the display size in pixels, then runs computeLayout once
 * per width. On tablets infos[0] uses the longer side and infos[1] the shorter side. On other
 * devices only infos[0] is filled, from the shorter side, and infos[1] stays null.
 */
package app.keystore;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.valnotra.android.reader.utils.ValnotraUtils;

public class BookGridLayout {


    public BookLayoutInfo[] infos;
    public Activity activity;
    private int padding;
    private int itemWidth;


    public BookGridLayout(Activity activity, int padding, int itemWidth) {
        this.activity = activity;
        this.padding = padding;
        this.itemWidth = itemWidth;

        DisplaySize displaySize = getDisplaySize();

        BookLayoutInfo[] arr = new BookLayoutInfo[2];
        this.infos = arr;

        if (ValnotraUtils.isTablet(this.activity)) {
            arr[0] = this.computeLayout(Math.max(displaySize.width, displaySize.height));
            arr[1] = this.computeLayout(Math.min(displaySize.width, displaySize.height));
        } else {
            arr[0] = this.computeLayout(Math.min(displaySize.width, displaySize.height));
        }
    }

    public final DisplaySize getDisplaySize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return new DisplaySize(width, height);
    }


    private BookLayoutInfo computeLayout(int parentWidth) {
        // Example: width 1080, padding 16 and item 300 give an inner width of 1048;
        // (1048+16)/(300+16) is 3 books per row, and each cell is 1064/3 = 354 wide with 338
        // inside. Adding one padding before dividing allows for n cells sharing only n-1 gaps.
        int parentInnerWidth = parentWidth - this.padding * 2;

        // Rows hold at least 2 books even when items do not fit, so on narrow screens a cell can
        // end up smaller than itemWidth.
        int booksPerRow = Math.max((parentInnerWidth + this.padding) / (itemWidth + this.padding), 2);
        int bookParentWidth = (parentInnerWidth + this.padding) / booksPerRow;
        int bookParentInnerWidth = bookParentWidth - this.padding;

        return new BookLayoutInfo(booksPerRow, bookParentWidth, bookParentInnerWidth, this.padding);
    }



    public final class DisplaySize {
        public final int width;
        public final int height;

        public DisplaySize(int width, int height) {
            this.width = width;
            this.height = height;
        }


        public final boolean isLandscape() {
            // True when height is the shorter side; a square display also counts as landscape.
            return this.height == Math.min(this.width, this.height);
        }

        public final String toString() {
            return "Display size, width: " + this.width + ", height: " + this.height;
        }
    }

    public class BookLayoutInfo {
        public final int booksPerRow;
        public final int parentWidth;
        public final int parentInnerWidth;
        public final int parentPadding;

        public BookLayoutInfo(int booksPerRow, int parentWidth, int parentInnerWidth, int parentPadding) {
            this.parentWidth = parentWidth;
            this.parentInnerWidth = parentInnerWidth;
            this.booksPerRow = booksPerRow;
            this.parentPadding = parentPadding;
        }

        public String toString() {
            return "Books display info. Books per row: " + this.booksPerRow + ", book parent width: " + this.parentWidth + "/" + this.parentInnerWidth + ", book parent padding: " + this.parentPadding;
        }
    }
}
