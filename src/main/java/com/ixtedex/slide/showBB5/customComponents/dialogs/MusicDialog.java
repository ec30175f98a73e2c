/*
 * Lists slideshow music and makes the selected track the current one. Picking from the device asks
 * SSMEditorActivity for storage permission and then starts MusicPickerActivity for a result. Done
 * stores the selection in the Constants singleton and passes it to the shared MusicController. A
 * track bundled in assets is first copied out by ToSDCardMover, which runs asynchronously; the
 * dialog closes only after its listener has set the track's path. Every dismiss pauses playback,
 * and getCacheFolderPath supplies the folder used to build the copied track's path.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.adapters.SlideShowMusicAdapter;
import com.ixtedex.slide.showBB5.customComponents.MusicPickerActivity;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.helpers.ToSDCardMover;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFromAssets;

import java.io.File;

public class MusicDialog extends NativeDialog
{
	SlideShowMusicAdapter mAdapter;
	private ImageView done;
	private RecyclerView musicList;
	private RelativeLayout nativeContainerR;

	/**
	 * Must run after setContentView, since findViewById searches the content view that it sets.
	 */
	private void findViews()
	{
		done = findViewById ( R.id.done );
		musicList = findViewById ( R.id.musicList );
		nativeContainerR = findViewById ( R.id.nativeContainerR );
	}

	public MusicDialog(Activity a)
	{
		super(a);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_music);
		findViews ();
		mAdapter = new SlideShowMusicAdapter(mActivity, new SlideShowMusicAdapter.ListViewClickListener()
		{
			@Override
			public void listViewClickListener(View v, int position)
			{

			}

			@Override
			public void requestMusicFromDevice()
			{
				((SSMEditorActivity) (mActivity)).checkPermision("android.permission.WRITE_EXTERNAL_STORAGE", 122, mActivity.getString(R.string.permission_storage), mActivity.getString(R.string.no_storage_permission), new MasterAppCombatActivity.IPermissionInterface() {
					@Override
					public void permissionAllowed() {
						Intent intent = new Intent(mActivity, MusicPickerActivity.class);
						// Sets the picker to single selection, with no folder creation, starting
						// in the Music folder under the external storage root.
						intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
						intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
						intent.putExtra("nononsense.intent.MODE", 0);
						intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath() + "/Music");
						// The result goes to the activity's onActivityResult under request code
						// 27, not to this dialog.
						mActivity.startActivityForResult(intent, 27);
					}

					@Override
					public void permissionDenied() {

					}
				});
			}
		});
		musicList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
		musicList.setAdapter(mAdapter);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stored globally before the branch, so both paths below read the same selection
				// from the singleton.
				Constants.getInstance().currentMusic = mAdapter.getMusicFileBySelectedItem();
				if (Constants.getInstance().currentMusic instanceof SlideShowMusicFromAssets)
				{
					final SlideShowMusicFromAssets music = (SlideShowMusicFromAssets) (Constants.getInstance().currentMusic);
					ToSDCardMover toSDCardMover = new ToSDCardMover(mActivity, music.nameInAsset);
					toSDCardMover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					toSDCardMover.setTaskCompleteListener(new ToSDCardMover.TaskCompleteListener()
					{
						@Override
						public void onLoadFromAssetsComplete(String path)
						{
							// The path is built as the cache folder, "/", and nameInAsset. A row tapped
							// since done may have changed the selection, which the controller takes.
							music.path = getCacheFolderPath(mActivity)+ "/" + music.nameInAsset;
							MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
							dismiss();
						}
					});
				}
				else
				{
					MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
					dismiss();
				}
			}
		});
		showNative((Guideline) findViewById(R.id.guideline5), nativeContainerR);
	}

	public void refresh()
	{
		// Requires onCreate to have run, because mAdapter is created there and stays null before
		// it.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// Runs on every close, through done or otherwise, so leaving the dialog always pauses the
		// shared player.
		MusicController.getInstance().pauseMusic();
	}

	/**
	 * Static, so callers outside the dialog can use it; it creates the folder when missing and
	 * returns the path whether or not mkdirs succeeded.
	 */
	public static String getCacheFolderPath(Context context)
	{
		// For example, it yields <external storage>/Android/data/<package name>/files.
		File mFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" + context.getPackageName() + File.separator + "files");
		if(!mFolder.exists())
		{
			mFolder.mkdirs();
		}
		return mFolder.getAbsolutePath();
	}
}
