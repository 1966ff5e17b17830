/*
 * Checks where a launch lands from saved preferences alone: each test writes them, starts a Phone
 * and asserts the front activity, the login screen when the saved ids are empty and the main tabs
 * when they belong to a shop the server knows.
 */
package com.solvetra.o2o.business;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** The start from the launcher, as StartMiActivity routes it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private void save(String userId, String userTypeId) {
		// commit writes synchronously, so the values are stored before phone.start() reads them;
		// guide false skips the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
				.putBoolean("guide", false).putString("userId", userId).putString("userTypeId", userTypeId).commit();
	}

	@Test
	public void guideDoneAndNoSavedUserShowsLogin() {
		save("", "");
		Phone phone = new Phone();
		phone.start();
		assertEquals(LoginActivity.class, phone.activity().getClass());
	}

	@Test
	public void savedUserShowsMainTabs() throws Exception {
		// Registering and then logging in gives ids the server knows.
		LoginBean user = Shops.login(Shops.register());
		save("" + user._id, "" + user._typeId);
		Phone phone = new Phone();
		phone.start();
		assertEquals(MainTabActivity.class, phone.activity().getClass());
	}
}
