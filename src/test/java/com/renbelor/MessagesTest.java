/*
 * Covers private messages and the creator's home summary: the home counters and the lists behind
 * them, the paged conversation list in OccaActivity, ChatActivity, sending through
 * SendOccaActivity, choosing a recipient in SearchMemberActivity, and the tie rule of CompareMsgs.
 * Data is seeded through HttpManager calls under accounts switched with as, then screens are
 * opened after login and followed through the Intents they start. Several checks read the server
 * again after a screen has acted, so unread counts and latest contents are verified on both sides
 * of a conversation.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.home.HomeActivity;
import com.renbelor.input_interface.SendOccaActivity;
import com.renbelor.microblogging.MicrobloggingMainBody;
import com.renbelor.model.Occa;
import com.renbelor.model.User;
import com.renbelor.occa.ChatActivity;
import com.renbelor.occa.OccaActivity;
import com.renbelor.occa.SearchMemberActivity;
import com.renbelor.tools.CompareMsgs;
import com.renbelor.tools.MD5Generator;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

	/**
	 * Sends a private message to toUid with the fixed title 标题, under the account chosen by the
	 * preceding as call.
	 */
	private static void message(int toUid, String content) throws Exception {
		call((e, t) -> HttpManager.getDataCenter().sendMsg(e, HttpMethod.POST, t, toUid, "标题", content));
	}

	/**
	 * Returns as soon as the list has any item, leaving exact counts to the caller.
	 */
	private static ListView list(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list)).toString();
	}

	/**
	 * Clicks a row, passing a freshly built view for it rather than null, and returns the Intent
	 * that the click started.
	 */
	private static Intent clickRow(android.app.Activity activity, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted(activity);
	}

	/**
	 * Types and sends from SendOccaActivity, then requires the success toast once the screen has
	 * finished.
	 */
	private static void send(SendOccaActivity write, String content) {
		type(write, R.id.et_sendocca_content, content);
		ShadowToast.reset();
		write.findViewById(R.id.btn_sendocca_send).performClick();
		waitFor(write::isFinishing);
		assertEquals("私信发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCreatorsHomeCountsAndListsWhatMembersDid() throws Exception {
		// Seeds one comment, one forward and one message from the member; the creator's home must
		// then show 1 for comments, forwards, fans and messages.
		as(CREATOR, CREATOR_PW);
		int weibo = post("新鲜事");
		as(MEMBER, MEMBER_PW);
		// The name is URL-encoded before updateUserInfo, and the member then appears as 小林 in the
		// rows checked later.
		call((e, t) -> HttpManager.getDataCenter().updateUserInfo(e, HttpMethod.PICPOST, t, URLEncoder.encode("小林", "UTF-8"), 1, 19, 293, null));
		call((e, t) -> HttpManager.getDataCenter().sendWeiboReply(e, HttpMethod.POST, t, weibo, "会员评论", -1, -1));
		call((e, t) -> HttpManager.getDataCenter().transmit(e, HttpMethod.POST, t, weibo, "会员转发", -1));
		message(110795, "你好，服务号");

		login(CREATOR, CREATOR_PW);
		HomeActivity home = open(HomeActivity.class, null);
		waitFor(() -> text(home, R.id.tv_home_comment).equals("新增评论（1）") && text(home, R.id.tv_home_forwarding).equals("新增转发（1）")
				&& text(home, R.id.tv_home_fans).equals("新增粉丝（1）") && text(home, R.id.tv_home_occa).equals("新增私信（1）"));
		ListView list = (ListView) home.findViewById(R.id.lv_home_weibo);

		// Each counter switches the same lv_home_weibo list to its own content; the comment row
		// shows both the comment and the weibo it answers.
		home.findViewById(R.id.tv_home_comment).performClick();
		assertListKeptInStep(list);
		waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("会员评论"));
		assertTrue(row(list, 0), row(list, 0).contains("会员评论") && row(list, 0).contains("新鲜事"));
		Intent comment = clickRow(home, list, 0);
		// A comment row opens with object_flag 12 and a forward row with 11; the detail then shows
		// the comment itself or the forwarded original.
		assertEquals(12, comment.getIntExtra("object_flag", 0));
		MicrobloggingMainBody body = open(MicrobloggingMainBody.class, comment);
		assertEquals("会员评论", text(body, R.id.tv_microblogging));
		waitFor(() -> text(body, R.id.tv_create).equals("广东省 广州市 男"));
		ListView comments = list(body.getWindow().getDecorView(), R.id.lv_content);
		assertTrue(row(comments, 0).contains("小林：会员评论"));

		home.findViewById(R.id.tv_home_forwarding).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("会员转发"));
		Intent forward = clickRow(home, list, 0);
		assertEquals(11, forward.getIntExtra("object_flag", 0));
		MicrobloggingMainBody forwarded = open(MicrobloggingMainBody.class, forward);
		assertEquals("新鲜事", text(forwarded, R.id.tv_home_weibo_transfer_content));
		waitFor(() -> text(forwarded, R.id.rb_tab_forwarding).equals("转发(1)"));

		home.findViewById(R.id.tv_home_fans).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("小林"));
		// The fan row opens SendOccaActivity carrying the fan as a User extra.
		Intent fan = clickRow(home, list, 0);
		assertEquals(SendOccaActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals(110796, ((User) fan.getParcelableExtra("user")).getUid());

		home.findViewById(R.id.tv_home_occa).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("你好，服务号"));
		Intent chat = clickRow(home, list, 0);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

		// After a pull the list shows the timeline again, with the creator's weibo on top, and
		// clicking it opens its detail.
		pull(home.findViewById(R.id.container));
		waitFor(() -> row(list, 0).contains("新鲜事"));
		assertEquals(MicrobloggingMainBody.class.getName(), clickRow(home, list, 0).getComponent().getClassName());
	}

	@Test
	public void theMessageListPagesRefreshesOpensChatsAndDeletes() throws Exception {
		// Seventeen new accounts each message uid 110795. The display name comes from the digits
		// between user and @: for i = 17 the local part is user17, substring(4, 6) is 17, and the
		// name is 用户17.
		for (int i = 1; i <= 17; i++) {
			String email = "user" + i + "@weibo.example";
			call((e, t) -> HttpManager.getDataCenter().register(e, HttpMethod.POST, email, "YOUR_APP_KEY",
					MD5Generator.getMD5("secret1"), "用户" + email.substring(4, email.indexOf('@')), "1", "1", "100"));
			as(email, "secret1");
			message(110795, "来自用户" + i);
		}
		login(CREATOR, CREATOR_PW);
		OccaActivity occa = open(OccaActivity.class, null);
		ListView list = list(occa.getWindow().getDecorView(), R.id.lv_home_weibo);
		// A page holds 16 conversations plus one extra item, newest first, so user 17's message is
		// on top.
		assertEquals(16 + 1, list.getCount());
		assertTrue(row(list, 0).contains("来自用户17"));

		occa.findViewById(R.id.btn_loadMore).performClick();
		waitFor(() -> list.getAdapter().getCount() == 17 + 1);
		// After load-more, the seventeenth conversation, from user 1, is row 16. The trailing
		// comma from List.toString stops 来自用户1 from matching 来自用户10 through 来自用户17.
		assertTrue(row(list, 16).contains("来自用户1,"));

		as("user5@weibo.example", "secret1");
		message(110795, "再来一条");
		login(CREATOR, CREATOR_PW);
		// Two refreshes in a row must still end with one page of 16, the new message on top, and
		// no ProgressDialog left showing.
		occa.findViewById(R.id.btn_refresh).performClick();
		occa.findViewById(R.id.btn_refresh).performClick();
		assertListKeptInStep(list);
		waitFor(() -> list.getAdapter().getCount() == 16 + 1 && row(list, 0).contains("再来一条"));
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		as("user6@weibo.example", "secret1");
		message(110795, "下拉看到");
		login(CREATOR, CREATOR_PW);
		pull(occa.findViewById(R.id.container));
		waitFor(() -> row(list, 0).contains("下拉看到"));
		// Idling past the long-press timeout after the pull must not bring up a new dialog, so the
		// pull gesture does not register as a long press on a row.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

		assertEquals(ChatActivity.class.getName(), clickRow(occa, list, 0).getComponent().getClassName());

		// A long press is built by hand: ACTION_DOWN at the middle of the first row, the looper
		// advanced past the tap and long-press timeouts with 100 ms to spare, then ACTION_UP at
		// the same point.
		View first = list.getChildAt(0);
		float y = first.getTop() + first.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("确认要删除本条私信吗？", shadowOf(confirm).getMessage().toString());
		// The long press shows the delete confirmation and starts no activity.
		assertNull(shadowOf(occa).getNextStartedActivity());
		ShadowToast.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast is waited for rather than read at once; a refresh then shows that the
		// deleted conversation is gone from the top.
		waitFor(() -> "私信删除成功".equals(ShadowToast.getTextOfLatestToast()));
		occa.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> !row(list, 0).contains("下拉看到"));
	}

	@Test
	public void messagesOfTheSameSecondKeepTheirOrder() {
		// Both messages carry the same ctime. Collections.sort is stable, so 先 stays first in both
		// directions only if CompareMsgs treats equal times as equal, whether it is built with
		// true or false.
		Occa first = new Occa();
		first.setCtime("1700000000");
		first.setContent("先");
		Occa second = new Occa();
		second.setCtime("1700000000");
		second.setContent("后");
		List<Occa> talk = new ArrayList<Occa>(Arrays.asList(first, second));
		Collections.sort(talk, new CompareMsgs(true));
		assertEquals("先", talk.get(0).getContent());
		Collections.sort(talk, new CompareMsgs(false));
		assertEquals("先", talk.get(0).getContent());
	}

	@Test
	public void aMemberWritesToTheServiceAccountWhichReadsAndRepliesInTheChat() throws Exception {
		login(MEMBER, MEMBER_PW);
		OccaActivity occa = open(OccaActivity.class, null);
		// The member's send button goes straight to SendOccaActivity addressed to uid 110795,
		// without a member search.
		occa.findViewById(R.id.btn_send_occa).performClick();
		Intent write = nextStarted(occa);
		assertEquals(110795, ((User) write.getParcelableExtra("user")).getUid());
		send(open(SendOccaActivity.class, write), "请问开户流程");
		message(110795, "还有一个问题");

		login(CREATOR, CREATOR_PW);
		// message_num counts the two unread messages before the chat opens and drops to 0 once the
		// creator has opened the chat.
		JSONObject before = (JSONObject) call((e, t) -> HttpManager.getDataCenter().getNewDynamic(e, HttpMethod.POST, t));
		assertEquals(2, before.getInt("message_num"));
		OccaActivity mine = open(OccaActivity.class, null);
		ListView conversations = list(mine.getWindow().getDecorView(), R.id.lv_home_weibo);
		ActivityController<ChatActivity> chatting = Robolectric.buildActivity(ChatActivity.class,
				clickRow(mine, conversations, 0)).setup();
		ChatActivity chat = chatting.get();
		// The chat title puts two spaces on each side of the partner's name.
		assertEquals("与  小林  私信", text(chat, R.id.chat_title));
		ListView talk = list(chat.getWindow().getDecorView(), R.id.container);
		assertEquals(2, talk.getAdapter().getCount());
		assertTrue(row(talk, 0).contains("请问开户流程"));
		JSONObject after = (JSONObject) call((e, t) -> HttpManager.getDataCenter().getNewDynamic(e, HttpMethod.POST, t));
		assertEquals(0, after.getInt("message_num"));

		ShadowToast.reset();
		// Empty text and 501 characters are each refused with a toast and add no row; the toast
		// names 500 as the limit.
		chat.findViewById(R.id.btn_msg_send).performClick();
		assertEquals("发送的私信内容不能空！", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_msg_content, "长".repeat(501));
		chat.findViewById(R.id.btn_msg_send).performClick();
		assertEquals("发送的私信内容不能超过500字！", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_msg_content, "您好，请看附件");
		chat.findViewById(R.id.btn_msg_send).performClick();
		waitFor(() -> talk.getAdapter().getCount() == 3);
		assertTrue(row(talk, 2).contains("您好，请看附件"));
		// Incoming and outgoing rows are told apart by the gravity of their LinearLayout, so row 0
		// from the member and row 2 from the creator must differ.
		int theirs = ((LinearLayout) talk.getAdapter().getView(0, null, talk)).getGravity();
		int ours = ((LinearLayout) talk.getAdapter().getView(2, null, talk)).getGravity();
		assertNotEquals(theirs, ours);

		as(MEMBER, MEMBER_PW);
		// On the member's side the conversation counts 3 messages, and its latest content is the
		// creator's reply.
		JSONArray memberList = (JSONArray) call((e, t) -> HttpManager.getDataCenter().getMsgList(e, HttpMethod.POST, t, 16, 1));
		assertEquals(3, memberList.getJSONObject(0).getInt("message_num"));
		assertEquals("您好，请看附件", memberList.getJSONObject(0).getString("content"));

		message(110795, "再问一句");
		as(CREATOR, CREATOR_PW);
		// Cycling the chat's lifecycle reloads it, taking the conversation from 3 rows to 4 with
		// the member's new message.
		chatting.pause().stop().restart().resume();
		assertListKeptInStep(talk);
		waitFor(() -> talk.getAdapter().getCount() == 4);
	}

	@Test
	public void theCreatorPicksARecipientAndAMemberWritesToAWeibosAuthor() throws Exception {
		login(CREATOR, CREATOR_PW);
		post("欢迎私信");
		OccaActivity occa = open(OccaActivity.class, null);
		occa.findViewById(R.id.btn_send_occa).performClick();
		SearchMemberActivity search = open(SearchMemberActivity.class, nextStarted(occa));
		// The member search lists two members besides its extra item. Searching 服务 narrows it to
		// one, and choosing that one is refused because it is the creator's own account.
		ListView found = list(search.getWindow().getDecorView(), R.id.lv_membter);
		assertEquals(2, found.getAdapter().getCount() - 1);

		type(search, R.id.et_content, "服务");
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> found.getAdapter().getCount() == 1 + 1);
		ShadowToast.reset();
		found.performItemClick(null, 0, 0);
		assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());

		type(search, R.id.et_content, "小林");
		search.findViewById(R.id.btn_search).performClick();
		assertListKeptInStep(found);
		waitFor(() -> found.getAdapter().getCount() == 1 + 1 && row(found, 0).contains("小林"));
		// Load-more after a one-result search leaves the count unchanged and returns the label to
		// 更多.
		search.findViewById(R.id.btn_loadMore).performClick();
		waitFor(() -> "更多".equals(text(search, R.id.btn_loadMore)));
		assertEquals(1 + 1, found.getAdapter().getCount());
		// For one load-more the server property points away from the test server; the label must
		// still return to 更多, and the property is then restored from server.getBase().
		System.setProperty("renbelor.server", "http://127.0.0.1:1");
		search.findViewById(R.id.btn_loadMore).performClick();
		waitFor(() -> "更多".equals(text(search, R.id.btn_loadMore)));
		System.setProperty("renbelor.server", server.getBase());
		found.performItemClick(null, 0, 0);
		Intent write = nextStarted(search);
		assertEquals(110796, ((User) write.getParcelableExtra("user")).getUid());
		send(open(SendOccaActivity.class, write), "欢迎加入");

		login(MEMBER, MEMBER_PW);
		HomeActivity home = open(HomeActivity.class, null);
		ListView timeline = list(home.getWindow().getDecorView(), R.id.lv_home_weibo);
		MicrobloggingMainBody body = open(MicrobloggingMainBody.class, clickRow(home, timeline, 0));
		// The occa button on the opened weibo addresses the message to uid 110795.
		body.findViewById(R.id.btn_microdlogging_occa).performClick();
		Intent reply = nextStarted(body);
		assertEquals(110795, ((User) reply.getParcelableExtra("user")).getUid());
		send(open(SendOccaActivity.class, reply), "收到，谢谢");

		as(CREATOR, CREATOR_PW);
		// In the creator's list, the conversation with the member holds the two messages, with
		// 收到，谢谢 as the latest.
		JSONArray creatorList = (JSONArray) call((e, t) -> HttpManager.getDataCenter().getMsgList(e, HttpMethod.POST, t, 16, 1));
		assertEquals("收到，谢谢", creatorList.getJSONObject(0).getString("content"));
		assertEquals(2, creatorList.getJSONObject(0).getInt("message_num"));
	}
}
