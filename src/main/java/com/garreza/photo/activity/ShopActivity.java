/*
 * Hosts ShopFragment2 and acts as its EditorCallback. Both callbacks end the screen through
 * finishWith with RESULT_OK and differ only in the download flag.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.shop.item.EditorCallback;

import app.filter.core.model.entity.StickerItem;
import app.filter.ui.ShopFragment2;
import filtersforselfie.sweet.face.camera.R;

/**
 * The materials shop the editors open for more stickers ("request" 2311), frames (2312) or
 * backgrounds (2313); "is_frame_shop" opens the frames. ShopFragment2 lists the packs; a pack to
 * download opens its preview over the list. Picking a pack returns its package as
 * "is_use_sticker"; a pack downloaded here also returns "is_download_completed", so the editor
 * reloads its list before selecting it.
 */
public class ShopActivity extends FragmentActivity implements EditorCallback {
    public static final int REQUEST_FRAME = 2312;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack two shop lists.
        if (savedInstanceState == null) {
            ShopFragment2 shop = new ShopFragment2();
            // is_frame_shop takes precedence over request; with neither extra the category type is
            // 0.
            shop.setCategoryFromType(getIntent().getBooleanExtra("is_frame_shop", false)
                    ? REQUEST_FRAME : getIntent().getIntExtra("request", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.fml_shop_container, shop, "ShopFragment2").commit();
        }
    }

    @Override
    public void onItemSelected(StickerItem item, int position) {
        // A pack that was already available returns is_download_completed false.
        finishWith(item, false);
    }

    @Override
    public void onItemDownloaded(StickerItem item, int position) {
        finishWith(item, true);
    }

    public void finishWith(StickerItem item, boolean downloaded) {
        Intent data = new Intent();
        data.putExtra("is_use_sticker", item.getPackageName());
        // The flag is always put, so the editor can read it as true or false in either case.
        data.putExtra("is_download_completed", downloaded);
        setResult(RESULT_OK, data);
        finish();
    }
}
