/*
 * Reuses the home grid adapter's inflating and binding with the picker's row layout, then ticks
 * the row's check box from the app's selected flag. The box is set on every bind, so a recycled
 * row never keeps the previous app's tick.
 */
package com.galdalio.inonenew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galdalio.inonenew.R;
import com.galdalio.inonenew.model.AppInfo;

import java.util.ArrayList;

/**
 * The app picker: icon, name and a check box that is ticked while the home grid shows the app.
 * The item takes the taps, so the check box itself is not clickable.
 */
public class ApplistAdapter extends HomeAppAdapter {
    public ApplistAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps, R.layout.item_applist);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        ((CheckBox) view.findViewById(R.id.cbShown)).setChecked(apps.get(position).getSelected() == 1);
        return view;
    }
}
