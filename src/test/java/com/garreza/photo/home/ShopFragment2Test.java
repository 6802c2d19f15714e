/*
 * Checks the sticker shop's list, routing and house ad. openShop builds a fresh HomeHost, attaches
 * ShopFragment2 with a close callback that sets closed, and returns the fragment. Tests then drive
 * it through its fields and views. click() lays a RecyclerView out tall enough to bind the wanted
 * row and taps it. names() turns the adapter's current items into one space-separated string,
 * which makes the expected order easy to compare. The last test starts a StandInServer so the shop
 * can fetch house ads.
 */
package com.garreza.photo.home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.filter.adapter.MaterialAdapter;
import app.filter.ui.PreviewFragment2;
import app.filter.ui.ShopFragment2;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopFragment2Test {
    HomeHost host;
    /**
     * Set only by the close callback given to attachFragment. The back-button test reads it.
     */
    boolean closed;

    ShopFragment2 openShop() throws Exception {
        host = Robolectric.buildActivity(HomeHost.class).setup().get();
        FragmentNavigator.attachFragment(host, R.id.fml_main_sticker_shop_fragment, () -> closed = true);
        HomeHost.idle();
        return FragmentNavigator.findStickerShop(host);
    }

    static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        // The 4000-pixel height makes the list bind rows down to the requested position before the
        // holder is looked up.
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String names(MaterialAdapter adapter) {
        StringBuilder names = new StringBuilder();
        // Names are joined with spaces, and the trailing space is trimmed. An empty adapter gives
        // "".
        for (int i = 0; i < adapter.getItemCount(); i++) names.append(adapter.items.get(i).getName()).append(' ');
        return names.toString().trim();
    }

    /** The shop lists the first page; a chip and the search narrow it; the bottom of the list loads the next page. */
    @Test
    public void listsPageFiltersByCategoryAndSearchAndLoadsMore() throws Exception {
        HomeHost.shop(10);
        ShopFragment2 shop = openShop();
        MaterialAdapter adapter = shop.materialAdapter;
        // With ten packs, the first page is expected to hold four of them.
        assertEquals("Pack0 Pack1 Pack2 Pack3", names(adapter));
        assertEquals(Arrays.asList("sticker", "frame", "background"), shop.tags);

        View view = shop.getView();
        View child = shop.scrollView.getChildAt(0);
        // The scroll offset is the child's height minus the view's height, which is exactly the
        // bottom. Calling the listener directly triggers the next-page load without a real scroll.
        shop.scrollView.scrollListener.onScrollChange(shop.scrollView, 0, child.getMeasuredHeight() - shop.scrollView.getMeasuredHeight(), 0, 0);
        assertEquals(View.VISIBLE, shop.progressBar.getVisibility());
        // Advancing the looper by one second runs the delayed page load, which brings the count to
        // 8.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(8, adapter.getItemCount());

        // Chip 1 is the second tag, "frame". Of the eight loaded packs, only Pack1, Pack4 and
        // Pack7 are expected to match it.
        click(shop.topicList, 1);
        HomeHost.waitFor(() -> adapter.getItemCount() == 3);
        assertEquals("Pack1 Pack4 Pack7", names(adapter));
        ((EditText) view.findViewById(R.id.edt_sticker_shop_search)).setText("pack7");
        HomeHost.waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Pack7", names(adapter));
        ((EditText) view.findViewById(R.id.edt_sticker_shop_search)).setText("none");
        HomeHost.waitFor(() -> adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.viewNoneData).getVisibility());
    }

    /** A pack to download opens the preview, any other item goes to the host; back closes the preview, then the shop. */
    @Test
    public void itemsRouteToPreviewOrHostAndBackClosesInOrder() throws Exception {
        HomeHost.shop(6);
        ShopFragment2 shop = openShop();
        // Row 1 goes straight to the host's selected list. Row 2 opens a preview whose pager
        // starts at that same index, 2.
        click(shop.shopList, 1);
        assertEquals(Arrays.asList("Pack1@1"), host.selected);
        click(shop.shopList, 2);
        HomeHost.idle();
        PreviewFragment2 preview = FragmentNavigator.findPreviewFragment(host);
        assertEquals(2, preview.vpg_preview_img.getCurrentItem());
        assertEquals("Upgrade to Premium", ((TextView) preview.vpg_preview_img.findViewWithTag("preview2").findViewById(R.id.txt_preview_download)).getText().toString());

        // While the preview is open, back returns false and only closes the preview. The second
        // back returns true and removes the shop.
        assertTrue(!shop.onBackPressed());
        HomeHost.idle();
        assertNull(FragmentNavigator.findPreviewFragment(host));
        assertTrue(shop.onBackPressed());
        HomeHost.idle();
        assertNull(FragmentNavigator.findStickerShop(host));
    }

    /** With two house ads the one that is not this app is chosen; the back button runs the host's close action. */
    @Test
    public void houseAdSkipsThisAppAndBackButtonClosesThroughHost() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            HomeHost.shop(3);
            // The URL is set before openShop so the shop's house-ad request goes to the server.
            AppState.config.apiUrl = server.base();
            ShopFragment2 shop = openShop();
            // Of the two house ads served, the one whose package differs from this app's is
            // expected to be kept.
            HomeHost.waitFor(() -> shop.nativeAd != null);
            assertNotNull(shop.nativeAd);
            assertEquals("com.example.collagemaker", shop.nativeAd.getPackageName());
            // The close callback runs during the click itself, so closed is true without idling
            // the looper.
            shop.getView().findViewById(R.id.btn_back).performClick();
            assertTrue(closed);
        } finally {
            server.stop();
        }
    }
}
