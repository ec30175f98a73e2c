/*
 * Builds the whole screen once in onCreate: it lists the start folder, sorts the entries by name
 * without regard to case, keeps only regular files with an audio ending, and shows their names in
 * a plain ListView. mFiles and the adapter's name list are filled in the same order, so a tapped
 * row position indexes straight into mFiles. The list is never reloaded, and a folder that cannot
 * be listed leaves it empty.
 */
package com.ixtedex.slide.showBB5.customComponents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the audio files of the folder given in "nononsense.intent.START_PATH". A tap returns the
 * file as a root-path Uri of the app's FileProvider, the form filepicker's Utils.getFileForUri
 * reads back; back returns RESULT_CANCELED.
 */
public class MusicPickerActivity extends AppCompatActivity {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac"};

    private ArrayList<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because a File built from a null path throws; listFiles gives
        // null when the path is not a readable folder, hence the check below.
        File[] files = new File(getIntent().getStringExtra("nononsense.intent.START_PATH")).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            for (File file : files) {
                if (file.isFile() && isAudio(file.getName())) {
                    mFiles.add(file);
                }
            }
        }

        ArrayList<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The authority is the package name plus ".provider" and must match the provider
                // the app declares, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(MusicPickerActivity.this, getPackageName() + ".provider", mFiles.get(position));
                setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            }
        });
        setContentView(listView);
    }

    private boolean isAudio(String name) {
        // Locale.US keeps lower-casing the same on every device, so "SONG.MP3" matches ".mp3";
        // only the ending counts, so "a.mp3.txt" is left out.
        String lowerName = name.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
