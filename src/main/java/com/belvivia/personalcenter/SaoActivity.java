/*
 * Shows a list of download buttons, each bound to one fixed APK URL, and starts a download for a
 * button when it is clicked. A click checks connectivity and the static
 * DownloadService.threadcache. If the network is up and the URL is not already a key there, it
 * starts DownloadService with the URL as the "url" extra, relabels the button and records it in
 * buttoncache under that URL. A broadcast receiver, registered in setListeners and unregistered in
 * onDestroy, listens for cancel, pause and restart actions carrying a "url" extra and relabels the
 * cached button for that URL.
 */
package com.belvivia.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvivia.dm5u.R;
import com.belvivia.game.DownloadService;
import com.belvivia.game.DownloadService.MyThread;

import java.util.HashMap;
import java.util.Map;

public class SaoActivity extends Activity {
	/**
	 * Each URL string is the key used both in DownloadService.threadcache and in buttoncache, so a
	 * broadcast's "url" extra must equal it exactly for the matching button to be relabelled;
	 * there is no URL or button numbered 6.
	 */
	private String apkurl1 = "http://downloads.example/Apk/SaveWhale.apk";
	private String apkurl2 = "http://downloads.example/Apk/DeepSeaGuard.apk";
	private String apkurl3 = "http://downloads.example/Apk/MarineFoodChain.apk";
	private String apkurl4 = "http://downloads.example/Apk/DragonIntoTheSea.apk";
	private String apkurl5 = "http://downloads.example/Apk/SurroundThePirate.apk";
	private String apkurl7 = "http://downloads.example/Apk/TsunamiEscape.apk";
	private String apkurl8 = "http://downloads.example/Apk/RushToSnowKingdom.apk";
	private String apkurl9 = "http://downloads.example/Apk/AdventureOfSilkRoad.apk";
	private String apkurl10 = "http://downloads.example/Apk/DefendDiaoyuIslands.apk";
	private String apkurl11 = "http://downloads.example/Apk/Dekaron.apk";
	private Button button1, button2, button3, button4, button5, button7,
			button8, button9, button10, button11;
	private LinearLayout llBack;
	/**
	 * Holds only buttons whose download was started from this screen; entries are added on start
	 * and never removed, and a repeat start for the same URL just puts the same button again.
	 */
	private Map<String, Button> buttoncache = new HashMap<String, Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_sao);
		button1 = (Button) findViewById(R.id.startdown01);
		button2 = (Button) findViewById(R.id.startdown02);
		button3 = (Button) findViewById(R.id.startdown03);
		button4 = (Button) findViewById(R.id.startdown04);
		button5 = (Button) findViewById(R.id.startdown05);
		button7 = (Button) findViewById(R.id.startdown07);
		button8 = (Button) findViewById(R.id.startdown08);
		button9 = (Button) findViewById(R.id.startdown09);
		button10 = (Button) findViewById(R.id.startdown10);
		button11 = (Button) findViewById(R.id.startdown11);
		llBack=(LinearLayout) findViewById(R.id.linearLayout_sao_back);
		// Runs after every findViewById above because the listeners dereference these fields; it
		// also registers clickReceiver, which onDestroy relies on.
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registerReceiver call made in setListeners so the receiver stops holding this
		// activity after it is destroyed.
		unregisterReceiver(clickReceiver);
		super.onDestroy();
	}

	private void setListeners() {
		llBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back area only closes this screen; downloads already started in
				// DownloadService are not touched here.
				finish();
			}
		});
		
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every click rather than cached, so the result reflects the network
				// state at the moment of the tap.
				boolean netflag = isNetworkAvailable();
				// The service's static map is read directly; a key for this URL means the service
				// already holds a thread for that download, so a second start is refused.
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				// The name appears only in the "already running" toast, e.g. the URL above gives
				// "savewhale.apk".
				String filename = geturlfilename(apkurl1);
				// The non-short-circuit | evaluates both checks every time; when offline and
				// already downloading at once, the offline toast wins because !netflag is tested
				// first inside.
				if (!netflag | threadcache.containsKey(apkurl1)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					// The URL is the only data handed to the service, under the extra key "url".
					intent.putExtra("url", apkurl1);
					SaoActivity.this.startService(intent);
					// The label changes as soon as the service is asked to start, not when the
					// download actually begins.
					button1.setText("正在下载中");

					// Caching the button is what lets clickReceiver find and relabel it when a
					// notification broadcast names this URL.
					buttoncache.put(apkurl1, button1);

				}

			}
		});
		// Same flow as the first button for the second URL, with the connectivity result also
		// logged.
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl2);
				if (!netflag | threadcache.containsKey(apkurl2)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl2);
					SaoActivity.this.startService(intent);
					button2.setText("正在下载中");
					buttoncache.put(apkurl2, button2);
				}

			}
		});
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl3);
				if (!netflag | threadcache.containsKey(apkurl3)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl3);
					SaoActivity.this.startService(intent);
					button3.setText("正在下载中");
					buttoncache.put(apkurl3, button3);
				}

			}
		});
		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl4);
				if (!netflag | threadcache.containsKey(apkurl4)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl4);
					SaoActivity.this.startService(intent);
					button4.setText("正在下载中");
					buttoncache.put(apkurl4, button4);
				}

			}
		});
		button5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl5);
				if (!netflag | threadcache.containsKey(apkurl5)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl5);
					SaoActivity.this.startService(intent);
					button5.setText("正在下载中");
					buttoncache.put(apkurl5, button5);
				}

			}
		});
		// Same flow for apkurl7 and button7; the numbering skips 6 in the fields, the layout ids
		// and here.
		button7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl7);
				if (!netflag | threadcache.containsKey(apkurl7)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl7);
					SaoActivity.this.startService(intent);
					button7.setText("正在下载中");
					buttoncache.put(apkurl7, button7);
				}

			}
		});
		button8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl8);
				if (!netflag | threadcache.containsKey(apkurl8)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl8);
					SaoActivity.this.startService(intent);
					button8.setText("正在下载中");
					buttoncache.put(apkurl8, button8);
				}

			}
		});
		button9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl9);
				if (!netflag | threadcache.containsKey(apkurl9)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl9);
					SaoActivity.this.startService(intent);
					button9.setText("正在下载中");
					buttoncache.put(apkurl9, button9);
				}
			}
		});
		button10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl10);
				if (!netflag | threadcache.containsKey(apkurl10)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl10);
					SaoActivity.this.startService(intent);
					button10.setText("正在下载中");
					buttoncache.put(apkurl10, button10);
				}
			}
		});
		// The last button follows the identical check, start and cache sequence for apkurl11.
		button11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				Map<String, MyThread> threadcache = DownloadService.threadcache;
				String filename = geturlfilename(apkurl11);
				if (!netflag | threadcache.containsKey(apkurl11)) {
					if (!netflag) {
						Toast.makeText(getApplicationContext(),
								"网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplication(),
								filename + "下载运行中---", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(SaoActivity.this,
							DownloadService.class);
					intent.putExtra("url", apkurl11);
					SaoActivity.this.startService(intent);
					button11.setText("正在下载中");
					buttoncache.put(apkurl11, button11);
				}
			}
		});
		/**************************************************************************************************************
		 * 以下代码是 针对通知传过来的按钮消息 处理的
		 * 
		 */

		// 创建广播过滤器
		IntentFilter mFilter = new IntentFilter();
		// These three action strings must match exactly what the sender broadcasts, and each
		// broadcast must carry the download URL under "url" for a button to be found.
		mFilter.addAction("android.basic.button.click.cancel");
		mFilter.addAction("android.basic.button.click.pause");
		mFilter.addAction("android.basic.button.click.restart");
		// 注册广播
		registerReceiver(clickReceiver, mFilter);

	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may call setText
	 * directly.
	 */
	private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// If the extra is absent the url is null, and since buttoncache never stores a null
			// key the containsKey checks are false and nothing changes.
			String url = intent.getStringExtra("url");
			// The three checks are separate ifs, but each action string is distinct, so at most
			// one branch runs per broadcast.
			if (action.equals("android.basic.button.click.cancel")) {// 退出就恢复
				if (buttoncache.containsKey(url)) {
					// Cancel restores the idle label, while the button stays in buttoncache so
					// later broadcasts for the same URL can still relabel it.
					buttoncache.get(url).setText("开始下载");
				}
			}

			if (action.equals("android.basic.button.click.pause")) {// 暂停。。。
					Log.i("avi", "pause   button中         接收到的 url: " + url);
				if (buttoncache.containsKey(url)) {
					// Only the label changes on pause; the button stays in buttoncache and
					// threadcache is not consulted here.
					buttoncache.get(url).setText("下载暂停");
				}
			}

			if (action.equals("android.basic.button.click.restart")) {// 重新下载。。。

					Log.i("avi", "restart   button中         接收到的 url: " + url);
					if (buttoncache.containsKey(url)) {
						// Restart sets the same label the click handler sets when a download is
						// first started.
						buttoncache.get(url).setText("正在下载中");
					}
			}
		}
	};

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		// Stays false unless a connected network is found; the loop returns true directly, so this
		// variable is only ever returned as false.
		boolean netstate = false;
		ConnectivityManager connect = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			// Scans every network type, so any single network in the CONNECTED state, whatever its
			// type, counts as available; a null manager, a null array or an empty one all give
			// false.
			NetworkInfo info[] = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						return true;
					}
				}
			}
		}
		return netstate;
	}

	/**
	 * 提取下载文件名
	 */
	public String geturlfilename(String url) {
		int filenamefirst = url.lastIndexOf("/") + 1;
		return url.substring(filenamefirst, url.length())
				.toLowerCase();
	}
}
