/*
 * Lets the user fill in or correct the delivery address (name, address and phone) for a gift whose
 * id arrives as the "Id" extra. On start it fetches the saved address to prefill the fields, and
 * three text watchers keep the submit button enabled only while all three fields are non-empty.
 * Submitting validates the input and posts it, with the gift id, to the address endpoint using the
 * user's sign as the ASPXAUTH header. A reply of type 1 closes the screen, and type 401 shows the
 * logged-out dialog instead.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.GetUserAddersInfo;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExpressActivity extends BaseActivity{
	RelativeLayout backRat;
	Button regBtn;
	private EditText reg_address, reg_ipone,reg_name;
	/**
	 * Gift id from the "Id" extra, 0 when the extra is absent; it is sent as GiftId text.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		initViews();
		loadDatas();
	}

	public void initViews() {
		id = getIntent().getIntExtra("Id",0);
		Log.i("abcd", "接受id"+id);
		reg_name = (EditText) this.findViewById(R.id.reg_name);
		reg_address = (EditText) this.findViewById(R.id.reg_address);
		reg_ipone = (EditText) this.findViewById(R.id.reg_ipone);
		regBtn = (Button) this.findViewById(R.id.regBtn);
		backRat = (RelativeLayout) this.findViewById(R.id.backRat);
		//手机号只能输入数字
		reg_ipone.setInputType(InputType.TYPE_CLASS_PHONE);

		backRat.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		//对EditText监听设置 只有填了值才可以点击注册
		reg_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher checks its own text plus the other two fields, so the field edited
				// last decides the state. For example, clearing the phone disables the button even
				// with name and address filled.
				if(s.length()>0&&reg_address.getText().length()>0&&reg_ipone.getText().length()>0){
					regBtn.setEnabled(true);
					regBtn.setClickable(true);
					regBtn.setBackgroundResource(R.drawable.background_button);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.white));
				}else{
					regBtn.setEnabled(false);
					regBtn.setClickable(false);
					regBtn.setBackgroundResource(R.drawable.btn_shouhuo);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.black));
				}
			}
		});
		//对EditText监听设置 只有填了值才可以点击注册
		reg_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the name watcher, seen from the address field.
				if(s.length()>0&&reg_ipone.getText().length()>0&&reg_name.getText().length()>0){
					regBtn.setEnabled(true);
					regBtn.setClickable(true);
					regBtn.setBackgroundResource(R.drawable.background_button);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.white));
				}else{
					regBtn.setEnabled(false);
					regBtn.setClickable(false);
					regBtn.setBackgroundResource(R.drawable.btn_shouhuo);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.black));
				}
			}
		});
		//对EditText监听设置 只有填了值才可以点击注册
		reg_ipone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule again, seen from the phone field.
				if(s.length()>0&&reg_address.getText().length()>0&&reg_name.getText().length()>0){
					regBtn.setEnabled(true);
					regBtn.setClickable(true);
					regBtn.setBackgroundResource(R.drawable.background_button);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.white));
				}else{
					regBtn.setEnabled(false);
					regBtn.setClickable(false);
					regBtn.setBackgroundResource(R.drawable.btn_shouhuo);
					regBtn.setTextColor(ExpressActivity.this.getResources().getColor(R.color.black));
				}
			}
		});

		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkRegister();
			}
		});

	}


	/**
	 * Only starts the prefill request and does not wait for it, so if the user types before the
	 * reply arrives, the reply overwrites the fields.
	 */
	public void loadDatas() {
		GetGradeList();

	}


	/**
	 * 检查注册
	 */
	public void checkRegister() {
		// The fields are trimmed here, so text of spaces alone counts as empty and is refused,
		// even though the watchers treat it as filled.
		String name = reg_name.getText().toString().trim();
		String address = reg_address.getText().toString().trim();
		String ipone = reg_ipone.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			showToast("请输入收件地址");
			return;
		}
		if (TextUtils.isEmpty(ipone)) {
			showToast("请输入手机号");
			return;
		}
		// The phone is already known to be non-empty at this point, and it must also pass
		// Validator.isMobile before anything is sent.
		if (!TextUtils.isEmpty(ipone)) {
			if (!Validator.isMobile(ipone)) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// id is sent as its decimal text; for example, 0 becomes "0" when no extra was given.
		registerRequest(id+"",name,address,ipone);
	}



	/**
	 * 注册请求
	 */
	public void registerRequest(String giftId,String name,String location,String phoneNum) {
		Map<String, String> heads = new HashMap<String, String>();
		// The sign is joined to an empty string, so a null sign is sent as the text "null".
		heads.put("ASPXAUTH", "" + User.getInstance().getSign());
		Map<String, String> params = new HashMap<String, String>();
				params.put("GiftId", giftId);
				params.put("Name", name);
				params.put("Location", location);
				params.put("PhoneNum", phoneNum);


		OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPNetBook/UpdateUserAddress").addHeads(heads)
						.addParams(params).build(),
				new Callback() {

					@Override
					public void onSuccess(HttpInfo info) throws IOException,
							Exception {
						HttpResult result = JsonUitl
								.stringToObject(info.getRetDetail(),
										HttpResult.class);

						LogUtils.e("abcd",result.toString());

						// 401 opens the logged-out dialog, 1 shows a toast and finishes the
						// screen, and any other type shows the server's message when it is
						// non-null.
						if(401 == result.getType()){
							//登录失效
							DialogShowUtils.showLoginOutDialog(ExpressActivity.this);
						}else if (result.getType() == 1) {
							showToast("提交成功");
							ExpressActivity.this.finish();

						}else {
							if (result.getMessage() != null) {
								String resp = result.getMessage();
								Toast.makeText(ExpressActivity.this, resp,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpInfo info) throws IOException {
						// Failures are only logged; the form stays open with whatever the user
						// entered.
						LogUtils.e("abc", "注册返回的"+info.getRetDetail());

					}

				});

	}

	/*
* 个人信息 地址列表
*/
	public void GetGradeList(){
		Map<String, String> headers = new HashMap<>();
		headers.put("ASPXAUTH", "" + User.getInstance().getSign());
		OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPNetBook/GetUserAddress").addHeads(headers).build(), new Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws IOException, Exception {
				String ret = info.getRetDetail();
				LogUtils.e("getNodeVieo",ret);
				// Type is read with optString, which turns a numeric 401 into "401", so the check
				// matches whether the server sends a number or a string.
				JSONObject object = new JSONObject(ret);
				String type = object.optString("Type");
				if ("401".equals(type)) {
					DialogShowUtils.showLoginOutDialog(ExpressActivity.this);
					return ;
				}
				// getJSONObject throws when Data is missing or is not an object, and that happens
				// before any field is set.
				String dataResp = object.getJSONObject("Data").toString();
				GetUserAddersInfo userAddersInfo = JsonUitl.stringToObject(dataResp, GetUserAddersInfo.class);
				if(userAddersInfo!=null){
					// setText fires the text watchers above, so a complete prefill also enables
					// the submit button.
					reg_name.setText(userAddersInfo.getName());
					Log.i("abcd", "收货地址名字"+userAddersInfo.getName());
					reg_address.setText(userAddersInfo.getLocation());
					reg_ipone.setText(userAddersInfo.getPhoneNum());

				}

			}

			@Override
			public void onFailure(HttpInfo info) throws IOException {

			}
		});
	}


}
