/*
 * Shows a grid of apps parsed from the store's JSON and lets the user tick or untick each one.
 * Each tap writes the new state both to the store and to the in-memory list. Leaving by the exit
 * icon or the back key first packs every ticked app into a result intent under "show_list" with
 * result code 11, then finishes. The result is read by HomeActivity's request-code-11 handler to
 * rebuild its grid.
 */
package com.galdalio.inonenew.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdalio.inonenew.R;
import com.galdalio.inonenew.adapter.ApplistAdapter;
import com.galdalio.inonenew.database.AppStore;
import com.galdalio.inonenew.model.AppInfo;
import com.galdalio.inonenew.util.JsonUtils;

import java.util.ArrayList;

public class ApplistActivity extends AppCompatActivity {
    private ImageView exitIcon;
    private GridView appGrid;
    private ArrayList<AppInfo> apps;
    private AppStore appStore;
    /**
     * Adapter position of the first visible grid cell, kept current by the scroll listener; the
     * click handler needs it because GridView children are only the cells on screen.
     */
    private int firstVisible = 0;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        exitIcon = findViewById(R.id.ivExit);

        //加载app列表
        appStore = new AppStore();
        // The new store is initialised with this context before its JSON is read on the next line.
        appStore.init(this);
        loadApps(appStore.getAppsJson());

        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSelected();
                finish();
            }
        });
    }

    /**
     * Keeps only apps whose selected flag is 1; both tap paths update that flag, so the list
     * matches what the user last ticked. Callers run this before finish() so the result is set
     * before the activity closes.
     */
    private void collectSelected() {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.getSelected() == 1) {
                list.add(app);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("show_list", list);
        setResult(11, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void loadApps(String jsonString) {
        appGrid = findViewById(R.id.gvApplist);
        apps = (ArrayList<AppInfo>) JsonUtils.parseApps(jsonString);
        ApplistAdapter adapter = new ApplistAdapter(this, apps);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ends as 1 only when the box was unchecked and is now checked, otherwise 0.
                int isChecked = 0;
                // Grid children are only the visible items, so offset by the first visible position
                LinearLayout itemView = (LinearLayout) ((LinearLayout)appGrid.getChildAt(position - firstVisible)).getChildAt(2);
                // Example: tapping adapter position 25 while firstVisible is 20 reads child 5; its
                // third child is a layout whose first child is the checkbox.
                CheckBox checkbox = (CheckBox) itemView.getChildAt(0);
                if (!checkbox.isChecked()){
                    checkbox.setChecked(true);
                    isChecked = 1;
                } else {
                    checkbox.setChecked(false);
                }
                // The same value goes to the store, keyed by name, and to the in-memory item, so
                // collectSelected and a later reload agree.
                appStore.setShown(apps.get(position).getName(),isChecked);
                apps.get(position).setSelected(isChecked);
            }
        });

       appGrid.setOnScrollChangeListener(new View.OnScrollChangeListener() {
           @Override
           public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
               // Only writes when the first visible position has actually changed.
               if(firstVisible != appGrid.getFirstVisiblePosition())
               {
                   firstVisible = appGrid.getFirstVisiblePosition();
               }
           }
       });
    }

    /**
     * 按下返回键做出操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the selection just like the exit icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            collectSelected();
            finish();
            return true;//返回真表示返回键被屏蔽掉
        }
        return super.onKeyDown(keyCode, event);
    }
}
