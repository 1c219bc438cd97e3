/*
 * Stand-in for com.sangcomz:FishBun (0.x API), which no registry here serves: a screen with no view
 * of its own (translucent theme in the manifest) that opens the system's image picker and returns
 * the chosen Uris to whoever started it, as FishBun's album did: RESULT_OK with an ArrayList<Uri>
 * extra "intent_path", with read access to them passed on. Nothing chosen gives RESULT_CANCELED.
 */
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Opens a chooser for ACTION_GET_CONTENT images, asks for multiple selection only when the maximum
 * is above 1, and limits the types to four still-image ones when GIFs are excluded.
 * onActivityResult takes the Uris from the ClipData, or else the single data Uri, and cuts the
 * list to the maximum. It puts every kept Uri into a ClipData so that the read grant covers each
 * one.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "com.sangcomz.fishbun.max_count";
    static final String EXTRA_EXCEPT_GIF = "com.sangcomz.fishbun.except_gif";
    static final String EXTRA_TITLE = "com.sangcomz.fishbun.title";
    static final String EXTRA_LIMIT_TEXT = "com.sangcomz.fishbun.limit_text";
    static final String EXTRA_NOTHING_TEXT = "com.sangcomz.fishbun.nothing_text";
    static final String INTENT_PATH = "intent_path";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the picker is open: its answer still comes here
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (getIntent().getBooleanExtra(EXTRA_EXCEPT_GIF, false)) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
        }
        try {
            startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra(EXTRA_TITLE)), PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        if (uris.size() > max) {
            uris.subList(max, uris.size()).clear();
            toast(getIntent().getStringExtra(EXTRA_LIMIT_TEXT));
        }
        if (uris.isEmpty()) {
            if (resultCode == RESULT_OK) {
                toast(getIntent().getStringExtra(EXTRA_NOTHING_TEXT));
            }
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent().putParcelableArrayListExtra(INTENT_PATH, uris);
            ClipData grant = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                grant.addItem(new ClipData.Item(uris.get(i)));
            }
            result.setClipData(grant);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void toast(String text) {
        if (text != null) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
