/*
 * Builds a reservation form at runtime from a field list the server sends back, lets the user fill
 * it in, and posts the answers back. onCreate reads the intent, picks a SharedPreferences store by
 * reservation category, and calls getShowreserve. That reply posts a Message to mHandler, which
 * calls showComponents to add one row per Appointment. Each row writes its current value into
 * hashMap under the field's typename, so hashMap is what submitData checks and what saveReserve
 * sends and saves. Values saved earlier are read back from the chosen store to prefill rows, and
 * the date row accepts only times that are not in the past.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.model.Appointment;
import com.weldelio.model.Configures;
import com.weldelio.model.ProductInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;
import com.weldelio.wheelview.NumericWheelAdapter;
import com.weldelio.wheelview.OnWheelChangedListener;
import com.weldelio.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约保养，维修，试驾
 * 
 */
public class AppointmentActivity extends Activity {

	protected static final String TAG = "APPOINTMENTACTIVITY";
	/**
	 * Set to the typename of each "b" row as it is built; the spinner listener reads this field
	 * when an item is chosen.
	 */
	private String culName="";
	private LinearLayout mainLinearLayout = null;
	private LinearLayout theme_loading_layout = null;
	private Button gohome_btn;
	private Button submit_btn;
	private LinearLayout ll_appointment = null;
	/**
	 * Filled in server order by the showreserve reply and walked by showComponents and submitData;
	 * set to null if parsing either reply throws.
	 */
	private List<Appointment> appointments = new ArrayList<Appointment>();
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Current form values keyed by field typename, plus a "reservetype" entry for test drives; it
	 * is the only source for validation, the request and the saved copy.
	 */
	private HashMap<String, String> hashMap = new HashMap<String, String>();

	/**
	 * Chosen in onCreate before any read, so every prefill and save uses the same store for this
	 * category.
	 */
	private SharedPreferences mPreferences = null;
	private static String app_maintain = "AppMainTain";// 维修
	private static String app_testdrive = "AppTestDrive";// 试驾
	/**
	 * Store used when cate is missing, is "0", or is anything other than "1" or "3".
	 */
	private static String app_appdoc = "AppDoctor";
	/**
	 * Last time string built by the picker; the date row's watcher stores this value rather than
	 * reading its own text.
	 */
	private String dataStr = null;
	private String isSave = null;
	/**
	 * Computed once when the class loads; END_YEAR is eight later, so the year wheel holds nine
	 * years.
	 */
	private static int START_YEAR = Calendar.getInstance().get(Calendar.YEAR), END_YEAR = START_YEAR + 8;
	/**
	 * Screen width in pixels, filled by getWidthPixels and used only to pick the wheel text size.
	 */
	private int width;
	/**
	 * Copied from Configures in onCreate; values 2 and 3 override the category given in the
	 * intent.
	 */
	private int industrytype = 0;
	/**
	 * Sent as "reservemodels" with every save; defaults to 0 when the intent has no productID.
	 */
	private int productID = 0;
	/**
	 * When non-empty, replaces the text of every multi-line field.
	 */
	private String productname =""; 
	/**
	 * Category from the "cate" extra: "1" maps to the maintenance store, "3" to the test-drive
	 * store; it is also sent with the showreserve request.
	 */
	private  String reservetype = null;// cate 固定 保养 1.维修 2.保养 3. 试驾
	/* 网络请求相关 */
	private static final int GETSHOWRESERVE_ERROR = 0;// 请求失败
	/**
	 * These are the what codes that mHandler switches on; the GETSHOWRESERVE pair follows the form
	 * request and the SAVERESERVE pair follows a submit.
	 */
	protected static final int GETSHOWRESERVE_SUCESS = 1;// 请求成功
	private static final int SAVERESERVE_ERROR = 2;// 请求失败
	protected static final int SAVERESERVE_SUCESS = 3;// 请求成功
	/**
	 * Held as a field so the picker's buttons can dismiss it.
	 */
	private Dialog dialog;

	/**
	 * The order of steps matters: the category override must run before the store is chosen, the
	 * store before any prefill, and the width before the picker opens. The request goes last
	 * because its reply adds rows to ll_appointment.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.appointment, null);
		setContentView(mainLinearLayout);
		Intent intent = getIntent();
		reservetype = intent.getStringExtra("cate");
		productID = intent.getIntExtra("productID", 0);
		productname = intent.getStringExtra("productname"); 
		industrytype = Configures.industrytype;
		// Industry types 2 and 3 force "0", which falls to the final else branch below and is also
		// what the server receives.
		if (industrytype==3||industrytype==2) {
			reservetype = "0";
		} 
		initView();
		/* 读取本地预约内容 */
		if (null == reservetype) {
			mPreferences = getSharedPreferences(app_appdoc, Activity.MODE_PRIVATE);
		}else if (reservetype.equals("1")) {
			mPreferences = getSharedPreferences(app_maintain, Activity.MODE_PRIVATE);
		}else if (reservetype.equals("3")) {
			mPreferences = getSharedPreferences(app_testdrive, Activity.MODE_PRIVATE);
		}else {
			mPreferences = getSharedPreferences(app_appdoc, Activity.MODE_PRIVATE);
		}
		ll_appointment = (LinearLayout) findViewById(R.id.ll_appointment);
		/* 改变标题信息 */
		String titlename = getIntent().getStringExtra("titlename");
		TextView textView = (TextView) mainLinearLayout.findViewById(R.id.title_name);
		textView.setText(titlename);
		/* 获取屏幕的宽度 */
		getWidthPixels();
		// Asynchronous; the form stays hidden behind the loading layout until mHandler handles the
		// reply.
		getShowreserve();
	}

	/**
	 * Looks up the shared buttons and the loading view; submit stays hidden until the form is
	 * built.
	 */
	void initView() {
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setVisibility(View.GONE);
		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);
	}

	/**
	 * 显示页面内容
	 */
	private void showComponents() {
		/* 如果是试驾 */
		if ("3".equals(reservetype)) {
			// Stored as the label; saveReserve maps it to "3" before sending.
			hashMap.put("reservetype", "试驾");
		}
		// Each Appointment's type letter picks its row: "a" single-line, "j" multi-line, "c"
		// radio, "i" date, "b" spinner; any other letter adds no row. Each row seeds hashMap with
		// its starting value, so untouched prefilled fields still pass submitData.
		for (int i = 0; i < appointments.size(); i++) {
			// Final copy so the listeners created in this pass can capture the index.
			final int I = i;
			/* 显示文本输入框 */
			if (appointments.get(I).type.equals("a")) {
				final String typename = appointments.get(I).typename;
				// The saved value serves as both the hint and the starting text.
				String strvalues = readFromSharedpreferences(typename);
				View view = getEditText(appointments.get(I).title, strvalues, typename);
				view.setPadding(0, 10, 0, 10);
				ll_appointment.addView(view);
				final EditText editText = (EditText) view.getTag();
				editText.setText(strvalues);
				// Seeded now because the watcher only fires on later edits.
				hashMap.put(typename, editText.getText().toString());
				/* 如果是电话号码 */
				if (typename.equals("phone"))
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
				// Every edit rewrites this typename's entry, so hashMap always holds the latest
				// text.
				final String str = appointments.get(I).typename;
				editText.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						hashMap.put(str, editText.getText().toString());
					}
				});

			}
			/* 显示多行文本输入框 */
			if (appointments.get(I).type.equals("j")) {
				String typename = appointments.get(I).typename;
				String strvalues = readFromSharedpreferences(typename);
				View view = getEditTextMulti(appointments.get(I).title, strvalues, typename);
				view.setPadding(0, 10, 0, 10);
				ll_appointment.addView(view);
				final EditText editText = (EditText) view.getTag();
				editText.setText(strvalues);
				// A product name passed in by the caller wins over the saved text.
				if (productname!=null&&!productname.equals("")) {
					editText.setText(productname);
				}
				final String str = appointments.get(I).typename;
				hashMap.put(str, editText.getText().toString());
				editText.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						hashMap.put(str, editText.getText().toString());
					}
				});
			}

			/* 显示选择框 */
			if (appointments.get(I).type.equals("c")) {
				// hashMap gets a value here only if the saved text matches an option, which
				// getRadioGroup checks; otherwise the value is added when the user picks one.
				View view = getRadioGroup(appointments.get(I).title, appointments.get(I).stringLists,
						appointments.get(I).typename, I);
				view.setPadding(0, 10, 0, 10);
				ll_appointment.addView(view);
				final RadioGroup radioGroup = (RadioGroup) view.getTag();
				final String str = appointments.get(I).typename;
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// The lookup finds the button because getRadioGroup gives each button its
						// own id.
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						hashMap.put(str, rb.getText().toString());
					}
				});
			}

			/* 显示时间选择器 */
			if (appointments.get(I).type.equals("i")) {
				String typename = appointments.get(I).typename;
				// The date row starts from the saved string and changes only through the picker.
				String strvalues = readFromSharedpreferences(typename);
				View view = getDateTimePicker(appointments.get(I).title, typename);
				view.setPadding(0, 10, 0, 10);
				ll_appointment.addView(view);
				final TextView textView = (TextView) view.getTag();
				textView.setText(strvalues);
				hashMap.put(typename, strvalues);
			}
			/* 显示SPINNER */
			if (appointments.get(I).type.equals("b")) {
				culName  =appointments.get(I).typename;
				View view = getSpinner(appointments.get(I).title, appointments.get(I).productInfo, culName);
				view.setPadding(0, 10, 0, 10);
				ll_appointment.addView(view);
				final Spinner spinner = (Spinner) view.getTag();
				final List<ProductInfo>infos = appointments.get(I).productInfo; 
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Stores the product id, not the shown name; for example, position 2
						// stores the id of the third ProductInfo.
						hashMap.put(culName,String.valueOf(infos.get(position).id));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}
	}

	/**
	 * 提交预约信息
	 * 
	 * @param v
	 */
	public void submitData(View v) {
		// Set to false if any field's value is missing or empty.
		Boolean flag = true;
		// Starts false and is set only by the phone check, so a send needs a non-empty "phone"
		// field that passes Utils.checkCallNumber.
		Boolean flagNum = false;

		for (int i = 0; i < appointments.size(); i++) {
			String str = hashMap.get(appointments.get(i).typename);
			if (str == null || str.equals("")) {
				flag = false;
			} else {
				if (appointments.get(i).typename.equals("phone")) {
					flagNum = Utils.checkCallNumber(hashMap.get("phone"));
				}
			}
		}
		// The three outcomes are: all filled with a valid phone sends the form, all filled with a
		// bad phone asks for a correct number, and otherwise the user is asked to fill in every
		// field.
		if (flag && flagNum) {
			Utils.Log(TAG, "电话号码:" + flagNum);
			saveReserve();
		} else if (flag && !flagNum) {
			dialog("请填写正确的电话号码.", getResources().getString(R.string.appa_confirm), false);
		} else {
			dialog(getResources().getString(R.string.appa_completion), getResources().getString(R.string.appa_confirm),
					false);
		}

	}

	/**
	 * @param strTextView
	 *            文本提示信息
	 * @param strEditText
	 *            文本说明信息
	 */
	private View getEditText(String strTextView, String strEditText, String culName) {
		// Builds a labelled single-line row with the saved value as its hint and returns it with
		// the EditText as its tag, which is how showComponents reaches the input.
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.form_edittext, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_edittext);
		textView.setTextSize(18);
		textView.setText(strTextView);
		EditText editText = (EditText) view.findViewById(R.id.et_edittext);
		editText.setHint(strEditText);
		editText.getText().toString();
		view.setTag(editText);
		return view;
	}

	/**
	 * @param strTextView
	 *            文本提示信息
	 * @param strEditText
	 *            文本说明信息
	 */
	private View getEditTextMulti(String strTextView, String strEditText, String culName) {
		// Same as getEditText, but inflates the multi-line layout.
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.form_edittext_multi, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_edittext);
		textView.setTextSize(18);
		textView.setText(strTextView);
		EditText editText = (EditText) view.findViewById(R.id.et_edittext);
		editText.setHint(strEditText);
		editText.getText().toString();
		view.setTag(editText);
		return view;
	}

	/**
	 * 获取单选按钮组
	 * 
	 * @param stringList
	 */
	private View getRadioGroup(String strTextView, List<String> stringList, String culName, int index) {
		// The saved value decides which option starts checked and seeds hashMap with that value.
		String strValues = readFromSharedpreferences(culName);
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.form_radiogroup, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_edittext);
		textView.setTextSize(18);
		textView.setText(strTextView);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.my_radiogroup);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL); // 设置RadioGroup布局为横向排布
		for (int i = 0; i < stringList.size(); i++) {
			RadioButton radioButton = new RadioButton(getApplicationContext());
			radioButton.setText(stringList.get(i).toString());
			// 如果与本地保存的数据相同则选中
			if (strValues != null && strValues.equals(stringList.get(i).toString())) {
				hashMap.put(culName, strValues);
				radioButton.setChecked(true);
			}
			// Ids are i + index * 100; for example, option 1 of row 2 gets 201. They stay distinct
			// while every row has fewer than 100 options.
			radioButton.setId(i + (index * 100));
			radioButton.setTextColor(Color.WHITE);
			radioGroup.addView(radioButton);
		}
		view.setTag(radioGroup);
		return view;
	}

	/**
	 * 日期选择器
	 * 
	 * @return
	 */
	private View getDateTimePicker(String strTextView, final String culName) {
		// Tapping the value opens the wheel picker. Its callback runs only for a time that is not
		// in the past, and it sets the text, which fires the watcher below.
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.form_textview, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_edittext);
		textView.setText(strTextView);
		textView.setTextSize(18);
		final TextView dateTimeView = (TextView) view.findViewById(R.id.et_edittext);
		dateTimeView.setTextColor(Color.BLACK);
		dateTimeView.setTextSize(18);
		dateTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDateTimePicker(new OnDatePickerCallBack() {
					public void GetDate(String date) {
						dateTimeView.setText(date);
					}
				});
			}
		});
		dateTimeView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// dataStr holds the string the picker just built, the same one set as the text.
				hashMap.put(culName, dataStr);
			}
		});
		view.setTag(dateTimeView);
		return view;
	}
	/**
	 * 获取SPINNER
	 * @param culName 属性名称
	 * @return
	 */
	private View getSpinner(String strTextView, List<ProductInfo> productInfos, String culName) {
		// The saved value is compared with each product id. A match selects that row; for example,
		// a saved "12" with ids 5 and 12 gives pos 1. No match leaves pos at 0.
		String strValues = readFromSharedpreferences(culName);
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.form_spinner, null);
		TextView textView = (TextView)view.findViewById(R.id.tv_edittext);
		textView.setText(strTextView); 
		textView.setTextSize(18);
		Spinner my_spinner = (Spinner) view.findViewById(R.id.my_spinner);
		List<String> strings = new ArrayList<String>();
		int pos =0 ;
		for (int i = 0; i < productInfos.size(); i++) {
			String str = productInfos.get(i).pname;
			if (strValues.equals(String.valueOf(productInfos.get(i).id))) {
				pos = i;
			}
			strings.add(str);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item, strings);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		my_spinner.setAdapter(arrayAdapter);
		my_spinner.setSelection(pos);

		my_spinner.setPrompt("请选择你的车型:");
		view.setTag(my_spinner);
		return view;
	}

	/**
	 * 请求数据
	 */
	public void saveReserve() {
		// Sends industrytype, reservemodels and every hashMap entry to "savereserve", writing each
		// entry to the store before the request goes out.
		try {
			// Disabled until a reply arrives; mHandler enables it again on every reply.
			submit_btn.setEnabled(false);
			final Message message = new Message();
			// Stays at the error code unless the reply carries saveleaveword; the finally block
			// sends it either way, and the error code shows the failure dialog.
			message.what = SAVERESERVE_ERROR;
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			dhotelrequestparams.put("industrytype", industrytype+"");
			dhotelrequestparams.put("reservemodels", productID+"");
			// 遍历数据
			Iterator iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = String.valueOf(entry.getKey());
				String value = String.valueOf(entry.getValue());
				// Turns the reservetype label into its code: 维修 to 1, 保养 to 2, 试驾 to 3. Other
				// values pass through unchanged.
				if (null != key && key.equals("reservetype")) {
					if (null != value && value.equals("维修")) {
						value = "1";
					} else if (null != value && value.equals("保养")) {
						value = "2";
					} else if (null != value && value.equals("试驾")) {
						value = "3";
					}
				}
				// 保存数据到本地SharedPreferences
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString(key, value);
				editor.commit();
				dhotelrequestparams.put(key, value);
			}
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
				// A cached reply is handled exactly like a fresh one.
				public void onCacheSuccess(JSONObject jsonobject) {
					onSuccess(jsonobject);
				}

				public void onSuccess(JSONObject jsonobject) {
					try {
						Log.i(TAG, jsonobject.toString());
						// The reply must carry a saveleaveword object; its "result" decides
						// success.
						if (jsonobject.has("saveleaveword")) {
							JSONObject jsa = jsonobject.getJSONObject("saveleaveword");
							isSave = jsa.optString("result", "");
							System.out.println(isSave);
							// Only "succeed" saves the form again and shows a dialog that closes
							// the activity on OK. Any other result shows the failure dialog here.
							if (isSave != null && isSave.equals("succeed")) {
								savaToSharedpreferences();
								dialog(getResources().getString(R.string.appa_opt_success), getResources().getString(
										R.string.appa_confirm), true);
							} else {
								dialog(getResources().getString(R.string.appa_opt_fail), getResources().getString(
										R.string.appa_confirm), false);
							}
							// Set whenever saveleaveword is present, so mHandler only re-enables
							// the button and does not show a second dialog.
							message.what = SAVERESERVE_SUCESS;
						}

					} catch (Exception e) {
						appointments = null;
						e.printStackTrace();
					} finally {
						mHandler.sendMessage(message);
					}
				}

				// A network failure sends SAVERESERVE_ERROR, which shows the failure dialog and
				// re-enables submit.
				public void onFailure(Throwable throwable) {
					mHandler.sendMessage(message);
				}
			};
			DHotelRestClient.post(this, "savereserve", dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the form definition; the reply's showreserve.showfile array becomes one Appointment
	 * per element, in order.
	 */
	public void getShowreserve() {
		try { 
			final Message message = new Message();
			message.what = GETSHOWRESERVE_ERROR; 
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			dhotelrequestparams.put("industrytype", industrytype+"");
			// May be null when no cate was given and the industry type kept it.
			dhotelrequestparams.put("reservetype",reservetype); 
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
				public void onCacheSuccess(JSONObject jsonobject) {
					onSuccess(jsonobject);
				}

				public void onSuccess(JSONObject jsonobject) {
					try {
						Log.i(TAG, jsonobject.toString());
						if (jsonobject.has("showreserve")) {
							JSONObject jsa = jsonobject.getJSONObject("showreserve");
							JSONArray datas = jsa.getJSONArray("showfile");
							for (int i = 0; i < datas.length(); i++) {
								JSONObject data = (JSONObject) datas.get(i);
								Appointment appointment = new Appointment(
										data); 
								appointments.add(appointment);
							}
							// Set only after every element has parsed; a reply without showreserve
							// keeps the error code.
							message.what = GETSHOWRESERVE_SUCESS; 
						}

					} catch (Exception e) {
						appointments = null;
						e.printStackTrace();
					} finally {
						mHandler.sendMessage(message);
					}
				}

				// Failure sends GETSHOWRESERVE_ERROR, so the loading view is removed and an error
				// dialog is shown.
				public void onFailure(Throwable throwable) {
					mHandler.sendMessage(message);
				}
			};
			DHotelRestClient.post(this, "showreserve", dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread, which is where the
	 * views below may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The form is not built: the loading layout goes and the failure is shown.
			case GETSHOWRESERVE_ERROR:
				submit_btn.setEnabled(true); 
				theme_loading_layout.setVisibility(View.GONE);
				dialog(getResources().getString(R.string.cfg_getdata_error), getResources().getString(
						R.string.appa_confirm), false);
				break; 
		
			// Builds the rows, then swaps the loading view for the now-enabled submit button.
			case GETSHOWRESERVE_SUCESS:
				showComponents(); 
				theme_loading_layout.setVisibility(View.GONE);
				submit_btn.setVisibility(View.VISIBLE);
				submit_btn.setEnabled(true);
				break; 
		
			case SAVERESERVE_ERROR:
				dialog(getResources().getString(R.string.appa_opt_fail), getResources().getString(
						R.string.appa_confirm), false);
				submit_btn.setEnabled(true);
				break; 
		
			// The result dialog was already shown in onSuccess, so only the button is restored
			// here.
			case SAVERESERVE_SUCESS:
				submit_btn.setEnabled(true);
				break; 
		
			}
		}
	};

	/**
	 * 获取屏幕宽度
	 */
	void getWidthPixels() {
		// Fills metrics with the default display's size; only the width is kept.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
	}

	/**
	 * 时间选择器背板
	 * 
	 * @param callBack
	 */
	private void showDateTimePicker(final OnDatePickerCallBack callBack) {
		// Every wheel starts at the current date and hour.
		final Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Month numbers are 1-based strings, so wheel items are converted with +1 before lookup.
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		dialog = new Dialog(this);
		dialog.setTitle("请滑动选择您的预约时间");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		// The year wheel is indexed from START_YEAR, the current year, which is item 0; the wheel
		// covers it and the eight years after.
		wv_year.setCurrentItem(year - START_YEAR);

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The wheel index is 0-based, matching Calendar.MONTH.
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// Day values start at 1, so the index is day - 1.
		wv_day.setCurrentItem(day - 1);
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setLabel("时");
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// Rebuilds the day range from the new month, using the year wheel's current year for
			// February.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR)
							% 100 != 0)
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// Only these four widths get a size; any other width leaves textSize at 0.
		int textSize = 0;
		if (width == 320) {

			textSize = 14;
		} else if (width == 480) {

			textSize = 25;
		} else if (width == 720) {

			textSize = 37;
		} else if (width == 540) {

			textSize = 26;
		}

		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String parten = "00";// 定义两位数
				DecimalFormat decimal = new DecimalFormat(parten);
				// Builds "yyyy-MM-dd HH:00:00" with two-digit month, day and hour, e.g. year item
				// 3, month item 2, day item 6, hour 9 give START_YEAR + 3 and "-03-07 09:00:00".
				dataStr = new StringBuilder().append((wv_year.getCurrentItem() + START_YEAR)).append("-")
						.append(decimal.format((wv_month.getCurrentItem() + 1))).append("-")
						.append(decimal.format((wv_day.getCurrentItem() + 1))).append(" ")
						.append(decimal.format(wv_hours.getCurrentItem())).append(":00:00").toString();
				
				// Utils.getDateLong parses the built string. A time earlier than now shows a toast
				// and leaves the field unchanged; the dialog closes in both cases.
				Long chosenTime = Utils.getDateLong(dataStr);
				Long now = System.currentTimeMillis();
				if (chosenTime < now) {
					Toast.makeText(getApplicationContext(), "时间设置不正确.", Toast.LENGTH_LONG).show();
				}else {
					callBack.GetDate(dataStr);
				}
				dialog.dismiss();
			}
		}); 
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Receives the picker's formatted "yyyy-MM-dd HH:00:00" string.
	 */
	public interface OnDatePickerCallBack {
		public void GetDate(String date);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void goHome(View v) {
		// Closes this screen without saving.
		finish();
	}

	/**
	 * Shows a one-button alert; when isExit is true, OK also finishes the activity, as after a
	 * successful save.
	 */
	public void dialog(String msg, String opt, final Boolean isExit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示消息：");
		builder.setPositiveButton(opt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isExit) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 保存表单内容
	 */
	public void savaToSharedpreferences() {
		// Writes hashMap values as they stand, so after a successful test-drive save the stored
		// reservetype goes back from the code "3" to the label.
		Iterator iter = hashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = String.valueOf(entry.getKey());
			String value = String.valueOf(entry.getValue());
			// 保存数据到本地SharedPreferences
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * 读取表单内容
	 */
	public String readFromSharedpreferences(String typename) {
		// Returns "" when the key is absent or the read throws, so callers never get null from
		// this method.
		String str = "";
		try {
			str = mPreferences.getString(typename, "");
		} catch (Exception e) {
			System.out.println(e);
		}
		return str;
	}
}
