/*
 * Shows one microblog post with its author header and a list that switches between the post's
 * comments and its forwards. From this screen the user can forward, comment, reply to a row, send
 * an activity to the author or delete the post. onCreate reads the launch extras and, for entries
 * opened from a forward (11) or a comment (12), builds a minimal post from that parcel. onStart
 * then shows the text and picture, fetches the full post and loads page 1 of the checked tab. Each
 * network call runs on its own worker thread and reports back through Commenthandler,
 * Forwardinghandler or UserHandler on the main thread, which swap in a new adapter over the shared
 * comment_list_data or forwarding_list_data lists. The fields mMicroblogging, mLoadingDialog,
 * flag, pageIndex and position are read and written by all these paths.
 */
package com.renbelor.microblogging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.adapt.NewForwardingListVewAdapter;
import com.renbelor.adapt.WeiboCommentListViewAdapter;
import com.renbelor.adapt.WeiboForwardingListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.input_interface.CommentActivity;
import com.renbelor.input_interface.ForwardingActivity;
import com.renbelor.input_interface.SendOccaActivity;
import com.renbelor.model.Comment;
import com.renbelor.model.Forwarding;
import com.renbelor.model.Microblogging;
import com.renbelor.model.User;
import com.renbelor.model.WeiboComment;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.CustomAlertDialog;
import com.renbelor.tools.DateUtils;
import com.renbelor.tools.SpannableTool;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*微博正文
 * lv_content 列表中包括评论和转发的内容 
 */
public class MicrobloggingMainBody extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{

	/**
	 * The activity itself, kept so anonymous callbacks, worker threads and the image loader can
	 * reach resources and show Toasts without qualifying this.
	 */
	private Context mContext;
	
	/**
	 * Bottom action bar. onCreate shows it for layout flags 1 and 3 and hides it for 2; with any
	 * other layout flag its visibility is whatever the layout file sets.
	 */
	private RelativeLayout rl_btn_microblogging;  //带关注
	/**
	 * Delete button, wired to onClick in init. Layout flags 1 and 3 hide it, and under any other
	 * layout flag its visibility comes from the layout file.
	 */
	private Button btn_delete_microblogging;   //删除微博

	/**
	 * Shows either comments or forwards. Its adapter is replaced with a new one each time a tab
	 * changes or a load's handler runs, rather than being kept and refreshed.
	 */
	private ListView lv_content;
	/****带关注*****/
	private Button btn_microdlogging_frowarding; // 转发
	private Button btn_microdlogging_comment; // 评论
	private Button btn_microdlogging_occa; // 送活动
	
	private ImageView iv_icon_microblogging;  // 用户头像
	private TextView tv_name;  // 用户名
	private TextView tv_create;  // 位置和性别
	private ImageView iv_picture;  //微博中的图片
	private Button btn_back;
	private RadioGroup rg_btn_microblogging;
	private RadioButton rb_tab_comment;
	private RadioButton rb_tab_forwarding;
	/**
	 * Adapter most recently set on lv_content. loadMore and the load-more click call
	 * notifyDataSetChanged on it, and onScrollStateChanged reads its count.
	 */
	private BaseAdapter adpter;
	/**
	 * Created during field initialisation, which the framework runs on the main thread, so posted
	 * runnables run there. It is used for the two 2000 ms delayed load-more refreshes.
	 */
	private Handler handler = new Handler();
	private TextView btn_loadMore;   //查看更多
	private TextView tv_microblogging;   // 微博内容
	private LinearLayout ll_weibo_transfer_content;  //转发层布局
	private TextView tv_home_weibo_transfer_content;   //转发层内容
	
	/**
	 * Inflated in onCreate with no parent view. Its text view is the label that loadMore and the
	 * click handler set while they wait.
	 */
	private View loadMoreView;   // 查看更多的按钮布局
	private static final int COMMENT_FLAG = 1;  //评论顺序中获得的值
	private static final int FORWARDING_FLAG = 2;  //转发顺序中获得的值
	/**
	 * Says which list the rows belong to, COMMENT_FLAG or FORWARDING_FLAG. The tab listener
	 * changes it only when the chosen tab's count is non-zero, so it can still read COMMENT_FLAG
	 * while the forward tab shows an empty list. The item click listener reads it to pick the list
	 * a tapped row comes from.
	 */
	private int flag = COMMENT_FLAG;  //默认是1
	/**
	 * Post on display. It comes from the launch Intent, is rebuilt from the forward or comment
	 * parcel when object_flag is 11 or 12, and is replaced by the fetched post in the
	 * WHAT_FIRST_WEIBO_SUCCESS case. Tab switches read their counts from whichever object is
	 * current at that moment.
	 */
	private Microblogging mMicroblogging;
	private Comment mComment;
	private Forwarding mForwarding;
	
	private int comment_num = 0; //评论数量
	private int forwarding_num = 0; // 转发数量
	
	/**
	 * Both are updated by onScroll: the number of rows on screen and the index of the last one.
	 * loadMore combines them to get back the index of the first visible row.
	 */
	private int  visibleItemCount;	 // 当前窗口可见项总数 
	private int visibleLastIndex = 0;   //最后的可视项索引  评论最新界面显示的索引
	//评论列表
	private ArrayList<WeiboComment> comment_list_data =new ArrayList<WeiboComment>();
	//转发列表
	private ArrayList<Forwarding> forwarding_list_data =new ArrayList<Forwarding>();
	/**
	 * Row index the handlers scroll to after a load; fresh loads reset it to 0. onStart also
	 * passes it as the first argument to the image loader.
	 */
	private int position =0;
	//评论的活动显示        1 表示微博    2表示群组
	public  static final int HOME_WEIBO =1;
	/**
	 * HOME_WEIBO is the value compared against father_flag and object_type. A 1 there selects the
	 * home-weibo endpoints and any other value the group ones, except in onStart, where only a
	 * father_flag of 4 fetches the group post detail.
	 */
	public static final int GROUP_WEIBO = 2;
	//评论和转发的activity
	private Intent intent;
	//来源类型  1 表示微博    其他表示群组
	private int father_flag ;
	//分页
	private int pageIndex = 1;  //默认是第一页
	
	/**
	 * Progress dialog of the most recent load or delete. Each starter overwrites it, and the
	 * handlers and delete callbacks dismiss whatever it holds when they run. It is created
	 * cancelable, so Back also closes it.
	 */
	private ProgressDialog mLoadingDialog;
	
	//layout_flag   1  表示底层有关注

	public static final 	int   LAYOUT_FLAG_ONE = 1;
	public static final 	int LAYOUT_FLAG_TWO = 2;
	public static final 	int LAYOUT_FLAG_THREE = 3;
	/**
	 * Read from the "layout_flag" extra, default 0. 1 shows the action bar, hides delete and fills
	 * the author header; 2 hides the bar; 3 does what 1 does and also hides the send-activity
	 * button.
	 */
	private int layout_flag = 0 ;
	
	private int object_type = 0;   // 删除微博的类型   1普通微博    其他为群组微博
	
	/**
	 * With either value, onCreate replaces the Intent's post with one built from that parcel.
	 * onStart then shows the parcel's text above a transfer layer and fetches the real post by id.
	 */
	private int object_flag = 0;   // 11 从转发进入    12 从评论进入
	
	/**
	 * Author profile written by parserCurUser on a getUserInfo worker thread. UserHandler reads it
	 * only after the success message that follows the write, so it is set by the time that handler
	 * runs.
	 */
	private User user;
	//消息表示
	//保存微博
	private static final int WHAT_SAVE_WEIBO_SUCCESS = 0;
	//取消收藏 赞
	private static final int WHAT_CANCEL_WEIBO_SUCCESS = 1;
	//发微博失败
	private static final int WHAT_WEIBO_FAIL = 2;
	//微博列表查询
	private static final int WHAT_WEIBO_DETAIL_SUCCESS = 3;
	
	/**
	 * These codes are shared by Commenthandler and Forwardinghandler. The loads in this class send
	 * only DETAIL_SUCCESS, DETAIL_FAIL and FIRST_WEIBO_SUCCESS, and UserHandler acts on any
	 * message without checking its code.
	 */
	private static final int WHAT_WEIBO_DETAIL_FAIL = 4;

	//获取微博详情成功
	private static final int WHAT_FIRST_WEIBO_SUCCESS = 5;

	//微博删除 成功
	private static final int WHAT_WEIBO_DEL_SUCCESS = 6;
	//用户详细信息
	private static final int WHAT_USERDETAIL_SUCCESS = 7;
	
	//显示异步的图片
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	/**
	 * Reads the launch extras and looks up the views before anything uses them. init must run
	 * before the layout branches below, which touch buttons that init stores. The only request
	 * started here is the author profile; the post detail and list loads wait for onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microblogging_main_body);
		mContext = this;
		// Missing extras read as 0. A layout_flag or object_flag of 0 takes none of the branches
		// below, and a father_flag of 0 sends later list loads to the group endpoints.
		layout_flag =  getIntent().getIntExtra("layout_flag",0);
		object_type = getIntent().getIntExtra("object_type",0);
		father_flag = getIntent().getIntExtra("flag", 0);
		object_flag = getIntent().getIntExtra("object_flag", 0);
		// Read before the object_flag branches, which discard it and build a new post for values
		// 11 and 12.
		mMicroblogging = (Microblogging)getIntent().getParcelableExtra("microblogging");
		init();
		
		// Forward entry: the post to show is the forwarded one, so its id is the forward's
		// transpond id and its author is the forward's user. Counts arrive only when
		// getWeiboDetail's result replaces this object.
		if(object_flag == 11){   //转发
			mForwarding = (Forwarding)getIntent().getParcelableExtra("forwarding");
			mMicroblogging = new Microblogging();
			mMicroblogging.setUser(mForwarding.getUser());
			mMicroblogging.setWeibo_id(mForwarding.getTranspond_id());
		
		}
		else if(object_flag == 12){   //评论
			// Comment entry: only the commenter's id, picture and name are copied into the author,
			// and the post id comes from the comment.
			mComment = (Comment)getIntent().getParcelableExtra("comment");
			mMicroblogging = new Microblogging();
			User user = new User();
			user.setUid(mComment.getCommentUserId());
			user.setBitPic(mComment.getBitPic());
			user.setUserName(mComment.getCommentUname());
			mMicroblogging.setUser(user);
			mMicroblogging.setWeibo_id(mComment.getWeiboId());
		}
		//微博带关注
		if(layout_flag == LAYOUT_FLAG_ONE){
			// Layout 1: the bar is shown, delete is hidden and the header is filled from the
			// current post. getUserInfo then refreshes it, and UserHandler overwrites the avatar,
			// name and location line once the profile arrives.
			rl_btn_microblogging = (RelativeLayout) findViewById(R.id.rl_btn_microblogging);  
			rl_btn_microblogging.setVisibility(View.VISIBLE);
			btn_delete_microblogging.setVisibility(View.GONE);
			// With no post, the header keeps the texts and image the layout gives it.
			if(mMicroblogging != null){
				//用户信息
				getUserInfo(mMicroblogging.getUser().getUid());
				String uface = mMicroblogging.getUser().getPicUrl();
				setFaceImager(mContext,uface,iv_icon_microblogging);
				tv_name.setText(mMicroblogging.getUser().getUserName());
				System.out.println("mMicroblogging.getUser()=="+mMicroblogging.getUser().getSex());
				tv_create.setText(mMicroblogging.getUser().getLocation()+" "+mMicroblogging.getUser().getSexStr());
			}
		}
		//微博不带关注
		else if(layout_flag == LAYOUT_FLAG_TWO){
			rl_btn_microblogging = (RelativeLayout) findViewById(R.id.rl_btn_microblogging);  
			rl_btn_microblogging.setVisibility(View.GONE);
		}
		//带关注  不显示送活动
		else if(layout_flag == LAYOUT_FLAG_THREE){
			rl_btn_microblogging = (RelativeLayout) findViewById(R.id.rl_btn_microblogging);  
			rl_btn_microblogging.setVisibility(View.VISIBLE);
			// Layout 3 hides send-activity and delete, then fills the header as layout 1 does,
			// including the profile refresh.
			btn_microdlogging_occa.setVisibility(View.GONE);
			btn_delete_microblogging.setVisibility(View.GONE);
			getUserInfo(mMicroblogging.getUser().getUid());
			String uface = mMicroblogging.getUser().getPicUrl();
			setFaceImager(mContext,uface,iv_icon_microblogging);
			tv_name.setText(mMicroblogging.getUser().getUserName());
			tv_create.setText(mMicroblogging.getUser().getLocation()+" "+mMicroblogging.getUser().getSexStr());
		}
		
		System.out.println("bitmap="+mMicroblogging.getBitPic());
		System.out.println("user="+mMicroblogging.getUser().getUserName());
		// Copies of the counts taken at creation. The tab labels and the tab listener read the
		// counts from mMicroblogging instead.
		comment_num = mMicroblogging.getComment();
		forwarding_num = mMicroblogging.getTranspond();
		
		// 查看更多
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_loadMore = (TextView) loadMoreView.findViewById(R.id.btn_loadMore);
		btn_loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_loadMore.setText("正在加载中...");
              // The runnable runs on the main thread through handler, so it may touch adpter and
              // the label. It fetches nothing, so it only redraws rows the list already holds.
              handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						adpter.notifyDataSetChanged();
						 btn_loadMore.setText("查看更多...");
					}
				}, 2000);
			}
		});
		
	}
	/********************************************************1. init()**********************************************************/
	/*
	 * 初始化
	 */
	private void init() {
		// Looks up every view and registers this activity as click listener for back, forward,
		// comment, send-activity and delete. It must run after setContentView, since findViewById
		// searches the content view, and before any field it fills is read.
		ll_weibo_transfer_content = (LinearLayout) findViewById(R.id.ll_weibo_transfer_content);
		tv_home_weibo_transfer_content = (TextView) findViewById(R.id.tv_home_weibo_transfer_content);
		
		btn_delete_microblogging  = (Button) findViewById(R.id.btn_delete_microblogging);
		btn_delete_microblogging.setOnClickListener(this);
		iv_icon_microblogging = (ImageView) findViewById(R.id.iv_icon_microblogging);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_create = (TextView) findViewById(R.id.tv_create);
		btn_microdlogging_frowarding = (Button) findViewById(R.id.btn_microdlogging_frowarding);
		btn_microdlogging_frowarding.setOnClickListener(this);
		btn_microdlogging_comment = (Button) findViewById(R.id.btn_microdlogging_comment);
		btn_microdlogging_comment.setOnClickListener(this);
		btn_microdlogging_occa = (Button) findViewById(R.id.btn_microdlogging_occa);
		btn_microdlogging_occa.setOnClickListener(this);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		btn_back = (Button) findViewById(R.id.btn_microblogging_back);
		btn_back.setOnClickListener(this);
		tv_microblogging = (TextView) findViewById(R.id.tv_microblogging);
		rg_btn_microblogging = (RadioGroup) findViewById(R.id.rg_btn_microblogging);
		rb_tab_comment = (RadioButton) findViewById(R.id.rb_tab_comment);
		rb_tab_forwarding = (RadioButton) findViewById(R.id.rb_tab_forwarding);
		lv_content = (ListView) findViewById(R.id.lv_content);
		rl_btn_microblogging = (RelativeLayout) findViewById(R.id.rl_btn_microblogging);
		
		
		// Switching tabs restarts the chosen list from page 1 (isUpdate false) when the post
		// reports a non-zero count; otherwise it empties the list without a request. The adapter
		// set here shows the list as it stands, already emptied by the load starter, and the
		// handler swaps in another adapter when the reply arrives.
		rg_btn_microblogging.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb_tab_comment.getId()) {
					 System.out.println("评论");
					// 评论
					 //如果评论大于0 那么从服务器获取数据
					 if(mMicroblogging.getComment() != 0 ){
						 flag = COMMENT_FLAG;
						 //微博
						 if(father_flag == HOME_WEIBO){
							 getCommentWeibo(false,mMicroblogging.getWeibo_id());
						 }
						 //群组
						 else{
							 getCommentGroup(false);
						 }
						 // The new adapter wraps the same list object the load fills later on the
						 // main thread, so arriving rows land in a list this adapter already
						 // points at.
						 adpter = new WeiboCommentListViewAdapter(MicrobloggingMainBody.this, comment_list_data);
						 lv_content.setAdapter(adpter);
						 lv_content.invalidate();
					 }
					 //如果评论数量为0 那么清空数据
					 else{
						 comment_list_data.clear();
						 adpter = new WeiboCommentListViewAdapter(MicrobloggingMainBody.this, comment_list_data);
						 lv_content.setAdapter(adpter);
						 lv_content.invalidate();
					 }
	
				} 
				else if (checkedId == rb_tab_forwarding.getId()) {
					 System.out.println("转发");
					//转发
					 if(mMicroblogging.getTranspond() != 0 ){
						 flag = FORWARDING_FLAG;
						 //微博
						 if(father_flag == HOME_WEIBO){
							 getTransferWeibo(false);
						 }
						 //群组
						 else{
							 getTransferGroup(false);
						 }
						 adpter = new NewForwardingListVewAdapter(MicrobloggingMainBody.this, forwarding_list_data);
						 lv_content.setAdapter(adpter);
						 lv_content.invalidate();
					 }
					//如果转发数量为0 那么清空数据
					 else{
						 forwarding_list_data.clear();
						 adpter = new NewForwardingListVewAdapter(MicrobloggingMainBody.this, forwarding_list_data);
						 lv_content.setAdapter(adpter);
						 lv_content.invalidate();
					 }
				}
			}
		});
		
	
		
		//评论或者转发  点击后 跳转到回复评论的页面
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// A tapped row opens CommentActivity as a reply (flag 2), passing the row's id, text
			// and author name from the list that flag names. The tapped position is used directly
			// as an index into that list.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				//评论
				if(flag == COMMENT_FLAG){
					Intent intent = new Intent(MicrobloggingMainBody.this,CommentActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("microblogging", mMicroblogging);
					//评论ID
					intent.putExtra("comment_id", comment_list_data.get(position).getComment_id());
					//评论内容
					intent.putExtra("comment_content", comment_list_data.get(position).getContent());
					//评论人名字
					intent.putExtra("comment_name", comment_list_data.get(position).getmUser().getUserName());
					intent.putExtra("title", mContext.getResources().getString(R.string.reply_comment_title));
					startActivity(intent);
				}
				//转发
				else if(flag == FORWARDING_FLAG){
					Intent intent = new Intent(MicrobloggingMainBody.this,CommentActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("microblogging", mMicroblogging);
					//转发ID
					intent.putExtra("comment_id", forwarding_list_data.get(position).getId());
					//转发内容
					intent.putExtra("comment_content", forwarding_list_data.get(position).getText());
					//转发人名字
					intent.putExtra("comment_name", forwarding_list_data.get(position).getUser().getUserName());
					intent.putExtra("title", mContext.getResources().getString(R.string.reply_comment_title));
				
					startActivity(intent);
				}
				
				System.out.println("view.getId()="+view.getId());
			
			}
		});
	
		
		
	}
	
	
	/**
	 * 显示微博内容  并加载评论或转发列表
	 */
	@Override
	protected void onStart() {
		// Runs on every return to the screen, not only the first start. Each visit redraws the
		// text, refetches the post detail when its source type allows, and reloads page 1 of the
		// list that flag selects.
		super.onStart();
   
     // Forward entry: text and picture come from the forward parcel, the transfer layer shows its
     // reply content, and the real post is fetched by the forwarded id set in onCreate.
     if(object_flag == 11){
			tv_microblogging.setText(SpannableTool.txtToImg(mForwarding.getText(), mContext));
			// The picture is shown only when both the thumbnail and the middle-size URL are
			// non-empty; if either is empty, the image view keeps the visibility it had.
			if(!TextUtils.isEmpty(mForwarding.getThumburl())&&!TextUtils.isEmpty(mForwarding.getThumbmiddleurl())){
				  iv_picture.setVisibility(View.VISIBLE);
				  System.out.println("加载图片");
				    // 开启线程去缓存图片
					asyncImageLoader.loadContentImage(position, mForwarding.getThumburl(),mForwarding.getThumbmiddleurl(), iv_picture);
			}
			ll_weibo_transfer_content.setVisibility(View.VISIBLE);
			tv_home_weibo_transfer_content.setText(mForwarding.getReplyContent());
			//获取微博详情
			getWeiboDetail(mMicroblogging.getWeibo_id(),true);
		}else if(object_flag == 12){
			// Comment entry: it shows no picture, only the comment text and its reply content.
			tv_microblogging.setText(SpannableTool.txtToImg(mComment.getContent(), mContext));
			ll_weibo_transfer_content.setVisibility(View.VISIBLE);
			tv_home_weibo_transfer_content.setText(mComment.getReplyContent());
			//获取微博详情
			getWeiboDetail(mMicroblogging.getWeibo_id(),true);
		}else{
		    // Direct entry: shows the Intent's post and its picture under the same two-URL rule,
		    // then refreshes the post according to its source type.
		    tv_microblogging.setText(SpannableTool.txtToImg(mMicroblogging.getText(), mContext));
			//如果包含图片
			if(!TextUtils.isEmpty(mMicroblogging.getThumburl())&&!TextUtils.isEmpty(mMicroblogging.getThumbmiddleurl())){
				  iv_picture.setVisibility(View.VISIBLE);
				  System.out.println("加载图片");
				    // 开启线程去缓存图片
					asyncImageLoader.loadContentImage(position, mMicroblogging.getThumburl(),mMicroblogging.getThumbmiddleurl(), iv_picture);
			}
			
			//微博
			if(father_flag == HOME_WEIBO){
				System.out.println("微博");
				//获取微博详情
				getWeiboDetail(mMicroblogging.getWeibo_id(),true);
			}else if(father_flag == 4){
				System.out.println("群组微博");
				//获取微博详情
				getGroupWeiboDetail(mMicroblogging.getWeibo_id(),true);
				System.out.println("评论数量="+mMicroblogging.getComment());
			
			}
		}
     
      
      // The labels show the counts that the current mMicroblogging holds right now. The handlers
      // call this again once fresher counts arrive.
      initBtnText();
		// 默认是评论列表
		if(flag == COMMENT_FLAG){
			// If this changes the checked button, the group's listener also fires and, with a
			// non-zero count, starts its own load of page 1; the load here is then left out.
			boolean listenerLoads = !rb_tab_comment.isChecked() && mMicroblogging.getComment() != 0;
			// For example, on a later visit with the comment tab already checked, isChecked is
			// true, listenerLoads is false and the load below runs. If the forward tab is checked
			// and the post has 3 comments, listenerLoads is true and only the listener loads.
			rb_tab_comment.setChecked(true);
			//微博
			 if(!listenerLoads && father_flag == HOME_WEIBO){
				 //获取评论列表  
				 getCommentWeibo(false,mMicroblogging.getWeibo_id());
			 }
			 //群组
			 else if(!listenerLoads){
				 getCommentGroup(false);
			 }
		}
		//转发列表
		else if(flag == FORWARDING_FLAG){
			// Same check for forwards. flag reaches FORWARDING_FLAG only through the tab listener,
			// so this branch runs on a visit after the forward tab was chosen with a non-zero
			// count.
			boolean listenerLoads = !rb_tab_forwarding.isChecked() && mMicroblogging.getTranspond() != 0;
			rb_tab_forwarding.setChecked(true);
			//微博
			 if(!listenerLoads && father_flag == HOME_WEIBO){
				 getTransferWeibo(false);
			 }
			 //群组
			 else if(!listenerLoads){
				 getTransferGroup(false);
			 }
		}
	
		// Sets the comment adapter whichever tab is checked. The pending load's handler later
		// replaces it with the adapter for its own list.
		adpter = new WeiboCommentListViewAdapter(MicrobloggingMainBody.this, comment_list_data);
		 lv_content.setAdapter(adpter);
		
		
	}
	
	 /**
	  * Records the window of visible rows. For example, first visible 3 with 5 rows on screen
	  * gives visibleLastIndex 3 + 5 - 1 = 7.
	  */
	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem, 
			    int visibleItemCount, int totalItemCount)

			    {
					this.visibleItemCount = visibleItemCount;  
					visibleLastIndex = firstVisibleItem + visibleItemCount -1;
			    }

			@SuppressWarnings("unused")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    int itemsLastIndex = adpter.getCount()-1;	//数据集的最后一项的索引
			    int lastIndex = itemsLastIndex + 1;    //加上底部的loadMoreView项 

			}
	
	/**
	 * Dispatches on the view id of the buttons that init registered. Forward and comment pass
	 * father_flag to their editors. The comment editor gets the plain comment title, while a row
	 * tap in the list sends the reply title instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_microblogging_back:
			finish();
			break;
		case R.id.btn_microdlogging_frowarding:  //转发
			    intent = new Intent(MicrobloggingMainBody.this,ForwardingActivity.class);
			    intent.putExtra("flag", father_flag);
			    intent.putExtra("microblogging", mMicroblogging);
			    startActivity(intent);
			break;
		case R.id.btn_microdlogging_comment:  //评论
			    intent = new Intent(MicrobloggingMainBody.this,CommentActivity.class);
			    intent.putExtra("microblogging", mMicroblogging);
			    intent.putExtra("flag", father_flag);
			    intent.putExtra("title", mContext.getResources().getString(R.string.comment_title));
			    startActivity(intent);
			break;
		case R.id.btn_microdlogging_occa:   //送活动
		    intent = new Intent(MicrobloggingMainBody.this,SendOccaActivity.class);
		    intent.putExtra("user", mMicroblogging.getUser());
		    startActivity(intent);
		break;
		
		// Deletion first asks for confirmation in a dialog; no request is sent until the user
		// confirms.
		case R.id.btn_delete_microblogging:  //删除微博
			deleteMicrobloggingDialog();
	    break;
		default:
			break;
		}
	}
	/**
	 * 
	 * @Description 按钮加转发和评论的数量
	 */
	private void initBtnText(){
		// For example, 3 comments and 0 forwards give the labels "评论(3)" and "转发(0)".
		rb_tab_comment.setText("评论("+mMicroblogging.getComment()+")");
		rb_tab_forwarding.setText("转发("+mMicroblogging.getTranspond()+")");
		
	}
	/**
	 * 
	 * @param  view
	 * @Description 加载更多
	 */
	public void loadMore(View view) {
		// Public with a single View parameter, the signature that an android:onClick layout
		// attribute expects. It fetches nothing: after 2000 ms it redraws the current adapter and
		// selects the first row that was visible, for example last index 7 with 5 visible rows
		// selects 7 - 5 + 1 = 3. The label keeps its loading text afterwards.
		btn_loadMore.setText("loading.....");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adpter.notifyDataSetChanged();
				lv_content.setSelection(visibleLastIndex - visibleItemCount + 1);
			}
		}, 2000);
	}
	/*
	 * 删除微博 提示
	 */
	private void deleteMicrobloggingDialog() {
		// Confirming picks the endpoint by object_type: 1 deletes a home weibo by the current post
		// id, and any other value deletes a group weibo. Both buttons cancel the dialog first.
		new CustomAlertDialog.Builder(this).setTitle("删除微博").setMessage("确认删除此条微博？").setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(object_type == HOME_WEIBO){
					System.out.println("删除微博");
					deleteMicroblogging(mMicroblogging.getWeibo_id());
				}
				else{
					System.out.println("删除群组微博");
					deleteGroupWeibo();
				}
				
			}
		}).setnegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
		
	}
	   /**
		 * 删除微博
		 * 
		 * @param weibo_id
		 */
		private void deleteMicroblogging(final int weibo_id) {
			// Shows a cancelable progress dialog, then sends the delete request on a new thread.
			// Success needs code 200, a "result" object and a "success" text equal to "ok" after
			// trimming; that closes the screen, while any other text shows a failure toast and
			// stays. A reply without code 200 or a result leaves the dialog showing.
			Resources resources = mContext.getResources();
			mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.deleter_data), true, true);
			mLoadingDialog.show();
			// 开启线程
			new Thread() {
				 @Override
				public void run() {
					super.run();
					// Looper.prepare gives this worker thread a message queue, which a non-main
					// thread needs before it can create a Toast or Handler, as the callbacks do if
					// they run on this thread.
					Looper.prepare();
					try {
						HttpManager.getDataCenter().deleterWeibo(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(String jsonStr) {
								try {
									JSONObject result = new JSONObject(jsonStr);
									if(result.getInt("code") == 200 && result.has("result")){
										String str = result.getJSONObject("result").getString("success");
										System.out.println("string="+str);
										mLoadingDialog.cancel();
										if(str.trim().equals("ok")){
											Toast.makeText(mContext, "删除本微博成功", Toast.LENGTH_LONG).show();
											finish();
										}
										else{
											Toast.makeText(mContext, "删除本微博失败，请重新删除", Toast.LENGTH_LONG).show();
										}
									}
								} catch (JSONException e) {
									mLoadingDialog.dismiss();
									 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}

							@Override
							public void onDataRequestFail(int errorCode, String jsonStr) {
								mLoadingDialog.dismiss();
								 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
							}
						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), weibo_id);
					} catch (Exception e) {
						mLoadingDialog.dismiss();
						 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Calling quitSafely before loop makes loop handle only the messages already
					// due and then return, so the thread ends instead of waiting on its queue. The
					// other workers in this class end the same way.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
		
		/**
		 * 
		 * @Description 获取评论列表  微博
		 */
		private void getCommentWeibo(final boolean isUpdate,final int _weibo_id) {
			// Loads one page of 16 comments for a home weibo. With isUpdate false it restarts at
			// page 1 and empties the list at once, so the adapter shows no rows while the request
			// runs. The reply is parsed on the main thread, and Commenthandler then shows the
			// list. Parse errors, failed requests and thrown exceptions all send
			// WHAT_WEIBO_DETAIL_FAIL; a reply without code 200 and a result sends no message.
			Resources resources = mContext.getResources();
			mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.connect_update), true, true);
			mLoadingDialog.show();
			if (isUpdate == false) {
				pageIndex = 1;
				position = 0 ;
				comment_list_data.clear();
			}
			// 开启线程
			new Thread() {
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					try {
						// pageIndex is passed by value when the worker makes this call, so
						// changing it afterwards does not alter a request already sent.
						HttpManager.getDataCenter().getCommentsByWeiboId(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(final String jsonStr) {
								// The list the shown adapter reads is filled on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										System.out.println("评论列表"+jsonStr);
										try {
											JSONObject result = new JSONObject(jsonStr);
											if (result.getInt("code") == 200 && result.has("result")) {
												// A fresh load's answer replaces the rows, so an earlier load's late answer
												// adds none twice.
												if (isUpdate == false) {
													comment_list_data.clear();
												}
												JSONObject jsonResult = result.getJSONObject("result");
												//获取对应的json数组
												if(jsonResult.has("comment")){
													// A result without a "comment" array still ends in
													// the success message and shows an empty list.
													JSONArray commentArray = jsonResult.getJSONArray("comment");
													for (int i = 0; i < commentArray.length(); i++) {
														JSONObject jsonComment = commentArray.optJSONObject(i);
														WeiboComment commentWeibo = new WeiboComment();
														// ctime is passed through DateUtils.getFormateData
														// before it is stored. The opt calls give "" or 0
														// for missing keys instead of throwing.
														commentWeibo.setCtime(DateUtils.getFormateData(jsonComment.optString("ctime")));
														commentWeibo.setComment_id(jsonComment.optInt("comment_id"));
														commentWeibo.setContent(jsonComment.optString("content"));
														//user
														if(jsonComment.has("user")){
															 JSONObject jsonUser = jsonComment.getJSONObject("user");
															 User user = new User();
															 user.setUid(jsonUser.optInt("uid"));
															 user.setUserName(jsonUser.optString("uname"));
															 user.setPicUrl(jsonUser.optString("uface"));
															 user.setLocation(jsonUser.optString("location"));
															 commentWeibo.setmUser(user);
														}
														comment_list_data.add(commentWeibo);
													}
												}
												// Sent from the main thread to a main-thread
												// handler, so the adapter swap runs after this parse
												// has finished.
												Commenthandler.sendEmptyMessage(WHAT_WEIBO_DETAIL_SUCCESS);
											}
										} catch (JSONException e) {
											 Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
											 Commenthandler.sendMessage(msg);
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onDataRequestFail(int errorCode, String jsonStr) {
								Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
								Commenthandler.sendMessage(msg);
							}
						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(),_weibo_id, pageIndex, 16);

					} catch (Exception e) {
						 Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
						 Commenthandler.sendMessage(msg);
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
		
		/**
		 * 
		 * @Description 获取转发列表     微博
		 */
		private void getTransferWeibo(final boolean isUpdate) {
			// Same flow as getCommentWeibo, for the forwards of the current post, with two
			// differences: "result" itself is the array, and created_at is stored unformatted.
			// Replies go to Forwardinghandler.
			Resources resources = mContext.getResources();
			mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.connect_update), true, true);
			mLoadingDialog.show();
			if (isUpdate == false) {
				pageIndex = 1;
				position = 0 ;
				forwarding_list_data.clear();
			}
			// 开启线程
			new Thread() {
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					try {
						HttpManager.getDataCenter().getTransferByWeiboId(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(final String jsonStr) {
								// The list the shown adapter reads is filled on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											JSONObject result = new JSONObject(jsonStr);
											if (result.getInt("code") == 200 && result.has("result")) {
												// A fresh load's answer replaces the rows, so an earlier load's late answer
												// adds none twice.
												if (isUpdate == false) {
													forwarding_list_data.clear();
												}
												// getJSONArray throws a JSONException when result is
												// not an array, which ends in the fail toast.
												JSONArray commentArray = result.getJSONArray("result");
												for (int i = 0; i < commentArray.length(); i++) {
													JSONObject jsonComment = commentArray.optJSONObject(i);
													Forwarding commentWeibo = new Forwarding();
													commentWeibo.setCreateTime(jsonComment.optString("created_at"));
													commentWeibo.setId(jsonComment.optInt("transpond_id"));
													commentWeibo.setText(jsonComment.optString("text"));
													//user
													if(jsonComment.has("user")){
														 JSONObject jsonUser = jsonComment.getJSONObject("user");
														 User user = new User();
														 user.setUid(jsonUser.optInt("uid"));
														 user.setUserName(jsonUser.optString("uname"));
														 user.setPicUrl(jsonUser.optString("uface"));
														 user.setLocation(jsonUser.optString("location"));
														 commentWeibo.setUser(user);
													}
													forwarding_list_data.add(commentWeibo);
												}
												Forwardinghandler.sendEmptyMessage(WHAT_WEIBO_DETAIL_SUCCESS);
											}
										} catch (JSONException e) {
											 Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
											 Forwardinghandler.sendMessage(msg);
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onDataRequestFail(int errorCode, String jsonStr) {
								Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
								Forwardinghandler.sendMessage(msg);
							}
						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), mMicroblogging.getWeibo_id(), pageIndex, 16);

					} catch (Exception e) {
						 Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
						 Forwardinghandler.sendMessage(msg);
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
		
		/**
		 * Fills the header from the profile that parserCurUser stored in user. It runs on the main
		 * thread because it is created during field initialisation.
		 */
		Handler UserHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				setFaceImager(mContext,user.getPicUrl(),iv_icon_microblogging);
				tv_name.setText(user.getUserName());
				// optString turns a JSON null into the text "null", so that text stands for an
				// unknown location. In that case a fixed default location is shown, followed by
				// the sex.
				if (!user.getLocation().equals("null")) {
					tv_create.setText(user.getLocation()+" "+user.getSexStr());
				}else{
					tv_create.setText("福建  福州市 "+user.getSexStr());
				}
			};
		};
		
		/**
		 * 
		 * @Description 获取评论列表  群组
		 */
		private void getCommentGroup(final boolean isUpdate) {
			// Group version of getCommentWeibo: same reset, page size, parsing and handler, but it
			// calls the group endpoint with the id read from mMicroblogging when the request is
			// made.
			Resources resources = mContext.getResources();
			mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.connect_update), true, true);
			mLoadingDialog.show();
			if (isUpdate == false) {
				pageIndex = 1;
				position = 0 ;
				comment_list_data.clear();
			}
			// 开启线程
			new Thread() {
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					try {
						HttpManager.getDataCenter().getCommentsByGroupId(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(final String jsonStr) {
								// The list the shown adapter reads is filled on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										System.out.println("评论列表"+jsonStr);
										try {
											JSONObject result = new JSONObject(jsonStr);
											if (result.getInt("code") == 200 && result.has("result")) {
												// A fresh load's answer replaces the rows, so an earlier load's late answer
												// adds none twice.
												if (isUpdate == false) {
													comment_list_data.clear();
												}
												JSONObject jsonResult = result.getJSONObject("result");
												//获取对应的json数组
												if(jsonResult.has("comment")){
													JSONArray commentArray = jsonResult.getJSONArray("comment");
													for (int i = 0; i < commentArray.length(); i++) {
														JSONObject jsonComment = commentArray.optJSONObject(i);
														WeiboComment commentWeibo = new WeiboComment();
														commentWeibo.setCtime(DateUtils.getFormateData(jsonComment.optString("ctime")));
														commentWeibo.setComment_id(jsonComment.optInt("comment_id"));
														commentWeibo.setContent(jsonComment.optString("content"));
														//user
														if(jsonComment.has("user")){
															 JSONObject jsonUser = jsonComment.getJSONObject("user");
															 User user = new User();
															 user.setUid(jsonUser.optInt("uid"));
															 user.setUserName(jsonUser.optString("uname"));
															 user.setPicUrl(jsonUser.optString("uface"));
															 user.setLocation(jsonUser.optString("location"));
															 commentWeibo.setmUser(user);
														}
														comment_list_data.add(commentWeibo);
													}
												}
												Commenthandler.sendEmptyMessage(WHAT_WEIBO_DETAIL_SUCCESS);
											}
										} catch (JSONException e) {
											 Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
											 Commenthandler.sendMessage(msg);
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onDataRequestFail(int errorCode, String jsonStr) {
								Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
								Commenthandler.sendMessage(msg);
							}
						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(),mMicroblogging.getWeibo_id(),
						                    pageIndex, 16);

					} catch (Exception e) {
						 Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
						 Commenthandler.sendMessage(msg);
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
		
		/**
		 * 
		 * @Description 获取转发列表     群组
		 */
		private void getTransferGroup(final boolean isUpdate) {
			
			// Group version of getTransferWeibo: it calls the group forward endpoint with the same
			// page handling, parsing and handler.
			Resources resources = mContext.getResources();
			mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.connect_update), true, true);
			mLoadingDialog.show();
			if (isUpdate == false) {
				pageIndex = 1;
				position = 0 ;
				forwarding_list_data.clear();
			}
			// 开启线程
			new Thread() {
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					try {
						HttpManager.getDataCenter().getTransferByGroupId(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(final String jsonStr) {
								// The list the shown adapter reads is filled on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											JSONObject result = new JSONObject(jsonStr);
											if (result.getInt("code") == 200 && result.has("result")) {
												// A fresh load's answer replaces the rows, so an earlier load's late answer
												// adds none twice.
												if (isUpdate == false) {
													forwarding_list_data.clear();
												}
												JSONArray commentArray = result.getJSONArray("result");
												for (int i = 0; i < commentArray.length(); i++) {
													JSONObject jsonComment = commentArray.optJSONObject(i);
													Forwarding commentWeibo = new Forwarding();
													commentWeibo.setCreateTime(jsonComment.optString("created_at"));
													commentWeibo.setId(jsonComment.optInt("transpond_id"));
													commentWeibo.setText(jsonComment.optString("text"));
													//user
													if(jsonComment.has("user")){
														 JSONObject jsonUser = jsonComment.getJSONObject("user");
														 User user = new User();
														 user.setUid(jsonUser.optInt("uid"));
														 user.setUserName(jsonUser.optString("uname"));
														 user.setPicUrl(jsonUser.optString("uface"));
														 user.setLocation(jsonUser.optString("location"));
														 commentWeibo.setUser(user);
													}
													forwarding_list_data.add(commentWeibo);
												}
												Forwardinghandler.sendEmptyMessage(WHAT_WEIBO_DETAIL_SUCCESS);
											}
										} catch (JSONException e) {
											 Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
											 Forwardinghandler.sendMessage(msg);
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onDataRequestFail(int errorCode, String jsonStr) {
								Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
								Forwardinghandler.sendMessage(msg);
							}
						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), mMicroblogging.getWeibo_id(), pageIndex, 16);

					} catch (Exception e) {
						 Message msg = Forwardinghandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
						 Forwardinghandler.sendMessage(msg);
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
		
		
		//评论Handler
				Handler Commenthandler = new Handler() {
					// Main-thread handler for comment loads and for both post-detail fetches. On
					// success it sets a fresh comment adapter, scrolls to position and calls
					// CommonUtils.setListViewHeightBasedOnChildren on the list; on failure it
					// closes the dialog and toasts msg.obj as a string.
					@Override
					public void handleMessage(Message msg) {
						// Every case except default dismisses mLoadingDialog, so it must already
						// be non-null when any of these messages arrives.
						switch (msg.what) {

						// 保存微博成功
						case WHAT_SAVE_WEIBO_SUCCESS:
							mLoadingDialog.dismiss();
							break;

						// 取消收藏成功
						case WHAT_CANCEL_WEIBO_SUCCESS:
							mLoadingDialog.dismiss();
							break;
						// 保存微博失败
						case WHAT_WEIBO_FAIL:
							mLoadingDialog.dismiss();
							 Toast.makeText(mContext,(String)msg.obj,Toast.LENGTH_SHORT).show();
							break;
							
						//微博详情
						case WHAT_WEIBO_DETAIL_SUCCESS:
							mLoadingDialog.dismiss();
							adpter = new WeiboCommentListViewAdapter(MicrobloggingMainBody.this, comment_list_data);
							lv_content.setAdapter(adpter);
							lv_content.setSelection(position);
							CommonUtils.setListViewHeightBasedOnChildren(lv_content);
						    initBtnText();
							break;
							 
						case WHAT_WEIBO_DETAIL_FAIL:
							mLoadingDialog.dismiss();
							 Toast.makeText(mContext,(String)msg.obj,Toast.LENGTH_SHORT).show();
							break;
							
							case WHAT_FIRST_WEIBO_SUCCESS:
								// The fetched post replaces the one shown. The current adapter is
								// set again and the labels are rebuilt from the new counts, but
								// the rows are not reloaded, even if the counts changed.
								mMicroblogging = (Microblogging) msg.obj;
								mLoadingDialog.dismiss();
								lv_content.setAdapter(adpter);
								lv_content.setSelection(position);
								initBtnText();
								   
								break;
							
						case WHAT_WEIBO_DEL_SUCCESS:
							
							mLoadingDialog.dismiss();
							
							break;
							default:
								break;

						}
					}
				};
				
				//转发Handler
						Handler Forwardinghandler = new Handler() {
							// Forward-list counterpart of Commenthandler. On success it sets a
							// WeiboForwardingListViewAdapter over forwarding_list_data, with the
							// same scroll, height and label steps. Its FIRST case only closes the
							// dialog and refreshes the labels, without replacing mMicroblogging.
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {

								// 保存微博成功
								case WHAT_SAVE_WEIBO_SUCCESS:
									mLoadingDialog.dismiss();
									break;

								// 取消收藏成功
								case WHAT_CANCEL_WEIBO_SUCCESS:
									mLoadingDialog.dismiss();
									break;
								// 保存微博失败
								case WHAT_WEIBO_FAIL:
									mLoadingDialog.dismiss();
									 Toast.makeText(mContext,(String)msg.obj,Toast.LENGTH_SHORT).show();
									break;
									
								//微博详情
								case WHAT_WEIBO_DETAIL_SUCCESS:
									mLoadingDialog.dismiss();
									adpter = new WeiboForwardingListViewAdapter(MicrobloggingMainBody.this, forwarding_list_data);
									lv_content.setAdapter(adpter);
									lv_content.setSelection(position);
									CommonUtils.setListViewHeightBasedOnChildren(lv_content);
								    initBtnText();
									break;
									 
								case WHAT_WEIBO_DETAIL_FAIL:
									mLoadingDialog.dismiss();
									 Toast.makeText(mContext,(String)msg.obj,Toast.LENGTH_SHORT).show();
									break;
									
									case WHAT_FIRST_WEIBO_SUCCESS:
										mLoadingDialog.dismiss();
										initBtnText();
										   
									break;
									
								case WHAT_WEIBO_DEL_SUCCESS:
									
									mLoadingDialog.dismiss();
									
									break;
									default:
										break;

								}
							}
						};

						/**
						 * 删除群组微博
						 */
						private void deleteGroupWeibo() {
							// Same result handling as deleteMicroblogging, but it calls the group
							// delete endpoint with the current post id read on the worker thread.
							Resources resources = mContext.getResources();
							mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.deleter_data), true, true);
							mLoadingDialog.show();
							// 开启线程
							new Thread() {
								 @Override
								public void run() {
									super.run();
									Looper.prepare();
									try {
										HttpManager.getDataCenter().deleteGroupWeibo(new IDataCenter.IDataCenterEvent() {
											@Override
											public void onDataRequestSucc(String jsonStr) {
												try {
													JSONObject result = new JSONObject(jsonStr);
													if (result.getInt("code") == 200 && result.has("result")) {
												        String str = result.getJSONObject("result").getString("success");
														System.out.println("string="+str);
														mLoadingDialog.cancel();
														if(str.trim().equals("ok")){
															Toast.makeText(mContext, "删除本微博成功", Toast.LENGTH_LONG).show();
															finish();
														}
														else{
															Toast.makeText(mContext, "删除本微博失败，请重新删除", Toast.LENGTH_LONG).show();
														}
													
													}
												} catch (JSONException e) {
													mLoadingDialog.dismiss();
													 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
													e.printStackTrace();
												}
											}

											@Override
											public void onDataRequestFail(int errorCode, String jsonStr) {
												mLoadingDialog.dismiss();
												 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
											}
										}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), mMicroblogging.getWeibo_id());

									} catch (Exception e) {
										mLoadingDialog.dismiss();
										 Toast.makeText(mContext, R.string.connect_update_fail, Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
									Looper.myLooper().quitSafely();
									Looper.loop();
								}
							}.start();
						}
						
						
	/** 
	 * 微博详情
	 * 
	 * @param _weiboId
	 */
	private void getWeiboDetail(final int _weiboId, final boolean isFirst) {
		// 开启线程
		new Thread() {
			// Fetches the full post on a worker thread without showing its own progress dialog.
			// The WHAT_FIRST_WEIBO_SUCCESS case therefore dismisses whichever list-load dialog is
			// current when the reply arrives.
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getWeiboOne(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(String jsonStr) {
								try {
									JSONObject result = new JSONObject(jsonStr);
									if (result.getInt("code") == 200 && result.has("result")) {
										JSONObject jsonWeibo = (JSONObject) result.get("result");
										Microblogging delWeibo = new Microblogging();

										delWeibo.setCreated_at(jsonWeibo.optString("created_at"));
										delWeibo.setWeibo_id(jsonWeibo.optInt("weibo_id"));
										delWeibo.setText(jsonWeibo.optString("text"));
										// Thumbnail URLs are copied only when their keys are
										// present; otherwise those fields stay as a new
										// Microblogging has them.
										if(jsonWeibo.has("thumburl")){
											delWeibo.setThumburl(jsonWeibo.optString("thumburl"));
										}
										if(jsonWeibo.has("thumbmiddleurl")){
											delWeibo.setThumbmiddleurl(jsonWeibo.optString("thumbmiddleurl"));
										}
										delWeibo.setFrom(jsonWeibo.optInt("weibo_from"));
										delWeibo.setComment(jsonWeibo.optInt("comment"));
										delWeibo.setTranspond(jsonWeibo.optInt("transpond"));
										// is_favorite defaults to 0 when it is missing, as the
										// other optInt calls do implicitly.
										delWeibo.setIs_favorite(jsonWeibo.optInt("is_favorite", 0));
										delWeibo.setTranspond_id(jsonWeibo.optInt("transpond_id"));
										User user = new User();
										// Unlike the opt calls, getJSONObject throws when "user"
										// is missing, so such a reply ends in the fail message.
										JSONObject jsonUser = jsonWeibo.getJSONObject("user");
										user.setUid(jsonUser.optInt("uid"));
										user.setUserName(jsonUser.optString("uname"));
										user.setPicUrl(jsonUser.optString("uface"));
										delWeibo.setUser(user);
										
										// The fetched weibo goes with the message and replaces
										// mMicroblogging on the main thread, so later reads
										// (counts, ids, the Intents built in onClick) see the
										// refreshed values. Its user carries only uid, name and
										// face, not location or sex.
										Commenthandler.obtainMessage(WHAT_FIRST_WEIBO_SUCCESS, delWeibo).sendToTarget();
									}
								} catch (JSONException e) {
									Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL, getString(R.string.connect_update_fail));
									Commenthandler.sendMessage(msg);
									e.printStackTrace();
								}
							}

							@Override
							public void onDataRequestFail(int errorCode,
									String jsonStr) {
								Message msg = Commenthandler.obtainMessage(
										WHAT_WEIBO_DETAIL_FAIL,
										getString(R.string.connect_update_fail));
								Commenthandler.sendMessage(msg);
							}

						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
								.getAccessToken(), _weiboId);
				} catch (Exception e) {
					Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
					Commenthandler.sendMessage(msg);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	/** 
	 * 群组微博详情
	 * 
	 * @param weiboId
	 */
	private void getGroupWeiboDetail(final int weiboId, final boolean isFirst) {
		// 显示加载信息
		Resources resources = mContext.getResources();
		// Shows its own dialog only when isFirst is false. onStart passes true, so that call
		// relies on the list load's dialog.
		if (isFirst == false) {
			mLoadingDialog = ProgressDialog.show(mContext, null,resources.getString(R.string.connect_update), true, true);
			mLoadingDialog.show();
		}

		// 开启线程
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getGroupWeiboOne(new IDataCenter.IDataCenterEvent() {
							@Override
							public void onDataRequestSucc(String jsonStr) {
								try {
									JSONObject result = new JSONObject(jsonStr);
									if (result.getInt("code") == 200 && result.has("result")) {
										JSONObject jsonWeibo = (JSONObject) result.get("result");
										Microblogging delWeibo = new Microblogging();

										delWeibo.setCreated_at(jsonWeibo.optString("created_at"));
										delWeibo.setWeibo_id(jsonWeibo.optInt("weibo_id"));
										delWeibo.setText(jsonWeibo.optString("text"));
										if(jsonWeibo.has("thumburl")){
											delWeibo.setThumburl(jsonWeibo.optString("thumburl"));
										}
										if(jsonWeibo.has("thumbmiddleurl")){
											delWeibo.setThumbmiddleurl(jsonWeibo.optString("thumbmiddleurl"));
										}
										delWeibo.setFrom(jsonWeibo.optInt("weibo_from"));
										delWeibo.setComment(jsonWeibo
												.optInt("comment"));
										delWeibo.setTranspond(jsonWeibo
												.optInt("transpond"));
										delWeibo.setIs_favorite(jsonWeibo.optInt(
												"is_favorite", 0));
										delWeibo.setTranspond_id(jsonWeibo.optInt("transpond_id"));
 
										User user = new User();
										JSONObject jsonUser = jsonWeibo
												.getJSONObject("user");
										user.setUid(jsonUser.optInt("uid"));
										user.setUserName(jsonUser
												.optString("uname"));
										user.setPicUrl(jsonUser
												.optString("uface"));
										delWeibo.setUser(user);

										// The group detail also reports to Commenthandler, so the
										// post is replaced exactly as it is for a home weibo.
										Commenthandler.obtainMessage(WHAT_FIRST_WEIBO_SUCCESS, delWeibo).sendToTarget();
									}
								} catch (JSONException e) {
									Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL, getString(R.string.connect_update_fail));
									Commenthandler.sendMessage(msg);
									e.printStackTrace();
								}
							}

							@Override
							public void onDataRequestFail(int errorCode,
									String jsonStr) {
								Message msg = Commenthandler.obtainMessage(
										WHAT_WEIBO_DETAIL_FAIL,
										getString(R.string.connect_update_fail));
								Commenthandler.sendMessage(msg);
							}

						}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
								.getAccessToken(), weiboId);
				} catch (Exception e) {
					Message msg = Commenthandler.obtainMessage(WHAT_WEIBO_DETAIL_FAIL,getString(R.string.connect_update_fail));
					Commenthandler.sendMessage(msg);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 */
	private void getUserInfo(final int userId) {
		// Fetches the author's profile on a worker thread. Only a successful parse sends a
		// message, so a failed request or an unparsable reply leaves the header as onCreate filled
		// it.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getUserInfo(new IDataCenter.IDataCenterEvent() {
						@Override
						public void onDataRequestSucc(String jsonStr) {
							System.out.println("群组用户信息="+jsonStr);
							if (parserCurUser(jsonStr)) {
							    UserHandler.sendEmptyMessage(WHAT_USERDETAIL_SUCCESS);
							}
						}

						@Override
						public void onDataRequestFail(int errorCode,String jsonStr) {
						  
						}
					}, HttpManager.HttpMethod.POST,UserChangeListener.getUser().getAccessToken(), userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Runs on the getUserInfo thread and writes user before UserHandler is messaged. It returns
	 * true only for code 200 with a result object. The uid is copied from the current post's
	 * author rather than read from the reply, and province and city ids, defaulting to 0, are
	 * turned into names by CommonUtils.getAreaById.
	 */
	private boolean parserCurUser(String jsonStr) {
		boolean isSucces = false;
		try {
			JSONObject result = new JSONObject(jsonStr);
			if(result.getInt("code") == 200 && result.has("result")){
				JSONObject  jsonUser = result.getJSONObject("result");
				user = new User();
				user.setUid(mMicroblogging.getUser().getUid());
				user.setUserName(jsonUser.optString("uname"));
				user.setIs_following(jsonUser.optInt("is_following"));
				user.setPicUrl(jsonUser.optString("uface"));
				user.setSex(jsonUser.optInt("sex"));
				user.setWeiboNum(jsonUser.optInt("weibo_num"));
				user.setLocation(jsonUser.optString("location"));
				user.setFollowing(jsonUser.optInt("following"));
				user.setFollower(jsonUser.optInt("follower"));
				user.setProvince(CommonUtils.getAreaById(mContext, jsonUser.optInt("province", 0)));
				user.setCity(CommonUtils.getAreaById(mContext, jsonUser.optInt("city", 0)));
                isSucces = true;				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSucces;
	}
	
	
	/******************************************************3. 图片显示**********************************************************/

	/**
	 * 显示用户头像
	 * 
	 * @param im
	 */
	private void setFaceImager(Context _context, String _uface, ImageView im) {
		// A non-null URL goes to the async portrait loader. A null one sets the built-in
		// portrait_others image as the view's background straight away, decoded from its raw
		// resource stream.
		Drawable d;
		if (_uface != null) {
			asyncImageLoader.loadPortrait(_context, im, _uface);
		} else {
			// 添加默认图片
			d = new BitmapDrawable(BitmapFactory.decodeStream(_context
					.getResources().openRawResource(R.drawable.portrait_others)));
			im.setBackgroundDrawable(d);
		}
	}
	
}
