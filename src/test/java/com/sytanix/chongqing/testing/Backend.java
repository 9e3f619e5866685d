package com.sytanix.chongqing.testing;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jylib.OkHttpUtil;
import com.sytanix.chongqing.bean.User;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend replacement (stubs/server) for the tests: started once, in its own JVM, before the
 * first test that needs it, and stopped when the test JVM ends.
 */
public final class Backend {
    private static Process process;

    public static synchronized void start() throws Exception {
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        if (process != null || listening(ip)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-Dstub.ip=" + ip, "-cp", System.getProperty("stub.classpath"),
                "stub.StubServer", System.getProperty("stub.keystore"), System.getProperty("stub.password"));
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File("target/stub-server.log"));
        process = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        long end = System.currentTimeMillis() + 30000;
        while (!listening(ip)) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stub server did not start: see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads), at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, for answers that must not change anything. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs the account in at the stub server and stores the session in User, as LoginActivity does. */
    public static void signIn(String account, String password) throws Exception {
        start();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("https://learning.example/api/mobile/ValidateUser")
                .post(new FormBody.Builder().add("Account", account).add("Password", password).build()).build();
        try (Response response = client.newCall(request).execute()) {
            String sign = response.header("ASPXAUTH");
            if (sign == null) {
                throw new IllegalStateException("login refused: " + response.body().string());
            }
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("Data");
            User user = User.getInstance();
            user.setUserName(data.get("Username").getAsString());
            user.setRoles(data.get("Roles").getAsString());
            user.setTotalCredit(data.get("TotalCredit").getAsString());
            user.setScoreRank(data.get("ScoreRank").getAsString());
            user.setUserAccount(account);
            user.setPassWord(password);
            user.setSign(sign);
            user.setLogin(true);
            user.save();
        }
    }

    /** The first seed account, signed in. */
    public static void signIn() throws Exception {
        signIn("500101199001011234", "123456");
    }

    /** Nobody signed in. */
    public static void signOut() {
        User.getInstance().reset();
        User.getInstance().save();
    }

    /** Every app request through OkHttpUtil fails as with no network (its onFailure), until {@link #online()}. */
    public static void offline() throws Exception {
        client().set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with no network, lets the app handle the failures it causes, then goes online again. */
    public static void offlineWhile(Step step) throws Exception {
        offline();
        try {
            step.run();
            answered();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            online();
        }
    }

    /** Requests reach the stub server again (OkHttpUtil makes its client anew). */
    public static void online() throws Exception {
        client().set(null, null);
    }

    /**
     * A slow answer: the app's requests whose form holds the given field (such as "page=2") wait until
     * the latch is counted down, the others go through at once. {@link #online()} ends it.
     */
    public static CountDownLatch hold(String field) throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        client().set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(form);
            }
            if (("&" + form.readUtf8() + "&").contains("&" + field + "&")) {
                try {
                    release.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return chain.proceed(chain.request());
        }).build());
        return release;
    }

    /** Waits until the app's requests are answered, leaving their answers queued on the main looper. */
    public static void answered() throws Exception {
        while (((OkHttpClient) client().get(null)).dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
    }

    private static Field client() throws Exception {
        Field field = OkHttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        return field;
    }
}
