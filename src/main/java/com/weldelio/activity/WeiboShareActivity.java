/*
 * Lets the user edit and post a share message with a picture to Sina or Tencent microblogs.
 * initdata picks an image URL and a formatted message from the application's current selection,
 * and initview shows them with a remaining-character counter. onResume reads the intent's data
 * URI, and a Tencent callback URI makes initTencent exchange or reuse a token. Pressing send
 * starts a background thread running sendweibo, which chooses the service by the URI prefix and
 * reports through message codes to the main-thread handler. The Sina path posts through
 * AsyncWeiboRunner, whose listener callbacks show the result and close the screen.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.util.Myshared;
import com.weldelio.util.TencentWeibo;
import com.weldelio.util.Utils;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

/** 
 * 新浪微博，腾讯微博分享 
 * 
 */
public class WeiboShareActivity extends Activity implements View.OnClickListener, AsyncWeiboRunner.RequestListener{
	private static final String TAG = "ShareActivity";
	private OAuth oauth;
	private EditText content;
	private TextView title_name;
	private TextView weibo_count;
	private Button gohome_btn;
	private Button right_btn;
	private Button go;
	private String accessToken = "";
	/**
	 * Holds the Tencent token read from Myshared under the key "tencent", or the one just obtained
	 * by the exchange in initTencent.
	 */
	private String tencentToken = "";
	private Intent intent = null;
	/**
	 * Set in onResume from the intent data; sendweibo picks the service from its prefix and does
	 * nothing while it is null.
	 */
	private Uri uri = null;
	private int favoritestype;//1是商品;2是促销;3是详细;
	private String imgurl = "";
	private int height, width;
	private String weibowords = "";
	private SmartImageView siv;
	/**
	 * Message codes posted to handler by the send thread or the click handler; each maps to one
	 * branch of handleMessage.
	 */
	private static final int SUCCESS = 1; 
    private static final int FAIL = 2;
    private static final int COMMENT_FAILURE = 4;
    private static final int DISMISS_PIC = 5;
	/**
	 * Created only when send is pressed with a network available; the COMMENT_FAILURE branch
	 * leaves it alone because no dialog is shown on that path.
	 */
	private ProgressDialog pDialog;
	LayoutInflater inflater;//动态加载资源文件 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView (R.layout.share);
		// initdata must run first because initview reads imgurl and weibowords into the image view
		// and the text box.
		initdata();
		initview();
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		DHotelApplication dHotelApplication = (DHotelApplication)this.getApplication();
		StringBuilder sb = new StringBuilder();
		// Only the values 1, 2 and 3 fill the fields; any other value leaves imgurl and weibowords
		// empty, so the preview gets an empty URL and the text box starts blank.
		favoritestype = dHotelApplication.favoritestype;
		if (favoritestype == 1){
			imgurl = dHotelApplication.product.showpic;
			// The weibo_tj format takes two arguments: the item's name, then the app name.
			sb.append(String.format(getString(R.string.weibo_tj), dHotelApplication.product.pname,getString(R.string.app_name)));
			weibowords = sb.toString();
		}else if (favoritestype == 2){
			imgurl = dHotelApplication.mSalesPromotionList.getShowpic();
			sb.append(String.format(getString(R.string.weibo_tj), dHotelApplication.mSalesPromotionList.getSubject(),getString(R.string.app_name)));
			weibowords = sb.toString();
		}else if (favoritestype == 3){
			imgurl = dHotelApplication.article.getShowpic();
			// An article without a picture falls back to a fixed image URL, so the preview and the
			// upload still have an image.
			if (imgurl.equals("")) {
	    		imgurl = "http://static.example/upload/10008/cinfo/20120720/49-b.png";
	    	}
			sb.append(String.format(getString(R.string.weibo_tj), dHotelApplication.article.getTitle(),getString(R.string.app_name)));
			weibowords = sb.toString();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initview() {
		//初始化图片
		siv = (SmartImageView)this.findViewById(R.id.food_item_img);
		Integer defaultIcon = R.drawable.def_icon;
		siv.setImage(new WebImage(imgurl), defaultIcon);
		//初始化标题名
		title_name  = (TextView)this.findViewById(R.id.title_name);
		title_name.setText(R.string.weibo_share_to);
		//分享无订单号
		Button myordernum = (Button)findViewById(R.id.myordernum_btn);
		myordernum.setVisibility(View.GONE);
		//隐藏右侧按钮
		right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		//初始化返回导航按钮
		gohome_btn = (Button)this.findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		//初始化字数统计
		weibo_count = (TextView)this.findViewById(R.id.weibo_count);
		//初始化分享内容
		content = (EditText)findViewById(R.id.weibo_content);
		content.setText(weibowords);
		// Remaining count is 140 minus the current length; for example, a 30-character message
		// shows 110.
		weibo_count.setText(String.format(getString(R.string.weibo_input), 140-content.getText().length()));
		content.addTextChangedListener(new TextWatcher(){   
            @Override
            public void afterTextChanged(Editable s) {
            }
               
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
               
            @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            Utils.Log(TAG, content.toString().length()+"");
	            // Recomputed from the whole current text on every edit, so pasted or deleted
	            // blocks are counted correctly.
	            weibo_count.setText(String.format(getString(R.string.weibo_input), 140-content.getText().length()));
            }
		});  		
		//初始化发送
		go = (Button)this.findViewById(R.id.go);
		go.setOnClickListener(this);
	}
	
	/**
	 * 初始化腾讯回调回来的数据,如果成功,则进行保存
	 */
	private void initTencent() {
		// An empty stored value means no token yet, so the verifier and token from the callback
		// URI are exchanged; otherwise the saved token is reused.
		tencentToken = Myshared.getString("tencent", "");
		oauth = OAuth.getInstance();
		if (tencentToken.equals("")) {
			// uri is non-null here because onResume calls this only for a URI that starts with the
			// Tencent scheme.
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			String oauth_token = uri.getQueryParameter("oauth_token");
			oauth.setOauth_verifier(oauth_verifier);
			oauth.setOauth_token(oauth_token);
			try {
				new OAuthClient().accessToken(oauth);
				// The token is read from oauth.getMsg(). Only a non-empty result is saved, so
				// after a failed exchange the key stays empty and the next callback tries again.
				// Exceptions are printed and swallowed.
				tencentToken = oauth.getMsg();
				if (tencentToken!=null && !tencentToken.equals("")) {
					Myshared.saveData("tencent", tencentToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Utils.Log(TAG, "保存下了tencentToken");
			// Puts the saved token into the shared OAuth instance so the later upload can use it.
			OAuth.getInstance().setMsg(tencentToken);
		}
	}
	
	/**
	 * 发送新浪和腾讯微博
	 */
    private void sendweibo(){
    	//如果回调成功了.
    	if (uri!=null) {
    		// Defaults to Sina; only a URI beginning with the Tencent scheme switches to 2, so any
    		// other callback URI goes the Sina way.
    		int optype=1;//判断是哪一个微博发送
        	if (uri.toString().startsWith("ebusinessschema://tencent")) {//腾讯微博
        		optype = 2;
        	}
			//分享按钮
	    	Message msg = new Message();//创建一个Message对象
			// Starts as FAIL and becomes SUCCESS only when the send call returns without throwing;
			// finally posts it in both cases.
			msg.what=FAIL;
        	switch (optype){
        		case 1://新浪分享
		    		try {
		    			sendsinaWeibo();
		    			// On this path SUCCESS only means the request was handed to
		    			// AsyncWeiboRunner; the outcome of the post arrives later through
		    			// onComplete, onIOException or onError.
		    			msg.what=SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						handler.sendMessage(msg);
					}
		    		break;
        		case 2://腾讯分享
        			// Without a valid session, DISMISS_PIC closes the dialog and shows the
        			// weibo_no message instead of uploading.
        			if(oauth.isSessionValid()){ 
	    				try { 
	    					String content_src  =  content.getText().toString().trim();
	    					String pic = "";
	    					String imgurl_src  =  imgurl;
	    		    		//网络图片先下载到本地
	    		    		if (imgurl_src.indexOf("http") == 0){
	    		    			String fullImagePath = Utils.mkDir(getApplicationContext(), null);
	    		    			String fileName = imgurl_src.substring(imgurl_src.lastIndexOf("/") + 1);
	    	    				pic = Utils.loadImageFromUrl(imgurl_src, fullImagePath+fileName);
	    		    		}
	    		    		TencentWeibo.upload1(content_src, pic);
	    					msg.what=SUCCESS;
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				msg.what=FAIL;
		    			}finally{
		    				handler.sendMessage(msg);
		    			}
    				}else{
    					msg.what=DISMISS_PIC;
    					handler.sendMessage(msg);
    				}
    				break;
        	}
    	}
    }
	
	@Override
	/**
	 * 监听点击事件--返回导航
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		//返回导航
		case R.id.gohome_btn:
			this.finish();
			break;
		//发送微博
		case R.id.go:
			// Network is checked before any thread starts; with no network only a toast is shown,
			// through COMMENT_FAILURE, and no dialog appears.
			if(Utils.isNetWork(this)){
	    		// sendweibo does network work, so it runs off the main thread and reports back
	    		// only through handler messages.
	    		new Thread(){  //新开一个线程用于网络请求，而且是同步请求  
	            public void run(){  
	            	sendweibo();
	            }  
	        }.start();
			// The dialog is dismissed by the handler on SUCCESS, FAIL and DISMISS_PIC.
			pDialog = new ProgressDialog(this);
	        pDialog.setCancelable(true);
	        pDialog.setMessage(getString(R.string.weibo_send_ing));
	        pDialog.setIndeterminate(true);
	        pDialog.show();
			}else{
				Utils.Log("网络不畅通", "网络不畅通");
				Message msg = new Message();//创建一个Message对象
				msg.what=COMMENT_FAILURE;
				handler.sendMessage(msg);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reread on every resume; once a Tencent token is saved, initTencent skips the exchange on
		// later resumes.
		intent = this.getIntent();
        uri = intent.getData();
       //如果回调成功了.
    	if (uri!=null) {
			String url = uri.toString();
        	Utils.Log(TAG, "url="+url);
        	if (url.startsWith("ebusinessschema://tencent")) {
        		Utils.Log(TAG, "腾讯微博");
        		initTencent();
        	}			
    	}	
		super.onResume();
	}

	/**
	 * 获得屏幕尺寸等等
	 * @param context
	 */
	private void setDispaly(Context context){
		DisplayMetrics dm = new DisplayMetrics();
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) ;
    	windowManager.getDefaultDisplay().getMetrics(dm);
    	float density 	= dm.density;//屏幕密度(0.75/1.0/1.5)
    	int screenWidth 	= dm.widthPixels;//屏幕宽(像素)
    	int screenHeight = dm.heightPixels;//屏幕高(像素)
    	// Screens 320 pixels wide or narrower are multiplied by density, e.g. 320 at density 0.75
    	// gives ceil(240.0) = 240; the results go to width and height.
    	if (screenWidth<=320) {
    		screenWidth = (int) Math.ceil(screenWidth * density);
    		screenHeight = (int) Math.ceil(screenHeight*density);
    	}
    	width = screenWidth;
    	height = screenHeight;
	}
    
    /**
     * 新浪微博分享，网络请求及回调通过AsyncWeiboRunner完成
     * @throws Exception
     */
    private void sendsinaWeibo() throws Exception{
    	String content_src  =  content.getText().toString().trim();
    	//网络图片先下载到本地
		String pic = "";
		// Same download as in the Tencent branch: only an http URL is fetched to a local file,
		// otherwise pic stays empty.
		String imgurl_src  =  imgurl;
		if (imgurl_src.indexOf("http") == 0){
			String fullImagePath = Utils.mkDir(getApplicationContext(), null);
			String fileName = imgurl_src.substring(imgurl_src.lastIndexOf("/") + 1);
			pic = Utils.loadImageFromUrl(imgurl_src, fullImagePath+fileName);
		}
        Weibo weibo = Weibo.getInstance();
        // Requires the Weibo singleton to already hold a non-empty access token; otherwise it
        // toasts weibo_in on the UI thread and throws, so sendweibo posts FAIL.
        if (!TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
            //分享图片
            if (!TextUtils.isEmpty(pic)) {
                buttonUpload(weibo, Weibo.getAppKey(), pic, content_src, "", "");
            } else {
                buttonUpdate(weibo, Weibo.getAppKey(), content_src, "", "");
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WeiboShareActivity.this, R.string.weibo_in, Toast.LENGTH_LONG).show();
                }
            });
            throw new WeiboException(getString(R.string.weibo_in));
        }
    }
    
    /**
     * Posts status and local picture path to statuses/upload.json with the app key as source;
     * returns an empty string, since the server reply goes to this activity's onComplete.
     */
    private String buttonUpload(Weibo weibo,String source, String file, String status, String longitude, String latitude) 
            throws WeiboException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", source);
        bundle.add("pic", file);
        bundle.add("status", status);
        if (!TextUtils.isEmpty(longitude)) {
            bundle.add("lon", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            bundle.add("lat", latitude);
        }
        String rlt = "";
        String url = Weibo.SERVER + "statuses/upload.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
        weiboRunner.request(this, url, bundle, "POST", this);//this是当前的Activity,需要有implements RequestListener
        return rlt;
    }

    /**
     * Same as buttonUpload without the picture, posting to statuses/update.json.
     */
    private String buttonUpdate(Weibo weibo, String source, String status, String lon, String lat) 
            throws MalformedURLException, IOException, WeiboException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", source);
        bundle.add("status", status);
            if (!TextUtils.isEmpty(lon)) {
                bundle.add("lon", lon);
            }
            if (!TextUtils.isEmpty(lat)) {
                bundle.add("lat", lat);
            }
        String rlt = "";
            String url = Weibo.SERVER + "statuses/update.json";
            AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
        weiboRunner.request(this, url, bundle, "POST", this);
        return rlt;
    }
    
	@Override
	public void onComplete(String response) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(WeiboShareActivity.this, R.string.share_send_success, Toast.LENGTH_LONG).show();
            }
        });
        this.finish();
	}

	@Override
	public void onIOException(final IOException e) {
        runOnUiThread(new Runnable() {
            public void run() {
		        String msg = getString(R.string.weibo_send_fail) + ":%s";
		        Toast.makeText(WeiboShareActivity.this, String.format(msg, e.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    	//清空存储的信息
		Myshared.removeData("accessToken");
		Myshared.removeData("expires_in");
		this.finish();
	}

	@Override
	public void onError(final WeiboException e) {
        runOnUiThread(new Runnable() {
            public void run() {
		        String msg = getString(R.string.weibo_send_fail) + ":%s";
		        Toast.makeText(WeiboShareActivity.this, String.format(msg, e.getMessage()), Toast.LENGTH_LONG).show();
            	//清空存储的信息
            	Myshared.removeData("accessToken");
            	Myshared.removeData("expires_in");
            	WeiboShareActivity.this.finish();
            }
        });
	}
    
    /**
     * Runs on the main thread that built the activity.
     */
    Handler handler = new Handler(){//创建Handler对象
    	// Created on the main thread, so messages from the send thread are handled here. SUCCESS
    	// closes the screen, while FAIL keeps it open so the user can send again.
    	public void handleMessage(Message msg) {//处理发送结果并更新界面
    		switch (msg.what) {
				case SUCCESS:
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.share_public_success, Toast.LENGTH_LONG).show();
					WeiboShareActivity.this.finish();
					break;
				case FAIL:
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.share_public_fail, Toast.LENGTH_LONG).show();
					break;
				case COMMENT_FAILURE:
					Toast.makeText(getApplicationContext(), R.string.weibo_nonet, Toast.LENGTH_LONG).show();
					break;
				case DISMISS_PIC:
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.weibo_no, Toast.LENGTH_LONG).show();
					break;
			}
    	};
    };
}
