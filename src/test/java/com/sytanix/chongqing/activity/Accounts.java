package com.sytanix.chongqing.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Test aid: fresh accounts at the stub server, the SMS codes it sent, the login screen, and a pull to refresh. */
public final class Accounts {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private static final Random RANDOM = new Random();

    static JSONObject post(String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url("https://training.example" + path).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The code the server last sent to this mobile number or account (what the user's phone would show). */
    public static String smsCode(String key) throws Exception {
        return post("/stub/SmsCode", new FormBody.Builder().add("Key", key).build()).getJSONObject("Data").getString("Code");
    }

    private static int next = 1000 + RANDOM.nextInt(5000);

    /** An ID number nobody has registered in this run. */
    public static synchronized String newAccount() {
        return "50010119900101" + next++;
    }

    public static String newMobile() {
        return "137" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Registers a fresh account (unit 22, grade 1) with the given password and mobile; returns the account. */
    public static String register(String password, String mobile) throws Exception {
        Backend.start();
        String account = newAccount();
        post("/api/mobile/SendMsg", new FormBody.Builder().add("MobileNo", mobile).build());
        JSONObject form = new JSONObject().put("Account", account).put("Password", password).put("Name", "王五")
                .put("GroupId", "22").put("IdCard", account).put("Grade", "1").put("Mobile", mobile)
                .put("smgCode", smsCode(mobile)).put("nation", "1").put("partytv", "4");
        JSONObject answer = post("/api/mobile/Register", RequestBody.create(MediaType.parse("application/json"), form.toString()));
        if (answer.getInt("Type") != 1) {
            throw new IllegalStateException(answer.toString());
        }
        return account;
    }

    /** Logs in through LoginActivity and waits until the server has accepted it. */
    public static LoginActivity login(String account, String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_accountEt)).setText(account);
        ((EditText) activity.findViewById(R.id.login_passwordEt)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        Backend.await(activity::isFinishing);
        return activity;
    }

    /** The row view at an adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the layout down by a finger's drag, far enough to refresh, and lets the spinner settle in. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 700; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // The spinner's move into place is a view animation that ends on a drawn frame, and no
        // frame is drawn here: end it as that frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
