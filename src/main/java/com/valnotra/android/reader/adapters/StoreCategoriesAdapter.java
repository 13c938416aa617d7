/*
 * Supplies a two-level expandable list of store categories: each array element is a group, and its
 * getChildren() array gives that group's child rows. Groups and children use the same row view
 * class, and a reused view keeps whatever styling its previous position applied. For that reason
 * each view method sets the compound drawables it needs every time. Group styling depends on
 * position: index 0 gets a leading icon and a visible divider, and only groups at index 3 or later
 * that have children get a bold label with a trailing dropdown arrow.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.StoreCategoriesListItemView;
import com.valnotra.android.reader.views.StoreCategoriesListItemView_;

public class StoreCategoriesAdapter extends BaseExpandableListAdapter {

    private BookCategoryEntity[] storeCategoriesArray;
    private Context context;

    public StoreCategoriesAdapter(Context context, BookCategoryEntity[] storeCategoriesArray){
        this.context = context;
        this.storeCategoriesArray = storeCategoriesArray;
    }

    @Override
    public int getGroupCount() {
        return storeCategoriesArray.length;
    }

    @Override
    public int getChildrenCount(int i) {
        return storeCategoriesArray[i].getChildren().length;
    }

    @Override
    public BookCategoryEntity getGroup(int i) {
        return storeCategoriesArray[i];
    }

    @Override
    public BookCategoryEntity getChild(int groupPosition, int childPosition) {
        return storeCategoriesArray[groupPosition].getChildren()[childPosition];
    }

    @Override
    public long getGroupId(int i) {
        // Every group and child reports id 0 and hasStableIds returns false, so ids cannot tell
        // rows apart.
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        BookCategoryEntity groupItem = getGroup(groupPosition);

        StoreCategoriesListItemView itemView = null;

        if (view == null) {
            itemView = StoreCategoriesListItemView_.build(context);
        } else {
            itemView = (StoreCategoriesListItemView) view;
        }

        itemView.bind(groupItem.getName());

        GothamFontTextView tvName = (GothamFontTextView) itemView.findViewById(R.id.category_item_name);
        View divider = (View) itemView.findViewById(R.id.category_item_divider);

        // Each case sets the drawable, typeface style and divider visibility, because a reused
        // view keeps what an earlier position applied. Case 1 and the default apply the same
        // styling.
        switch(groupPosition) {
            // Shows the "Most Rated" category with an icon for the position of 0
            case 0:
                tvName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.most_rated_category_icon),
                        null, null, null);
                tvName.setTypeface(tvName.getTypeface(), Typeface.NORMAL);
                divider.setVisibility(View.VISIBLE);
                break;
            // Shows the category at position 1 without an indicator
            case 1:
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvName.setTypeface(tvName.getTypeface(), Typeface.NORMAL);
                divider.setVisibility(View.GONE);
                break;
            default:
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvName.setTypeface(tvName.getTypeface(), Typeface.NORMAL);
                divider.setVisibility(View.GONE);
                break;
        }

        // For a group at index 3 or later with at least one child, all compound drawables are
        // replaced by a right-hand arrow and the label is made bold. A group at index 2 with
        // children, for example, shows no arrow.
        boolean hasChilds = groupItem.getChildren().length != 0;
        if (hasChilds && groupPosition != 0 && groupPosition != 1 && groupPosition != 2) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow, 0);
            tvName.setTypeface(tvName.getTypeface(), Typeface.BOLD);
        }

        return itemView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        BookCategoryEntity childItem = getGroup(groupPosition).getChildren()[childPosition];
        StoreCategoriesListItemView itemView = null;

        if (view == null) {
            itemView = StoreCategoriesListItemView_.build(context);
        } else {
            itemView = (StoreCategoriesListItemView) view;
        }

        itemView.bind(childItem.getName());

        GothamFontTextView tvName = (GothamFontTextView) itemView.findViewById(R.id.category_item_name);
        // Child rows never show an icon or arrow, so any drawable left on a reused view is
        // cleared.
        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
