/*
 * Runs a registration screen. When created, it starts four asynchronous requests in parallel:
 * grades, nations, parties and groups. Each callback fills a pair of lists, one of beans and one
 * of display titles, and the pickers read these lists at click time, so a picker opened before its
 * response arrives shows nothing. The unit is chosen in GroupActivity and comes back through
 * onActivityResult. The verification button requests an SMS code. The register button checks the
 * form, derives birthday and sex from the ID text, and posts every field as JSON together with the
 * ids chosen in the pickers.
 */
package com.sytanix.chongqing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.GetDegreeBean;
import com.sytanix.chongqing.bean.GroupInfo;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.CountDownTimerUtils;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.PickerUtil;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.utils.Validator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the form widgets, the lists loaded from the server and the ids the user has chosen; every
 * callback and listener here reads and writes these fields directly.
 */
public class RegisterActivity extends BaseActivity {
    private Context context;
    Button verCodeBtn;
    EditText phoneEt;
    TextView levelTv;
    TextView reg_nationTv;
    TextView reg_partyTv;
    EditText idEt;
    TextView departTv;
    EditText nameEt;
    EditText confirmPwEt;
    RelativeLayout backRat;
    EditText userPwEt;
    EditText verificationEt;
    Button regBtn;
    RelativeLayout levelRat;
    /**
     * The four selected ids start at -1 for "not chosen"; each is set by a picker or by the unit
     * result and is sent as its decimal text.
     */
    int selectedGroupId=-1;
    int selectedLevelId=-1;
    int selectedNationId=-1;
    int selectedPartyId=-1;

    String sexx;
    String birty;
    /**
     * The bean lists are replaced wholesale by the loaders; each one is paired by position with a
     * title list below.
     */
    List<GetDegreeBean> DegreeBeenlist = new ArrayList<>();
    List<GroupInfo> groupInfoList;
    List<GetDegreeBean> groupList = new ArrayList<>();
    List<GetDegreeBean> nationlist = new ArrayList<>();
    List<GetDegreeBean> partylist = new ArrayList<>();

    int levelCode = -1;
    /**
     * The title lists are created once as ArrayList and only appended to, which keeps the
     * (ArrayList<String>) casts in the picker listeners valid.
     */
    private List<String> GetGrade_list = new ArrayList<>();
    private List<String> GetGroup_list = new ArrayList<>();
    private List<String> nation_list = new ArrayList<>();
    private List<String> party_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        loadDatas();
    }

    /**
     * Looks up the widgets and wires the back, register and verification-code buttons; it must run
     * before loadDatas, which adds listeners to views found here.
     */
    public void initViews() {
        verCodeBtn = (Button) findViewById(R.id.reg_verCodeBtn);
        phoneEt = (EditText) findViewById(R.id.reg_phoneEt);
        levelTv = (TextView) findViewById(R.id.reg_levelTv);
        reg_nationTv = (TextView) findViewById(R.id.reg_nationTv);
        reg_partyTv = (TextView) findViewById(R.id.reg_partyTv);
        idEt = (EditText) findViewById(R.id.reg_idEt);
        departTv = (TextView) findViewById(R.id.reg_departTv);
        nameEt = (EditText) findViewById(R.id.reg_nameEt);
        confirmPwEt = (EditText) findViewById(R.id.reg_confirmPwEt);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        userPwEt = (EditText) findViewById(R.id.reg_userPwEt);
        verificationEt = (EditText) findViewById(R.id.reg_verificationEt);
        regBtn = (Button) findViewById(R.id.reg_Btn);
        levelRat = (RelativeLayout) findViewById(R.id.levelRat);
        // Sets a phone keypad for the mobile field.
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegister();
            }
        });
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmgCode();
            }
        });
    }

    /**
     * Checks that the phone is present and passes Validator.isMobile before asking for an SMS;
     * checkRegister repeats both checks because the field can still change after the code is sent.
     */
    public void checkSmgCode() {
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!Validator.isMobile(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        getMySendMsg(phone);


    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Hides the keyboard by using the window token of the view that currently has focus, so
        // the wheel picker is not covered.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }


    /**
     * Starts each loader and attaches a listener to its field; the requests run concurrently and
     * may finish in any order, since each one writes only its own pair of lists.
     */
    public void loadDatas() {
        GetGradeList();
        levelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Shows whatever titles GetGrade_list holds at the moment of the click; the
                // callback gets the wheel position chosen.
                PickerUtil.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) GetGrade_list, new PickerUtil.OnWheelViewClick() {
                    public void onClick(View view, int postion) {
                        levelTv.setText(GetGrade_list.get(postion));
                        // The position picks from DegreeBeenlist as well as GetGrade_list, so
                        // selectedLevelId is right only while both lists line up.
                        GetDegreeBean bean = DegreeBeenlist.get(postion);
                        selectedLevelId=bean.getId();

                            // Changes the text colour after a choice; the nation and party pickers
                            // do the same.
                            levelTv.setTextColor(Color.parseColor("#666666"));

                    }
                });
            }
        });

        reg_nationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                PickerUtil.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) nation_list, new PickerUtil.OnWheelViewClick() {
                    public void onClick(View view, int postion) {
                        reg_nationTv.setText(nation_list.get(postion));
                        // Takes the nation id from nationlist at the same position as the title,
                        // which relies on GetnationList having dropped untitled entries from both
                        // lists in step.
                        GetDegreeBean bean = nationlist.get(postion);
                        selectedNationId=bean.getId();

                        reg_nationTv.setTextColor(Color.parseColor("#666666"));

                    }
                });
            }
        });
        GetnationList();
        GetPartyList();
        reg_partyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                PickerUtil.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) party_list, new PickerUtil.OnWheelViewClick() {
                    public void onClick(View view, int postion) {
                        reg_partyTv.setText(party_list.get(postion));
                        // Reads the party id from partylist at the chosen title's position;
                        // GetPartyList keeps the two lists aligned.
                        GetDegreeBean bean = partylist.get(postion);
                        selectedPartyId=bean.getId();

                        reg_partyTv.setTextColor(Color.parseColor("#666666"));

                    }
                });
            }
        });



        GetGroupList();
        departTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared selectGroupMap before GroupActivity opens, so it starts with
                // no selection carried over from before; the chosen group comes back under request
                // code 1.
                MyApplication.getInstance().selectGroupMap.clear();
                Intent intent = new Intent(RegisterActivity.this, GroupActivity.class);
                startActivityForResult(intent, 1);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not compared, so any result with RESULT_OK is read as a group choice with
        // groupName and groupId extras.
        if (resultCode == RESULT_OK) {
            String groupname = data.getStringExtra("groupName");
            Log.e("abcd", "单位名称是" + groupname);
            // Defaults to 0 when the extra is missing, which differs from the -1 "not chosen"
            // value of selectedGroupId.
            int groupid = data.getIntExtra("groupId",0);
            Log.e("abcd", "单位id是" + groupid);
            departTv.setText(groupname);
            // The unit id sent on registration comes from here, not from the text checked in
            // checkRegister.
            selectedGroupId=groupid;
        }
    }

    /**
     * Posts MobileNo as a form parameter to the SendMsg endpoint, with the user's sign in the
     * ASPXAUTH header.
     */
    public void getMySendMsg(String userAccount) {
        Map<String, String> heards = new HashMap<>();
        // String concatenation turns a null sign into the text "null" instead of throwing.
        heards.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> paras = new HashMap<>();

        paras.put("MobileNo", userAccount);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/SendMsg?")
                        .addHeads(heards)
                        .addParams(paras)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {


                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // A type of 401 opens the logout dialog and stops; no other handling
                        // follows.
                        if (401 == (result.getType())) {
                        DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        return;
                    }

                        LogUtils.e("abcd", result.toString());

                        // Any type other than 1 counts as a failure: the server message is shown
                        // if there is one, and the countdown does not start.
                        if (1 != result.getType()) {
                            if (result.getMessage() != null) {
                                String message = result.getMessage();
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        showToast("短信已发送");
                        // CountDownTimerUtils gets the code button with 60000 and 1000 and is
                        // started only after a successful send.
                        new CountDownTimerUtils(verCodeBtn, 60000, 1000).start();
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On transport failure, the raw response detail is shown as the toast
                        // text.
                        showToast(info.getRetDetail());
                    }
                });


    }

    /**
     * Parses eight digits in yyyyMMdd form; SimpleDateFormat is lenient by default, so "19900231"
     * rolls over to 1990-03-03 and does not throw.
     */
    Date getDateWithDateString(String dateString) throws ParseException
    {
        // 创建一个时间格式化对象，该对象可以将指定的时间字符串转化成Date对象
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // 将字符串转换成Date对象
        Date date = df.parse(dateString);
        return date;
    }


    /**
     * Validates the fields in a fixed order and stops at the first failure with a toast; the ID is
     * handled first because birthday and sex come from it.
     */
    public void checkRegister() {
        String passWord = userPwEt.getText().toString().trim();
        String ensurePW = confirmPwEt.getText().toString().trim();
        String realName = nameEt.getText().toString().trim();
        String unit = departTv.getText().toString().trim();
        String id = idEt.getText().toString().trim();
        String phone = phoneEt.getText().toString().trim();
        String level = levelTv.getText().toString().trim();
        String smgCode = verificationEt.getText().toString();
        String nation = reg_nationTv.getText().toString();
        String  party= reg_partyTv.getText().toString();


        if (TextUtils.isEmpty(id)) {
            showToast("请输入身份证");
            return;
        }
        // The first clause is always true here, since an empty id has already returned.
        if (!TextUtils.isEmpty(id) && !Validator.isIDCard(id)) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Characters 6 to 13 of the ID give the birthday; for example, "19900101" at those
        // positions becomes birty "1990-01-01" through the two formats. This slice and the one at
        // index 16 need at least 17 characters, and the code reaches them only after
        // Validator.isIDCard has accepted the text.
        String  birthday=(id.substring(6,14));
        Log.e("abc","获取的生日"+birthday);
        SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If parsing throws, the stack trace is printed and birty keeps its earlier value,
            // which is null on the first attempt.
            birty=(sdf.format(getDateWithDateString(""+birthday)));
            Log.e("abc","获取的生日"+birty);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The digit at index 16 decides sex by parity: '3' gives 3 % 2 = 1, so 男; '4' gives 0, so
        // 女.
        int sexi=Integer.valueOf(id.substring(16,17)) % 2;
        if(sexi == 1){
            sexx="男";
        }else{
            sexx="女";
        }

        // birty and sexx are already set at this point, even when a later check stops the
        // registration.
        if (TextUtils.isEmpty(passWord)) {
            showToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(ensurePW)) {
            showToast("请输入确认密码");
            return;
        }
        if (!ensurePW.equals(passWord)) {
            showToast("两次输入的密码不一致");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(unit)) {
            showToast("请选择单位");
            return;
        }

        // This checks only the visible text. selectedLevelId, selectedNationId and selectedPartyId
        // are not checked and go out as "-1" if no picker choice was made.
        if (TextUtils.isEmpty(level)) {
            showToast("请选择职级");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (!TextUtils.isEmpty(phone) && !Validator.isMobile(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(smgCode)) {
            showToast("请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(nation)) {
            showToast("请选择民族");
            return;
        }

        if (TextUtils.isEmpty(party)) {
            showToast("请选择政治面貌");
            return;
        }




        Log.e("abcd", "单位选择是" + unit);
        // The ID is passed both as the account and as the ID card; the ids go as text (for example
        // "-1" when a picker was never used), and isFaceRegister is always "false" from here.
        registerRequest(id, passWord, realName, ""+selectedGroupId, id, ""+selectedLevelId, phone, smgCode, ""+selectedNationId, ""+selectedPartyId,  birty, ""+sexx, "false");


    }

    /**
     * 注册的请求
     */
    public void registerRequest(String account, String password, String name, String groupId, String idCard, String grade, String mobile, String smgCode,String nation ,String party,
                                String birthy, String sex, String isFaceRegister) {
        // Unlike the other requests in this class, the header map stays empty, so no ASPXAUTH
        // header is sent.
        HashMap<String, String> heards = new HashMap<>();

        Map<String, String> paras = new HashMap<>();
        paras.put("Account", account);
        paras.put("Password", password);
        paras.put("Name", name);
        paras.put("GroupId", groupId);
        Log.e("abcd","单位选择是"+groupId);
        paras.put("IdCard", idCard);
        paras.put("Grade", grade);
        paras.put("Mobile", mobile);
        paras.put("smgCode", smgCode);
        // The nation and party ids go under the keys "nation" and "partytv", as written.
        paras.put("nation",nation);
        paras.put("partytv",party);

        paras.put("Birthy", birthy);
        paras.put("Sex", sex);
        Gson gson = new Gson();

        paras.put("PortalId", "1");
        paras.put("isFaceRegister", isFaceRegister);
        // Gson turns the flat string map into one JSON object, which addParamJson sends as the
        // body instead of form parameters.
        String json = gson.toJson(paras);


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/Register")
                        .addHeads(heards)
                        .addParamJson(json)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("abcd", result.toString());
                        if (401 == (result.getType())) {
                            DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                            return;
                        }

                        // Type 1 means success: a toast is shown and the screen closes. Any other
                        // type except 401 leaves the form open and shows the server message if
                        // there is one.
                        if (1 == result.getType()) {
                            showToast("注册成功");
                            finish();
                        } else {

                            if (result.getMessage() != null) {
                                String message = result.getMessage();
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Logs and shows the raw failure detail, as getMySendMsg does.
                        LogUtils.e("abc", "注册返回的" + info.getRetDetail());
                        showToast(info.getRetDetail());
                    }
                });


    }
    /**
     * 查询职级列表
     */
    public void GetGradeList() {
        // Posts with only the ASPXAUTH header and reads the grade entries from Data.GroupInfoList.
        Map<String, String> heards = new HashMap<>();

        heards.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/GetGradeList?")
                        .addHeads(heards)

                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String retDetail = info.getRetDetail();
                        LogUtils.e("getNodeVieo", retDetail);
                        JSONObject jsonObject = new JSONObject(retDetail);
                        // optString returns "" when Type is missing and also renders a numeric 401
                        // as "401", so the comparison below works for either JSON type.
                        String type = jsonObject.optString("Type");

                        if ("401".equals(type)) {
                        DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        return;
                    }


                        // getJSONObject and getJSONArray throw when Data or GroupInfoList is
                        // absent, which happens before DegreeBeenlist is replaced, so both lists
                        // keep their old contents.
                        JSONObject data = jsonObject.getJSONObject("Data");
                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        DegreeBeenlist = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);

                        // Removing at i and then decrementing keeps the scan on the entry that
                        // shifted down. For names ["A", "", "B"]: A is added at i=0, the empty
                        // entry is removed at i=1, i goes back to 0 and then 1, and B is read at
                        // its new index 1.
                        for (int i = 0; i < DegreeBeenlist.size(); i++) {
                            String title = DegreeBeenlist.get(i).getName();
                            // Entries with an empty name get no title in the picker list and
                            // leave DegreeBeenlist too, so a picker position fits both.
                            if (!TextUtils.isEmpty(title)) {
                                // Titles are appended and the list is never cleared, so a second
                                // load would add duplicates behind the first set.
                                GetGrade_list.add(title);

                            } else {
                                DegreeBeenlist.remove(i--);
                            }
                        }

                    }

                    // Failures are ignored: the lists stay empty and the grade picker opens with
                    // no options.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }

    /**
     * Loads the party choices from the shared enum endpoint, with enumType "Party" and the current
     * account.
     */
    public void GetPartyList() {
        Map<String, String> heards = new HashMap<>();

        heards.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paras = new HashMap<>();
        paras.put("Account", User.getInstance().getUserAccount());
        paras.put("enumType", "Party");


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/common/GetUserEnumList?")
                        .addHeads(heards).addParams(paras)

                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String retDetail = info.getRetDetail();
                        LogUtils.e("GetParty", retDetail);

                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");

                        if ("401".equals(type)) {
                        DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        return;
                    }

                        JSONObject data = jsonObject.getJSONObject("Data");

                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        // Like GetGradeList, this parses Data.GroupInfoList into GetDegreeBean
                        // entries; an absent key throws before partylist is replaced.
                        partylist = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);


                        // Untitled entries leave partylist as their titles are skipped, using the
                        // same remove(i--) step, so picker positions map straight to ids.
                        for (int i = 0; i < partylist.size(); i++) {
                            String title = partylist.get(i).getName();
                            if (!TextUtils.isEmpty(title)) {
                                party_list.add(title);

                            } else {
                                partylist.remove(i--);
                            }

                        }

                    }

                    // A failed party request leaves both lists empty, with no message.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });


    }

    /**
     * Loads the nation choices from the same endpoint as GetPartyList, differing only in enumType
     * "Nation" and in the lists it fills.
     */
    public void GetnationList() {
        Map<String, String> heards = new HashMap<>();

        heards.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> paras = new HashMap<>();
        paras.put("Account", User.getInstance().getUserAccount());
        paras.put("enumType", "Nation");


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/common/GetUserEnumList?")
                        .addHeads(heards).addParams(paras)

                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String retDetail = info.getRetDetail();
                        // The log tag is shared with GetPartyList, so the two responses appear
                        // under one tag.
                        LogUtils.e("GetParty", retDetail);

                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");

                        if ("401".equals(type)) {
                        DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        return;
                    }

                        JSONObject data = jsonObject.getJSONObject("Data");

                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        nationlist = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);


                        // Keeps nationlist and nation_list aligned by dropping untitled entries,
                        // which the nation picker's position lookup relies on.
                        for (int i = 0; i < nationlist.size(); i++) {
                            String title = nationlist.get(i).getName();
                            if (!TextUtils.isEmpty(title)) {
                                nation_list.add(title);

                            } else {
                                nationlist.remove(i--);
                            }

                        }

                    }

                    // A failed nation request leaves both lists empty, with no message.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });


    }

    /**
     * Requests groups with ParentId "2" and stores them in groupList and GetGroup_list; the unit
     * field itself is filled from GroupActivity, not from these lists.
     */
    public void GetGroupList() {
        Map<String, String> heards = new HashMap<>();

        heards.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paras = new HashMap<>();
        paras.put("ParentId", "2");

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/GetGroupList?")
                        .addHeads(heards).addParams(paras)

                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String retDetail = info.getRetDetail();

                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");

                        if ("401".equals(type)) {
                        DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        return;
                    }

                        JSONObject data = jsonObject.getJSONObject("Data");

                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        // Titles here come from getUserGroupName rather than getName.
                        groupList = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);


                        // Unlike the other loaders, this one leaves entries with an empty group
                        // name in groupList. Positions in GetGroup_list can therefore fall behind
                        // those in groupList once an empty name appears.
                        for (int i = 0; i < groupList.size(); i++) {
                            String title = groupList.get(i).getUserGroupName();
                            if (!TextUtils.isEmpty(title)) {
                                GetGroup_list.add(title);

                            }

                        }


                    }

                    // Failures are ignored and both group lists stay as they were.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }
}
