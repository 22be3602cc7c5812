/*
 * Checks, under Robolectric, how JSONParsing turns the service's JSON replies into lists of
 * string-keyed row maps. A single test feeds literal replies for log-in, reply lists, question
 * lists, the feed and the personal centre. It asserts the keys, values and null results that each
 * parse gives.
 */
package com.belvivia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParsingTest {
	@Test
	public void parsesTheRepliesTheScreensReadRowByRow() throws Exception {
		// 登录: 单个对象也是一行, S_Lea_Money 保持整数, JSON null 读作 "null"
		Map<String, Object> login = JSONParsing.personalJSON("{\"S_UserId\":\"7\",\"S_Lea_Money\":12,\"HeadUrl\":null}").get(0);
		// The cast through Integer proves the value keeps its numeric type here. R_UserId below
		// comes back as a string instead.
		assertEquals(12, (int) (Integer) login.get("S_Lea_Money"));
		assertEquals("7", (String) login.get("S_UserId"));
		assertEquals("null", login.get("HeadUrl"));
		assertNull(JSONParsing.personalJSON("[]"));

		// 回复列表: 只留调用处要的键, 缺的为 "null"; 没有回复是空列表, 不是数组为 null
		List<Map<String, Object>> answers = JSONParsing.jsonArray("[{\"S_RealName\":\"a\",\"R_UserId\":3}]", "S_RealName", "R_UserId", "头像");
		// A numeric field in the reply reads back as the string "3", so jsonArray stringifies
		// values, unlike personalJSON with S_Lea_Money.
		assertEquals("3", answers.get(0).get("R_UserId"));
		assertEquals("null", answers.get(0).get("头像"));
		assertEquals(3, answers.get(0).size());
		assertTrue(JSONParsing.jsonArray("[]", "S_RealName").isEmpty());
		assertNull(JSONParsing.jsonArray("null", "S_A_QueId"));

		// 问题列表改成适配器读的中文键; 空内容表示没有更多
		Map<String, Object> question = JSONParsing.questionHead("[{\"S_RealName\":\"小明\",\"Q_Que_Content\":\"1+1\",\"Q_Quest_Id\":\"5\"}]").get(0);
		assertEquals("小明", question.get("昵称"));
		assertEquals("1+1", question.get("问题"));
		assertEquals("null", question.get("问题图片"));
		assertEquals("5", question.get("Q_Quest_Id"));
		// An empty body gives null from questionHead, while an empty JSON array given to jsonArray
		// above gives an empty list.
		assertNull(JSONParsing.questionHead(""));
		// weibo renames S_BBS_Figure to 图片, the key WeiBoTest reads from feed rows.
		assertEquals("图", JSONParsing.weibo("[{\"S_BBS_Figure\":\"图\"}]").get(0).get("图片"));

		// 个人中心: 有年级的是我的提问, 其余是我的说说
		String mine = "[{\"Q_Que_GradeName\":\"一年级\",\"Q_Quest_Id\":\"1\"},{\"T_Contents\":\"hi\",\"S_Tid\":\"2\"}]";
		assertEquals("1", JSONParsing.myPersonalJSON(mine).get(0).get("Q_Quest_Id"));
		assertEquals(1, JSONParsing.myPersonalWei(mine).size());
		assertFalse(JSONParsing.myPersonalWei(mine).get(0).containsKey("Q_Que_GradeName"));
		// With only question rows in the reply, myPersonalWei returns null rather than an empty
		// list.
		assertNull(JSONParsing.myPersonalWei("[{\"Q_Que_GradeName\":\"一年级\"}]"));
	}
}
