/*
 * Shows the signed-in user's profile as a list and lets the user change avatar, nickname, sex and
 * grade; the user can also open the phone screen. A broadcast from the login screen must arrive
 * first, since it fills `list` and the `dbType` and `id` values that every update form carries;
 * before that they are null and the form text would contain "null". Each edit posts a form through
 * `Networking.doPost`, and the reply comes back on `handler` under a request code. On "Yes",
 * `personalData` repeats the login request so that `handlerPersonal` rebuilds the list from fresh
 * server data. A second broadcast refreshes only the coin count, through code 66.
 */
package com.belvivia.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belvivia.adapter.MeAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.baseactivity.MyApplication;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// 我的界面
public class MeFragment extends Fragment {
	/**
	 * Never updated in place: each data change builds a new MeAdapter and sets it on this view.
	 */
	public ListView listView;
	private MeAdapter adapter;
	/**
	 * Both receivers are registered in onCreateView and unregistered in onDestroyView, so they
	 * live exactly as long as the view.
	 */
	private MyBroadcastReceiver receiver; // 自定义broadcast
	private AnswerCoinBroadcastReceiver coinReceiver; // 金币
	/**
	 * Profile rows; index 0 holds the user fields read by the receiver, and downloaded avatars are
	 * appended as extra maps keyed "headPic". Exposed as-is through dataPersonal.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Last parsed server reply, overwritten by every update reply and by handlerPersonal; case
	 * 13000 appends the avatar map to whatever it holds at that moment.
	 */
	private List<Map<String, Object>> listResult; // 用户信息返回的数据
	private PersonalCenterFragment personalCenterFragment;
	/**
	 * Taken from the first profile row and sent as dbType in every update form.
	 */
	private String dbType;
	/**
	 * Taken from S_UserId and sent as UserID in every form and in the avatar upload.
	 */
	private String id;
	private int wealth; // 金币数
	private String name; // 昵称
	/**
	 * Passed into Method.stop and replaced by its return value; only a true result lets the
	 * nickname request go out.
	 */
	private boolean flag; // 昵称是否合法
	private MyApplication myApplication;
	/**
	 * Upload form of the saved avatar file, produced by Method.uploadString.
	 */
	private String pic; // 上传的pic
	private Uri uri;
	/**
	 * Cropped bitmap, kept so the CODE_PERSONAL_HEAD reply can show a rounded preview without
	 * decoding the file again.
	 */
	private Bitmap photo; // 头像图片格式
	private String path; // 头像图片存储的地址
	/**
	 * Label of the grade picked in the dialog; it is written before the reply and shown only when
	 * the server answers "Yes".
	 */
	private String grade;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.me_fragment, container, false);
		listView = (ListView) v.findViewById(R.id.listView_me);
		
		// 实例化自定义Broadcast
		receiver = new MyBroadcastReceiver();
		// 注册带有过滤器的Broadcast
		getActivity().registerReceiver(receiver,
				new IntentFilter("com.belvivia.personalcenter.LoginFragment"));
		// 动态注册金币
		coinReceiver = new AnswerCoinBroadcastReceiver();
		// Registered again on every view creation; onDestroyView must unregister both, or the next
		// registration leaks the old instance.
		getActivity().registerReceiver(coinReceiver,
				new IntentFilter("com.belvivia.homework.DialogActivity"));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		personalCenterFragment = (PersonalCenterFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_personalcenter);
		
		myApplication = (MyApplication) getActivity().getApplicationContext();
		// `list` is only filled when the login broadcast arrives, so this first adapter gets null
		// unless that broadcast has already been handled.
		adapter = new MeAdapter(getActivity(), dataPersonal());
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row positions map to actions: 0 avatar, 1 nickname, 2 sex, 3 grade, 4 switch to
				// the phone screen.
				switch (position) {
				// 选择照片
				case 0:
					AlertDialog.Builder builderPhoto = new AlertDialog.Builder(
							getActivity());
					builderPhoto.setTitle("图片选择");
					String[] items = new String[] { "相机拍照", "照片选择" };
					builderPhoto.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// With EXTRA_OUTPUT the camera writes the full image to
										// temp.jpg and may return no data, so onActivityResult
										// rebuilds the same path rather than reading the intent.
										Intent openCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 指定呼叫相机所拍下來的相片存储的路径
										openCameraIntent
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																Environment
																		.getExternalStorageDirectory(),
																"temp.jpg")));
										startActivityForResult(
												openCameraIntent, Constant.PHOTOHRAPH);
										dialog.dismiss();
										break;
									case 1:
										// Gallery pick; the chosen image URI comes back in
										// data.getData() under PHOTOZOOM.
										Intent openAlbumIntent = new Intent(
												Intent.ACTION_PICK, null);
										openAlbumIntent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(
												openAlbumIntent, Constant.PHOTOZOOM);
										dialog.dismiss();
										break;
									}
								}
							});
					builderPhoto.show();
					break;
				// 编辑昵称
				case 1:
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					View v = inflater.inflate(R.layout.edittext_view, null);
					final EditText editText = (EditText) v
							.findViewById(R.id.editText_view);
					AlertDialog.Builder builderEdit = new AlertDialog.Builder(
							getActivity());
					builderEdit.setTitle("请输入昵称");
					builderEdit.setView(v);
					builderEdit.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Kept in the field so the nickname reply can show the same
									// text once the server confirms it.
									name = editText.getText().toString();
									if (TextUtils.isEmpty(name)) {
										MyToast.centerToast(getActivity(),
												"不能为空", Toast.LENGTH_SHORT);
									} else {
										// 判断用户输入性息是否合法
										flag = Method.stop(getActivity(),
												Constant.STOP, flag, name);
										if (flag) {
											// UpdataObject=2 selects the nickname. The other
											// fields are sent as -1 (wealth as 0), so the form
											// always carries every key; the nickname is
											// form-encoded because it is free text.
											String data = "dbType="
													+ dbType
													+ "&UserID="
													+ id
													+ "&UpdataObject=2&imgPath=-1&nickName="
													+ Method.formEncode(name)
													+ "&sex=-1&grade=-1&wealth=0&phone=-1";
											Networking
													.doPost(
															Method
																	.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
															data, handler,
															Constant.CODE_PERSONAL_NICKNAME);
										}
									}
								}
							});
					builderEdit.setNegativeButton("取消", null);
					builderEdit.show();
					break;
				// 编辑性别
				case 2:
					AlertDialog.Builder builderSex = new AlertDialog.Builder(
							getActivity());
					builderSex.setTitle("性别选择");
					String[] sex = new String[] { "男生", "女生" };
					builderSex.setItems(sex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// UpdataObject=3; the first item ("男生") sends sex=0 and
										// the second sends sex=1.
										String data = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=3&imgPath=-1&nickName=-1&sex=0&grade=-1&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data, handler, Constant.CODE_PERSONAL_SEX);
										break;
									case 1:
										String data1 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=3&imgPath=-1&nickName=-1&sex=1&grade=-1&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data1, handler, Constant.CODE_PERSONAL_SEX);
										break;
									}
								}
							});
					builderSex.show();
					break;
				// 编辑年纪
				case 3:
					AlertDialog.Builder builderGrade = new AlertDialog.Builder(
							getActivity());
					builderGrade.setTitle("选择年级");
					String[] grade = new String[] { "一年级", "二年级", "三年级", "四年级",
							"五年级", "六年级" };
					builderGrade.setItems(grade,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// UpdataObject=4, and the grade number is which + 1: for
									// example, the third item (which = 2) sends grade=3 and stores
									// "三年级".
									switch (which) {
									case 0:
										String data1 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=1&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data1, handler, Constant.CODE_PERSONAL_GRADE);
										// The qualifier is required because the local array named
										// grade shadows the field inside this listener.
										MeFragment.this.grade = "一年级";
										break;
									case 1:
										String data2 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=2&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data2, handler, Constant.CODE_PERSONAL_GRADE);
										MeFragment.this.grade = "二年级";
										break;
									case 2:
										String data3 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=3&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data3, handler, Constant.CODE_PERSONAL_GRADE);
										MeFragment.this.grade = "三年级";
										break;
									case 3:
										String data4 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=4&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data4, handler, Constant.CODE_PERSONAL_GRADE);
										MeFragment.this.grade = "四年级";
										break;
									case 4:
										String data5 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=5&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data5, handler, Constant.CODE_PERSONAL_GRADE);
										MeFragment.this.grade = "五年级";
										break;
									case 5:
										String data6 = "dbType=" + dbType
												+ "&UserID=" + id
												+ "&UpdataObject=4&imgPath=-1&nickName=-1&sex=-1&grade=6&wealth=0&phone=-1";
										Networking
												.doPost(
														Method
																.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"),
														data6, handler, Constant.CODE_PERSONAL_GRADE);
										MeFragment.this.grade = "六年级";
										break;
									}
								}
							});
					builderGrade.show();
					break;
				// 切换碎片
				case 4:
					((PersonalCenter) MeFragment.this.getActivity())
							.showPhoneFragment();
					break;
				}
			}
		});
	}

	/**
	 * Avatar flow in three steps: a camera shot (PHOTOHRAPH) or gallery pick (PHOTOZOOM) each
	 * start the crop activity, and the crop result (PHOTORESOULT) carries the bitmap that is saved
	 * and uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求码为0时不处理
		if (requestCode == Activity.RESULT_CANCELED) {
			return;
		}
		// 照相获取图片
		if (requestCode == Constant.PHOTOHRAPH && resultCode == getActivity().RESULT_OK) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
			return;
		}
		// Gallery and crop results both need the intent, so a missing one ends handling here.
		if (data == null) {
			return;
		}
		// 读取相册图片
		if (requestCode == Constant.PHOTOZOOM) {
			uri = data.getData();
			startPhotoZoom(uri);
		}

		else if (requestCode == Constant.PHOTORESOULT) {
			// "return-data" set to true in startPhotoZoom makes the crop activity put the bitmap
			// in the "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = (Bitmap) extras.getParcelable("data");
				ByteArrayOutputStream ss = new ByteArrayOutputStream();
				// The bitmap is rounded before it is compressed; if it is null, the stream stays
				// empty and an empty file is written below.
				if (photo != null) {
					Method.getRoundedCornerBitmap(photo).compress(
							Bitmap.CompressFormat.PNG, 100, ss);
				}
				try {
					// 保存到sd卡上,相同文件名会覆盖
					// path为bitmap格式数据的存储位置
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"image.jpg");
					// The same file name is reused for every upload, so each new avatar replaces
					// the previous file.
					FileOutputStream outStream = new FileOutputStream(file);
					outStream.write(ss.toByteArray());
					outStream.flush();
					outStream.close();
					path = file.getPath(); // 实际的存储路径
				} catch (Exception e) {
					Log.d("文件路径错误", Log.getStackTraceString(e));
					return;// 没写成就不上传
				}
				try {
					// The upload reply arrives on handler as CODE_PERSONAL_HEAD, and that case
					// also calls personalData, so the profile is requested twice after each
					// upload.
					pic = Method.uploadString(path);
					Networking.uploadPic(id, pic, handler, Constant.CODE_PERSONAL_HEAD);
					// 数据存储的线程,需要时间
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Waits 500 ms before re-fetching the profile, giving the server
								// time to store the new picture.
								Thread.sleep(500);
								personalData(handlerPersonal);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 调用系统裁剪方法
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTORESOULT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering throws IllegalArgumentException for a receiver that is not registered, so
		// this relies on onCreateView having run for this view.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(coinReceiver);
	}

	// 显示金币数
	public void setTextView(String wealth) {
		// Writes into the sibling fragment found in onActivityCreated; calling this before that
		// lookup would dereference null.
		personalCenterFragment.tvCoinNumber.setText(wealth);
	}

	// 动态注册广播接收者,接收LoginFragment的广播
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean tag = intent.getBooleanExtra("tag", false);

			if (tag) {
				list = PersonalCenter.personalData();
			} else {
				LoginFragment loginFragment = (LoginFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(
								R.id.fragment_login);
				list = loginFragment.personalData();
			}
			/** 获取其他信息 */
			dbType = (String) list.get(0).get("IdFromDataBase");
			id = list.get(0).get("S_UserId").toString();
			// The cast requires S_Lea_Money to be stored as an Integer; any other type throws
			// ClassCastException.
			wealth = (Integer) list.get(0).get("S_Lea_Money");
			String picPath = (String) list.get(0).get("HeadUrl"); // 头像的url
			/** 获取头像图片 */
			Networking.picPost(picPath, handler, Constant.CODE_PERSONAL_HEAD_PIC);
			// 添加数据
			myApplication.setCoinNumber(wealth + "");
			setTextView(wealth + "");

			if (list != null && list.size() > 0) {
				String nickname = (String) list.get(0).get("S_RealName"); // 昵称
				String grade = (String) list.get(0).get("su.G_GradeId"); // 年级
				personalCenterFragment.setTVName(nickname);
				personalCenterFragment.setTVGrade(grade);
			}
			/** 实例化适配器 */
			adapter = new MeAdapter(getActivity(), dataPersonal());
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			// 实现商城点击我的时,商城的我的物品随按钮状态改变而改变
			if (list != null && list.size() > 0) {
				// 头像
				String picFlag = list.get(0).get("shopHead").toString();
				// 昵称颜色
				String colorName = list.get(0).get("colorName").toString();
				// 用户使用物品头像
				if (picFlag != null && !picFlag.equals("null")) {
					MyApplication applicationHead = (MyApplication) getActivity()
							.getApplicationContext();
					applicationHead.setMallHead(picFlag);
					int pic = Method.picHead(picFlag);
					// Requires picFlag to be at least 5 characters long; a shorter value throws
					// StringIndexOutOfBoundsException.
					String picHead = picFlag.substring(0, 5);
					((PersonalCenter) getActivity()).setMallMyItemsHead(pic,
							picHead);
					// Method.picFlag decides whether the shop button reads "取消使用" or "使用".
					if (Method.picFlag(picFlag)) {
						((PersonalCenter) getActivity())
								.setMallMyItemsHeadButton("取消使用");
					} else {
						((PersonalCenter) getActivity())
								.setMallMyItemsHeadButton("使用");
					}
				}
				// 用户选择的颜色
				if (colorName != null && !colorName.equals("0xff000000")) {
					MyApplication applicationColor = (MyApplication) getActivity()
							.getApplicationContext();
					applicationColor.setColorName(colorName);
					int color = Method.myColor(colorName);
					String colorResult = colorName.substring(0, 3);
					((PersonalCenter) getActivity()).setMallMyItemsName(color,
							colorResult);

					if (Method.flagColor(colorName)) {
						((PersonalCenter) getActivity())
								.setMallMyItemsButton("取消使用");
					} else {
						((PersonalCenter) getActivity())
								.setMallMyItemsButton("使用");
					}
				}
			}

		}
	}

	// 处理用户信息接口返回的数据
	Handler handlerPersonal = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.CODE_LOGIN) {
				String jsonData = (String) msg.obj;
				try {
					listResult = JSONParsing.personalJSON(jsonData);
					String picPath = (String) listResult.get(0).get("HeadUrl");
					// 获得头像
					Networking.picPost(picPath, handler, 13000);
					MeAdapter meAdapter = new MeAdapter(getActivity(),
							listResult);

					meAdapter.notifyDataSetChanged();
					listView.setAdapter(meAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 处理修改资料、金币及头像的返回结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传头像
			case Constant.CODE_PERSONAL_HEAD:
				// Server message for the upload, shown as a toast before the profile refresh and
				// the preview from the cropped photo.
				String text = (String) msg.obj;
				personalData(handlerPersonal);
				MyToast.textToast(getActivity(), text);
				Bitmap bitmapHead = Method.getRoundedCornerBitmap(MeFragment.this.photo);
				personalCenterFragment.setHendPic(bitmapHead);// 获取头像,预览
				break;
			// 修改昵称
			case Constant.CODE_PERSONAL_NICKNAME:
				String jsonNickname = (String) msg.obj;
				try {
					listResult = JSONParsing.personalJSON(jsonNickname);
					String result = (String) listResult.get(0).get(
							"UpdateNickNameYesOrNo");
					// result must be non-null; a reply without this key throws
					// NullPointerException here.
					if (result.equals("Yes")) {
						MyToast.textToast(getActivity(), "修改成功");
						// Uses the name field captured when the dialog was confirmed, not the
						// server reply.
						personalCenterFragment.setTVName(name);
						personalData(handlerPersonal); // 接口更新的数据
					} else {
						MyToast.textToast(getActivity(), "修改失败,请检查网络");
					}
				} catch (JSONException e) {
					Log.d("MeFragment", Log.getStackTraceString(e));
				}
				break;
			// 修改性别
			case Constant.CODE_PERSONAL_SEX:
				String jsonSex = (String) msg.obj;
				try {
					listResult = JSONParsing.personalJSON(jsonSex);
					String result = (String) listResult.get(0).get(
							"UpdateSexYesOrNo");
					if (result.equals("Yes")) {
						MyToast.textToast(getActivity(), "修改成功");
						personalData(handlerPersonal); // 更新接口数据
					} else {
						MyToast.textToast(getActivity(), "修改失败,请检查网络");
					}
				} catch (JSONException e) {
					Log.d("MeFragment", Log.getStackTraceString(e));
				}
				break;
			// 修改年纪
			case Constant.CODE_PERSONAL_GRADE:
				String jsonGrade = (String) msg.obj;
				try {
					listResult = JSONParsing.personalJSON(jsonGrade);
					String result = (String) listResult.get(0).get(
							"UpdateGradeYesOrNo");
					if (result.equals("Yes")) {
						MyToast.textToast(getActivity(), "修改成功");
						// Shows the label stored when the grade item was tapped.
						personalCenterFragment.setTVGrade(grade);
						personalData(handlerPersonal); // 更新接口数据
					} else {
						MyToast.textToast(getActivity(), "修改失败,请检查网络");
					}
				} catch (JSONException e) {
					Log.d("MeFragment", Log.getStackTraceString(e));
				}
				break;
			// 显示金币数
			case 66:
				String json = (String) msg.obj;
				if (json != null) {
					try {
						List<Map<String, Object>> tempList = JSONParsing
								.personalJSON(json);
						if (tempList != null) {
							String coin = tempList.get(0).get("S_Lea_Money")
									.toString();
							setTextView(coin);
							if (myApplication != null) {
								myApplication = (MyApplication) getActivity()
										.getApplicationContext();
								myApplication.setCoinNumber(coin);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Avatar requested by handlerPersonal; the bitmap becomes one more map in listResult
			// before the list is rebuilt from it.
			case 13000:
				// 获取提交的图片
				Bitmap bit = (Bitmap) msg.obj;
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("headPic", bit);
				listResult.add(map1);
				MeAdapter adapter1 = new MeAdapter(getActivity(), listResult);
				adapter1.notifyDataSetChanged();
				listView.setAdapter(adapter1);
				listView.setDividerHeight(0);
				break;
			// 获取头像图片
			case Constant.CODE_PERSONAL_HEAD_PIC:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("headPic", bitmap);
					// Appends to the same list that dataPersonal returns, so the new adapter below
					// sees the headPic entry.
					list.add(map);
					personalCenterFragment.setHendPic(bitmap);
					MeAdapter adapter = new MeAdapter(getActivity(),
							dataPersonal());
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.setDividerHeight(0);
				}
				break;
			default:
				break;
			}
		}
	};

	// 为fragment提供接口
	public List<Map<String, Object>> dataPersonal() {
		return list;
	}

	// 获取用户信息,接口中存在的数据
	private void personalData(Handler handlerPersonal) {
		SharedPreferences sp = getActivity().getSharedPreferences("config",
				getActivity().MODE_PRIVATE);
		String username = sp.getString("uname", "");
		String password = sp.getString("pwd", "");

		String data = "uname=" + Method.formEncode(username) + "&pwd=" + Method.formEncode(password);
		Networking.doPost(
				Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"),
				data, handlerPersonal, Constant.CODE_LOGIN);
	}

	/** 实现修改电话的接口,将PhoneFragment和MeFragment串联在一起 */
	// 便于PhoneFragment调用该接口
	public String dataPhone(String phone, int updataObject) {
		String data = "dbType=" + dbType + "&UserID=" + id + "&UpdataObject="
				+ updataObject + "&imgPath=-1&nickName=-1&sex=-1&grade=-1&wealth=0"
				+ "&phone=" + phone;
		return data;
	}

	/** 提高用户体验,实时更新用户金币资金 */
	// 自定义答题动态接收broadcast,更新金币
	public class AnswerCoinBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sp = getActivity().getSharedPreferences("config",
					getActivity().MODE_PRIVATE);
			String name = sp.getString("uname", "");
			String pwd = sp.getString("pwd", "");
			if (!name.equals("") && !pwd.equals("")) {
				// 已保存账号时重新获取用户信息
				String data = "uname=" + Method.formEncode(name) + "&pwd=" + Method.formEncode(pwd);
				Networking
						.doPost(
								Method
										.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"),
								data, handler, 66);
			}
		}
	}
}
