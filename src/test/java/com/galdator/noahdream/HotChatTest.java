/*
 * Tests the 热聊 tab of MainActivity, ChatActivity and the room screens they lead to: room info,
 * online count, search, donation progress and the heart ranking. Most screens are built directly
 * from an intent. The helper started drains the intents an activity has started until it finds one
 * of the wanted class, so each check of a start also consumes it. find searches a view tree
 * depth-first for the first view of a class, optionally with a given text, which reaches views in
 * ChatActivity and in dialogs without ids. Room chats use chatType 3, with the room id in userId
 * and the chat and dream ids as extras.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdator.noahdream.activity.AllChatRoomsActivity;
import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.DonateDreamActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.activity.ProgressActivity;
import com.galdator.noahdream.activity.RankListActivity;
import com.galdator.noahdream.activity.RoomInfoActivity;
import com.galdator.noahdream.activity.RoomOnlineActivity;
import com.galdator.noahdream.activity.SearchRoomActivity;
import com.galdator.noahdream.bean.ChatRoomBean;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.view.CircleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The 热聊 tab, the chat screen and the room screens. */
public class HotChatTest extends AppTestBase {

    /** The first cls view under root with that text (any when null). */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // When text is given, cls must be a TextView type, because root is cast to TextView for
        // the comparison.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        // Depth-first, with children in index order, so the first match in layout order wins;
        // returns null when nothing matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first cls activity that a starts. */
    private Intent started(Activity a, Class<?> cls) {
        // An array cell, so the lambda can set the intent it finds.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            // Each check pops started intents until one is for cls; intents for other classes are
            // dropped and cannot be read later.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A message row's "nick|text". */
    private static String rowText(ListView list, int position) {
        // The row view is built fresh: child 0 holds the nick and child 1 the text.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    /** MainActivity started with its hot-chat labels stored. */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The labels must be stored before the tab's ring can show real labels instead of its
        // placeholder.
        waitForLabels();
        return main;
    }

    private ChatActivity openChat(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The conversation ListView gets its adapter once the chat is ready, which ends the wait.
        waitFor("conversation", () -> find(root(chat), ListView.class, null).getAdapter() != null);
        return chat;
    }

    private static View root(ChatActivity chat) {
        return chat.findViewById(R.id.activity_chat_container);
    }

    private static Intent roomIntent(String roomId, String chatId, String dreamId) {
        // chatType 3 is a room chat, and the room's id travels in userId.
        return new Intent().putExtra("chatType", 3).putExtra("userId", roomId).putExtra("chat_id", chatId).putExtra("dream_id", dreamId);
    }

    /** The seed's room 10n is dream n's. */
    private static void assertRoomsDream(Intent chat) {
        // For example, chat_id 101 must come with dream_id 1.
        assertEquals(String.valueOf(Integer.parseInt(chat.getStringExtra("chat_id")) - 100), chat.getStringExtra("dream_id"));
    }

    private void send(ChatActivity chat, String text) {
        find(root(chat), EditText.class, null).setText(text);
        // The send button is found by its 发送 text.
        find(root(chat), Button.class, "发送").performClick();
    }

    @Test
    public void hotTabJoinsRandomRoomAndRoomByLabel() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = main();
        // The join button picks a random room and starts a room chat.
        main.findViewById(R.id.fragment_chathot_toptics_join).performClick();
        Intent random = started(main, ChatActivity.class);
        assertEquals(3, random.getIntExtra("chatType", 0));
        assertRoomsDream(random);

        TextView label = find(main.findViewById(R.id.fragment_chathot_small), TextView.class, null);
        // 自由自在 is the text shown until the labels arrive.
        waitFor("label text", () -> !label.getText().toString().equals("自由自在"));
        // the ring measures each label's item at the size it gives it (measured alone: once laid out it turns for ever)
        main.findViewById(R.id.fragment_chathot_small).measure(0, 0);
        View item = (View) label.getParent();
        // Each label item is a seventh of the ring's radius wide and a fourteenth of it high.
        assertEquals(CircleMenuLayout.mRadius / 7, item.getMeasuredWidth());
        assertEquals(CircleMenuLayout.mRadius / 14, item.getMeasuredHeight());
        String first = label.getText().toString();
        // The center button swaps in other labels.
        main.findViewById(R.id.id_circle_menu_item_center).performClick();
        assertNotEquals(first, label.getText().toString());
        // Tapping a label starts a room chat for that label.
        label.performClick();
        Intent byLabel = started(main, ChatActivity.class);
        assertRoomsDream(byLabel);
        ChatActivity chat = openChat(byLabel);
        // The room's member item shows its info: it carries the label.
        find(root(chat), TextView.class, "成员").performClick();
        // The member item starts RoomInfoActivity, which is built here from the started intent.
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, started(chat, RoomInfoActivity.class)).setup().get();
        ViewGroup labels = info.findViewById(R.id.activity_roominfo_label_layout);
        waitFor("room tags", () -> labels.getChildCount() > 0);
        assertTrue(find(labels, TextView.class, label.getText().toString()) != null);
    }

    @Test
    public void hotTabActionsAskForLoginFirst() {
        MainActivity main = main();
        // Without a login this tab action starts LoginActivity.
        main.findViewById(R.id.fragment_chathot_toptics_chat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placeholderLabelTappedBeforeLabelsLoadJoinsNothing() throws Exception {
        loginAs("13800000001", "123456");
        // With the server stopped the labels never load, so the placeholder stays and joining
        // fails.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.findViewById(R.id.fragment_chathot_small), TextView.class, "自由自在").performClick();
        assertEquals("加入失败了", lastToast());
    }

    @Test
    public void textAndFileSentInJoinedRoomShowUnderSenderNick() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(roomIntent("500001", "101", "1"));
        // The sent text appears at once as row 0, under the user's nick 梦想家.
        send(chat, "大家好");
        ListView list = find(root(chat), ListView.class, null);
        assertEquals("梦想家|大家好", rowText(list, 0));

        find(root(chat), TextView.class, "文件").performClick();
        // Returns a picked uri; the row shows the uri's last path segment, 7, after the [文件] tag.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("梦想家|[文件] 7", rowText(list, 1));
    }

    @Test
    public void oneToOneChatHasNoMemberItemNorOptions() throws Exception {
        loginAs("13800000001", "123456");
        // chatType 1 with userId 2 is a one-to-one chat.
        ChatActivity chat = openChat(new Intent().putExtra("chatType", 1).putExtra("userId", "2"));
        send(chat, "你好");
        assertEquals("梦想家|你好", rowText(find(root(chat), ListView.class, null), 0));
        assertTrue(find(root(chat), TextView.class, "文件") != null);
        assertNull(find(root(chat), TextView.class, "成员"));
        // The first ImageView is the options button that opens the room menu in room chats; here
        // it is hidden.
        assertEquals(View.GONE, find(root(chat), ImageView.class, null).getVisibility());
    }

    @Test
    public void roomThatCannotBeJoinedClosesChat() throws Exception {
        loginAs("13800000001", "123456");
        // An empty room id cannot be joined, and the screen finishes.
        waitFor("closed", Robolectric.buildActivity(ChatActivity.class, roomIntent("", "101", "1")).setup().get()::isFinishing);
    }

    @Test
    public void roomOptionsOpenDreamAndRoomScreens() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(roomIntent("500001", "101", "1"));
        // Parallel arrays: the option text, the screen it starts, the extra read from that
        // screen's intent and its expected value. The rank list gets no dream_id, hence null.
        String[] options = {"去筑梦", "促成功", "凑人脉", "在线人数"};
        Class<?>[] screens = {DonateDreamActivity.class, ProgressActivity.class, RankListActivity.class, RoomOnlineActivity.class};
        String[] keys = {"dream_id", "dream_id", "dream_id", "chat_id"};
        String[] values = {"1", "1", null, "101"};
        for (int i = 0; i < options.length; i++) {
            // The options dialog is opened again for each option, and the latest dialog's decor
            // view holds the option texts.
            find(root(chat), ImageView.class, null).performClick();
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, options[i]).performClick();
            assertEquals(values[i], started(chat, screens[i]).getStringExtra(keys[i]));
        }
    }

    @Test
    public void myRoomsListOwnFirstAndDropDisbandedAndLeftRooms() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = main();
        // With a login, this action starts AllChatRoomsActivity.
        main.findViewById(R.id.fragment_chathot_toptics_chat).performClick();
        AllChatRoomsActivity rooms = Robolectric.buildActivity(AllChatRoomsActivity.class, started(main, AllChatRoomsActivity.class)).setup().get();
        ListView list = rooms.findViewById(R.id.activity_allrooms_listview);
        waitFor("rooms", () -> list.getAdapter().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            // Rows 0 to 3 were created by user 1; rows 4 to 6 were not.
            assertEquals(i < 4, ((ChatRoomBean) list.getAdapter().getItem(i)).getUser_id().equals("1"));
        }
        // Row 4, the first room not created by user 1, opens as a room chat.
        list.performItemClick(null, 4, 4);
        Intent chat = started(rooms, ChatActivity.class);
        assertEquals(((ChatRoomBean) list.getAdapter().getItem(4)).getChat_id(), chat.getStringExtra("chat_id"));
        assertEquals(3, chat.getIntExtra("chatType", 0));

        // Disband own row 0, then leave row 3, the first joined room.
        String[] asks = {"是否确定解散聊天室？", "是否确定退出聊天室？"};
        for (int i = 0; i < 2; i++) {
            // Row 0 when i is 0 and row 3 when i is 1: disbanding row 0 moves every row up by one,
            // so the room that was at 4 is now at 3.
            int row = i * 3;
            ChatRoomBean room = (ChatRoomBean) list.getAdapter().getItem(row);
            // The avatar tap opens the room's info.
            list.getAdapter().getView(row, null, list).findViewById(R.id.item_other_room_avatar_img).performClick();
            RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, started(rooms, RoomInfoActivity.class)).setup().get();
            // The room id text fills in once the info has loaded.
            waitFor("room info", () -> !text(info, R.id.activity_roominfo_chatroom_id).isEmpty());
            info.findViewById(R.id.head_activity_right).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(asks[i], shadowOf(ask).getMessage().toString());
            // The negative button confirms here, as the wait for the dropped row shows.
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Seven rows minus one per pass: 6, then 5.
            int left = 6 - i;
            waitFor("row dropped", () -> list.getAdapter().getCount() == left && info.isFinishing());
            // A different room now holds that position.
            assertNotEquals(room.getChat_id(), ((ChatRoomBean) list.getAdapter().getItem(row)).getChat_id());
        }
        // A new screen loads from the server and also shows 5, so both changes were made there.
        ListView fresh = Robolectric.buildActivity(AllChatRoomsActivity.class).setup().get().findViewById(R.id.activity_allrooms_listview);
        waitFor("server rooms", () -> fresh.getAdapter().getCount() == 5);
    }

    @Test
    public void leavingARoomThatIsGoneShowsWhyAndStays() throws Exception {
        loginAs("13800000001", "123456");
        // No room 199 (disbanded): its info fails, so the creator is unknown and leaving is refused.
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, new Intent().putExtra("chat_id", "199")).setup().get();
        info.findViewById(R.id.head_activity_right).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定退出聊天室？", shadowOf(ask).getMessage().toString());
        // Confirms; the refusal toast comes back, and the screen stays open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("refusal", () -> "聊天室或用户不存在".equals(lastToast()));
        assertFalse(info.isFinishing());
    }

    @Test
    public void searchFindsRoomByNameAndOpensIt() throws Exception {
        loginAs("13800000001", "123456");
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.activity_search_edv)).setText("书店");
        // The button starts the search for the entered text.
        search.findViewById(R.id.activity_search_goorcancel).performClick();
        ListView list = search.findViewById(R.id.activity_search_listview);
        // One room plus the header and footer views.
        waitFor("result", () -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first row after the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent intent = started(search, ChatActivity.class);
        assertEquals("500001", intent.getStringExtra("userId"));
        assertEquals("1", intent.getStringExtra("dream_id"));
    }

    @Test
    public void onlineCountShowsMembersOnline() throws Exception {
        loginAs("13800000001", "123456");
        RoomOnlineActivity online = Robolectric.buildActivity(RoomOnlineActivity.class, new Intent().putExtra("chat_id", "101")).setup().get();
        // Room 101 has 2 of its 3 members online.
        waitFor("online", () -> text(online, R.id.activity_online_onlinenum).equals("在线人数：2"));
        assertEquals("总  人  数：3", text(online, R.id.activity_online_total));
    }

    @Test
    public void onlineLoadMoreOfAnEmptyPageKeepsTheMembersShown() throws Throwable {
        // Six new members fill room 103 (four members) to one page of 10; page 2 is empty.
        for (int id = 5; id <= 10; id++) {
            post(Constants.URL_REGISTER, "password", "123456", "username", "1370000000" + id);
            post(Constants.URL_CHATROOM_RECORD_JOIN, "chat_id", "103", "user_id", "" + id);
        }
        RoomOnlineActivity online = Robolectric.buildActivity(RoomOnlineActivity.class, new Intent().putExtra("chat_id", "103")).setup().get();
        ListView list = online.findViewById(R.id.activity_online_listview);
        // A header, ten members and a footer make 12.
        waitFor("page 1", () -> list.getAdapter().getCount() == 1 + 10 + 1);
        // Position 11 is the footer, a TextView.
        TextView more = (TextView) list.getAdapter().getView(11, null, list);
        more.performClick();
        // The text is back to 查看更多 once page 2 has loaded; the count then stays 12, so the first
        // page's members are kept.
        waitFor("page 2", () -> more.getText().toString().equals("查看更多"));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void donationRaisesProgressAndHeartRanking() throws Exception {
        loginAs("13800000004", "123456");
        Intent dream = new Intent().putExtra("dream_id", "1");
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, dream).setup().get();
        // Dream 1 starts at 30%.
        waitFor("progress", () -> text(progress, R.id.activity_progress_tv).contains("30%"));
        progress.findViewById(R.id.activity_progress_donate).performClick();
        DonateDreamActivity donate = Robolectric.buildActivity(DonateDreamActivity.class, started(progress, DonateDreamActivity.class)).setup().get();
        ((EditText) donate.findViewById(R.id.activity_donate_amount)).setText("200");
        donate.findViewById(R.id.activity_donate_submit).performClick();
        waitFor("donated", donate::isFinishing);
        assertEquals("捐赠成功", lastToast());

        ProgressActivity again = Robolectric.buildActivity(ProgressActivity.class, dream).setup().get();
        // The 200 hearts raise dream 1 by 40 points, to 70%.
        waitFor("progress after", () -> text(again, R.id.activity_progress_tv).contains("70%"));
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        waitFor("ranking", () -> text(rank, R.id.activity_linklist_first_name).equals("晴天"));
        // The donor's heart value reads 220 after giving 200.
        assertEquals("我的爱心：220", text(rank, R.id.activity_linklist_myheartvalue));
    }

    @Test
    public void donationNeedsWholeNumberOfHearts() throws Exception {
        loginAs("13800000004", "123456");
        DonateDreamActivity donate = Robolectric.buildActivity(DonateDreamActivity.class,
                new Intent().putExtra("dream_id", "1").putExtra("chatroom_name", "想开一家小书店")).setup().get();
        // The room name extra is shown on the form.
        assertEquals("想开一家小书店", text(donate, R.id.activity_donate_room));
        ((EditText) donate.findViewById(R.id.activity_donate_amount)).setText("abc");
        donate.findViewById(R.id.activity_donate_submit).performClick();
        // Non-numeric input is refused before any dialog is shown.
        assertEquals("请输入捐赠的爱心数", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
