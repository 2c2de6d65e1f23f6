/*
 * Checks that the package's launcher entry resolves first to LoginActivity, and that the login
 * screen, built with that launcher Intent, shows the login and register labels and both bracketed
 * input hints.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.renbelor.login.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.renbelor");
		// MATCH_ALL lists every matching activity, but only the first match is checked.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, PackageManager.MATCH_ALL);
		assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		List<String> shown = AppTestSupport.texts(login.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("登录", "注册", "[请输入邮箱]", "[请输入密码]")));
	}
}
