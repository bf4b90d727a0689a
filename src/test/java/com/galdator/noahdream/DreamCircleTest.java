/*
 * Drives the 梦想圈 feed tab of MainActivity under Robolectric against the test server, and the
 * screens its rows and header start: dream details, the picture viewer, private chat, dream
 * creation and city choice. Most tests go through openFeed, which fills the shared fields main,
 * feed, list and rows. It must run before loadMore, indexOf or openDream, which read those fields.
 * rows is the feed's adapter without the list's header and footer. The row counts come from the
 * seed data: page 1 holds ten dreams, and page 2 holds the rest followed by hot rows appended to
 * the same list.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.CreateDreamActivity;
import com.galdator.noahdream.activity.DreamInfoActivity;
import com.galdator.noahdream.activity.ImageInfoActivity;
import com.galdator.noahdream.activity.LocationActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.adapter.DreamCircleListAdapter;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CharacterParser;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** The 梦想圈 tab and the screens it starts. */
public class DreamCircleTest extends AppTestBase {

    /**
     * Set again by each openFeed call, so a second call in the same test replaces all four, and
     * views taken earlier still belong to the old activity.
     */
    private MainActivity main;
    private View feed;// the 梦想圈 tab's view
    private ListView list;
    /**
     * The wrapped adapter, so its positions skip the ListView header: row i of rows sits at list
     * position i plus getHeaderViewsCount().
     */
    private DreamCircleListAdapter rows;

    /** MainActivity as started by the intent, its feed's first page loaded. */
    private void openFeed(Intent intent) {
        // setup() takes the activity through create, start and resume, so the shown tab's view
        // already exists in the container.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Child 0 of the container is the view of the tab shown on start, here the feed.
        feed = ((ViewGroup) main.findViewById(R.id.activity_main_container)).getChildAt(0);
        list = feed.findViewById(R.id.fragment_talk_dream_listview);
        // Once a ListView has headers or footers it wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives positions and counts without them.
        rows = (DreamCircleListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page arrives asynchronously; callers rely on rows holding page 1 once this
        // returns.
        waitFor("feed rows", () -> rows.getCount() > 0);
    }

    /** An image view showing a seed picture (120 px wide), not a placeholder. */
    private static boolean isSeedPicture(View page) {
        Drawable picture = ((ImageView) page).getDrawable();
        // A width of 120 tells a loaded seed bitmap apart from a placeholder drawable, which is
        // either not a BitmapDrawable or has another width.
        return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == 120;
    }

    /** Taps the feed's "查看更多" footer. */
    private void loadMore(int expected) {
        // The footer is the list's last position; getView builds a fresh footer view, and clicking
        // it starts the next page, as the wait below shows.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // expected is the total after page 2, for example 16: page 1's ten rows plus three dreams
        // and three hot rows.
        waitFor("page 2", () -> rows.getCount() == expected);
    }

    /**
     * A dream that appears both as a normal row and as a hot row returns the earlier, normal row.
     * A missing id fails the test instead of returning -1.
     */
    private int indexOf(String dreamId) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getList().get(i).getDream_id().equals(dreamId)) return i;
        }
        throw new AssertionError("no dream " + dreamId);
    }

    /** DreamInfoActivity as the feed's row tap starts it, comments loaded. */
    private DreamInfoActivity openDream(String dreamId, int comments) {
        openFeed(new Intent());
        // Dreams 1 and 3 are only on page 2, so that page must be loaded before indexOf can find
        // them.
        loadMore(16);
        // The header count is added because performItemClick takes list positions, not adapter
        // positions.
        list.performItemClick(null, list.getHeaderViewsCount() + indexOf(dreamId), 0);
        DreamInfoActivity info = next(main, DreamInfoActivity.class);
        ListView commentList = info.findViewById(R.id.activity_dreaminfo_listview);
        // The comment list's adapter counts one item more than the comments, so two comments means
        // waiting for a count of 3.
        waitFor("comments", () -> commentList.getAdapter().getCount() == comments + 1);
        return info;
    }

    @Test
    public void feedShowsRowsHotRowsAndBannerDotsAndRefreshes() {
        openFeed(new Intent());
        ViewGroup dots = feed.findViewById(R.id.item_headview_dreamcircle_layout);
        // The banner gets one dot per page; the seed gives two pages and so two dots.
        waitFor("banner dots", () -> dots.getChildCount() == 2);
        // Page 1 starts with the newest dream, 13, and runs down to dream 4 in ten rows.
        assertEquals("13", rows.getList().get(0).getDream_id());
        assertEquals(10, rows.getCount());
        // Loading a page also stores its dreams locally, so dream 4, the last row of page 1, is
        // found in the database.
        assertTrue(XDBHelper.getDreamBeanById("4") != null);

        loadMore(16);// 3,2,1 and the hot rows 3,9,1
        // Index 13 is the first hot row: indices 10 to 12 hold page 2's dreams 3, 2 and 1, and
        // indices 13 to 15 hold the hot rows 3, 9 and 1.
        assertEquals("3", rows.getList().get(13).getDream_id());
        assertTrue(rows.getList().get(13).isHot());
        assertEquals(View.VISIBLE, rows.getView(13, null, list)
                .findViewById(R.id.item_dreamtalk_hot_tv).getVisibility());

        // A drag down the list from y 0 to y 900 at x 10 (down, move, up), long enough to start
        // the pull-to-refresh, as the wait below shows.
        for (int[] pull : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_UP, 900}}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, pull[0], 10, pull[1], 0));
        }
        // The refresh replaces both pages with page 1 alone, so the count falls from 16 back to
        // 10.
        waitFor("page 1 again", () -> rows.getCount() == 10);
        ViewPager banner = feed.findViewById(R.id.item_headview_dreamcircle_viewpager);
        // the new pages, each with its topic picture, and their dots
        waitFor("banner pictures", () -> banner.getAdapter().getCount() == 2 && banner.getChildCount() == 2
                && isSeedPicture(banner.getChildAt(0)) && isSeedPicture(banner.getChildAt(1)));
        // Rebuilding the banner did not add dots: there are still two, one per page, not four.
        assertEquals(2, dots.getChildCount());

        // A second MainActivity filtered to 深圳市 gets an empty first page and shows the toast
        // instead of rows. The fields still point at the first activity.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("city", "深圳市")).setup();
        waitFor("empty page toast", () -> "没有更多数据".equals(lastToast()));
    }

    @Test
    public void likeRaisesCountOnceThenSaysAlreadyLiked() throws Throwable {
        loginAs("13800000001", "123456");
        openFeed(new Intent());
        int row = indexOf("4");
        // getView builds a new view on each call, so this one is kept to read the count that its
        // own click updates.
        View view = rows.getView(row, null, list);
        TextView count = view.findViewById(R.id.item_dreamtalk_list_zan_num);
        assertEquals("0", count.getText().toString());
        view.findViewById(R.id.item_dreamtalk_list_zan).performClick();
        waitFor("count 1", () -> "1".equals(count.getText().toString()));
        // The like is also written to the local copy of dream 4.
        assertEquals(1, XDBHelper.getDreamBeanById("4").getDream_like());

        // A second tap, on a freshly built row view, is refused with a toast, and the count stays
        // at 1.
        rows.getView(row, null, list).findViewById(R.id.item_dreamtalk_list_zan).performClick();
        waitFor("toast", () -> "已经赞过了".equals(lastToast()));
        assertEquals("1", ((TextView) rows.getView(row, null, list)
                .findViewById(R.id.item_dreamtalk_list_zan_num)).getText().toString());

        // dream 14, published and liked twice after page 1, comes only as a hot row, never stored
        post(Constants.URL_DREAM_CREATEA, "user_id", "2", "dream_describe", "学会冲浪");
        post(Constants.URL_DREAM_ZAN, "dream_id", "14", "user_id", "3");
        post(Constants.URL_DREAM_ZAN, "dream_id", "14", "user_id", "4");
        // Publishing dream 14 pushed dream 4 onto page 2, so 17 is page 1's ten rows plus 4, 3, 2,
        // 1 and the hot rows 3, 14, 9. indexOf("4") still finds the row from page 1.
        loadMore(17);// 4,3,2,1 and the hot rows 3,14,9
        View hot = rows.getView(indexOf("14"), null, list);
        hot.findViewById(R.id.item_dreamtalk_list_zan).performClick();
        TextView hotCount = hot.findViewById(R.id.item_dreamtalk_list_zan_num);
        // The two likes posted directly plus this tap give 3.
        waitFor("hot count 3", () -> "3".equals(hotCount.getText().toString()));
        assertEquals(1, rows.getList().get(indexOf("14")).getDream_like());
    }

    @Test
    public void privateChatAsksOnceAndOpensChatWhenAccepted() throws Exception {
        loginAs("13800000001", "123456");
        openFeed(new Intent());
        View letter = rows.getView(indexOf("11"), null, list).findViewById(R.id.item_dreamtalk_list_letter);
        letter.performClick();// owner 4: no letter yet
        // The dialog shows asynchronously; looking for the send button's id tells it apart from
        // any earlier dialog.
        waitFor("apply dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_adduser_send) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_adduser_send).performClick();
        // The empty-content check answers synchronously, before anything is sent.
        assertEquals("请输入您想说的话", lastToast());
        ((EditText) dialog.findViewById(R.id.dialog_adduser_content)).setText("一起学做饭吧");
        dialog.findViewById(R.id.dialog_adduser_send).performClick();
        waitFor("sent", () -> "私聊申请已发送".equals(lastToast()));
        // The same letter button, tapped after the application was sent, reports it as pending
        // instead of opening the dialog again.
        letter.performClick();
        waitFor("pending", () -> "已申请私聊，请等待对方同意".equals(lastToast()));

        // Dream 13 belongs to user 2. Here the tap goes straight to ChatActivity with chatType 1
        // and that user's id.
        rows.getView(indexOf("13"), null, list).findViewById(R.id.item_dreamtalk_list_letter).performClick();
        waitFor("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("2", chat.getStringExtra("userId"));
    }

    @Test
    public void imageInfoOpensAtTheTappedPicture() {
        // Dream 1 has two comments and two pictures.
        DreamInfoActivity info = openDream("1", 2);
        ViewGroup pics = info.findViewById(R.id.item_dreaminfo_pic_layout);
        waitFor("both pictures", () -> isSeedPicture(pics.getChildAt(0)) && isSeedPicture(pics.getChildAt(1)));
        // Tapping the second picture starts the viewer on index 1 of the two pictures.
        pics.getChildAt(1).performClick();
        ImageInfoActivity images = next(info, ImageInfoActivity.class);
        ViewPager pager = images.findViewById(R.id.activity_imageinfo_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void dreamInfoCommentsAndCollects() throws Exception {
        loginAs("13800000001", "123456");
        DreamInfoActivity info = openDream("1", 2);
        TextView collect = info.findViewById(R.id.head_activity_right);
        // This user has not collected dream 1 yet, so the header's right text reads 收藏.
        assertEquals("收藏", collect.getText().toString());
        info.findViewById(R.id.activity_dreaminfo_send).performClick();
        // Empty input is caught before sending.
        assertEquals("请输入评论内容", lastToast());

        EditText comment = info.findViewById(R.id.activity_dreaminfo_comment);
        comment.setText("书店开张我一定去");
        info.findViewById(R.id.activity_dreaminfo_send).performClick();
        ListView commentList = info.findViewById(R.id.activity_dreaminfo_listview);
        // Three comments plus the extra item give 4; after a successful send the input is cleared.
        waitFor("3 comments", () -> commentList.getAdapter().getCount() == 4);
        assertEquals("", comment.getText().toString());

        // Each tap toggles the collection, and the label changes once the request has finished.
        collect.performClick();
        waitFor("collected", () -> "已收藏".equals(collect.getText().toString()));
        collect.performClick();
        waitFor("dropped", () -> "收藏".equals(collect.getText().toString()));
    }

    @Test
    public void dreamInfoLoggedOutOpensLogin() {
        DreamInfoActivity info = openDream("3", 1);
        // Without a login, both sending a comment and collecting start LoginActivity.
        info.findViewById(R.id.activity_dreaminfo_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.head_activity_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createDreamPublishesAndTheFeedReloads() throws Throwable {
        loginAs("13800000001", "123456");
        // The address saved here becomes the new dream's position, which is checked below as 广州市.
        SharedPreUtils.setUserAddress(app, "广州市");
        // before the labels are stored the screen opens with no tags
        ViewGroup noTags = Robolectric.buildActivity(CreateDreamActivity.class).setup().get()
                .findViewById(R.id.activity_createdream_tag_layout);
        assertEquals(0, noTags.getChildCount());
        openFeed(new Intent());
        // After waitForLabels the creation screen built below has its tag rows.
        waitForLabels();
        feed.findViewById(R.id.head_activity_right).performClick();
        // The feed's right header button starts creation for a result; its intent is then used to
        // build a real CreateDreamActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CreateDreamActivity create = Robolectric.buildActivity(CreateDreamActivity.class, started.intent).setup().get();
        create.findViewById(R.id.head_activity_right).performClick();
        // There is neither text nor a picture yet, so publishing is refused.
        assertEquals("请输入梦想内容或选择图片", lastToast());

        create.findViewById(R.id.activity_createdream_add_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // Adding a picture asks for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked image's file: three bytes written to a temporary .png.
        File png = File.createTempFile("dream", ".png");
        java.nio.file.Files.write(png.toPath(), new byte[] {1, 2, 3});
        Uri uri = Uri.parse("content://gallery/images/9");
        // The cursor registered for the uri returns the temporary file's path in its DATA column,
        // so the picked uri resolves to a real file.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{png.getPath()}});
        shadowOf(create.getContentResolver()).setCursor(uri, cursor);
        // Delivers the pick to the activity as an OK result that carries the uri.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Checks the second child of the first tag row; the final assertion expects the room's tag
        // to be label index 1 of getAllLabels("2").
        ViewGroup tags = create.findViewById(R.id.activity_createdream_tag_layout);
        ((CheckBox) ((ViewGroup) tags.getChildAt(0)).getChildAt(1)).setChecked(true);
        ((EditText) create.findViewById(R.id.activity_createdream_content)).setText("学会冲浪");
        create.findViewById(R.id.head_activity_right).performClick();
        // Publishing finishes the screen with RESULT_OK.
        waitFor("published", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Handing RESULT_OK back to MainActivity makes the feed reload, which brings the new dream
        // 14 to the top.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("new row on top", () -> rows.getList().get(0).getDream_id().equals("14"));
        DreamBean dream = rows.getList().get(0);
        assertEquals("学会冲浪", dream.getDream_describe());
        assertEquals("广州市", dream.getDream_position());
        // The uploaded picture's stored path begins with upload/.
        assertTrue(dream.getDream_imgages(), dream.getDream_imgages().startsWith("upload/"));
        // Reads the created chat room from the server to check that its tag list holds only the
        // checked label's id.
        RequestParams room = new RequestParams(Constants.BASE_URL + Constants.URL_CHATROOM_MODIFY);
        room.addQueryStringParameter("chat_id", dream.getChat_id());
        String reply = x.http().getSync(room, String.class);
        assertTrue(reply, reply.contains("\"chat_tag\":[\"" + XDBHelper.getAllLabels("2").get(1).getTag_id() + "\"]"));
    }

    @Test
    public void locationListsCitiesSortedAndTapFiltersTheFeed() {
        openFeed(new Intent());
        // The feed's back header button opens the city list.
        feed.findViewById(R.id.head_activity_back).performClick();
        LocationActivity location = next(main, LocationActivity.class);
        ListView cities = location.findViewById(R.id.activity_location_listview);
        // Every neighbouring pair must be in sort-key order, so the whole list is sorted.
        for (int i = 1; i < cities.getCount(); i++) {
            String before = CharacterParser.getSortKey((String) cities.getItemAtPosition(i - 1));
            assertTrue(before.compareTo(CharacterParser.getSortKey((String) cities.getItemAtPosition(i))) <= 0);
        }
        ViewGroup letters = location.findViewById(R.id.activity_location_letters);
        // The index bar has one child per letter, starting at A, so 'S' - 'A' = 18 picks S.
        letters.getChildAt('S' - 'A').performClick();
        // The scroll happens after the click; a first visible position above 0 shows that the list
        // moved.
        waitFor("scrolled to S", () -> cities.getFirstVisiblePosition() > 0);
        // The first visible city starts with S and the one above it does not, so the list jumped
        // to the first S city.
        assertEquals('S', CharacterParser.getSortKey(
                (String) cities.getItemAtPosition(cities.getFirstVisiblePosition())).charAt(0));
        assertNotEquals('S', CharacterParser.getSortKey(
                (String) cities.getItemAtPosition(cities.getFirstVisiblePosition() - 1)).charAt(0));

        // Scans for 广州市's position in the city list.
        int guangzhou = 0;
        while (!"广州市".equals(cities.getItemAtPosition(guangzhou))) guangzhou++;
        cities.performItemClick(null, guangzhou, 0);
        Intent intent = shadowOf(location).getNextStartedActivity();
        assertEquals("广州市", intent.getStringExtra("city"));
        // With CLEAR_TOP the city is delivered to the MainActivity already in the stack rather
        // than to a new one on top.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The returned intent is fed to a new MainActivity as its city filter.
        openFeed(intent);
        // Every row, hot rows included, carries the chosen city.
        for (DreamBean dream : rows.getList()) {
            assertEquals("广州市", dream.getDream_position());
        }
        assertEquals(6, rows.getCount());// 13,8,7,3 and the hot rows 3,7
    }

    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("广州市");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locatedCityIsShownInTheTitleAndSaved() {
        openFeed(new Intent());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        // A network fix is fed through the shadow LocationManager so the feed can locate itself;
        // with CityGeocoder these coordinates become 广州市.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView title = feed.findViewById(R.id.head_activity_title);
        waitFor("located", () -> "广州市".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, title.getVisibility());
        // The located city is also saved as the user's address.
        assertEquals("广州市", SharedPreUtils.getUserAddress(app));
    }
}
