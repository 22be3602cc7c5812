/*
 * Hosts four child activities (Homework, WeiBo, Ranking, PersonalCenter) as pages of a ViewPager
 * and keeps the bottom bar's tabs coloured to match the current page. onCreate reads the "config"
 * preferences to show or hide the personal tag, starts the version check, builds the page views
 * through the local activity manager, and wires tab clicks and page swipes to the same
 * highlighting steps. The version reply arrives on handler, which may offer a download; handlerAPK
 * gets the downloaded file and opens the installer only when hasSameSigner matches its package
 * name and signatures with this app's. Key presses go to the activity on the current page. The
 * static viewPager and ivPersonalTag let other classes switch pages or hide the tag, so those
 * static methods need onCreate to have run first.
 */
package com.belvivia.dm5u;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belvivia.baseactivity.Constant;
import com.belvivia.homework.Homework;
import com.belvivia.personalcenter.PersonalCenter;
import com.belvivia.ranking.Ranking;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;
import com.belvivia.weibo.WeiBo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomePage extends ActivityGroup implements View.OnClickListener {
	private ViewGroup homework, posting, personal, ranking;// 底部导航栏布局
	/**
	 * Static so showLogin and showHead can reach it without an instance; it refers to the pager
	 * set by the latest onCreate.
	 */
	private static ViewPager viewPager;// 主框架
	private ArrayList<View> arrayList;// 页卡视图集合
	private static ImageView ivPersonalTag;
	/**
	 * Mirrors the "updataFlag" entry in config: true hides the personal tag, false shows it.
	 */
	private boolean updataFlag;
	private SharedPreferences spflag;
	private List<Map<String, Object>> list;
	/**
	 * Filled from the first entry of the parsed version reply.
	 */
	private String version, versionTag, versionPath, versionContent, versionContentHH;// 主页与版本有关的数据源
	private AlertDialog.Builder dialog;// 版本更新提示框

	private boolean shuoTag = true;
	private ProgressDialog progressDialog;// 进度条

	// 接收版本信息
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_VERSION:
				// 版本提示信息
				String versionJSON = (String) msg.obj;
				if (versionJSON != null) {
					try {
						list = JSONParsing.personalJSON(versionJSON);
						// 判断版本是否存在更新
						if (list != null) {
							versionTag = (String) list.get(0).get("ExamineVersion");
							// ExamineVersion "1" means no prompt; any other value builds and shows
							// the update dialog.
							if (!versionTag.equals("1")) {
								// 返回json数据
								versionPath = (String) list.get(0).get("ExamineVersion");
								versionContent = (String) list.get(0).get("Apk_description");
								// 描述里的 \n 为换行
								versionContentHH = versionContent.replace("\\n", "\n");
								version = (String) list.get(0).get("ApK_Version");

								dialog = new AlertDialog.Builder(HomePage.this);
								dialog.setTitle("发现新版本(" + version + ")");
								dialog.setMessage(versionContentHH);
								// A null listener just closes the dialog.
								dialog.setNegativeButton("暂不升级", null);
								dialog.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 下载进度条
										progressDialog = new ProgressDialog(HomePage.this);
										// getFile is given handlerAPK and CODE_NEW_APK, the code
										// handlerAPK's switch matches to receive the downloaded
										// file.
										Networking.getFile(versionPath, progressDialog, handlerAPK, Constant.CODE_NEW_APK);
										progressDialog.setMessage("正在下载中");
										progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.show();
									}
								});
								dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handlerAPK = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_NEW_APK:
				File file = (File) msg.obj;
				// A null file is ignored and nothing is installed.
				if (file != null) {
					installApk(file);
				}
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.headpage);
		// 找出视图并注册
		viewPager = (ViewPager) findViewById(R.id.viewpager_homepage);
		homework = (ViewGroup) findViewById(R.id.relativeLayout_homework);
		posting = (ViewGroup) findViewById(R.id.relativeLayout_posting);
		personal = (ViewGroup) findViewById(R.id.relativeLayout_personalcenter);
		ranking = (ViewGroup) findViewById(R.id.relativeLayout_ranking);
		ivPersonalTag = (ImageView) findViewById(R.id.imageview_homework_tagPersonal);
		spflag = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to false when the key is absent, so the tag is visible on first run.
		updataFlag = spflag.getBoolean("updataFlag", false);
		if (updataFlag) {
			ivPersonalTag.setVisibility(View.INVISIBLE);
		} else {
			ivPersonalTag.setVisibility(View.VISIBLE);
		}

		Preferences.shuoTag(HomePage.this, shuoTag);
		
		// The version reply comes back later on handler, so the dialog can appear after the pages
		// below are built.
		version();

		homework.setOnClickListener(this);
		posting.setOnClickListener(this);
		personal.setOnClickListener(this);
		ranking.setOnClickListener(this);
		// 初始化子视图
		arrayList = new ArrayList<View>();
		// Each child is started under a string id; onKeyDown looks the activities up by these same
		// ids, so both places must change together.
		View viewHomework = getLocalActivityManager().startActivity("Homework", new Intent(HomePage.this, Homework.class)).getDecorView();
		View viewPosting = getLocalActivityManager().startActivity("WeiBo", new Intent(HomePage.this, WeiBo.class)).getDecorView();
		View viewRanking = getLocalActivityManager().startActivity("Ranking", new Intent(HomePage.this, Ranking.class)).getDecorView();
		View viewPersonalCenter = getLocalActivityManager().startActivity("PersonalCenter", new Intent(HomePage.this, PersonalCenter.class)).getDecorView();
		// The order of adding sets the page indices 0 to 3 that onPageSelected, onClick and
		// onKeyDown all assume.
		arrayList.add(viewHomework);
		arrayList.add(viewPosting);
		arrayList.add(viewRanking);
		arrayList.add(viewPersonalCenter);
		// 适配器
		viewPager.setCurrentItem(0);
		// The pages are the existing decor views: instantiateItem attaches the view and returns it
		// as its key, so isViewFromObject compares by identity, and destroyItem only detaches it
		// so it can be attached again.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public int getCount() {
				return arrayList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(arrayList.get(position));
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(arrayList.get(position));
				return arrayList.get(position);
			}

		});
		// 监听页卡切换
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentItem) {
				switch (currentItem) {
				case 0:
					// Relies on the static Homework.homeActivity having been set when the page is
					// selected.
					Homework.homeActivity.showHomeworkFragment();// 加载作业fragment
					// The selected tab gets 0xff317eb0 and the other three 0xff238bcb; onClick
					// uses the same pair.
					homework.setBackgroundColor(0xff317eb0);
					posting.setBackgroundColor(0xff238bcb);
					personal.setBackgroundColor(0xff238bcb);
					ranking.setBackgroundColor(0xff238bcb);
					break;
				case 1:
					WeiBo.weiBoActivity.showWeiBoFragment();// 加载微博fragment
					posting.setBackgroundColor(0xff317eb0);
					homework.setBackgroundColor(0xff238bcb);
					personal.setBackgroundColor(0xff238bcb);
					ranking.setBackgroundColor(0xff238bcb);

					// Sends the "com.belvivia.weibo" broadcast only while the "shuo" setting is true,
					// the default when unset.
					boolean tag = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("shuo", true);
					if (tag) {
						Intent intent = new Intent("com.belvivia.weibo");
						sendBroadcast(intent);
					}
					break;
				case 2:
					// The Ranking page only changes colours and calls into no fragment.
					ranking.setBackgroundColor(0xff317eb0);
					homework.setBackgroundColor(0xff238bcb);
					posting.setBackgroundColor(0xff238bcb);
					personal.setBackgroundColor(0xff238bcb);
					break;
				case 3:
					PersonalCenter.personalCenterActivity.headPageSelect();// 加载个人资料fragment
					personal.setBackgroundColor(0xff317eb0);
					homework.setBackgroundColor(0xff238bcb);
					posting.setBackgroundColor(0xff238bcb);
					ranking.setBackgroundColor(0xff238bcb);
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// A stored "number" above zero opens page 3 through showLogin, then 0 is handed to
		// Preferences.notificationFlag.
		int notification = spflag.getInt("number", 0);
		System.out.println("notification====" + notification);
		if (notification > 0) {
			System.out.println("notification====" + notification);
			showLogin();
			Preferences.notificationFlag(this, 0);
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab repeats the matching onPageSelected steps; when the page actually changes,
		// setCurrentItem also fires onPageSelected, so those steps then run from both places.
		switch (v.getId()) {
		case R.id.relativeLayout_homework:
			viewPager.setCurrentItem(0);// 加载主页
			Homework.homeActivity.showHomeworkFragment();// 加载作业fragment
			homework.setBackgroundColor(0xff317eb0);
			posting.setBackgroundColor(0xff238bcb);
			personal.setBackgroundColor(0xff238bcb);
			ranking.setBackgroundColor(0xff238bcb);
			break;
		case R.id.relativeLayout_posting:
			viewPager.setCurrentItem(1);
			WeiBo.weiBoActivity.showWeiBoFragment();// 加载微博fragment
			homework.setBackgroundColor(0xff238bcb);
			posting.setBackgroundColor(0xff317eb0);
			personal.setBackgroundColor(0xff238bcb);
			ranking.setBackgroundColor(0xff238bcb);

			boolean tag = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("shuo", true);
			if (tag) {
				Intent intent = new Intent("com.belvivia.weibo");
				sendBroadcast(intent);
			}
			break;
		case R.id.relativeLayout_ranking:
			viewPager.setCurrentItem(2);
			ranking.setBackgroundColor(0xff317eb0);
			homework.setBackgroundColor(0xff238bcb);
			posting.setBackgroundColor(0xff238bcb);
			personal.setBackgroundColor(0xff238bcb);
			break;
		case R.id.relativeLayout_personalcenter:
			// Re-read on each tap so a flag changed elsewhere since onCreate is reflected.
			updataFlag = spflag.getBoolean("updataFlag", false);
			if (updataFlag) {
				ivPersonalTag.setVisibility(View.INVISIBLE);
			} else {
				ivPersonalTag.setVisibility(View.VISIBLE);
			}
			viewPager.setCurrentItem(3);
			PersonalCenter.personalCenterActivity.headPageSelect();
			homework.setBackgroundColor(0xff238bcb);
			posting.setBackgroundColor(0xff238bcb);
			personal.setBackgroundColor(0xff317eb0);
			ranking.setBackgroundColor(0xff238bcb);
			break;
		}
	}

	// 外接方法
	public static void showLogin() {
		// Static; needs viewPager to have been assigned by onCreate.
		viewPager.setCurrentItem(3);
	}

	public static void showHead() {
		viewPager.setCurrentItem(0);
	}

	public static void hideTag() {
		ivPersonalTag.setVisibility(View.INVISIBLE);
	}

	// 将按键事件交给当前页卡对应的Activity处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (viewPager.getCurrentItem()) {

		case 0:
			// The child's return value is returned as is and HomePage's own super.onKeyDown is
			// never called, so the child alone decides whether a key such as back is consumed.
			b = getLocalActivityManager().getActivity("Homework").onKeyDown(keyCode, event);
			break;

		case 1:
			b = getLocalActivityManager().getActivity("WeiBo").onKeyDown(keyCode, event);
			break;

		case 2:
			b = getLocalActivityManager().getActivity("Ranking").onKeyDown(keyCode, event);
			break;

		case 3:
			b = getLocalActivityManager().getActivity("PersonalCenter").onKeyDown(keyCode, event);
			break;
		default:
			b = getLocalActivityManager().getActivity("Homework").onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	/*
	 * 版本更新
	 */
	public void version() {
		try {
			String vesion = getVersionName();
			// The request body is "vesion=" plus this app's versionName, for example "vesion=1.2".
			String data = "vesion=" + vesion;
			// The address is what Method.net returns for the string constant; the reply is
			// delivered to handler under CODE_VERSION.
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvRXhhbWluZVZlcnNpb24"), data, handler, Constant.CODE_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info can't be found, the error is logged and no check is
			// sent.
			e.printStackTrace();
		}
	}

	public String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	public void installApk(File file) {
		// An archive that fails the package and signature check is dropped without any message.
		if (!hasSameSigner(file)) {
			return;
		}
		// A VIEW intent with the package-archive MIME type asks the system to open the file with
		// its package installer.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean hasSameSigner(File file) {
		PackageManager packageManager = getPackageManager();
		// Reads the package name and signatures straight from the archive file without installing
		// it.
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that can't be read, carries no signatures, or belongs to another
		// package.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (packInfo.signatures == null) {
				return false;
			}
			// Compared as sets, so order doesn't matter but the sets must be equal: one matching
			// certificate on each side gives true, while an extra signature on either side gives
			// false.
			return new HashSet<Signature>(Arrays.asList(packInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to read this app's own package info counts as a mismatch.
			return false;
		}
	}
}
