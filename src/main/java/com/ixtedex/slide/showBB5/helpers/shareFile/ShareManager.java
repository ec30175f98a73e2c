package com.ixtedex.slide.showBB5.helpers.shareFile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtedex.slide.showBB5.R;

/**
 * Holds one prepared share (text, or a video with text) and sends it with ACTION_SEND, either to
 * the first installed app of the given packages or through the system chooser.
 */
public class ShareManager {
    private static ShareManager mInstance;

    private Activity mActivity;
    private IShareTaskStatus mShareTaskStatus;
    private Uri mVideoUri;
    private String mLink;
    private String mText;
    private String mTitle;
    private boolean mShareStarted = false;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareSuccess, String errorMessage);
    }

    public static ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    public void initShareManagerForSharingText(Activity activity, String link, String text, String title) {
        init(activity, null, link, text, title);
    }

    public void initShareManagerForSharingVideoFromExternalStorage(Activity activity, Uri videoUri, String link, String message, String title) {
        init(activity, videoUri, link, message, title);
    }

    private void init(Activity activity, Uri videoUri, String link, String text, String title) {
        mActivity = activity;
        // Only an activity that implements the interface hears about a failed share.
        mShareTaskStatus = activity instanceof IShareTaskStatus ? (IShareTaskStatus) activity : null;
        mVideoUri = videoUri;
        mLink = link;
        mText = text;
        mTitle = title;
    }

    public void shareViaSocialNetworks() {
        mShareStarted = true;
        mActivity.startActivity(Intent.createChooser(createShareIntent(), mTitle));
    }

    /**
     * Sends to the first of the packages that is installed. With no package named the chooser is
     * used instead; with none of them installed the activity is told the share failed.
     */
    public void shareViaSocialNetworks(String... packages) {
        if (packages.length == 0) {
            shareViaSocialNetworks();
            return;
        }
        for (String packageName : packages) {
            if (isInstalled(packageName)) {
                Intent intent = createShareIntent();
                intent.setPackage(packageName);
                mShareStarted = true;
                mActivity.startActivity(intent);
                return;
            }
        }
        if (mShareTaskStatus != null)
            mShareTaskStatus.onShareTaskFinished(false, mActivity.getString(R.string.app_not_installed));
    }

    /**
     * Called when the sharing activity comes back to the front: a share started from it has
     * returned, so it is reported as finished and the prepared share is dropped.
     */
    public void onResume() {
        if (mShareStarted) {
            mShareStarted = false;
            if (mShareTaskStatus != null)
                mShareTaskStatus.onShareTaskFinished(true, null);
            mActivity = null;
            mShareTaskStatus = null;
            mVideoUri = null;
        }
    }

    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mVideoUri != null) {
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, mVideoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        return intent;
    }

    private boolean isInstalled(String packageName) {
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
