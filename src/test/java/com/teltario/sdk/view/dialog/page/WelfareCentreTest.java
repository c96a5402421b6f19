package com.teltario.sdk.view.dialog.page;

import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelfareCentreTest {

    private static boolean redPointShows(WelfareFragment welfare, int index) {
        return view(WelfarePages.tab(welfare, index), "teltario_tab_red_point").getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensOnTheTabItsCountsPickWithRedPointsAndReadMarks() throws Exception {
        Activity activity = WelfarePages.player("welfare1");
        // nothing left to claim among the vouchers; a gift pack and a rebate are there to be had
        for (String voucher : new String[]{"v1", "v4", "v5", "v5", "v5", "v5"}) {
            WelfarePages.claimVoucher(voucher);
        }
        WelfarePages.paidOrder(30, "1服 星辰大海", "星际旅人");
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        SdkTestSupport.waitFor(() -> hint.getText().length() > 0);
        SdkTestSupport.waitFor(() -> hint.getVisibility() != View.VISIBLE);

        // the main dialog opens its first recommend, 礼券中心, which asks for the counts
        SdkTestSupport.tap(ball);
        WelfareFragment welfare = page(WelfareFragment.class);
        ViewPager pager = view(welfare.getView(), "teltario_viewpager");
        SdkTestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        // the gift tab is read as it opens; the rebate tab keeps its red point
        SdkTestSupport.waitFor(() -> !redPointShows(welfare, 1) && redPointShows(welfare, 2));
        assertFalse(redPointShows(welfare, 0));

        WelfarePages.pageOf(welfare, 2);
        SdkTestSupport.waitFor(() -> !redPointShows(welfare, 2));
    }
}
