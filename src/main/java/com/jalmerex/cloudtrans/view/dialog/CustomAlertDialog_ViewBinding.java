/*
 * Connects CustomAlertDialog's view fields and its one click handler to the dialog's views, and
 * clears both on unbind. The custom button is wired for clicks but has no field, so the dialog can
 * reach it only through the view passed to onBtnClick.
 */
package com.jalmerex.cloudtrans.view.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jalmerex.cloudtrans.R;

/**
 * Binding for CustomAlertDialog, in the form ButterKnife generates: the constructor fills each
 * bound field from the dialog's decor view and wires the three button ids to onBtnClick; unbind
 * clears both.
 */
public class CustomAlertDialog_ViewBinding implements Unbinder {
  /**
   * Every id is routed to onBtnClick, which receives the clicked view to tell the three buttons
   * apart.
   */
  private static final int[] CLICK_IDS = {R.id.alert_two_button_close_btn, R.id.alert_two_button_confirm_btn,
      R.id.alert_two_button_custom_btn};

  private CustomAlertDialog target;
  private View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public CustomAlertDialog_ViewBinding(final CustomAlertDialog target, View source) {
    this.target = target;

    target.mDialogAdView = Utils.findRequiredViewAsType(source, R.id.dialogAdView, "field 'mDialogAdView'", AdView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'mLoadingLayout'", RelativeLayout.class);
    target.mTwoButton_Layout = Utils.findRequiredViewAsType(source, R.id.alert_two_button_layout, "field 'mTwoButton_Layout'", LinearLayout.class);
    target.mTwoButton_CloseBtn = Utils.findRequiredViewAsType(source, R.id.alert_two_button_close_btn, "field 'mTwoButton_CloseBtn'", Button.class);
    target.mTwoButton_ConfirmBtn = Utils.findRequiredViewAsType(source, R.id.alert_two_button_confirm_btn, "field 'mTwoButton_ConfirmBtn'", Button.class);

    DebouncingOnClickListener onBtnClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    };
    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onBtnClick'");
      clickViews[i].setOnClickListener(onBtnClick);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomAlertDialog target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDialogAdView = null;
    target.mLoadingLayout = null;
    target.mTwoButton_Layout = null;
    target.mTwoButton_CloseBtn = null;
    target.mTwoButton_ConfirmBtn = null;

    for (int i = 0; i < clickViews.length; i++) {
      // Dropping the listeners releases their reference to the dialog.
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
