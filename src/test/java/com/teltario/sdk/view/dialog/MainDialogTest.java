/*
 * Checks the main dialog that a logged-in ball opens. The backend's hint is awaited until it shows
 * and then hides. The ball is tapped, and the test waits for the navigation fragment's recommend
 * list to hold three items. The list is then measured and laid out by hand at 1000 by 2000 pixels
 * so its rows are attached as children, and each child's title is compared with the backend's
 * order.
 */
package com.teltario.sdk.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDialogTest {

    @Test
    public void loggedInBallOpensTheMainDialogWithTheBackendsRecommends() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player1");
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        // the backend's hint shows first and clears itself after 10 s; then a tap opens the dialog itself
        SdkTestSupport.waitFor(() -> hint.getText().length() > 0);
        // The ball is tapped only after the hint hides.
        SdkTestSupport.waitFor(() -> hint.getVisibility() != View.VISIBLE);

        SdkTestSupport.tap(ball);
        MainDialogManager manager = MainDialogManager.getInstance();
        // Each step is null-checked, since the fragment and its view appear only after the tap is
        // handled.
        SdkTestSupport.waitFor(() -> manager.getNavigationFragment() != null && manager.getNavigationFragment().getView() != null
                && ((RecyclerView) manager.getNavigationFragment().getView().findViewById(
                        ResourceUtils.getIdId(activity, "teltario_recommend_list"))).getAdapter().getItemCount() == 3);

        RecyclerView list = manager.getNavigationFragment().getView().findViewById(ResourceUtils.getIdId(activity, "teltario_recommend_list"));
        // Without a layout pass the RecyclerView attaches no children, so the loop below would
        // read none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so all three rows must fit in the 2000 pixel height.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(ResourceUtils.getIdId(activity, "teltario_home_recommend_title"))).getText().toString());
        }
        assertEquals(List.of("礼券中心", "游戏资讯", "开服表"), titles);
    }
}
