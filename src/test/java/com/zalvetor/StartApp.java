package com.zalvetor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (README: "Start the app"): runs KingCalcActivity under Robolectric and saves a
 * picture of its window. -Dorientation=land shows the scientific keypad, -Dkeys=button1,buttonPlus,...
 * presses keys by their ids first (a dialog they open is drawn on top), -Dout=FILE names the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if ("land".equals(System.getProperty("orientation"))) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        KingCalcActivity activity = Robolectric.setupActivity(KingCalcActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        for (int i = 0; i < 10; i++) { // lets background tasks (the update check) answer
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        String out = System.getProperty("out", "target/calculator.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out);
    }
}
