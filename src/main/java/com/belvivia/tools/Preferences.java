/*
 * Writes single settings into the private shared-preferences file "config". Each method opens that
 * file, puts one or more keys through a fresh editor and commits it before returning. All methods
 * write to the same file, so their keys can be read anywhere that opens "config"; PostingFragment,
 * for example, reads "id" from it with "" as the default. The calls are independent of each other,
 * need no order, and a later write to a key replaces the earlier value.
 */
package com.belvivia.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Preferences {

	/**
	 * Puts flag, id, uname and pwd through one editor and one commit, so the four keys are saved
	 * together. The overloads below each change only one of these keys and leave the others as
	 * they were.
	 */
	public static void saveUserInfo(Context context,String id,String uname,String pwd,boolean flag){ 
        //获取sharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        //存入数据
        Editor editor = sp.edit();
        editor.putBoolean("flag", flag);
        editor.putString("id", id);
        editor.putString("uname",uname);
        editor.putString("pwd",pwd);
        // commit() writes synchronously on the calling thread and returns only once the write has
        // finished.
        editor.commit();
    }
	
	/**
	 * Overload that replaces only "pwd"; id, uname and flag keep their stored values.
	 */
	public static void saveUserInfo(Context context,String pwd){ 
        //获取sharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        //存入数据
        Editor editor = sp.edit();
        editor.putString("pwd",pwd);
        editor.commit();
    }
	
	/**
	 * Overload that replaces only "flag"; the other user keys are left untouched.
	 */
	public static void saveUserInfo(Context context,boolean flag){ 
        //获取sharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        //存入数据
        Editor editor = sp.edit();
        editor.putBoolean("flag", flag);
        editor.commit();
    }
	
	/**
	 * Uses its own key "first", separate from the "flag" key written by saveUserInfo.
	 */
	public static void first(Context context,boolean flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("first", flag);
		editor.commit();
	}
	
	public static void shuoTag(Context context,boolean flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("shuo", flag);
		editor.commit();
	}
	
	public static void updataFlag(Context context,boolean flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("updataFlag", flag);
		editor.commit();
	}
	
	/**
	 * Stores the int under the key "number", which is not the method's name.
	 */
	public static void notificationFlag(Context context,int number){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("number", number);
		editor.commit();
	}
	
	
	/**
	 * This method, dateAnswer, dateQuestion, dateCai and datePHB each store their string under a
	 * key equal to the method's name. Passing null to putString removes that key instead of
	 * storing a value.
	 */
	public static void date(Context context,String date){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("date", date);
		editor.commit();
	}
	
	public static void dateAnswer(Context context,String dateAnswer){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("dateAnswer", dateAnswer);
		editor.commit();
	}
	
	public static void dateQuestion(Context context,String dateQuestion){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("dateQuestion", dateQuestion);
		editor.commit();
	}
	
	public static void dateCai(Context context,String dateCai){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("dateCai", dateCai);
		editor.commit();
	}
	
	public static void datePHB(Context context,String datePHB){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("datePHB", datePHB);
		editor.commit();
	}
	
	/**
	 * prizeQue, prizeAnswer and prizeCai each store the int parameter named flag under a key equal
	 * to the method's name; any int is accepted.
	 */
	public static void prizeQue(Context context,int flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("prizeQue", flag);
		editor.commit();
	}
	
	public static void prizeAnswer(Context context,int flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("prizeAnswer", flag);
		editor.commit();
	}
	
	public static void prizeCai(Context context,int flag){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("prizeCai", flag);
		editor.commit();
	}
	
}
