/*
 * Polls a server for new answers to the user's questions and raises a status-bar notification for
 * them. onCreate starts one ThreadMessage, which loops while flag is true. On each pass it sleeps
 * 90 seconds, POSTs datediff and the saved user id, and parses the reply into rows of question id
 * and reply content. More than one row produces a count message and a single row shows its own
 * content; either way the count is stored through Preferences. onDestroy clears flag, and the loop
 * sees this only after its current sleep and request finish.
 */
package com.belvivia.personalcenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * MessageService（每90秒查询一次新的问题回复）
 *
 */
public class MessageService extends Service {
	/**
	 * Volatile so the polling thread sees the write from onDestroy without other locking.
	 */
	private volatile boolean flag=true;
	private List<Map<String, Object>> list;//用来存放从后台获得的数据
	@Override
	public IBinder onBind(Intent intent) {
		// Used as a started service; returning null refuses binding.
		return null;
	}

	/**
	 * 通知栏
	 * @param C_Reply_Content
	 */
	public void notification(String C_Reply_Content) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.app2;
		notification.tickerText = "新的问题回复";
		notification.when = System.currentTimeMillis();// 显示时间
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND |Notification.DEFAULT_LIGHTS;
		Intent intent = new Intent(this, HomePage.class);
		intent.putExtra("content", C_Reply_Content);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// "content" extra with the newest text.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "新的问题回复", C_Reply_Content, contentIntent);
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(1, notification);
	}
	
	
	@Override
	public void onCreate() {
		ThreadMessage threadMessage = new ThreadMessage();
		threadMessage.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		System.out.println("flag========"+flag);
		flag = false;// 线程标识
		super.onDestroy();
	}

	/**
	 * ThreadMsg（线程获取消息内容)
	 * 
	 */
	public class ThreadMessage extends Thread {
		/**
		 * Reset to 2 on every pass; it is both the datediff parameter and the sleep factor.
		 */
		private int time=2;//查询的日期差

		@Override
		public void run() {
			String content;
			while (flag) {
				try {
					time=2;
					// (2 + 1) * 30 * 1000 = 90000 ms, the 90-second interval.
					this.sleep(((time+1)*30*1000));// 线程休眠90秒
					try {
						URL url = new URL(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZWN0TmV3QW5zd2VyQnlEYXRlRGlmZg"));
						try {
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							con.setReadTimeout(5000);
							con.setRequestMethod("POST");
							con.setDoOutput(true);
							OutputStream out = con.getOutputStream();
							String id = MessageService.this.getSharedPreferences("config", MODE_PRIVATE).getString("id", "");
							// With no saved id nothing is written, but the connection is still
							// disconnected below.
							if (!id.equals("")) {
								String data = "datediff=" + time + "&S_UserId=" + id;
								out.write(data.getBytes());

								if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
									InputStream is = con.getInputStream();
									byte[] buffer = new byte[1024];
									int i = 0;
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// Reads in 1 KB chunks until end of stream; the bytes are then
									// decoded with the platform default charset.
									while ((i = is.read(buffer)) != -1) {
										baos.write(buffer, 0, i);
									}
									String json = new String(baos.toByteArray());
									System.out.println("json_notification========" + json);
									list=JSONParsing.jsonArray(json, "S_A_QueId", "C_Reply_Content");
									if (list!=null) {
										// Two or more rows give a summary, e.g. "您有3条新的问题回复" for
										// three rows.
										if (list.size()>1) {
											content = "您有"+list.size()+"条新的问题回复";
											notification(content);
											//记录新回复的数量
											Preferences.notificationFlag(MessageService.this.getApplication(), list.size());
										}else {
											content = list.get(0).get("C_Reply_Content").toString();
											// A single row whose content is the literal text
											// "null" raises no notification and records nothing.
											if (!content.equals("null")) {
												notification(content);
												//记录新回复的数量
												Preferences.notificationFlag(MessageService.this.getApplication(), 1);
											}	
										}
									}
								}
							}
							con.disconnect();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged, and the loop carries on while flag is
					// true.
					e.printStackTrace();
				}
			}
		}
	}


}
