/*
 * A settings screen hosted by the PersonalCenter activity: taps on its rows open an about screen,
 * switch the host to the password-change or personal-center fragment, or start an update check.
 * The check posts the installed versionName, and handlerVersion parses the reply; unless its
 * ExamineVersion is "1" a dialog offers an upgrade whose confirm button downloads through
 * Networking.getFile with the shared progressDialog. handlerAPK receives the downloaded File and
 * passes it to installApk, which opens the system installer only when the archive's package name
 * and signatures match the running app.
 */
package com.belvivia.personalcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SetUpFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout rl_about, rl_changPwd, rl_version;
	private LinearLayout ll_back;
	private ProgressDialog progressDialog;
	private List<Map<String, Object>> list;
	/**
	 * Filled from the first map of the version reply; versionContentHH is versionContent with each
	 * literal backslash-n pair turned into a real line break for the dialog text.
	 */
	private String versionTag, version, versionContent, versionContentHH;
	/**
	 * Read later by the dialog's confirm listener, so it holds the value from the most recent
	 * version reply at the moment the user confirms.
	 */
	private String versionPath;
	
	private AlertDialog.Builder dialogVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more_fragment, null);
		init(v);
		click();
		// The confirm button of the update dialog configures and shows this dialog, so it has to
		// be created here before any version check can start from a click.
		progressDialog = new ProgressDialog(getActivity());    
		return v;
	}

	private void init(View v) {
		rl_about = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_more_about);
		rl_changPwd = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_more_changPwd);
		rl_version = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_more_version);
		ll_back = (LinearLayout) v.findViewById(R.id.linearLayout_more_back);
	}

	private void click() {
		rl_about.setOnClickListener(this);
		rl_changPwd.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_more_version:
			version();
			break;
		case R.id.relativeLayout_more_about:
			Intent intent = new Intent(getActivity(), AboutWe.class);
			startActivity(intent);
			break;
		case R.id.relativeLayout_more_changPwd:
			((PersonalCenter) getActivity()).showChangePwdFragment();
			break;
		case R.id.linearLayout_more_back:
			((PersonalCenter) getActivity()).showPersonalCenterFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前版本信息
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packageInfo.versionName;
	}

	/**
	 * 安装apk
	 */
	public void installApk(File file) {
		// A failed check returns silently, so a mismatched or unreadable download is dropped with
		// no message to the user.
		if (!isSignedLikeThisApp(file)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验apk的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager packageManager = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		// Reads the archive's manifest and signing certificates without installing it; a file that
		// cannot be parsed yields null and is rejected below.
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so the archive must carry the
			// same certificates in the same order; an installed app with no signatures is rejected
			// instead of matching an empty array.
			return installedInfo.signatures != null
					&& installedInfo.signatures.length > 0
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 检查当前版本
	 */
	public void version() {
		try {
			// The form field is named vesion as written; the reply is delivered to handlerVersion
			// with what set to Constant.CODE_VERSION.
			String data = "vesion=" + getVersionName();
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvRXhhbWluZVZlcnNpb24"), data,
					handlerVersion, Constant.CODE_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			// If the version cannot be read, no request is sent and the user sees nothing.
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built with no looper argument binds to the creating thread, so the toasts and
	 * dialogs below run on the fragment's UI thread.
	 */
	Handler handlerVersion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_VERSION:
				String jsonVersion = (String) msg.obj;
				if (jsonVersion != null) {
					try {
						list = JSONParsing.personalJSON(jsonVersion);
						if (list != null) {
							// Only the first map of the parsed reply is used; a value of "1" means
							// no update, any other value leads to the upgrade dialog.
							versionTag = (String) list.get(0).get("ExamineVersion");// 版本唯一性验证
							if (versionTag.equals("1")) {
								MyToast.centerToast(getActivity(),
										"当前已经是最新版本!", Toast.LENGTH_SHORT);
							} else {
								// Takes the same ExamineVersion value that was just tested, so
								// that value is what Networking.getFile later downloads.
								versionPath = (String) list.get(0)
										.get("ExamineVersion");// 版本更新路径
								versionContent = (String) list.get(0)
										.get("Apk_description");// 版本更新内容描述

								// 描述里的 \n 为换行
								versionContentHH = versionContent.replace("\\n", "\n");

								version = (String) list.get(0).get("ApK_Version");// 更新版本号

								dialogVersion = new AlertDialog.Builder(
										getActivity());
								dialogVersion.setTitle("发现新版本(" + version + ")");
								dialogVersion.setMessage(versionContentHH);
								dialogVersion.setNegativeButton("暂不升级", null);
								dialogVersion.setPositiveButton("立即升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The download starts before the progress dialog is
												// styled and shown; the finished file comes back on
												// handlerAPK with Constant.CODE_NEW_APK.
												Networking.getFile(versionPath,progressDialog,handlerAPK,Constant.CODE_NEW_APK);
												progressDialog.setMessage("正在下载中");
												progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												progressDialog.show();
											}
										});
								dialogVersion.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constant.CODE_CATCH:
				// Only a toast is shown here; no dialog opens and no download starts.
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	Handler handlerAPK = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_NEW_APK:
				File file = (File) msg.obj;
				// A null File is ignored, so nothing is installed and the progress dialog is not
				// touched here.
				if (file != null) {
					installApk(file);
				}
				break;
			default:
				break;
			}
		}
	};
}
