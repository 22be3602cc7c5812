/*
 * Hosts sixteen layout-declared fragments and moves between them by showing one and hiding the
 * other fifteen in a single transaction, starting on the personal-center or login page according
 * to the saved login flag. With a saved login it re-posts the stored name and password, and on
 * success it broadcasts to the login fragment and starts MessageService. QQ login is a chain of
 * callbacks: the Tencent login result gives an openid and token, then a user-info request (code
 * 100), a registration check (20), registration through handlerQQRegister, a second login (12) and
 * sometimes a nickname update plus another login (13). The static flag and list carry login state
 * and the last parsed login reply to other code through personalData. Back presses walk sub-pages
 * back to a main page, and exiting needs two presses within 3 seconds.
 */
package com.belvivia.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Activity that owns every fragment switch, the login and QQ flow, and several shop views that
 * fragments update through its public setters.
 */
public class PersonalCenter extends FragmentActivity implements View.OnClickListener{
	private Fragment loginFragment;
	private Fragment forgetFragment;
	private Fragment registerFragment;
	private Fragment myAnswerFragment;
	private Fragment questionAnswerFragment;
	private Fragment answerFragment;
	private Fragment changePwdFragment; // 修改密码
	private Fragment meFragment; // 更多
	private Fragment personalFragment;// 个人中心
	private Fragment opinionFragment; // 意见反馈
	private Fragment phoneFragment; // 首页测试Fragment
	private Fragment mallFragment; // 金币商城Fragment
	private Fragment setUpFragment; // 设置Fragment
	private Fragment mallMyItemsFragment; // 我的物品Fragment
	private Fragment taskFragment; // 金币任务Fragment
	private Fragment coinExplainFragment;
	private ImageButton ib_forget; // 忘记密码
	private Button bt_meExit; // 退出按钮
	private ImageButton ib_qqLogin; // QQ登录
	private LinearLayout ll_setUp; // 跳转到设置界面
	private LinearLayout ll_back; // 点击返回我的个人界面
	private LinearLayout llRegister;
	private TextView tv_title; // 标题
	private TextView tvMallGoodsCoin; // 金币
	private TextView tvNickname; // 昵称
	private ImageView ivMyItemsHead; // 头饰
	private ImageView ivMyItemsName; // 昵称颜色
	private RelativeLayout rlHead; // 头饰
	private RelativeLayout rlName;
	private TextView tvFlag; // 提示
	private TextView tvMyItemsHead; // 头饰
	private TextView tvMyItemsName; // 昵称
	private Button btHead; // 更换
	private Button btColor;
	// 退出时的时间  
	private long first;
	/**
	 * Time of the current back press, compared with first to decide whether this press exits.
	 */
	private long second;
	/**
	 * Set in onCreate so other classes can reach the running instance; it keeps pointing at the
	 * last created instance.
	 */
	public static PersonalCenter personalCenterActivity;
	/**
	 * Shared login state, loaded from the "config" preferences in onCreate and set by the login
	 * handlers and the exit button; most page choices and the back-key branches depend on it.
	 */
	public static boolean flag = false; // 登录的状态
	private Intent serviceIntent; // 服务的Intent
	/**
	 * Static, so personalData can return it; the login-reply cases overwrite it with the parsed
	 * server reply, and personalData replaces it with a default entry while logged out.
	 */
	private static List<Map<String, Object>> list;
	/**
	 * Parsed QQ user-info reply from case 100, read later by case 12 for the nickname; stays null
	 * if that reply never arrived.
	 */
	private List<Map<String, Object>> listPersonal;
	private List<Map<String, Object>> listQQ;
	private String uname;
	private String pwd;
	/**
	 * QQ openid from the login callback; the QQ path uses it as both user name and password when
	 * registering and logging in.
	 */
	private String openId;
	private Tencent tencent;  
	/**
	 * Used both to create the Tencent instance and as oauth_consumer_key in the user-info request.
	 */
	private String APP_ID="YOUR_QQ_APP_ID";
	/**
	 * Cleared when registration returns "1" and set back by a background thread after 10000 ms, so
	 * a second "1" within that window does not start another timer.
	 */
	private boolean yhyFlag = true; // 注册成功后10秒内不重复计时
	
	/**
	 * 开启服务，升级和更新消息
	 */
	public void startService(){
		// Keeps the intent in a field so the exit button can stop the same service; each call
		// replaces the field, so only the last intent is kept.
		serviceIntent = new Intent(PersonalCenter.this, MessageService.class);
		// Calls the framework's startService(Intent) overload, not this no-argument method.
		startService(serviceIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		this.setContentView(R.layout.personalcenter);
		// Set before init and before any network reply can arrive, so the handlers and other
		// classes see this instance.
		personalCenterActivity = this;
		// 初始化控件
		ll_setUp = (LinearLayout) findViewById(R.id.linearLayout_personalcenter_shezhi);
		ll_back = (LinearLayout) findViewById(R.id.linearLayout_me_back);
		llRegister = (LinearLayout) findViewById(R.id.linearLayout_login_zhuce);
		ib_forget = (ImageButton) findViewById(R.id.imageButton_login_wangji);
		ib_qqLogin = (ImageButton) findViewById(R.id.imageButton_login_qq);
		bt_meExit = (Button) findViewById(R.id.button_more_exit);
		tv_title = (TextView) findViewById(R.id.textView_mymessage);
		tvMallGoodsCoin = (TextView) findViewById(R.id.textView_mall_coinNumber);
		tvNickname = (TextView) findViewById(R.id.textView_personalcenter_headName);
		rlHead = (RelativeLayout) findViewById(R.id.relativeLayout_mall_myItems_head);
		rlName = (RelativeLayout) findViewById(R.id.relativeLayout_mall_myItems_name);
		tvFlag = (TextView) findViewById(R.id.textView_mall_myItems);
		ivMyItemsHead = (ImageView) findViewById(R.id.imageView_mall_myItems_head);
		ivMyItemsName = (ImageView) findViewById(R.id.imageView_mall_myItems_name);
		tvMyItemsHead = (TextView) findViewById(R.id.textView_mall_myItems_head);
		tvMyItemsName = (TextView) findViewById(R.id.textView_mall_myItems_name);
		btColor = (Button) findViewById(R.id.button_mall_myItems_name);
		btHead = (Button) findViewById(R.id.button_mall_myItems_head);
		// 初始化
		init();
		// 读取保存的登录状态
		SharedPreferences sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Login state and credentials come from the "config" file; when nothing is saved, flag is
		// false and both strings are empty.
		flag = sp.getBoolean("flag", false);
		uname = sp.getString("uname", "");
		pwd = sp.getString("pwd", "");
		// Logged in: show the personal center at once and confirm the saved credentials with the
		// server; otherwise only the login page is shown.
		if(flag){ // 登录
			this.showFragment(personalFragment, loginFragment, opinionFragment, 
					meFragment, forgetFragment, registerFragment, myAnswerFragment, phoneFragment, 
					questionAnswerFragment, answerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
					taskFragment, coinExplainFragment);
			// 判断是否是登录状态
			String data = "uname="+Method.formEncode(uname)+"&pwd="+Method.formEncode(pwd);
			// Posts the saved, form-encoded credentials and passes handler and
			// Constant.CODE_LOGIN, so the reply is handled in that case, which broadcasts success
			// and starts the service.
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), data, handler, Constant.CODE_LOGIN);
		}else{ // 注销
			this.showFragment(loginFragment, personalFragment, opinionFragment, 
					meFragment, forgetFragment, registerFragment, myAnswerFragment, phoneFragment, 
					questionAnswerFragment, answerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
					taskFragment, coinExplainFragment);
		}
		// 点击事件
		ll_setUp.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ib_forget.setOnClickListener(this);
		llRegister.setOnClickListener(this);
		bt_meExit.setOnClickListener(this);
		ib_qqLogin.setOnClickListener(this);
	}
	
	// 初始化
	private void init(){
		// Must run after setContentView, because findFragmentById finds layout-declared fragments
		// only once the layout is inflated.
		FragmentManager fm = this.getSupportFragmentManager();
		personalFragment = fm.findFragmentById(R.id.fragment_personalcenter);
		meFragment = fm.findFragmentById(R.id.fragment_me);
		loginFragment = fm.findFragmentById(R.id.fragment_login);
		forgetFragment = fm.findFragmentById(R.id.fragment_forgetFragment);
		registerFragment = fm.findFragmentById(R.id.fragment_registerFragment);
		myAnswerFragment = fm.findFragmentById(R.id.fragment_myMessageFragment);
		questionAnswerFragment = fm.findFragmentById(R.id.fragment_questionAnswerFragment);
		answerFragment = fm.findFragmentById(R.id.fragment_personalAnswerFragment);
		phoneFragment = fm.findFragmentById(R.id.fragment_phone);
		opinionFragment = fm.findFragmentById(R.id.fragment_personalOpinionFragment);
		changePwdFragment = fm.findFragmentById(R.id.fragment_changePwd);
		mallFragment = fm.findFragmentById(R.id.fragment_mallFragment);
		setUpFragment = fm.findFragmentById(R.id.fragment_setUpFragment);
		mallMyItemsFragment = fm.findFragmentById(R.id.fragment_mallMyItemsFragment);
		taskFragment = fm.findFragmentById(R.id.fragment_taskFragment);
		coinExplainFragment = fm.findFragmentById(R.id.fragment_coinExplainFragment);
	}
	
    /**
     * Shows one fragment and hides fifteen in one transaction; every caller passes all sixteen
     * fragments with the target first, so exactly one page is left visible. The order of the
     * hidden ones does not matter.
     */
    public void showFragment(Fragment show,Fragment hide1,Fragment hide2,Fragment hide3,
    		Fragment hide4,Fragment hide5,Fragment hide6,Fragment hide7,
    		Fragment hide8,Fragment hide9,Fragment hide10,Fragment hide11, Fragment hide12, Fragment hide13,
    		Fragment hide14, Fragment hide15){
    	FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.show(show);
        ft.hide(hide1);
        ft.hide(hide2);
        ft.hide(hide3);
        ft.hide(hide4);
        ft.hide(hide5);
        ft.hide(hide6);
        ft.hide(hide7);
        ft.hide(hide8);
        ft.hide(hide9);
        ft.hide(hide10);
        ft.hide(hide11);
        ft.hide(hide12);
        ft.hide(hide13);
        ft.hide(hide14);
        ft.hide(hide15);
        // The commit is scheduled rather than run at once, so an isVisible check right after this
        // call can still see the old page.
        ft.commitAllowingStateLoss(); // 即使activity进入了stop状态，也不会抛出异常。
    }
    
    // 显示更多界面
    public void showMeFragment(){
    	this.showFragment(meFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, forgetFragment, registerFragment, myAnswerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
   
    // 显示我的问题
    public void showMyAnswerFragment(){
    	this.showFragment(myAnswerFragment, meFragment, loginFragment, opinionFragment, 
    			answerFragment, personalFragment, forgetFragment, registerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示个人中心
    public void showPersonalCenterFragment(){
    	this.showFragment(personalFragment, myAnswerFragment, meFragment, opinionFragment, 
    			answerFragment, loginFragment, forgetFragment, registerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示登录界面
    public void showLoginFragment(){
    	this.showFragment(loginFragment, personalFragment, myAnswerFragment, opinionFragment, 
    			answerFragment, meFragment, forgetFragment, registerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示意见反馈界面
    public void showPersonalOpinionFragment(){
    	this.showFragment(opinionFragment, loginFragment, personalFragment, myAnswerFragment, 
    			answerFragment, meFragment, forgetFragment, registerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示回答界面
    public void showAnswerFragment(){
    	this.showFragment(answerFragment,loginFragment, personalFragment, opinionFragment, 
    			myAnswerFragment, meFragment, forgetFragment, registerFragment, phoneFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示手机首页
    public void showPhoneFragment(){
    	this.showFragment(phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示修改密码界面
    public void showChangePwdFragment(){
    	this.showFragment(changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示金币商城
    public void showMallFragment(){
    	this.showFragment(mallFragment, changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, setUpFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示设置界面
    public void showSetUpFragment(){
    	this.showFragment(setUpFragment, mallFragment, changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, mallMyItemsFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 显示我的物品界面
    public void showMallMyItemsFragment(){
    	this.showFragment(mallMyItemsFragment, setUpFragment, mallFragment, changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, 
    			taskFragment, coinExplainFragment);
    }
    
    // 金币任务界面
    public void showTaskFragment(){
    	this.showFragment(taskFragment, mallMyItemsFragment, setUpFragment, mallFragment, changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment, coinExplainFragment);
    }
    
    // 显示金币说明
    public void showCoinExplainFragment(){
    	this.showFragment(coinExplainFragment, taskFragment, mallMyItemsFragment, setUpFragment, mallFragment, changePwdFragment, phoneFragment, loginFragment, personalFragment, opinionFragment, 
    			answerFragment, myAnswerFragment, meFragment, forgetFragment, registerFragment, 
    			questionAnswerFragment);
    }
    
    // 判断当前是否显示子界面
    public boolean show(){
    	// True when one of eleven sub-pages is visible; the personal, login, phone, answer and
    	// question-answer fragments are not counted, so the back key treats them by its other
    	// branches.
    	return meFragment.isVisible()||myAnswerFragment.isVisible()||
    			forgetFragment.isVisible()||registerFragment.isVisible()
    			||opinionFragment.isVisible()||changePwdFragment.isVisible()
    			||mallFragment.isVisible()||setUpFragment.isVisible()
    			||mallMyItemsFragment.isVisible()||taskFragment.isVisible()
    			||coinExplainFragment.isVisible();
    }
    
    // 点击前判断是否是显示手机首页
    public boolean showPhone(){
    	// Used by the back key to send a logged-in user from the phone page to the "more" page.
    	return phoneFragment.isVisible();
    }
    
    public void setText(String title){
    	tv_title.setText(title);
    }
    
    /**
     * 首页选择判断
     */
    public void headPageSelect(){
    	// Picks the start page from the shared flag with the same two fragment orders that
    	// onCreate uses.
    	if(flag){
    		// 加载个人中心界面
    		this.showFragment(personalFragment, loginFragment, opinionFragment, 
        			meFragment, forgetFragment, registerFragment, myAnswerFragment, phoneFragment, 
        			questionAnswerFragment, answerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment,
        			taskFragment, coinExplainFragment);
    	}else{
    		// 加载登录界面
    		this.showFragment(loginFragment, personalFragment, opinionFragment, 
    				meFragment, forgetFragment, registerFragment, myAnswerFragment, phoneFragment, 
        			questionAnswerFragment, answerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment,
        			taskFragment, coinExplainFragment);
    	}
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK has a case; whatever the key, the method returns true without calling
        // super, so the key counts as handled.
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
           // Branches are tried in order: sub-page while logged in, phone page while logged in,
           // answer page while logged in, sub-page while logged out, and otherwise the exit check.
           if (show() && flag) { // 判断当前是否是显示Fragment
        	   showPersonalCenterFragment(); // 加载个人中心界面
        	   // The cast needs the fragment declared as fragment_personalcenter to be a
        	   // PersonalCenterFragment.
        	   PersonalCenterFragment personalCenterFragment = (PersonalCenterFragment) this.getSupportFragmentManager()
        			   .findFragmentById(R.id.fragment_personalcenter); // 获得碎片的对象 
        	   // Clears the personal list and drops both cached lists, so the page shows none of
        	   // the sub-page's data after going back.
        	   personalCenterFragment.personalListViewClear();
        	   personalCenterFragment.listQue = null;
        	   personalCenterFragment.listWei = null;
           } else if(showPhone() && flag){ // 判断当前是否在首页
        	   showMeFragment(); // 显示“更多”界面
           } else if(answerFragment.isVisible() && flag){ // 判断当前是否在回答、回复界面
        	   // Simulates a click on the answer page's own back control, so going back runs the
        	   // same code as tapping it.
        	   findViewById(R.id.linearLayout_personalAnswerFragment_back).performClick(); // 返回我的提问、说说列表
           }else if (show() && !flag) { // 判断当前是否是显示Fragment
        	   showLoginFragment(); // 加载登录界面
        	   ForgetFragment forgetFragment = (ForgetFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment_forgetFragment);
   				// Clears the forget-password form so its input is gone the next time the page is
   				// shown.
   				forgetFragment.cleanEditText(); // 输入注册信息的关闭
   				break;
           }else{ // 点击退出活动
        	   second = System.currentTimeMillis();
				// first starts at 0, so the first press always shows the toast. Example: press at
				// 10000 ms shows the toast and sets first to 10000; a press at 12500 gives 2500 <
				// 3000 and finishes; a press at 14000 instead gives 4000, shows the toast again
				// and resets first.
				if(second-first < 3000){
					finish();
				}else{
					MyToast.textToast(this); // 显示提示
					first = System.currentTimeMillis();
				}
           }
            break;
        }
     
        return true; 
    }
    
	@Override
	public void onClick(View v) {
		// Each case shows one page; the QQ case also starts login, and the exit case also logs
		// out.
		switch(v.getId()){ // 切换Fragment
			case R.id.linearLayout_login_zhuce: 
				this.showFragment(registerFragment, personalFragment, meFragment, opinionFragment, 
						answerFragment, loginFragment, forgetFragment, myAnswerFragment, phoneFragment, 
						questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
						taskFragment, coinExplainFragment);
				break;
			case R.id.imageButton_login_wangji:
				this.showFragment(forgetFragment, personalFragment, meFragment, opinionFragment, 
						answerFragment, loginFragment, registerFragment, myAnswerFragment, phoneFragment, 
						questionAnswerFragment, changePwdFragment, mallFragment, setUpFragment, mallMyItemsFragment, 
						taskFragment, coinExplainFragment);
				break;	
			// Ends any earlier QQ session, makes a new Tencent instance, then starts login; the
			// result comes back through loginQQ's listener and onActivityResult.
			case R.id.imageButton_login_qq: // QQ登录
				MyToast.centerToast(this, "正在启动QQ，请稍等...", Toast.LENGTH_SHORT);
				logout();
				this.initTencent();
				this.loginQQ();
				break;	
			case R.id.linearLayout_me_back:
				showPersonalCenterFragment();
				break;	
			// Clears the login flag and the saved user info before showing the login page.
			case R.id.button_more_exit: // 注销按钮
				flag = false;
				Preferences.saveUserInfo(this, "", "", "", flag);
				this.showLoginFragment();
				// serviceIntent is set only once startService has run in this instance; without
				// that check a logout before any successful login would pass null.
				if(serviceIntent != null){
					this.stopService(serviceIntent); // 停止服务
				}
				break;
			case R.id.linearLayout_personalcenter_shezhi:
				this.showSetUpFragment();
				break;	
		}
	}
	
	/**
	 * （内部方法）设置金币
	 * @param data
	 */
	public void setTvMallGoodsCoin(String data){
		tvMallGoodsCoin.setText(data);
	}
	
	/**
	 * （内部方法）设置头饰
	 * @param pic
	 * @param text
	 */
	public void setMallMyItemsHead(int pic, String text){
		// Shows the head-item row and hides the tvFlag hint, which is shown while no item is set.
		rlHead.setVisibility(View.VISIBLE);
		tvFlag.setVisibility(View.GONE);
		ivMyItemsHead.setBackgroundResource(pic);
		tvMyItemsHead.setText(text);
	}
	
	/**
	 * （内部方法）设置昵称颜色
	 * @param color
	 * @param text
	 */
	public void setMallMyItemsName(int color, String text){
		// Same pattern as the head item: hides the hint and shows the name-colour row with the
		// colour as background.
		tvFlag.setVisibility(View.GONE);
		rlName.setVisibility(View.VISIBLE);
		ivMyItemsName.setBackgroundColor(color);
		tvMyItemsName.setText(text);
	}
	
	/**
	 * （内部方法）设置是否进行操作的状态
	 * @param text
	 */
	public void setMallMyItemsButton(String text){
		btColor.setText(text);
	}
	
	/**
	 * （内部方法）设置是否进行操作的状态
	 * @param text
	 */
	public void setMallMyItemsHeadButton(String text){
		btHead.setText(text);
	}
	
	/**
	 * （数据源）
	 */
	public static List<Map<String, Object>> personalData(){
		// Logged in: returns the last parsed login reply as is, which is null if no reply has
		// arrived yet. Logged out: builds a new one-entry list with default values (S_UserId -1,
		// S_Sex -1, S_RealName "昵称", grade 0) and stores it in the shared field.
		if(flag){
			return list;
		}else{
			list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("IdFromDataBase", "new");
			map.put("S_UserId", -1);
			map.put("S_Sex", -1);
			map.put("S_RealName", "昵称");
			map.put("su.G_GradeId", 0);
			list.add(map);
			return list;
		}
	}
	
	/**
	 * Built on the UI thread with the default constructor, so its messages are handled on the main
	 * looper and can touch views.
	 */
	Handler handlerQQRegister = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){ // 消息的标识符
				case Constant.CODE_REGISTER: // 注册返回的消息
					String jsonRegister = (String) msg.obj;
					if(jsonRegister != null){
						try {
							List<Map<String, Object>> list = JSONParsing.personalJSON(jsonRegister);
							if(list != null){
								// Both "1" and "2" go on to log in; only "1" also starts the 10
								// second yhyFlag timer.
								String regSuccess = list.get(0).get("regSuccessOrNot").toString();
								if(regSuccess.equals("1") || regSuccess.equals("2")){
									if(openId != null){
										String data = "uname="+openId+"&pwd="+openId; // 安卓账号登录
										// Logs in with openId as both user name and password, and
										// passes handler with code 12, so the reply goes to the
										// second-login case.
										Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), data, handler, 12);
									}
								}
								// Example: a "1" at 0 s clears yhyFlag and starts the timer; a
								// second "1" at 4 s still logs in but starts no timer; at 10 s the
								// thread sets yhyFlag back to true.
								if(regSuccess.equals("1") && yhyFlag){ // 10秒后恢复标记
									yhyFlag = false;
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(10000);
												yhyFlag = true; // 超时结束
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Reply to the login that case 12 sends after a nickname update; on success it
				// saves the user and broadcasts, but it does not switch pages or start the
				// service, since case 12 already did.
				case 13: // 登录返回的消息
					String jsonLogin = (String) msg.obj;
					try {
						list = JSONParsing.personalJSON(jsonLogin);
						// A reply whose first entry has no SuccessOrNot makes the cast value null,
						// and equals then throws a NullPointerException, which this catch does not
						// handle.
						if(((String) list.get(0).get("SuccessOrNot")).equals("1")){
							flag = true; // 更改后的状态为登录
							if(openId != null){
								String userId = list.get(0).get("S_UserId").toString(); // 用户id
								// The openid is saved as both name and password, matching the
								// credentials used to log in.
								Preferences.saveUserInfo(PersonalCenter.this, userId, openId, openId, flag);
							}
							// 发送广播，获取或改变*****************************************************************************************
							Intent intent = new Intent("com.belvivia.personalcenter.LoginFragment");
							// Receivers of this action get tag true as the signal that login
							// succeeded.
							intent.putExtra("tag", true);
							PersonalCenter.this.sendBroadcast(intent);
						}else{
							MyToast.centerToast(PersonalCenter.this, "错误请重新登录", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
		
	
	// handler处理
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){ // 消息的标识符
			    // Shows the text the networking code placed in msg.obj when the request could not
			    // be completed.
			    case Constant.CODE_CATCH: // 网络为空
			    	String s = (String) msg.obj;
			    	MyToast.textToast(PersonalCenter.this, s);
			    	break;
				// Reply to onCreate's check of the saved credentials; on "1" it tells the login
				// fragment and starts the update and message service.
				case Constant.CODE_LOGIN: // 判断是否已经登录成功(做操作时需要)
					String jsonLogin = (String) msg.obj;
					try {
						list = JSONParsing.personalJSON(jsonLogin);
						String code = (String) list.get(0).get("SuccessOrNot");
						if(code.equals("1")){
							// 发送广播，获取或改变*****************************************************************************************
							Intent intent = new Intent("com.belvivia.personalcenter.LoginFragment");
							intent.putExtra("tag", true);
							PersonalCenter.this.sendBroadcast(intent);
							// 启动更新和消息服务***********************************************************************************
							startService();
						}else{
							MyToast.centerToast(PersonalCenter.this, "错误请重新登录", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				// Reply to the request case 100 sends; "-1" leads to registering the QQ user, and
				// any other code shows the returned S_RealName as a toast.
				case 20: // 判断是否已经注册
					try {
						String jsonRegistered = (String) msg.obj;
						list = JSONParsing.personalJSON(jsonRegistered);
						String code = (String) list.get(0).get("SuccessOrNot");
						if(code.equals("-1")){ // 没有注册就注册安卓小学问吧对象
							String data = "uname="+openId+"&pwd="+openId;
							// Registration posts openId as name and password, and its reply goes
							// to handlerQQRegister under Constant.CODE_REGISTER.
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFzbXgvVXNlclJlZw"), data, handlerQQRegister, Constant.CODE_REGISTER);
						}else{
							String msg1 = (String) list.get(0).get("S_RealName");
							MyToast.centerToast(PersonalCenter.this, msg1, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Second login of the QQ user. A name of "昵称", the same default that personalData
				// uses, means no name is set yet, so the QQ nickname is shown and sent to the
				// server and a new login goes to case 13; any other name is shown and the user is
				// saved and broadcast at once.
				case 12: // 安卓第二次登录（保存到本地做用户判断）
					String jsonSecondLogin = (String) msg.obj;
					try {
						list = JSONParsing.personalJSON(jsonSecondLogin);
						if(list != null){
							String code = (String) list.get(0).get("SuccessOrNot");
							if(code.equals("1")){
								String userId = list.get(0).get("S_UserId").toString(); // 用户id
								String nickname = null;
								// listPersonal is non-null only after a user-info reply has
								// reached case 100.
								if(listPersonal != null){
									nickname = listPersonal.get(0).get("nickname").toString();
								}
								String idFromDataBase = (String) list.get(0).get("IdFromDataBase");//数据库中此用户id
								String s_RealName = (String) list.get(0).get("S_RealName");
								// A reply without S_RealName gives null here, and equals then
								// throws a NullPointerException.
								if(s_RealName.equals("昵称")){
									if(nickname != null){
										tvNickname.setText(nickname);
										// 登陆的时候跟新昵称
										String data = "dbType="+idFromDataBase+"&UserID="+userId+"&UpdataObject="+2+"&imgPath="+-1+"&nickName="+nickname+"&sex="+-1+"&grade="+-1+"&wealth="+0+"&phone="+-1;
										Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"), data, handler, Constant.CODE_PERSONAL_NICKNAME);
									}
									if(openId != null){
										String data = "uname="+openId+"&pwd="+openId; // 安卓账号登录
										Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), data, handlerQQRegister, 13);
									}
								}else{
									tvNickname.setText(s_RealName);
									flag = true; // 更改后的状态为登录
									if(openId != null){
										Preferences.saveUserInfo(PersonalCenter.this, userId, openId, openId, flag);
									}
									// 发送广播，获取或改变*****************************************************************************************
									Intent intent = new Intent("com.belvivia.personalcenter.LoginFragment");
									intent.putExtra("tag", true);
									PersonalCenter.this.sendBroadcast(intent);
								}
								// Both name branches end here, so the personal center is shown and
								// the service started on any successful second login.
								showPersonalCenterFragment();
								// 启动更新和消息服务
								startService();
							}else{
								MyToast.centerToast(PersonalCenter.this, "错误请重新登录", Toast.LENGTH_SHORT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply from the QQ user-info request sent by loginQQ; it is kept in listPersonal
				// for the nickname and, when ret is "0", starts the registration check.
				case 100: // QQ登录
					String jsonQQ = (String) msg.obj;
					if(jsonQQ != null){
						try {
							listPersonal = JSONParsing.personalJSON(jsonQQ);
							if(listPersonal != null && listPersonal.get(0).get("ret").toString().equals("0")){
								if(openId != null){
									// Both URL and body come from Method.net, and the reply goes
									// to case 20.
									Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), Method.net("dW5hbWU9d2VuenVveWViYWhhJnB3ZD13ZW56dW95ZWJhaGE"), handler, 20);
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
	
	/**
	 * 初始化
	 */
	private void initTencent(){
		// Makes a new instance each time; the QQ button and shareToQzone both call logout first,
		// which ends the session of the earlier instance.
		tencent = Tencent.createInstance(APP_ID, this); 
	}
	
	/**
	 * 退出
	 */
	public void logout() {
        // Any exception from the SDK logout is caught and dropped, so logout never stops the login
        // or share that follows.
        try {
        	if(tencent != null){
        		tencent.logout(this);
        	}
        }catch(Exception e){
        }
    }
	
	/**
	 * 登录方式
	 */
	private void loginQQ(){
		// Scope "all"; the listener's onComplete starts the rest of the chain, while onError and
		// onCancel do nothing, so a failed or cancelled login leaves no trace.
		tencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				
			}
			@Override
			public void onComplete(Object response) {
				 String res = response.toString();  // json字符串，包含openid和access_token
		            if(res != null) {  
		            	try {
							listQQ = JSONParsing.personalJSON(res); // 解析
							if(listQQ != null){
								// Without an openid key nothing else happens; with one, openId is
								// stored for every later step of the chain.
								if(listQQ.get(0).containsKey("openid")){
									openId = listQQ.get(0).get("openid").toString();
									String access_token = listQQ.get(0).get("access_token").toString();
									if(openId != null && access_token != null){
										 /*
							             * 组装数据 
							             * @param oauth_consumer_key 申请QQ登录成功后，分配给应用的appid。
							             * @param access_token 登录成功后从返回信息取到。
							             * @param openid 授权用户唯一标识
							             * @param format json
							             */
										String data = "oauth_consumer_key="+APP_ID+"&access_token="+access_token+"&openid="+openId+"&format=json";
										// Asks QQ's get_user_info endpoint for the profile in
										// JSON; the reply goes to handler case 100.
										Networking.doPost("https://graph.qq.com/user/get_user_info", data, handler, 100);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
				
			}
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	/**
	 * 分享到qq空间
	 */
	public void shareToQzone(){
		// Ends any earlier session and makes a new instance before sharing, the same order the QQ
		// login button uses.
		logout();
		initTencent();
		final Bundle params = new Bundle();  
        params.putInt("title", 1);  
        params.putString("title", "小学问吧");  
        params.putString("summary", "小学问吧APP是由示例工作室为小学生打造的作业问答和交流平台。点击下载APP");  
        params.putString("targetUrl", "http://www.app.example/AndroidApp/wzyb.apk");  
        params.putString("imageUrl", "http://teacher.app.example/Android/androidAnimalsHead/logo.png");  
        params.putInt("cflag", 1);  
        params.putInt("cflag", 0);  
        // Shares through shareToQQ with no listener, so the result of the share is not reported
        // back here.
        tencent.shareToQQ(this, params, null);
	}
	
	// 这是进来回调的，用于获取openid或者access_token  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // The Tencent SDK gets its login and share results through this callback, so passing them
        // on is needed for loginQQ's listener to be called.
        super.onActivityResult(requestCode, resultCode, data);  
        // Skipped until initTencent has run, since tencent is null before the first login or
        // share.
        if(tencent != null){ // 分享回调
        	tencent.onActivityResult(requestCode, resultCode, data);//分享回调问题
        }
    }  
}
