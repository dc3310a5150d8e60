/*
 * Follows a weibo share for Sina and Tencent: a detail screen opens Share, Share opens the sign-in
 * page in Web, Web opens WeiboShareActivity, and the post is sent from there. Sign-in is simulated
 * by handing a callback address to the WebView client's shouldOverrideUrlLoading; Web must take it
 * over, finish, and start WeiboShareActivity with that address as the intent data. The Tencent
 * OAuth singleton is cleared before each test. The checks cover the sign-in kept in Myshared, the
 * toasts, and whether the share screen finishes after success or stays after a refusal.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.weibo.beans.OAuth;
import com.weibo.net.Weibo;
import com.weldelio.activity.ArticleDetailActivity;
import com.weldelio.activity.ProductContentActivity;
import com.weldelio.activity.SalesPromotionDetail;
import com.weldelio.activity.Share;
import com.weldelio.activity.Web;
import com.weldelio.activity.WeiboShareActivity;
import com.weldelio.util.Myshared;
import com.weldelio.util.SinaWeibo;
import com.weldelio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Share to weibo: detail screen → Share → sign-in page → WeiboShareActivity → send. */
public class ShareTest extends AppTestBase {

	/**
	 * OAuth is a process-wide singleton, so its session must be cleared here, or one test's
	 * sign-in would carry into the next; the Tencent test also calls this mid-test to drop the
	 * in-memory session.
	 */
	@Before
	public void signedOut() {
		OAuth o = OAuth.getInstance();
		o.setMsg("");
		o.setStatus(0);
		o.setOauth_token("");
		o.setOauth_verifier("");
	}

	private Share share(Activity detail, int button) throws Exception {
		detail.findViewById(button).performClick();
		Intent i = nextStarted("the share screen");
		assertEquals(Share.class.getName(), i.getComponent().getClassName());
		return start(i);
	}

	/** Picks a weibo on Share; its sign-in page opens in Web. */
	private Web signInPage(Share share, int button) throws Exception {
		share.findViewById(button).performClick();
		Intent i = nextStarted("the sign-in page");
		assertEquals(Web.class.getName(), i.getComponent().getClassName());
		return start(i);
	}

	private static WebView webView(Web web) {
		return (WebView) web.findViewById(R.id.web1);
	}

	/** The page sends the WebView on to the callback address; Web opens WeiboShareActivity with it. */
	private WeiboShareActivity redirect(Web web, String callback) throws Exception {
		WebView wv = webView(web);
		// A true return means Web took over the callback address, so the WebView itself never
		// loads it.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, callback));
		assertTrue(web.isFinishing());
		Intent i = nextStarted("the weibo share screen");
		assertEquals(WeiboShareActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(callback, i.getDataString());
		return start(i);
	}

	/** Sina: the sign-in page sends the user back to the app's callback address. */
	private WeiboShareActivity sinaSignIn(Share share) throws Exception {
		return redirect(signInPage(share, R.id.share_sina), SinaWeibo.CALLBACK_URL);
	}

	/** Tencent: the hard-coded authorize page, which sends back token and verifier. */
	private WeiboShareActivity tencentSignIn(Share share, String verifier) throws Exception {
		Web web = signInPage(share, R.id.share_tencent);
		// The oauth_token is read from the authorize page that Web loaded and sent back unchanged
		// in the callback. The verifier is appended only when it is not null, so a null verifier
		// builds a callback without authorisation.
		Uri page = Uri.parse(shadowOf(webView(web)).getLastLoadedUrl());
		assertEquals("open.t.qq.com", page.getHost());
		String back = "ebusinessschema://tencent?oauth_token=" + page.getQueryParameter("oauth_token")
				+ (verifier == null ? "" : "&oauth_verifier=" + verifier);
		return redirect(web, back);
	}

	private ProductContentActivity product101() throws Exception {
		// The intent is built as ProductsListActivity builds it.
		Intent i = new Intent().putExtra("productid", 101).putExtra("productname", "华德A3 1.4T 舒适型");
		final ProductContentActivity p = start(ProductContentActivity.class, i);
		// The share button becomes visible only once the product has loaded, so it marks the end
		// of loading.
		waitUntil("the product", () -> p.findViewById(R.id.share).getVisibility() == View.VISIBLE);
		return p;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A BitmapDrawable on the item image shows that the picture has arrived; the tests wait for it
	 * before sending.
	 */
	private void waitForPicture(final WeiboShareActivity w) throws Exception {
		waitUntil("the item's picture", () -> ((ImageView) w.findViewById(R.id.food_item_img))
				.getDrawable() instanceof BitmapDrawable);
	}

	private void send(WeiboShareActivity w) {
		w.findViewById(R.id.go).performClick();
	}

	@Test
	public void productSharedOnSinaWeibo() throws Exception {
		Share share = share(product101(), R.id.share);
		assertEquals("分享到微博", text(share, R.id.title_name));
		final WeiboShareActivity w = sinaSignIn(share);
		String words = "我在看「华德A3 1.4T 舒适型」，来自" + app.getString(R.string.app_name);
		assertEquals(words, text(w, R.id.weibo_content));
		// The counter shows 140 minus the text length; setting the two-character text below
		// therefore leaves 138.
		assertEquals("还可以输入" + (140 - words.length()) + "字", text(w, R.id.weibo_count));
		((EditText) w.findViewById(R.id.weibo_content)).setText("好车");
		assertEquals("还可以输入138字", text(w, R.id.weibo_count));
		waitForPicture(w);
		File pic = new File(Utils.mkDir(app, null) + "p1.png");
		// The local copy of the picture is deleted before sending, so a non-empty file afterwards
		// proves the picture was fetched again before the post.
		pic.delete();
		send(w);
		waitUntil("the post's reply", () -> "新浪微博发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());
		assertTrue("picture fetched before posting", pic.length() > 0);
	}

	@Test
	public void sinaSendWithoutSessionOrWithAnIOErrorSaysSo() throws Exception {
		// Reopened after the process was gone: the Sina session held in memory is gone too.
		Field f = Weibo.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		final WeiboShareActivity w = start(WeiboShareActivity.class, new Intent().setData(Uri.parse(SinaWeibo.CALLBACK_URL)));
		send(w);
		waitUntil("the sign-in hint", () -> ShadowToast.showedToast("请先登录"));
		// Without a session, the post gets only the sign-in hint, and the screen stays open.
		assertFalse(ShadowToast.showedToast("分享成功"));
		assertFalse(w.isFinishing());
		// The runner reports an I/O error on its own thread.
		Thread t = new Thread(() -> w.onIOException(new IOException("timeout")));
		t.start();
		t.join();
		waitUntil("the error", () -> "发送失败:timeout".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());
	}

	@Test
	public void promotionSharedOnTencentWeiboKeepsTheSignIn() throws Exception {
		// The intent is built as SalesPromotionActivity builds it, with the id as a String.
		final SalesPromotionDetail d = start(SalesPromotionDetail.class, new Intent().putExtra("id", "1"));
		waitUntil("the promotion", () -> d.findViewById(R.id.share).getVisibility() == View.VISIBLE);
		final WeiboShareActivity w = tencentSignIn(share(d, R.id.share), "v42");
		assertEquals("我在看「五一购车节」，来自" + app.getString(R.string.app_name), text(w, R.id.weibo_content));
		// The kept sign-in string is passed as the assertion message, so its value shows up if the
		// check fails.
		String kept = Myshared.getString("tencent", "");
		assertTrue(kept, OAuth.getInstance().isSessionValid() && kept.equals(OAuth.getInstance().getMsg()));
		waitForPicture(w);
		send(w);
		waitUntil("the success toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());

		// Later, with the process gone and only the kept sign-in left, another share posts with it.
		signedOut();
		final SalesPromotionDetail d2 = start(SalesPromotionDetail.class, new Intent().putExtra("id", "2"));
		waitUntil("the promotion", () -> d2.findViewById(R.id.share).getVisibility() == View.VISIBLE);
		WeiboShareActivity w2 = tencentSignIn(share(d2, R.id.share), "v43");
		assertEquals(kept, OAuth.getInstance().getMsg());
		// Clearing the toasts means the success toast awaited below can come only from the second
		// post.
		ShadowToast.reset();
		send(w2);
		waitUntil("the success toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w2.isFinishing());
	}

	@Test
	public void articleSharedOnTencentWeibo() throws Exception {
		// The intent is built as ArticlesListActivity builds it.
		Intent i = new Intent().putExtra("id", 1001).putExtra("titlename", "新闻动态").putExtra("isshow", 1);
		final ArticleDetailActivity a = start(ArticleDetailActivity.class, i);
		waitUntil("the article", () -> text(a, R.id.article_detail_title).length() > 0);
		// On the article screen, right_btn is the button that opens Share.
		WeiboShareActivity w = tencentSignIn(share(a, R.id.right_btn), "v7");
		assertEquals("我在看「华德汽车新展厅盛大开业」，来自" + app.getString(R.string.app_name),
				text(w, R.id.weibo_content));
		waitForPicture(w);
		send(w);
		waitUntil("the success toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());
	}

	@Test
	public void tencentSignInWithoutVerifierIsNotAuthorised() throws Exception {
		Share share = share(product101(), R.id.share);
		WeiboShareActivity w = tencentSignIn(share, null);
		// A callback without a verifier must leave nothing kept, and sending is then refused while
		// the screen stays open.
		assertEquals("", Myshared.getString("tencent", ""));
		send(w);
		waitUntil("the refusal", () -> "腾讯微博未授权".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
	}

	@Test
	public void sendingWithoutNetworkSaysSoAndStays() throws Exception {
		WeiboShareActivity w = sinaSignIn(share(product101(), R.id.share));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity manager report that no network is
		// available, so sending shows the no-network toast and the screen stays.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(w);
		waitUntil("the no-network toast", () -> "网络不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
	}
}
