/*
 * Shows the same app list with the home grid's binding, inflating only the list-row layout, which
 * must hold the same icon and name views.
 */
package com.galdalio.inonenew.adapter;

import android.content.Context;

import com.galdalio.inonenew.R;
import com.galdalio.inonenew.model.AppInfo;

import java.util.ArrayList;

/**
 * The home list: one row of icon and name per app.
 */
public class HomeListAdapter extends HomeAppAdapter {
    public HomeListAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps, R.layout.item_home_list);
    }
}
