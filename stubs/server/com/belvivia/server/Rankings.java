// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.Answer;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rankings: the top ten users by questions asked, answers adopted and coins, and one user's place.
 * Only users with a count above 0 are ranked; an unranked user's place is a text in the form the
 * fragments cut apart (4 + 3 characters for questions, 4 + 4 for the other two).
 */
class Rankings {
	static void install(final WebService service) {
		ToIntFunction<User> asked = user -> {
			int n = 0;
			for (Question question : service.questions) {
				if (user.id.equals(question.userId)) {
					n++;
				}
			}
			return n;
		};
		ToIntFunction<User> adopted = user -> {
			int n = 0;
			for (Question question : service.questions) {
				for (Answer answer : question.answers) {
					if (answer.adopted && user.id.equals(answer.userId)) {
						n++;
					}
				}
			}
			return n;
		};
		ToIntFunction<User> coins = user -> user.coins;
		// 提问榜
		service.on(Constant.WWTPH, request -> top(service, asked, "S_QuestCount"));
		service.on(Constant.WWTPHI, request -> place(service, request.get("S_UserId"), asked, "SelfDistaceRankList",
				"您还没有提问过"));
		// 采纳榜
		service.on(Constant.WCNPH, request -> top(service, adopted, "S_QuestAdoptCount"));
		service.on(Constant.WCNPHI, request -> place(service, request.get("stu_id"), adopted, "SelfAdoptRankList",
				"您还没有被采纳过"));
		// 好学币榜
		service.on(Constant.WCPH, request -> top(service, coins, "S_Lea_Money"));
		service.on(Constant.WCPHI, request -> place(service, request.get("id"), coins, "SelfLeanMoneyRinkList",
				"您还没有好学币哦"));
	}

	/** Users with a count above 0, the most first; equal counts in the order the users joined. */
	private static List<User> ranked(WebService service, ToIntFunction<User> count) {
		List<User> list = new ArrayList<User>();
		for (User user : service.users.values()) {
			if (count.applyAsInt(user) > 0) {
				list.add(user);
			}
		}
		list.sort(Comparator.comparingInt(count).reversed());
		return list;
	}

	private static JSONArray top(WebService service, ToIntFunction<User> count, String key) throws Exception {
		JSONArray array = new JSONArray();
		List<User> list = ranked(service, count);
		for (User user : list.subList(0, Math.min(10, list.size()))) {
			int n = count.applyAsInt(user);
			array.put(new JSONObject().put("S_RealName", user.nickname == null ? "null" : user.nickname)
					.put("H_HeadImg", user.headUrl).put(key, key.equals("S_Lea_Money") ? (Object) n : String.valueOf(n))
					.put("S_shop_color", user.colorName).put("S_shop_head", user.shopHead));
		}
		return array;
	}

	private static JSONArray place(WebService service, String id, ToIntFunction<User> count, String key,
			String unranked) throws Exception {
		int rank = ranked(service, count).indexOf(service.user(id)) + 1;
		return WebService.row(key, rank > 0 ? String.valueOf(rank) : unranked);
	}
}
