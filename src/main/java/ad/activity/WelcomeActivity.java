/*
 * Shows a multi-page welcome pager with a Facebook banner above and an AdMob banner below. The
 * banners change with each page, and the title and subtitle of each page come from welcome.pagers.
 * Each page gets its own banner pair, created and loaded in onCreate, and ad unit IDs are reused
 * round-robin when there are fewer IDs than pages. The next button, and the back key that taps it,
 * step through the pages; past the last page a consent dialog appears and auto-dismisses after six
 * seconds. After that, a configured welcome interstitial is shown and the app list opens when it
 * closes; without an interstitial, the app list opens at once.
 */
package ad.activity;

import ad.Config;
import ad.Util;
import ad.def.AdInfo;
import ad.def.MobAdObserver;
import ad.impl.MobInterstitialAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    /**
     * Config section key for this activity; SplashActivity also reads welcome.maxShowTimes through
     * it.
     */
    static public final String NAME = "welcome";

    private LinearLayout rootLayout;
    private FrameLayout  middleContainer;
    private FrameLayout  facebookContainer;
    private FrameLayout  admobContainer;
    private TextView     titleView;
    private TextView     subtitleView;
    private TextView     nextButton;

    /**
     * One banner per page, indexed by page number; facebookIds holds the configured unit IDs,
     * which may be fewer than the pages.
     */
    private ArrayList<AdView> facebookBanners;
    private ArrayList<String> facebookIds;

    /**
     * Same per-page layout as facebookBanners, for AdMob.
     */
    private ArrayList<com.google.android.gms.ads.AdView>
            admobBanners;
    private ArrayList<String> admobIds;

    private MobInterstitialAd interstitialAd;

    private Handler timeoutHandler;

    /**
     * Index of the page on screen; the click handler increments it even on the last page, where it
     * then only leads to the consent step.
     */
    private int pageIndex = 0;

    private ArrayList<PagerEntry> pagers;

    /**
     * True once the last page is shown; it turns the next button into the consent trigger.
     */
    private boolean lastPage            = false;
    /**
     * Stays true until the interstitial is asked to show, so a load failure during preloading is
     * ignored; only a failure after that point opens the app list.
     */
    private boolean awaitingInterstitial = true;
    /**
     * Set when the config has no welcome interstitial of the interstitial type. Consent then goes
     * straight to the app list.
     */
    private boolean noInterstitial      = false;

    /**
     * Set in onCreate and used for the dp-to-pixel conversion of the icon size.
     */
    private Context context;

    /**
     * Returns null when the SDK asset can't be opened; the stream is closed in the finally block
     * whenever it was opened.
     */
    private Drawable loadAssetDrawable(String name)
    {
        final AssetManager    manager = getAssets();
        Drawable              ret     = null;
        InputStream           is      = null;

        try {
            is = manager.open(Config.getSdkFilePath(name));
            ret = Drawable.createFromStream(is, "null");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Stacks the Facebook banner, the pager, an empty middle area and the AdMob banner with
     * weights 1, 3, 2 and 1, so a 700 px tall screen splits into 100, 300, 200 and 100 px. Needs
     * loadPagers to have run, at least one page, and at least one ID per network, since banners
     * are built per page and indexed from 0.
     */
    private void buildLayout()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        initAdmobBanners();
        initFacebookBanners();
        middleContainer = new FrameLayout(this);
        facebookContainer = new FrameLayout(this);
        admobContainer = new FrameLayout(this);
        addWeightedView(rootLayout, facebookContainer, 1);
        if (Util.DEBUG) {
            Log.e("第" + pageIndex + "个facebook-banner"
                    , "===ID===" + facebookIds.get(pageIndex
                    % facebookIds.size()));
        }
        // pageIndex is still 0 here, so each container starts with the first banner of its list.
        facebookContainer.addView(facebookBanners.get(pageIndex));
        buildPagerView(rootLayout);
        addWeightedView(rootLayout, middleContainer, 2);
        addWeightedView(rootLayout, admobContainer, 1);
        if (Util.DEBUG) {
            Log.e("第" + pageIndex + "个admob-banner"
                    , "===ID===" + admobIds.get(pageIndex
                    % admobIds.size()));
        }
        admobContainer.addView(admobBanners.get(pageIndex));
        setContentView(rootLayout);
    }

    /**
     * A zero height plus a weight lets the vertical LinearLayout share the height in proportion to
     * the weights.
     */
    private void addWeightedView(ViewGroup parent, FrameLayout child, int weight)
    {
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        parent.addView(child);
    }

    private void buildPagerView(ViewGroup parent)
    {
        final LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));
        root.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout iconLayout       = new LinearLayout(this);
        final LinearLayout titleLayout      = new LinearLayout(this);
        final LinearLayout subtitleLayout   = new LinearLayout(this);
        final LinearLayout nextPageLayout   = new LinearLayout(this);
        final LinearLayout descriptionLayout = new LinearLayout(this);

        // The pager's rows take weights 4, 3, 2, 1 and 1 of its height: icon, title, subtitle,
        // next button and an empty bottom row.
        float weight = 4;
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        iconLayout.setPadding(0,20,0,0);
        iconLayout.setGravity(Gravity.CENTER);
        final ImageView iconImage = new ImageView(this);
        iconImage.setImageDrawable(loadAssetDrawable("icon.png"));
        iconImage.setLayoutParams(new LinearLayout.LayoutParams(Util.dpiToPixels(context, 60), Util.dpiToPixels(context, 60)));
        iconLayout.addView(iconImage);
        root.addView(iconLayout);
        weight = 3;
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        titleView.setPadding(6, 0, 6, 0);
        titleView.setTextSize(30);
        titleView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleView);
        root.addView(titleLayout);
        weight = 2;
        subtitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        subtitleLayout.setGravity(Gravity.CENTER);
        subtitleView = new TextView(this);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(6, 0, 6, 0);
        subtitleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        subtitleLayout.addView(subtitleView);
        root.addView(subtitleLayout);
        weight = 1;
        nextPageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        nextPageLayout.setGravity(Gravity.CENTER);
        nextButton = new TextView(this);
        nextButton.setPadding(6, 0, 6, 0);
        nextButton.setTextSize(20);
        nextPageLayout.addView(nextButton);
        root.addView(nextPageLayout);
        weight = 1;
        descriptionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        root.addView(descriptionLayout);
        // With a single page the first page is already the last, so the button reads Go from the
        // start.
        lastPage = pageIndex == pagers.size() - 1;
        showPage(pagers.get(pageIndex).getText1(), pagers.get(pageIndex).getText2(), lastPage);
        parent.addView(root);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Example with three pages: taps move pageIndex 0→1 (not last), then 1→2 (now
                // last, button becomes Go), then 2→3, which opens the consent dialog instead of a
                // page.
                pageIndex = pageIndex + 1;
                if (!lastPage) {
                    if (pageIndex == pagers.size() - 1) {
                        lastPage = true;
                    }
                    showPage(pagers.get(pageIndex).getText1()
                            , pagers.get(pageIndex).getText2(),
                            lastPage);
                    facebookContainer.removeAllViews();
                    admobContainer.removeAllViews();
                    if (Util.DEBUG) {
                        Log.e("第" + pageIndex + "个facebook-banner"
                                , "===ID===" + facebookIds.get(pageIndex
                                % facebookIds.size()));
                    }
                    // Each banner list has one entry per page, so the modulo leaves the index
                    // unchanged; the previous page's banners were removed so each container holds
                    // only the current one.
                    facebookContainer.addView(facebookBanners.get(pageIndex
                            % facebookBanners.size()));
                    if (Util.DEBUG) {
                        Log.e("第" + pageIndex + "个admob-banner"
                                , "===ID===" + admobIds.get(pageIndex
                                % admobIds.size()));
                    }
                    admobContainer.addView(admobBanners.get(pageIndex
                            % admobBanners.size()));
                } else {
                    // Every tap past the last page, by button or back key, lands here;
                    // showConsentDialog's guard keeps it to one dialog.
                    showConsentDialog();
                }
            }
        });
    }

    /**
     * On the last page the button shows the localized welcome_go_it text when it exists, else Go;
     * other pages show >>.
     */
    private void showPage(String text1, String text2
            , boolean lastPage)
    {
        titleView.setText(text1);
        subtitleView.setText(text2);
        if (lastPage) {
            nextButton.setText("Go");
            if (Config.lang("welcome_go_it") != null) {
                nextButton.setText(Config.lang("welcome_go_it"));
            }
        } else {
            nextButton.setText(">>");
        }
    }

    /**
     * Appends the id of each entry in ads.<adType>.banner, for example ads.admob.banner, in config
     * order.
     */
    private void loadAdIds(ArrayList<String> ids, String adType)
    {
        JSONArray arr = Config.getJSONObject("ads").optJSONObject(adType).optJSONArray("banner");
        for (int i = 0, il = arr.length(); i < il; i++) {
            ids.add(arr.optJSONObject(i).optString("id"));
        }
    }

    /**
     * Builds one PagerEntry per element of welcome.pagers, in order; the size of this list fixes
     * how many pages and banner pairs exist.
     */
    private void loadPagers()
    {
        JSONArray arr;

        arr = Config.getJSONObject(WelcomeActivity.NAME).optJSONArray("pagers");
        final int len = arr.length();
        pagers = new ArrayList<>();
        for (int i = 0; i < len; ++i) {
            JSONObject json = arr.optJSONObject(i);
            PagerEntry entry = new PagerEntry(json.optString("text1"),
                    json.optString("text2"));
            pagers.add(entry);
        }
    }

    private void initAdmobBanners()
    {
        // 加载 admob 广告
        admobIds = new ArrayList<>();
        loadAdIds(admobIds, "admob");
        admobBanners = new ArrayList<>();
        // Example: with two IDs and three pages, pages 0, 1 and 2 use IDs 0, 1 and 0. Each banner
        // starts loading now so it is ready when its page appears.
        for (int i = 0, il = pagers.size(); i < il; ++i) {
            final com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(this);
            ad.setAdSize(AdSize.SMART_BANNER);
            ad.setAdUnitId(admobIds.get(i % admobIds.size()));
            ad.loadAd(new AdRequest.Builder().build());
            admobBanners.add(ad);
        }
    }

    private void initFacebookBanners()
    {
        // 加载 facebook 广告
        facebookIds = new ArrayList<>();
        loadAdIds(facebookIds, "facebook");
        facebookBanners = new ArrayList<>();
        for (int i = 0, il = pagers.size(); i < il; ++i) {
            final String id = facebookIds.get(i % facebookIds.size());
            // Facebook banners use the same round-robin mapping as AdMob; the listener only logs.
            final AdView ad = new AdView(this, id, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            ad.loadAd();
            ad.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error)
                {
                    if (Util.DEBUG) {
                        Log.d("loadFrameFacebook", "加载广告失败," + "错误码:"
                                + error.getErrorCode() + ","
                                + error.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    Log.e("loadFrameFacebook", "onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                    Log.e("loadFrameFacebook", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                    Log.e("loadFrameFacebook"
                            , "onLoggingImpression");
                }
            });
            facebookBanners.add(ad);
        }
    }

    /**
     * Runs from onCreate so the interstitial can load while the user reads the pages.
     */
    private void loadInterstitial()
    {
        if (interstitialAd != null)
            interstitialAd.load();
        else {
            final AdInfo adInfo = Config.getModuleAdInfo("mob", "welcome_interstitial");
            if (adInfo == null)
                noInterstitial = true;
            else if ("interstitial".equals(adInfo.type)) {
                interstitialAd = new MobInterstitialAd(this, adInfo.platform, adInfo.platformAdName);
                interstitialAd.setObserver(new MobAdObserver() {
                    @Override
                    public void onFailedLoad(int reason)
                    {
                        if (!awaitingInterstitial)
                            goToAppList();
                    }

                    @Override
                    public void onClose()
                    {
                        // Closing the interstitial ends the welcome flow.
                        goToAppList();
                    }
                });
                interstitialAd.load();
            } else
                noInterstitial = true;
        }
    }

    /**
     * finish() keeps the welcome pager off the back stack.
     */
    private void goToAppList()
    {
        if (Util.DEBUG)
            Log.d(this.getClass().getName(), "欢迎页结束,启动主界面." + "===AppListActivity");
        startActivity(new Intent(this, AppListActivity.class));
        finish();
    }

    /**
     * Reached from the Consent button or the dialog timeout: opens the app list directly, or shows
     * the interstitial, whose close or later load failure then opens it.
     */
    private void onInterstitialDone()
    {
        if (noInterstitial)
            goToAppList();
        else {
            // Cleared before show() so a load failure from this point on leads to the app list.
            awaitingInterstitial = false;
            interstitialAd.show();
        }
    }

    private void showConsentDialog()
    {
        // The dialog is shown once: a second tap or back while it shows, or after it, opens no
        // other dialog or timer.
        if (timeoutHandler != null)
            return;
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(Config.lang("dialog_title"))
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Stopping the timer first keeps onInterstitialDone from running a second
                        // time when the six seconds run out.
                        if (timeoutHandler.hasMessages(0))
                            timeoutHandler.removeMessages(0);
                        onInterstitialDone();
                    }
                })
                .create();
        // Assigned before dialog.show(), so the guard above already holds while the dialog is up.
        // After six seconds the dialog is dismissed and the flow continues without a tap.
        timeoutHandler = Util.setTimeout(1000 * 6, new Runnable() {
            @Override
            public void run()
            {
                dialog.dismiss();
                onInterstitialDone();
            }
        });
        dialog.show();
    }

    /**
     * Holds one page's title text (text1) and subtitle text (text2) as read from config.
     */
    class PagerEntry {

        private String text1;
        private String text2;

        public PagerEntry(String text1, String text2)
        {
            this.text1 = text1;
            this.text2 = text2;
        }

        public String getText1()
        {
            return text1;
        }

        public String getText2()
        {
            return text2;
        }

        @Override
        public String toString()
        {
            return "PagerEntry{" +
                    "text1='" + text1 + '\'' +
                    ", text2='" + text2 + '\'' +
                    '}';
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // Order matters: pages must be loaded before buildLayout, which sizes the banner lists by
        // page count, and the interstitial starts loading before the consent step can be reached.
        loadPagers();
        loadInterstitial();
        buildLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves forward like the next button, so it never leaves the pager; past the last
            // page it leads to the consent dialog.
            nextButton.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
