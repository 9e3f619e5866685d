/*
 * Builds six tabs from TITLES and keeps one fragment slot per tab. showFragment is the only place
 * that changes shown and fills a slot, using newFragment to create each fragment the first time.
 * Fragments once added stay in the manager, hidden, so each keeps its state when its tab is chosen
 * again.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.fragment.FinishFragment;
import com.sytanix.chongqing.fragment.GiftBooksFragment;
import com.sytanix.chongqing.fragment.GroupRankFragment;
import com.sytanix.chongqing.fragment.OtherFragment;
import com.sytanix.chongqing.fragment.ReceiveStudentFragment;
import com.sytanix.chongqing.fragment.StuRankFragment;

/**
 * The gift and award centre, opened from the award dialog: the gift lists (图书, 其他), the award
 * receivers and the three rankings, one tab each. A tab's fragment is added when first chosen and
 * then shown and hidden.
 */
public class BookActivity extends BaseActivity {
    private static final String[] TITLES = {"图书", "其他", "获奖学员", "学员排行", "单位排行", "完成排行"};
    /**
     * Parallel to TITLES: slot i holds the fragment for tab i, or null until that tab is first
     * chosen.
     */
    private final Fragment[] fragments = new Fragment[TITLES.length];
    /**
     * -1 means nothing is shown yet, so the first call hides nothing.
     */
    private int shown = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        findViewById(R.id.backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.bookTab);
        for (String title : TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // The listener is attached after the tabs are added, so the first tab's automatic
        // selection is not reported; the explicit call below shows it.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showFragment(0);
    }

    private Fragment newFragment(int index) {
        // Indexes follow TITLES; 5, and any other value, gives FinishFragment.
        switch (index) {
            case 0:
                return new GiftBooksFragment();
            case 1:
                return new OtherFragment();
            case 2:
                return new ReceiveStudentFragment();
            case 3:
                return new StuRankFragment();
            case 4:
                return new GroupRankFragment();
            default:
                return new FinishFragment();
        }
    }

    private void showFragment(int index) {
        // Keeps the fragment already on screen from being hidden and shown again.
        if (index == shown) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown >= 0) {
            transaction.hide(fragments[shown]);
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            transaction.add(R.id.bookContent, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // The hide and the add or show are committed as one transaction, which the fragment
        // manager runs later on the main thread.
        transaction.commit();
        shown = index;
    }
}
