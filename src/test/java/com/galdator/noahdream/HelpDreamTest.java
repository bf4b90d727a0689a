/*
 * Tests the 助梦 tab of MainActivity and DonationInfoActivity, the help-dream detail screen that its
 * rows start. openHelpTab must run first, because it sets main, which rows() and openHelpDreamOne
 * read. rows() keeps only HelpDreamBean items, so other list items are left out of the counts. The
 * donation tests build the detail screen from the intent that the row click produced, then check
 * amounts, helpers and toasts after the server replies. The last test covers two utilities:
 * CharacterParser sort keys and DateCleanManager's cache-size text.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdator.noahdream.activity.DonationInfoActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.bean.HelpDreamBean;
import com.galdator.noahdream.bean.HelperBean;
import com.galdator.noahdream.utils.CharacterParser;
import com.galdator.noahdream.utils.DateCleanManager;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The 助梦 tab (CommonDreamFragment) and a help dream's details with donations. */
public class HelpDreamTest extends AppTestBase {

    private MainActivity main;

    private MainActivity openHelpTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to the 助梦 tab shows its list, which opens on the 爱心 category, as the later
        // waits expect.
        main.findViewById(R.id.activity_main_tab_help).performClick();
        return main;
    }

    /**
     * The names of the help dreams in the current list, in list order.
     */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.fragment_common_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof HelpDreamBean) {
                names.add(((HelpDreamBean) list.getItemAtPosition(i)).getBudream_name());
            }
        }
        return names;
    }

    /** Opens help dream 1 (爱心) from the tab's list, as a row click does. */
    private DonationInfoActivity openFirstHelpDream() {
        openHelpTab();
        return openHelpDreamOne();
    }

    /** Taps help dream 1's row in the open tab. */
    private DonationInfoActivity openHelpDreamOne() {
        ListView list = main.findViewById(R.id.fragment_common_listview);
        // Waits for the 爱心 rows so that dream 1's row exists before the search starts.
        waitFor("the 爱心 rows", () -> rows().size() == 2);
        // Walks the positions until it reaches a HelpDreamBean with id 1, skipping items of other
        // types.
        int position = 0;
        while (!(list.getItemAtPosition(position) instanceof HelpDreamBean)
                || !"1".equals(((HelpDreamBean) list.getItemAtPosition(position)).getBudream_id())) {
            position++;
        }
        // The row click starts DonationInfoActivity; that intent is read back and used to build
        // the screen.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DonationInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DonationInfoActivity.class, intent).setup().get();
    }

    @Test
    public void helpTabShowsTopDreamAndEachCategory() {
        openHelpTab();
        TextView title = main.findViewById(R.id.fragment_common_image_title);
        // The title under the top image shows the top help dream.
        waitFor("the top help dream", () -> "植树造林".equals(title.getText().toString()));
        waitFor("the 爱心 rows", () -> rows().size() == 2);
        assertTrue(rows().toString(), rows().containsAll(List.of("为山区孩子捐书", "爱心午餐计划")));

        // Each category text reloads the list with that category's help dreams.
        main.findViewById(R.id.fragment_common_nature_text).performClick();
        waitFor("the 自然 rows", () -> rows().contains("植树造林") && rows().size() == 2);

        // 附近 sends the saved address: only that city's nearby help dreams.
        SharedPreUtils.setUserAddress(main, "广州市");
        // With 广州市 saved, 附近 lists one help dream.
        main.findViewById(R.id.fragment_common_locate_text).performClick();
        waitFor("the 附近 rows", () -> rows().equals(List.of("城中村儿童图书角")));
        // With 深圳市 nothing matches, so the no-data view is shown.
        SharedPreUtils.setUserAddress(main, "深圳市");
        main.findViewById(R.id.fragment_common_locate_text).performClick();
        View nodata = main.findViewById(R.id.fragment_common_nodata);
        waitFor("the no-data text", () -> nodata.getVisibility() == View.VISIBLE);
    }

    @Test
    public void donationListsTheHelperAndReloadsTheAmounts() throws Exception {
        loginAs("13800000001", "123456");
        DonationInfoActivity info = openFirstHelpDream();
        ListView helpers = info.findViewById(R.id.activity_donation_info_helpers);
        // Three items: the two helpers and one more item at position 0, since the new helper below
        // lands at position 1.
        waitFor("the two seeded helpers", () -> helpers.getCount() == 3);
        // 1200 raised at 24% implies a target of 5000, which agrees with 3770 still needed after
        // 1230 below.
        assertEquals("已筹：1200元", text(info, R.id.activity_donation_info_income));
        assertEquals("24%", text(info, R.id.activity_donation_info_progress_text));

        ((TextView) info.findViewById(R.id.activity_donation_info_amount)).setText("30");
        ((TextView) info.findViewById(R.id.activity_donation_info_msg)).setText("一起加油");
        // Donating 30 with a message adds a helper row and raises the total to 1230.
        info.findViewById(R.id.activity_donation_info_donate).performClick();
        waitFor("the new helper", () -> helpers.getCount() == 4);
        waitFor("the new amounts", () -> text(info, R.id.activity_donation_info_income).equals("已筹：1230元"));
        assertEquals("捐款成功", lastToast());
        assertEquals("还差：3770元", text(info, R.id.activity_donation_info_surplus));
        assertEquals("梦想家", ((HelperBean) helpers.getItemAtPosition(1)).getUser_name());
        View row = helpers.getAdapter().getView(1, null, helpers);
        assertEquals("已捐款30元", ((TextView) row.findViewById(R.id.item_donation_helpers_money)).getText().toString());
        // After a successful donation the amount field is cleared.
        assertEquals("", text(info, R.id.activity_donation_info_amount));

        // back and the same row again: the server's amounts, not the list's copy
        info.finish();
        // main still shows the tab, so the same row is tapped again.
        DonationInfoActivity again = openHelpDreamOne();
        waitFor("the amounts on opening", () -> text(again, R.id.activity_donation_info_income).equals("已筹：1230元"));
        assertEquals("还差：3770元", text(again, R.id.activity_donation_info_surplus));
    }

    @Test
    public void emptyOrNonNumericAmountSendsNothing() throws Exception {
        loginAs("13800000001", "123456");
        DonationInfoActivity info = openFirstHelpDream();
        // Kept to show that no new dialog appears during the loop.
        Dialog before = ShadowDialog.getLatestDialog();
        // Blank input counts as empty, and 12.5 counts as invalid, so only whole amounts pass.
        String[] amounts = {"", "  ", "abc", "12.5"};
        String[] toasts = {"请输入捐款金额", "请输入捐款金额", "请输入正确的捐款金额", "请输入正确的捐款金额"};
        for (int i = 0; i < amounts.length; i++) {
            ((TextView) info.findViewById(R.id.activity_donation_info_amount)).setText(amounts[i]);
            info.findViewById(R.id.activity_donation_info_donate).performClick();
            assertEquals(amounts[i], toasts[i], lastToast());
        }
        // Sending shows the progress dialog first; none was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggedOutDonateOpensLoginAndAMissingHelpDreamCloses() {
        DonationInfoActivity info = openFirstHelpDream();
        ((TextView) info.findViewById(R.id.activity_donation_info_amount)).setText("30");
        // Without a login, the donate tap starts LoginActivity.
        info.findViewById(R.id.activity_donation_info_donate).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The top image passes null while the top help dream has not loaded.
        Intent intent = new Intent(app, DonationInfoActivity.class).putExtra("helpbean", (Serializable) null);
        // A null helpbean extra makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(DonationInfoActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void sortKeysAndCacheSizeText() throws Exception {
        // Chinese becomes upper-case pinyin; Latin text is upper-cased and keeps its apostrophe.
        assertEquals("BEIJING", CharacterParser.getSortKey("北京"));
        assertEquals("XI'AN", CharacterParser.getSortKey("xi'an"));
        File dir = Files.createTempDirectory("cache").toFile();
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/a").toPath(), new byte[1024]);
        Files.write(new File(dir, "b").toPath(), new byte[512]);
        // 1024 bytes in a subfolder plus 512 at the top make 1536 bytes, shown as 1.5KB, so nested
        // files are counted.
        assertEquals("1.5KB", DateCleanManager.getCacheSize(dir));
    }
}
