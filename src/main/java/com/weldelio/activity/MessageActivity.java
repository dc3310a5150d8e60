/*
 * Lists the stored messages and lets the user open or delete them. getMessageInfos queries
 * MessageInfoService on a worker thread and posts a result code to mHandler. On the UI thread,
 * mHandler switches between the loading layout, the error text and the list, and on success
 * installs a new MyAdapter. The adapter reads the mMessageInfos field directly, so that field must
 * be replaced before the adapter is set. Tapping the error text retries the load, a long press
 * deletes the message at that row and reloads, and a tap opens MessageDetailActivity.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.db.MessageInfoService;
import com.weldelio.model.MessageInfo;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity {
	
	protected static final String TAG = "MessageActivity";
	

	private ListView lv_message;

	/**
	 * Rows are indexed into this list by position. It starts empty and is replaced only on
	 * GET_MESSAGEINFO_SUCCESS, so after a failed load it keeps whatever it held before.
	 */
	private List<MessageInfo> mMessageInfos = new ArrayList<MessageInfo>();
	
	private TextView tv_error_message;

	
	private TextView tv_none_message;
	
	
	/**
	 * The fail code covers both a query error and an empty result, because getMessageInfos
	 * switches to the success code only for a non-null, non-empty list.
	 */
	private final static int  GET_MESSAGEINFO_FAIL = 0x0001;
	private final static int  GET_MESSAGEINFO_SUCCESS = 0x0002;
	
	
	private MyAdapter myAdapter;
	private LinearLayout satr_loading_layout;
	private TextView title_name;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage and its view
	 * changes run on the UI thread while the worker thread only sends messages.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_MESSAGEINFO_FAIL:
				Utils.Log(TAG, "查询失败或暂无消息");
				satr_loading_layout.setVisibility(View.GONE);
				lv_message.setVisibility(View.GONE);
				tv_error_message.setVisibility(View.VISIBLE);
				break;
			case GET_MESSAGEINFO_SUCCESS:
				Utils.Log(TAG, "查询成功");
				satr_loading_layout.setVisibility(View.GONE);
				tv_error_message.setVisibility(View.GONE);
				lv_message.setVisibility(View.VISIBLE);
				// The cast is unchecked: msg.obj is set only in the success branch of
				// getMessageInfos, where it is the queried list.
				mMessageInfos = (List<MessageInfo>) msg.obj;
				// A new adapter is built on every success, and getCount reads mMessageInfos, so
				// the assignment above must come first for the new rows to appear.
				myAdapter = new MyAdapter(getApplicationContext());
				lv_message.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		initView();
		getMessageInfos();
		tv_error_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMessageInfos();
			}
		});
		
		lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mMessageInfos, which matches the rows because the adapter
				// counts that list. If the last message is deleted, the reload sends the fail code
				// and the list is hidden behind the error text.
				MessageInfoService.deleteMessageInfo(mMessageInfos.get(position).getMsgid());
				getMessageInfos();
				return true;
			}
		});
	}
	
	void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.info);
		tv_error_message = (TextView) findViewById(R.id.tv_error_message);
		lv_message = (ListView) findViewById(R.id.lv_message);
		lv_message.setDivider(null);
		satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);

	}
	
	/**
	 * 从数据库获取消息
	 */
	public void getMessageInfos() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The message starts as a failure and is upgraded only when the query returns at
				// least one row; it is always sent, so the loading layout is always hidden.
				msg.what = GET_MESSAGEINFO_FAIL;
				// The list the adapter reads is replaced on the handler's thread, not here.
				List<MessageInfo> infos = MessageInfoService.queryAllMsg();
				if (infos != null && infos.size() > 0) {
					msg.what = GET_MESSAGEINFO_SUCCESS;
					msg.obj = infos;
				}
				mHandler.sendMessage(msg);
				
			};
		}.start();
	}

	public void goHome(View v) {
		finish();
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mlayoutInflater;
		private Context context;
		public MyAdapter(Context context) {
			this.context = context;
			mlayoutInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the boxed position, not the MessageInfo, so callers look the item up in
			// mMessageInfos themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// View-holder reuse: a new row is inflated and its two TextViews are cached in the tag
			// only when no recycled view is given; otherwise the cached holder is reused.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_item, null);
				mViewHolder.tv_message_item_title = (TextView) convertView
						.findViewById(R.id.tv_message_item_title);
				mViewHolder.tv_message_item_content = (TextView) convertView
						.findViewById(R.id.tv_message_item_content);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tv_message_item_title.setText(mMessageInfos.get(
					position).getName());
			final String str = mMessageInfos.get(position).getIntro();
			mViewHolder.tv_message_item_content.setText(str);
			// The listener is re-attached on every bind because a recycled row may now show a
			// different position. The captured position and text then match the row as it is
			// displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					intent.putExtra("title", mMessageInfos.get(position).getName());
					intent.putExtra("content", str);
					startActivity(intent);
				}
			});
			// The clickable row takes the touches, so it is made long-clickable for a held finger
			// to reach onItemLongClick.
			convertView.setLongClickable(true);
			
			return convertView;
		}

	}

	class ViewHolder {
		// 标题
		TextView tv_message_item_title;
		// 内容
		TextView tv_message_item_content;
	}

}
