package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldelio.R;
import com.weldelio.util.Myshared;
import com.weldelio.util.Utils;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

public class Web extends Activity {
	private String accessToken = "";
	private String tencentToken= "";
	private OAuth oauth;
	private Uri uri=null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web);
		String path = getIntent().getStringExtra("path");
		final WebView webView = (WebView) this.findViewById(R.id.web1);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// Javascript

		webSettings.setPluginsEnabled(true);// Flash
		
		webView.setWebChromeClient(new WebChromeClient() {// 进度更新
			public void onProgressChanged(WebView view, int progress) {
				// Page progress runs from 0 to 100 while the window scale is 0 to 10000, so 50
				// becomes 5000.
				Web.this.setProgress(progress * 100);
			}

		});
		// A missing or empty path leaves the view blank with no navigation client.
		if(path != null && !path.equals("")){
			final WebViewClient wvc = new WebViewClient(){// 跳转监听
		        // 这个方法，大致意思为如果能处理这条url那么返回true表示已经处理了，否则false
				public boolean shouldOverrideUrlLoading(WebView view, String url){   
		        	if (url.startsWith("ebusinessschema://")) {
		        		uri = Uri.parse(url);
		        		// the query carries OAuth token and verifier, keep them out of the log
		        		Utils.Log("test", "url = "+uri.buildUpon().clearQuery().build());
		        		Intent intent = new Intent(Web.this, WeiboShareActivity.class);
						intent.setData(uri);
						startActivity(intent);
						finish();
		        	}else{
		        		webView.loadUrl(url);
		        	}
		            // Always true, so the WebView never navigates on its own; every other URL goes
		            // through loadUrl.
		            return true;
		        }
		    };
		    webView.setWebViewClient(wvc);
		    webView.loadUrl(path);
		}
	}
	private void initTencent(){
    	tencentToken = Myshared.getString("tencent", "");
    	oauth = OAuth.getInstance();
		if(tencentToken.equals("")){
			// Needs uri from the callback above; if it is null, this line throws.
			String qverifier = uri.getQueryParameter("oauth_verifier");
			String oauth_token = uri.getQueryParameter("oauth_token");
			oauth.setOauth_verifier(qverifier);
			oauth.setOauth_token(oauth_token);
			OAuthClient client =new OAuthClient();
			try {
				client.accessToken(oauth);
				tencentToken = oauth.getMsg();
				// The value from getMsg is saved only when it is not empty, so the next call
				// repeats the exchange.
				if(tencentToken!=null&&!tencentToken.equals("")){
	   				Myshared.saveData("tencent", tencentToken);
	   			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A saved token is put back on the shared OAuth instance without a new exchange.
			OAuth.getInstance().setMsg(tencentToken);
		}
    }
}
