/*
 * Robolectric tests for MainActivity, the home screen. Each test starts StandInServer, points the
 * "settings" preference server_url at it, clears the static AppState fields and writes a photo to
 * the cache. It then launches the home screen and drives a route: a button tap, the photo chooser
 * answered by pick, then screens such as the cut, crop, frame editor or share screen, built from
 * the intents the home starts. Results pass between screens through shadowOf(...).receiveResult,
 * and HomeHost.idle or waitFor runs posted work before each assertion.
 */
package com.garreza.photo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.adapter.ThumbnailAdapter;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.home.HomeHost;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.ads.sdk.reward.helper.AdHelper;
import app.filter.core.model.entity.StickerItem;
import app.filter.model.StickerInfo;
import app.filter.ui.ShopFragment2;
import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RobolectricTestRunner runs each test on the main looper, so clicks and results are handled
 * in line and posted or background work needs HomeHost.idle, waitFor or idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started before and stopped after every test; its base() URL is where the home screen loads
     * its data.
     */
    StandInServer server;
    Application app;
    /**
     * Answer handed to every photo chooser by pick; tests that need a known size or colour redraw
     * it before launch.
     */
    File photo;

    @Before
    public void start() throws Exception {
        // Started first because its base URL goes into the preferences the home screen reads at
        // launch.
        server = StandInServer.start();
        HomeHost.freshFileProvider();
        app = RuntimeEnvironment.getApplication();
        // commit() rather than apply() writes the value at once, so the activity built next
        // already sees this server.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.base()).commit();
        // AppState fields are static and outlive a single test, so each test clears them and gets
        // its own launch state, config and shop data.
        AppState.launchState = -1;
        AppState.config = null;
        AppState.shopData = null;
        photo = new File(app.getCacheDir(), "photo.jpg");
        // A blank 60x40 JPEG is the default picked photo; tests needing red pixels overwrite it
        // with drawPhoto.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); }
    }

    @After
    public void stop() {
        // Stopping here, even when a test fails, frees the server for the next test's start.
        server.stop();
    }

    /** MainActivity as the launcher starts it, once its start data is in. */
    MainActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // setup() takes the activity through create, start and resume; the start data still
        // arrives afterwards, hence the wait below.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // stickerAdapter is set only once the start data is in, so tests can then use the list and
        // the buttons.
        HomeHost.waitFor(() -> home.stickerAdapter != null);
        return home;
    }

    /** Picks the photo for the chooser the last tap opened; returns the screen that opened next. */
    Intent pick(MainActivity home) {
        ShadowActivity shadow = shadowOf(home);
        // Takes the next activity started for a result, which must be the chooser the last tap
        // opened; it is consumed, so each tap needs its own pick.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(409, chooser.requestCode);
        // Answers the chooser as the user would, with the photo's file Uri as data.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The home may handle the answer through posted work, so the looper runs before the next
        // started intent is read.
        HomeHost.idle();
        Intent next = shadow.getNextStartedActivity();
        // Null when nothing was started or only another chooser, so routes that open a fragment
        // instead of a screen (splash, motion) can be told apart.
        return next == null || Intent.ACTION_CHOOSER.equals(next.getAction()) ? null : next;
    }

    /** The home's cut screen: erases the middle, then done; the home hands the cut-out on to the screen returned. */
    static Intent cutOut(MainActivity home, Intent cut) {
        // Built from the intent the home started, so the cut screen gets the picked photo and the
        // home's extras.
        CutActivity screen = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        HomeHost.idle();
        // For example a 600-wide, 400-high cut view gives the point (300, 200); a down and up
        // there erases the middle.
        float x = screen.cutView.getWidth() / 2f, y = screen.cutView.getHeight() / 2f;
        CutActivityTest.touch(screen.cutView, MotionEvent.ACTION_DOWN, x, y);
        CutActivityTest.touch(screen.cutView, MotionEvent.ACTION_UP, x, y);
        screen.findViewById(R.id.btn_cut_done).performClick();
        // The cut screen's result is fed back under the same intent, as Android would return it to
        // the home.
        shadowOf(home).receiveResult(cut, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        HomeHost.idle();
        // Whatever the home starts with the cut-out: the frame editor or the share screen,
        // depending on which button began the route.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * PNG at quality 100 is lossless, so every pixel stays exactly Color.RED until the app itself
     * re-encodes it.
     */
    static void drawPhoto(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel: a 60x40 bitmap gives (30, 20), the area the cut
        // erases.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The drawn photo's red, after JPEG. */
    static boolean isRed(int colour) {
        // Loose bounds let JPEG re-encoding shift the channels a little; red above 230 with green
        // and blue below 25 still counts.
        return Color.red(colour) > 230 && Color.green(colour) < 25 && Color.blue(colour) < 25;
    }

    /** Background: the cut-out is a sticker over the first bundled background in the frame editor's background mode, with the echo button; a shop background item's pack is put behind it. */
    @Test
    public void backgroundCutOutOpensTheFrameEditorInBackgroundMode() throws Exception {
        // Granted up front so picks skip the permission request tested in
        // permissionIsExplainedAskedAndThenThePickRuns.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = launch();
        home.findViewById(R.id.btn_home_cut_edit).performClick();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, cutOut(home, pick(home))).setup().get();
        // Runs the frame editor's posted work due within 200 ms so the sticker and background are
        // in place before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_sticker_echo).getVisibility());
        // The sticker's middle is nearly transparent, showing it holds the cut-out with its erased
        // centre.
        assertTrue(Color.alpha(centre(((StickerView) editor.stickerContainer.getChildAt(0)).originalBitmap)) < 30);
        // With no pack chosen, the background is the first bundled one, whose centre has this
        // colour.
        assertEquals(Color.rgb(0, 150, 136), centre(editor.sourceBitmap));

        // A pack folder in the files dir with one 100x100 red image, which the home should use
        // once the Sunset item is selected.
        File pack = new File(app.getFilesDir(), "bg/pack.sunset");
        pack.mkdirs();
        drawPhoto(new File(pack, "sky.png"), 100, 100);
        // Selecting the shop background item named Sunset makes the next cut-out land on that
        // pack, so the background's centre is now red.
        home.onItemSelected(HomeHost.item("Sunset", "background", 1, false, 2), -1);
        editor = Robolectric.buildActivity(FrameEditorActivity.class, cutOut(home, pick(home))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Color.RED, centre(editor.sourceBitmap));
    }

    /** Cut and share on an EXIF-6 photo: the cut-out, turned upright, is saved and shown on the share screen. */
    @Test
    public void cutAndShareSavesTheUprightCutOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Redraws the photo as a 60x40 red PNG so its kept corners can be recognised after the
        // cut.
        drawPhoto(photo, 60, 40);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 asks for a 90 degree clockwise turn, so the upright picture is 40
        // wide and 60 high, as asserted below.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        MainActivity home = launch();
        home.findViewById(R.id.btn_more_cut_share).performClick();
        Intent share = cutOut(home, pick(home));
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, share).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_saved)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // The corner pixel (2, 2) keeps the photo's red, while the erased centre no longer does.
        assertTrue(isRed(shown.getPixel(2, 2)));
        assertFalse(isRed(centre(shown)));
    }

    /** Cut and Cut photo: the crop, then the cut screen; the frame editor edits the cut-out as its photo. */
    @Test
    public void cutAndCutPhotoOpenTheCutOutInTheFrameEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 600x400 so the frame editor's width can prove the cut-out kept the full cropped size.
        drawPhoto(photo, 600, 400);
        MainActivity home = launch();
        for (int button : new int[]{R.id.btn_home_cut, R.id.btn_home_cut_photo}) {
            home.findViewById(button).performClick();
            Intent uCrop = pick(home);
            UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, uCrop).setup().get();
            // Saving with the crop screen's default selection keeps the whole 600-wide photo.
            crop.saveCrop();
            // The crop result goes back to the home, which then starts the cut screen that cutOut
            // runs.
            shadowOf(home).receiveResult(uCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
            HomeHost.idle();
            FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, cutOut(home, shadowOf(home).getNextStartedActivity())).setup().get();
            HomeHost.idle();
            assertEquals(600, editor.sourceBitmap.getWidth());
            assertTrue(isRed(editor.sourceBitmap.getPixel(2, 2)));
            // The erased middle stays transparent in the editor's photo, so the cut-out itself is
            // the source and not a sticker.
            assertTrue(Color.alpha(centre(editor.sourceBitmap)) < 30);
            // Unlike the background route, these two routes hide the echo button.
            assertEquals(View.GONE, editor.findViewById(R.id.btn_sticker_echo).getVisibility());
        }
    }

    /** Home shows the loading view, then the category-1 stickers with the house ad in its slot (not this app's ad). */
    @Test
    public void homeShowsLoadingThenStickerListWithHouseAd() throws Exception {
        // No launcher category here; the test waits for the native ad rather than the adapter, so
        // the ad slot is filled when the list is laid out.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        HomeHost.waitFor(() -> home.nativeAd != null);
        assertEquals(8, home.stickerAdapter.getItemCount());
        // Eight items, where names prints "-" for the StickerInfo entry: the ad slot sits at
        // adapter position 2, between Party Hats and Gold Frame.
        assertEquals("Hearts Party Hats - Gold Frame Stars Basic Frame Sunset Neon Frame", names(home.stickerAdapter.stickers));
        // 8 is View.GONE: the loading view is hidden once the list is in.
        assertEquals(8, home.findViewById(R.id.rlt_home_loading_list).getVisibility());
        RecyclerView list = home.shopFreeList;
        // The list must be measured and laid out in a tall area, or
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        // Position 2 is the ad slot, whose headline must show the house ad.
        TextView headline = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ad_headline);
        assertEquals("Collage Maker", headline.getText().toString());
        assertEquals("Editor", ((TextView) home.findViewById(R.id.txt_home_edit)).getText().toString());
    }

    static String names(java.util.List<StickerItem> items) {
        StringBuilder names = new StringBuilder();
        // StickerInfo entries are written as "-" so the ad slot's place shows in the compared
        // string without depending on its name.
        for (StickerItem item : items) names.append(item instanceof StickerInfo ? "-" : item.getName()).append(' ');
        // trim() drops the space appended after the last name.
        return names.toString().trim();
    }

    /** A pack in the home list opens the preview; a free frame goes straight to the photo pick and the frame editor. */
    @Test
    public void stickerListPreviewsPacksAndRoutesFramesToEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = launch();
        RecyclerView list = home.shopFreeList;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        // Position 0 is the Hearts pack; tapping it opens the preview on its first page.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeHost.idle();
        assertEquals(0, FragmentNavigator.findPreviewFragment(home).vpg_preview_img.getCurrentItem());
        // Back must remove the preview fragment before the frame row is tapped.
        home.onBackPressed();
        HomeHost.idle();
        assertNull(FragmentNavigator.findPreviewFragment(home));

        // Position 5 is Basic Frame (Hearts 0, Party Hats 1, ad slot 2, Gold Frame 3, Stars 4), a
        // free frame that skips the preview.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent editor = pick(home);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertTrue(editor.getBooleanExtra("shop", false));
        assertEquals("frame", editor.getStringExtra("typeItem"));
        assertEquals("Basic Frame", editor.getStringExtra("package"));
        // After routing, the home has cleared its chosen item, so a later plain pick is not sent
        // to that frame.
        assertNull(home.selectedStickerItem);
    }

    /** The route table: each action from its button (or pick request) to its editor with its extras. */
    @Test
    public void everyPhotoRouteReachesItsEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = launch();
        home.findViewById(R.id.btn_home_photo).performClick();
        assertEquals("sticker", pick(home).getStringExtra("selectedSticker"));
        home.findViewById(R.id.btn_home_motion).performClick();
        assertTrue(pick(home).getBooleanExtra("openMotion", false));
        home.findViewById(R.id.btn_more_splash).performClick();
        // Splash opens the blur fragment rather than a screen, so pick returns null.
        assertNull(pick(home));
        assertNotNull(FragmentNavigator.findBlurFragment(home));
        home.onBackPressed();
        HomeHost.idle();
        assertNull(FragmentNavigator.findBlurFragment(home));
        home.findViewById(R.id.btn_home_beauty).performClick();
        Intent body = pick(home);
        assertEquals(SlimBodyActivity.class.getName(), body.getComponent().getClassName());
        assertEquals(photo.getPath(), body.getStringExtra("path"));
        home.findViewById(R.id.btn_more_hair).performClick();
        assertTrue(pick(home).getBooleanExtra("HairColor", false));
        home.findViewById(R.id.btn_home_cut_edit).performClick();
        // Each route is told apart only by the extras the home puts on the intent: a key, a flag
        // or a "from" value.
        assertEquals(-3, pick(home).getIntExtra("from", 0));
        home.findViewById(R.id.btn_more_cut_share).performClick();
        Intent share = pick(home);
        assertEquals(CutActivity.class.getName(), share.getComponent().getClassName());
        // Cut and share uses the cut screen without a "from" extra, unlike the cut-edit route just
        // above.
        assertFalse(share.hasExtra("from"));
        // pickImage is called directly with request code 409 and the second argument as the route
        // to take after the pick.
        home.pickImage(409, 205);
        Intent collage = pick(home);
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(photo.getPath(), collage.getStringExtra("selected_image_path"));
        home.pickImage(409, 2);
        Intent list = pick(home);
        assertEquals(ListPhotoActivity.class.getName(), list.getComponent().getClassName());
        // This route opens the photo list allowing at most 4 photos.
        assertEquals(4, list.getIntExtra("KEY_MAX_COUNT", 0));

        // Each pair is a crop button and the "from" value the home puts on the screen it starts
        // after the crop.
        int[][] crops = {{R.id.btn_home_cut, -5}, {R.id.btn_home_cut_photo, -4}};
        for (int[] crop : crops) {
            home.findViewById(crop[0]).performClick();
            Intent uCrop = pick(home);
            assertEquals(UCropActivity.class.getName(), uCrop.getComponent().getClassName());
            // An empty OK result is enough here, since only the next intent's "from" extra is
            // checked.
            shadowOf(home).receiveResult(uCrop, Activity.RESULT_OK, new Intent());
            assertEquals(crop[1], shadowOf(home).getNextStartedActivity().getIntExtra("from", 0));
        }
        home.findViewById(R.id.btn_more_motion).performClick();
        pick(home);
        assertNotNull(FragmentNavigator.findMotionFragment(home));
        // Applying a 30x20 image through the callback closes the motion fragment and saves it,
        // then starts the share screen on the saved file.
        home.motionBlurCallback.onImageApplied(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        HomeHost.idle();
        assertNull(FragmentNavigator.findMotionFragment(home));
        Intent saved = shadowOf(home).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), saved.getComponent().getClassName());
        assertTrue(new File(saved.getStringExtra("KEY_CHOOSE")).isFile());
    }

    /** The camera's photo goes to the frame editor; the edit-more intent reopens it on the given picture. */
    @Test
    public void cameraAndEditMoreOpenFrameEditor() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.btn_home_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The camera is started for a result with request code 509, apart from the chooser's 409.
        assertEquals(509, camera.requestCode);
        // The camera output is placed at the path the home expects the shot to be written to.
        File shot = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "tmppic141218.jpg");
        java.nio.file.Files.copy(photo.toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // No data intent, as the camera returns none for a preset file; the home must read the
        // file itself.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("selectedImagePath"));

        // An editMore intent on the running home reopens the frame editor on imagePath, with
        // selectedFrameType -2.
        home.onNewIntent(new Intent().putExtra("editMore", true).putExtra("imagePath", photo.getPath()));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
    }

    /** Without the permission the pick asks for it (after the explanation when advised) and runs once granted. */
    @Test
    public void permissionIsExplainedAskedAndThenThePickRuns() throws Exception {
        // No permission is granted here, so the photo button must go through the request first.
        MainActivity home = launch();
        // With the rationale advised, the home shows an explanation dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        home.findViewById(R.id.btn_home_photo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeHost.idle();
        // Confirming the dialog requests the permission with request code 0, which the result
        // below must match.
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is given both to the shadow application and through the callback, so the
        // pending pick resumes and its chooser opens.
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(FrameEditorActivity.class.getName(), pick(home).getComponent().getClassName());
    }

    /** Launch state 2 forces the update (store page, then the app closes); 1 offers it once. */
    @Test
    public void updateDialogForcedOrOfferedOnce() throws Exception {
        MainActivity home = launch();
        AppState.launchState = 1;
        // State 1 offers the update with a dismiss button and resets the state to 0, so the offer
        // is not shown again.
        home.checkAppUpdate();
        AlertDialog offered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offered.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, AppState.launchState);
        AppState.launchState = 2;
        home.checkAppUpdate();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // State 2 hides the negative button (8 is View.GONE), so the update cannot be skipped.
        assertEquals(8, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeHost.idle();
        // Confirming opens the store page for this app's package and finishes the home screen.
        assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().endsWith("id=filtersforselfie.sweet.face.camera"));
        assertTrue(home.isFinishing());
    }

    /** Back closes the open panels in order (materials, shop), then needs a second press to exit. */
    @Test
    public void backClosesPanelsInOrderThenDoubleBackExits() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.btnMore).performClick();
        HomeHost.idle();
        // Download in the sticker shop opens the materials panel over it, so back has two panels
        // to close.
        FragmentNavigator.findStickerShop(home).getView().findViewById(R.id.buttonDownload).performClick();
        HomeHost.idle();
        // The first back closes only the topmost panel (materials) and leaves the shop open.
        home.onBackPressed();
        HomeHost.idle();
        assertNull(FragmentNavigator.findMaterialFragment(home));
        assertNotNull(FragmentNavigator.findStickerShop(home));
        home.onBackPressed();
        HomeHost.idle();
        assertNull(FragmentNavigator.findStickerShop(home));
        // With no panel left, the first back only shows the toast and keeps the activity running;
        // the second press finishes it.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The collage button opens the gallery panel, the collection and store their screens; a removed pack leaves the home list. */
    @Test
    public void collageCollectionAndRemovedMaterial() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = launch();
        home.findViewById(R.id.btn_home_collage).performClick();
        // The collage button opens the gallery fragment inside the home rather than starting
        // another screen.
        assertTrue(FragmentNavigator.findGalleryFragment(home).isVisible());
        home.onBackPressed();
        HomeHost.idle();
        assertNull(FragmentNavigator.findGalleryFragment(home));
        home.findViewById(R.id.btn_home_collection).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_home_cart).performClick();
        // The cart button opens the store page for this app's package.
        assertEquals("market://details?id=filtersforselfie.sweet.face.camera", shadowOf(home).getNextStartedActivity().getDataString());

        // The removal broadcast names a pack; the home drops it from its sticker list.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("remove-material-broadcastintent").putExtra("packageNameSticker", "Hearts"));
        HomeHost.idle();
        // Hearts was first; the rest keep their order, the ad slot included.
        assertEquals("Party Hats - Gold Frame Stars Basic Frame Sunset Neon Frame", names(home.stickerAdapter.stickers));
    }

    /** Offline at start, the home screen waits for the network and loads the data again on the first connection. */
    @Test
    public void reconnectLoadsDataAgain() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The connected network is saved so it can be restored later to simulate the reconnect.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity home = launch();
        // Launched with no active network, the home registers a connectivity receiver and waits.
        assertNotNull(home.connectivityReceiver);
        // Cleared so the wait below can only pass once the reconnect loads the data again.
        AppState.shopData = null;
        shadowOf(manager).setActiveNetworkInfo(connected);
        // The CONNECTIVITY_ACTION broadcast triggers the receiver now that a network is active.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeHost.waitFor(() -> AppState.shopData != null);
        assertEquals("Waiting for data", ShadowToast.getTextOfLatestToast());
        // The receiver is unregistered and cleared after the first connection, so later changes do
        // not load the data again.
        assertNull(home.connectivityReceiver);
        // The reloaded shop data holds 10 items.
        assertEquals(10, AppState.shopData.getItems().size());
    }

    /** From the sticker shop a free pack is previewed and downloaded after its video; the shop and home rows then say "USE". */
    @Test
    public void shopPackDownloadUpdatesShopAndHomeList() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.btnMore).performClick();
        HomeHost.idle();
        ShopFragment2 shop = FragmentNavigator.findStickerShop(home);
        RecyclerView shopList = shop.shopList;
        shopList.measure(0, 0);
        shopList.layout(0, 0, 1080, 6000);
        shopList.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeHost.idle();
        // The reward flag is static, so the finally block turns it off again for later tests
        // whatever this test's outcome.
        AdHelper.setRewardAvailableForTest(true);
        try {
            // Page 0 of the preview is found by its "preview0" tag; its download button starts the
            // video, which the flag makes available.
            FragmentNavigator.findPreviewFragment(home).vpg_preview_img.findViewWithTag("preview0").findViewById(R.id.txt_preview_download).performClick();
            StickerItem hearts = AppState.shopData.getItems().get(0);
            // The download runs off the main thread, so the test waits until the Hearts item,
            // first in the shop data, reports it is downloaded.
            HomeHost.waitFor(hearts::isDownloaded);
            // Laying out again rebinds the row, so it shows the new "USE" state.
            shopList.layout(0, 0, 1080, 6000);
            assertEquals("USE", ((TextView) shopList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_item_state)).getText().toString());
            // The home list shares the download state, so its Hearts row at position 0 must also
            // say "USE".
            RecyclerView list = home.shopFreeList;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 6000);
            assertEquals("USE", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_item_state)).getText().toString());
        } finally {
            AdHelper.setRewardAvailableForTest(false);
        }
    }
}
