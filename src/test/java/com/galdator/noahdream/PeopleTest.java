/*
 * Tests the personal page, the collection list and the letter lists against the test server. These
 * cover a user's own page and other users' pages, following, unfollowing and following back,
 * collection paging and the empty state, and sent and received letters with accept and refuse.
 * openPage starts PersonalPageActivity for a user id. rows unwraps the adapter a ListView wraps
 * around headers, so counts and items exclude the headers. tab clicks a tab and waits until the
 * list's adapter is of the expected class. Rows are inflated by calling getView directly, so their
 * buttons can be clicked without the list laying them out.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.ConversationListActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.activity.MyCollectionActivity;
import com.galdator.noahdream.activity.PersonalPageActivity;
import com.galdator.noahdream.adapter.FansListAdapter;
import com.galdator.noahdream.adapter.FollowListAdapter;
import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.bean.Fans;
import com.galdator.noahdream.bean.LetterBean;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PeopleTest extends AppTestBase {

    private PersonalPageActivity openPage(String userId) {
        // The name and avatar extras are the same whatever user id is passed.
        Intent intent = new Intent(app, PersonalPageActivity.class).putExtra("userId", userId)
                .putExtra("userName", "小云").putExtra("userAvatar", "upload/seed/avatar3.png");
        return Robolectric.buildActivity(PersonalPageActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(Activity page, int listId) {
        ListAdapter adapter = ((ListView) page.findViewById(listId)).getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter.
        // Unwrapping it makes position 0 the first data row rather than a header.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Clicks a tab of the personal page and waits for its list. */
    private ListAdapter tab(Activity page, int tabId, Class<?> adapterClass) {
        page.findViewById(tabId).performClick();
        // All tabs share one list, so the adapter's class is what tells that the clicked tab's
        // data has arrived.
        waitFor("tab", () -> adapterClass.isInstance(rows(page, R.id.personal_page_listview)));
        return rows(page, R.id.personal_page_listview);
    }

    private static TextView text(ListAdapter rows, int position, int id) {
        // With a null convertView and a null parent, getView inflates a fresh row, so the returned
        // TextView belongs only to that row.
        return (TextView) rows.getView(position, null, null).findViewById(id);
    }

    @Test
    public void ownPageFromMineListsDreamsFollowsAndFans() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.activity_main_tabs)).check(R.id.activity_main_tab_mine);
        main.findViewById(R.id.radiogroup_mine).performClick();
        // Builds the page from the intent MainActivity started, so it gets that intent's extras.
        PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("梦想家", ((TextView) page.findViewById(R.id.personal_page_name)).getText().toString());
        // On the user's own page, the follow button is gone.
        assertEquals(View.GONE, page.findViewById(R.id.personal_page_follow).getVisibility());
        waitFor("dreams", () -> rows(page, R.id.personal_page_listview) != null);
        assertEquals(4, rows(page, R.id.personal_page_listview).getCount());
        ListView list = (ListView) page.findViewById(R.id.personal_page_listview);
        // Position getHeaderViewsCount() is the first dream below the header. The click must start
        // an activity carrying that dream, id 12, as the serializable extra "dream".
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("12", ((DreamBean) shadowOf(page).getNextStartedActivity().getSerializableExtra("dream")).getDream_id());

        ListAdapter follows = tab(page, R.id.personal_page_tab_follow, FollowListAdapter.class);
        assertEquals("追梦人", ((User) follows.getItem(0)).getUser_nickname());
        ListAdapter fans = tab(page, R.id.personal_page_tab_fans, FansListAdapter.class);
        assertEquals(2, fans.getCount());
        // On the user's own page, a fan's row shows its follow button.
        assertEquals(View.VISIBLE, text(fans, 0, R.id.item_fans_follow_button).getVisibility());
    }

    @Test
    public void unfollowOnOwnPageRemovesTheRow() throws Throwable {
        loginAs("13800000001", "123456");
        // Posts a follow of user 3 by user 1 straight to the server, so user 1's follow list has
        // two rows.
        post(Constants.URL_USER_FOLLOW, "fans_id", "1", "follow_id", "3");
        ListAdapter follows = tab(openPage("1"), R.id.personal_page_tab_follow, FollowListAdapter.class);
        // The second row's button is bound before any click. After the first reply removes row 0,
        // the list shifts, yet that button must still unfollow its own user.
        TextView second = text(follows, 1, R.id.item_follow_button);
        text(follows, 0, R.id.item_follow_button).performClick();
        waitFor("row removed", () -> follows.getCount() == 1);
        // the second row's button, bound before the first reply shifted the list
        second.performClick();
        waitFor("second row removed", () -> follows.getCount() == 0);
        // user 2 lost the fan on the server too
        assertEquals(0, tab(openPage("2"), R.id.personal_page_tab_fans, FansListAdapter.class).getCount());
    }

    @Test
    public void followBackTurnsAFanMutual() throws Exception {
        loginAs("13800000001", "123456");
        ListAdapter fans = tab(openPage("1"), R.id.personal_page_tab_fans, FansListAdapter.class);
        // Finds which of the two fan rows is user 2, who is already mutual. The other row is at
        // index 1 - mutual.
        int mutual = "2".equals(((Fans) fans.getItem(0)).getFans_id()) ? 0 : 1;
        assertEquals("互相关注", text(fans, mutual, R.id.item_fans_follow_button).getText().toString());
        // drawn into the mutual fan's recycled row, the plain 关注 loses the mutual green
        TextView button = (TextView) fans.getView(1 - mutual, fans.getView(mutual, null, null), null)
                .findViewById(R.id.item_fans_follow_button);
        assertEquals("关注", button.getText().toString());
        assertNotEquals(app.getResources().getColor(android.R.color.holo_green_dark), button.getCurrentTextColor());
        button.performClick();
        // After clicking 关注, the row's button text must change to mutual once the server replies.
        waitFor("mutual", () -> "互相关注".equals(text(fans, 1 - mutual, R.id.item_fans_follow_button).getText().toString()));
        // a fresh page reads the mutual follow back from the server
        ListAdapter again = tab(openPage("1"), R.id.personal_page_tab_fans, FansListAdapter.class);
        // A fresh page reading from the server must show the same mutual text at the same index.
        assertEquals("互相关注", text(again, 1 - mutual, R.id.item_fans_follow_button).getText().toString());
    }

    @Test
    public void otherUsersPageFollowPostsAndShowsTheServerMessage() throws Exception {
        PersonalPageActivity page = openPage("3");
        page.findViewById(R.id.personal_page_follow).performClick();
        // When logged out, the follow button on another user's page opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001", "123456");
        page = openPage("3");
        // After login, the follow button on another user's page is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.personal_page_follow).getVisibility());
        page.findViewById(R.id.personal_page_follow).performClick();
        waitFor("toast", () -> lastToast() != null);
        // The first reply's toast is kept, so the second click's reply can be recognised as a
        // different toast.
        String done = lastToast();
        ListAdapter fans = tab(page, R.id.personal_page_tab_fans, FansListAdapter.class);
        assertEquals("1", ((Fans) fans.getItem(0)).getFans_id());
        // User 1 now heads user 3's fan list. The button on the logged-in user's own fan row is
        // hidden.
        assertEquals(View.GONE, text(fans, 0, R.id.item_fans_follow_button).getVisibility());
        page.findViewById(R.id.personal_page_follow).performClick();
        waitFor("second toast", () -> !done.equals(lastToast()));
    }

    @Test
    public void collectionsAreListedAndAnEmptyListShowsNoData() throws Exception {
        loginAs("13800000001", "123456");
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // User 1 has one collection, so the list shows one row and the empty view stays gone.
        waitFor("collections", () -> rows(mine, R.id.my_collection_listview).getCount() == 1);
        assertEquals("追梦人", text(rows(mine, R.id.my_collection_listview), 0, R.id.item_collection_name).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.my_collection_nodata).getVisibility());

        loginAs("13800000004", "123456");
        MyCollectionActivity none = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // User 4 has no collections, so the empty view must become visible.
        waitFor("no data", () -> none.findViewById(R.id.my_collection_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void collectionsLoadTenAPageAndMore() throws Throwable {
        loginAs("13800000004", "123456");
        // User 4 collects dreams 1 to 13 through the server. The first page holds 10 of them, and
        // onLoadMore adds the remaining 3, for 13.
        for (int i = 1; i <= 13; i++) {
            post(Constants.URL_DREAM_INFO_COLLECT, "dream_id", "" + i, "user_id", "4");
        }
        MyCollectionActivity page = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        waitFor("page 1", () -> rows(page, R.id.my_collection_listview).getCount() == 10);
        page.onLoadMore();
        waitFor("page 2", () -> rows(page, R.id.my_collection_listview).getCount() == 13);
    }

    /**
     * A linear search for the row with this letter id, returning -1 when absent. The tests look
     * letters up by id because the order of rows comes from the server.
     */
    private int letterAt(ListAdapter rows, String letterId) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (letterId.equals(((LetterBean) rows.getItem(i)).getLetter_id())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void lettersTabsAndAnAcceptedLetterOpensOneToOneChat() throws Exception {
        loginAs("13800000002", "123456");
        // The list opens on sent letters. User 2 has sent one, and it was accepted.
        ConversationListActivity sent = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListAdapter rows = rows(sent, R.id.conversation_list_listview);
        waitFor("sent", () -> rows.getCount() == 1);
        assertEquals("同意了你的请求", text(rows, 0, R.id.item_apply_mine_state).getText().toString());
        ((ListView) sent.findViewById(R.id.conversation_list_listview)).performItemClick(null, 0, 0);
        Intent chat = shadowOf(sent).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // An accepted letter opens a one-to-one chat, chatType 1, with the receiver, user 1.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("1", chat.getStringExtra("userId"));
        sent.findViewById(R.id.conversation_list_tab_rece).performClick();
        // The adapter captured before the tab switch is the same object, and it now reports 0 rows
        // because user 2 has received no letters.
        assertEquals(0, rows.getCount());

        loginAs("13800000001", "123456");
        ConversationListActivity rece = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        rece.findViewById(R.id.conversation_list_tab_rece).performClick();
        ListAdapter received = rows(rece, R.id.conversation_list_listview);
        // User 1 has received two letters. Letter 2 is still pending and opens nothing; letter 1
        // is accepted and opens a chat with its sender, user 2.
        waitFor("received", () -> received.getCount() == 2);
        ListView list = (ListView) rece.findViewById(R.id.conversation_list_listview);
        list.performItemClick(null, letterAt(received, "2"), 0); // pending: no chat
        assertNull(shadowOf(rece).getNextStartedActivity());
        list.performItemClick(null, letterAt(received, "1"), 0);
        assertEquals("2", shadowOf(rece).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void acceptAndRefuseAreStoredAndShownToTheSender() throws Throwable {
        // Adds a third letter from user 4 to user 1 on the server. It is looked up below with the
        // id 3.
        post(Constants.URL_LETTER_ADD, "send_id", "4", "rece_id", "1", "letter_content", "你好", "address", "北京市");
        loginAs("13800000001", "123456");
        ConversationListActivity page = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        page.findViewById(R.id.conversation_list_tab_rece).performClick();
        ListAdapter rows = rows(page, R.id.conversation_list_listview);
        waitFor("received", () -> rows.getCount() == 3);
        int pending = letterAt(rows, "2");
        // Accepting the pending letter 2 and refusing letter 3 must each change that row's state
        // text once the server replies.
        text(rows, pending, R.id.item_apply_other_apply).performClick();
        waitFor("accepted", () -> "已接受".equals(text(rows, pending, R.id.item_apply_other_state).getText().toString()));
        int refused = letterAt(rows, "3");
        text(rows, refused, R.id.item_apply_other_refuse).performClick();
        waitFor("refused", () -> "已拒绝".equals(text(rows, refused, R.id.item_apply_other_state).getText().toString()));

        // The sender, user 4, sees on its one sent letter that the request was refused.
        loginAs("13800000004", "123456");
        ConversationListActivity sender = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListAdapter sent = rows(sender, R.id.conversation_list_listview);
        waitFor("sent", () -> sent.getCount() == 1);
        assertEquals("拒绝了你的请求", text(sent, 0, R.id.item_apply_mine_state).getText().toString());
    }
}
