/*
 * Robolectric tests that drive the account screens against the WeiboServer, which AppTestSupport
 * starts with seed data before each test. They cover refused and successful logins, which account
 * counts as owner, what the login screen restores on the next start, the five main tabs, the
 * register form's local checks and the terms screen, the server's register refusals followed by a
 * login with the new account, and the area provider's province and city queries. Each test builds
 * its activities itself and passes intents and results between them by hand, because Robolectric
 * does not start the next activity on its own.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.renbelor.blog.BlogActivity;
import com.renbelor.group.GroupActivity;
import com.renbelor.home.HomeActivity;
import com.renbelor.login.AgreementActivity;
import com.renbelor.login.LoginActivity;
import com.renbelor.login.RegisterActivity;
import com.renbelor.model.Area;
import com.renbelor.model.User;
import com.renbelor.more.MoreActivity;
import com.renbelor.occa.OccaActivity;
import com.renbelor.providers.AreaProvider;
import com.renbelor.providers.Tables;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * Reads the User that the app stores under "user" in MainApplication.memData after a login.
	 */
	private static User loggedIn() {
		return (User) ((MainApplication) RuntimeEnvironment.getApplication()).memData.get("user");
	}

	/**
	 * The toast record is reset first, so the wait ends only on a toast raised by this click, not
	 * on one left over from an earlier step.
	 */
	private static void clickAndWaitForToast(Activity activity, int id) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** What the app keeps of the account on the device. */
	private static SharedPreferences savedAccount() {
		// The test reads these preferences to check which account values the app keeps.
		return RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void loginRefusesEmptyFieldsAnUnreachableServerAndAWrongPasswordThenOpensTheMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the click must be refused with a toast.
		clickAndWaitForToast(login, R.id.btn_login);
		assertEquals("请输入邮箱和密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_login_user, CREATOR);
		type(login, R.id.et_login_password, CREATOR_PW);
		// Nothing listens on port 1 of the loopback address, so the login fails to connect. The
		// test server's address is put back right after, so the later steps reach it again.
		System.setProperty("renbelor.server", "http://127.0.0.1:1");
		clickAndWaitForToast(login, R.id.btn_login);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		System.setProperty("renbelor.server", server.getBase());

		type(login, R.id.et_login_password, "wrong-password");
		clickAndWaitForToast(login, R.id.btn_login);
		assertEquals("邮箱或密码错误，登录失败", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_login_password, CREATOR_PW);
		// There is no toast wait here: a successful login starts MainActivity, and nextStarted
		// waits for that instead.
		login.findViewById(R.id.btn_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The test expects the CREATOR account to have uid 110795 and to count as the owner.
		assertEquals(110795, loggedIn().getUid());
		assertTrue(loggedIn().isOwn());

		MainActivity screen = open(MainActivity.class, main);
		// MainActivity opens on tab 0, the home screen.
		assertEquals(0, screen.getTabHost().getCurrentTab());
		assertTrue(screen.getCurrentActivity() instanceof HomeActivity);
	}

	@Test
	public void aMemberIsNotTheOwnerAndTheNextStartFillsTheSavedAccount() {
		login(MEMBER, MEMBER_PW);
		assertEquals(110796, loggedIn().getUid());
		assertFalse(loggedIn().isOwn());

		// The member's password must not be stored anywhere in AccountInfo, yet a new
		// LoginActivity shows the member's email in its user field.
		assertFalse(savedAccount().getAll().containsValue(MEMBER_PW));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MEMBER, text(again, R.id.et_login_user));
		// Clicking login on the restored screen, without typing anything, must still reach
		// MainActivity.
		again.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void eachTabShowsItsScreenAndLoadsIt() {
		MainActivity main = open(MainActivity.class, login(MEMBER, MEMBER_PW));
		TabHost tabs = main.getTabHost();

		// Tab 1 is the blog list, which loads in the background. The test waits until more than
		// one row shows before looking for the seeded post "市场周报", and prints every row's text if
		// it is missing.
		tabs.setCurrentTab(1);
		BlogActivity blog = (BlogActivity) main.getCurrentActivity();
		// The ListView is found inside the lv_blog view by its inner id lv_home_weibo.
		ListView blogs = (ListView) blog.findViewById(R.id.lv_blog).findViewById(R.id.lv_home_weibo);
		waitFor(() -> blogs.getAdapter() != null && blogs.getAdapter().getCount() > 1);
		assertTrue(texts(blogs).toString(), texts(blogs).contains("市场周报"));

		tabs.setCurrentTab(2);
		OccaActivity occa = (OccaActivity) main.getCurrentActivity();
		// Tabs 2 and 3 are checked only by the title each screen shows.
		assertEquals("我的私信", text(occa, R.id.occa_title));

		tabs.setCurrentTab(3);
		GroupActivity group = (GroupActivity) main.getCurrentActivity();
		assertEquals("微博群", text(group, R.id.group_title));

		tabs.setCurrentTab(4);
		MoreActivity more = (MoreActivity) main.getCurrentActivity();
		// Tab 4 shows the member's name "小林" only once its data has loaded, so the title is waited
		// for rather than read at once.
		waitFor(() -> "小林".equals(text(more, R.id.more_title)));
	}

	/** Opens the register screen from the login screen, filled in for a new account. */
	private RegisterActivity openRegister(LoginActivity login, String email, String name, String pw, String pw2) {
		// Register is started for a result. The for-result record supplies its intent, and the
		// plain started-activity queue is drained as well, so a later nextStarted on login does
		// not return this register intent.
		login.findViewById(R.id.btn_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		// With a condition already true, waitFor only idles the main looper once, letting the
		// screen's posted work run.
		waitFor(() -> true);
		((Spinner) register.findViewById(R.id.spinner_province)).setSelection(12);
		waitFor(() -> true);
		type(register, R.id.et_mail, email);
		type(register, R.id.et_user, name);
		type(register, R.id.et_login_password, pw);
		type(register, R.id.et_ok_password, pw2);
		return register;
	}

	/** Answers the terms screen with the given button. */
	private static void answerTerms(RegisterActivity register, int button) {
		// Tapping the terms text must start AgreementActivity for a result.
		register.findViewById(R.id.tv_checkbox_text).performClick();
		ShadowActivity.IntentForResult terms = shadowOf(register).getNextStartedActivityForResult();
		// Drains the plain queue for the same reason as in openRegister.
		shadowOf(register).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), terms.intent.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, terms.intent).setup().get();
		agreement.findViewById(button).performClick();
		assertTrue(agreement.isFinishing());
		// The agreement's result code is passed back by hand; the test expects this to check or
		// clear the terms box on the register screen.
		shadowOf(register).receiveResult(terms.intent, shadowOf(agreement).getResultCode(), null);
	}

	@Test
	public void registerChecksTheFormBeforeAskingTheServer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first email is replaced by the cases below. They run in order on one screen, each
		// row fixing the earlier fault, so each row shows which check comes next: email format,
		// empty name, password length (five characters fail), mismatch, then the unchecked terms
		// box.
		RegisterActivity register = openRegister(login, "not-an-email", "小王", "secret1", "secret1");
		CheckBox terms = (CheckBox) register.findViewById(R.id.cb_agreement);
		String[][] cases = {
				{ "not-an-email", "小王", "secret1", "secret1", "您输入的邮箱格式不正确，请重新输入您的账户邮箱！" },
				{ "wang@weibo.example", "", "secret1", "secret1", "用户名不能为空，请重新输入！" },
				{ "wang@weibo.example", "小王", "12345", "12345", "您输入的密码不能少于6位或者大于16位，请重新输入！" },
				{ "wang@weibo.example", "小王", "secret1", "secret2", "两次输入的密码不一致，请重新输入！" },
				{ "wang@weibo.example", "小王", "secret1", "secret1", "是否接受服务协议！" } };
		for (String[] c : cases) {
			type(register, R.id.et_mail, c[0]);
			type(register, R.id.et_user, c[1]);
			type(register, R.id.et_login_password, c[2]);
			type(register, R.id.et_ok_password, c[3]);
			clickAndWaitForToast(register, R.id.btn_complete);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Accepting checks the box, and refusing clears it again.
		answerTerms(register, R.id.btn_accept);
		assertTrue(terms.isChecked());
		answerTerms(register, R.id.btn_no_accept);
		assertFalse(terms.isChecked());
	}

	@Test
	public void registerShowsTheServersRefusalsAndANewAccountCanLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// MEMBER's email is already registered, so the server refuses it first.
		RegisterActivity register = openRegister(login, MEMBER, "小王", "secret1", "secret1");
		answerTerms(register, R.id.btn_accept);
		clickAndWaitForToast(register, R.id.btn_complete);
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_mail, "wang@weibo.example");
		// "小林" is the member's existing name, so with a new email the server refuses the name
		// next.
		type(register, R.id.et_user, "小林");
		type(register, R.id.et_login_password, "secret1");
		type(register, R.id.et_ok_password, "secret1");
		clickAndWaitForToast(register, R.id.btn_complete);
		assertEquals("该用户名已被使用", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_user, "小王");
		type(register, R.id.et_login_password, "secret1");
		type(register, R.id.et_ok_password, "secret1");
		register.findViewById(R.id.btn_complete).performClick();
		// A successful register finishes the screen with RESULT_OK instead of showing a toast, so
		// the test waits for it to finish.
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The result is handed to LoginActivity by hand, which then fills the new email into its
		// user field.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
		assertEquals("wang@weibo.example", text(login, R.id.et_login_user));
		// The new account's password must not be saved either.
		assertFalse(savedAccount().getAll().containsValue("secret1"));

		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("小王", loggedIn().getUserName());
		// Province and city come from the spinner choice made in openRegister.
		assertEquals("福建省", loggedIn().getProvince().getTitle());
		assertEquals("福州市", loggedIn().getCity().getTitle());
	}

	@Test
	public void theAreaProviderGivesProvincesCitiesAndOneArea() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor provinces = resolver.query(Tables.IArea.CONTENT_URI, AreaProvider.COMMON_PROJECTION, null, null, null);
		List<Area> all = AreaProvider.getAreaList(provinces);
		// 34 top-level rows, starting with 北京市.
		assertEquals(34, all.size());
		assertEquals("北京市", all.get(0).getTitle());

		// Cities are listed by appending province id 13 to CONTENT_CITIES_URL, and it yields nine
		// rows that start with 福州市.
		Cursor cities = resolver.query(ContentUris.withAppendedId(Tables.IArea.CONTENT_CITIES_URL, 13),
				AreaProvider.COMMON_PROJECTION, null, null, null);
		List<Area> fujian = AreaProvider.getAreaList(cities);
		assertEquals(9, fujian.size());
		assertEquals("福州市", fujian.get(0).getTitle());

		// A single area is fetched by appending its area_id to CONTENT_URI. The second city of
		// province 13 is 厦门市, and its pid points back to 13.
		Cursor one = resolver.query(ContentUris.withAppendedId(Tables.IArea.CONTENT_URI, fujian.get(1).getArea_id()),
				AreaProvider.COMMON_PROJECTION, null, null, null);
		Area xiamen = AreaProvider.getAreaInfo(one);
		assertEquals("厦门市", xiamen.getTitle());
		assertEquals(13, xiamen.getPid());
	}
}
