/*
 * Conversation list page. It lists the chat SDK's conversations that have messages, newest last
 * message first, with search filtering, per-row navigation and a long-press menu that deletes a
 * conversation. createView builds the layout and error bar, onActivityCreated wires the adapter
 * and listeners, and onResume reloads the list unless the activity reports a shown conflict.
 * onResume also registers the group-exit receiver and sends the favorites request. A content
 * observer on the user provider posts to handler, which redraws the list when user data changes.
 */
package com.altavio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.activitys.ContextMenu;
import com.zalnovia.adapter.ChatAllHistoryAdapter;
import com.zalnovia.db.InviteMessgeDao;
import com.zalnovia.db.UserProvider;
import com.zalnovia.utils.UserUtils;
import com.altavio.R;
import com.altavio.activitys.AppointLookActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ChatHistoryFragment extends BaseFragment{

	private ListView listView;


	public ChatAllHistoryAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * The adapter gets this exact list in setupViews, so refreshConversations refills it in place
	 * rather than assigning a new one.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

	public TextView errorMessage;
	public RelativeLayout errorLayout;

	EditText searchEdit;
	ImageButton clearButton;

	private BroadcastReceiver groupChangeReceiver;

	/**
	 * Assigned in setupViews and used in onDestroy to unregister the observer, so onDestroy relies
	 * on setupViews having run.
	 */
	private ContentResolver contentResolver;


	public ChatHistoryFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.page_chathistory, container, false);
		TextView tvLogo = (TextView) findView(view, R.id.tv_logo);
		tvLogo.setText("消息");
		tvLogo.setVisibility(View.VISIBLE);

		errorLayout = (RelativeLayout) view.findViewById(R.id.rl_error_item);
		errorMessage = (TextView) errorLayout.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) view.findViewById(R.id.list);

		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the current-network message leads to the system settings; with other
				// messages a click on the bar does nothing.
				if (activity.getString(R.string.the_current_network).equals(errorMessage.getText())) {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					activity.startActivity(intent);

				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after createView because setupViews uses listView and rootView.
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		// While the activity's isConflictShown flag is set, the reload is skipped, but the
		// receiver registration and the request below still run.
		if (!((MainFragmentActivity)activity).isConflictShown) {
			refreshConversations();
		}

		// The receiver is created once and reused on later resumes; it is unregistered only in
		// onDestroy.
		if(groupChangeReceiver == null){
			groupChangeReceiver = new GroupChangeReceiver();
		}

		IntentFilter filter = new IntentFilter("com.altavio.action.exitGroup");

		activity.registerReceiver(groupChangeReceiver, filter);

		requestFavorites();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(groupChangeReceiver != null){
			activity.unregisterReceiver(groupChangeReceiver);
		}

		// Matches the registerContentObserver call in setupViews.
		contentResolver.unregisterContentObserver(contentObserver);
	}

	private class GroupChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshConversations();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is the menu's own, the request code the long-click listener's. The result
		// carries the chosen menu id and the row position.
		if(resultCode == ContextMenu.RESULT_CODE && requestCode == 12345){
			if(data != null) {
				// A missing id defaults to -1, which matches neither menu id, so messages are
				// kept. A missing position falls back to row 0.
				int id = data.getIntExtra("id", -1);
				int position = data.getIntExtra("position", 0);

				deleteConversation(id, position);
			}
		}


	}

	/**
	 * delete_message means the stored messages are deleted too; delete_conversation or any other
	 * id keeps them. The conversation is then removed from the SDK, from the invite-message store
	 * by user name, and from the adapter.
	 */
	private void deleteConversation(int id, int position){
		boolean deleteMessages = false;
		if (id == R.id.delete_message) {
			deleteMessages = true;
		} else if (id == R.id.delete_conversation) {
			deleteMessages = false;
		}
		EMConversation tobeDeleteCons = adapter.getItem(position);

		EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(),
				deleteMessages);
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
		inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());

		// Only the adapter row is removed; the full conversation list is not reloaded.
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();

		((MainFragmentActivity)activity).animateBackTransition();
	}

	public void setupViews() {
		inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		adapter = new ChatAllHistoryAdapter(activity, 1, conversations);
		listView.setAdapter(adapter);
		// Read once and captured by the click listener for the can't-chat-with-yourself toast.
		final String st21 = activity.getResources().getString(R.string.Cant_chat_with_yourself);
		// 设置item点击事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(activity, ContextMenu.class);
				intent.putExtra("position", position);
				intent.putExtra("type", ContextMenu.RESULT_CODE);
				// Request code 12345 must match the check in onActivityResult.
				startActivityForResult(intent, 12345);
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				ChatAllHistoryAdapter.ViewHolder holder = (ChatAllHistoryAdapter.ViewHolder)view.getTag();
				EMConversation conversation = adapter.getItem(position);
				String username = conversation.getUserName();
				if (username.equals(CustomApplication.getInstance().getHxAccount()))
					Toast.makeText(activity, st21, Toast.LENGTH_SHORT).show();
				else {
					if("dycvisitor".equals(username)){
						conversation.markAllMessagesAsRead();
						IntentUtil.startActivityOf(activity, AppointLookActivity.class);
					}else {
						// 进入聊天页面
						Intent intent = new Intent(activity, ChatActivity.class);
						// Chat rooms are sent as chatType 3. Other groups are sent as chatType 2
						// with the group model. One-to-one chats send only userId.
						if (conversation.isGroup()) {
							if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
								intent.putExtra("chatType", 3);
								intent.putExtra("groupId", username);
							} else {
								intent.putExtra("chatType", 2);
								intent.putExtra("groupId", username);
								intent.putExtra("groupModel", CustomApplication.getInstance().getGroup(username));
							}

						} else {
							intent.putExtra("userId", username);
						}

						// The nickname comes from the row's displayed name through its ViewHolder
						// tag, so the adapter must set that tag.
						intent.putExtra("nickname", holder.name.getText().toString());
						activity.startActivity(intent);

					}
				}

			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false leaves the touch to the list, so scrolling and clicks still
				// work.
				return false;
			}
		});

		// 搜索
		searchEdit = (EditText) rootView.findViewById(R.id.query);
		String strSearch = activity.getResources().getString(R.string.search);
		searchEdit.setHint(strSearch);

		clearButton = (ImageButton) rootView.findViewById(R.id.search_clear);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change filters by the whole current text. The clear button is visible only
				// while there is text.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing fires onTextChanged with empty text, which resets the filter and hides
				// the clear button.
				searchEdit.getText().clear();
				hideKeyboard();
			}
		});

		contentResolver = activity.getContentResolver();
		// true also matches descendant URIs. Each change posts to handler, which redraws the list.
		contentResolver.registerContentObserver(UserProvider.CONTENT_URI , true, contentObserver);

	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN, a
	 * view has focus and the input method is active. HIDE_NOT_ALWAYS leaves a keyboard the user
	 * forced open. inputMethodManager is set in setupViews, so this needs setupViews to have run.
	 */
	void hideKeyboard() {

		if(activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(activity.getCurrentFocus() != null)
				if(inputMethodManager.isActive())
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 刷新页面
	 */
	public void refreshConversations() {

		// adapter is null before setupViews, so in that case the list is filled without a redraw.
		conversations.clear();
		conversations.addAll(loadConversations());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}


	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversations() {

		Hashtable<String, EMConversation> hashtable = EMChatManager.getInstance().getAllConversations();
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();

		// Hashtable methods lock the table itself, so holding that lock keeps other table calls
		// from changing it during the iteration.
		synchronized (hashtable) {
			Iterator<EMConversation> iterator = hashtable.values().iterator();
			while (iterator.hasNext()) {
				EMConversation conversation = iterator.next();
				// Only conversations with at least one message are listed, each paired with its
				// last message's time.
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
					String name = conversation.getUserName();
					LogUtil.log("HC_IM", "----ChatHistoryPage--[224]---加载用户：" + name);
					// Group chats are looked up as a group; every other type, chat rooms included,
					// is looked up as a user through UserUtils.
					if(conversation.getType() == EMConversation.EMConversationType.GroupChat){
						UserUtils.getUser(activity, name, "group");
					}else {
						UserUtils.getUsers(activity, new String[]{name});
					}
				}
			}
		}

		// A sorting failure is only printed, and the conversations are still returned in whatever
		// order the list then has.
		try {
			sortConversations(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}

		return list;
	}

	/**
	 * 根据时间给list排序
	 */
	private void sortConversations(List<Pair<Long, EMConversation>> list) {

		Collections.sort(list, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

				return compareByTime(con1, con2);
			}

			// Newest first: times 100 and 250 give 1, which places 250 before 100. Equal times
			// give 0, and because Collections.sort is stable they keep their iteration order.
			public int compareByTime(Pair<Long, EMConversation> con1,
									 Pair<Long, EMConversation> con2) {
				String userName1 = con1.second.getUserName();
				String userName2 = con2.second.getUserName();

				// Equality uses longValue() because == on two Long objects compares references; >
				// unboxes both values.
				return (con1.first.longValue() == con2.first.longValue() ? 0 : (con2.first > con1.first ? 1 : -1));

			}
		});

	}

	/**
	 * Forwards each content change to handler, which runs on the looper of the thread that created
	 * the fragment.
	 */
	private class UserContentObserver extends ContentObserver {
		public UserContentObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Posts an empty message instead of touching the adapter here, so the redraw runs on
			// handler's thread.
			handler.obtainMessage().sendToTarget();
		}
	}

	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Redraws the current items only and does not reload the conversations.
			LogUtil.log("HC_IM", "---ChatHistoryPage---观察到数据变化，更新");
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Must stay declared after handler: field initializers run in order, and this observer's
	 * constructor passes handler to super.
	 */
	private ContentObserver contentObserver =new UserContentObserver();

	/**
	 * Sent on every resume with the current user's key as a query parameter. The success handler
	 * and the error handler both do nothing with the outcome.
	 */
	private void requestFavorites(){
		String favoriteUrl = "http://app.example:8082/user/favoriteService.jws?checkVisitor&l_key=" + CustomApplication.getInstance().getUserModel().getKey();

		Response.Listener responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result){

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HttpManage.request(activity, favoriteUrl, responseListener, errorListener);
	}

}
