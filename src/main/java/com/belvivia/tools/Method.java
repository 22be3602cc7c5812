/*
 * Static helpers with no shared state. They clip a bitmap to a rounded mask, check the screen
 * size, read a file into Base64 text, URL-encode form values and reformat timestamps. isToday and
 * isMonth compare a stamp in the "config" preferences with date() or month(), and stop() scans
 * input for banned words and warns through MyToast. The rest map zodiac-avatar and color item
 * names to drawable ids, ARGB ints and codes, or build random strings.
 */
package com.belvivia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belvivia.dm5u.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Method {
	/**
	 * 将图片裁剪成圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// A null input is returned as null, so callers get no exception and must check the result
		// themselves.
		Bitmap output = null;
		if(bitmap != null) {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = -12434878;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// The division is on ints before widening, so a width of 101 gives a radius of 50, and
			// a square bitmap becomes a full circle.
			final float roundPX = bitmap.getWidth() / 2;

			paint.setAntiAlias(true);
			// Clears the new bitmap to fully transparent, so every pixel outside the rounded
			// rectangle keeps alpha 0.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

			// SRC_IN keeps source pixels only where the mask drawn just above already has alpha,
			// so the original image appears only inside the rounded rectangle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} else {
			output = bitmap;
		}
		return output;
	}
	/**
	 * Returns true only for exactly 800 wide and 1280 high, so the same device rotated (1280x800)
	 * gives false. The context must be an Activity or the cast throws ClassCastException.
	 */
	public static boolean screen(Context context){
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		if(width == 800 && height == 1280){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks, then Base64-encodes it. DEFAULT flags
	 * insert line breaks into the output. A missing file throws FileNotFoundException to the
	 * caller.
	 */
	public static String uploadString(String picpath) throws IOException{
		InputStream in = new FileInputStream(new File(picpath));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bys = new byte[1024];
		int len = 0;
		while((len = in.read(bys)) != -1){
			out.write(bys, 0, len);
		}
		String upload = new String(Base64.encode(out.toByteArray(),Base64.DEFAULT));
		in.close();
		return upload;
	}
	/**
	 * Base64解码
	 * @param data 待解码的数据
	 */
	public static String net(String data){
		// The decoded bytes become a String in the platform default charset. Invalid Base64 input
		// makes decode throw IllegalArgumentException.
		return new String(Base64.decode(data, 987654321));
	}
	// 表单字段值编码
	public static String formEncode(String value) {
		try {
			// UTF-8 is always supported, so the checked exception is only rewrapped as unchecked.
			// For example "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	//时间处理
	public static String time(String timeData) {
		// Input must match yyyy-MM-dd HH:mm:ss. The seconds and year are dropped, so a value at
		// 14:05:33 comes back as month-day 14:05. Unparseable text returns the fixed failure
		// message instead of throwing.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			Date timeD = sdf.parse(timeData);
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
			time = sdf1.format(timeD);
		} catch (ParseException e) {
			time = "时间获取失败";
			e.printStackTrace();
		}
		return time;
	}
	//判断是否在今天请求过了
	public static boolean isToday(Context context, String key){
		//sharedPreferences中用来标识用户是否已经跟新过
		boolean b = false;
		// Only reads the stamp, never writes it. A missing key yields "" and so false. The stored
		// value must use date()'s yyyy-MM-dd format to ever match.
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String date = sp.getString(key, "");
		if(!date.equals("") && date != null){
			String nowDate = date();
			//是否检查过
			if(nowDate.equals(date)){
				b = true;
			}
		}
		return b;		
	}
	//判断是否在这个月请求过了
		public static boolean isMonth(Context context, String key){
			//sharedPreferences中用来标识用户是否已经跟新过
			boolean b = false;
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			// Same check as isToday but at month granularity, so the stored value must be in
			// month()'s yyyy-MM format.
			String month = sp.getString(key, "");
			if(!month.equals("") && month != null){
				String nowMonth = month();
				//是否检查过
				if(nowMonth.equals(month)){
					b = true;
				}
			}
			return b;		
		}
	public static String date() {
		// Uses the device default time zone, so "today" rolls over at local midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	//获取当前时间（年月）
	public static String month(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	//判断输入的内容是否包含不合法词汇
	public static boolean stop(Context context, String [] stop,boolean flag, String content){
		// The first banned word found shows a toast and returns false. If the loop ends without a
		// match the result is true. An empty array returns the incoming flag unchanged, and an
		// empty string in the array matches any content because indexOf("") is 0.
		for(String data : stop){
			if(content.indexOf(data) >= 0){
				MyToast.centerToast(context, "输入包含不合法词汇 !", Toast.LENGTH_SHORT);
				flag = false;
				break;
			}
			flag = true;
		}
		return flag;
	} 
	//生肖单独截取头像
	public static int picHead(String data){
		// Throws StringIndexOutOfBoundsException for names shorter than five characters. Only the
		// prefix is compared, so the name with a trailing T maps to the same drawable. An unknown
		// name returns 0.
		String pic = data.substring(0, 5);
		int i = 0;
		if(pic.equals("生肖鼠头像")){
			i = R.drawable.mall_shu;
		}else if(pic.equals("生肖牛头像")){
			i = R.drawable.mall_niu;
		}else if(pic.equals("生肖虎头像")){
			i = R.drawable.mall_hu;
		}else if(pic.equals("生肖兔头像")){
			i = R.drawable.mall_tu;
		}else if(pic.equals("生肖龙头像")){
			i = R.drawable.mall_long; 
		}else if(pic.equals("生肖蛇头像")){
			i = R.drawable.mall_she;
		}else if(pic.equals("生肖马头像")){
			i = R.drawable.mall_ma;
		}else if(pic.equals("生肖羊头像")){
			i = R.drawable.mall_yang;
		}else if(pic.equals("生肖猴头像")){
			i = R.drawable.mall_hou;
		}else if(pic.equals("生肖鸡头像")){
			i = R.drawable.mall_ji;
		}else if(pic.equals("生肖狗头像")){
			i = R.drawable.mall_gou;
		}else if(pic.equals("生肖猪头像")){
			i = R.drawable.mall_zhu;
		}
		return i;
	}
	public static boolean picFlag(String pic){
		// Only the exact names ending in T match; the bare five-character names give false.
		if(pic.equals("生肖鼠头像T") || pic.equals("生肖牛头像T") || pic.equals("生肖虎头像T") || pic.equals("生肖兔头像T")||
				pic.equals("生肖龙头像T") || pic.equals("生肖蛇头像T") || pic.equals("生肖马头像T") || pic.equals("生肖羊头像T")||
				pic.equals("生肖猴头像T") || pic.equals("生肖鸡头像T") || pic.equals("生肖狗头像T") || pic.equals("生肖猪头像T")){
			return true;
		}else{
			return false;
		}
	}
	public static String pathData(String pic){
		// The twelve T-suffixed names map in order to "11" through "22", for example the dragon
		// name gives "15". Anything else gives "0".
		String data = "0";
		if(pic.equals("生肖鼠头像T")){
			data = "11";
		}else if(pic.equals("生肖牛头像T")){
			data = "12";
		}else if(pic.equals("生肖虎头像T")){
			data = "13";
		}else if(pic.equals("生肖兔头像T")){
			data = "14";
		}else if(pic.equals("生肖龙头像T")){
			data = "15";
		}else if(pic.equals("生肖蛇头像T")){
			data = "16";
		}else if(pic.equals("生肖马头像T")){
			data = "17";
		}else if(pic.equals("生肖羊头像T")){
			data = "18";
		}else if(pic.equals("生肖猴头像T")){
			data = "19";
		}else if(pic.equals("生肖鸡头像T")){
			data = "20";
		}else if(pic.equals("生肖狗头像T")){
			data = "21";
		}else if(pic.equals("生肖猪头像T")){
			data = "22";
		}
		return data;
	}
	//颜色
	public static int myColor(String color){
		 int i = 0;
		 // Only the first three characters are compared, and several names carry a space as the
		 // middle character. The results are ARGB ints, for example -65536 is 0xFFFF0000. An
		 // unknown name returns 0, which is fully transparent.
		 String colorName = color.substring(0, 3);
		//蓝 色		蓝紫色  	樱红色   
		 if(colorName.equals("蓝 色")){
			 i = -0xffff01;
		 }else if(colorName.equals("蓝紫色")){
			 i = -7722014;
		 }else if(colorName.equals("樱红色")){
			 i = -65281;
		 }else if(colorName.equals("红 色")){
			 i = -65536;
		 }
		 //绿色		暗橙色  	黄金色  
		 else if(colorName.equals("绿 色")){
			 i = -16711936;
		 }else if(colorName.equals("暗橙色")){
			 i = -29696;
		 }else if(colorName.equals("黄金色")){
			 i = -10496;
		 }
		 //黄 色		灰 色  	黄绿色
		 else if(colorName.equals("黄 色")){
			 i = -256;
		 }else if(colorName.equals("灰 色")){
			 i = -8355712;
		 }else if(colorName.equals("黄绿色")){
			 i = -6632142;
		 } 
		 return i;
		}
	
	public static boolean flagColor(String colorName) {
		// Exact match on the ten color names followed by T; any other text gives false.
		if(colorName.equals("蓝 色T") || colorName.equals("蓝紫色T") || 
		 colorName.equals("樱红色T") || colorName.equals("红 色T") || 
		 colorName.equals("绿 色T") || colorName.equals("暗橙色T") || 
		 colorName.equals("黄金色T") || colorName.equals("黄 色T") || 
		 colorName.equals("灰 色T") || colorName.equals("黄绿色T")){
			return true;
		}else{
			return false;
		}
		
	}
	/**
	 * 生成随机的字母数字串
	 * @return 长度为6到12位的随机字符串
	 */
	public static String random(){
		// n starts in 1..12, and values 1 to 5 are raised to 8. So the length is 6 to 12, and 8 is
		// the most likely length (6 of the 12 outcomes).
		int n = (int)(Math.random() * 12) + 1;
		if(n < 6){
			n = 8;
		}
		String random = "qwertyuioplkjhgfdsazxcvbnmZXCVBNMLKJHGFDSAQWERTYUIOP0123456789";
		char [] randoms = random.toCharArray();
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < n; i++){
			// The alphabet has 62 characters, so index lies in 0..61 and each character is equally
			// likely per position.
			int index = (int)(Math.random() * randoms.length);
			builder.append(randoms[index]);
		}
		return builder.toString();
	}
	//从"121"中随机取一个字符
	public static String eTag(){
		// Two of the three characters are "1", so "1" comes back with probability 2/3 and "2" with
		// 1/3.
		String random = "121";
		char [] randoms = random.toCharArray();
			int index = (int)(Math.random() * randoms.length);
		return randoms[index] + "";
	}
	//随机数
	public static String randonPointer(){
		// Each of the 15 positions is equally likely, so repeated digits weigh more; "8" occurs
		// five times and is returned one time in three.
		String random = "018328528678298";
		char [] randoms = random.toCharArray();
	int index = (int)(Math.random() * randoms.length);
		return randoms[index] + "";
	}
}
