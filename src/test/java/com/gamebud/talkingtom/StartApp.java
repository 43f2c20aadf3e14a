package com.gamebud.talkingtom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draletix.mobile.utils.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=StartApp`. It starts the
 * server stand-in, launches MainActivity from a MAIN/LAUNCHER intent, lets the two splash screens
 * run, prints the top fragment's name and writes target/start.png. With `-Dstart.paired=true` it
 * first stores a paired toy that is online, as a returning user has it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.paired")) {
            standIns.storePairedToy(standIns.onlineToy("gamebud_tt_0001"), Const.SETUP_COMPLETE);
        }
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity activity = controller.get();
        AppTestSupport.idle(5000);
        Fragment top = AppTestSupport.top(activity);
        System.out.println("Top fragment: " + (top == null ? "none" : top.getClass().getSimpleName()));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
