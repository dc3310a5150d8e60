/*
 * Shows a list of business entries fetched from the server and opens a detail screen for the one
 * tapped. onCreate builds the views, then getBusinessShowList posts a request whose response
 * handler parses the JSON into businessListInfos and sends a success or failure Message to
 * mHandler. mHandler runs on the main thread. It copies the parsed list into showBusinessListInfos
 * and attaches a new ListViewAdapter, or it shows the failure text, which doubles as a retry
 * button. onResume clears a view on MainActivity, records that in shared preferences and fetches
 * the list again.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.BusinessListInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YewuActivity extends Activity {
    protected static final String TAG = "YewuActivity";
    /** 获取业务列表失败 **/
    protected static final int GET_BUSINESS_LIST_INFO_FAIL = 0;
    /** 获取业务列表成功 **/
    protected static final int GET_BUSINESS_LIST_INFO_SUCCESS = 1;
    /**
     * Filled by the response handler on each reply that has the list key; mHandler reads it only
     * after a success message arrives.
     */
    private List<BusinessListInfo> businessListInfos;
    /** 显示用的数据集合 **/
    private List<BusinessListInfo> showBusinessListInfos = new ArrayList<BusinessListInfo>();
    private ListView lv_yewu;
    private ListViewAdapter mListViewAdapter;
    private RelativeLayout rl_list_item_yewu;
    private LinearLayout satr_loading_layout;
    private TextView tv_yewu_loadfail;
    private int width;// 分辨率横向宽度
    private int height;// 分辨率纵向高度
    List<String> pics;
    private int index = 0;

    private TextView title_name;
    private Button gohome_btn;


    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yewu);
        setDispaly();
        initview();
        // The first fetch starts only after initview, because mHandler touches these views when
        // the reply arrives.
        getBusinessShowList();
        tv_yewu_loadfail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view again before retrying; mHandler hides it when either
                // result arrives.
                satr_loading_layout.setVisibility(View.VISIBLE);
                getBusinessShowList();
            }
        });
    }


    private void initview() {
        gohome_btn = (Button) findViewById(R.id.gohome_btn);
        gohome_btn.setVisibility(View.GONE);
        title_name = (TextView) findViewById(R.id.title_name);

        // getExtras() is dereferenced directly, so the launching Intent must carry extras; its
        // titlename string becomes the header text.
        title_name.setText(getIntent().getExtras().getString("titlename"));
        tv_yewu_loadfail = (TextView) findViewById(R.id.tv_yewu_loadfail);
        tv_yewu_loadfail.setText(R.string.load_fail_net);
        lv_yewu = (ListView) findViewById(R.id.lv_yewu);
        lv_yewu.setDivider(null);
        satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);
        rl_list_item_yewu = (RelativeLayout) findViewById(R.id.rl_list_item_yewu);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, width / 2);
    }

    /**
     * Business List Server
     */
    private void getBusinessShowList() {

        // An exception while building or posting the request is only printed; no message reaches
        // mHandler then, so the screen keeps its current state.
        try {
            DHotelRequestParams requestParams = new DHotelRequestParams();
            // Asks for the first page with a page size of 100.
            requestParams.put("clientid", "1");
            requestParams.put("curpage", "1");
            requestParams.put("pagesize", "100");
            DHotelResponseHandler responseHandler = new DHotelResponseHandler() {
                @Override
                public void onCacheSuccess(JSONObject response) {
                    // A cached reply goes through the same parsing and message path as a live one,
                    // so mHandler is called once per reply of either kind.
                    onSuccess(response);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Message msg = new Message();
                    // Starts as failure so that a parse exception, caught below, still reports
                    // failure through the finally block.
                    msg.what = GET_BUSINESS_LIST_INFO_FAIL;
                    try {
                        Utils.Log(TAG, response.toString());
                        if (response.has("getbusinesslist")) {

                            // The list is replaced before parsing; if an element fails to parse,
                            // the items read so far stay here, but a failure message is sent.
                            businessListInfos = new ArrayList<BusinessListInfo>();
                            JSONArray jsonArray = response
                                    .getJSONArray("getbusinesslist");
                            // A present but empty array still counts as success; mHandler then
                            // shows the no-data text instead of the list.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);
                                    BusinessListInfo bli = new BusinessListInfo(
                                            jsonObject);
                                    businessListInfos.add(bli);
                                }

                            }
                            msg.what = GET_BUSINESS_LIST_INFO_SUCCESS;
                        } else {
                            msg.what = GET_BUSINESS_LIST_INFO_FAIL;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally, so exactly one message goes out for every reply,
                        // whether parsing finished or threw.
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Utils.Log(TAG, e.toString());
                    Message message = new Message();
                    message.what = GET_BUSINESS_LIST_INFO_FAIL;
                    mHandler.sendMessage(message);
                }
            };
            DHotelRestClient.post(this, "getbusinesslist", requestParams,
                    responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Data Response
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_BUSINESS_LIST_INFO_FAIL: // 无数据
                    // The toast, the hidden list and the visible retry text cover both a failed
                    // request and a reply without the getbusinesslist key.
                    Toast.makeText(getApplicationContext(), R.string.yewu_nonet, Toast.LENGTH_LONG).show();
                    satr_loading_layout.setVisibility(View.GONE);
                    lv_yewu.setVisibility(View.GONE);
                    tv_yewu_loadfail.setVisibility(View.VISIBLE);
                    break;
                case GET_BUSINESS_LIST_INFO_SUCCESS: //有数据
                    // An empty or null list takes the else branch and shows cfg_nodata in the
                    // retry text.
                    if (businessListInfos != null && businessListInfos.size() > 0) {
                        // A fresh copy is taken, so the adapter's list changes only when a later
                        // success message is handled here.
                        showBusinessListInfos = new ArrayList<BusinessListInfo>();
                        showBusinessListInfos.addAll(businessListInfos);
                        satr_loading_layout.setVisibility(View.GONE);
                        tv_yewu_loadfail.setVisibility(View.GONE);
                        lv_yewu.setVisibility(View.VISIBLE);
                        mListViewAdapter = new ListViewAdapter(YewuActivity.this);
                        lv_yewu.setAdapter(mListViewAdapter);
                        mListViewAdapter.notifyDataSetChanged();
                    } else {
                        satr_loading_layout.setVisibility(View.GONE);
                        lv_yewu.setVisibility(View.GONE);
                        tv_yewu_loadfail.setText(R.string.cfg_nodata);
                        tv_yewu_loadfail.setVisibility(View.VISIBLE);
                    }

                    break;


            }

        }
    };

    /**
     * Binds showBusinessListInfos to rows of list_item_yewu, one row per entry, reading the
     * activity's list directly.
     */
    class ListViewAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater mlayoutInflater;


        public ListViewAdapter(Context c) {
            this.context = c;
            mlayoutInflater = getLayoutInflater();
        }

        /** {@inheritDoc} */
        @Override
        public int getCount() {
            return showBusinessListInfos.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new view stores its child views in a ViewHolder tag, and a
            // reused view takes them back from the tag instead of looking them up again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_yewu, null);
                viewHolder.mSmartImageView = (SmartImageView) convertView.findViewById(R.id.siv_yewu);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (showBusinessListInfos.size() > 0) {
                Integer DEFAULT_ICON = R.drawable.def_icon;
                // Only the first picture of the entry is shown, so each entry's picture list must
                // hold at least one element; def_icon is passed along with it.
                WebImage mWebImage = new WebImage(showBusinessListInfos.get(position).getBusinessListshowpic().get(0));
                viewHolder.mSmartImageView.setImage(mWebImage, DEFAULT_ICON);
                viewHolder.tv_title.setText(showBusinessListInfos.get(position).getBusinessname());
            }

            // The listener is set again on every bind because a recycled row may now stand for a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), YeWuDetailActivity.class);
                    // The detail screen gets the entry's id and its business name as titlename,
                    // the same key this screen reads for its own title.
                    intent.putExtra("id", showBusinessListInfos.get(position).getId());
                    intent.putExtra("titlename", showBusinessListInfos.get(position).getBusinessname());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        SmartImageView mSmartImageView;
        TextView tv_title;
    }

    /**
     * Reads the screen size in pixels; when the width is 320 or less, both sides are multiplied by
     * density and rounded up, e.g. 320 by 480 at density 1.5 becomes 480 by 720.
     */
    private void setDispaly() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        width = dm.widthPixels;
        height = dm.heightPixels;
        if (width <= 320) {
            width = (int) Math.ceil(width * density);
            height = (int) Math.ceil(height * density);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only when the static view MainActivity.businessnum is visible: it hides that view,
        // stores business=false in the DHotelService preferences and reloads the list.
        if (MainActivity.businessnum.getVisibility() == View.VISIBLE) {
            MainActivity.businessnum.setVisibility(View.GONE);
            SharedPreferences mPreferences = getSharedPreferences("DHotelService", MODE_PRIVATE);
            SharedPreferences.Editor edi = mPreferences.edit();
            edi.putBoolean("business", false);
            // commit writes the preference synchronously before the reload starts.
            edi.commit();
            //更新业务，请手动刷新
            Toast.makeText(getApplicationContext(), R.string.yewu_scroll, Toast.LENGTH_LONG).show();
            // onResume also runs right after onCreate, so on a first start with that view visible
            // the list is requested twice.
            getBusinessShowList();

        }
    }


}
