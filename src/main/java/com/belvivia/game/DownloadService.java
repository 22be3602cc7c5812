/*
 * Downloads files in a background service, one MyThread per URL, saving each under its lower-cased
 * last path segment in external storage and showing progress in a notification whose cancel, pause
 * and resume buttons broadcast back to clickReceiver. threadcache is shared by onStartCommand, the
 * receiver and the threads: a paused download keeps its entry so resume can find it, while
 * finished and failed ones remove themselves. Resume starts a new MyThread that waits for the old
 * one, then asks for the remaining bytes with an HTTP Range header and appends them. Every
 * notification of one URL uses url.hashCode() as its id, so each replaces the last.
 */
package com.belvivia.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belvivia.dm5u.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DownloadService（游戏下载，每个url一个线程，通知栏可取消、暂停、继续）
 *
 */
public class DownloadService extends Service {
	// 正在下载或已暂停的下载，url为键
	public static Map<String, MyThread> threadcache = new ConcurrentHashMap<String, MyThread>();
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// These action strings must match the ones button() puts into the pending intents; the
		// receiver stays registered until onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.basic.button.click.cancel");
		mFilter.addAction("android.basic.button.click.pause");
		mFilter.addAction("android.basic.button.click.restart");
		registerReceiver(clickReceiver, mFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		// A URL that is already cached, whether downloading or paused, is ignored, so a repeated
		// start neither duplicates nor resumes it.
		if (!threadcache.containsKey(url)) {
			MyThread thread = new MyThread(url, null);
			threadcache.put(url, thread);
			thread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(clickReceiver);
		super.onDestroy();
	}

	/**
	 * 通知栏按钮的广播：取消、暂停、继续
	 */
	private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String url = intent.getStringExtra("url");
			if (action.equals("android.basic.button.click.cancel")) {// 取消：停止并删除文件
				MyThread thread = threadcache.remove(url);
				// With no cached thread the download has already ended or failed, so only its
				// notification is cleared.
				if (thread == null) {
					manager.cancel(url.hashCode());
				} else {
					// The entry is already gone, so no resume can find it; a live thread sees
					// these flags after its next read and cleans up in run, while a paused thread
					// that has ended is cleaned up here.
					thread.cancel = true;
					thread.running = false;
					if (!thread.isAlive()) {// 已暂停的下载
						thread.file.delete();
						manager.cancel(thread.id);
					}
				}
			}
			if (action.equals("android.basic.button.click.pause")) {// 暂停：停止传输，保留url
				MyThread thread = threadcache.get(url);
				if (thread != null) {
					// Only running is cleared; run leaves its loop after the current read and
					// shows the paused notification, and the entry stays cached.
					thread.running = false;
				}
			}
			if (action.equals("android.basic.button.click.restart")) {// 继续：从已下载的位置接着下载
				MyThread thread = threadcache.get(url);
				// Resume needs a stopped, uncancelled thread; the new thread starts with running
				// true, so a second resume click is ignored.
				if (thread != null && !thread.running && !thread.cancel) {
					MyThread next = new MyThread(url, thread);
					threadcache.put(url, next);
					next.start();
				}
			}
		}
	};

	/**
	 * 提取下载文件名
	 */
	private static String geturlfilename(String url) {
		// Example: a/b/Game.APK gives game.apk; with no slash lastIndexOf returns -1, so the whole
		// URL is used.
		int filenamefirst = url.lastIndexOf("/") + 1;
		return url.substring(filenamefirst, url.length()).toLowerCase();
	}

	/**
	 * 通知栏显示下载进度
	 */
	private void notification(String url, int id, String text, int progress, boolean ongoing) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = geturlfilename(url);
		notification.when = System.currentTimeMillis();
		if (ongoing) {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.activity_download_manager);
		views.setTextViewText(R.id.textView_download_title, text);
		views.setProgressBar(R.id.progressBar_download, 100, progress, false);
		views.setOnClickPendingIntent(R.id.button_download_cancel, button("android.basic.button.click.cancel", url, id));
		views.setOnClickPendingIntent(R.id.button_download_pause, button("android.basic.button.click.pause", url, id));
		views.setOnClickPendingIntent(R.id.button_download_restart, button("android.basic.button.click.restart", url, id));
		notification.contentView = views;
		manager.notify(id, notification);
	}

	private PendingIntent button(String action, String url, int id) {
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		// The three actions differ, so their pending intents stay separate; FLAG_UPDATE_CURRENT
		// replaces the url extra of a matching one.
		return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * MyThread（下载一个url到外部存储）
	 *
	 */
	public class MyThread extends Thread {
		private String url;
		private MyThread last;// 暂停前的线程，继续下载时等它结束后接着写
		/**
		 * Every thread for one URL writes to the same path, which is how a resume appends to the
		 * bytes the previous thread left.
		 */
		private File file;
		private int id;
		private int progress;
		/**
		 * These are volatile because the receiver writes them on the main thread while the
		 * download loop reads them.
		 */
		private volatile boolean running = true;
		private volatile boolean cancel = false;

		public MyThread(String url, MyThread last) {
			this.url = url;
			this.last = last;
			this.file = new File(Environment.getExternalStorageDirectory(), geturlfilename(url));
			this.id = url.hashCode();
			if (last != null) {
				this.progress = last.progress;
			}
		}

		@Override
		public void run() {
			String filename = geturlfilename(url);
			boolean end = false;
			try {
				long done = 0;
				if (last != null) {
					// Joining first lets the paused thread close its stream, so file.length()
					// counts every byte it wrote; for example, 4096 bytes sends bytes=4096-.
					last.join();
					done = file.length();
				}
				notification(url, id, filename + "  " + progress + "%", progress, true);
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setReadTimeout(5000);
				if (done > 0) {
					connection.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = connection.getResponseCode();
				// Any reply other than 206 carries the whole file, so done returns to 0 and the
				// file is opened without append.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					done = 0;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// For a 206 the content length covers only the rest: 4096 done plus 6144 remaining
				// gives a total of 10240, and after 1024 more bytes the percentage is 50.
				long total = done + connection.getContentLength();
				InputStream inputStream = connection.getInputStream();
				FileOutputStream fileOutputStream = new FileOutputStream(file, done > 0);
				byte[] buffer = new byte[1024];
				int len;
				// running is checked before each 1024-byte read, so a pause or cancel takes effect
				// after at most one more chunk or a 5-second read timeout.
				while (running) {
					len = inputStream.read(buffer);
					if (len == -1) {
						end = true;
						break;
					}
					fileOutputStream.write(buffer, 0, len);
					done += len;
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != progress) {
						progress = now;
						notification(url, id, filename + "  " + progress + "%", progress, true);
					}
				}
				fileOutputStream.close();
				inputStream.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancel wins even over a finished download; end false with running still true means
			// an error, and otherwise the user paused. remove(url, this) drops the entry only if
			// it still maps to this thread.
			if (cancel) {
				file.delete();
				manager.cancel(id);
			} else if (end) {
				threadcache.remove(url, this);
				notification(url, id, filename + "  下载完成", 100, false);
			} else if (running) {// 出错
				threadcache.remove(url, this);
				notification(url, id, filename + "  下载失败", progress, false);
			} else {
				notification(url, id, filename + "  已暂停", progress, true);
			}
		}
	}
}
