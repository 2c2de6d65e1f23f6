/*
 * Exercises the home timeline, the weibo detail screen and the compose, comment and forward
 * screens against the test server through Robolectric. Setup mostly goes straight to the data
 * center through call. The screens are then driven by clicks, and every started intent is opened
 * on its own with open and nextStarted. Loading is asynchronous, so helpers wait on list adapters
 * and toasts before reading them. returnTo replays the lifecycle the detail screen sees when a
 * child input screen closes on top of it, and one test checks Parcel round trips of Forwarding,
 * Microblogging and User.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.home.HomeActivity;
import com.renbelor.input_interface.CommentActivity;
import com.renbelor.input_interface.ForwardingActivity;
import com.renbelor.input_interface.ReleaseActivity;
import com.renbelor.microblogging.MicrobloggingMainBody;
import com.renbelor.model.Forwarding;
import com.renbelor.model.Microblogging;
import com.renbelor.model.User;
import com.renbelor.tools.UserChangeListener;
import com.renbelor.tools.CustomAlertDialog;
import com.renbelor.tools.ImageDialog;
import com.renbelor.tools.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends AppTestSupport {

	/**
	 * Waits until the timeline adapter exists and has at least one row, and also requires the
	 * screen not to be finishing, so callers can index rows right away.
	 */
	private static ListView timeline(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.lv_home_weibo);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !home.isFinishing());
		return list;
	}

	/**
	 * Builds the row without a recycled view and joins all of its texts into one string for
	 * contains checks.
	 */
	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return texts(row).toString();
	}

	/**
	 * Toasts are cleared first so that a toast from an earlier step cannot end the wait. The first
	 * toast after the click must then match the expected text exactly.
	 */
	private static void toastAfterClick(Activity activity, int id, String expected) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTimelinePagesReloadsAndShowsForwardsForCreatorAndMember() throws Exception {
		login(CREATOR, CREATOR_PW);
		// 17 posts plus 1 forward make 18 weibos. The first page shows 16 of them, and More brings
		// the count to 18, with the oldest post at position 17.
		int first = post("第1条");
		for (int i = 2; i <= 17; i++) {
			post("第" + i + "条");
		}
		// The forward is newest, so it tops the list showing its reason and the quoted original.
		call((e, t) -> HttpManager.getDataCenter().transmit(e, HttpMethod.POST, t, first, "转发理由", -1));

		HomeActivity home = open(HomeActivity.class, null);
		ListView list = timeline(home);
		assertEquals(16, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_home_edit).getVisibility());
		String top = rowText(list, 0);
		assertTrue(top, top.contains("转发理由") && top.contains("@示例服务号:第1条"));

		View last = list.getAdapter().getView(15, null, list);
		// The more control sits in the last row of the page, position 15, and appending the
		// remaining two rows grows the count from 16 to 18.
		last.findViewById(R.id.lt_home_weibo_more).performClick();
		waitFor(() -> list.getAdapter().getCount() == 18);
		assertTrue(rowText(list, 17).contains("第1条"));
		ShadowToast.reset();
		// Once all 18 rows are loaded, the control at position 17 only toasts that there is no
		// more data.
		list.getAdapter().getView(17, null, list).findViewById(R.id.lt_home_weibo_more).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		post("第18条");
		// The back button reloads from the top, shrinking the list to one page of 16 with the
		// newest post first.
		home.findViewById(R.id.btn_home_back).performClick();
		waitFor(() -> list.getAdapter().getCount() == 16 && rowText(list, 0).contains("第18条"));
		post("第19条");
		// Pulling the container down is a second refresh path, and it too must bring the newest
		// post to the top.
		pull(home.findViewById(R.id.container));
		waitFor(() -> rowText(list, 0).contains("第19条"));

		login(MEMBER, MEMBER_PW);
		HomeActivity member = open(HomeActivity.class, null);
		ListView memberList = timeline(member);
		// The edit button is visible for the creator but gone for a member.
		assertEquals(View.GONE, member.findViewById(R.id.btn_home_edit).getVisibility());
		assertTrue(rowText(memberList, 0).contains("第19条"));
	}

	@Test
	public void theTimelineReloadsInStepWithItsListAndPullsAgainAfterAFailedLoad() throws Exception {
		login(CREATOR, CREATOR_PW);
		post("第一条");
		HomeActivity home = open(HomeActivity.class, null);
		ListView list = timeline(home);
		post("第二条");
		home.findViewById(R.id.btn_home_back).performClick();
		// Checked right after the reload click, while the load may still be running, that the list
		// stays in step with its adapter.
		assertListKeptInStep(list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Pointing renbelor.server elsewhere makes this reload fail, and the wait requires its
		// progress dialog to close anyway. The property is restored before the next post so that
		// later loads reach the server.
		System.setProperty("renbelor.server", "http://127.0.0.1:1");
		home.findViewById(R.id.btn_home_back).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("renbelor.server", server.getBase());
		post("第三条");
		// A pull after the failed load must still succeed, giving 3 rows with the newest first.
		pull(home.findViewById(R.id.container));
		waitFor(() -> list.getAdapter().getCount() == 3 && rowText(list, 0).contains("第三条"));
	}

	@Test
	public void theCreatorPostsAWeiboWithAnEmotionAndAPicture() throws Exception {
		login(CREATOR, CREATOR_PW);
		HomeActivity home = open(HomeActivity.class, null);
		home.findViewById(R.id.btn_home_edit).performClick();
		Intent compose = nextStarted(home);
		// The compose intent carries sendflag 1, and the same intent is reused later for a send
		// without a picture.
		assertEquals(1, compose.getIntExtra("sendflag", 0));
		ReleaseActivity release = open(ReleaseActivity.class, compose);

		// Both empty content and exactly 140 characters are refused with their own toasts.
		toastAfterClick(release, R.id.btn_release_send, "发送内容不能为空");
		type(release, R.id.et_release_content, "一".repeat(140));
		toastAfterClick(release, R.id.btn_release_send, "已超过140字");

		type(release, R.id.et_release_content, "你好");
		// For the 2 characters typed, the counter shows 140 - 2 = 138.
		assertEquals("(138字)", text(release, R.id.tv_content_num));
		// Focus is placed on the content field before the face grid opens. Clicking the first face
		// then appends its [微笑] code to that text.
		shadowOf(release).setCurrentFocus(release.findViewById(R.id.et_release_content));
		release.findViewById(R.id.btn_release_expresion).performClick();
		GridView faces = (GridView) release.findViewById(R.id.gv_send_weibo_face);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(null, 0, 0);
		assertEquals("你好[微笑]", text(release, R.id.et_release_content));

		release.findViewById(R.id.btn_release_pic).performClick();
		// The first chooser item starts a GET_CONTENT request. It is answered with a content URI
		// whose stream the shadow resolver serves as a 50x40 PNG.
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(release).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(release.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(release).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, release.findViewById(R.id.iv_picture).getVisibility());

		ShadowToast.reset();
		release.findViewById(R.id.btn_release_send).performClick();
		// A successful send finishes the compose screen, and its toast is read only after that.
		waitFor(release::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_home_back).performClick();
		ListView list = timeline(home);
		View row = list.getAdapter().getView(0, null, list);
		CharSequence shown = ((TextView) row.findViewById(R.id.tv_comment_context)).getText();
		assertEquals("你好[微笑]", shown.toString());
		// The row keeps the literal code as its text but draws it through exactly one ImageSpan.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		ImageView pic = (ImageView) row.findViewById(R.id.iv_picture);
		assertEquals(View.VISIBLE, pic.getVisibility());
		waitFor(() -> pic.getDrawable() != null);

		// The timeline is fetched straight from the data center to read the stored thumbnail URL
		// of the newest weibo.
		Object weibo = call((e, t) -> HttpManager.getDataCenter().getHomeWeiboList(e, HttpMethod.POST, t, 0, -1, -1, 16, 1));
		String url = ((org.json.JSONObject) weibo).getJSONArray("weibo").getJSONObject(0).getString("thumburl");
		Bitmap back = ImageUtil.getUrlBitMap(url);
		assertEquals(50, back.getWidth());
		assertEquals(40, back.getHeight());
		// The downloaded copy keeps the 50x40 size. Its pixel at (25,20) is compared with the sent
		// colour as numbers, within a tolerance of 0x080808.
		assertEquals(0xff3366cc, back.getPixel(25, 20), 0x080808);

		// Reopening the same compose intent and sending only text must leave the new top row with
		// its picture view gone.
		ReleaseActivity plain = open(ReleaseActivity.class, compose);
		type(plain, R.id.et_release_content, "没有图片");
		plain.findViewById(R.id.btn_release_send).performClick();
		waitFor(plain::isFinishing);
		home.findViewById(R.id.btn_home_back).performClick();
		waitFor(() -> list.getAdapter().getCount() > 0 && rowText(list, 0).contains("没有图片"));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_picture).getVisibility());
	}

	/** Opens the detail of the timeline's first weibo. */
	private static ActivityController<MicrobloggingMainBody> openDetail() {
		HomeActivity home = open(HomeActivity.class, null);
		ListView list = timeline(home);
		list.performItemClick(null, 0, 0);
		Intent detail = nextStarted(home);
		// Clicking row 0 starts the detail intent. That intent is built through setup and returned
		// as a controller so tests can later replay the lifecycle, and the wait covers the
		// asynchronous setup of the list.
		ActivityController<MicrobloggingMainBody> controller = Robolectric.buildActivity(MicrobloggingMainBody.class, detail).setup();
		MicrobloggingMainBody body = controller.get();
		waitFor(() -> ((ListView) body.findViewById(R.id.lv_content)).getAdapter() != null);
		return controller;
	}

	/** Leaves the screen and comes back to it; restart() runs onStart as the system does. */
	private static void returnTo(ActivityController<MicrobloggingMainBody> controller) {
		// Pause through resume is the sequence the detail screen goes through when a child screen
		// opened over it finishes. The trailing wait gives the resulting reload a pass.
		controller.pause().stop().restart().resume();
		waitFor(() -> true);
	}

	@Test
	public void aMemberSeesTheDetailWithPictureAuthorAndLists() throws Exception {
		login(CREATOR, CREATOR_PW);
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// The creator creates the pictured weibo and its one comment directly through the data
		// center, and the member then views them.
		int id = ((org.json.JSONObject) call((e, t) -> HttpManager.getDataCenter().sendWeibo(e, HttpMethod.PICPOST, t,
				"早上好[微笑]", picture))).getInt("weibo_id");
		call((e, t) -> HttpManager.getDataCenter().sendWeiboReply(e, HttpMethod.POST, t, id, "第一条评论", -1, -1));

		login(MEMBER, MEMBER_PW);
		MicrobloggingMainBody body = openDetail().get();
		// The timeline opens the detail with layout_flag 1.
		assertEquals(1, body.getIntent().getIntExtra("layout_flag", 0));
		CharSequence text = ((TextView) body.findViewById(R.id.tv_microblogging)).getText();
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		// For a member the action row is visible. For the creator, in the delete test, it is gone.
		assertEquals(View.VISIBLE, body.findViewById(R.id.rl_btn_microblogging).getVisibility());
		assertEquals("示例服务号", text(body, R.id.tv_name));
		// The author's location and sex are filled in asynchronously, so the test waits for the
		// exact text.
		waitFor(() -> text(body, R.id.tv_create).equals("福建省 福州市 男"));
		ListView lists = (ListView) body.findViewById(R.id.lv_content);
		waitFor(() -> lists.getAdapter().getCount() == 1 && text(body, R.id.rb_tab_comment).equals("评论(1)"));
		assertTrue(texts(lists.getAdapter().getView(0, null, lists)).toString().contains("示例服务号：第一条评论"));
		assertEquals("转发(0)", text(body, R.id.rb_tab_forwarding));

		ImageView pic = (ImageView) body.findViewById(R.id.iv_picture);
		// The tap waits until the picture has a click listener, which the following test shows is
		// missing when the larger size fails to load.
		waitFor(() -> pic.hasOnClickListeners());
		pic.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
	}

	@Test
	public void aPictureWhoseLargerSizeCannotBeLoadedOpensNothingWhenTapped() throws Exception {
		login(CREATOR, CREATOR_PW);
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		JSONObject sent = (JSONObject) call((e, t) -> HttpManager.getDataCenter().sendWeibo(e, HttpMethod.PICPOST, t, "图", picture));
		Microblogging weibo = new Microblogging();
		weibo.setWeibo_id(sent.getInt("weibo_id"));
		weibo.setText("图");
		weibo.setUser(new User());
		weibo.setThumburl(sent.getString("thumburl"));
		// The thumbnail URL is the real one returned by the send, while the middle-size URL points
		// at a path the server does not serve.
		weibo.setThumbmiddleurl(server.getBase() + "/missing.jpg");
		// The detail is opened directly with the extras it reads, not from the timeline, so the
		// broken URL reaches it.
		MicrobloggingMainBody body = open(MicrobloggingMainBody.class, new Intent().putExtra("microblogging", weibo)
				.putExtra("flag", 1).putExtra("object_type", 1).putExtra("layout_flag", 2));
		ImageView pic = (ImageView) body.findViewById(R.id.iv_picture);
		waitFor(() -> pic.getDrawable() != null);
		// A fixed one-second wait gives the failed larger load time to finish, so the tap happens
		// after that load has settled.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		pic.performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ImageDialog);
	}

	@Test
	public void weibosForwardsAndUsersKeepTheirOwnPictureAndTextThroughAParcel() {
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffcc0000);
		Forwarding plain = new Forwarding();
		plain.setText("无图");
		plain.setUser(new User());
		Microblogging weibo = new Microblogging();
		weibo.setText("无图微博");
		Parcel parcel = Parcel.obtain();
		// Two objects are written one after the other into a single parcel and must be read back
		// in the same order.
		plain.writeToParcel(parcel, 0);
		weibo.writeToParcel(parcel, 0);

		Forwarding pictured = new Forwarding();
		pictured.setBitPic(red);
		pictured.setmContentSpn(new SpannableString("着色"));
		User author = new User();
		author.setUserName("有头像");
		author.setBitPic(red);
		pictured.setUser(author);
		// Bitmaps set on unrelated new objects must not show up on plain or on its user, which the
		// two null checks confirm.
		new Microblogging().setBitPic(red);
		assertNull(plain.getBitPic());
		assertNull(plain.getUser().getBitPic());
		parcel.setDataPosition(0);
		// Reading starts again from position 0. A forward written without a picture or span comes
		// back with both null.
		Forwarding back = (Forwarding) Forwarding.CREATOR.createFromParcel(parcel);
		assertEquals("无图", back.getText());
		assertNull(back.getBitPic());
		assertNull(back.getmContentSpn());
		assertEquals("无图微博", ((Microblogging) Microblogging.CREATOR.createFromParcel(parcel)).getText());

		parcel = Parcel.obtain();
		pictured.writeToParcel(parcel, 0);
		// As above, clearing bitmaps on new objects after writing must not affect what the parcel
		// already holds.
		new Forwarding().setBitPic(null);
		new User().setBitPic(null);
		parcel.setDataPosition(0);
		back = (Forwarding) Forwarding.CREATOR.createFromParcel(parcel);
		// A pictured forward round-trips its 4x3 bitmap, its span text, its user's name and its
		// user's bitmap.
		assertEquals(4, back.getBitPic().getWidth());
		assertEquals("着色", back.getmContentSpn().toString());
		assertEquals("有头像", back.getUser().getUserName());
		assertEquals(3, back.getUser().getBitPic().getHeight());
	}

	@Test
	public void returningToADetailLoadsItsCommentsOnce() throws Exception {
		login(CREATOR, CREATOR_PW);
		int id = post("一条评论");
		call((e, t) -> HttpManager.getDataCenter().sendWeiboReply(e, HttpMethod.POST, t, id, "唯一的评论", -1, -1));
		ActivityController<MicrobloggingMainBody> controller = openDetail();
		MicrobloggingMainBody body = controller.get();
		ListView lists = (ListView) body.findViewById(R.id.lv_content);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(1)") && lists.getAdapter().getCount() == 1);
		((android.widget.RadioButton) body.findViewById(R.id.rb_tab_forwarding)).setChecked(true);
		returnTo(controller);
		// One extra second lets any duplicate load finish before the count is checked.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(1, lists.getAdapter().getCount());
		// A ProgressDialog still showing would mean that a load never closed its dialog.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}

	@Test
	public void aRefusedCommentOrWeiboClosesItsDialogAndSaysSo() throws Exception {
		login(CREATOR, CREATOR_PW);
		post("评论我");
		MicrobloggingMainBody body = openDetail().get();
		body.findViewById(R.id.btn_microdlogging_comment).performClick();
		CommentActivity comment = open(CommentActivity.class, nextStarted(body));
		type(comment, R.id.et_release_content, "会被拒绝");
		// Replacing the token makes the server refuse the send. The screen must then close its
		// dialog, toast, and stay open for another try.
		UserChangeListener.getUser().setToken("过期的令牌");
		toastAfterClick(comment, R.id.btn_comment_send, "发送失败，请重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(comment.isFinishing());

		ReleaseActivity release = open(ReleaseActivity.class, new Intent().putExtra("sendflag", 1));
		type(release, R.id.et_release_content, "也会被拒绝");
		// ReleaseActivity reports the refusal with a shorter message, and its dialog closes after
		// the toast.
		toastAfterClick(release, R.id.btn_release_send, "发送失败");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(release.isFinishing());
	}

	@Test
	public void theCreatorDeletesItsWeiboAfterConfirming() throws Exception {
		login(CREATOR, CREATOR_PW);
		post("留下");
		post("要删除的");
		MicrobloggingMainBody body = openDetail().get();
		// For the creator the action row is gone, and deleting is offered in its place.
		assertEquals(View.GONE, body.findViewById(R.id.rl_btn_microblogging).getVisibility());
		body.findViewById(R.id.btn_delete_microblogging).performClick();
		CustomAlertDialog confirm = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		// The positive button's label is set as its hint, so the hint is what gets checked.
		assertEquals("确定", ((Button) confirm.findViewById(R.id.positiveButton)).getHint().toString());
		ShadowToast.reset();
		confirm.findViewById(R.id.positiveButton).performClick();
		waitFor(body::isFinishing);
		assertEquals("删除本微博成功", ShadowToast.getTextOfLatestToast());

		HomeActivity home = open(HomeActivity.class, null);
		ListView list = timeline(home);
		// After deleting the newer post, only the kept one remains on the timeline.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rowText(list, 0).contains("留下"));
	}

	/**
	 * Checks the empty-content toast first, then types the text, sets the checkbox that also
	 * forwards a comment or also comments a forward, sends, and waits for the input screen to
	 * finish.
	 */
	private static void send(Activity input, int contentId, int sendId, String text, int checkId, boolean also) {
		toastAfterClick(input, sendId, "内容不能为空");
		type(input, contentId, text);
		((CheckBox) input.findViewById(checkId)).setChecked(also);
		input.findViewById(sendId).performClick();
		waitFor(input::isFinishing);
	}

	@Test
	public void aMemberCommentsRepliesAndForwardsWithAndWithoutTheOther() throws Exception {
		login(CREATOR, CREATOR_PW);
		post("欢迎评论");
		login(MEMBER, MEMBER_PW);
		ActivityController<MicrobloggingMainBody> controller = openDetail();
		MicrobloggingMainBody body = controller.get();
		ListView lists = (ListView) body.findViewById(R.id.lv_content);

		body.findViewById(R.id.btn_microdlogging_comment).performClick();
		Intent comment = nextStarted(body);
		// A comment intent carries CommentActivity.COMMENT, while a reply below carries flag 2 and
		// a forward carries flag 1.
		assertEquals(CommentActivity.COMMENT, comment.getIntExtra("flag", 0));
		send(open(CommentActivity.class, comment), R.id.et_release_content, R.id.btn_comment_send, "只评论", R.id.cb_comment_frowarding, false);
		// The counts grow as follows: comment only gives 1 comment and 0 forwards, comment with
		// forward gives 2 and 1, the reply gives 3 comments, forward only gives 2 forwards, and
		// forward with comment gives 3 forwards and 4 comments.
		returnTo(controller);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(1)") && lists.getAdapter().getCount() == 1);
		assertEquals("转发(0)", text(body, R.id.rb_tab_forwarding));

		body.findViewById(R.id.btn_microdlogging_comment).performClick();
		send(open(CommentActivity.class, nextStarted(body)), R.id.et_release_content, R.id.btn_comment_send, "评论并转发",
				R.id.cb_comment_frowarding, true);
		returnTo(controller);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(2)") && text(body, R.id.rb_tab_forwarding).equals("转发(1)"));

		waitFor(() -> lists.getAdapter().getCount() == 2);
		// Row 1 holds the first comment because newer comments come first. Tapping it opens a
		// reply whose hint quotes that comment's author and text.
		lists.performItemClick(lists.getAdapter().getView(1, null, lists), 1, 1);
		Intent reply = nextStarted(body);
		assertEquals(2, reply.getIntExtra("flag", 0));
		CommentActivity replying = open(CommentActivity.class, reply);
		assertEquals("小林:只评论", ((TextView) replying.findViewById(R.id.et_release_content)).getHint().toString());
		send(replying, R.id.et_release_content, R.id.btn_comment_send, "回复你", R.id.cb_comment_frowarding, false);
		returnTo(controller);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(3)"));

		body.findViewById(R.id.btn_microdlogging_frowarding).performClick();
		Intent forward = nextStarted(body);
		assertEquals(1, forward.getIntExtra("flag", 0));
		send(open(ForwardingActivity.class, forward), R.id.et_forwarding_content, R.id.btn_forwarding_send, "只转发",
				R.id.cb_forwarding_comment, false);
		returnTo(controller);
		waitFor(() -> text(body, R.id.rb_tab_forwarding).equals("转发(2)") && text(body, R.id.rb_tab_comment).equals("评论(3)"));

		body.findViewById(R.id.btn_microdlogging_frowarding).performClick();
		send(open(ForwardingActivity.class, nextStarted(body)), R.id.et_forwarding_content, R.id.btn_forwarding_send,
				"转发并评论", R.id.cb_forwarding_comment, true);
		returnTo(controller);
		waitFor(() -> text(body, R.id.rb_tab_forwarding).equals("转发(3)") && text(body, R.id.rb_tab_comment).equals("评论(4)"));

		((android.widget.RadioButton) body.findViewById(R.id.rb_tab_forwarding)).setChecked(true);
		// Switching tabs swaps the list to forwards. After the swap the newest forward, which
		// carries the comment text, is row 0.
		assertListKeptInStep(lists);
		waitFor(() -> lists.getAdapter().getCount() == 3);
		List<String> forwards = texts(lists.getAdapter().getView(0, null, lists));
		assertTrue(forwards.toString(), forwards.toString().contains("转发并评论"));
		assertNotNull(forwards);
		assertFalse(body.isFinishing());
	}
}
