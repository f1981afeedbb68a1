/*
 * Checks the login screen's view binding through real clicks. The password field gets no click
 * listener, the login button runs phone validation on an empty number and then on an unaccepted
 * number, and the register button starts RegisterActivity.
 */
package com.ixdarel.etzuche.uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixdarel.etzuche.activity.LoginActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnotateUtilTest {

	@Test
	public void boundFieldsAreTheLayoutsViewsAndClickTrueReachesTheScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.findViewById(R.id.et_login_userpassword).hasOnClickListeners());
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_login_useraccount)).setText("12812345678");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("输入的手机号码不正确", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.bt_goto_register).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
