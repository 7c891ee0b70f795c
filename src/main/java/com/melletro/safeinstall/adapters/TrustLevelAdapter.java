package com.melletro.safeinstall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.models.TrustLevel;
import com.melletro.safeinstall.utils.FontCache;

/**
 * Lists TrustLevel entries, each row showing the level's concept text and an icon picked from its
 * metric. getView reuses or inflates item_trust_level rows, caching the text and image views in a
 * ViewHolder tag that is then read during binding. Rows get their condensed typeface from the
 * shared FontCache once, when they are created.
 */
public class TrustLevelAdapter extends BaseAdapter
{
    private final LayoutInflater    mInflater;
    private final TrustLevel[]      mTrustLevels;

    public TrustLevelAdapter(Context context, TrustLevel[] trustLevels)
    {
        mInflater = LayoutInflater.from(context);
        mTrustLevels = trustLevels;
    }

    @Override
    public int getCount()
    {
        // The array must be non-null; getItem also indexes it directly, so position must lie
        // within 0 to length-1.
        return mTrustLevels.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mTrustLevels[position];
    }

    @Override
    public long getItemId(int position)
    {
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

        // Rebinds on every call, since a recycled row still shows its previous level.
        bindViews(view, mTrustLevels[position], position);

        return view;
    }

    private View createItemView(ViewGroup parent)
    {
        MainApplication mainApp = MainApplication_.getInstance();
        FontCache fontCache = mainApp.getFontCache();
        View view = mInflater.inflate(R.layout.item_trust_level, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.mConcept = (TextView) view.findViewById(R.id.concept);
        holder.mType = (ImageView) view.findViewById(R.id.type);

        // Set at creation only; recycled rows keep the typeface.
        holder.mConcept.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));

        view.setTag(holder);

        return view;
    }


    private void bindViews(View view, TrustLevel trustLevel, int position)
    {
        // Reads the ViewHolder stored by createItemView, so the view must come from this adapter.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.mConcept.setText(trustLevel.concept());

        // calcMetricValue's result picks one of three icons: positive for good, minor pains for
        // warning, issues for bad. A value matching none of the cases sets no image.
        switch(TrustLevel.Metric.calcMetricValue(trustLevel))
        {
            case TrustLevel.Metric.GOOD_METRIC:
                holder.mType.setImageResource(R.drawable.ic_positive);
                break;
            case TrustLevel.Metric.WARNING_METRIC:
                holder.mType.setImageResource(R.drawable.ic_minor_pains);
                break;
            case TrustLevel.Metric.BAD_METRIC:
                holder.mType.setImageResource(R.drawable.ic_issues);
                break;
        }
    }


    // =============================================================================================
    // STATIC CLASS: ViewHolder
    // =============================================================================================
    private static class ViewHolder
    {
        TextView mConcept;
        ImageView mType;
    }
}
