/*
 * Loads every photo from GalleryFragment.queryPhotos and preselects those whose path equals the
 * IMAGE_PATH extra. The selected list is shared with the adapter, which reads it to draw checked
 * tiles, so every change to it is followed by notifyDataSetChanged. Each tap toggles a photo,
 * refreshes the counter and redraws the grid; done hands the selection to collageIntent.
 */
package com.garreza.photo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.filter.ui.GalleryFragment;
import filtersforselfie.sweet.face.camera.R;

/**
 * Multi-select photo list: starts with the picked photo (IMAGE_PATH) chosen, lets the user choose up
 * to KEY_MAX_COUNT photos and, for KEY_CHOOSE 1, opens the collage editor with them.
 */
public class ListPhotoActivity extends AppCompatActivity {
    public final List<GalleryFragment.Photo> photos = new ArrayList<>();
    public final List<GalleryFragment.Photo> selected = new ArrayList<>();
    public GalleryFragment.PhotoAdapter adapter;
    public TextView countText;
    public int maxCount;
    public int choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_photo);
        Bundle extras = getIntent().getExtras();
        // getExtras is used directly, so the screen must be started with extras; absent keys
        // default to a limit of 4 photos and choose 1.
        maxCount = extras.getInt("KEY_MAX_COUNT", 4);
        choose = extras.getInt("KEY_CHOOSE", 1);
        String path = extras.getString("IMAGE_PATH");
        photos.addAll(GalleryFragment.queryPhotos(this));
        // A null IMAGE_PATH matches no photo, so the screen then starts with an empty selection.
        for (GalleryFragment.Photo photo : photos)
            if (photo.path != null && photo.path.equals(path))
                selected.add(photo);
        countText = findViewById(R.id.txt_list_photo_count);
        RecyclerView list = findViewById(R.id.rcv_list_photo);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryFragment.PhotoAdapter(photos, selected, this::onPhotoClick);
        list.setAdapter(adapter);
        findViewById(R.id.btn_list_photo_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_list_photo_done).setOnClickListener(this::onDone);
        updateCount();
    }

    public final void onPhotoClick(GalleryFragment.Photo photo) {
        // Toggle: a chosen photo is removed; a new one is added only while fewer than maxCount are
        // chosen, so with maxCount 4 a tap on a fifth unselected photo changes nothing.
        if (selected.contains(photo))
            selected.remove(photo);
        else if (selected.size() < maxCount)
            selected.add(photo);
        updateCount();
        adapter.notifyDataSetChanged();
    }

    public final void updateCount() {
        // Shown as chosen/limit, e.g. "2/4" for two photos of four.
        countText.setText(selected.size() + "/" + maxCount);
    }

    public void onDone(View view) {
        // With no selection, or any KEY_CHOOSE other than 1, done does nothing and the screen
        // stays open.
        if (selected.isEmpty() || choose != 1)
            return;
        startActivity(GalleryFragment.collageIntent(this, selected));
        finish();
    }
}
