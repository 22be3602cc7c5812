// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.User;

/** Accounts: log-in and the profile it returns. */
class Accounts {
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
