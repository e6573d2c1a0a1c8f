package com.dradara.televizyonrehberi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dradara.televizyonrehberi.entity.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test: Robolectric creates MyApplication and the launcher activity,
 * follows the start to the main screen and writes a picture of it to target/main-screen.png.
 * The loopback server serves a small guide (index, Kanal D and NTV pages; device zone
 * Europe/Istanbul), so the start's guide fetch fills the now-on-air tab, whose rows are printed.
 * Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "tr-rTR-w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            AppRun.deviceZone("Europe/Istanbul");
            GuidePages.serve(sites, "kanal-d", "ntv");
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            for (Program program : AppRun.nowOnAir(main, 2).currentProgramList) {
                System.out.println("On air: " + program.getChannel().getName() + " | " + program.getName() + " "
                        + program.getStartHour() + "-" + program.getEndHour());
            }
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen written to " + file.getAbsolutePath());
        }
    }
}
