// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.Post;
import com.belvivia.server.WebService.Reply;
import com.belvivia.server.WebService.User;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/** 说说: the feed, posting, replies and blocking. */
class Weibo {
	static void install(final WebService service) {
		// 说说列表, 最新的在前; 第 startNum 到 endNum-1 条
		service.on(Constant.WSS, request -> {
			int start = request.getInt("startNum");
			int end = Math.min(request.getInt("endNum"), service.posts.size());
			if (start > 0 && start >= end) {
				return "";
			}
			JSONArray rows = new JSONArray();
			for (int i = start; i < end; i++) {
				Post post = service.posts.get(service.posts.size() - 1 - i);
				User user = service.user(post.userId);
				int count = 0;
				for (Reply reply : post.replies) {
					count += reply.forbid ? 0 : 1;
				}
				rows.put(new JSONObject().put("S_Tid", post.id).put("S_IsForbid", post.forbid ? "1" : "0")
						.put("S_RealName", user.nickname == null ? "null" : user.nickname).put("T_Contents", post.content)
						.put("S_BBS_Figure", post.picture.isEmpty() ? "null" : post.picture).put("头像", user.headUrl)
						.put("shopHead", user.shopHead).put("colorName", user.colorName)
						.put("AnswerCount", String.valueOf(count)).put("myTime", post.time));
			}
			return rows;
		});
		// 纯文发帖
		service.on(Constant.WSF, request -> {
			if (service.user(request.get("userId")) == null) {
				return WebService.row("AddBBSTopic", "0");
			}
			addPost(service, request.get("userId"), request.get("BBSContent"), null);
			return WebService.row("AddBBSTopic", "1");
		});
		// 图文发帖
		service.onSoap("StuPostBBS", request -> {
			if (service.user(request.get("userId")) == null) {
				return null;
			}
			String bytes = request.get("bytestr");
			addPost(service, request.get("userId"), request.get("BBSContent"),
					bytes.isEmpty() ? null : Base64.getMimeDecoder().decode(bytes));
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><StuPostBBSResponse xmlns=\"http://tempuri.org/\"><StuPostBBSResult>1</StuPostBBSResult>"
					+ "</StuPostBBSResponse></soap:Body></soap:Envelope>";
		});
		// 说说的回复, 最早的在前
		service.on(Constant.WSHF, request -> {
			JSONArray rows = new JSONArray();
			Post post = post(service, request.get("T_RTid"));
			if (post != null) {
				for (Reply reply : post.replies) {
					User user = service.user(reply.userId);
					rows.put(new JSONObject().put("T_Rid", reply.id).put("R_IsForbid", reply.forbid ? "1" : "0")
							.put("S_RealName", user.nickname == null ? "null" : user.nickname).put("头像", user.headUrl)
							.put("R_Content", reply.content).put("myTime", reply.time)
							.put("S_shop_color", user.colorName).put("S_shop_head", user.shopHead));
				}
			}
			return rows;
		});
		// 回帖
		service.on(Constant.WSHT, request -> {
			Post post = post(service, request.get("T_RTid"));
			if (post == null || service.user(request.get("R_Uid")) == null) {
				return WebService.row("StuReplayBBSPost", "0");
			}
			service.add(post.replies, new Reply(), request.get("R_Uid"), request.get("R_Content"));
			return WebService.row("StuReplayBBSPost", "1");
		});
		// 屏蔽说说
		service.onForbid("说说", request -> WebService.forbid(post(service, request.get("Q_Quest_Id"))));
		// 屏蔽说说回复
		service.onForbid("说说回复", request -> {
			for (Post post : service.posts) {
				for (Reply reply : post.replies) {
					if (reply.id.equals(request.get("Q_Quest_Id"))) {
						return WebService.forbid(reply);
					}
				}
			}
			return WebService.forbid(null);
		});
	}

	/** A new post; its picture, if any, is served back from its own address. */
	static void addPost(WebService service, String userId, String content, byte[] picture) {
		Post post = service.add(service.posts, new Post(), userId, content);
		if (picture != null) {
			post.picture = "http://files.example/BBS/" + post.id + ".png";
			service.files.put(post.picture, picture);
		}
	}

	static Post post(WebService service, String id) {
		for (Post post : service.posts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		return null;
	}
}
