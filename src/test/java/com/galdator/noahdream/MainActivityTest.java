/*
 * Starts MainActivity on a fixed 360x640 dp screen under native graphics and waits for the feed to
 * fill. It then clicks the four tabs from last to first, checking each time that only the clicked
 * tab's fragment view is shown. After a fixed wait for row images, it draws the decor view into a
 * bitmap, writes that as a PNG, and prints every visible, non-empty text gathered by collectTexts.
 * The run fails unless the first tab's title is among those texts.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdator.noahdream.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity with its four tabs. Also the README's start command: it writes the first
 * screen to target/first-screen.png and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithFourTabsAndSwitchesBetweenThem() throws Exception {
        // setup() runs the create, start and resume steps, and visible() attaches the window so
        // the views get laid out. Without it the decor view would have zero width and height, and
        // Bitmap.createBitmap would throw on them below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView feed = activity.findViewById(R.id.fragment_talk_dream_listview);
        // The feed loads asynchronously, so the tab checks start only once the list reports more
        // than two rows.
        waitFor("the feed's rows", () -> feed.getCount() > 2);

        int[] tabs = {R.id.activity_main_tab_dream, R.id.activity_main_tab_help,
                R.id.activity_main_tab_chat, R.id.activity_main_tab_mine};
        // a view of each tab's fragment: DreamCircle, CommonDream, ChatHotTopics, Mine
        int[] views = {R.id.fragment_talk_dream_listview, R.id.fragment_common_heart_text,
                R.id.fragment_chathot_toptics_join, R.id.fragment_mine_user_name};
        // Going from the last tab to the first leaves tab 0 showing for the screenshot. For
        // example, at i = 3 the Mine tab is clicked and only views[3] may be shown.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            // The switch alone, with no turn of the looper: while the hot tab shows, its circles turn
            // for ever, and under native graphics their frames were seen to keep the looper busy.
            activity.getSupportFragmentManager().executePendingTransactions();
            // The assertion expects true only where i == j. isShown also needs every ancestor to
            // be visible, so a hidden fragment's view counts as not shown.
            for (int j = 0; j < views.length; j++) {
                assertEquals("tab " + i + " view " + j, i == j, activity.findViewById(views[j]).isShown());
            }
        }

        // This is a fixed two-second deadline, not a check on the images themselves, because
        // nothing exposes when they finish loading.
        long imagesLoaded = System.currentTimeMillis() + 2000; // the rows' images come over HTTP
        waitFor("the images", () -> System.currentTimeMillis() > imagesLoaded);
        View decor = activity.getWindow().getDecorView();
        // The bitmap is the decor view's full laid-out size at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("First screen (" + png.getAbsolutePath() + "):" + texts);
        // The collected texts serve as the failure message, so a failed run still prints what was
        // on screen.
        assertTrue(texts.toString(), texts.indexOf("梦想圈") >= 0);
    }

    /**
     * Walks the view tree depth first, parent before children. It skips a whole subtree when a
     * view is INVISIBLE or GONE, so the texts of hidden tabs are left out, and it appends each
     * text on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
