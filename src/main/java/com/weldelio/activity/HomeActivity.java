/*
 * Shows a nine-cell menu grid built from parallel icon and string arrays, and sends each tapped
 * cell to a tab, an activity or a system action. onResume rereads two badge flags from the
 * "DHotelService" preferences and refreshes the adapter, which badges cells 4 and 7. Tapping
 * either cell clears its stored flag. Navigation reads static fields of MainActivity and
 * LogoActivity, so those must already be set.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.util.Utils;

public class HomeActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  protected static final String TAG = "ShopActivity";
  private static boolean flag = false;
  private GridView gv;
  private GridViewAdapter adapter;
  private TextView tv;
  private LinearLayout loadingLayout1;
  private LinearLayout loadingNext;
  private int[] icon = null;
  private int[] title = null;

  private Button goHomeButton, myOrderNumButton;
  private Button rightButton;
  private TextView topTitle;
  /**
   * Twelve hours in milliseconds: 60*60*1000*12 = 43,200,000, small enough that the int product
   * does not overflow.
   */
  private static long sendMsgAlertLimitTime = 60 * 60 * 1000 * 12;

  public final static int GETCITY_SUCESS = 73, GETCITY_FAILURE = 74,
      GETSHOP_SUCESS = 75, GETSHOP_FAILURE = 76, GETSHOP_PAGE_SUCESS = 77;

  /**
   * These are static, so every instance shares them; getView reads them to decide the badges.
   */
  public static boolean popshownew = false, messagenew = false;

  SharedPreferences mPreferences = null;

  private AlertDialog ad = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.home);
    // icon and title are parallel: index i of each fills grid cell i, and that index is also the
    // case number in onItemClick. Both arrays must keep nine entries in the same order.
    icon = new int[] { R.drawable.caidan1, R.drawable.caidan2, R.drawable.caidan3, R.drawable.caidan4, R.drawable.caidan5, R.drawable.caidan6,
        R.drawable.caidan7, R.drawable.caidan8, R.drawable.caidan9 };
    title = new int[] { R.string.business_info, R.string.product, R.string.product_category, R.string.map, R.string.home, R.string.call_key,
        R.string.store, R.string.notification_info, R.string.sms_tj };
    // initView creates the adapter, which onResume uses right after onCreate.
    initView();
  }

  @Override
  protected void onRestart() {

    super.onRestart();
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.set_net:
        flag = !flag;
        // Opens the system wireless settings screen with request code 0.
        startActivityForResult(
            new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  protected void onDestroy() {

    super.onDestroy();
  }

  protected void onPause() {

    super.onPause();
  }

  @Override
  protected void onResume() {

    super.onResume();

    // Loaded lazily here. onItemClick cases 4 and 7 write through mPreferences and rely on
    // onResume having run first.
    if (null == mPreferences) {
      mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
    }
    popshownew = mPreferences.getBoolean("pop", false);
    messagenew = mPreferences.getBoolean("message", false);
    // Rebinds every cell so the badges match the flags just read.
    adapter.notifyDataSetChanged();

  }

  private void initView() {
    adapter = new GridViewAdapter(HomeActivity.this);
    gv = (GridView) findViewById(R.id.app_grid);
    gv.setAdapter(adapter);
    gv.setOnItemClickListener(this);
    goHomeButton = (Button) findViewById(R.id.gohome_btn);
    topTitle = (TextView) findViewById(R.id.title_name);
    rightButton = (Button) findViewById(R.id.right_btn);
    myOrderNumButton = (Button) findViewById(R.id.myordernum_btn);
    goHomeButton.setVisibility(View.GONE);
    myOrderNumButton.setVisibility(View.GONE);
    topTitle.setText(R.string.menus);
    rightButton.setVisibility(View.GONE);
  }

  class GridViewAdapter extends BaseAdapter {
    Context context;

    public GridViewAdapter(Context c) {
      context = c;
    }

    public int getCount() {
      // The item count comes from icon alone, so a shorter title array would throw while binding.
      return icon.length;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Inflates a cell only when no recycled view is given. Otherwise it reuses the ViewHolder
     * stored in the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder = null;
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.home_grid_item, null);
        viewHolder.smartImageView = (SmartImageView) convertView.findViewById(R.id.home_item_icon);
        viewHolder.name = (TextView) convertView.findViewById(R.id.home_item_title);
        viewHolder.newflag = (TextView) convertView.findViewById(R.id.number);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.smartImageView.setBackgroundResource(icon[position]);
      viewHolder.name.setText(title[position]);
      // Recycled views keep their old badge visibility, so each bind resets it. The first check
      // hides the badge on every cell except 4 when popshownew is set. The second check touches
      // only cell 7: with messagenew true, the first check makes it INVISIBLE and the second turns
      // it VISIBLE again.
      if ((position == 4) && popshownew) {
        viewHolder.newflag.setVisibility(View.VISIBLE);
      } else {
        viewHolder.newflag.setVisibility(View.INVISIBLE);
      }
      if ((position == 7) && messagenew) {
        viewHolder.newflag.setVisibility(View.VISIBLE);
      } else if (position == 7) {
        viewHolder.newflag.setVisibility(View.INVISIBLE);
      }
      return convertView;
    }
  }

  /**
   * Caches a cell's three child views so findViewById runs once per inflated view.
   */
  class ViewHolder {
    SmartImageView smartImageView;
    TextView name;
    TextView newflag;

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (position) {
      case 0:
        // Cases 0, 1 and 4 switch MainActivity's shared tab host to tabs 3, 2 and 1.
        MainActivity.mTabHost.setCurrentTab(3);
        break;
      case 1:
        MainActivity.mTabHost.setCurrentTab(2);
        break;
      case 2:
        Intent intents = new Intent(HomeActivity.this, CategoryActivity.class);
        startActivity(intents);
        break;
      case 3:
        Utils.getMap(LogoActivity.latitude, LogoActivity.longitude, LogoActivity.map_keyword, this);
        break;
      case 4:
        MainActivity.mTabHost.setCurrentTab(1);
        // Clears only the stored flag. The static popshownew stays true until the next onResume
        // reads it again.
        SharedPreferences.Editor edi = mPreferences.edit();
        edi.putBoolean("pop", false);
        edi.commit();
        break;
      case 5:
        // Hyphens are removed before dialing, e.g. "12-34-56" becomes "123456".
        String tel_num = LogoActivity.hotel_phone.replace("-", "");
        Utils.getActionCall(this, tel_num);
        break;
      case 6:
        Intent intent = new Intent(this, MyfavActivity.class);
        startActivity(intent);
        break;
      case 7:
        // Cleared before MessageActivity starts, so the onResume on return reads false and hides
        // the badge.
        SharedPreferences.Editor edi8 = mPreferences.edit();
        edi8.putBoolean("message", false);
        edi8.commit();
        Intent intent8 = new Intent(HomeActivity.this, MessageActivity.class);
        startActivity(intent8);
        break;
      case 8:
        // An "smsto:" URI with no number opens an SMS composer that already holds sms_body; the
        // user picks the recipient.
        Intent intent1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent1.putExtra("sms_body", HomeActivity.this.getString(R.string.sms_body));
        startActivity(intent1);
        break;
    }

  }

}
