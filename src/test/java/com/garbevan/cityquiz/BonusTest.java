package com.garbevan.cityquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BonusTest extends ScreenTest {

    /** The daily present: a tapped present turns into 6 to 9 coins, then back to the start. */
    @Test
    public void presentPaysSixToNineCoinsAndReturnsToStart() {
        BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();
        bonus.findViewById(R.id.present3).performClick();
        bonus.findViewById(R.id.present4).performClick();
        idle(2000);
        int coins = Constant.GetCoins(bonus);
        assertTrue(coins >= 6 && coins <= 9);
        assertEquals(ActivityStart.class.getName(), nextStarted().getComponent().getClassName());
    }
}
