/*
 * Exercises the group timeline in GroupActivity: weibos posted to the group by either account,
 * their order after a refresh, opening a row in MicrobloggingMainBody, and the comment, forward
 * and delete actions there. Group posts are seeded through the API under the account chosen by as,
 * and login chooses who the screens are opened for. Each interaction follows the started Intent
 * through nextStarted. Counts are read from tab labels and adapter sizes after the screen reloads.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.group.GroupActivity;
import com.renbelor.input_interface.CommentActivity;
import com.renbelor.input_interface.ForwardingActivity;
import com.renbelor.input_interface.ReleaseActivity;
import com.renbelor.microblogging.MicrobloggingMainBody;
import com.renbelor.tools.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppTestSupport {

	/**
	 * Posts straight to the group using HttpMethod.PICPOST with a null picture, under the account
	 * chosen by the preceding as call.
	 */
	private static void groupPost(String text) throws Exception {
		call((e, t) -> HttpManager.getDataCenter().sendGroupWeibo(e, HttpMethod.PICPOST, t, text, null));
	}

	/**
	 * Unlike the blog list, the group adapter count equals the number of weibos exactly, with no
	 * extra item.
	 */
	private static ListView weibos(GroupActivity group, int rows) {
		ListView list = (ListView) group.findViewById(R.id.container);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list)).toString();
	}

	/**
	 * Every group row opens with flag 4 and object_type 2, whoever wrote it; only layout_flag
	 * differs between one's own weibo and someone else's.
	 */
	private static Intent openRow(GroupActivity group, ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent detail = nextStarted(group);
		assertEquals(4, detail.getIntExtra("flag", 0));
		assertEquals(2, detail.getIntExtra("object_type", 0));
		return detail;
	}

	@Test
	public void theGroupListsEveryonesWeibosAndOpensOwnAndOthers() throws Exception {
		as(CREATOR, CREATOR_PW);
		groupPost("群主发言");
		as(MEMBER, MEMBER_PW);
		groupPost("会员发言");
		login(MEMBER, MEMBER_PW);
		GroupActivity group = open(GroupActivity.class, null);
		ListView list = weibos(group, 2);
		// Newest first: the member's later post sits at row 0, above the creator's.
		assertTrue(row(list, 0).contains("会员发言") && row(list, 1).contains("群主发言"));

		as(CREATOR, CREATOR_PW);
		groupPost("群主再发言");
		login(MEMBER, MEMBER_PW);
		group.findViewById(R.id.btn_group_refresh).performClick();
		// After the creator posts again and the member refreshes, the rows are 群主再发言, 会员发言, 群主发言.
		// Row 1 is therefore the member's own (layout_flag 2) and row 0 is another author's
		// (layout_flag 3).
		waitFor(() -> list.getAdapter().getCount() == 3 && row(list, 0).contains("群主再发言"));

		assertEquals(2, openRow(group, list, 1).getIntExtra("layout_flag", 0));
		Intent others = openRow(group, list, 0);
		assertEquals(3, others.getIntExtra("layout_flag", 0));
		MicrobloggingMainBody body = open(MicrobloggingMainBody.class, others);
		// On another author's weibo the action bar is visible but the occa and delete buttons are
		// gone, and the author's province, city and gender line fills in afterwards.
		assertEquals(View.VISIBLE, body.findViewById(R.id.rl_btn_microblogging).getVisibility());
		assertEquals(View.GONE, body.findViewById(R.id.btn_microdlogging_occa).getVisibility());
		assertEquals(View.GONE, body.findViewById(R.id.btn_delete_microblogging).getVisibility());
		waitFor(() -> text(body, R.id.tv_create).equals("福建省 福州市 男"));
	}

	@Test
	public void aPostToTheGroupHeadsItsList() throws Exception {
		as(CREATOR, CREATOR_PW);
		groupPost("早先的发言");
		login(MEMBER, MEMBER_PW);
		GroupActivity group = open(GroupActivity.class, null);
		ListView list = weibos(group, 1);
		group.findViewById(R.id.send_button).performClick();
		Intent compose = nextStarted(group);
		// The group compose Intent carries no sendflag extra; after sending, a refresh puts the
		// new post above the earlier one.
		assertFalse(compose.hasExtra("sendflag"));
		ReleaseActivity release = open(ReleaseActivity.class, compose);
		type(release, R.id.et_release_content, "大家好");
		ShadowToast.reset();
		release.findViewById(R.id.btn_release_send).performClick();
		waitFor(release::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		group.findViewById(R.id.btn_group_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0).contains("大家好"));
	}

	/**
	 * Opens the comment or forward screen from the detail view, fills it in, sets that screen's
	 * checkbox for doing the other action too, sends, and then cycles the detail's lifecycle so
	 * its tab counts reload. The screen class is chosen by button id, so any button other than the
	 * comment button opens ForwardingActivity.
	 */
	private static void send(ActivityController<MicrobloggingMainBody> detail, int button, int content, int sendButton,
			int check, String text, boolean also) {
		detail.get().findViewById(button).performClick();
		Intent intent = nextStarted(detail.get());
		assertEquals(4, intent.getIntExtra("flag", 0));
		android.app.Activity input = button == R.id.btn_microdlogging_comment ? open(CommentActivity.class, intent)
				: open(ForwardingActivity.class, intent);
		type(input, content, text);
		((CheckBox) input.findViewById(check)).setChecked(also);
		input.findViewById(sendButton).performClick();
		waitFor(input::isFinishing);
		detail.pause().stop().restart().resume();
	}

	@Test
	public void inAGroupWeiboMembersCommentForwardAndDeleteTheirOwn() throws Exception {
		as(CREATOR, CREATOR_PW);
		groupPost("讨论话题");
		login(MEMBER, MEMBER_PW);
		GroupActivity group = open(GroupActivity.class, null);
		ListView list = weibos(group, 1);
		list.performItemClick(null, 0, 0);
		ActivityController<MicrobloggingMainBody> detail = Robolectric.buildActivity(MicrobloggingMainBody.class,
				nextStarted(group)).setup();
		MicrobloggingMainBody body = detail.get();
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(0)"));

		send(detail, R.id.btn_microdlogging_comment, R.id.et_release_content, R.id.btn_comment_send, R.id.cb_comment_frowarding,
				"群评论", false);
		// Trace of the tab labels: a plain comment gives 评论(1) 转发(0), a comment plus forward gives
		// 评论(2) 转发(1), a plain forward gives 评论(2) 转发(2), and a forward plus comment gives 评论(3)
		// 转发(3).
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(1)") && text(body, R.id.rb_tab_forwarding).equals("转发(0)"));
		ListView comments = (ListView) body.findViewById(R.id.lv_content);
		waitFor(() -> comments.getAdapter().getCount() == 1 && row(comments, 0).contains("小林：群评论"));
		send(detail, R.id.btn_microdlogging_comment, R.id.et_release_content, R.id.btn_comment_send, R.id.cb_comment_frowarding,
				"评论也转发", true);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(2)") && text(body, R.id.rb_tab_forwarding).equals("转发(1)"));
		send(detail, R.id.btn_microdlogging_frowarding, R.id.et_forwarding_content, R.id.btn_forwarding_send,
				R.id.cb_forwarding_comment, "只转发", false);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(2)") && text(body, R.id.rb_tab_forwarding).equals("转发(2)"));
		send(detail, R.id.btn_microdlogging_frowarding, R.id.et_forwarding_content, R.id.btn_forwarding_send,
				R.id.cb_forwarding_comment, "转发也评论", true);
		waitFor(() -> text(body, R.id.rb_tab_comment).equals("评论(3)") && text(body, R.id.rb_tab_forwarding).equals("转发(3)"));

		// The three forwards join the original in the group list, making 4 rows with the last
		// forward on top.
		group.findViewById(R.id.btn_group_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4 && row(list, 0).contains("转发也评论"));
		MicrobloggingMainBody mine = open(MicrobloggingMainBody.class, openRow(group, list, 0));
		mine.findViewById(R.id.btn_delete_microblogging).performClick();
		ShadowToast.reset();
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positiveButton).performClick();
		waitFor(mine::isFinishing);
		assertEquals("删除本微博成功", ShadowToast.getTextOfLatestToast());
		group.findViewById(R.id.btn_group_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3 && !row(list, 0).contains("转发也评论"));
	}
}
