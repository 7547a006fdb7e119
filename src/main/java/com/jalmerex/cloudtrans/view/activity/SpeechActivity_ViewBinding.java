/*
 * Connects SpeechActivity's view fields and click handler to the inflated views and undoes both on
 * unbind. The activity must contain every listed id, or construction throws before any click is
 * wired. After unbind the activity's fields are null, so the activity must not use them again.
 */
package com.jalmerex.cloudtrans.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.google.android.gms.ads.AdView;
import com.jalmerex.cloudtrans.R;
import com.yalantis.jellytoolbar.widget.JellyToolbar;

/**
 * Binding for SpeechActivity, in the form ButterKnife generates: the constructor fills each bound
 * field from the decor view by id and wires every @OnClick id to onViewClicked; unbind clears
 * both.
 */
public class SpeechActivity_ViewBinding implements Unbinder {
  /**
   * The order only fixes where each view lands in clickViews. Every id gets the same handler, so
   * onViewClicked must tell the views apart by the clicked view's id.
   */
  private static final int[] CLICK_IDS = {R.id.sourceBtn, R.id.targetBtn, R.id.arrowButton,
      R.id.audioButton, R.id.speechHistoryButton, R.id.naviEmailLayout, R.id.naviAboutLayout, R.id.naviStoreLayout};

  /**
   * Set to null on unbind, which is how a second unbind is detected.
   */
  private SpeechActivity target;
  /**
   * Keeps the clickable views so unbind can remove their listeners without looking them up again.
   */
  private View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public SpeechActivity_ViewBinding(final SpeechActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.mAudioButton = Utils.findRequiredViewAsType(source, R.id.audioButton, "field 'mAudioButton'", ImageButton.class);
    target.mVisualizerView = Utils.findRequiredViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", GLAudioVisualizationView.class);
    target.mSourceBtn = Utils.findRequiredViewAsType(source, R.id.sourceBtn, "field 'mSourceBtn'", Button.class);
    target.mTargetBtn = Utils.findRequiredViewAsType(source, R.id.targetBtn, "field 'mTargetBtn'", Button.class);
    target.mArrowButton = Utils.findRequiredViewAsType(source, R.id.arrowButton, "field 'mArrowButton'", Button.class);
    target.mSpeechConstLayout = Utils.findRequiredViewAsType(source, R.id.speechConstLayout, "field 'mSpeechConstLayout'", ConstraintLayout.class);
    target.mRvSpeech = Utils.findRequiredViewAsType(source, R.id.rvSpeech, "field 'mRvSpeech'", RecyclerView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mJellyToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mJellyToolbar'", JellyToolbar.class);
    target.mNaviVersion = Utils.findRequiredViewAsType(source, R.id.naviVersion, "field 'mNaviVersion'", TextView.class);

    // One debouncing listener serves every id, as the generated code gives each the same call.
    DebouncingOnClickListener onViewClicked = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs only when the debouncer lets the click through; a second tap that arrives before it
        // re-enables is dropped.
        target.onViewClicked(p0);
      }
    };
    for (int i = 0; i < CLICK_IDS.length; i++) {
      // Ids such as audioButton are also bound as fields; the same view is returned here and gets
      // the listener.
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
      clickViews[i].setOnClickListener(onViewClicked);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeechActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioButton = null;
    target.mVisualizerView = null;
    target.mSourceBtn = null;
    target.mTargetBtn = null;
    target.mArrowButton = null;
    target.mSpeechConstLayout = null;
    target.mRvSpeech = null;
    target.mAdView = null;
    target.mDrawerLayout = null;
    target.mJellyToolbar = null;
    target.mNaviVersion = null;

    for (int i = 0; i < clickViews.length; i++) {
      // Removing the listeners stops the views from holding the activity through the anonymous
      // listener once it is gone.
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
