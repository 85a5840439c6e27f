/*
 * Feeds a list of WidgetViewCreator items to a RecyclerView. Each row inflates item_widget and
 * takes its preview image and name from its creator. A tap reports the row's current adapter
 * position to the listener. The list is held by reference, so later changes show once the caller
 * notifies the adapter.
 */
package com.veldaro.minialarm.widgets.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.minialarm.R;

import java.util.List;

/**
 * 小组件样式列表：每格显示预览图和名称，点击时回调其位置
 */
public class WidgetListAdapter extends RecyclerView.Adapter<WidgetListAdapter.ViewHolder> {

    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * The screen's own list, filled after the adapter is built, so it is read at bind time.
     */
    public List<WidgetViewCreator> creatorList;
    /**
     * Called from every row; it must not be null once rows can be tapped.
     */
    public OnClickListener onClickListener;

    public WidgetListAdapter(List<WidgetViewCreator> creatorList, OnClickListener onClickListener) {
        this.creatorList = creatorList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the shared list at bind time, so the position must be within its current size.
        WidgetViewCreator creator = creatorList.get(position);
        holder.preview.setImageResource(creator.getPreviewResId());
        holder.name.setText(creator.getDisplayName());
        // The position is looked up when the tap happens rather than captured here, so it stays
        // right after rows move; it is NO_POSITION (-1) if the holder is no longer bound.
        holder.itemView.setOnClickListener(v -> onClickListener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return creatorList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public TextView name;

        /**
         * Child views are found once per holder and reused for every row it binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_widget_preview);
            name = itemView.findViewById(R.id.tv_widget_name);
        }
    }
}
