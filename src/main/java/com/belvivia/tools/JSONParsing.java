package com.belvivia.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析服务器返回的JSON
 * <p>服务器回复对象数组 [{"键":"值",...},...]。值都是字符串, 只有 S_Lea_Money 是整数;
 * 没有的值发字符串 "null"(JSON null 也当作 "null")。
 * <ul>
 * <li>personalJSON: 操作结果、登录信息等, 一个对象或对象数组, 调用处只读第0项;
 * 值保持JSON类型(S_Lea_Money 为 Integer)。空数组或非对象返回 null。</li>
 * <li>jsonArray: 回复列表、排行榜(WWHF, WSHF, WWTPH, WCNPH, WCPH, WXXTX), 每行只取调用处给的键,
 * 缺的键为 "null"。没有数据时发 [];WXXTX 没有新回复时发 null(返回 null)。</li>
 * <li>questionHead: 问题列表(WWS, WWSX)。服务器的 S_RealName, Q_Que_Content, Q_Que_GradeName,
 * Q_Que_SubjectName, Q_Que_Figure6, 头像 改名为 昵称, 问题, 年级, 科目, 问题图片, headImg头片;
 * Q_Quest_Id, Q_IsForbid, S_UserId, Q_QuesMoney, AnswerCount, myTime, shopHead, colorName 原样。</li>
 * <li>weibo: 说说列表(WSS)。S_RealName, T_Contents, S_BBS_Figure 改名为 昵称, 内容, 图片;
 * S_Tid, S_IsForbid, 头像, shopHead, colorName, AnswerCount, myTime 原样。</li>
 * <li>myPersonalJSON, myPersonalWei: 个人中心(WGG)一个数组里混着我的提问和我的说说,
 * 有 Q_Que_GradeName 的行是提问, 其余是说说; 没有则返回 null。</li>
 * </ul>
 * questionHead 和 weibo 的列表: startNum 为0时没有数据发 [], 之后的页到底时回复空内容。
 */
public class JSONParsing {

	public static List<Map<String, Object>> personalJSON(String json) throws JSONException {
		// The top level may be an object or an array. A string, a number or JSON null returns
		// null.
		Object value = new JSONTokener(json).nextValue();
		JSONArray array;
		if (value instanceof JSONObject) {
			array = new JSONArray();
			array.put(value);
		} else if (value instanceof JSONArray) {
			array = (JSONArray) value;
		} else {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// An array element that is not an object throws JSONException to the caller.
			JSONObject object = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object v = object.get(key);
				// JSON null becomes the string "null". Other values keep their JSON type, such as
				// Integer.
				map.put(key, v == JSONObject.NULL ? "null" : v);
			}
			list.add(map);
		}
		// An empty array gives null, because callers read item 0.
		return list.size() > 0 ? list : null;
	}

	public static List<Map<String, Object>> jsonArray(String json, String... keys) {
		List<Map<String, Object>> rows = rows(json);
		if (rows == null) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String key : keys) {
				// Only the requested keys are copied. A missing key becomes "null" and extra keys
				// are dropped.
				map.put(key, row.containsKey(key) ? row.get(key) : "null");
			}
			list.add(map);
		}
		// Unlike select, an empty array gives an empty list, not null.
		return list;
	}

	public static List<Map<String, Object>> questionHead(String json) {
		List<Map<String, Object>> list = rows(json);
		if (list != null) {
			for (Map<String, Object> row : list) {
				// rename inserts "null" for a missing key, so every renamed key is always present.
				rename(row, "S_RealName", "昵称");
				rename(row, "Q_Que_Content", "问题");
				rename(row, "Q_Que_GradeName", "年级");
				rename(row, "Q_Que_SubjectName", "科目");
				rename(row, "Q_Que_Figure6", "问题图片");
				rename(row, "头像", "headImg头片");
			}
		}
		return list;
	}

	public static List<Map<String, Object>> weibo(String json) {
		List<Map<String, Object>> list = rows(json);
		if (list != null) {
			for (Map<String, Object> row : list) {
				rename(row, "S_RealName", "昵称");
				rename(row, "T_Contents", "内容");
				rename(row, "S_BBS_Figure", "图片");
			}
		}
		return list;
	}

	public static List<Map<String, Object>> myPersonalJSON(String json) {
		return select(json, true);
	}

	public static List<Map<String, Object>> myPersonalWei(String json) {
		return select(json, false);
	}

	// 我的提问(有 Q_Que_GradeName)或我的说说, 没有则返回null
	private static List<Map<String, Object>> select(String json, boolean question) {
		List<Map<String, Object>> rows = rows(json);
		if (rows == null) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			// question=true keeps rows that have Q_Que_GradeName. false keeps those without it.
			if (row.containsKey("Q_Que_GradeName") == question) {
				list.add(row);
			}
		}
		return list.size() > 0 ? list : null;
	}

	// 对象数组转成列表, 值都转成字符串; 不是数组返回null
	private static List<Map<String, Object>> rows(String json) {
		try {
			// Anything that is not an array, including the literal null, throws here and returns
			// null.
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// toString turns numbers into strings, JSON null into "null" and nested
					// objects into JSON text.
					map.put(key, object.get(key).toString());
				}
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	private static void rename(Map<String, Object> row, String from, String to) {
		// The old key is always removed. An absent value is stored as "null".
		Object value = row.remove(from);
		row.put(to, value == null ? "null" : value);
	}
}
