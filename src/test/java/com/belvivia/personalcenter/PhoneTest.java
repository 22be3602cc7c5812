/*
 * Binds a phone number to a user who starts with 5 coins. Requesting a code shows a toast; a wrong
 * code is refused; the code the server recorded in user.smsCode then binds the phone. The test
 * checks the new coin count and the masked number in the "me" list.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
	@Test
	public void theStandInsCodeBindsThePhoneAndTheFirstBindingAdds20Coins() {
		WebService.User user = AppTest.signIn("phone_bind", 5);
		PersonalCenter pc = Screens.open(user);
		pc.findViewById(R.id.linearLayout_personalcenter_head).performClick();
		ListView list = (ListView) pc.findViewById(R.id.listView_me);
		// Row 4 of the "me" list opens the phone fragment.
		Screens.clickRow(list, 4);
		Phone phone = (Phone) pc.getSupportFragmentManager().findFragmentById(R.id.fragment_phone);
		((EditText) pc.findViewById(R.id.editText_phone)).setText("13812345678");
		pc.findViewById(R.id.button_phone_validation).performClick();
		assertEquals("验证码已发送,请查看", Screens.toast());
		// Reads the fragment's private field yzm by reflection and waits until it is set, because
		// the code arrives asynchronously.
		AppTest.until(() -> ReflectionHelpers.getField(phone, "yzm") != null);
		// 错的验证码
		((EditText) pc.findViewById(R.id.editText_phone_validation)).setText("000000");
		pc.findViewById(R.id.button_phone_submit).performClick();
		// Asserted without waiting, so a mismatched code is refused without a server round trip.
		assertEquals("请检正确输入验证码", Screens.toast());
		((EditText) pc.findViewById(R.id.editText_phone_validation)).setText(user.smsCode);
		pc.findViewById(R.id.button_phone_submit).performClick();
		// The first binding pays 20, so 5 + 20 = 25.
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalCenter_coinNumber).equals("25"));
		assertEquals("13812345678", user.phone);
		assertEquals(25, user.coins);
		// The row masks the middle of the number: for 13812345678 it keeps "138" and "678" and
		// puts five stars between them.
		assertEquals("138*****678", ((TextView) list.getAdapter().getView(4, null, list)
				.findViewById(R.id.textView_metemplate22)).getText().toString());
	}
}
