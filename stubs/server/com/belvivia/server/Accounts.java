// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.User;

import java.util.Random;

/** Accounts: log-in and the profile it returns, registering, passwords, and the version check. */
class Accounts {
	private static final Random random = new Random();

	static void install(final WebService service) {
		service.on(Constant.WGRDL, request -> {
			if (request.bodyIs(Constant.WCO)) {
				return WebService.row("SuccessOrNot", "-1", "S_RealName", "");
			}
			User user = service.users.get(request.get("uname"));
			if (user == null) {
				return WebService.row("SuccessOrNot", "-1", "S_RealName", "昵称");
			}
			if (!user.pwd.equals(request.get("pwd"))) {
				return WebService.row("SuccessOrNot", "0");
			}
			return WebService.row("SuccessOrNot", "1", "IdFromDataBase", user.dbType, "S_UserId", user.id,
					"S_RealName", user.nickname == null ? "昵称" : user.nickname, "S_Sex", user.sex, "su.G_GradeId", user.grade,
					"S_MobileNo", user.phone == null ? "首次绑定送10好学币！" : user.phone, "S_Lea_Money", user.coins,
					"HeadUrl", user.headUrl, "shopHead", user.shopHead, "colorName", user.colorName);
		});
		// 注册
		service.on(Constant.WZC2, request -> {
			if (service.users.containsKey(request.get("uname"))) {
				return WebService.row("regSuccessOrNot", "2");
			}
			service.addUser(request.get("uname"), request.get("pwd"), request.get("RealName"));
			return WebService.row("regSuccessOrNot", "1");
		});
		// 忘记密码: 1 发验证码到绑定的手机, 3 凭验证码设新密码
		service.on(Constant.WWJ, request -> {
			User user = null;
			for (User u : service.users.values()) {
				if (request.get("uname").equals(u.phone)) {
					user = u;
				}
			}
			if (request.get("requestOrder").equals("1")) {
				if (user == null) {
					return WebService.row("ExistsYesOrNo", "0");
				}
				user.smsCode = String.valueOf(100000 + random.nextInt(900000));
				return WebService.row("ExistsYesOrNo", "1", "yzm", user.smsCode);
			}
			if (user == null || !request.get("validation").equals(user.smsCode)) {
				return WebService.row("UpdatePwdYesOrNo", "0");
			}
			user.pwd = request.get("pwd");
			return WebService.row("UpdatePwdYesOrNo", "4");
		});
		// 修改密码
		service.on(Constant.WGM, request -> {
			User user = service.user(request.get("userId"));
			if (user == null) {
				return WebService.row("changePwd", "0");
			}
			user.pwd = request.get("pwd");
			return WebService.row("changePwd", "1");
		});
		// 版本检查: 不是最新版本时 ExamineVersion 为新安装包的地址
		service.on(Constant.WGX, request -> request.get("vesion").equals(service.version)
				? WebService.row("ExamineVersion", "1")
				: WebService.row("ExamineVersion", "http://www.app.example/AndroidApp/wzyb.apk", "Apk_description",
						service.versionNote, "ApK_Version", service.version));
		// 好学币增减
		service.on(Constant.WGB, request -> {
			User user = service.user(request.get("UserID"));
			if (user == null) {
				return WebService.row("UpdateLeaMoneyYesOrNo", "No");
			}
			user.coins += request.getInt("wealth");
			return WebService.row("UpdateLeaMoneyYesOrNo", "Yes");
		});
		// 管理员
		service.on(Constant.WI, request -> WebService.row("yue", service.moderators[0], "yin", service.moderators[1],
				"mao", service.moderators[2]));
	}
}
