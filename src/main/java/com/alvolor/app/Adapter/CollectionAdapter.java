/*
 * Shows starred translation records as a list of rows, each with the source text, the translated
 * text and a delete icon. The list is held by reference and can be swapped with setCollectList.
 * Tapping the icon clears the record's starred flag in its LitePal table. Then, if the adapter was
 * given a CollectionActivity as its context, it calls that activity's updateCollections.
 */
package com.alvolor.app.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvolor.app.Activity.CollectionActivity;
import com.alvolor.app.LitePal.History;
import com.alvolor.text.voice.R;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private List<History> mCollectList;
    private Context context;

    /**
     * Only replaces the reference; the caller must still notify the adapter for rows to redraw.
     */
    public void setCollectList(List<History> collectList){
        mCollectList = collectList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView fromText;
        TextView toText;
        ImageView delete;

        public ViewHolder(View view) {
            super(view);
            fromText = view.findViewById(R.id.from_text);
            toText = view.findViewById(R.id.to_text);
            delete = view.findViewById(R.id.delete);
        }
    }

    public CollectionAdapter(Context context, List<History> collectionList){
        this.context = context;
        mCollectList = collectionList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_collect_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        History history = mCollectList.get(position);
        holder.fromText.setText(history.getFromText());
        holder.toText.setText(history.getToText());
        // 移除收藏
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // LitePal's update skips fields that hold their type's default value, so a
                    // plain false would never be written; setToDefault marks the column to be
                    // reset to false by the next update.
                    if (history.isStarred()){
                        history.setToDefault("isStarred");
                    }
                    // Writes to the row with this record's id. The flag is cleared only when it
                    // was set, so for an unstarred record the write changes nothing but the toast
                    // still shows.
                    history.update(history.getId());
                    Toast.makeText(context,R.string.cancel_success, Toast.LENGTH_SHORT).show();
                    // Any other kind of context gets the toast but no list refresh.
                    if (context instanceof CollectionActivity){
                        ((CollectionActivity)context).updateCollections();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCollectList.size();
    }
}
