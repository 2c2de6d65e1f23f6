/*
 * Drives the blog screens end to end under Robolectric: BlogActivity's paged list,
 * BlogTextActivity's reading view with font sizing, commenting and sharing through CommentActivity
 * and ShareActivity, and the creator's comment inbox and deletion. Each test logs in, opens the
 * list, and moves between screens by taking each started Intent from nextStarted and opening it.
 * Server state is read directly through HttpManager requests wrapped in call, so every test checks
 * both the UI and the stored data.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelor.blog.BlogActivity;
import com.renbelor.blog.BlogTextActivity;
import com.renbelor.blog.ReceiveCommentActivity;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.input_interface.CommentActivity;
import com.renbelor.input_interface.ShareActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogTest extends AppTestSupport {

	/**
	 * Waits until the adapter holds one item more than the expected blog rows, so blogs(activity,
	 * 16) waits for 17 adapter items and blogs(activity, 0) waits for a list holding only that
	 * extra item.
	 */
	private static ListView blogs(BlogActivity activity, int rows) {
		ListView list = (ListView) activity.findViewById(R.id.lv_blog).findViewById(R.id.lv_home_weibo);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	/**
	 * Opens the first blog and returns only after its body has been laid out in
	 * linearlayout_content, so callers can read those views without racing the load.
	 */
	private static BlogTextActivity openFirst(BlogActivity activity, ListView list) {
		list.performItemClick(null, 0, 0);
		BlogTextActivity text = open(BlogTextActivity.class, nextStarted(activity));
		LinearLayout content = (LinearLayout) text.findViewById(R.id.linearlayout_content);
		waitFor(() -> content.getChildCount() > 0);
		return text;
	}

	/**
	 * Reads weibo_num from the logged-in user's info; the comment and share test uses it to count
	 * the weibos created as side effects.
	 */
	private static int weiboNum() throws Exception {
		return ((JSONObject) call((e, t) -> HttpManager.getDataCenter().getLoginUserInfo(e, HttpMethod.POST, t))).getInt("weibo_num");
	}

	@Test
	public void theListPagesRefreshesAndOpensABlog() throws Exception {
		// With blogs.json the first page fills 16 rows, one load-more adds a seventeenth, and a
		// further load-more finds nothing.
		startServer("blogs.json");
		login(MEMBER, MEMBER_PW);
		BlogActivity activity = open(BlogActivity.class, null);
		ListView list = blogs(activity, 16);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("周报第17期"));

		activity.findViewById(R.id.btn_loadMore).performClick();
		// Advances the main looper by two seconds so that delayed main-thread work started by
		// load-more can run before the row count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		blogs(activity, 17);
		assertTrue(texts(list.getAdapter().getView(16, null, list)).contains("周报第1期"));
		ShadowToast.reset();
		activity.findViewById(R.id.btn_loadMore).performClick();
		// The third load-more only toasts that there is no more data, and the button label reads
		// 更多 again.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals("更多", text(activity, R.id.btn_loadMore));

		// Refresh drops the list back to the first page of 16; after the list grows to 17 again, a
		// pull from the top does the same.
		activity.findViewById(R.id.btn_refresh).performClick();
		assertListKeptInStep(list);
		blogs(activity, 16);
		activity.findViewById(R.id.btn_loadMore).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		blogs(activity, 17);
		// The list is scrolled to its first row before the pull, so the pull starts at the top.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(activity.findViewById(R.id.lv_blog));
		blogs(activity, 16);

		list.performItemClick(null, 0, 0);
		Intent open = nextStarted(activity);
		assertEquals(BlogTextActivity.class.getName(), open.getComponent().getClassName());
		// A member opening a blog gets layout_flag 1, while the creator in the last test gets 2.
		assertEquals(1, open.getIntExtra("layout_flag", 0));
	}

	@Test
	public void aMemberReadsTheBlogsTextAndImagesAtTheChosenSize() {
		login(MEMBER, MEMBER_PW);
		BlogActivity activity = open(BlogActivity.class, null);
		ListView list = blogs(activity, 1);
		// This test does not call startServer, so the list holds a single blog and the very first
		// load-more already reports no more data.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_loadMore).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		BlogTextActivity text = openFirst(activity, list);
		assertEquals("市场周报", text(text, R.id.tv_blogtext_title));
		assertEquals("0", text(text, R.id.tv_blogtext_read_num));
		assertEquals("2026-12-01 09:00:00", text(text, R.id.tv_blogtext_time));
		LinearLayout content = (LinearLayout) text.findViewById(R.id.linearlayout_content);
		// Paragraphs come back indented by eight spaces, and the picture between them is its own
		// ImageView whose drawable arrives later, hence the wait before its intrinsic width of 40
		// is checked.
		assertEquals("        本周市场整体平稳。", ((TextView) content.getChildAt(0)).getText().toString());
		ImageView image = (ImageView) content.getChildAt(1);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		assertEquals("        下周关注宏观数据。", ((TextView) content.getChildAt(2)).getText().toString());

		float before = ((TextView) content.getChildAt(0)).getTextSize();
		text.findViewById(R.id.btn_blogtext_fontsize).performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// The size dialog opens with item 1 checked, and choosing item 0 must give a larger text
		// size.
		assertEquals(1, sizes.getListView().getCheckedItemPosition());
		shadowOf(sizes).clickOnItem(0);
		// The content is looked up again after the size change, and the first paragraph must keep
		// the same text at the new size.
		LinearLayout again = (LinearLayout) text.findViewById(R.id.linearlayout_content);
		float after = ((TextView) again.getChildAt(0)).getTextSize();
		assertTrue(before + " -> " + after, after > before);
		assertEquals("        本周市场整体平稳。", ((TextView) again.getChildAt(0)).getText().toString());
	}

	/**
	 * Comments on the open blog through CommentActivity; alsoWeibo sets cb_comment_frowarding, and
	 * callers check its effect through the change in weiboNum. Waiting for isFinishing makes sure
	 * the send has completed before server state is read.
	 */
	private static void comment(BlogTextActivity text, String words, boolean alsoWeibo) {
		text.findViewById(R.id.btn_blogtext_comment).performClick();
		Intent intent = nextStarted(text);
		assertEquals(CommentActivity.BLOG_COMMENT, intent.getIntExtra("flag", 0));
		CommentActivity comment = open(CommentActivity.class, intent);
		type(comment, R.id.et_release_content, words);
		((CheckBox) comment.findViewById(R.id.cb_comment_frowarding)).setChecked(alsoWeibo);
		comment.findViewById(R.id.btn_comment_send).performClick();
		waitFor(comment::isFinishing);
	}

	@Test
	public void aMemberCommentsWithAndWithoutAWeiboAndSharesTheBlog() throws Exception {
		login(MEMBER, MEMBER_PW);
		BlogActivity activity = open(BlogActivity.class, null);
		BlogTextActivity text = openFirst(activity, blogs(activity, 1));

		comment(text, "只评论", false);
		// Trace: a plain comment leaves weibo_num at 0, a comment with the box ticked raises it to
		// 1, the share below raises it to 2, and the blog itself counts 2 comments.
		assertEquals(0, weiboNum());
		comment(text, "评论并发微博", true);
		assertEquals(1, weiboNum());
		activity.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> blogs(activity, 1).getAdapter().getItem(0) != null);
		JSONObject list = (JSONObject) call((e, t) -> HttpManager.getDataCenter().getBlogList(e, HttpMethod.POST, t, 0, 16, "1"));
		assertEquals(2, list.getJSONArray("blog").getJSONObject(0).getInt("commentCount"));

		text.findViewById(R.id.btn_blogtext_share).performClick();
		ShareActivity share = open(ShareActivity.class, nextStarted(text));
		type(share, R.id.et_share_content, "推荐阅读");
		ShadowToast.reset();
		share.findViewById(R.id.btn_share_send).performClick();
		waitFor(share::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, weiboNum());
		// The id of the shared weibo is not known, so ids 1 to 99 are fetched one at a time until
		// a text starting with 推荐阅读 turns up. An AssertionError from call for an id with no weibo
		// is swallowed so the scan continues.
		String shared = null;
		for (int id = 1; shared == null && id < 100; id++) {
			final int weiboId = id;
			JSONObject weibo = new JSONObject();
			try {
				weibo = (JSONObject) call((e, t) -> HttpManager.getDataCenter().getWeiboOne(e, HttpMethod.POST, t, weiboId));
			} catch (AssertionError notThere) {
			}
			if (weibo.optString("text").startsWith("推荐阅读")) {
				shared = weibo.getString("text");
			}
		}
		// The shared text is the typed words, then 分享博客 with the title in 《》, then the server base
		// followed by /blog/ and the blog id.
		assertEquals("推荐阅读 分享博客《市场周报》 " + server.getBase() + "/blog/1", shared);
	}

	@Test
	public void theCreatorReadsTheCommentsAndDeletesTheBlog() throws Exception {
		// The member's comment is posted through the API before the creator logs in, so the
		// creator's inbox starts with exactly one entry.
		as(MEMBER, MEMBER_PW);
		call((e, t) -> HttpManager.getDataCenter().AddBlogCommentReply(e, HttpMethod.POST, t, 1, "好文章", -1, -1));
		login(CREATOR, CREATOR_PW);
		BlogActivity activity = open(BlogActivity.class, null);
		BlogTextActivity text = openFirst(activity, blogs(activity, 1));
		// The creator opens the same blog with layout_flag 2, not the member's 1.
		assertEquals(2, text.getIntent().getIntExtra("layout_flag", 0));

		text.findViewById(R.id.btn_blogtext_receive).performClick();
		// ReceiveCommentActivity is built through a controller so that its lifecycle can be cycled
		// later to reload the list.
		ActivityController<ReceiveCommentActivity> receiving = Robolectric.buildActivity(ReceiveCommentActivity.class,
				nextStarted(text)).setup();
		ReceiveCommentActivity comments = receiving.get();
		assertEquals("市场周报", text(comments, R.id.tv_blog));
		ListView list = (ListView) comments.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("小林：好文章"));
		as(MEMBER, MEMBER_PW);
		call((e, t) -> HttpManager.getDataCenter().AddBlogCommentReply(e, HttpMethod.POST, t, 1, "再评一句", -1, -1));
		as(CREATOR, CREATOR_PW);
		// Cycling through pause, stop, restart and resume brings in the member's second comment
		// and takes the list from 1 row to 2.
		receiving.pause().stop().restart().resume();
		assertListKeptInStep(list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		text.findViewById(R.id.btn_blogtext_delete).performClick();
		ShadowToast.reset();
		// Confirming the dialog finishes the reading screen with the toast 删除成功, and a refresh
		// then leaves no blog rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(text::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_refresh).performClick();
		blogs(activity, 0);
	}
}
