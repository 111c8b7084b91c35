/*
 * Shows a full-screen grid of recommended apps, and leaves for the configured home activity
 * through an optional interstitial ad. onCreate starts getWebJson on a background thread, which
 * stores the response body in the static sApplistjson, and then builds the layout. scheduleLoad
 * polls that field until it is set, after which populateGrid parses the JSON, drops installed
 * packages and binds AppAdapter. Tapping a cell opens the app if it is installed, or its store
 * page otherwise. The start button and the back key both call exitWithAd, which shows the ad
 * prepared by loadInterstitialAd; the ad observer calls goHome to leave.
 */
package ad.activity;

import ad.Config;
import ad.ImageLoader;
import ad.Util;
import ad.def.AdInfo;
import ad.def.MobAdObserver;
import ad.impl.MobInterstitialAd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends Activity {

	/**
	 * The filtered list that populateGrid gives to the adapter; the click handler indexes this
	 * same object by grid position, so the two stay aligned.
	 */
	private ArrayList<RecomEntity> appList;
	/**
	 * Created lazily by loadInterstitialAd and left null when the config gives no interstitial,
	 * which is the case adUnavailable marks.
	 */
	private MobInterstitialAd interstitialAd;
	/**
	 * Set when the config has no "welcome_interstitial" entry of the interstitial type; exitWithAd
	 * then goes home directly.
	 */
	private boolean adUnavailable = false;
	/**
	 * Stays true until exitWithAd asks the ad to show. A load failure before that keeps the user
	 * here, while a failure after it sends them home.
	 */
	private boolean adNotShown = true;
	/**
	 * Lets the network toast appear once per screen even though scheduleLoad keeps rescheduling
	 * itself.
	 */
	private boolean networkToastShown = false;
	private LinearLayout gridContainer;
    /**
     * Created by exitWithAd only; goHome dismisses it when present so the dialog does not outlive
     * the activity.
     */
    ProgressDialog progressDialog;
    private GridView gridView;
    private ProgressBar progressBar;

	// 获取App名称
	private static String getAppName(Context context) {
		// Returns the label of this app itself, or an empty string when the lookup fails.
		PackageManager packageManager = context.getPackageManager();
		String appName = "";
		try {
			appName = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	// 移除已安装的应用
	private ArrayList<RecomEntity> removeInstalledApps(Context context,
			ArrayList<RecomEntity> appList) {
		// Matching indices are collected first and removed afterwards, from last to first, so each
		// removal does not shift the indices still waiting. Example: with indices [1, 3] in a list
		// of 5, removing 3 and then 1 hits the right items; removing 1 first would move the old
		// item 3 to index 2.
		ArrayList<Integer> installedIndices = new ArrayList<>();
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> installedPkgList = packageManager
				.getInstalledPackages(0);
		// Compares every list entry with every installed package; the list is edited in place and
		// also returned.
		if (installedPkgList != null) {
			for (int i = 0; i < appList.size(); i++) {
				for (int j = 0; j < installedPkgList.size(); j++) {
					if (installedPkgList.get(j).packageName.equals(
							appList.get(i).getPackageName())) {
						installedIndices.add(i);
					}
				}
			}
		}
		if(installedIndices.size()>0){
			for (int i = installedIndices.size() - 1; i >= 0; i--) {
				// The int cast selects remove(int index) rather than remove(Object), which would
				// look for an Integer element.
				appList.remove((int) installedIndices.get(i));
			}
		}
		return appList;
	}

	// 加载插页
	private void loadInterstitialAd() {
		// A second call reuses the existing ad and only reloads it.
		if (interstitialAd != null) {
			interstitialAd.load();
			return;
		}
		// A missing config entry or a type other than interstitial marks the ad unavailable, so
		// exitWithAd goes straight home.
		AdInfo adInfo = Config.getModuleAdInfo("mob", "welcome_interstitial");
		if(adInfo != null)
		{
			if ("interstitial".equals(adInfo.type)) {
				interstitialAd = new MobInterstitialAd(this, adInfo.platform,
						adInfo.platformAdName);
				interstitialAd.setObserver(new MobAdObserver() {
					@Override
					public void onClose() {
						goHome();
					}

					@Override
					public void onFailedLoad(int id) {
						// Before exitWithAd runs, a failed load is ignored and the user stays on
						// the list.
						if (!adNotShown) {
							goHome();
						}
					}
				});
				interstitialAd.load();
			} else
				adUnavailable = true;
		}
		else
			adUnavailable = true;
	}

	// 填充list
	private void populateGrid(GridView gridView) {
		// Called only once sApplistjson is non-null, because scheduleLoad checks it first.
		appList = (ArrayList<RecomEntity>) parseAppList(sApplistjson);
		appList = removeInstalledApps(this, appList);
		AppAdapter adapter = new AppAdapter(this, appList);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position indexes the filtered list that the adapter also holds.
				openApp(appList.get(position).getPackageName());
			}
		});
	}
	
	// 打开App
	private void openApp(String packagename) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For a package that is not installed, the store app link is tried first, then the web
		// store page, then a toast. resolveActivity checks each intent before startActivity so
		// that no unhandled intent is started.
		if (packageinfo == null) {
			if(Util.DEBUG) Log.e("openApp:", "正在启动浏览器或市场");
			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse("market://details?id=" + packagename));
			if(launchIntent.resolveActivity(getPackageManager()) != null){
				startActivity(launchIntent);
				return;
			}else{
				launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
			}
			if(launchIntent.resolveActivity(getPackageManager()) != null){
				startActivity(launchIntent);
			}else{
				Toast.makeText(this,"没浏览器,没市场",Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// For an installed package, looks for its launcher activity and then starts the package's
		// launch intent.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);

		List<ResolveInfo> resolveinfoList = getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		// An installed app without a launcher activity has nothing to start.
		ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			String packageName = resolveinfo.activityInfo.packageName;
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					packageName);
			startActivity(intent);
		}
	}
	/**
	 * Written by the thread in getWebJson and read by scheduleLoad. It is null until a 200 body
	 * arrives. Because it is static, a value from an earlier visit is already present when the
	 * screen opens again, and a later fetch overwrites it.
	 */
	public static String sApplistjson;

	// 请求网络数据
	public static void getWebJson(){
		// Each call starts one new thread with no retry; after any exception the field keeps its
		// previous value.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String host = Config.getHost();
					String appUrl = "https://" + host
							+ "/api/promotion.AppList/query";
					URL url = new URL(appUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					int code = 0;
					// Only the connect timeout is set, at 5000 ms.
					connection.setConnectTimeout(5000);
					connection.setUseCaches(false);
					connection.connect();
					// The stream is opened before the status is read. A 4xx or 5xx status makes
					// getInputStream throw and ends in the catch, and the code check then filters
					// any other non-200 status.
					InputStream in = connection.getInputStream();
					InputStreamReader reader = new InputStreamReader(in);
					BufferedReader buffer = new BufferedReader(reader);
					code = connection.getResponseCode();
					if (code == 200) {
						StringBuffer sb = new StringBuffer();
						String line = buffer.readLine();
						// Lines are joined without separators, which JSON parsing tolerates
						// because newlines are only whitespace.
						while (line != null) {
							sb.append(line);
							line = buffer.readLine();
						}
						sApplistjson = sb.toString();
						if (Util.DEBUG)
							Log.w("Mob", "加载网络JSON：" + sApplistjson);
					}
					buffer.close();
					connection.disconnect();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * One JSON entry: display caption, icon URL and package name, fixed at construction.
	 */
	class RecomEntity {
		private String caption;
		private String iconUrl;
		private String packageName;

		public RecomEntity(String cap, String icon, String pkg) {
			caption = cap;
			iconUrl = icon;
			packageName = pkg;
		}

		public String getCaption() {
			return caption;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getPackageName() {
			return packageName;
		}

		@Override
		public String toString() {
			return "RecomEntity{" + "caption='" + caption + '\'' + ", icon='"
					+ iconUrl + '\'' + ", pkg='" + packageName + '\'' + '}';
		}
	}

	/**
	 * Builds each grid cell in code, reuses recycled cells through ViewHolder, and cycles six
	 * background images by position.
	 */
	class AppAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<RecomEntity> mFeedList;
		/**
		 * Scratch field overwritten on every getView call.
		 */
		private RecomEntity mEntity;
		private ImageLoader mImageLoader;
		private ArrayList<Drawable> backgrounds;

		public AppAdapter(Context context, ArrayList<RecomEntity> feedList) {
			mContext = context;
			mFeedList = feedList;



			loadBackgrounds();

		}

		/**
		 * Images are read through the class loader from asset paths inside the package. The same
		 * icon drawable is passed twice to ImageLoader. The order of the six backgrounds matters
		 * because getView picks one by position % 6.
		 */
		private void loadBackgrounds() {
			Drawable icon_Bg = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/icon.png"), "null");
			mImageLoader = new ImageLoader(AppListActivity.this, icon_Bg, icon_Bg);
			backgrounds = new ArrayList<>();
			Drawable bg_1 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_1.png"), "null");
			Drawable bg_2 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_2.png"), "null");
			Drawable bg_3 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_3.png"), "null");
			Drawable bg_4 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_4.png"), "null");
			Drawable bg_5 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_5.png"), "null");
			Drawable bg_6 = Drawable.createFromStream(
					this.getClass().getClassLoader()
							.getResourceAsStream("assets/nio/applist/layoutimg/applist1_bg_6.png"), "null");
			backgrounds.add(bg_1);
			backgrounds.add(bg_2);
			backgrounds.add(bg_3);
			backgrounds.add(bg_4);
			backgrounds.add(bg_5);
			backgrounds.add(bg_6);
		}

		@Override
		public int getCount() {
			return mFeedList.size();
		}

		@Override
		public Object getItem(int i) {
			// getItem and getItemId carry no data; the click handler reads appList directly.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Cells are built only when no recycled view is offered; the holder keeps the three
			// views that change per position.
			if (view == null) {
				RelativeLayout rl = new RelativeLayout(mContext);
				view = rl;
				RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				rl.setGravity(Gravity.CENTER_HORIZONTAL);
				rl.setLayoutParams(rl_lp);
				// 最底部的控件
				RelativeLayout rlBottom = new RelativeLayout(mContext);
				// A cell is 90 by 150 dp, matching the 90 dp grid column width set in onCreate.
				rlBottom.setLayoutParams(new RelativeLayout.LayoutParams(Util.dpiToPixels(mContext, 90), Util.dpiToPixels(mContext, 150)));
				rl.addView(rlBottom);
				// Ad标志
				ImageView ad = new ImageView(mContext);
				RelativeLayout.LayoutParams ad_lp = new RelativeLayout.LayoutParams(
						Util.dpiToPixels(mContext, 20),Util.dpiToPixels(mContext, 20));
				// A 60 dp left margin puts the 20 dp badge at the right edge of the 90 dp cell.
				ad_lp.setMargins(Util.dpiToPixels(mContext, 60), 0, 0, 0);
				ad.setLayoutParams(ad_lp);
				Drawable ad_Bg = Drawable.createFromStream(
						this.getClass().getClassLoader()
								.getResourceAsStream("assets/nio/applist/layoutimg/ad.png"), "null");
				ad.setImageDrawable(ad_Bg);
				rlBottom.addView(ad);
				// App图标
				ImageView icon = new ImageView(mContext);
				RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
						Util.dpiToPixels(mContext, 50),Util.dpiToPixels(mContext, 50));
				icon_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				icon_lp.setMargins(Util.dpiToPixels(mContext, 25),Util.dpiToPixels(mContext, 20),0,0);
				icon.setLayoutParams(icon_lp);
				rlBottom.addView(icon);
				// 应用名称
				MarqueeTextView title = new MarqueeTextView(mContext);
				RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(
						Util.dpiToPixels(mContext, 80),Util.dpiToPixels(mContext, 20));
				title.setTextSize(16);
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				title.setMarqueeRepeatLimit(-1);
				title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				title.setTextColor(Color.WHITE);
				// The side and bottom margins are raw pixels, while the top margin is converted
				// from dp.
				title_lp.setMargins(10, Util.dpiToPixels(mContext, 86),10,10);
				title.setLayoutParams(title_lp);
				title.bringToFront();
				rlBottom.addView(title);
				// 按钮
				TextView download = new TextView(mContext);
				RelativeLayout.LayoutParams download_lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,Util.dpiToPixels(mContext, 30));
				download.setTextSize(10);
				download.setTextColor(Color.WHITE);
				download_lp.setMargins(0, Util.dpiToPixels(mContext, 110), 0, 0);
				download.setText("DownLoad");
				download_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				download.setLayoutParams(download_lp);
				download.setPadding(10,10,10,10);

				// Eight radii give an x and y radius for each of the four corners, all 20 px, with
				// no inner cut-out.
				RoundRectShape rr = new RoundRectShape(new float[]{20,20,20,20,20,20,20,20},null,null);
				ShapeDrawable d = new ShapeDrawable(rr);
				// An alpha of 60 out of 255 gives a faint translucent white button.
				d.getPaint().setColor(Color.argb(60, 255, 255, 255));// 背景色

				d.getPaint().setStyle(Paint.Style.FILL);//实心

				download.setBackground(d);

				rlBottom.addView(download);

				holder = new ViewHolder();
				holder.icon = icon;
				holder.title = title;
				holder.background = rlBottom;

				view.setTag(holder);


			} else {
				holder = (ViewHolder) view.getTag();
			}

			//循环的展示背景
			Drawable drawable = backgrounds.get((position)%6);
			holder.background.setBackground(drawable);

			mEntity = mFeedList.get(position);
			// The empty-string concatenation turns a null URL into the text "null" instead of
			// passing null.
			mImageLoader.loadImage("" + mEntity.getIconUrl(), holder.icon);
			// A String argument resolves to MarqueeTextView.setText(String), which stores the text
			// for its own drawing and restarts scrolling.
			holder.title.setText(mEntity.getCaption());

			return view;
		}

	}

	private static class ViewHolder {
		private ImageView icon;
		private MarqueeTextView title;
		private RelativeLayout background;

	}

	// 解析json文件
	private List<RecomEntity> parseAppList(String json) {
		// Expects an object whose "data" array has entries with application_name, icon_link and
		// package_name. A missing key or bad JSON stops the loop, and the entries already added
		// are still returned, so the result may be partial or empty.
		List<RecomEntity> recommendedAppList = new ArrayList<RecomEntity>();
		try {
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String caption = object.getString("application_name");
				String picurl = object.getString("icon_link");
				String pkg = object.getString("package_name");
				if(Util.DEBUG) Log.e("parseJsonFromApps:", "正在解析apps.json");
				RecomEntity recEntity = new RecomEntity(caption, picurl, pkg);
				recommendedAppList.add(recEntity);
			}
		} catch (JSONException e) {
			if(Util.DEBUG) Log.e("parseJsonFromApps:", "解析apps.json出错");
			e.printStackTrace();
		}
		return recommendedAppList;
	}

	// 跳转主界面
	private void goHome() {
		// Called both from the ad callbacks and directly from exitWithAd; the dialog exists only
		// on the ad path.
		if(progressDialog != null)progressDialog.dismiss();
		Intent intent = null;
		try {
			// The home activity is named by a class string from Config; finish removes this screen
			// so back does not return to it.
			Class<?> home = Class.forName(Config.getHomeActivity());
			if (Util.DEBUG)
				Log.e("onClick:", "正在跳转到主界面:" + home.toString());
			intent = new Intent(AppListActivity.this, home);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		startActivity(intent);
		finish();
	}

	// 延时1s异步加载
	private void scheduleLoad() {
		// The download runs on another thread; its result is checked at about 1 s and again at 2
		// s, then a network toast is shown once and the checks go on until it lands.
		Util.setTimeout(1000, new Runnable() {
			@Override
			public void run() {
				// On success, the grid is filled and the container switches from the CENTER
				// gravity used for the spinner to NO_GRAVITY. The grid is then shown and the
				// spinner hidden.
				if (sApplistjson != null) {
					// 填充网格视图
					populateGrid(gridView);
					gridContainer.setGravity(Gravity.NO_GRAVITY);
					gridView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else{
					/*
					 * 第一次刷新失败后重新刷新一次，时间1s
					*/
					Util.setTimeout(1000,new Runnable() {
						@Override
						public void run() {
							if (sApplistjson != null) {
								// 填充网格视图
								populateGrid(gridView);
								gridContainer.setGravity(Gravity.NO_GRAVITY);
								gridView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							} else {
								if (!networkToastShown)
									Toast.makeText(AppListActivity.this, "Please check your network", Toast.LENGTH_SHORT).show();
								networkToastShown = true;
								// A slow download can still land: check again while this screen lives.
								if (!isDestroyed())
									scheduleLoad();
							}
						}
					});
				}
			}
		});
	}

	private void exitWithAd() {
		// With no usable ad the app goes home at once. Otherwise a spinner covers the wait, and
		// leaving happens in the observer callbacks on close or failed load.
		if (adUnavailable) {
			goHome();
		} else {
			progressDialog = new ProgressDialog(AppListActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			adNotShown = false;
			interstitialAd.show();
		}
	}

	// 主体创建
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch starts before the views are built, so the request runs while the layout is set
		// up.
		getWebJson();

		// 去除标题及状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before setContentView, which is called further
		// down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout rl = new LinearLayout(this);
		// 设置控件自适应
		LayoutParams rl_layout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rl_layout);
		AssetManager am = this.getAssets();
		//背景图片设置
		InputStream bg = this.getClass().getClassLoader()
				.getResourceAsStream("assets/nio/applist/layoutimg/recommend_1_bg.png");
		rl.setBackground(Drawable.createFromStream(bg, "null"));
		rl.setOrientation(LinearLayout.VERTICAL);
		InputStream start = null;
		try {
			// The start image is read through AssetManager at a path built by Config, unlike the
			// class-loader reads elsewhere; on failure, start stays null.
			start = am.open(Config.getSdkFilePath("applist/layoutimg/start.png"));
		} catch (IOException e) {
			if (Util.DEBUG)
				Log.e("start.png", "null");
			e.printStackTrace();
		}

		LinearLayout toplayout = new LinearLayout(this); // 顶部控件
		LinearLayout leftlayout = new LinearLayout(this); // 左边部分
		LinearLayout rightlayout = new LinearLayout(this); // 右边部分

		gridContainer = new LinearLayout(this); // 底部视图容器
		gridView = new GridView(this); // 网格视图

		// With zero heights, the weights split the screen vertically 1 to 4 between the header and
		// the grid. The left and right weights split the header 4 to 1 between the title and the
		// button.
		toplayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		rl.addView(toplayout);

		leftlayout.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 4));
		rightlayout.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		leftlayout.setGravity(Gravity.CENTER);
		rightlayout.setGravity(Gravity.CENTER);

		toplayout.addView(leftlayout);
		toplayout.addView(rightlayout);

		// 顶部标题
		TextView textView = new TextView(this);
		textView.setText(getAppName(this));
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		leftlayout.addView(textView);
		// 开始按钮
		Button start_btn = new Button(this);
		start_btn.setLayoutParams(new LayoutParams(Util.dpiToPixels(this, 70),
				Util.dpiToPixels(this, 28)));
		start_btn.setBackground(Drawable.createFromStream(start, "null"));
		rightlayout.addView(start_btn);

		LayoutParams bottom_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 4);

		gridContainer.setLayoutParams(bottom_lp);
		gridContainer.setGravity(Gravity.CENTER);


		// AUTO_FIT fits as many 90 dp columns as the width allows, for example 3 in a 360 dp
		// screen after the 10 dp padding.
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(Util.dpiToPixels(this, 90));
		gridView.setPadding(Util.dpiToPixels(this, 10), 0, 0, 0);

		progressBar = new ProgressBar(this);


		gridContainer.addView(gridView);
		// The grid and the spinner share one container; the grid stays hidden until scheduleLoad
		// finds data.
		gridContainer.addView(progressBar);
		gridView.setVisibility(View.GONE);

		rl.addView(gridContainer);
		setContentView(rl);

		start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitWithAd();
			}
		});

		// Both run after setContentView, because scheduleLoad touches gridView, gridContainer and
		// progressBar.
		scheduleLoad();
		loadInterstitialAd();
	}

	// 按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to exitWithAd instead of the default handling, and super is not called for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithAd();
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	// 跑马灯文字控件
	public class MarqueeTextView extends TextView {

		private float scrollOffset;
		private float textWidth;
		private boolean detached;
		private String text;
		/**
		 * Drives the scroll on the looper of the thread that creates the view. Every 50 ms the
		 * offset moves 1 px left. Once its magnitude passes textWidth + 40, it resets to 0 and
		 * waits 1 s. Example: with textWidth 100, the reset comes after 141 steps, about 7 s.
		 */
		private Handler scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (Math.abs(MarqueeTextView.this.scrollOffset) > MarqueeTextView.this.textWidth + 40.0f) {
						MarqueeTextView.this.scrollOffset = 0.0f;
						MarqueeTextView.this.invalidate();
						if (!MarqueeTextView.this.detached) {
							sendEmptyMessageDelayed(0, 1000);
						}
					} else {
						MarqueeTextView.this.scrollOffset -= 1.0f;
						MarqueeTextView.this.invalidate();
						if (!MarqueeTextView.this.detached) {
							sendEmptyMessageDelayed(0, 50);
						}
					}
				}
				super.handleMessage(msg);
			}
		};

		public MarqueeTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MarqueeTextView(Context context) {
			super(context);
		}

		@Override
		protected void onAttachedToWindow() {
			// Scrolling starts after 2 s only if text was set before attaching; clearing detached
			// lets the handler reschedule itself again.
			this.detached = false;
			if (!Util.isEmpty(this.text)) {
				this.scrollHandler.sendEmptyMessageDelayed(0, 2000);
			}
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			// Setting detached stops further rescheduling, and pending ticks are dropped so no
			// messages run after the view leaves the window.
			this.detached = true;
			if (this.scrollHandler.hasMessages(0)) {
				this.scrollHandler.removeMessages(0);
			}
			super.onDetachedFromWindow();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!Util.isEmpty(this.text)) {
				// Draws the stored text at the scroll offset with its baseline 20 dp down, the
				// height this view is given in getView.
				canvas.drawText(this.text, this.scrollOffset,
						Util.dpiToPixels(getApplicationContext(), 20),
						getPaint());
			}
		}

		/**
		 * Overloads TextView.setText(CharSequence) without calling it, so only this class draws
		 * the text. It measures the width used for the reset threshold and restarts the 2 s delay
		 * on each call.
		 */
		public void setText(String string) {
			this.text = string;
			this.textWidth = getPaint().measureText(this.text);
			if (this.scrollHandler.hasMessages(0)) {
				this.scrollHandler.removeMessages(0);
			}
			this.scrollHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

}
