/*
 * A dialog that shows an ad banner with a loading overlay, and buttons whose texts and click
 * handlers are set through chained setters. Callers build it with a context and a type, call the
 * setters, then show it. onCreate inflates the layout, binds the views and starts the ad request.
 * The overlay stays up until the ad either loads or fails. Any button texts given before onCreate
 * are applied there, because the buttons did not exist yet. A button click goes to its listener if
 * one is set, and otherwise dismisses the dialog.
 */
package com.jalmerex.cloudtrans.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalmerex.cloudtrans.R;

import timber.log.Timber;

public class CustomAlertDialog extends Dialog {

    /**
     * The setters change button text only for these two type values; with any other type, the
     * buttons keep the text from the layout.
     */
    public static final int ALERT_TYPE_NORMAL = 10;
    public static final int ALERT_TYPE_NORMAL_NO_TITLE = 11;

    private Context mContext;
    private int mAlertType;

    @BindView(R.id.dialogAdView)AdView mDialogAdView;
    @BindView(R.id.loadingLayout)RelativeLayout mLoadingLayout;

    @BindView(R.id.alert_two_button_layout)LinearLayout mTwoButton_Layout;
    @BindView(R.id.alert_two_button_close_btn)Button mTwoButton_CloseBtn;
    @BindView(R.id.alert_two_button_confirm_btn)Button mTwoButton_ConfirmBtn;

    /**
     * These empty defaults mean onCreate leaves the layout's button text in place unless a setter
     * supplied non-empty text.
     */
    private String mTitleStr = "";
    private String mConfirmStr = "";
    private String mCloseStr = "";

    private CharSequence mContentsStr = "";

    private boolean mIsShowTitle = true;

    private OnDialogClickListener mConfirmClickListener;
    private OnDialogClickListener mCloseClickListener;
    private OnDialogClickListener mCustomClickListener;

    public CustomAlertDialog(Context context, int type) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not; setBackCancelable can
        // change the back-key part later.
        setCanceledOnTouchOutside(false);
        mContext = context;
        mAlertType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog);
        ButterKnife.bind(this);

        //adMob banner view set up
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mDialogAdView.loadAd(adRequest);
        // The overlay is shown as soon as the request starts, and both listener callbacks below
        // hide it. A failed load therefore does not leave it covering the dialog.
        loadingProgess(true);
        mDialogAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Timber.d("onAdLoaded");
                loadingProgess(false);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadingProgess(false);
            }
        });

        // This reapplies text stored by setters that ran before onCreate. At that time the button
        // fields were still null, so the text was only saved.
        setCloseText(mCloseStr);
        setConfirmText(mConfirmStr);
    }

    @Override
    public void show() {
        // show only while the owning activity is alive
        if(mContext == null || ((Activity) mContext).isFinishing()){
            return;
        }
        super.show();
    }

    @OnClick({R.id.alert_two_button_close_btn, R.id.alert_two_button_confirm_btn, R.id.alert_two_button_custom_btn})
    public void onBtnClick(View view) {
        // Each button case works the same way: a set listener takes full control, including
        // whether to dismiss, and without one the tap simply dismisses.
        switch (view.getId()) {

            // 2つボタンがある場合のCloseボタン
            case R.id.alert_two_button_close_btn:
                if(mCloseClickListener != null) {
                    mCloseClickListener.onClick(this, view);
                }else{
                    dismiss();
                }
                break;

            // 2つボタンがある場合のConfirmボタン
            case R.id.alert_two_button_confirm_btn:
                if(mConfirmClickListener != null){
                    mConfirmClickListener.onClick(this, view);
                }else{
                    dismiss();
                }
                break;

            case R.id.alert_two_button_custom_btn:
                if(mCustomClickListener != null){
                    mCustomClickListener.onClick(this, view);
                }else{
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Close Text
     * @param text button text
     */
    public CustomAlertDialog setCloseText(String text){
        mCloseStr = text;
        // Before onCreate the button is null, so the text is only stored; for example,
        // setCloseText("Cancel") called before show() is applied from onCreate instead. Empty text
        // is stored but never overwrites the button.
        if(mTwoButton_CloseBtn != null && !TextUtils.isEmpty(text)){
            switch (mAlertType) {
                case ALERT_TYPE_NORMAL:
                case ALERT_TYPE_NORMAL_NO_TITLE:
                    mTwoButton_CloseBtn.setText(text);
                    break;
            }
        }
        return this;
    }

    /**
     * Confirm Text
     * @param text confirm button text
     */
    public CustomAlertDialog setConfirmText(String text){
        mConfirmStr = text;
        if(mTwoButton_ConfirmBtn != null && !TextUtils.isEmpty(text)){
            switch (mAlertType) {
                case ALERT_TYPE_NORMAL:
                case ALERT_TYPE_NORMAL_NO_TITLE:
                    mTwoButton_ConfirmBtn.setText(text);
                    break;
            }
        }
        return this;
    }

    /**
     * Close Click
     * @param listener listener
     */
    public CustomAlertDialog setCloseClickListener(OnDialogClickListener listener){
        mCloseClickListener = listener;
        return this;
    }

    /**
     * Confirm Click
     * @param listener listener
     */
    public CustomAlertDialog setConfirmClickListener(OnDialogClickListener listener){
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * Custom Click
     * @param listener listener
     */
    public CustomAlertDialog setCustomClickListener(OnDialogClickListener listener){
        mCustomClickListener = listener;
        return this;
    }

    /**
     * Back Key Cancelable
     * @param isCancelabel cancelable
     */
    public CustomAlertDialog setBackCancelable(boolean isCancelabel) {
        // This overrides the setCancelable(true) made in the constructor; touches outside stay
        // non-cancelling either way.
        setCancelable(isCancelabel);
        return this;
    }

    /**
     * This Instance
     */
    public CustomAlertDialog getInstance() {
        return this;
    }

    /**
     * Loading layout show or hide
     * @param show show or hide
     */
    private void loadingProgess(boolean show) {
        if (show) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the overlay but keeps its space in the layout, unlike GONE.
            mLoadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    // リスナー
    public interface OnDialogClickListener {
        void onClick(CustomAlertDialog dialog, View view);
    }
}
