package com.bravevel.nakamichi_application_nq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.device.HeadUnit;
import com.bravevel.nakamichi_application_nq.device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, which stands for Android, with the head-unit stand-in
 * paired and in range. It taps the title bar's connect button, picks the unit in the bind dialog,
 * lets the app connect and load, then writes a picture of the window to target/start.png and
 * prints the texts the visible page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HeadUnit unit = new HeadUnit("00:1A:7D:DA:71:13");
        Activity activity = Phone.start();
        Phone.connect(activity);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/start.png");
        printTexts(window);
        unit.close();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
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
