/*
 * Starts the app the way its launcher icon does and checks its first screen and where it goes
 * next. The launcher activity is found through the package manager rather than named, and built
 * through its full lifecycle. Its visible texts are gathered by walking the view tree and printed,
 * and the decor view is drawn into a PNG. Then the main looper is run past the splash pause and
 * the next started activity is checked.
 */
package com.cyvelia.hindienglishkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvelia.hindienglishkeyboard.activities.KeyboardPermissionActivity;
import com.cyvelia.hindienglishkeyboard.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app, as its host does it: the application from the manifest, then the launcher
 * activity. Prints the texts on its screen and writes target/launcher.png (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsAndRoutesToOnboarding() throws Exception {
        // Started before any activity is built, so requests made during startup have a server to
        // reach.
        TestServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is required; with more, get(0) would pick one arbitrarily.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view is
        // measured and laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Launcher " + launcher.getSimpleName() + " shows: " + texts);
        // The size comes from layout; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(texts.contains(app.getString(R.string.app_name)));

        // With the keyboard not yet enabled, the splash goes on to onboarding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // idleFor(2 s) runs tasks posted up to two seconds ahead, which covers the 1000 ms splash
        // delay. If nothing was started, next is null and the assertion below throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyboardPermissionActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Only non-empty texts
     * are added, in pre-order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
