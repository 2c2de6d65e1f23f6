/*
 * Declares remote calls as annotated methods that HttpManager's proxy turns into POST requests, so
 * a new endpoint needs only a new method here. The callback comes first and the HttpMethod second.
 * The other parameters carry ProtcolParam keys that become request fields, and those keys, not the
 * parameter names, are what gets sent. Results never come back as return values: they reach
 * IDataCenterEvent on the calling thread before the call returns. Methods with a Bitmap need
 * PICPOST to send the image as a JPEG file part; under POST the whole map, image included, is
 * turned into JSON.
 */
package com.renbelor.datacenter;

import android.graphics.Bitmap;

import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.datacenter.annotation.ProtcolParam;
import com.renbelor.datacenter.annotation.Url;

public interface IDataCenter{
	
	/**
	 * Called from inside the proxied call on the same thread, so the caller stays blocked until
	 * the handler here has finished.
	 */
	public static interface IDataCenterEvent{
		/**
		 * Receives the whole response body as a string, and only for HTTP 200; parsing it is left
		 * to the implementer.
		 */
		void onDataRequestSucc(String content);

		/**
		 * errcode is the HTTP status for a non-200 reply, or HttpManager.HTTP_REQUEST_ERROR for
		 * any exception; HttpManager always passes an empty errMsg.
		 */
		void onDataRequestFail(int errcode, String errMsg);
	}
	
	/**
	 * blog_id, comment_id and have_weibo are ints, so a negative value leaves that field out of
	 * the request while 0 is still sent; a null content drops the content field.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/blog_add_comments.php")
	Integer AddBlogCommentReply(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("blog_id") int blog_id, @ProtcolParam("content") String content, @ProtcolParam("comment_id") int comment_id, @ProtcolParam("have_weibo") int have_weibo) throws Exception;
	/**
	 * Declared void while most methods here return Integer; the proxy returns null either way, so
	 * the return type does not change what is sent.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_add_comments.php")
	void addGroupCommentReply(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id, @ProtcolParam("content") String content, @ProtcolParam("comment_id") int comment_id, @ProtcolParam("have_transfer") int have_transfer) throws Exception;
	/**
	 * Sends access_token, transpond_id, content and have_comment. Call it with HttpMethod.POST,
	 * because GET reaches no branch in HttpManager and neither callback runs.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_add_transpond.php")
	Integer addGroupTransmit(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("transpond_id") int transpond_id, @ProtcolParam("content") String content, @ProtcolParam("have_comment") int have_comment) throws Exception;
	/**
	 * Shares its endpoint with checkName; the two requests differ only in which field is present,
	 * email here or nikename there.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/check_weibo.php")
	Integer checkEmail(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("email") String email, @ProtcolParam("api_key") String api_key) throws Exception;
	/**
	 * The key is spelled nikename, as in register; changing the spelling would send a different
	 * field name.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/check_weibo.php")
	Integer checkName(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("nikename") String nikename, @ProtcolParam("api_key") String api_key) throws Exception;
	/**
	 * version is an int, so a negative number leaves it out and only api_key is sent; 0 is sent as
	 * 0.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/version_update.php")
	Integer checkVersion(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("version") int version, @ProtcolParam("api_key") String api_key) throws Exception;
	/**
	 * Sends a JSON body with access_token and blog_id; a negative blog_id leaves only the token in
	 * the body.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/del_blog.php")
	Integer deleteBlog(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("blog_id") int blog_id) throws Exception;
	/**
	 * Sends access_token and weibo_id. With PICPOST the same fields go out as multipart text parts
	 * instead of a JSON body.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_del_weibo.php")
	Integer deleteGroupWeibo(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id) throws Exception;
	/**
	 * Same fields as deleteGroupWeibo, but posted to a different endpoint.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/del_weibo.php")
	Integer deleterWeibo(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id) throws Exception;
	/**
	 * blog_id is the only numeric field; a value such as 0 is kept, because only values below zero
	 * are filtered out.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/blog_comments_one.php")
	Integer getBlogCommentsOne(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("blog_id") int blog_id) throws Exception;
	/**
	 * Takes the same parameters as getBlogCommentsOne but posts to another endpoint; the response
	 * text reaches onDataRequestSucc unparsed.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/blog_content.php")
	Integer getBlogDetail(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("blog_id") int blog_id) throws Exception;
	/**
	 * page is a String here, unlike the int page of the other list calls, so it is never filtered
	 * as negative; only null removes it.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/blog_list.php")
	void getBlogList(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("type") int type, @ProtcolParam("limit") int limit, @ProtcolParam("page") String page) throws Exception;
	/**
	 * Arguments come in page-then-limit order, the reverse of getGroupWeiboList. Because keys come
	 * from the annotations, swapping the arguments at a call site swaps the values sent.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_comments_one.php")
	Integer getCommentsByGroupId(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id, @ProtcolParam("page") int page, @ProtcolParam("limit") int limit) throws Exception;
	/**
	 * Same fields as getCommentsByGroupId on a different endpoint; weibo_id is sent only when it
	 * is zero or above.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/comments_one.php")
	Integer getCommentsByWeiboId(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id, @ProtcolParam("page") int page, @ProtcolParam("limit") int limit) throws Exception;
	/**
	 * Only access_token is sent; if it is null, the body is an empty JSON object, because null
	 * arguments are skipped.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/expression.php")
	Integer getEmotion(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token) throws Exception;
	/**
	 * Declared void, with access_token as the only field; the response text reaches
	 * onDataRequestSucc unchanged.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_info.php")
	void getGroupInfo(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token) throws Exception;
	/**
	 * Arguments are ordered type, limit, page; all three are ints, and -1 in any of them omits
	 * that field from the body.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_weibo_list.php")
	void getGroupWeiboList(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("type") int type, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Carries access_token and weibo_id; a null token is left out of the body rather than sent as
	 * a JSON null.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_weibo_one.php")
	Integer getGroupWeiboOne(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id) throws Exception;
	/**
	 * since_id and max_id are ints, and a negative one is dropped, so a caller can send a single
	 * bound. For example, since_id 100 with max_id -1 sends since_id only.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/weibo_list.php")
	Integer getHomeWeiboList(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("type") int type, @ProtcolParam("since_id") int since_id, @ProtcolParam("max_id") int max_id, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Posts to the same endpoint as getUserInfo but sends no user_id field.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/user_show.php")
	Integer getLoginUserInfo(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token) throws Exception;
	/**
	 * A message_id below zero is dropped, leaving only access_token; if the token is null as well,
	 * the body is an empty JSON object.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_talk.php")
	Integer getMsgDetailList(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("message_id") int message_id) throws Exception;
	/**
	 * Paging fields limit and page follow the token; for example, limit 20 with page 1 sends both,
	 * while page -1 sends only limit.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_list.php")
	Integer getMsgList(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Same paging fields as getMsgList. Every call builds and shuts down its own HTTP client, so
	 * each page uses a new connection.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/new_comments_list.php")
	Integer getNewComment(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Sends only access_token. Failing to connect within 10 seconds, or getting no data on the
	 * socket for 10 seconds, ends in onDataRequestFail with 202.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/new_dynamic.php")
	Integer getNewDynamic(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token) throws Exception;
	/**
	 * Paging fields as in getNewComment. A non-200 status such as 404 reaches onDataRequestFail
	 * with that number, and the body is not read.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/new_follow_list.php")
	Integer getNewFollow(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Paging fields as in getNewComment; the body of a 200 reply is decoded by
	 * EntityUtils.toString using the charset the response declares.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/new_message_list.php")
	Integer getNewMessage(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * Paging fields as in getNewComment; the call returns null only after the callback has already
	 * run.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/new_transpond_list.php")
	Integer getNewTranspond(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;
	/**
	 * weibo_id, page and limit come in the same order as in getTransferByWeiboId; all three are
	 * ints, and each is left out when negative.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_transpond_list.php")
	Integer getTransferByGroupId(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id, @ProtcolParam("page") int page, @ProtcolParam("limit") int limit) throws Exception;
	/**
	 * Differs from getTransferByGroupId only in endpoint; both send access_token, weibo_id, page
	 * and limit.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/transpond_list.php")
	Integer getTransferByWeiboId(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id, @ProtcolParam("page") int page, @ProtcolParam("limit") int limit) throws Exception;
	/**
	 * A negative user_id is dropped, and the request then carries the same fields as
	 * getLoginUserInfo.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/user_show.php")
	Integer getUserInfo(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("user_id") int user_id) throws Exception;
	/**
	 * Sends access_token and weibo_id as a JSON body under POST, or as text parts under PICPOST.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/weibo_one.php")
	Integer getWeiboOne(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("weibo_id") int weibo_id) throws Exception;
	/**
	 * Posts to the user-search endpoint that searchUser also uses, but without a q field; only
	 * access_token, limit and page are sent.
	 */
	@Url(url = "http://www.weibo-api.example/api/person/search_users.php")
	Integer groupMember(IDataCenterEvent dataCenterEvent, HttpMethod method, @ProtcolParam("access_token") String access_token, @ProtcolParam("limit") int limit, @ProtcolParam("page") int page) throws Exception;

	/**
	 * 登陆
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param email
	 *            : 邮箱
	 * @param pw
	 *            : 密码
	 * @param api_key
	 *            : API_KEY
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/access_token.php")
	Integer login(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("user") String email, @ProtcolParam("pw") String pw,
			@ProtcolParam("api_key") String api_key) throws Exception;

	/**
	 * 注册
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param email
	 *            : 邮箱
	 * @param pw
	 *            : 密码
	 * @param nikename
	 *            : 用户名
	 * @param sex
	 *            : 性别
	 * @param province
	 *            : 省份
	 * @param city
	 *            : 城市
	 * @param api_key
	 *            : API_KEY
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/register_weibo.php")
	Integer register(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("email") String email,
			@ProtcolParam("api_key") String api_key,
			@ProtcolParam("pw") String pw,
			@ProtcolParam("nikename") String nikename,
			@ProtcolParam("sex") String sex,
			@ProtcolParam("province") String province,
			@ProtcolParam("city") String city) throws Exception;

	/**
	 * 回复某人消息
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param to_uid
	 *            : 回复人的 uid
	 * @param message_id
	 *            : 消息 id
	 * @param title
	 *            : 消息 标题
	 * @param content
	 *            : 消息 内容
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_reply.php")
	Integer replyMsg(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("to_uid") int to_uid,
			@ProtcolParam("message_id") int message_id,
			@ProtcolParam("title") String title,
			@ProtcolParam("content") String content) throws Exception;

	/**
	 * 关键字@用户名
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param q
	 *            : 关键字
	 * @param limit
	 *            : 返回条目
	 * @param p
	 *            : 页数
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/search_users.php")
	Integer searchUser(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("q") String q, @ProtcolParam("limit") int limit,
			@ProtcolParam("page") int p) throws Exception;

	/**
	 * 微博群发布微博
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param content
	 *            : 内容
	 * @param pic
	 *            : 图片
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/group_add_weibo.php")
	Integer sendGroupWeibo(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("content") String content,
			@ProtcolParam("pic") Bitmap pic) throws Exception;

	/**
	 * 发送消息
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param to_uid
	 *            : 接受者uid
	 * @param title
	 *            : 短消息标题
	 * @param content
	 *            : 短消息内容
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_create.php")
	Integer sendMsg(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("to_uid") int to_uid,
			@ProtcolParam("title") String title,
			@ProtcolParam("content") String content) throws Exception;

	/**
	 * 发送微博
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param content
	 *            : 微博内容
	 * @param pic
	 *            : 微博配图
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/add_weibo.php")
	Integer sendWeibo(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("content") String content,
			@ProtcolParam("pic") Bitmap pic) throws Exception;

	/**
	 * 发评论
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param weibo_id
	 *            : 微博id
	 * @param content
	 *            : 评论内容
	 * @param comment_id
	 *            : 评论id
	 * @param have_transfer
	 *            : 是否包含转发
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/add_comments.php")
	Integer sendWeiboReply(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("weibo_id") int weibo_id,
			@ProtcolParam("content") String content,
			@ProtcolParam("comment_id") int comment_id,
			@ProtcolParam("have_transfer") int have_transfer) throws Exception;

	/**
	 * 删除消息
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param ids
	 *            : 消息id
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_del.php")
	Integer setMessageDel(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("message_id") String ids) throws Exception;

	/**
	 * 标记已读消息
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param message_id
	 *            : 消息id
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_read.php")
	Integer setMessageRead(IDataCenterEvent dataCenterEvent,
			HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("message_id") int message_id) throws Exception;

	/**
	 * 转发
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param transpond_id
	 *            : 微博 ID
	 * @param content
	 *            :	转发内容
	 * @param have_comment
	 *            : 同时评论
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/add_transpond.php")
	Integer transmit(IDataCenterEvent dataCenterEvent, HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("transpond_id") int transpond_id,
			@ProtcolParam("content") String content,
			@ProtcolParam("have_comment") int have_comment) throws Exception;

	/**
	 * 获取博客未读取数
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param since_id
	 *            : 最新博客id
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/blog_num.php")
	Integer unreadBlog(IDataCenterEvent dataCenterEvent,
			HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("since_id") int since_id) throws Exception;

	/**
	 * 获取未读消息数
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/message_unread.php")
	Integer unreadMessage(IDataCenterEvent dataCenterEvent,
			HttpMethod method,
			@ProtcolParam("access_token") String access_token) throws Exception;

	/**
	 * 获取未读微博数
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param since_id
	 *            : 最新微博id
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/weibo_num.php")
	Integer unreadWeibo(IDataCenterEvent dataCenterEvent,
			HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("since_id") int since_id) throws Exception;

	/**
	 * 更新用户信息
	 * 
	 * @param dataCenterEvent
	 *            :请求回调
	 * @param method
	 *            :请求方式
	 * @param access_token
	 *            : token值
	 * @param uname
	 *            : 用户名
	 * @param sex
	 *            : 性别
	 * @param province_id
	 *            : 省份
	 * @param city_id
	 *            : 市
	 * @param pic
	 *            : 头像
	 * @throws Exception
	 */
	@Url(url = "http://www.weibo-api.example/api/person/update_user_info.php")
	Integer updateUserInfo(IDataCenterEvent dataCenterEvent,
			HttpMethod method,
			@ProtcolParam("access_token") String access_token,
			@ProtcolParam("uname") String uname,
			@ProtcolParam("sex") int sex,
			@ProtcolParam("province") int province_id,
			@ProtcolParam("city") int city_id, @ProtcolParam("pic") Bitmap pic) throws Exception;

}
