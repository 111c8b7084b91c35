/*
 * Main screen of the launcher. On the first start it copies the entries from the asset config.json
 * into the store, then lists installed apps from the store in homeList and the apps marked shown
 * in homeGrid. The drawer toggles the notification, opens ApplistActivity with request code 11, or
 * shows the rating panel. The "show_list" result of that request rebuilds the grid. The rating
 * panel also appears 3 seconds after start until a rating above 3 is submitted. Ad calls through
 * Mob and Config are made at creation, after each app launch, on resume and on back.
 */
package com.galdalio.inonenew.activity;

import ad.Config;
import ad.Mob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galdalio.inonenew.R;
import com.galdalio.inonenew.adapter.HomeAppAdapter;
import com.galdalio.inonenew.adapter.HomeListAdapter;
import com.galdalio.inonenew.database.AppStore;
import com.galdalio.inonenew.model.AppInfo;
import com.galdalio.inonenew.util.AppLauncher;
import com.galdalio.inonenew.util.JsonUtils;
import com.galdalio.inonenew.util.NotificationUtils;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private GridView homeGrid;
    private GridView homeList;
    private LinearLayout gradeLayout;
    private RatingBar ratingBar;
    private Button playButton;
    private TextView exitText;
    /**
     * Every app read from the store, before the installed-app filter.
     */
    private ArrayList<AppInfo> storedApps;
    /**
     * Apps the store reports as shown; they feed the grid at start.
     */
    private ArrayList<AppInfo> savedApps;
    /**
     * Rows actually in homeList; click positions index into this list.
     */
    private ArrayList<AppInfo> displayedApps;
    private AppStore appStore;
    /**
     * Private "phone" preferences holding the "firststart" and "first_grade" flags.
     */
    private SharedPreferences prefs;
    private FrameLayout adContainer;
    private SharedPreferences.Editor prefsEditor;
    private HomeListAdapter appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initViews, whose initAd reads the ad unit id from Config.
        Config.init(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Mob.loadInterstitialAd(this);

        // Views and the store are set up before notifications are started.
        initViews();
        initNotifications();
    }

    private void initNotifications() {
        NotificationUtils.init(this);
        NotificationUtils.show(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Mob.showInterstitialAd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_notified) {
            // The showing flag picks the branch; the new title names the action the next tap will
            // take.
            if (NotificationUtils.showing) {
                item.setTitle("Open-Notification");
                NotificationUtils.cancel(this);
            } else {
                item.setTitle("Close-Notification");
                NotificationUtils.show(this);
            }
        } else if (id == R.id.app_list) {
            openAppList();
        } else if (id == R.id.rate_us) {
            gradeLayout.setVisibility(View.VISIBLE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openAppList() {
        Intent intent = new Intent(this, ApplistActivity.class);
        // Request code 11 is the one onActivityResult matches.
        startActivityForResult(intent, 11);
    }

    public void initViews() {
        homeGrid = findViewById(R.id.gvHome);
        gradeLayout = findViewById(R.id.llGrade);
        exitText = findViewById(R.id.tvExit);
        playButton = findViewById(R.id.btToPlay);
        homeList = findViewById(R.id.lvHome);
        ratingBar = findViewById(R.id.rating_bar);

        //从Assets加载数据至数据库
        appStore = new AppStore();
        appStore.init(this);
        prefs = this.getSharedPreferences("phone", MODE_PRIVATE);
        // Missing key reads as true, so the import below runs only until the flag is written.
        boolean isFirstStart = prefs.getBoolean("firststart", true);
        if (isFirstStart) {
            //将配置文件内容更新到数据库
            ArrayList<AppInfo> apps = (ArrayList<AppInfo>) JsonUtils.parseConfig(this, JsonUtils.readAsset(this, "config.json"));
            for (int i = 0; i < apps.size(); i++) {
                appStore.insert(apps.get(i));
            }
            // The flag is committed only after every config entry has been inserted.
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("firststart", false);
            prefsEditor.commit();
        }
        //从数据库加载app列表
        loadHomeList();
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store is updated by app name, while the launch uses the package name.
                appStore.updateUseTime(displayedApps.get(position).getName());
                AppLauncher.launch(HomeActivity.this, displayedApps.get(position).getPackageName());
                Mob.prepareResume(HomeActivity.this);
            }
        });
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradeLayout.setVisibility(View.GONE);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断评分是否大于三分
                if (ratingBar.getRating() > 3) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("first_grade", false);
                    prefsEditor.commit();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Tries the market scheme first, then the web page, and shows a toast if
                    // neither resolves to an activity.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        // We found the activity now start the activity
                    } else {
                        // Fall back to the Play Store web page
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(HomeActivity.this, "No browser, no market", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                Toast.makeText(HomeActivity.this, R.string.thanks_rate, Toast.LENGTH_SHORT).show();
                gradeLayout.setVisibility(View.GONE);
            }
        });
        //加载数据库中已经选中的列表
        String listString = appStore.getShownAppsJson();
        // The grid is only set up when the store returns a non-null shown-apps string.
        if (listString != null) {
            savedApps = (ArrayList<AppInfo>) JsonUtils.parseApps(listString);
            setupHomeGrid(savedApps);
        }
        initAd();
        scheduleGradePrompt();
    }

    private void scheduleGradePrompt() {
        boolean isFirstGrad = prefs.getBoolean("first_grade", true);
        if (isFirstGrad) {
            // A Handler made here posts to this thread's looper, so the panel is shown on the UI
            // thread 3000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gradeLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
    }

    private void loadHomeList() {
        //数据库加载到数组
        storedApps = (ArrayList<AppInfo>) JsonUtils.parseApps(appStore.getAppsJson());
        //筛选已安装应用数量，至少携带私有配置长度
        displayedApps = AppLauncher.filterInstalled(this, storedApps);
        // When no stored app is installed, the first getDefaultCount entries of storedApps are
        // shown instead. Example: a count of 4 adds indices 0 to 3, which requires storedApps to
        // hold at least 4 entries.
        if (displayedApps.size() == 0) {
            for (int i = 0; i < JsonUtils.getDefaultCount(this); i++) {
                displayedApps.add(storedApps.get(i));
            }
        }
        appAdapter = new HomeListAdapter(this, displayedApps);
        homeList.setAdapter(appAdapter);
    }

    /**
     * The list is final so the click listener can capture it. An entry whose package name is the
     * literal string "null" opens the app list instead of launching anything.
     */
    private void setupHomeGrid(final ArrayList<AppInfo> choosedApps) {
        HomeAppAdapter adapter = new HomeAppAdapter(this, choosedApps);
        homeGrid.setAdapter(adapter);
        homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //包名为"null"的项前往AppList
                if (!choosedApps.get(position).getPackageName().equals("null")) {
                    appStore.updateUseTime(choosedApps.get(position).getName());
                    AppLauncher.launch(HomeActivity.this, choosedApps.get(position).getPackageName());
                    Mob.prepareResume(HomeActivity.this);
                } else {
                    openAppList();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Rebuilds the grid from the returned selection without re-reading the store.
            case 11:
                ArrayList<AppInfo> apps = data.getParcelableArrayListExtra("show_list");
                setupHomeGrid(apps);
                break;
        }
    }

    private void initAd() {
        adContainer = findViewById(R.id.flHome);
        AdView adView = new AdView(this);
        // Smart-banner size; the unit id is looked up under "admob" and "home_bottom".
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Config.getPlatformAdInfo("admob", "home_bottom").platformAdId);
        adView.loadAd(new AdRequest.Builder().build());
        adContainer.addView(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return after a launch that called Mob.prepareResume.
        Mob.showResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and passed to Mob.showExitAd instead of the default handling,
        // unless the drawer is open: then onBackPressed closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            // Mob.showExitAd receives this activity; returning true stops the default back
            // handling.
            Mob.showExitAd(this);
            return true;//返回真表示返回键被屏蔽掉
        }
        return super.onKeyDown(keyCode, event);
    }
}
