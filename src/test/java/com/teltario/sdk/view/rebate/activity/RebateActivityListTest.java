/*
 * Tests the section tabs above the rebate list on page 2 of the welfare fragment for welfare3.
 * There is one tab per section, in list order. Tapping a tab scrolls that section's first row to
 * the top and checks only that tab. A second tap keeps it checked, and scrolling back to the top
 * checks the first tab again. checked reads the checked state of each tab.
 */
package com.teltario.sdk.view.rebate.activity;

import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebateActivityListTest {

    @Test
    public void theRebateListHasATabPerSectionThatFollowsTheList() throws Exception {
        Activity activity = WelfarePages.player("welfare3");
        WelfarePages.tapHint(activity);
        WelfareFragment welfare = page(WelfareFragment.class);
        View rebates = WelfarePages.pageOf(welfare, 2);
        RecyclerView list = view(rebates, "teltario_paging_recyclerview");
        // The named row is looked up first, so the tabs are read only once the list shows its
        // rows.
        row(list, "teltario_rebate_activity_name", "单笔充值返利");
        ViewGroup sections = view(rebates, "teltario_fragment_rebate_section_container");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            titles.add(((TextView) sections.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("单日单笔", "单日累充", "限时累充", "长期累充"), titles);

        // a tap on a tab brings its section to the top of the list, and checks that tab alone
        sections.getChildAt(1).performClick();
        // The list is laid out before child 0 is read, since child 0 is the top visible row.
        WelfarePages.layout(list);
        SdkTestSupport.idle(100);
        // The top row's action name is the section title, which shows that the tapped section is
        // now first.
        assertEquals("单日累充", text(list.getChildAt(0), "teltario_rebate_activity_action_name"));
        assertEquals(List.of(false, true, false, false), checked(sections));
        // a second tap on the checked tab keeps it checked
        sections.getChildAt(1).performClick();
        SdkTestSupport.idle(100);
        assertEquals(List.of(false, true, false, false), checked(sections));

        // scrolling the list back up checks the first section's tab
        list.scrollToPosition(0);
        WelfarePages.layout(list);
        SdkTestSupport.idle(100);
        assertEquals(List.of(true, false, false, false), checked(sections));
    }

    /**
     * Each tab is cast to CheckedTextView; a tab of any other type would throw.
     */
    private static List<Boolean> checked(ViewGroup sections) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            checked.add(((CheckedTextView) sections.getChildAt(i)).isChecked());
        }
        return checked;
    }
}
