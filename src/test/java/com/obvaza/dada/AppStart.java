/*
 * Runs the app from the splash screen to a filled home list and dumps what is visible; it records
 * output and checks nothing. The splash gets a location fix and is left to start the main screen,
 * which is then launched from the recorded intent. After the home list loads and three more
 * seconds of looper time pass, every shown text is printed in view-tree order. The window is then
 * drawn into a PNG file.
 */
package com.obvaza.dada;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not one of the tests): starts the app as its host does, from the
 * splash screen with a location fix on to the home tab, prints the texts on the screen and writes
 * a picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        supplyLocation(LATITUDE, LONGITUDE);
        launch(SplashActivity.class);
        // Moves the main looper's clock forward 2.1 seconds so the splash's delayed start fires;
        // nextStarted then reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        final MainActivity main = launch(MainActivity.class, nextStarted());
        waitFor("the home tab", () -> {
            ListView list = main.findViewById(R.id.home_listview);
            // The adapter count includes header and footer views, so the list counts as loaded
            // only when it holds more items than those.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        // Gives the pictures time to arrive.
        long end = System.currentTimeMillis() + 3000;
        // Keeps idling the looper so that answers delivered from other threads get handled.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("---- screen: " + main.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or zero-height view is skipped together with its whole subtree.
        if (!view.isShown() || view.getHeight() == 0) {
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
