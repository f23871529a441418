/*
 * Tests the category screen: its answered-over-total counts per category, the tap that opens a
 * round, and the message when a category has nothing left. Progress is set up by writing the Achiv
 * database directly through DbAdapter, then building a new screen so it reads the new state.
 */
package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CategoryTest extends ScreenTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsAnsweredQuestionsAndOpensTheRound() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Each category shows answered / total; Europe has 3 test questions and none is answered
        // yet.
        assertEquals("0 / 3", text(categories, R.id.category_europe_count));
        assertEquals("0", text(categories, R.id.category_coinsCount));

        DbAdapter db = new DbAdapter(categories);
        db.open(Constant.DbType.Game);
        // The first Europe question is the one after _id 0.
        int first = db.GetQuestion(0, Constant.Categories.Europe)._id;
        db.close(Constant.DbType.Game);
        db.open(Constant.DbType.Achiv);
        db.UpdateAchiv(Constant.Categories.Europe, first);
        db.close(Constant.DbType.Achiv);

        // A fresh activity, since the counts are read when the screen is created.
        categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals("1 / 3", text(categories, R.id.category_europe_count));
        assertEquals("0 / 3", text(categories, R.id.category_asia_count));

        categories.getWindow().getDecorView().findViewWithTag("Asia").performClick();
        Intent round = nextStarted();
        assertEquals(GameActivity.class.getName(), round.getComponent().getClassName());
        assertEquals("Asia", round.getStringExtra("Category"));
    }

    /** A category with no question left goes back to the categories, which say so. */
    @Test
    public void noQuestionLeftShowsTheMessage() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open(Constant.DbType.Game);
        int last = 0;
        // Each GetQuestion steps to the next _id, so after as many steps as the category holds,
        // last is the category's highest _id.
        for (int i = db.GetCategoryCount(Constant.Categories.Africa); i > 0; i--) {
            last = db.GetQuestion(last, Constant.Categories.Africa)._id;
        }
        db.close(Constant.DbType.Game);
        db.open(Constant.DbType.Achiv);
        db.UpdateAchiv(Constant.Categories.Africa, last);
        db.close(Constant.DbType.Achiv);

        // With no question left, the round sends the player back to the categories.
        round(Constant.Categories.Africa);
        Intent back = nextStarted();
        assertEquals(CategoryActivity.class.getName(), back.getComponent().getClassName());

        // The returned intent is what makes the categories show the no-questions dialog.
        Robolectric.buildActivity(CategoryActivity.class, back).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_questions),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView)).getText().toString());
    }
}
