/*
 * Tests for the screen that opens one of the user's own posts or questions from the personal
 * center and lists its replies or answers. Fixtures put users, a question with an answer and a
 * post with a reply on the fake server, with pictures stored by picture(), and Screens.open shows
 * PersonalCenter for the user. Pictures are told apart by size: heads are 37, questions 41 and
 * posts 43. The second test checks that adopting an answer moves the bounty and updates only the
 * tapped row.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerPersonalFragmentTest {
	@Test
	public void myQuestionAndMyPostOpenWithTheirAnswersRepliesAndPictures() {
		WebService.User friend = AppTest.server().addUser("ans_friend", "pw", "小红");
		// The friend's head is 37 pixels wide, so a row's head image can be told apart from the 41
		// and 43 pixel question and post pictures.
		friend.headUrl = picture(37);
		WebService.User user = AppTest.signIn("ans_asker", 0);
		WebService.Question question = AppTest.question(user, "三年级", "数学", "小数点怎么对齐", 2);
		question.picture = picture(41);
		AppTest.answer(question, friend, "按小数点对齐再算");
		WebService.Post post = AppTest.post(user, "我家的小猫");
		post.picture = picture(43);
		AppTest.server().add(post.replies, new WebService.Reply(), friend.id, "好可爱");
		PersonalCenter pc = Screens.open(user);
		ListView mine = (ListView) pc.findViewById(R.id.listView_mymessage);
		ListView answers = (ListView) pc.findViewById(R.id.listView_personalAnswerFragment);
		// 我的说说和它的回复
		pc.findViewById(R.id.linearLayout_personalCenter_shuo).performClick();
		AppTest.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		Screens.clickRow(mine, 0);
		// Images load after the text, so the wait covers the row count, the 43-pixel post picture
		// and the 37-pixel head together before anything is read.
		AppTest.until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1
				&& Screens.width(pc.findViewById(R.id.imageView_personalAnswerFragment_question)) == 43
				&& head(answers) == 37);
		assertEquals("我家的小猫", Screens.text(pc, R.id.textView_personalAnswerFragment));
		assertEquals("小红", text(row(answers), R.id.textView_answerFragment_item_name));
		assertEquals("好可爱", text(row(answers), R.id.textView_answerFragment_item));
		// Both screens are backed out of, because the same two lists are reused for the question.
		pc.findViewById(R.id.linearLayout_personalAnswerFragment_back).performClick();
		pc.findViewById(R.id.linearLayout_mymessage_back).performClick();
		// 我的提问和它的回答
		pc.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		AppTest.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		Screens.clickRow(mine, 0);
		AppTest.until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1
				&& Screens.width(pc.findViewById(R.id.imageView_personalAnswerFragment_question)) == 41
				&& head(answers) == 37);
		assertEquals("小数点怎么对齐", Screens.text(pc, R.id.textView_personalAnswerFragment));
		assertEquals("小红", text(row(answers), R.id.textView_answerFragment_item_name));
		assertEquals("按小数点对齐再算", text(row(answers), R.id.textView_answerFragment_item));
		// Unlike post replies, question answers show the adopt button.
		assertEquals(View.VISIBLE, row(answers).findViewById(R.id.button_answerFragment_item_caina).getVisibility());
	}

	@Test
	public void adoptingPaysTheTappedAnswererTheOpenQuestionsBountyAndChangesTheClickedButton() {
		WebService.User first = AppTest.server().addUser("adopt_first", "pw", "小刚");
		WebService.User second = AppTest.server().addUser("adopt_second", "pw", "小丽");
		// The asker starts with 20 coins. Adopting an answer to the 8-coin question should leave
		// the asker with 20 - 8 = 12, the first answerer with 8 and the second with 0.
		WebService.User user = AppTest.signIn("adopt_asker", 20);
		WebService.Question open = AppTest.question(user, "三年级", "数学", "一米等于多少厘米", 8);
		AppTest.answer(open, first, "一百厘米");
		AppTest.answer(open, second, "100厘米");
		// A second, newer question with a bounty of 3 makes the list two rows long, which puts the
		// 8-coin question in row 1.
		AppTest.question(user, "三年级", "数学", "一斤等于几两", 3);
		PersonalCenter pc = Screens.open(user);
		ListView mine = (ListView) pc.findViewById(R.id.listView_mymessage);
		ListView answers = (ListView) pc.findViewById(R.id.listView_personalAnswerFragment);
		pc.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		AppTest.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		// 新的在前: 打开第二行, 悬赏8的那个问题
		Screens.clickRow(mine, 1);
		// This waits for drawn child rows, not the adapter count, because the buttons are taken
		// from the children.
		AppTest.until(() -> answers.getChildCount() == 2);
		Button adopt = (Button) answers.getChildAt(0).findViewById(R.id.button_answerFragment_item_caina);
		Button other = (Button) answers.getChildAt(1).findViewById(R.id.button_answerFragment_item_caina);
		adopt.performClick();
		answers.getAdapter().getView(1, null, answers);// 服务端回答之前, 列表又绑定了别的行
		AppTest.until(() -> Screens.toast().equals("奖励了8个好学币"));
		assertEquals(12, user.coins);
		assertEquals(8, first.coins);
		assertEquals(0, second.coins);
		assertEquals("已采纳", adopt.getText().toString());
		assertFalse(adopt.isEnabled());
		// Only the tapped row's button changes; the other answer's button stays enabled.
		assertTrue(other.isEnabled());
		// The personal center's coin count also refreshes to the new balance of 12.
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalCenter_coinNumber).equals("12"));
	}

	private static View row(ListView list) {
		// This is the first drawn child view, which holds the first answer here because the list
		// starts unscrolled.
		return list.getChildAt(0);
	}

	/** 第一行头像的宽, 还没画出时为0。 */
	private static int head(ListView list) {
		return list.getChildCount() == 0 ? 0 : Screens.width(row(list).findViewById(R.id.imageView_answerFragment_item));
	}

	private static String text(View row, int id) {
		// Reads a text view inside the given row, not inside the activity.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 服务端按地址取回的一张图片, 宽高为 size。 */
	private static String picture(int size) {
		// Makes a size-by-size PNG and stores its bytes in server.files under a unique address
		// made from newId, so the app can fetch the image and its width identifies it.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		String url = "http://files.example/test/" + AppTest.server().newId() + ".png";
		AppTest.server().files.put(url, out.toByteArray());
		return url;
	}
}
