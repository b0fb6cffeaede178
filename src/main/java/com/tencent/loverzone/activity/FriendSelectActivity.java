/*
 * Shows the user's friends in a pull-to-refresh expandable list grouped by friend group, fills it
 * first from the local cache and then from a server request, and returns the chosen friends to the
 * caller. Typing in the search box hides the grouped list and shows a flat list of matches drawn
 * from the grouped adapter's data. Taps in either list go to one shared listener. In multi-select
 * mode a tap toggles the friend in `mSelectedFriends` and in a strip of chips, and the Done button
 * returns the result. In single-select mode a tap returns that one friend at once.
 * `mSelectedFriends` and the chips, each tagged with its `Friend`, are kept in step by
 * `selectedFriend` and `deselectedFriend`.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Friend;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.ResourceUtil;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 这个界面是通用的好友列表页
 */

public class FriendSelectActivity extends RoboActivity{
	
	/**
	 * The platform value comes in through `EXTRA_PLATFORM` and is passed back unchanged in the
	 * result intent, with `PLATFORM_QQ` as the default.
	 */
	public final static int PLATFORM_QQ=0;
	public final static int PLATFORM_PENGYOU=1;
	
	
	//list-independent UI widget
	@InjectView(R.id.navbar)
	private NavBar mNavBar;
	@InjectView(R.id.input_search)
	private EditText mSearchInput;
	@InjectView(R.id.scroll_selected_friends)
	private HorizontalScrollView mSelectFriendScrollView;
	@InjectView(R.id.container_selected_friends)
	private LinearLayout mSelectedFriendLayout;
	
	//friend list UI widget
	@InjectView(R.id.list_friends)
	private PullToRefreshExpandableListView mFriendListView;
	@InjectView(R.id.list_search_friends)
	private ListView mSearchFriendListView;
	
	/**
	 * Input extras, read once in `onCreate`; the two `EXTRA_SELECTED_*` extras below are string
	 * arrays whose entries match by index.
	 */
	public final static String EXTRA_MULTISELECT="extra_multiselect";
	public final static String EXTRA_PLATFORM="extra_platform";
	public final static String EXTRA_SELECTION_LIMIT="extra_selection_limit";
	//result data
	public final static String EXTRA_SELECTED_UINS="extra_selected_uins";
	public final static String EXTRA_SELECTED_NICKS="extra_selected_nicks";
	
	/**
	 * Overwritten in `onCreate` from `EXTRA_SELECTION_LIMIT` (default 20); with a limit of 3, a
	 * fourth selection shows the limit alert instead of being added.
	 */
	private int mSelectionLimited=20;//系统默认最多只能20个人
	private boolean mMultiSelection=false;
	
	/** 用户最终选择的好友列表 */
	private Set<Friend> mSelectedFriends=new HashSet<Friend>();
	/**
	 * The grouped adapter's data is also the source that search filters, so search only ever sees
	 * what the grouped list last accepted.
	 */
	private FriendAdapter mFriendsAdapter;
	private SearchAdapter mSearchAdapter;
	private ExpandableListView mInternalListView;
	
	//service
	@Inject
	private SimpleDialogController mDialogController;
	@Inject
	private ActivityRouter mActivityRouter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friend);
		
		// The options must be read before the UI setup, because the Done button is only wired when
		// multi-select is on.
		mMultiSelection=getIntent().getBooleanExtra(EXTRA_MULTISELECT, false);
		mSelectionLimited=getIntent().getIntExtra(EXTRA_SELECTION_LIMIT, 20);
		
		//setup UI
		mNavBar.setupFromActivity(this);
		if (mMultiSelection){
			// In multi-select mode the selection is returned by the Done button of the bar.
			mNavBar.getRightBtn().setText(R.string.label_done);
			mNavBar.getRightBtn().setVisibility(View.VISIBLE);
			mNavBar.getRightBtn().setOnClickListener(mDoneListener);
		}
		mSearchInput.addTextChangedListener(mSearchWatcher);
		// Only a pull down reloads data; pull up is a no-op.
		mFriendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {}
			});
		mInternalListView=mFriendListView.getRefreshableView();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// Turning off motion event splitting keeps two rows from receiving separate touches at
			// the same time, which could select two friends or fire single-select Done twice; the
			// call needs API 11 or later, hence the version check.
			mInternalListView.setMotionEventSplittingEnabled(false);
		}
		
		mFriendsAdapter=new FriendAdapter();
		mInternalListView.setAdapter(mFriendsAdapter);
		// The same listener instance serves both lists; it implements the child-click and the
		// item-click callbacks.
		mInternalListView.setOnChildClickListener(mOnItemClickListener);
		
		mSearchAdapter=new SearchAdapter();
		mSearchFriendListView.setAdapter(mSearchAdapter);
		mSearchFriendListView.setOnItemClickListener(mOnItemClickListener);
		
		//load
		mFriendListView.setRefreshing();
		// `mTaskListener` ends the refresh indicator on both success and failure.
		loadData();
	}
	
	/**
	 * 加载好友列表数据。这里采用渲染缓存数据+下载数据的策略
	 */
	public void loadData(){
		//列表为空时，先渲染可能已经存在的缓存数据
		if (mFriendsAdapter.isEmpty()){
			// Cached data is shown only while the adapter is empty, so a later pull down keeps the
			// current rows until the server answers.
			TSLog.d("deliver local cached friend list, and continue to refresh.");
			mFriendsAdapter.setData(Friend.loadFriendList());
		}
		
		//通知服务器获取好友列表
		CgiTask<ArrayList<ArrayList<Friend>>> listFriendTask=new CgiTask<ArrayList<ArrayList<Friend>>>("sweet_qqfriends_list");
		// Runs on the server response: parses the "item" JSON into groups and caches a non-empty
		// result, so the next `loadData` on an empty list can render it from the cache.
		listFriendTask.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<ArrayList<ArrayList<Friend>>>(){
			@Override
			public ArrayList<ArrayList<Friend>> processResponse(CgiTask task,
					JSONObject responseJson) {
				//解析json数据，并存储数据
				ArrayList<ArrayList<Friend>> result= Friend.fromJsonToGroup(responseJson.optString("item"),true);
				
				if (!Checker.isEmpty(result)){
					Friend.saveFriendList(result);
				}
				
				return result;
			}
		});
		listFriendTask.addTaskListener(mTaskListener);
		WnsDelegate.execute(listFriendTask);
	}
	/**
	 * On success the result goes to `FriendAdapter.setData`, which ignores an empty or null list;
	 * on failure the exception message is toasted.
	 */
	private TaskListener<ArrayList<ArrayList<Friend>>> mTaskListener=new TaskListener<ArrayList<ArrayList<Friend>>>(){
		@Override
		public void onTaskStart() {}
		@Override
		public void onTaskProgressUpdated(int totalSize, int currentSize) {}
		@Override
		public void onTaskFinished(ArrayList<ArrayList<Friend>> result) {
			mFriendsAdapter.setData(result);
			mFriendListView.onRefreshComplete();
		}
		@Override
		public void onTaskCancelled(ArrayList<ArrayList<Friend>> result) {}
		@Override
		public void onTaskFailed(ArrayList<ArrayList<Friend>> result,
				TaskException ex) {
			Toast.makeText(FriendSelectActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			mFriendListView.onRefreshComplete();
		}};
	
	/**
	 * Clears both halves of the selection state, the set and the chip views, together.
	 */
	public void clearSelectFriends(){
		mSelectedFriends.clear();
		mSelectedFriendLayout.removeAllViews();
	}
	/**
	 * 选中某一个好友
	 * @param friend
	 */
	private void selectedFriend(Friend friend){
		// The check runs before adding, so the set never grows past `mSelectionLimited`.
		if (mSelectedFriends.size()>=mSelectionLimited){
			mDialogController.showAlertDialog(getString(R.string.msg_selection_limit,mSelectionLimited));
		}else{
			mSelectedFriends.add(friend);
			mSelectedFriendLayout.addView(generateSelectFriendView(friend));
			toggleSelectedFriendSection();
			// The scroll is posted 100 ms later so the new chip has been laid out and counts in
			// the layout width; scrolling to width + 300 overshoots, and the scroll view clamps it
			// to its right end.
			mSelectFriendScrollView.postDelayed(new Runnable(){
				@Override
				public void run() {
					mSelectFriendScrollView.smoothScrollTo(mSelectedFriendLayout.getWidth()+300, 0);
				}}, 100);
		}
	}
	private View generateSelectFriendView(Friend friend){
		View view=LayoutInflater.from(this).inflate(R.layout.friend_selected_item, null);
		// The `Friend` tag lets the chip's click recover its friend and lets `deselectedFriend`
		// find the chip with `findViewWithTag`.
		view.setTag(friend);
		
		AsyncImageView avatar=(AsyncImageView) view.findViewById(R.id.img_avatar);
		avatar.setImage(ResourceUtil.getQZoneAvatarUrlMedium(friend.uin));
		
		ViewUtil.setViewText(R.id.text_nick, view, friend.nick);
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Friend friend = (Friend) view.getTag();
				// Tapping a chip deselects without auto-scroll, since the user is already looking
				// at the strip.
				deselectedFriend(friend, false);
			}
		});
		return view;
	}
	/**
	 * 取消选择
	 * @param friend
	 */
	private void deselectedFriend(Friend friend,boolean autoScroll){
		// The friend leaves the set and its chip leaves the strip; then the strip is hidden if
		// nothing is left.
		mSelectedFriends.remove(friend);

		View view=mSelectedFriendLayout.findViewWithTag(friend);
		mSelectedFriendLayout.removeView(view);
		toggleSelectedFriendSection();
		
		if (autoScroll){//滚动到最右
			mSelectFriendScrollView.postDelayed(new Runnable(){
				@Override
				public void run() {
					mSelectFriendScrollView.smoothScrollTo(mSelectedFriendLayout.getWidth()+300, 0);
				}}, 100);
		}
	}
	/**
	 * 是否显示“已选好友”横条
	 */
	private void toggleSelectedFriendSection(){
		// The strip is GONE for an empty selection and VISIBLE otherwise.
		mSelectedFriendLayout.setVisibility((mSelectedFriends.size()==0?View.GONE:View.VISIBLE));
	}
	
	
	/**
	 * 
	 * @param searchKey 搜索关键字，要求是小写
	 * @return 匹配的好友列表
	 */
	private List<Friend> searchFriendByName(final String searchKey){
		// Filters the flattened grouped data and keeps friends whose `nick` or `searchKey`
		// contains the key as a substring; the caller lower-cases the key first.
		List<Friend> result= ArrayUtil.filter(mFriendsAdapter.getDataAsList(), new ArrayUtil.EqualeOP<Friend>(){
			@Override
			public boolean test(Friend f) {
				return ((f.nick!=null) && f.nick.contains(searchKey)) || 
						((f.searchKey!=null) && f.searchKey.contains(searchKey)); 
				//包含搜索关键字
			}});
		return result;
	}
	
	/**仅仅用于显示搜索结果*/
	public class SearchAdapter extends BaseAdapter{

		/**
		 * `setData` replaces this list by reference rather than copying into it.
		 */
		private List<Friend> mSearchResult=null;
		public SearchAdapter(){
			mSearchResult=new ArrayList<Friend>();
		}
		void setData(List<Friend> data){
			mSearchResult=data;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mSearchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when there is one and gets its holder from the tag, avoiding
			// repeated `findViewById` calls.
			FriendItemViewHolder viewHolder=null;
			if (view==null){
				view=View.inflate(FriendSelectActivity.this, R.layout.friend_item, null);
				viewHolder=new FriendItemViewHolder();
				viewHolder.avatar=(AsyncImageView) view.findViewById(R.id.img_avatar);
				viewHolder.nick=(TextView) view.findViewById(R.id.text_nick);
				
				view.setTag(viewHolder);
			}else{
				viewHolder=(FriendItemViewHolder) view.getTag();
			}
			Friend friend=mSearchResult.get(position);
			// The holder keeps the bound friend so the click listener can read it from the row's
			// tag.
			viewHolder.friend=friend;
			
			// Search rows use the medium avatar; grouped rows use the big one.
			viewHolder.avatar.setImage(ResourceUtil.getQZoneAvatarUrlMedium(friend.uin));
			viewHolder.nick.setText(friend.nick);
			return view;
		}

	}
	private class FriendItemViewHolder{
		AsyncImageView avatar;
		TextView nick;
		ImageView selectedIcon;
		
		Friend friend;
	}
	private class GroupItemViewHolder{
		TextView groupName;
		ImageView expandIndicator;
	}
	private class FriendAdapter extends BaseExpandableListAdapter{
		
		/**
		 * Each inner list is one friend group, in display order.
		 */
		private ArrayList<ArrayList<Friend>> mFriendGroup=new ArrayList<ArrayList<Friend>>();
		
		
		FriendAdapter(){}
		
		void setData(ArrayList<ArrayList<Friend>> data){
			// An empty or null list is ignored, so an empty response or an empty cache never wipes
			// rows already shown.
			if (!Checker.isEmpty(data)){
				mFriendGroup=data;
				notifyDataSetChanged();
			}
		}
		/**
		 * 将分组List转一维List并返回
		 * @return
		 */
		ArrayList<Friend> getDataAsList(){
			// Concatenates the groups in order into a new list; search filters this list.
			ArrayList<Friend> result=new ArrayList<Friend>();
			for (ArrayList<Friend> friendList:mFriendGroup){
				result.addAll(friendList);
			}
			return result;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mFriendGroup.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, reported as stable by `hasStableIds`.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mFriendGroup.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mFriendGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mFriendGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			GroupItemViewHolder viewHolder=null;
			
			if (view==null){
				view=View.inflate(FriendSelectActivity.this, R.layout.friend_group_item, null);
				viewHolder=new GroupItemViewHolder();
				viewHolder.expandIndicator=(ImageView) view.findViewById(R.id.img_group_indicator);
				viewHolder.groupName=(TextView) view.findViewById(R.id.text_friend_group);
				view.setTag(viewHolder);
			}else{
				viewHolder=(GroupItemViewHolder) view.getTag();
			}
			
			viewHolder.expandIndicator.setImageResource((isExpanded?R.drawable.friend_group_expand_indicator:R.drawable.friend_group_fold_indicator));
			// The header takes the group name from the group's first friend and appends the count;
			// for example, a group "Family" with 3 friends shows "Family(3)", so each group must
			// hold at least one friend.
			viewHolder.groupName.setText(String.format("%s(%d)", mFriendGroup.get(groupPosition).get(0).group,mFriendGroup.get(groupPosition).size()));
			return view;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			FriendItemViewHolder viewHolder=null;
			if (view==null){
				view=View.inflate(FriendSelectActivity.this, R.layout.friend_item, null);
				viewHolder=new FriendItemViewHolder();
				viewHolder.avatar=(AsyncImageView) view.findViewById(R.id.img_avatar);
				viewHolder.nick=(TextView) view.findViewById(R.id.text_nick);
				
				view.setTag(viewHolder);
			}else{
				viewHolder=(FriendItemViewHolder) view.getTag();
			}
			Friend friend=mFriendGroup.get(groupPosition).get(childPosition);
			viewHolder.friend=friend;
			
			// The big avatar is used here, unlike the search rows.
			viewHolder.avatar.setImage(ResourceUtil.getQZoneAvatarUrlBig(friend.uin));
			viewHolder.nick.setText(friend.nick);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
	}
	
	/**
	 * Adapts both list callback types to one `onItemClick(View)`; `onChildClick` returns true to
	 * mark the click as handled.
	 */
	private class FriendItemOnClickListener implements ExpandableListView.OnChildClickListener,AdapterView.OnItemClickListener{

		@Override
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {
			onItemClick(view);
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemClick(view);
		}
		private void onItemClick(View view){
			// Depends on both adapters tagging their rows with a `FriendItemViewHolder` that holds
			// the bound friend.
			Friend friend=((FriendItemViewHolder)view.getTag()).friend;
			
			// Multi-select toggles membership. Single-select adds the friend and runs the Done
			// listener at once with a null view, which that listener does not read.
			if (mMultiSelection){
				if (mSelectedFriends.contains(friend)){
					deselectedFriend(friend, true);
				}else{
					selectedFriend(friend);
				}
			}else{
				mSelectedFriends.add(friend);
				mDoneListener.onClick(null);
			}
		}
	}
	/**
	 * 多选点击完成按钮
	 */
	private View.OnClickListener mDoneListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Hides the keyboard so it does not stay open over the calling screen after `finish`.
			ViewUtil.hideKeyboard(FriendSelectActivity.this);
			
			Intent intent=new Intent();
			/**选中好友的QQ号码*/
			String uins[]=new String[mSelectedFriends.size()];
			String nicks[]=new String[mSelectedFriends.size()];
			int i=0;
			for (Friend f:mSelectedFriends){
				uins[i]=f.uin;
				nicks[i]=f.nick;
				++i;
			}
			intent.putExtra(EXTRA_SELECTED_UINS, uins);
			intent.putExtra(EXTRA_SELECTED_NICKS, nicks);
			// Passes back the caller's platform so the caller knows which friend source the ids
			// belong to.
			intent.putExtra(EXTRA_PLATFORM, getIntent().getIntExtra(EXTRA_PLATFORM, PLATFORM_QQ));
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	private FriendItemOnClickListener mOnItemClickListener=new FriendItemOnClickListener();
	
	/**
	 * 搜索监听器，按好友昵称或拼音搜索
	 */
	private TextWatcher mSearchWatcher=new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The key is trimmed and lower-cased with `Locale.US`, matching what
			// `searchFriendByName` expects; for example, " Li " becomes "li".
			String searchKey=mSearchInput.getText().toString().trim().toLowerCase(Locale.US);
			// An empty key restores the grouped list and hides the search results.
			if (TextUtils.isEmpty(searchKey)){
				//还原
				mFriendListView.setVisibility(View.VISIBLE);
				mSearchFriendListView.setVisibility(View.GONE);
			}else{
				//搜索匹配的好友列表，并渲染
				mFriendListView.setVisibility(View.GONE);
				mSearchFriendListView.setVisibility(View.VISIBLE);
				
				// Each edit reruns the search over the full grouped data, not over the previous
				// results, so deleting characters widens the matches again.
				mSearchAdapter.setData(searchFriendByName(searchKey));
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}};
}
