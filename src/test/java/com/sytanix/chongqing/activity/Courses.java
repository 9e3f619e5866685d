package com.sytanix.chongqing.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Test help for courses: signed in on Wi-Fi with every video 30 min long; lists laid out and scrolled; the server's view of a course. */
public final class Courses {
    public static final int VIDEO_MS = 30 * 60 * 1000;

    public static void setUp() throws Exception {
        Backend.start();
        Backend.signIn();
        User.getInstance().setUserName("张三");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
    }

    /** A freshly registered account, signed in: only the required courses, no progress. */
    public static void newLearner() throws Exception {
        String account = Accounts.register("pw5555", Accounts.newMobile());
        Backend.signIn(account, "pw5555");
        User.getInstance().setUserName("王五");
    }

    /** Lets the screens' delayed first loads (posted 500 ms ahead) start. */
    public static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    public static View row(RecyclerView rv, int position) {
        layout(rv, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    /** Drags the list to its end and lets it rest, as a user asking for the next page does. */
    public static void scrollToEnd(RecyclerView rv) throws Exception {
        layout(rv, 600);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        rv.scrollBy(0, 100000);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** GetCourseDetail as the signed-in user sees it at the server. */
    public static JsonObject detail(String courseId) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("https://edu.example/api/mobile/GetCourseDetail")
                .header("ASPXAUTH", User.getInstance().getSign())
                .post(new FormBody.Builder().add("Id", courseId).build()).build();
        try (Response response = client.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("Data");
        }
    }
}
