/*
 * Builds the app's sliding main menu from a layout and links each radio button to a section value.
 * Clicking a button closes the menu and posts that value on the event bus. The last non-feedback
 * section is remembered so its button can be checked again later. getMenuInstance must run before
 * restorePrevCheckedRadioButton or getCheckedRadioButtonId, because it sets radioGroup.
 * setSlidingMenuHelper must be called before any button is clicked.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

public class MenuInstanceHolder {

    /**
     * Starts as the bookshelf entry when the menu is built. It then follows every clicked section
     * except feedback.
     */
    private MenuItemSourceHolder prevItem;
    private RadioGroup radioGroup;

    /**
     * Section values posted on the bus; each carries a display label. SETTINGS has no button in
     * the menu built here.
     */
    public enum AppMenuItemsEnum {
        BOOKSHELF("Bookshelf"), REDEEM("Redeem Coupon"), STORE("Store"),
        PROFILE("Profile"), SETTINGS("Settings"), LIBRARIES("Libraries"),
        FEEDBACK("Feedback");

        private String menuItem;

        AppMenuItemsEnum(String str) {
            this.menuItem = str;
        }

        public final String getMenuItem() {
            return menuItem;
        }
    }
    class MenuItemSourceHolder {

        private AppMenuItemsEnum moduleName;
        private int idResourse;

        private MenuItemSourceHolder(AppMenuItemsEnum moduleName, int idResourse) {
            this.moduleName = moduleName;
            this.idResourse = idResourse;
        }

        public AppMenuItemsEnum getModuleName() {
            return moduleName;
        }

        public int getIdResourse() {
            return idResourse;
        }
    }

    private SlidingActivityHelper slidingMenuHelper;


    public MenuInstanceHolder(Context context) {
        // Registers on the shared bus when constructed, so this object receives bus events for as
        // long as it stays registered.
        BusProvider.getInstance().register(this);
    }

    public void setSlidingMenuHelper(SlidingActivityHelper helper) {
        slidingMenuHelper = helper;
    }

    public LinearLayout getMenuInstance(final Context cont) {

        LinearLayout linearLayout = new LinearLayout(cont);
        View view = View.inflate(cont, R.layout.application_main_menu, linearLayout);

        view.findViewById(R.id.scrollView).setVerticalScrollBarEnabled(false);

        // Pairs six section values with their button ids in the inflated layout; every id must
        // exist there, or the cast and listener calls fail.
        final MenuItemSourceHolder[] moduleNamesSpinner= new MenuItemSourceHolder[]{
                new MenuItemSourceHolder(AppMenuItemsEnum.BOOKSHELF,
                R.id.menu_bookshelf_radio_button),
                new MenuItemSourceHolder(AppMenuItemsEnum.REDEEM,
                        R.id.menu_redeem_coupon_radio_button),
                new MenuItemSourceHolder(AppMenuItemsEnum.STORE,
                        R.id.menu_store_radio_button),
                new MenuItemSourceHolder(AppMenuItemsEnum.LIBRARIES,
                        R.id.menu_library_radio_button),
                new MenuItemSourceHolder(AppMenuItemsEnum.PROFILE,
                        R.id.menu_profile_radio_button),
                new MenuItemSourceHolder(AppMenuItemsEnum.FEEDBACK,
                        R.id.menu_feedback_radio_button)
        };



        // The text size is an eighth of the button height, converted to sp by pixelsToSp. For
        // example, an 80 px height gives 10 px before conversion.
        float height = cont.getResources().getDimension(R.dimen.menu_button_height);
        float x= height/8.f;
        float fontSize= ValnotraUtils.pixelsToSp(cont, x);

        for (final MenuItemSourceHolder itemHolder : moduleNamesSpinner) {

            if (itemHolder.getModuleName().equals(AppMenuItemsEnum.BOOKSHELF)) {
                prevItem=itemHolder;
            }

            GothamFontRadioButton menuItem = (GothamFontRadioButton) view.findViewById(itemHolder.getIdResourse());
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on setSlidingMenuHelper having been called; otherwise getSlidingMenu
                    // runs on null.
                    slidingMenuHelper.getSlidingMenu().showContent();
                    v.setTag(itemHolder.getModuleName());
                    BusProvider.getInstance().post(itemHolder.getModuleName());

                    // Leaving feedback out means that restoring after feedback re-checks the
                    // section that was active before it.
                    if (!itemHolder.getModuleName().equals(AppMenuItemsEnum.FEEDBACK))
                        prevItem = itemHolder;
                }
            });
            menuItem.setTextSize(fontSize);
        }

        // Saved for the two methods below, which read from this group.
        radioGroup = (RadioGroup) view.findViewById(R.id.menu_bookshelf_radio_group);

        return linearLayout;
    }

    /**
     * Checks the remembered section's button, for example bookshelf if only feedback was clicked
     * since the menu was built.
     */
    public void restorePrevCheckedRadioButton() {
        ((GothamFontRadioButton)radioGroup.findViewById(prevItem.getIdResourse())).setChecked(true);
    }
    public int getCheckedRadioButtonId() {
        return radioGroup.getCheckedRadioButtonId();
    }
}
