/*
 * Binds each @BindView field of SSMFinishShareActivity to its view by id, and clears the fields
 * again on unbind. The one-argument constructor searches the activity's decor view, and the
 * two-argument one searches any given root. findRequiredViewAsType fails when an id is missing or
 * the view has another type, so layout changes must keep every id and type listed here.
 */
package com.ixtedex.slide.showBB5.activities;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;

public class SSMFinishShareActivity_ViewBinding implements Unbinder {
    private SSMFinishShareActivity target;

    /**
     * Uses the window's decor view as the search root, so the layout must already be set; onCreate
     * calls setContentView before ButterKnife.bind for this reason.
     */
    public SSMFinishShareActivity_ViewBinding(SSMFinishShareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup passes a field description that appears in the error when that view is missing
     * or mistyped. The activity fields are assigned directly, so they cannot be private.
     */
    public SSMFinishShareActivity_ViewBinding(SSMFinishShareActivity target, View source) {
        this.target = target;

        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.newVideo = Utils.findRequiredViewAsType(source, R.id.newVideo, "field 'newVideo'", ImageView.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
        target.imagePreview = Utils.findRequiredViewAsType(source, R.id.imagePreview, "field 'imagePreview'", SquareImageView.class);
        target.overAllImageView = Utils.findRequiredViewAsType(source, R.id.overAllImageView, "field 'overAllImageView'", SquareImageView.class);
        target.playButtonContainer = Utils.findRequiredViewAsType(source, R.id.playButtonContainer, "field 'playButtonContainer'", RelativeLayout.class);
        target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
        target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
        target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram, "field 'instagram'", ImageView.class);
        target.twitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'twitter'", ImageView.class);
        target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'facebook'", ImageView.class);
        target.messenger = Utils.findRequiredViewAsType(source, R.id.messenger, "field 'messenger'", ImageView.class);
        target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", ImageView.class);
        target.viber = Utils.findRequiredViewAsType(source, R.id.viber, "field 'viber'", ImageView.class);
        target.whatsapp = Utils.findRequiredViewAsType(source, R.id.whatsapp, "field 'whatsapp'", ImageView.class);
        target.shareApp = Utils.findRequiredViewAsType(source, R.id.shareApp, "field 'shareApp'", ImageView.class);
        target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SSMFinishShareActivity target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the activity no longer references these views after
        // unbinding.
        target.progressContainer = null;
        target.header = null;
        target.back = null;
        target.newVideo = null;
        target.adView = null;
        target.imagePreview = null;
        target.overAllImageView = null;
        target.playButtonContainer = null;
        target.playPauseButton = null;
        target.footer = null;
        target.scrollView = null;
        target.instagram = null;
        target.twitter = null;
        target.facebook = null;
        target.messenger = null;
        target.gallery = null;
        target.viber = null;
        target.whatsapp = null;
        target.shareApp = null;
        target.nativeAdContainer = null;
    }
}
