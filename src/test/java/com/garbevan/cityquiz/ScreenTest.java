package com.garbevan.cityquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Base of the screen tests: screens as the app starts them, and a player's taps in a round. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Frames run only as the clock moves, as on a device, so animations take their time and the
     * ones that restart themselves (spinning presents) do not spin forever within one instant.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the clock run, frame by frame. */
    static void idle(long millis) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long t = 0; t < millis; t += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    static GameActivity round(Constant.Categories category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("Category", category.name());
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** The answer the round expects, read from its slots. */
    static String answer(GameActivity game) {
        StringBuilder answer = new StringBuilder();
        for (TextView slot : game.wordChars) {
            answer.append(slot.getTag(R.id.tag_id));
        }
        return answer.toString();
    }

    /** What the slots hold, '*' for an empty one. */
    static String slots(GameActivity game) {
        StringBuilder text = new StringBuilder();
        for (TextView slot : game.wordChars) {
            text.append(slot.getText().length() == 0 ? "*" : slot.getText());
        }
        return text.toString();
    }

    /** Taps a visible letter button for each letter, letting each fly to its slot. */
    static void tap(GameActivity game, String letters) {
        for (char letter : letters.replace("-", "").toCharArray()) {
            for (Button button : game.buttonsChars) {
                if (button.getVisibility() == View.VISIBLE && button.isEnabled()
                        && button.getText().toString().equals(String.valueOf(letter))) {
                    button.performClick();
                    break;
                }
            }
            idle(300);
        }
    }
}
