/*
 * Drives the More screen through Robolectric against the test server. Each test logs in, builds
 * MoreActivity and waits until its title shows the logged-in member's name, then clicks one of its
 * buttons. It then follows either the started intent, opened on its own with open and nextStarted,
 * or the CustomAlertDialog the click raises. The tests cover the service account page and its
 * team, editing the personal center, the update check and logout. Server state such as posts,
 * profile edits and the restarted server carries on within a test, so the order of steps matters.
 */
package com.renbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.login.LoginActivity;
import com.renbelor.model.Area;
import com.renbelor.more.AddressActivity;
import com.renbelor.more.CenterActivity;
import com.renbelor.more.DyAssetActivity;
import com.renbelor.more.DyAssetTeamActivity;
import com.renbelor.more.MoreActivity;
import com.renbelor.tools.CustomAlertDialog;
import com.renbelor.tools.UserChangeListener;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestSupport {

	/**
	 * Builds MoreActivity through setup(), which runs the lifecycle up to resume. It then waits
	 * for the title, because the user name is filled in asynchronously. The controller is returned
	 * rather than the activity so a test can later replay pause, stop, restart and resume.
	 */
	private static ActivityController<MoreActivity> more(String name) {
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		waitFor(() -> name.equals(text(controller.get(), R.id.more_title)));
		return controller;
	}

	/**
	 * Clicks the positive button of the most recent dialog. The cast fails unless that dialog is a
	 * CustomAlertDialog, so call this only once such a dialog has been raised.
	 */
	private static void confirm() {
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void aMemberSeesTheServiceAccountAndItsTeam() throws Exception {
		// The creator posts once before the member logs in, so the service account page later
		// shows exactly one weibo and one fan.
		as(CREATOR, CREATOR_PW);
		post("一条微博");
		login(MEMBER, MEMBER_PW);
		MoreActivity more = more("小林").get();
		more.findViewById(R.id.btn_more_about).performClick();
		Intent about = nextStarted(more);
		// The About button identifies the account to show only through this user_id extra, which
		// must equal the fixed value asserted here.
		assertEquals(110795, about.getIntExtra("user_id", 0));
		DyAssetActivity asset = open(DyAssetActivity.class, about);
		waitFor(() -> "示例服务号".equals(text(asset, R.id.tv_name)));
		// The labels mix a full-width opening parenthesis with an ASCII closing one, and the
		// assertions match that exact format.
		assertEquals("粉丝（1)", text(asset, R.id.tv_fans_num));
		assertEquals("微博（1)", text(asset, R.id.tv_weibo_num));
		String summary = text(asset, R.id.tv_summary_content);
		assertTrue(summary, summary.contains("专注于资产管理") && summary.contains("丰富的市场经验") && summary.contains("最新的市场观点"));

		more.findViewById(R.id.btn_more_team).performClick();
		DyAssetTeamActivity team = open(DyAssetTeamActivity.class, nextStarted(more));
		ListView people = (ListView) team.findViewById(R.id.lv_team);
		// The team list must hold 14 rows, but only the texts of row 0 are checked for a member
		// name.
		assertEquals(14, people.getAdapter().getCount());
		assertTrue(texts(people.getAdapter().getView(0, null, people)).contains("林书瑶"));
	}

	@Test
	public void thePersonalCenterSavesNameSexAddressAndAvatar() throws Exception {
		login(MEMBER, MEMBER_PW);
		ActivityController<MoreActivity> controller = more("小林");
		MoreActivity more = controller.get();
		more.findViewById(R.id.btn_more_center).performClick();
		CenterActivity center = open(CenterActivity.class, nextStarted(more));
		// The stored profile checks rbtn_sex_w on open. Switching to rbtn_sex_m below is what
		// makes the saved sex equal 1.
		assertTrue(((RadioButton) center.findViewById(R.id.rbtn_sex_w)).isChecked());
		ShadowToast.reset();
		// Saving before any edit only toasts that nothing changed, so the save further down is the
		// first one to reach the server.
		center.findViewById(R.id.btn_more_center_save).performClick();
		assertEquals("数据没有修改，无需保存", ShadowToast.getTextOfLatestToast());

		type(center, R.id.et_more_center_nickname, "小林林");
		((RadioButton) center.findViewById(R.id.rbtn_sex_m)).setChecked(true);

		center.findViewById(R.id.btn_more_center_address).performClick();
		// The address picker is started for a result. The request intent is kept so the same
		// request can be answered after AddressActivity has been driven on its own.
		ShadowActivity.IntentForResult where = shadowOf(center).getNextStartedActivityForResult();
		AddressActivity address = open(AddressActivity.class, where.intent);
		Spinner provinces = (Spinner) address.findViewById(R.id.spinner_more_center_province);
		Spinner cities = (Spinner) address.findViewById(R.id.spinner_more_center_city);
		// The city spinner gets its adapter only after the area list has loaded, so the default
		// selections are read after this wait.
		waitFor(() -> cities.getAdapter() != null);
		assertEquals("北京市", provinces.getSelectedItem().toString());
		assertEquals("北京市", cities.getSelectedItem().toString());
		// Position 12 in the province list is saved as province 13 further down, so province ids
		// run one above spinner positions. The wait lets the city list refill before position 1 is
		// picked.
		provinces.setSelection(12);
		waitFor(() -> "福州市".equals(String.valueOf(cities.getSelectedItem())));
		cities.setSelection(1);
		// The condition is already true, so this only gives whatever pending work waitFor
		// processes a pass before OK reads the spinners.
		waitFor(() -> true);
		address.findViewById(R.id.btn_ok).performClick();
		Intent picked = shadowOf(address).getResultIntent();
		assertEquals("厦门市", ((Area) picked.getSerializableExtra("city")).getTitle());
		// The picked city is fed back as the result of the original request, after which the
		// center shows that city's province.
		shadowOf(center).receiveResult(where.intent, Activity.RESULT_OK, picked);
		assertEquals("福建省", text(center, R.id.tv_more_center_province));

		center.findViewById(R.id.btn_more_center_avatar).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
		// A solid 90x90 bitmap is returned under the "data" extra as the result of the first
		// avatar request.
		Bitmap face = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xffcc3333);
		shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		// A second avatar request answered with an empty intent carries no bitmap. The saved uface
		// is still required to be non-empty afterwards.
		center.findViewById(R.id.btn_more_center_avatar).performClick();
		shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent());

		ShadowToast.reset();
		center.findViewById(R.id.btn_more_center_save).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The profile is read back from the server through the data center, so the following
		// assertions check what was stored rather than what the screen shows.
		JSONObject me = (JSONObject) call((e, t) -> HttpManager.getDataCenter().getLoginUserInfo(e, HttpMethod.POST, t));
		assertEquals("小林林", me.getString("uname"));
		assertEquals(1, me.getInt("sex"));
		assertEquals(13, me.getInt("province"));
		assertEquals("福建省 厦门市", me.getString("location"));
		assertFalse(me.getString("uface").isEmpty());

		// Leaving MoreActivity and coming back must refresh its title to the new nickname.
		controller.pause().stop().restart().resume();
		waitFor(() -> "小林林".equals(text(more, R.id.more_title)));
	}

	@Test
	public void checkingForAnUpdateDownloadsTheNewerApkOrSaysItIsTheLatest() throws Exception {
		login(MEMBER, MEMBER_PW);
		MoreActivity more = more("小林").get();
		more.findViewById(R.id.btn_more_refresh).performClick();
		// The update check answers asynchronously, so the test waits until the custom dialog
		// exists before reading its message.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
		assertEquals("有新的版本是否更新？", dialogMessage());
		confirm();
		// Confirming downloads the newer APK and starts a VIEW intent with the package-archive
		// MIME type on the downloaded file.
		Intent install = nextStarted(more);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Constants.ROOT_FILE, "apk/weibo-2.apk"), apk);
		// The file written under Constants.ROOT_FILE must equal the seed APK byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("src/test/resources/seed/weibo-2.apk").toPath()), Files.readAllBytes(apk.toPath()));

		// With the server restarted on blogs.json, the second check reports that no newer version
		// exists.
		startServer("blogs.json");
		login(MEMBER, MEMBER_PW);
		MoreActivity latest = more("小林").get();
		latest.findViewById(R.id.btn_more_refresh).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && "已是最新版本，无需更新！".equals(dialogMessage()));
		confirm();
		// Confirming the no-update dialog only closes it, and the More screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(latest.isFinishing());
	}

	/**
	 * Reads the message view of the most recent dialog. It assumes a dialog with an R.id.message
	 * view has been shown.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void loggingOutClearsTheAccountAndOpensAnEmptyLogin() {
		login(MEMBER, MEMBER_PW);
		MoreActivity more = more("小林").get();
		// Logout goes through the confirm dialog. MoreActivity then finishes, the shared user's
		// access token becomes empty, and the started LoginActivity shows empty fields.
		more.findViewById(R.id.btn_more_exit).performClick();
		confirm();
		Intent next = nextStarted(more);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(more.isFinishing());
		assertEquals("", UserChangeListener.getUser().getAccessToken());
		LoginActivity login = open(LoginActivity.class, next);
		assertEquals("", text(login, R.id.et_login_user));
		assertEquals("", text(login, R.id.et_login_password));
	}
}
