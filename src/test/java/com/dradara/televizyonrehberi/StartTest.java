package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    @Test
    public void startFromSplashShowsTheBundledChannelsInTheGrid() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();

            ListAdapter adapter = ((GridView) main.findViewById(R.id.gvChannel)).getAdapter();
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                names.add(adapter.getItem(i));
            }
            assertEquals(Arrays.asList("Kanal D", "CNN Türk", "TRT Spor", "TV2", "DMAX", "Kral Pop TV",
                    "TRT Çocuk", "NTV"), names);
        }
    }
}
