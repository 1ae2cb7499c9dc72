/*
 * Lists the History rows whose isStarred column is "1". onCreate sets the RecyclerView's adapter
 * on an empty list and fills it at once through updateCollections. updateCollections is public, so
 * callers can run the query again after a row changes.
 */
package com.alvolor.app.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alvolor.app.Adapter.CollectionAdapter;
import com.alvolor.app.LitePal.History;
import com.alvolor.text.voice.R;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;

/**
 * Lists the starred History rows, the user's collection.
 */
public class CollectionActivity extends Activity {

    private CollectionAdapter mCollectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        RecyclerView collectList = findViewById(R.id.collect_list);
        mCollectionAdapter = new CollectionAdapter(this, new ArrayList<History>());
        collectList.setAdapter(mCollectionAdapter);
        updateCollections();
    }

    public void updateCollections() {
        // Every call rereads the rows and hands the adapter a new list; notifyDataSetChanged then
        // redraws every row, not only the changed ones.
        mCollectionAdapter.setCollectList(DataSupport.where("isStarred = ?", "1").find(History.class));
        mCollectionAdapter.notifyDataSetChanged();
    }
}
