/*
 * Reads the saved file's path from the KEY_CHOOSE extra and decodes it into the preview. Share
 * wraps the file in a content URI from the app's FileProvider and offers it through a send
 * chooser.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import filtersforselfie.sweet.face.camera.R;

/** Shows the picture an editor has just saved (path in the KEY_CHOOSE extra) and shares it. */
public class SaveAndShareActivity extends AppCompatActivity {
    public String savedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        savedPath = getIntent().getExtras().getString("KEY_CHOOSE");
        ImageView image = findViewById(R.id.img_saved);
        // decodeFile returns null for an unreadable path, which leaves the image view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(savedPath));
        findViewById(R.id.btn_save_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save_share).setOnClickListener(v -> share());
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider with that authority covers the file's folder.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(savedPath)));
        // The read grant lets the receiving app open the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }
}
