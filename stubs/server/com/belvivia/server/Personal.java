// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.Post;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.User;

import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** Personal centre: profile changes, phone binding, head picture, my questions and 说说, feedback. */
class Personal {
	private static final Random random = new Random();
	/** 年级 1…6 按名称保存和回答, 如同性别。 */
	private static final String[] GRADES = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级" };

	static void install(final WebService service) {
		// 修改资料: 2 昵称, 3 性别, 4 年级, 6 发绑定手机的验证码, 7 绑定手机
		service.on(Constant.WGXX, request -> {
			User user = service.user(request.get("UserID"));
			String phone = request.get("phone");
			switch (request.getInt("UpdataObject")) {
			case 2:
				user.nickname = request.get("nickName");
				return WebService.row("UpdateNickNameYesOrNo", "Yes");
			case 3:
				user.sex = request.get("sex").equals("1") ? "女生" : "男生";
				return WebService.row("UpdateSexYesOrNo", "Yes");
			case 4:
				user.grade = GRADES[request.getInt("grade") - 1];
				return WebService.row("UpdateGradeYesOrNo", "Yes");
			case 6:
				user.newPhone = phone;
				user.smsCode = String.valueOf(100000 + random.nextInt(900000));
				return WebService.row("isPhoneYesOrNo", "1", "yzm", user.smsCode);
			case 7:
				if (!phone.equals(user.newPhone)) {
					return WebService.row("UpdateMobieYesOrNo", "No");
				}
				user.phone = phone;
				return WebService.row("UpdateMobieYesOrNo", "Yes");
			default:
				return null;
			}
		});
		// 上传头像: 图片存起来, 按地址取回, 成为用户的头像
		service.onSoap("FileUploadImage", request -> {
			User user = service.user(request.get("UserID"));
			user.headUrl = "http://images.example/UploadHead/" + user.id + "-" + service.newId() + ".png";
			service.files.put(user.headUrl, Base64.getMimeDecoder().decode(request.get("bytestr")));
			return "<FileUploadImageResponse/>";
		});
		// 我的提问和我的说说, 新的在前
		service.on(Constant.WGG, request -> {
			String id = request.get("UserID");
			JSONArray rows = new JSONArray();
			for (int i = service.questions.size() - 1; i >= 0; i--) {
				Question q = service.questions.get(i);
				if (q.userId.equals(id)) {
					rows.put(new JSONObject().put("Q_Quest_Id", q.id).put("Q_Que_GradeName", q.grade)
							.put("Q_Que_SubjectName", q.subject).put("Q_Que_Content", q.content).put("Q_Que_Time", q.time)
							.put("Q_Que_Figure6", q.picture).put("Q_QuesMoney", String.valueOf(q.money)));
				}
			}
			for (int i = service.posts.size() - 1; i >= 0; i--) {
				Post p = service.posts.get(i);
				if (p.userId.equals(id)) {
					rows.put(new JSONObject().put("S_Tid", p.id).put("T_Contents", p.content).put("t_time2", p.time)
							.put("S_BBS_Figure", p.picture));
				}
			}
			return rows;
		});
		// 意见反馈
		service.on(Constant.WGYJ, request -> {
			service.feedback.add(new String[] { request.get("T_UserType"), request.get("T_Feed_Cotents") });
			return WebService.row("UserFeedBacks", "1");
		});
	}
}
