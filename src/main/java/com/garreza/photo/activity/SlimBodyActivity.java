/*
 * Runs a photo editing screen for body reshaping and skin or hair color. It loads one picture,
 * shows it in a zoomable view and offers six tools from a horizontal menu. It keeps an undo and
 * redo history of edits as numbered PNG files in app-private storage. On first start PhotoLoader
 * decodes, shrinks and rotates the picture on a worker thread; on recreation StateRestoreLoader
 * reloads the original and the current history step. Both hand off to initViews on the main thread
 * through the shared handler, and undo or redo results return through onImageChanged.
 */
package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.widgets.imageview.ScaleImage;
import com.google.android.material.snackbar.Snackbar;

import com.garreza.photo.adapter.MenuAdapter;
import app.filter.ui.ShopFragment;
import com.garreza.photo.helper.ShopRouter;
import com.garreza.photo.model.MenuItem;
import com.garreza.photo.view.ActionHandler;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.helper.DialogUtils;
import com.garreza.photo.utils.ImageUtils;
import com.garreza.photo.tool.body.color.ColorTool;
import com.garreza.photo.tool.body.shape.RefineTool;
import com.garreza.photo.tool.body.shape.EnhanceTool;
import com.garreza.photo.tool.body.shape.WaistTool;
import com.garreza.photo.tool.body.shape.HipsTool;
import com.garreza.photo.tool.body.stretch.HeightTool;
import app.editor.task.BackgroundTask;
import com.garreza.photo.util.ActivityHelper;

import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImageUtils.ImageCallback {
    /**
     * History indices: lastId is the newest step written, currentId is the step held in
     * currentBitmap, and currentPosition is the step undo or redo asked for, which can run ahead
     * of currentId until the load returns. Step 0 means the unedited original.
     */
    public int lastId,currentId,currentPosition;
    public ScaleImage imageView;
    public ConstraintLayout topBar;
    public ToolController currentTool;
    /**
     * Created with the activity on the main thread, so the runnables that the loader threads post
     * through it run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * originalBitmap is the scaled and rotated unedited picture, used for the before preview and
     * for undoing to step 0; currentBitmap is the mutable working copy that tools and drawOverlay
     * paint into.
     */
    public Bitmap originalBitmap,currentBitmap;
    public View backView, shareView;
    public ActionHandler progressDialog;
    public FrameLayout beforeLayout;
    public Canvas canvas;
    public ImageButton undoButton, redoButton;
    public String imagePath,savedPath;
    public boolean ready = true,hairColorMode;
    public RecyclerView menuRecycler;
    public MenuAdapter menuAdapter;
    public List<MenuItem> menuItems;
    public MenuAdapter.OnMenuClickListener menuListener = new ToolMenuListener();
    /**
     * Holds the EXIF orientation constant from the "orientationImage" extra; PhotoLoader rotates
     * only for the 90, 180 and 270 values.
     */
    public int orientation = 0;

    public Snackbar snackbar;
    /**
     * Shows the progress dialog, runs saveBitmap off the main thread, then hides the dialog. An
     * empty savedPath is reported as an error; otherwise it shows a toast and the snackbar and
     * opens SaveAndShareActivity with the path under "KEY_CHOOSE".
     */
    public class SaveTask extends BackgroundTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... voids) {
            saveBitmap();
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            progressDialog.hide();
            ActivityHelper.runWhenReady(SlimBodyActivity.this, () -> {
                    // TextUtils.isEmpty is true for both null and "", so either result from
                    // saveImage leads to the error toast.
                    if (TextUtils.isEmpty(savedPath)) {
                        SlimBodyActivity.this.runOnUiThread(() -> Toast.makeText(SlimBodyActivity.this,
                                getResources().getString(R.string.error),Toast.LENGTH_LONG).show());
                    } else {
                        Toast.makeText(SlimBodyActivity.this,
                                String.format(getString(R.string.save_image_message),
                                        getString(R.string.directory)), Toast.LENGTH_LONG).show();
                        snackbar.show();
                        Intent intent = new Intent(SlimBodyActivity.this,SaveAndShareActivity.class);
                            if (savedPath != null) {
                                Bundle extras = new Bundle();
                                extras.putString("KEY_CHOOSE", savedPath);
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                    }

            });

        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Drops the menu highlight and the active tool reference; the next menu tap builds a fresh
     * tool.
     */
    public void closeTool(){
        menuAdapter.clearSelection();
        currentTool = null;
        ready = false;
    }

    public class ToolMenuListener implements MenuAdapter.OnMenuClickListener {

        /**
         * Positions follow the menuItems order built in onCreate: refine, enhance, height, waist,
         * hips, then skin color, which uses ColorTool. The old tool is closed without committing
         * before the new one is built over the current currentBitmap. A position outside 0 to 5
         * builds no new tool.
         */
        @Override
        public void onMenuItemClick(int position) {
            ready = true;
            trackEvent("Tool - open");
            if (currentTool != null) {
                currentTool.close(false);
            }
            switch (position) {
                case 0:
                    currentTool = new RefineTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;

                case 1:
                    currentTool = new EnhanceTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;

                case 2:
                    currentTool = new HeightTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;

                case 3:
                    currentTool = new WaistTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;

                case 4:
                    currentTool = new HipsTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;

                case 5:
                    currentTool = new ColorTool(currentBitmap, SlimBodyActivity.this, imageView);
                    break;
            }
        }
    }

    /**
     * Must run on the main thread after currentBitmap is set, because it puts that bitmap into the
     * view and attaches all click and touch listeners.
     */
    public void initViews() {

        imageView = findViewById(R.id.mScaleImage);
        topBar = findViewById(R.id.mTopUtils);
        shareView = findViewById(R.id.mShare);
        backView = findViewById(R.id.mBack);
        beforeLayout = findViewById(R.id.mBefore);
        menuRecycler = findViewById(R.id.menuHome);
        undoButton = findViewById(R.id.mUndoButton);
        redoButton = findViewById(R.id.mRedoButton);
        imageView.setImageBitmap(currentBitmap);
        ready = false;
        // The same directory string is passed to ImageUtils.saveImage, so the snackbar names the
        // folder the save writes into.
        String directory = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
        snackbar = Snackbar.make(findViewById(R.id.page), "Saved Successfully in Folder: " + directory, Snackbar.LENGTH_LONG);
        snackbar.setAction("Share", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#fa326b"));
        snackbar.getView().setBackgroundColor(Color.parseColor("#262626"));
        menuRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        menuAdapter = new MenuAdapter(menuItems, this);
        menuAdapter.setOnMenuClickListener(menuListener);
        menuRecycler.setAdapter(menuAdapter);
        shareView.setOnClickListener(this);
        backView.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        beforeLayout.setOnTouchListener(this);
        TextView txtEdit = findViewById(R.id.txt_slim_body_title);

        // Track Event Page - Edit zone
        trackEvent("Page - Edit zone");

        View rltSkinColorTransparent = findViewById(R.id.rlt_slim_skin_color_transparent);
        View rltColorTransparent = findViewById(R.id.rlt_slim_color_transparent);
        View rltSkinColorDraw = findViewById(R.id.rlt_slim_skin_color_draw);
        View rltHairColorTransparent = findViewById(R.id.rlt_slim_hair_color_transparent);

        RelativeLayout llEditorSkinDrawErase = findViewById(R.id.ll_editor_skin_draw_erase);


        RelativeLayout rltSeekbar = findViewById(R.id.seekbarWithTwoIcon);

        // In hair color mode ColorTool is created at once and the tool menu container is hidden,
        // so no other tool can be chosen. The skin color panels are swapped for the hair color
        // ones.
        if (hairColorMode) {
            currentTool = new ColorTool(currentBitmap, SlimBodyActivity.this, imageView);
            findViewById(R.id.containerMenuHome).setVisibility(View.GONE);
            rltSkinColorTransparent.setVisibility(View.GONE);
            rltColorTransparent.setVisibility(View.VISIBLE);
            rltSkinColorDraw.setVisibility(View.GONE);
            rltHairColorTransparent.setVisibility(View.VISIBLE);

            llEditorSkinDrawErase.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_sub_menu));
            rltSeekbar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_title));
            txtEdit.setText("Hair Color");
        } else {
            rltSkinColorTransparent.setVisibility(View.VISIBLE);
            rltColorTransparent.setVisibility(View.GONE);
            rltSkinColorDraw.setVisibility(View.VISIBLE);
            rltHairColorTransparent.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on SaveTask's background thread; onPostExecute and shareImage read savedPath
     * afterwards.
     */
    public void saveBitmap() {
        savedPath = ImageUtils.saveImage(currentBitmap,getString(R.string.directory));
    }

    /**
     * Shares the last saved file through the FileProvider authority packageName + ".fileprovider"
     * and grants the receiving app read access to the URI. It needs savedPath set by an earlier
     * save.
     */
    public void shareImage() {
        trackEvent("Share buttons - tap");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(savedPath)));
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share to"));
    }

    public final void startSave() {
        new SaveTask().execute();
    }

    /**
     * Draws the overlay at the top-left corner onto currentBitmap, which must be mutable for a
     * Canvas, then records the result as a new history step.
     */
    public void drawOverlay(Bitmap overlayBitmap) {
        canvas = new Canvas(currentBitmap);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        pushHistory();
    }

    /**
     * Callback from ImageUtils.loadImage for undo and redo. A null image puts currentPosition back
     * to prevPosition, reversing the step made in onClick. A forward result is taken only if its
     * step is past currentId, and a backward one only if it is before currentId. Example: two
     * quick undos from 3 ask for 2 and 1; if 1 arrives first, currentId becomes 1, and the late
     * result for 2 fails 2 < 1 and is dropped.
     */
    @Override
    public void onImageChanged(Bitmap image, int prevPosition, int curPosition) {
        if (image == null) {
            currentPosition = prevPosition;
        } else {
            if((curPosition > prevPosition && currentId < curPosition)
                    ||(curPosition < prevPosition && curPosition < currentId)) {
                currentBitmap.recycle();
                // The result must be mutable because later edits paint into currentBitmap, so an
                // immutable result is copied as ARGB_8888 and the source is recycled.
                if (!image.isMutable()) {
                    currentBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                    image.recycle();
                } else {
                    currentBitmap = image;
                }
                imageView.setImageBitmap(currentBitmap);
                currentId = currentPosition = curPosition;
                imageView.refresh();
            }
        }
    }

    /**
     * An open shop panel is closed first. Otherwise, while ready is false, a visible top bar leads
     * to the discard prompt and a hidden one closes the active tool without committing. While
     * ready is true, back does nothing.
     */
    @Override
    public void onBackPressed() {
        ShopFragment shopFragment = FragmentNavigator.findShopFragment(this);
        if(shopFragment != null && shopFragment.isPanelOpen()){
            shopFragment.closePanel();
        }else if (!ready) {
            if(topBar.getVisibility() == View.VISIBLE) {
                confirmDiscard();
            }else{
                if (currentTool != null) {
                    currentTool.close(false);
                }
            }
        }
    }

    /**
     * The dialog's confirm action finishes the screen; onDestroy then removes the history files.
     */
    public final void confirmDiscard() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> {
            ActivityHelper.runWhenReady(SlimBodyActivity.this, () -> finish());
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons and back respond only while ready is false. initViews, closeTool and an opened
        // tool clear the flag, and opening a tool from the menu sets it.
        if (!ready) {
            switch (v.getId()) {
                case R.id.mShare:
                    // The shop opens first. In hair color mode the color is applied into the
                    // bitmap before startSave, so the saved file includes it. The
                    // "numberOfSavedPhoto" counter in the package-named preferences grows on every
                    // tap, whatever the save's outcome.
                    ShopRouter.openShop(this);
                    if (hairColorMode && currentTool instanceof ColorTool) {
                        ((ColorTool) currentTool).applyColor();
                    }
                    trackEvent("Photo saved");

                    SharedPreferences sharedPref = SlimBodyActivity.this.getSharedPreferences(SlimBodyActivity.this.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    startSave();
                    int totalSavedPhoto = sharedPref.getInt("numberOfSavedPhoto", 0);
                    totalSavedPhoto++;
                    editor.putInt("numberOfSavedPhoto", totalSavedPhoto);
                    editor.apply();
                    return;
                case R.id.mBack:
                    if (!ready) {
                        confirmDiscard();
                    }
                    return;

                case R.id.mRedoButton:
                    // Redo only works while a newer step exists. It asks for main_<n>.png with
                    // prev n-1 and cur n, and onImageChanged then accepts or drops the result.
                    if (currentPosition < lastId) {
                        currentPosition++;
                        ImageUtils.loadImage(currentPosition - 1, currentPosition, "main_" + currentPosition + ".png", this, this);
                        trackEvent("Tool - Forward");
                    }
                    return;

                case R.id.mUndoButton:
                    // Above step 1 the previous file is loaded asynchronously. At step 1 the
                    // screen returns to step 0 at once by copying originalBitmap, because
                    // pushHistory numbers its files from 1.
                    if (currentPosition > 1) {
                        currentPosition--;
                        ImageUtils.loadImage(currentPosition + 1, currentPosition, "main_" + currentPosition + ".png", this, this);
                        trackEvent("Tool - Back");
                    } else if (currentPosition == 1) {
                        currentId = currentPosition = 0;
                        currentBitmap.recycle();
                        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        imageView.setImageBitmap(currentBitmap);
                        trackEvent("Tool - Back");
                        imageView.refresh();
                    }
            }
        }
    }

    /**
     * Builds the menu in the order the click switch expects and reads the hair color flag. A fresh
     * start clears leftover image files and loads the picture from the intent; a recreation
     * restores the history indices and reloads from files. In both cases the decoding runs on a
     * new thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slimbody);

        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.ic_refine, R.drawable.ic_refine_selected, getString(R.string.refine)));
        menuItems.add(new MenuItem(R.drawable.ic_enhance, R.drawable.ic_enhance_selected, getString(R.string.enhance)));
        menuItems.add(new MenuItem(R.drawable.ic_height, R.drawable.ic_height_selected, getString(R.string.height)));
        menuItems.add(new MenuItem(R.drawable.ic_waist, R.drawable.ic_waist_selected, getString(R.string.waist)));
        menuItems.add(new MenuItem(R.drawable.ic_hips, R.drawable.ic_hips_selected, getString(R.string.hips)));
        menuItems.add(new MenuItem(R.drawable.ic_skincolor, R.drawable.ic_skincolor_selected, getString(R.string.skin_color)));

        hairColorMode = getIntent().getBooleanExtra("HairColor", false);
        progressDialog = new ActionHandler(this);

        Thread startThread;
        if (savedInstanceState == null) {

        	//remove unused files
            String[] files = this.getFilesDir().list();
            for (String file : files) {
                if (file.endsWith(".jpg") || file.endsWith(".png")) {
                    this.deleteFile(file);
                }
            }

            // The launching intent must carry extras, because getExtras is dereferenced directly
            // here.
            orientation = getIntent().getExtras().getInt("orientationImage");
            imagePath = getIntent().getStringExtra("path");

            startThread = new Thread(new PhotoLoader());
        } else {
            lastId = savedInstanceState.getInt("mIdLast");
            currentId = savedInstanceState.getInt("mIdCurrent");
            // Only currentId and lastId are saved, so the requested position restarts at the shown
            // step.
            currentPosition = currentId;
            startThread = new Thread(new StateRestoreLoader());
        }

        startThread.start();
    }

    /**
     * Deletes numbered tool_ files (.jpg or .png) from 1 upward until a number has neither, then
     * decodes original.png. On the main thread it loads main_<currentId>.png, falls back to a copy
     * of the original at step 0 if that file is missing or unreadable, and calls initViews.
     */
    public class StateRestoreLoader implements Runnable {

        @Override
        public void run() {

            // Acts as the loop flag and is set to null once neither extension can be deleted.
            // Example: tool_1.png and tool_2.jpg exist, both are removed, and n = 3 ends the loop.
            Integer number = 1;
            int n = 0;

            while (number != null) {
                try {
                    n++;
                    if (!(deleteFile("tool_" + n + ".jpg"))) {
                        if (!deleteFile("tool_" + n + ".png")) {
                            // no more tool files left
                            number = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        SlimBodyActivity.this.finish();
                    });
                    return;
                }
            }

            File originalFile = new File(SlimBodyActivity.this.getFilesDir(),
                    "original.png");

            try (FileInputStream originalIn = new FileInputStream(originalFile)) {
                final Bitmap original = BitmapFactory.decodeStream(originalIn);
                // decodeStream returns null for data it cannot decode, so this turns that case
                // into the same IOException path as a missing file.
                if (original == null) throw new IOException("unreadable " + originalFile);

                // The bitmap fields and views are set only inside this posted runnable, so they
                // change on the main thread.
                handler.post(() -> {
                    SlimBodyActivity.this.originalBitmap = original;
                    File currentFile = new File(getFilesDir(), "main_" + currentId
                            + ".png");
                    try (FileInputStream currentIn = new FileInputStream(currentFile)) {
                        currentBitmap = BitmapFactory.decodeStream(currentIn);

                        if (currentBitmap == null) {
                            currentBitmap = originalBitmap.copy(
                                    Bitmap.Config.ARGB_8888, true);

                            currentId = currentPosition = 0;
                        }
                    } catch (IOException e) {

                        currentBitmap = SlimBodyActivity.this.originalBitmap
                                .copy(Bitmap.Config.ARGB_8888, true);

                        currentId = currentPosition = 0;
                        e.printStackTrace();
                    }

                    initViews();
                });
            } catch (IOException e) {
                // Without the original nothing can be shown, so the screen closes.
                handler.post(SlimBodyActivity.this::finish);
            }
        }
    }

    /**
     * Decodes the picture as mutable, caps its size, rotates it to match the EXIF orientation and
     * makes sure it stays mutable. It deletes the source if it sits in the app's own external
     * Pictures directory and makes the working copy. It writes original.png on another thread and
     * then posts initViews.
     */
    public class PhotoLoader implements Runnable {

        @Override
        public void run() {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            try {

                final int rotate;

                // Only the three pure rotation constants turn; normal, flipped or transposed
                // values all leave the picture as it is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    default:
                        rotate = 0;
                        break;
                }

                // decode picture
                Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);

                if (decoded == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }

                int w = decoded.getWidth();
                int h = decoded.getHeight();

                // shrink image
                float scale = 1;

                final int maxWidth = 1500;

                // The longest side is capped at 1500 px, keeping the aspect ratio. A 4000x3000
                // image gives scale 0.375 and becomes 1500x1125.
                if (Math.max(w, h) > maxWidth) {
                    scale = maxWidth / (float) Math.max(w, h);
                    w = (int) (w * scale);
                    h = (int) (h * scale);
                    // The filtered scaled copy is made before decoded is recycled, because the
                    // scale reads from it.
                    originalBitmap = Bitmap.createScaledBitmap(decoded, w, h, true);
                    decoded.recycle();
                } else {
                    originalBitmap = decoded;
                }

                // The matrix turns about the origin and createBitmap shifts the result into place.
                // For 90 or 270 the sides swap, so 1500x1125 becomes 1125x1500.
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
                    originalBitmap.recycle();
                    originalBitmap = rotatedBitmap;
                }


                if (originalBitmap == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }

                // createBitmap with a matrix returns an immutable bitmap, and tools need a mutable
                // one, so an ARGB_8888 copy replaces it.
                if (!originalBitmap.isMutable()) {
                    Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    originalBitmap.recycle();
                    originalBitmap = mutableBitmap;
                }

                File source = new File(imagePath);
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Only a source whose parent directory is the app's external Pictures directory is
                // deleted; pictures from anywhere else are left in place.
                if (source.getParentFile().equals(dir)) {
                    if (source.delete()) {
                        trackEvent("Camera - Tap");
                    }
                }

                // A separate copy means edits never reach originalBitmap, which the before preview
                // and the undo to step 0 rely on.
                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // Written on its own thread so initViews is not delayed. StateRestoreLoader reads
                // this file after recreation, and BitmapFactory detects the compression format
                // from the content rather than the name.
                new Thread(() -> {
                    try {
                        OutputStream stream = openFileOutput("original.png", MODE_PRIVATE);
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.close();
                    } catch (Exception ex) {
                        Log.d("My", "Error (save Original): " + ex.getMessage());
                    }
                }).start();

                handler.post(() -> {
                    initViews();
                });

            } catch (Throwable tr) {
                SlimBodyActivity.this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every history file from main_0 up to lastId, plus the original copy, unless the
        // screen is only being recreated, which restores from them.
        if (!isChangingConfigurations()) {
            for (int i = 0; i <= lastId; i++) {
                deleteFile("main_" + i + ".png");
            }

            deleteFile("original.png");
        }

        // The bitmaps are recycled on every destroy, recreation included, since the new instance
        // reloads them from the files.
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }

        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any input events still queued on the root view when the screen comes back, so
        // stale taps do not reach the editor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.page).onCancelPendingInputEvents();
        }
    }

    /**
     * Only the two indices go into the bundle; the bitmaps are rebuilt from original.png and
     * main_<currentId>.png.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mIdCurrent", currentId);
        outState.putInt("mIdLast", lastId);
    }

    /**
     * Pressing the before layout shows the original, and lifting or cancelling shows the edit
     * again. Returning true consumes the down event, so the matching up or cancel is delivered
     * here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            imageView.setImageBitmap(originalBitmap);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            imageView.setImageBitmap(currentBitmap);
        }
        return true;
    }

    /**
     * Example: lastId 5 and currentId 2 after three undos. A new edit makes currentId 3, deletes
     * main_3 through main_5, sets lastId and currentPosition to 3 and writes main_3. The snapshot
     * is copied on the main thread, so later edits to currentBitmap cannot change the file being
     * written, and it is recycled after the write. The active tool is then closed as committed, so
     * a tool must be open.
     */
    public void pushHistory() {
        trackEvent("Tool - V");


        currentId++;

        //remove all actions after current
        if (currentId <= lastId) {
            for (int i = currentId; i <= lastId; i++) {
                deleteFile("main_" + i + ".png");
            }
        }

        currentPosition = lastId = currentId;

        final Bitmap snapshot = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);


        currentTool.close(true);
        final String fileName = "main_" + currentId + ".png";
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    OutputStream stream = SlimBodyActivity.this.openFileOutput(fileName, MODE_PRIVATE);
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    snapshot.recycle();
                } catch (Exception ex) {
                    Log.d("My", "Error (save Bitmap): " + ex.getMessage());
                }
            }
        }).start();
    }

    public void trackEvent(String event){

    }

    /**
     * Implemented by each tool the menu builds. close receives true from pushHistory after an edit
     * is recorded, and false when the tool is replaced from the menu or dismissed with back.
     */
    public interface ToolController {

        void close(boolean committed);

    }
}
