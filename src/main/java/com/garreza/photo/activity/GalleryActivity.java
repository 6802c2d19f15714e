/*
 * Lists the image files in the app's folder on external storage into a three-column grid and opens
 * a tapped file in another app through a chooser. Files are sorted by last-modified time before
 * being filtered, and the empty message shows only when nothing matched.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.ui.GalleryFragment;
import app.filter.util.ViewUtils;
import filtersforselfie.sweet.face.camera.R;

/**
 * The collection: the pictures the editors saved in the app's folder (R.string.directory), newest
 * first; a tap opens one in the viewer.
 */
public class GalleryActivity extends AppCompatActivity {
    public final List<GalleryFragment.Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // listFiles returns null when the folder doesn't exist or can't be read; the null check
        // then leaves the list empty and the empty message shows.
        File[] files = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)).listFiles();
        if (files != null) {
            // b is compared before a, giving descending order: a file modified at 2000 ms comes
            // before one modified at 1000 ms.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files)
                if (file.isFile() && ViewUtils.isImage(file.getName()))
                    photos.add(new GalleryFragment.Photo(-1, file.getAbsolutePath(), 0));
        }
        findViewById(R.id.txt_collection_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.rcv_collection);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // A new empty list is passed as the selection, so no tile here is drawn as selected.
        list.setAdapter(new GalleryFragment.PhotoAdapter(photos, new ArrayList<>(), this::openPhoto));
        findViewById(R.id.btn_collection_back).setOnClickListener(v -> finish());
    }

    public final void openPhoto(GalleryFragment.Photo photo) {
        // The read grant lets the chosen viewer open the file through the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ViewUtils.getFileUri(this, new File(photo.path), false), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }
}
