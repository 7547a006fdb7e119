/*
 * Feeds a RecyclerView with a list of Speech items. Each row shows either a source-side or a
 * target-side layout, chosen by the item's isTarget flag. The mutator methods change the backing
 * list first and then report the exact changed range to the RecyclerView, so the list and what is
 * drawn stay in step. change and removeLast act only on the newest, last item. Each row holder
 * passes speaker taps and long presses to the OnItemClickListener, with the row's current adapter
 * position and the target text shown in that row.
 */
package com.jalmerex.cloudtrans.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerex.cloudtrans.CloudTransApp;
import com.jalmerex.cloudtrans.R;
import com.jalmerex.cloudtrans.data.item.Speech;

import java.util.ArrayList;
import java.util.Collection;

public class SpeechAdapter extends RecyclerView.Adapter<SpeechAdapter.SpeechHolder> {
    /**
     * This is the only data store; every position used by binding, clicks and the notify calls is
     * an index into this list.
     */
    private final ArrayList<Speech> mSpeechList;      //アイテムリスト
    /**
     * The click handlers call this without a null check, so the constructor must be given a
     * listener before any row is tapped.
     */
    private OnItemClickListener   mOnItemClickListener;    //アイテムのクリックイベント

    /**
     * コンストラクタ
     */
    public SpeechAdapter(OnItemClickListener onItemClickListener){
        mSpeechList = new ArrayList<>();
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public SpeechHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //レイアウトの生成
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recycler_item, parent, false);
        return new SpeechHolder(view);
    }

    @Override
    public void onBindViewHolder(SpeechHolder holder, int position) {
        // position stays within range because getItemCount reports this same list's size.
        Speech speech = mSpeechList.get(position);

        // Each branch sets the visibility of all four layouts and icons, because holders are
        // reused. Without that, a recycled holder could keep the other branch's views visible.
        if(!speech.isTarget){
            holder.mSourceLayout.setVisibility(View.VISIBLE);
            // The speaker icon appears only when there is translated text. A null or "" target
            // speech hides it, so there is nothing to tap and read out.
            if(!TextUtils.isEmpty(speech.getTargetSpeech())){
                holder.mSourceSpeaker.setVisibility(View.VISIBLE);
            }else{
                holder.mSourceSpeaker.setVisibility(View.GONE);
            }

            holder.mTargetLayout.setVisibility(View.GONE);
            holder.mTargetSpeaker.setVisibility(View.GONE);
            holder.mTvSource.setText(speech.getSourceSpeech());
            holder.mTvTarget.setText(speech.getTargetSpeech());

        }else{
            holder.mSourceLayout.setVisibility(View.GONE);
            holder.mSourceSpeaker.setVisibility(View.GONE);
            holder.mTargetLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(speech.getTargetSpeech())){
                holder.mTargetSpeaker.setVisibility(View.VISIBLE);
            }else{
                holder.mTargetSpeaker.setVisibility(View.GONE);
            }
            holder.mTvSource2.setText(speech.getSourceSpeech());
            holder.mTvTarget2.setText(speech.getTargetSpeech());

        }


    }

    @Override
    public int getItemCount() {
        //アイテムの数
        return mSpeechList.size();
    }

    /**
     * データの初期設定
     */
    public void setData(Collection<Speech> list) {
        // This appends to whatever is already held and does not replace it. Calling it twice with
        // the same collection shows every item twice.
        mSpeechList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * アイテム追加
     */
    public void add(Speech speech) {
        mSpeechList.add(speech);
        // After the add, the new item sits at index size-1. For example, with three items before
        // the call, it is inserted at index 3.
        notifyItemInserted(mSpeechList.size() - 1);
    }

    /**
     * アイテム変更
     */
    public void change(Speech speech) {
        if (!mSpeechList.isEmpty()) {
            // The last item is updated in place by copying three fields. Its isTarget flag is
            // kept, so the row keeps its layout side.
            mSpeechList.get(mSpeechList.size() - 1).setSourceSpeech(speech.sourceSpeech);
            mSpeechList.get(mSpeechList.size() - 1).setTargetSpeech(speech.targetSpeech);
            mSpeechList.get(mSpeechList.size() - 1).setTargetCode(speech.targetCode);
            notifyItemRangeChanged(mSpeechList.size() - 1, 1);
        }
    }

    /**
     * アイテム削除
     */
    public void remove(int position) {
        // A position at or beyond the list size leaves the list and the view unchanged.
        if (!mSpeechList.isEmpty() && position < mSpeechList.size()) {
            //delete position
            mSpeechList.remove(position);
            //delete draw position
            notifyItemRemoved(position);
        }
    }

    /**
     * アイテム削除
     */
    public void removeLast() {
        if (!mSpeechList.isEmpty()) {
            int lastPosition = mSpeechList.size() - 1;
            // The last item is removed only when its source text equals one of the two hint
            // strings; any other last item is kept.
            if(TextUtils.equals(mSpeechList.get(lastPosition).sourceSpeech,CloudTransApp.getAppContext().getString(R.string.speech_speech_hint))
                    ||TextUtils.equals(mSpeechList.get(lastPosition).sourceSpeech,CloudTransApp.getAppContext().getString(R.string.speech_text_hint))){
                //delete last position
                mSpeechList.remove(lastPosition);
                //delete draw position
                notifyItemRemoved(lastPosition);
            }
        }
    }

    /**
     * アイテムの全削除
     */
    public void clear() {
        if (!mSpeechList.isEmpty()) {
            // The count is read before clear(), because afterwards size() would return 0 and the
            // removal range would be empty.
            int itemCount = mSpeechList.size();
            //delete all
            mSpeechList.clear();
            //delete draw for duration
            notifyItemRangeRemoved(0, itemCount);
        }
    }

    // リスナー
    public interface OnItemClickListener {
        /**
         * speak click
         * */
        void onClickSpeak( View view, int position, String targetSpeech, String targetCode);
        /**
         * item click
         * */
        void onItemLongClick( View view, int position, String targetSpeech);
    }

    /**
     * This is an inner, non-static class, so its click handlers can reach the adapter's
     * mSpeechList and mOnItemClickListener.
     */
    class SpeechHolder extends RecyclerView.ViewHolder {
        public final View        mView;
        @BindView(R.id.sourceLayout) LinearLayout mSourceLayout;
        @BindView(R.id.tvSource)TextView mTvSource;
        @BindView(R.id.tvTarget)TextView  mTvTarget;
        @BindView(R.id.sourceSpeaker)ImageView mSourceSpeaker;

        @BindView(R.id.targetLayout) LinearLayout mTargetLayout;
        @BindView(R.id.tvSource2)TextView mTvSource2;
        @BindView(R.id.tvTarget2)TextView  mTvTarget2;
        @BindView(R.id.targetSpeaker)ImageView mTargetSpeaker;


        public SpeechHolder(View view) {
            super(view);
            //butterknife
            ButterKnife.bind(this,view);
            mView = view;
            //source speaker click event
            mSourceSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not in the constructor, because the
                    // holder is rebound to different rows as the list scrolls.
                    int position = getAdapterPosition();
                    String targetCode = mSpeechList.get(position).targetCode;
                    // The spoken text is whatever mTvTarget shows right now, while the language
                    // code comes from the list item at that position.
                    mOnItemClickListener.onClickSpeak(view, position, mTvTarget.getText().toString(), targetCode);
                }
            });

            //target speaker click event
            mTargetSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    String targetCode = mSpeechList.get(position).targetCode;
                    mOnItemClickListener.onClickSpeak(view, position, mTvTarget2.getText().toString(), targetCode);
                }
            });

            //source  speaker's layout long click event
            mSourceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    mOnItemClickListener.onItemLongClick(view,position,mTvTarget.getText().toString());
                    // Returning false leaves the long click unconsumed, so the view system may
                    // still run its other long-press handling.
                    return false;
                }
            });

            //target speaker's layout long click event
            mTargetLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    mOnItemClickListener.onItemLongClick(view,position,mTvTarget2.getText().toString());
                    return false;
                }
            });


        }


    }
}
