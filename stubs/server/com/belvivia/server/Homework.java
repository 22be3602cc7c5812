// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.Answer;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.Request;
import com.belvivia.server.WebService.User;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/** Homework questions: the list and its filter, answers, adoption, asking, blocking, new answers. */
class Homework {
	static void install(final WebService service) {
		// 问题列表, 新的在前
		service.on(Constant.WWS, request -> page(service, request, "全部年级", "全部科目"));
		service.on(Constant.WWSX, request -> page(service, request, request.get("Q_Que_GradeName"),
				request.get("Q_Que_SubjectName")));
		// 问题的回答, 先答的在前
		service.on(Constant.WWHF, request -> {
			JSONArray rows = new JSONArray();
			Question question = question(service, request.get("Q_Quest_Id"));
			if (question != null) {
				for (Answer answer : question.answers) {
					User user = service.user(answer.userId);
					rows.put(WebService.row("S_RealName", name(user), "C_Reply_Content", answer.content, "头像", user.headUrl,
							"myTime", answer.time, "Coa_Adopt", answer.adopted ? "1" : "0", "S_A_QueId", answer.id,
							"R_UserId", answer.userId, "C_IsForbid", answer.forbid ? "1" : "0", "S_shop_color", user.colorName,
							"S_shop_head", user.shopHead).getJSONObject(0));
				}
			}
			return rows;
		});
		// 回答问题
		service.on(Constant.WTHF, request -> {
			Question question = question(service, request.get("Q_Quest_Id"));
			User user = service.user(request.get("R_UserId"));
			if (question == null || question.forbid || user == null) {
				return WebService.row("AnswerQuestion", "0");
			}
			Answer answer = new Answer();
			answer.questionId = question.id;
			service.add(question.answers, answer, user.id, request.get("C_Reply_Content"));
			return WebService.row("AnswerQuestion", "1");
		});
		// 采纳: 一个问题只采纳一个回答, 好学币由客户端用 WGB 转
		service.on(Constant.WCN, request -> {
			Answer answer = answer(service, request.get("S_A_QueId"));
			if (answer == null) {
				return WebService.row("AnswerAdopt", "0");
			}
			for (Answer other : question(service, answer.questionId).answers) {
				if (other.adopted) {
					return WebService.row("AnswerAdopt", "0");
				}
			}
			answer.adopted = true;
			return WebService.row("AnswerAdopt", "1");
		});
		// 提问: 文字(表单)或带图片(SOAP)
		service.on(Constant.WWTW, request -> WebService.row("questionYesOrNo", ask(service, request) ? "1" : "0"));
		service.onSoap("TwoStuQuesting", request -> !ask(service, request) ? null : "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<TwoStuQuestingResponse xmlns=\"http://tempuri.org/\"><TwoStuQuestingResult>1</TwoStuQuestingResult>"
				+ "</TwoStuQuestingResponse></soap:Body></soap:Envelope>");
		// 屏蔽, Q_Quest_Id 是被屏蔽那一项的编号
		service.onForbid("问题", request -> WebService.forbid(question(service, request.get("Q_Quest_Id"))));
		service.onForbid("问题回复", request -> WebService.forbid(answer(service, request.get("Q_Quest_Id"))));
		// 我的问题在最近 datediff 分钟内收到的别人的回答, 没有发 null
		service.on(Constant.WXXTX, request -> {
			String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis() - request.getInt("datediff") * 60000L));
			JSONArray rows = new JSONArray();
			for (Question question : service.questions) {
				if (question.userId.equals(request.get("S_UserId"))) {
					for (Answer answer : question.answers) {
						if (!answer.forbid && !answer.userId.equals(question.userId) && answer.time.compareTo(since) >= 0) {
							rows.put(WebService.row("S_A_QueId", answer.id, "C_Reply_Content", answer.content).getJSONObject(0));
						}
					}
				}
			}
			return rows.length() == 0 ? "null" : rows;
		});
	}

	/** Rows startNum <= i < endNum of the matching questions; a later page past the end is empty. */
	private static Object page(WebService service, Request request, String grade, String subject) throws Exception {
		int start = request.getInt("startNum");
		int end = request.getInt("endNum");
		JSONArray rows = new JSONArray();
		int i = 0;
		for (int n = service.questions.size() - 1; n >= 0; n--) {
			Question question = service.questions.get(n);
			if ((grade.equals("全部年级") || grade.equals(question.grade))
					&& (subject.equals("全部科目") || subject.equals(question.subject))) {
				if (i >= start && i < end) {
					rows.put(row(service, question));
				}
				i++;
			}
		}
		return start > 0 && rows.length() == 0 ? "" : rows;
	}

	private static JSONObject row(WebService service, Question question) throws Exception {
		User user = service.user(question.userId);
		int answers = 0;
		for (Answer answer : question.answers) {
			if (!answer.forbid) {
				answers++;
			}
		}
		return WebService.row("Q_Quest_Id", question.id, "Q_IsForbid", question.forbid ? "1" : "0", "S_UserId", question.userId,
				"S_RealName", name(user), "colorName", user.colorName, "Q_Que_GradeName", question.grade,
				"Q_Que_SubjectName", question.subject, "Q_Que_Content", question.content, "myTime", question.time,
				"Q_QuesMoney", String.valueOf(question.money), "AnswerCount", String.valueOf(answers), "shopHead", user.shopHead,
				"头像", user.headUrl, "Q_Que_Figure6", question.picture).getJSONObject(0);
	}

	/** A new question; a picture (base64) is kept in files and served back by its URL. */
	private static boolean ask(WebService service, Request request) {
		User user = service.user(request.get("UserID"));
		if (user == null) {
			return false;
		}
		Question question = new Question();
		question.grade = request.get("Q_Que_GradeName");
		question.subject = request.get("subjectName");
		question.money = request.getInt("QuesMoney");
		service.add(service.questions, question, user.id, request.get("question"));
		String picture = request.get("bytestr");
		if (!picture.isEmpty()) {
			question.picture = "http://images.example/Question/" + question.id + ".png";
			service.files.put(question.picture, Base64.getMimeDecoder().decode(picture));
		}
		return true;
	}

	private static String name(User user) {
		return user.nickname == null ? "null" : user.nickname;
	}

	private static Question question(WebService service, String id) {
		for (Question question : service.questions) {
			if (question.id.equals(id)) {
				return question;
			}
		}
		return null;
	}

	private static Answer answer(WebService service, String id) {
		for (Question question : service.questions) {
			for (Answer answer : question.answers) {
				if (answer.id.equals(id)) {
					return answer;
				}
			}
		}
		return null;
	}
}
