/*
 * Binds a list of apps to item views, taking each icon from the package manager and each name from
 * the list. Subclasses pass another layout, which must hold views with the ivIcon and tvName ids.
 * The adapter keeps the caller's list itself, so changes to it show after notifyDataSetChanged.
 */
package com.galdalio.inonenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalio.inonenew.R;
import com.galdalio.inonenew.model.AppInfo;
import com.galdalio.inonenew.util.AppLauncher;

import java.util.ArrayList;

/**
 * The home grid: icon and name of each app the user ticked.
 */
public class HomeAppAdapter extends BaseAdapter {
    private final Context context;
    protected final ArrayList<AppInfo> apps;
    private final int layout;

    public HomeAppAdapter(Context context, ArrayList<AppInfo> apps) {
        this(context, apps, R.layout.item_home_app);
    }

    protected HomeAppAdapter(Context context, ArrayList<AppInfo> apps, int layout) {
        this.context = context;
        this.apps = apps;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is rebound in full below, so its old icon and name never remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // The icon is looked up again on every bind; an app that is no longer installed gets the
        // placeholder.
        AppInfo app = apps.get(position);
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(AppLauncher.getIcon(context, app.getPackageName()));
        ((TextView) view.findViewById(R.id.tvName)).setText(app.getName());
        return view;
    }
}
