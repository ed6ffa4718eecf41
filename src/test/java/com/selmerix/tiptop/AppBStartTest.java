/*
 * Drives the app from its launcher through the stub server: the splash screen, the nearby-store
 * list, then a picked store's home page. The setup starts the server, sets the tiptop.location
 * property used as the reported position, and grants both location permissions. The test builds
 * each screen from the intent the previous one started. It waits until each list holds the
 * server's rows before reading them. Finally it recreates the home screen to check that only one
 * store page is shown.
 */
package com.selmerix.tiptop;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.bottom.SelectStoreActivity;
import com.selmerix.tiptop.activities.bottom.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App B from its launcher: splash, the stores near the reported position, a picked store's page. */
@RunWith(RobolectricTestRunner.class)
public class AppBStartTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Set before any activity is built, so every screen started below sees the same position.
        System.setProperty("tiptop.location", "28.6863,115.8617");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void splashListsNearbyStoresAndOpensThePickedStore() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances two seconds of main-looper time so the splash's delayed step runs and starts
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SelectStoreActivity select = Robolectric.buildActivity(SelectStoreActivity.class, next).setup().get();
        final RecyclerView stores = select.findViewById(R.id.selectStoreRV);
        // Also waits for a bound first row, because findViewHolderForAdapterPosition returns null
        // until that row has been laid out.
        TestSupport.waitFor(() -> stores.getAdapter().getItemCount() == 4
                && stores.findViewHolderForAdapterPosition(0) != null);
        // The store at the reported position comes first, at 0 metres.
        List<String> first = TestSupport.texts(stores.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(first.toString(), first.contains("示例商城·红谷滩店") && first.contains("0米"));

        // The row is picked first, so intoStoreTv has a store to enter; the title check below
        // confirms which store it was.
        stores.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl01).performClick();
        select.findViewById(R.id.intoStoreTv).performClick();
        Intent store = shadowOf(select).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), store.getComponent().getClassName());

        // The controller is kept so that recreate below can stand in for turning the device.
        ActivityController<BottomNavigationActivity> controller = Robolectric.buildActivity(BottomNavigationActivity.class, store).setup();
        BottomNavigationActivity home = controller.get();
        final RecyclerView page = home.findViewById(R.id.realRV);
        TestSupport.waitFor(() -> TestSupport.texts(page).contains("赣南脐橙5斤装"));
        assertTrue(((TextView) home.findViewById(R.id.toolBarTitle)).getText().toString().contains("示例商城·红谷滩店"));
        // banner, presell header, 2 open presales, hot header, 2 hot items
        assertEquals(7, page.getAdapter().getItemCount());
        // Scrolls to the last of the seven rows so the hot items get views before their text is
        // read.
        page.scrollToPosition(6);
        TestSupport.waitFor(() -> TestSupport.texts(page).contains("南丰蜜桔3斤"));
        assertTrue(TestSupport.texts(page).contains("当日爆款"));

        // Turning the device brings back the one store page, not a second one over it.
        controller.recreate();
        ViewGroup frame = controller.get().findViewById(R.id.framLayout);
        // A single child here shows that recreating the screen did not add a second store page.
        assertEquals(1, frame.getChildCount());
        TestSupport.waitFor(() -> TestSupport.texts(frame).contains("赣南脐橙5斤装"));
    }
}
