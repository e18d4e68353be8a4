/*
 * Runs the app's launch path once and reports what it shows: Steps.launch drives NewS until it
 * starts HomePlayerActivity, that intent builds the home screen, the looper runs three seconds,
 * then the drawer titles, the visible texts and any showing dialog's texts are printed and the
 * decor view is drawn into a PNG under target/. Native graphics mode and the fixed size qualifiers
 * give a real drawing at a fixed screen size.
 */
package com.app.player.lts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The app's start (README): runs the launcher NewS under Robolectric with the backend stand-in up, steps the
 * main looper until HomePlayerActivity shows, prints what it shows and saves a screenshot under target/.
 * Not a test of its own (surefire runs it only when named: mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Set before launch so every request the app makes carries this device id.
        Steps.deviceId("a1b2c3d4e5f60718");
        Activity screen = Robolectric.buildActivity(HomePlayerActivity.class, Steps.launch()).setup().get();
        // Three seconds let delayed posts and backend replies reach the screen before it is read.
        Steps.idleFor(3000);
        View decor = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        Menu items = drawer.getMenu();
        for (int i = 0; i < items.size(); i++) {
            System.out.println("drawer: " + items.getItem(i).getTitle());
        }
        printTexts(decor);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = System.getProperty("user.dir") + "/target/start-HomePlayerActivity.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        // Prints a TextView only if it is shown on screen and has non-empty text, then recurses
        // into ViewGroup children in order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
