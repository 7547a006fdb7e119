/*
 * Connects the eight view fields of a SpeechAdapter.SpeechHolder to the views with matching ids
 * inside one row, and later clears them. The constructor fills every field at once. unbind
 * releases them and may run only once per binding.
 */
package com.jalmerex.cloudtrans.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerex.cloudtrans.R;

public class SpeechAdapter$SpeechHolder_ViewBinding implements Unbinder {
  private SpeechAdapter.SpeechHolder target;

  @UiThread
  public SpeechAdapter$SpeechHolder_ViewBinding(SpeechAdapter.SpeechHolder target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is absent or the view has another type; the
    // quoted field name is what that error message names.
    target.mSourceLayout = Utils.findRequiredViewAsType(source, R.id.sourceLayout, "field 'mSourceLayout'", LinearLayout.class);
    target.mTvSource = Utils.findRequiredViewAsType(source, R.id.tvSource, "field 'mTvSource'", TextView.class);
    target.mTvTarget = Utils.findRequiredViewAsType(source, R.id.tvTarget, "field 'mTvTarget'", TextView.class);
    target.mSourceSpeaker = Utils.findRequiredViewAsType(source, R.id.sourceSpeaker, "field 'mSourceSpeaker'", ImageView.class);
    target.mTargetLayout = Utils.findRequiredViewAsType(source, R.id.targetLayout, "field 'mTargetLayout'", LinearLayout.class);
    target.mTvSource2 = Utils.findRequiredViewAsType(source, R.id.tvSource2, "field 'mTvSource2'", TextView.class);
    target.mTvTarget2 = Utils.findRequiredViewAsType(source, R.id.tvTarget2, "field 'mTvTarget2'", TextView.class);
    target.mTargetSpeaker = Utils.findRequiredViewAsType(source, R.id.targetSpeaker, "field 'mTargetSpeaker'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeechAdapter.SpeechHolder target = this.target;
    // A second unbind call ends here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later call fails at the check above
    // instead of nulling the fields again.
    this.target = null;

    target.mSourceLayout = null;
    target.mTvSource = null;
    target.mTvTarget = null;
    target.mSourceSpeaker = null;
    target.mTargetLayout = null;
    target.mTvSource2 = null;
    target.mTvTarget2 = null;
    target.mTargetSpeaker = null;
  }
}
