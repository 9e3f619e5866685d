/*
 * Starts the stub backend before the launcher activity so the first screen's requests reach it.
 * The launcher is found from the package manager's launch intent and driven through its lifecycle.
 * After a wait for answers, the decor view's visible texts are printed. The same view is then laid
 * out and drawn into a bitmap.
 */
package com.sytanix.chongqing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.chongqing.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host here would (README: "Start the app"): the stub backend, then the
 * manifest's launcher activity; prints the texts on the first screen and saves a picture of it to
 * target/start-screen.png. Not part of the test suite (surefire leaves it out unless named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // Asks for the manifest's launcher entry. If the package has none, launch is null and the
        // next line fails with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast is unchecked because Class.forName only yields a Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Passing launch lets the activity see the same intent a launcher would give it. setup()
        // takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Gives the stub backend 3000 ms to answer the screen's first loads before its texts are
        // read.
        Backend.idleFor(3000);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " ==");
        // Texts are read before layout because their content does not depend on it.
        printTexts(root);
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of 2, so the
        // picture matches the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Drawing needs the measure and layout above. NATIVE graphics mode lets the canvas hold
        // real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist, this throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start-screen.png");
    }

    /**
     * Walks the tree depth first, parents before children. A view that is not VISIBLE ends the
     * walk for its whole subtree, so texts under a hidden group are never printed. EditTexts and
     * Buttons are TextViews, so their non-empty texts are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
