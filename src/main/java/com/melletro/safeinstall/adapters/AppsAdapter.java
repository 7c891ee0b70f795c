package com.melletro.safeinstall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.models.AppInfoExtended;
import com.melletro.safeinstall.ui.RateView;
import com.melletro.safeinstall.utils.FontCache;

import java.util.List;

/**
 * Backs a list of apps, where each row shows an AppInfoExtended's icon, title, rating bar and
 * uninstall checkbox. getView reuses or inflates item_app rows whose child views are cached in a
 * ViewHolder tag, then bindViews rewires the listeners for that row's current item. Checkbox
 * changes are written into the item's uninstall flag and, like taps on the row, are forwarded to
 * the optional Callbacks given to the constructor.
 */
public class AppsAdapter extends BaseAdapter
{
    // =============================================================================================
    // CALLBACKS INTERFACE
    // =============================================================================================
    public interface Callbacks
    {
        void onUninstallStateChanged(AppInfoExtended appInfoExtended, boolean uninstallStateFlag);
        void onMoreInfoClicked(AppInfoExtended appInfoExtended);
    }

    /**
     * Needed to resolve each item's icon and title.
     */
    private final Context           mContext;
    private final LayoutInflater    mInflater;
    private final List<AppInfoExtended>      mAppInfoExtendedList;
    /**
     * May be null, and each listener checks it before calling.
     */
    private final Callbacks         mCallbacks;

    public AppsAdapter(Context context, List<AppInfoExtended> appInfoExtendedList, Callbacks callbacks)
    {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppInfoExtendedList = appInfoExtendedList;
        mCallbacks = callbacks;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, giving zero rows.
        return mAppInfoExtendedList != null ? mAppInfoExtendedList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null list or for a position at or past its size.
        return mAppInfoExtendedList != null && position < mAppInfoExtendedList.size() ? mAppInfoExtendedList.get(position) : null;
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

        // Passes whether this row is the last one; with five items only position 4 gets true.
        bindViews(view, mAppInfoExtendedList.get(position), position == mAppInfoExtendedList.size() - 1);

        return view;
    }

    private void bindViews(View view, final AppInfoExtended appInfoExtended, boolean lastItem)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Listeners are replaced on every bind so a recycled row acts on its current item, not the
        // one it showed before; the whole row is the click target.
        holder.mRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCallbacks != null)
                    mCallbacks.onMoreInfoClicked(appInfoExtended);
            }
        });

        // The new listener is installed before setChecked below, so restoring a recycled checkbox
        // to a different state fires it, rewriting the item's own flag and reporting
        // onUninstallStateChanged.
        holder.mUninstallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                appInfoExtended.setUninstallFlag(isChecked);

                if (mCallbacks != null)
                    mCallbacks.onUninstallStateChanged(appInfoExtended, isChecked);
            }
        });

        // A null rating disables the RateView without giving it a value.
        Float rate = appInfoExtended.rating();

        holder.mUninstallCheckBox.setChecked(appInfoExtended.getUninstallFlag());
        holder.mAppIconView.setImageDrawable(appInfoExtended.getIcon(mContext));
        holder.mAppTitleView.setText(appInfoExtended.getTitle(mContext));

        if (rate != null)
        {
            holder.mRateView.setValue(rate);
            holder.mRateView.setEnabled(true);
        }
        else
            holder.mRateView.setEnabled(false);
    }

    private View createItemView(ViewGroup parent)
    {
        MainApplication mainApp = MainApplication_.getInstance();
        FontCache fontCache = mainApp.getFontCache();
        View view = mInflater.inflate(R.layout.item_app, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.mRoot = view;
        holder.mUninstallCheckBox = (CheckBox)view.findViewById(R.id.btn_uninstall);
        holder.mAppIconView = (ImageView)view.findViewById(R.id.app_icon);
        holder.mAppTitleView = (TextView)view.findViewById(R.id.app_title);
        // The typeface is applied once here, since recycled rows keep it.
        holder.mAppTitleView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        holder.mRateView = (RateView) view.findViewById(R.id.rate_bar);

        view.setTag(holder);

        return view;
    }

    // =============================================================================================
    // STATIC CLASS: ViewHolder
    // =============================================================================================
    private static class ViewHolder
    {
        View mRoot;
        CheckBox mUninstallCheckBox;
        ImageView mAppIconView;
        TextView mAppTitleView;
        RateView mRateView;
    }
}
