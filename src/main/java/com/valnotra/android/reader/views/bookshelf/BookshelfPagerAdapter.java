/*
 * Supplies the two bookshelf tabs to a pager: on-device at position 0 and cloud at 1. Each
 * fragment is built lazily on the first getItem call for its position and kept in a field, so
 * later calls and the public getters return that same instance. The creation of the on-device
 * fragment is reported to the listener passed at construction, letting the host act on that
 * fragment once it exists.
 */
package com.valnotra.android.reader.views.bookshelf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valnotra.android.reader.fragments.bookshelf.BookshelfCloudTabFragment;
import com.valnotra.android.reader.fragments.bookshelf.BookshelfCloudTabFragment_;
import com.valnotra.android.reader.fragments.bookshelf.BookshelfOnDeviceTabFragment;
import com.valnotra.android.reader.fragments.bookshelf.BookshelfOnDeviceTabFragment_;

public class BookshelfPagerAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_ONDEVICE_POSITION = 0;
    public static final int TAB_CLOUD_POSITION    = 1;

    private static final int      tabsCount = 2;

    /**
     * Optional; null is accepted and simply skips the creation callback.
     */
    private OnOnDeviceTabFragmentCreatedListener listener;
    /**
     * Both stay null until getItem first asks for their position, so the getters can return null
     * before then.
     */
    private BookshelfOnDeviceTabFragment onDeviceTabFragment = null;
    private BookshelfCloudTabFragment    cloudTabFragment    = null;



    public BookshelfPagerAdapter(FragmentManager fm, OnOnDeviceTabFragmentCreatedListener l)
    {
        super(fm);

        listener = l;
    }

    @Override
    public Fragment getItem(int index)
    {
        switch (index) {
            case TAB_ONDEVICE_POSITION:
                if (onDeviceTabFragment == null) {
                    // cache the fragment
                    onDeviceTabFragment = BookshelfOnDeviceTabFragment_
                            .builder().build();
                    // Fires only when the fragment is first built; later getItem calls for tab 0
                    // return the cached fragment without notifying.
                    if(listener != null)
                        listener.onOnDeviceTabFragmentCreated();
                }
                return onDeviceTabFragment;

            case TAB_CLOUD_POSITION:
                if (cloudTabFragment == null) {
                    // cache the fragment
                    cloudTabFragment = BookshelfCloudTabFragment_
                            .builder().build();
                }
                return cloudTabFragment;
        }

        // Any index other than 0 or 1 yields null; the pager only asks for positions below
        // getCount, which is 2.
        return null;
    }

    public BookshelfOnDeviceTabFragment getOnDeviceTabFragment()
    {
        return onDeviceTabFragment;
    }

    public BookshelfCloudTabFragment getCloudTabFragment()
    {
        return cloudTabFragment;
    }

    @Override
    public int getCount()
    {
        return tabsCount;
    }


    public interface OnOnDeviceTabFragmentCreatedListener
    {
        void onOnDeviceTabFragmentCreated();
    }
}
