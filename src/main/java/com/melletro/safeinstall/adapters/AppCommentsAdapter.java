/*
 * Feeds a list with one row per AppComment. getView reuses a recycled row or inflates
 * item_app_comment, then binds the composed comment text, the type icon and a striped background.
 * Each new row carries a ViewHolder tag that caches its child views and already has its condensed
 * typeface from the application's FontCache, so binding only reads the tag and sets values.
 */
package com.melletro.safeinstall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.appcrawlr.AppComment;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.utils.AppCommentHelper;
import com.melletro.safeinstall.utils.FontCache;

public class AppCommentsAdapter extends BaseAdapter
{
    private final LayoutInflater    mInflater;
    private final AppComment[] mAppComments;

    public AppCommentsAdapter(Context context, AppComment[] appComments)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppComments = appComments;
    }

    @Override
    public int getCount()
    {
        return mAppComments.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null array or for a position outside 0 to length-1.
        return mAppComments != null && position >= 0 && position < mAppComments.length ? mAppComments[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they follow array order rather than comment identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // re-use the already inflated view if we can
        if (convertView != null)
        {
            view = convertView;
        }
        else
        {
            view = createItemView(parent);
        }

        // Binding runs on every call because a recycled row still shows whatever comment it was
        // last given.
        bindViews(view, mAppComments[position], position);

        return view;
    }

    private void bindViews(View view, AppComment appComment, int position)
    {
        // The tag is the ViewHolder set in createItemView, so convertView must be a row this
        // adapter created.
        ViewHolder holder = (ViewHolder) view.getTag();

        // alternate row background: light grey on even rows, transparent on odd rows
        holder.mContainer.setBackgroundColor(position % 2 == 0 ? 0xffeceff1 : 0x00000000);
        holder.mComment.setText(AppCommentHelper.getComposedComment(appComment));
        holder.mType.setImageResource(AppCommentHelper.getTypeIcon(appComment));
    }

    private View createItemView(ViewGroup parent)
    {
        MainApplication mainApp = MainApplication_.getInstance();
        FontCache fontCache = mainApp.getFontCache();
        // attachToRoot is false so the list attaches the row itself while the parent's layout
        // params still apply.
        View view = mInflater.inflate(R.layout.item_app_comment, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.mContainer = view.findViewById(R.id.container);
        holder.mComment = (TextView) view.findViewById(R.id.comment);
        holder.mType = (ImageView) view.findViewById(R.id.type);

        // The typeface is set once at inflation because recycled rows keep it across binds.
        holder.mComment.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));

        view.setTag(holder);

        return view;
    }

    // =============================================================================================
    // STATIC CLASS: ViewHolder
    // =============================================================================================
    private static class ViewHolder
    {
        /**
         * The row's container view, which takes the alternating background colour.
         */
        View mContainer;
        TextView    mComment;
        ImageView   mType;
    }
}
