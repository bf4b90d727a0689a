/*
 * Hosts four tab fragments behind a RadioGroup. onCreate adds all four to one container and hides
 * all but the first. onCheckedChanged shows the fragment at the index of the checked tab id and
 * hides the rest. The "city" extra, which LocationActivity sets, is passed to the first fragment
 * as an argument.
 */
package com.galdator.noahdream.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.galdator.noahdream.R;
import com.galdator.noahdream.fragment.ChatHotTopicsFragment;
import com.galdator.noahdream.fragment.CommonDreamFragment;
import com.galdator.noahdream.fragment.DreamCircleFragment;
import com.galdator.noahdream.fragment.MineFragment;

/**
 * 主界面：底部四个标签 梦想圈 / 助梦 / 热聊 / 我的。四个 fragment 启动时全部加入，只显示当前标签的那个。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private Fragment[] fragments;
    private RadioGroup tabGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DreamCircleFragment dreamCircle = new DreamCircleFragment();
        Bundle args = new Bundle();
        String city = getIntent().getStringExtra("city");
        // The fragment never receives null: a launch without the extra passes "".
        args.putString("city", city == null ? "" : city);
        dreamCircle.setArguments(args);
        // This order must match tabIds in onCheckedChanged, because index i in both arrays is the
        // same tab.
        fragments = new Fragment[]{dreamCircle, new CommonDreamFragment(),
                new ChatHotTopicsFragment(), new MineFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.activity_main_container, fragments[i]);
            // Index 0 stays visible so the first tab has content before any check change.
            if (i > 0) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        tabGroup = (RadioGroup) findViewById(R.id.activity_main_tabs);
        // The tab is checked before the listener is attached, so this first check does not run
        // onCheckedChanged; the first fragment is already visible from the transaction above.
        tabGroup.check(R.id.activity_main_tab_dream);
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int[] tabIds = {R.id.activity_main_tab_dream, R.id.activity_main_tab_help,
                R.id.activity_main_tab_chat, R.id.activity_main_tab_mine};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == checkedId) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }
}
