/*
 * Shows a paged list of article categories from the "getpagecategorylist" service. Each page of up
 * to 15 rows is appended to one shared list, and the next page loads when scrolling stops at the
 * footer. Network callbacks do not change views; they post a message whose code tells the handler
 * whether to bind the adapter, refresh it or show the empty view. Tapping a row opens either the
 * article list or another instance of this screen for the sub-category. The page counter and
 * isRefreshing together keep the scroll trigger from starting a second page request while one is
 * pending.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.CategoryInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.NetUtil;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCategoryActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

  
    private static final String TAG = "ArticleCategoryActivity";
    /**
     * Sent as catlevel with every request; read from the "clevel" extra, so it is 0 when the extra
     * is absent.
     */
    private int clevel; // 文章分类等级
    private int id; // 板块id
    private TextView textView;
    private Button rightBtn, backBtn; // 返回,首页

    private ListView lv; // ListView listview
    private List<CategoryInfo> datas = new ArrayList<CategoryInfo>(); // listview数据集合
    private CategoryAdapter categoryAdapter; // 适配器

    private View mViewFooter; // footerview
    /**
     * Assumed total until a reply carries "totalcount"; footer removal and the end-of-list check
     * in onScrollStateChanged compare against it.
     */
    private int datasTotal = 60; // 分页总记录数目
    /**
     * True from a scroll-triggered request until its reply is handled. It stays true once the last
     * page has arrived, which stops any further page loads.
     */
    private boolean isRefreshing = false; // 是否处于刷新状态

    private LinearLayout loadingLayout; // 正在加载
    private View emptyView; // 空View
    private Button refreshBtn; // 点击重新加载
    private Button setNetBtn; // 设置网络
    private TextView emtv; // 提示
    /**
     * AGAIN retries the first load, COMPELETED binds the first page, REFRESHED shows an appended
     * page, and ERROR covers both a failed call and the offline case.
     */
    private static final int CATEGORY_AGAIN = 0;
    private static final int CATEGORY_COMPELETED = 1;
    private static final int CATEGORY_REFRESHED = 2;
    private static final int CATEGORY_ERROR = 3;
    /**
     * Row layout choice for the adapter: 0 or 2 gives text-only rows and 1 gives picture rows;
     * read from the "showtype" extra.
     */
    private int showtype;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // This Handler is created on the main thread, so every case can safely change views.
            switch (msg.what) {

            case CATEGORY_AGAIN:

                // A retry sends a request only when a network is present; otherwise the list is
                // hidden and the empty view with its retry buttons stays visible.
                if (Utils.isNetWork(ArticleCategoryActivity.this)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.VISIBLE);
                    getDetail(id, CATEGORY_COMPELETED);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                break;

            case CATEGORY_COMPELETED:
                loadingLayout.setVisibility(View.GONE);

                // An empty result after a successful call means the category has no entries. The
                // retry and settings buttons are hidden and a no-data text is shown instead.
                if (!datas.isEmpty()) {

                    loadingLayout.setVisibility(View.GONE);
                    // The adapter is bound only once the first page has arrived; later pages reuse
                    // it through notifyDataSetChanged.
                    lv.setAdapter(categoryAdapter);

                    // Once every row is loaded the footer is removed; for example, a totalcount of
                    // 15 removes it right after the first page of 15.
                    if (lv.getFooterViewsCount() > 0 && datas.size() == datasTotal) {

                        lv.removeFooterView(mViewFooter);
                    }

                } else {

                    lv.setEmptyView(emptyView);
                    refreshBtn.setVisibility(View.GONE);
                    setNetBtn.setVisibility(View.GONE);
                    emtv.setText(R.string.nodata);
                }
                break;

            case CATEGORY_REFRESHED:
                if (!datas.isEmpty()) {

                    categoryAdapter.notifyDataSetChanged();

                    // When the last page lands, isRefreshing is left true so no further scroll
                    // triggers a request; with a total of 60 and pages of 15, this happens after
                    // page 4.
                    if (lv.getFooterViewsCount() > 0 && datas.size() == datasTotal) {

                        lv.removeFooterView(mViewFooter);
                    } else {

                        isRefreshing = false;
                    }

                }

                break;

            case CATEGORY_ERROR:
                // A failed later page is asked again on the next scroll to the end.
                if (isRefreshing) {
                    page--;
                    isRefreshing = false;
                }
                loadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                lv.setEmptyView(emptyView);

                break;

            default:
                break;
            }
        }
    };
    /**
     * Toggled by the network-settings button; onRestart reads it after the user returns from the
     * settings screen.
     */
    private boolean flag = false;
    /**
     * One-based page number sent as curpage. It is incremented before each scroll-triggered
     * request and decremented again in the ERROR case when that request fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_category);

        Intent intent = getIntent();
        // Missing extras read as 0, so a missing "cid" requests category 0.
        clevel = intent.getIntExtra("clevel", 0);
        id = intent.getIntExtra("cid", 0);
        showtype = getIntent().getIntExtra("showtype", 0);
        initHeader();// 初始化标头
        initView(); // 初始化布局
        // Created before the first request so that the COMPELETED case has an adapter to bind.
        categoryAdapter = new CategoryAdapter(); // 设置适配器
        getDetail(id, CATEGORY_COMPELETED); // 获取数据

    }

    
    private void initHeader() {
        textView = (TextView) findViewById(R.id.title_name);
        rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);

        backBtn = (Button) findViewById(R.id.gohome_btn);
        backBtn.setOnClickListener(this);

        // 设置传过来的标题
        textView.setText(getIntent().getStringExtra("titlename"));

        // A "from" extra of 1 hides the back button.
        if (getIntent().getIntExtra("from", 0) == 1) {

            backBtn.setVisibility(View.GONE);
        }

    }

   
    private void initView() {

        lv = (ListView) findViewById(R.id.app_List);
        loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
        mViewFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        // The footer is added before any setAdapter call; older platform versions reject adding it
        // afterwards. It is not selectable, so a tap on it reaches no row click.
        lv.addFooterView(mViewFooter, null, false); // 添加listview加载更多中

        lv.setOnItemClickListener(this);

        // 自定义的其他视图
        emptyView = findViewById(R.id.empty_view);
        refreshBtn = (Button) findViewById(R.id.refresh_net);
        setNetBtn = (Button) findViewById(R.id.set_net);
        emtv = (TextView) findViewById(R.id.nonet_text);

        loadingLayout.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);
        setNetBtn.setOnClickListener(this);

        lv.setOnScrollListener(this);

    }

   
    /**
     * Requests the current page for the category and reports through a handler message. The
     * message is the given what once the reply is parsed, and CATEGORY_ERROR on a failed call, a
     * JSONException or no network. Rows are always appended to datas, so the caller sets page
     * beforehand. The id parameter shadows the field of the same name.
     */
    private void getDetail(int id, final int what) {

        // 请求数据
        DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();

        dHotelRequestParams.put("curpage", page + "");
        dHotelRequestParams.put("pagesize", "15");

        dHotelRequestParams.put("catid", id + "");

        dHotelRequestParams.put("catlevel", clevel+"");
        // One Message is shared by all callbacks. It starts as CATEGORY_ERROR, and only a fully
        // parsed reply switches it to what.
        final Message msg = new Message();
        msg.what = CATEGORY_ERROR;
        DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {

            @Override
            public void onCacheSuccess(JSONObject jsonobject) {
                onSuccess(jsonobject);
            }

            @Override
            public void onSuccess(JSONObject o) {
                JSONObject jso;
                JSONArray jna;
                try {

                    // A reply without the list key still counts as success and adds no rows, which
                    // the COMPELETED case then shows as no data.
                    if (o.has("getpagecategorylist")) {

                        jna = o.getJSONArray("getpagecategorylist");

                        for (int i = 0; i < jna.length(); i++) {
                            jso = jna.getJSONObject(i);
                            CategoryInfo categoryInfo = new CategoryInfo(jso);
                            datas.add(categoryInfo);
                        }

                    }

                    if (o.has("totalcount")) {
                        // Replaces the default of 60. A non-numeric value gives 0, and then any
                        // scroll removes the footer, because every last visible position is at
                        // least 0.
                        datasTotal = o.optInt("totalcount", 0);
                    }

                    msg.what = what;
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // Sent from finally so a JSONException, which leaves msg as CATEGORY_ERROR,
                    // still reaches the handler. Rows parsed before the exception stay in datas.
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                mHandler.sendMessage(msg);
            }

        };
        // Offline, no request is sent: the empty view is shown directly here, and the error message
        // lets a later page be asked again.
        if (Utils.isNetWork(this)) {

            DHotelRestClient.post(this, "getpagecategorylist", dHotelRequestParams, dHotelResponseHandler);
        } else {

            loadingLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            lv.setEmptyView(emptyView);
            mHandler.sendMessage(msg);

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

       
        case R.id.refresh_net:
            if (Utils.isNetWork(getApplicationContext())) {

                loadingLayout.setVisibility(View.VISIBLE);
                // The retry message arrives one second later and checks the network again before
                // requesting.
                mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1000);// 延迟发送消息
            } else {

                Toast.makeText(getApplicationContext(), R.string.nonet, 1000).show();
            }
            break;

      
        case R.id.set_net:
            flag = !flag;
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(intent, 0);

            break;

     
        case R.id.gohome_btn:
            finish();

            break;

        default:
            break;
        }

    }

   

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       
       

    }

   
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (null != datas && !datas.isEmpty()) {
            // getLastVisiblePosition counts the footer too, so with 60 rows and a total of 60, the
            // footer at position 60 triggers removal.
            if (view.getLastVisiblePosition() >= datasTotal) {

                lv.removeFooterView(mViewFooter);
            } else if (lv.getFooterViewsCount() > 0 && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目

                if (!isRefreshing) {
                    page++;
                    getDetail(id, CATEGORY_REFRESHED);
                    // The flag is set after getDetail returns. A failed or offline reply is
                    // handled later through the message queue, so the ERROR case still sees it
                    // true and can undo the page increment.
                    isRefreshing = true;
                }

            }
        }

    }

   
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
        // Because of the footer, lv.getAdapter returns a wrapper around categoryAdapter; row
        // positions still map straight to indexes in datas.
        CategoryInfo caInfo = (CategoryInfo) lv.getAdapter().getItem(position);
        Intent intent = new Intent();

        // An isFinal of 1 opens the article list. Any other value opens this screen again for the
        // child category, passing its showtype but not its clevel, so the child requests with
        // catlevel 0.
        if (caInfo.isFinal == 1) {

            intent.setClass(this, ArticlesListActivity.class);
            intent.putExtra("clevel", caInfo.clevel);

        } else {
        	intent.putExtra("showtype", caInfo.showtype);
            intent.setClass(this, ArticleCategoryActivity.class);

        }

        // A null name, or a name of exactly "!", gives an empty title.
        if (caInfo.name != null && !caInfo.name.equals("!")) {

            intent.putExtra("titlename", caInfo.name);

        } else {

            intent.putExtra("titlename", "");
        }

        intent.putExtra("cid", caInfo.cid);
        startActivity(intent);

    }

   

    @Override
    protected void onRestart() {

        super.onRestart();

        // A retry is scheduled only when nothing was loaded and the settings button was used.
        if (null == datas || datas.isEmpty()) {

            if (flag) {

                flag = !flag;
                loadingLayout.setVisibility(View.VISIBLE);
                // When NetUtil.firstRetry is set, it is cleared and the retry waits 1 s; otherwise the
                // retry waits 5 s.
                if (NetUtil.firstRetry) {
                    NetUtil.firstRetry = !NetUtil.firstRetry;
                    mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 5000);
                }
            }
        }
    }

   

    class CategoryAdapter extends BaseAdapter {

       

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	 Holder1 holder1 = null;
        // showtype 0 and 2 share the text-only row, while 1 uses the picture row, whose remote
        // image falls back to def_icon. showtype is fixed for each screen, so a recycled view
        // always has the holder type that its tag is cast to.
        if(showtype==2||showtype==0){
            if (convertView == null) {
                holder1 = new Holder1();
                convertView = View.inflate(ArticleCategoryActivity.this, R.layout.article_category_item, null);
                holder1.names = (TextView) convertView.findViewById(R.id.article_category_name);
                convertView.setTag(holder1);
            } else {

                holder1 = (Holder1) convertView.getTag();
            }

            holder1.names.setText(datas.get(position).name);
            }else if(showtype==1){
            	Holder2 holder2 = null;
            	if (convertView == null) {
            		holder2 = new Holder2();
                    convertView = View.inflate(ArticleCategoryActivity.this, R.layout.article_category_item_pic, null);
                    holder2.article_category_item_pic_iv = (SmartImageView) convertView.findViewById(R.id.article_category_item_pic_iv);
                    holder2.article_category_item_pic_ll = (LinearLayout) convertView.findViewById(R.id.article_category_item_pic_ll);
                    holder2.article_category_item_pic_tv = (TextView) convertView.findViewById(R.id.article_category_item_pic_tv);
                    convertView.setTag(holder2);
                } else {

                    holder2 = (Holder2) convertView.getTag();
                }
            	Integer defaultImage = R.drawable.def_icon;
            	holder2.article_category_item_pic_iv.setImage(new WebImage(datas.get(position).showpic), defaultImage);

            	holder2.article_category_item_pic_tv.setText(datas.get(position).name);
            	}


            return convertView;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {

            // With no data, getItem returns null and getCount returns 0.
            return !datas.isEmpty() ? datas.get(position) : null;
        }

       

        @Override
        public int getCount() {

            return !datas.isEmpty() ? datas.size() : 0;
        }


        class Holder1 {

            public TextView names;
        }
        class Holder2 {

            public  SmartImageView article_category_item_pic_iv;
            public  LinearLayout article_category_item_pic_ll;
            public  TextView article_category_item_pic_tv;
        }
    }

}
