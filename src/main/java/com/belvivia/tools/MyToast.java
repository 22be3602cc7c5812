/*
 * Shows short messages in the toast_template layout. centerToast and textToast(Context, String)
 * reuse one static Toast, so a new message replaces the view and duration of the previous one.
 * textToast(Context) builds a fresh Toast with a fixed prompt.
 */
package com.belvivia.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.dm5u.R;

public class MyToast {

	//共用的Toast实例
	private static Toast toast = null;
	
	/***
	 * 在屏幕中间显示用户请求网络的动态情况
	 * @param context
	 * @param text 动态小窗口中要显示的文本
	 * @param length 显示界面的时间 
	*/
	public static void centerToast(Context context, String text, int length){
		
		//创建一个可以接收的View(实质上toast内部可以接收的就是View)
		View view = LayoutInflater.from(context).inflate(R.layout.toast_template, null); 
		TextView textView = (TextView)view.findViewById(R.id.textView_toast_template);
		textView.setText(text);
		
		//toast还是用上面那个，只是修改他的属性(length、Gravity、view)
		if(toast == null){
			// The shared instance is built with the context of whichever call runs first; all
			// later calls reuse it.
			toast = new Toast(context);
		}
		//设置toast在屏幕上现实的时间
		toast.setDuration(length);
		//显示在屏幕的中间
		toast.setGravity(Gravity.CENTER, 0, 0);
		//toast里面包裹的view
		toast.setView(view);
		// Gravity stays set on the shared instance, so a later textToast(Context, String) that
		// does not reset it also shows centered.
		toast.show();
	}
	
	public static void textToast(Context context, String text){
		//创建一个可以接收的View(实质上toast内部可以接收的就是View)
		View view = LayoutInflater.from(context).inflate(R.layout.toast_template, null); 
		TextView textView = (TextView)view.findViewById(R.id.textView_toast_template);
		textView.setText(text);
		
		//toast还是用上面那个，只是修改他的属性(length、view)
		if(toast == null){
			toast = new Toast(context);
		}
		//设置toast在屏幕上现实的时间
		toast.setDuration(Toast.LENGTH_SHORT);
		//toast里面包裹的view
		toast.setView(view);
		toast.show();
	}
	public static void textToast(Context context){
		//创建一个可以接收的View(实质上toast内部可以接收的就是View)
		View view = LayoutInflater.from(context).inflate(R.layout.toast_template, null); 
		TextView textView = (TextView)view.findViewById(R.id.textView_toast_template);
		textView.setText("再次点击退出程序");
		// This local Toast shadows the static field, so this prompt never replaces the shared
		// instance.
		Toast toast = new Toast(context);
		//设置toast在屏幕上现实的时间
		toast.setDuration(Toast.LENGTH_SHORT);
		//toast里面包裹的view
		toast.setView(view);
		toast.show();
	}
}
