/*
 * Tests a round of the letter game: right and wrong answers, restoring a round left unfinished,
 * the three paid lifelines and the dialog when coins are short. Rounds are started with round and
 * answered with tap from the shared test base, and progress is checked in the Achiv database
 * through answeredId. Each lifeline test adds exactly its price and expects 0 coins after.
 */
package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameTest extends ScreenTest {

    private static final Constant.Categories EUROPE = Constant.Categories.Europe;

    /**
     * The last answered Europe _id, 0 while nothing is answered.
     */
    private static int answeredId(GameActivity game) {
        DbAdapter db = new DbAdapter(game);
        db.open(Constant.DbType.Achiv);
        int id = db.getQuestionId(EUROPE);
        db.close(Constant.DbType.Achiv);
        return id;
    }

    /** A round: the right letters in order pay 6 coins, record the question and open the next. */
    @Test
    public void rightAnswerPaysAndOpensTheNextQuestion() {
        GameActivity game = round(EUROPE);
        String first = answer(game);
        tap(game, first);
        assertEquals(first, slots(game));
        // A right answer pays 6 coins and records the first Europe question, _id 1.
        assertEquals(6, Constant.GetCoins(game));
        assertEquals(1, answeredId(game));

        idle(1000);
        Intent next = nextStarted();
        assertEquals(EUROPE.name(), next.getStringExtra("Category"));
        GameActivity nextGame = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        DbAdapter db = new DbAdapter(game);
        db.open(Constant.DbType.Game);
        assertNotEquals(first, answer(nextGame));
        // The next round asks the question after _id 1, upper-cased as the slots show it.
        assertEquals(db.GetQuestion(1, EUROPE).answer_en.toUpperCase(), answer(nextGame));
        db.close(Constant.DbType.Game);
    }

    @Test
    public void wrongAnswerKeepsTheLettersAndPaysNothing() {
        GameActivity game = round(EUROPE);
        String answer = answer(game);
        // Moves the first letter to the end, e.g. ROMA becomes OMAR: the same letters in the wrong
        // order.
        String wrong = answer.substring(1) + answer.charAt(0);
        tap(game, wrong);
        idle(1000);
        // The wrong letters stay in the slots; nothing is paid or recorded.
        assertEquals(wrong, slots(game));
        assertEquals(0, Constant.GetCoins(game));
        assertEquals(0, answeredId(game));
    }

    @Test
    public void leavingAndComingBackRestoresTheRound() {
        GameActivity game = round(EUROPE);
        String answer = answer(game);
        // Only the first two letters, so the round is left unfinished.
        tap(game, answer.substring(0, 2));
        List<String> letters = new ArrayList<>();
        for (Button button : game.buttonsChars) {
            letters.add(button.getText().toString());
        }
        game.onBackPressed();
        assertEquals(CategoryActivity.class.getName(), nextStarted().getComponent().getClassName());

        GameActivity back = round(EUROPE);
        idle(1000);
        // The two filled slots and the letter buttons come back in the same order.
        assertEquals(answer.substring(0, 2), slots(back).substring(0, 2));
        List<String> restored = new ArrayList<>();
        for (Button button : back.buttonsChars) {
            restored.add(button.getText().toString());
        }
        assertEquals(letters, restored);
    }

    /** Lifelines: Skip, after "yes", fills the answer and takes its 10 coins. */
    @Test
    public void skipFillsTheAnswerForTenCoins() {
        // Exactly the Skip price, so the balance ends at 0.
        Constant.AddCoins(org.robolectric.RuntimeEnvironment.getApplication(), 10);
        GameActivity game = round(EUROPE);
        game.findViewById(R.id.skip_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_ok).performClick();
        idle(3000);
        assertEquals(answer(game), slots(game));
        assertEquals(0, Constant.GetCoins(game));
        assertEquals(1, answeredId(game));
    }

    @Test
    public void removeLeavesOnlyTheAnswersLetters() {
        Constant.AddCoins(org.robolectric.RuntimeEnvironment.getApplication(), 7);
        GameActivity game = round(EUROPE);
        game.findViewById(R.id.remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_ok).performClick();
        idle(1000);
        List<String> visible = new ArrayList<>();
        for (Button button : game.buttonsChars) {
            if (button.getVisibility() == View.VISIBLE) {
                visible.add(button.getText().toString());
            }
        }
        List<String> expected = new ArrayList<>();
        // Hyphens are in the answer but on no button, so they are removed; sorting both lists
        // compares the letters with their repeats, in any order.
        for (char letter : answer(game).replace("-", "").toCharArray()) {
            expected.add(String.valueOf(letter));
        }
        Collections.sort(visible);
        Collections.sort(expected);
        assertEquals(expected, visible);
        assertEquals(0, Constant.GetCoins(game));
    }

    /** Open one letter, for 5 coins: a tap on a hyphen is ignored, the next slot tapped opens. */
    @Test
    @Config(qualifiers = "ru")
    public void openOneIgnoresAHyphenAndOpensTheSlotTapped() {
        Constant.AddCoins(org.robolectric.RuntimeEnvironment.getApplication(), 5);
        GameActivity game = round(Constant.Categories.Usa);
        game.findViewById(R.id.open_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_ok).performClick();
        String answer = answer(game);
        // The hyphen's slot is tapped first and must be ignored, leaving the lifeline waiting for
        // a letter slot.
        game.wordChars.get(answer.indexOf('-')).performClick();
        idle(1000);
        game.wordChars.get(0).performClick();
        idle(1000);
        // Only the first letter opens; each closed slot shows '*' and the hyphen stays shown.
        assertEquals(answer.charAt(0) + "**-****", slots(game));
        assertEquals(0, Constant.GetCoins(game));
    }

    /** Each language spells its own name for the city. */
    @Test
    @Config(qualifiers = "fr")
    public void aFrenchRoundAsksForTheFrenchName() {
        // With French qualifiers the round asks for the French answer.
        assertEquals("LECAIRE", answer(round(Constant.Categories.Africa)));
    }

    @Test
    public void tooFewCoinsOpensTheNeedMoreCoinsDialog() {
        GameActivity game = round(EUROPE);
        // With no coins the lifeline opens the need-more-coins dialog, which offers a video and
        // the shop.
        game.findViewById(R.id.open_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.dialog_nolifeline_watchvideo));
        dialog.findViewById(R.id.dialog_nolifeline_shop).performClick();
        Intent shop = nextStarted();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is told it was opened from the game.
        assertEquals("Game", shop.getStringExtra("activity"));
    }
}
