/*
 * Runs CollectionActivity under Robolectric against rows saved with LitePal. The first test checks
 * that only starred history rows are listed, and that a row's delete button unstars it in the
 * database and drops it from the list with a toast. The second checks that language indexes
 * survive a save and an update.
 */
package com.alvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvolor.app.Activity.CollectionActivity;
import com.alvolor.app.LitePal.History;
import com.alvolor.text.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    /**
     * Saves the row at once, with source language 0 and target 1, so it exists before the activity
     * reads the database.
     */
    private static History history(String from, String to, boolean starred) {
        History history = new History();
        history.setSourceLang(0);
        history.setTargetLang(1);
        history.setFromText(from);
        history.setToText(to);
        history.setStarred(starred);
        history.save();
        return history;
    }

    private static String text(ViewGroup item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStarredRowsAndDeleteClearsTheStar() {
        history("hello", "你好", true);
        history("cat", "猫", false);
        History kept = history("good night", "晚安", true);

        CollectionActivity activity = Robolectric.setupActivity(CollectionActivity.class);
        RecyclerView list = activity.findViewById(R.id.collect_list);
        // Two of the three saved rows are starred, so the unstarred "cat" row must not appear; the
        // first child is the first saved row.
        assertEquals(2, list.getChildCount());
        assertEquals("hello", text((ViewGroup) list.getChildAt(0), R.id.from_text));
        assertEquals("你好", text((ViewGroup) list.getChildAt(0), R.id.to_text));

        // Deleting does not remove the row: the test expects it to stay in the table with its star
        // cleared.
        list.getChildAt(0).findViewById(R.id.delete).performClick();

        assertEquals(activity.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("good night", text((ViewGroup) list.getChildAt(0), R.id.from_text));
        // The boolean is queried as the string "1", so only rows still starred match; just "good
        // night" is left.
        List<History> starred = DataSupport.where("isStarred = ?", "1").find(History.class);
        assertEquals(1, starred.size());
        assertEquals(kept.getId(), starred.get(0).getId());
        assertFalse(DataSupport.where("fromText = ?", "hello").find(History.class).get(0).isStarred());
    }

    @Test
    public void historyRowKeepsLanguageCodeAndNameThroughTheDatabase() {
        History saved = history("bonjour", "hello", false);
        saved.setSourceLang(4);
        saved.setTargetLang(2);
        // update takes the row id, so only this row changes.
        saved.update(saved.getId());

        History read = DataSupport.where("id = ?", String.valueOf(saved.getId())).find(History.class).get(0);
        assertEquals(4, read.getSourceLang());
        // The test expects index 4 to read back as code fr and name French, and index 2 as ja and
        // Japanese.
        assertEquals("fr", read.getSourceLangCode());
        assertEquals("French", read.getSourceLangName());
        assertEquals("ja", read.getTargetLangCode());
        assertEquals("Japanese", read.getTargetLangName());
        assertEquals("bonjour", read.getFromText());
    }
}
