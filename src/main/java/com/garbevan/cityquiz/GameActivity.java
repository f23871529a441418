/*
 * Runs one round of a letter-placement quiz. It loads the current question for a category, shows
 * its picture, builds answer cells plus 14 letter buttons, and judges the answer once every cell
 * is filled. A button tap flies its letter into the first free cell through AnimateBtn, whose
 * animation end calls checkResult. A tap on a filled cell calls undoChar to hand the letter back.
 * Four paid lifelines go through AskLifeline and checkSum before spending coins, and the checkBtn
 * and openOne flags switch the click handlers into a one-shot mode. Progress is saved to default
 * SharedPreferences on leaving and restored in onCreate, and a rewarded video sets videoViewed,
 * which onResume or onActivityResult turns into coins.
 */
package com.garbevan.cityquiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Each solved question finishes this instance and starts a fresh one through LoadNextGame, so
 * per-round fields such as charCountAnimated, disabled and the lifeline flags begin at their
 * initial values every round.
 */
public class GameActivity extends Activity
{
    /**
     * Created by startTimer and cancelled and nulled by stopTimer; it is null whenever no idle
     * countdown is running.
     */
    private CountDownTimer timer;
    /**
     * Read with Enum.valueOf from the "Category" extra, so a missing or unknown name throws. It
     * stays null when the intent has no extras.
     */
    private Constant.Categories category;

    /**
     * Two adapters, one per DbType; each is opened just before a query and closed right after,
     * never held open across calls.
     */
    private DbAdapter gameAdapterGame;
    private DbAdapter gameAdapterAchiv;

    /**
     * A question whose _id is -1 means none is available; onCreate then returns to the category
     * screen, and SaveState refuses to write.
     */
    private QuestClass quest;
    private Boolean fromGame = false;

    /**
     * Set only by SkipWordBtn; when true, CorrectAnswer pays no coin reward. The other lifelines
     * leave it false.
     */
    private Boolean withLifeLine = false;
    /**
     * Answer cells in word order, filled by GenerateTextView. Space cells are left out and hyphen
     * cells are kept, so the index here matches a character position in the saved "last_answer"
     * string, not in the word.
     */
    ArrayList<TextView> wordChars = new ArrayList<TextView>();
    /**
     * Letter buttons in creation order, so indices 0 to 6 are the top keyboard row and 7 and up
     * the bottom. The useLetters index lists in the lifelines refer to these positions.
     */
    ArrayList<Button> buttonsChars = new ArrayList<Button>();
    /**
     * Counts finished vertical shakes after a correct answer; when it reaches wordChars.size(),
     * FinishIt moves on to the next question.
     */
    int charCountAnimated = 0;

    /**
     * True after the open-one lifeline is bought until a cell is tapped. Meanwhile letter buttons
     * ignore taps, and the next cell tap places that cell's correct letter.
     */
    private Boolean openOne = false;
    /**
     * True after the check lifeline is bought until a letter button is tapped; that tap is judged
     * against the word instead of filling the next free cell. Cell taps are ignored meanwhile.
     */
    private Boolean checkBtn = false;

    /**
     * Cleared by every lifeline; if still true when the answer is right, SetStatistic counts a
     * round won without lifelines.
     */
    private Boolean withoutLifeline = true;
    /**
     * Coin prices of the four lifelines. checkSum tests them against the balance, the *Btn methods
     * deduct them, and AskLifeline writes them into the confirmation text.
     */
    private Integer checkCost = 3;
    private Integer openCost = 5;
    private Integer skipCost = 10;
    private Integer removeCost = 7;

    /**
     * Lets the result dialog's dismiss listener load the next game, unless the OK button has
     * already done so and cleared it.
     */
    private Boolean DoOnDismiss = false;
    /**
     * Set by CorrectAnswer; afterwards lifelines and the buy menu are refused, and leaving to
     * categories is refused unless it is the no-question case.
     */
    private Boolean correctAnswer = false;

    /**
     * Saved as "isRemoveUsed" so that a restored round hides the same extra buttons again.
     */
    public Boolean removeUsed= false;
    /**
     * True when onCreate restores a round where remove was used; it makes RemoveUnusedBtn reapply
     * the lifeline without charging again.
     */
    private Boolean removeOnStart = false;

    /**
     * Answer in the current language, in its stored case. It is uppercased when building views and
     * saved as "last_id" to recognise the round on restore.
     */
    private String wordQuest = "";

    /**
     * Builds the round in a fixed order: read extras, size the advert strip, register video
     * callbacks, fetch the question, pick the localized answer, restore saved state if it belongs
     * to this answer, build the letters, reapply remove, replay saved letters, then show coins and
     * start the idle timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_activity);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            fromGame = extras.getBoolean("fromGame");
            category = Constant.Categories.valueOf(extras.getString("Category"));
        }

        // hdensity is the screen height in dp, rounded up. For example, 1920 px at density 3.0
        // gives 640 dp, taking the middle branch (52 dp = 156 px), while 2560 px at 3.0 gives 854
        // dp and a 92 dp strip (276 px). The first two branches give the same height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        float density = dm.density;
        int hdensity = (int)Math.ceil(height / density);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bottomFrameForAdvert);
        if(frameLayout != null){
            if(hdensity <=  400){
                frameLayout.getLayoutParams().height = (int)Math.ceil(52*density);
            }
            else if(hdensity <=  720){
                frameLayout.getLayoutParams().height = (int)Math.ceil(52*density);
            }
            else{
                frameLayout.getLayoutParams().height = (int)Math.ceil(92*density);
            }
        }

        if (!Constant.isDisabledAdvert(this)) {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        }
        else{
            Appodeal.hide(this, Appodeal.BANNER);
            Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
        }

        // Only onRewardedVideoFinished acts: it sets videoViewed, and the coins are granted later
        // when onResume or onActivityResult sees the flag.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                videoViewed = true;
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {

            }
        });

        // The achievement database supplies which question id is current for the category, and the
        // game database then supplies the question itself.
        gameAdapterAchiv = new DbAdapter(this);
        gameAdapterAchiv.open(Constant.DbType.Achiv);

        int id = gameAdapterAchiv.getQuestionId(category);
        gameAdapterAchiv.close(Constant.DbType.Achiv);

        gameAdapterGame = new DbAdapter(this);
        gameAdapterGame.open(Constant.DbType.Game);
        quest = gameAdapterGame.GetQuestion(id, category);
        gameAdapterGame.close(Constant.DbType.Game);

        // No question is available, so the player is sent back with the "showMessage" extra. The
        // return skips view building, so wordChars and buttonsChars stay empty.
        if(quest._id == -1)
        {
            LoadCategoryActivity(true);
            return;
        }

        ImageView picname = (ImageView) findViewById(R.id.picname_quest);
        // getIdentifier returns 0 when no drawable has that name.
        int resID = getResources().getIdentifier(quest.picname , "drawable", getPackageName());
        picname.setImageResource(resID);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String wordId = prefs.getString("last_id", "");
        String buttonsStr = "";
        String answerStr = "";

        // Any language outside these six cases leaves wordQuest as the empty string.
        switch (Constant.GetLang(this))
        {
            case Russian:
                wordQuest = quest.answer_rus;
                break;
            case English:
                wordQuest = quest.answer_en;
                break;
            case Deutch:
                wordQuest = quest.answer_de;
                break;
            case France:
                wordQuest = quest.answer_fr;
                break;
            case Spain:
                wordQuest = quest.answer_es;
                break;
            case Portugal:
                wordQuest = quest.answer_por;
                break;
        }

        // Saved progress is used only when it was written for this same answer word; otherwise the
        // buttons are shuffled anew and no letters are replayed.
        if(wordQuest.equals(wordId))
        {
            removeOnStart = prefs.getBoolean("isRemoveUsed", false);

            buttonsStr = prefs.getString("last_buttons", "");
            answerStr = prefs.getString("last_answer", "");
        }

        GenerateWordLetters(wordQuest.toUpperCase(), Constant.GetLang(this), R.id.game_frame_letters, buttonsStr);

        // Runs before the saved letters are replayed, so its ResetChars finds the cells still
        // empty. removeOnStart makes it skip the coin charge.
        if (removeOnStart){
            RemoveUnusedBtn();
        }

        // Replays the saved answer, where '*' marks an empty cell. For "A*B", cell 0 receives the
        // first visible A button and cell 2 the first visible B button, while cell 1 stays empty.
        // Each letter flies in through AnimateBtn, so checkResult runs after each landing.
        if(!answerStr.equals(""))
        {
            for(int i=0; i<answerStr.length(); i++) {
                char cr = answerStr.charAt(i);
                if (!String.valueOf(cr).equals("*")){

                    for(int j=0; j<buttonsChars.size(); j++)
                    {
                        if((buttonsChars.get(j).getText().toString().equals(String.valueOf(cr)))
                                && (buttonsChars.get(j).getVisibility() == View.VISIBLE))
                        {
                            AnimateBtn(buttonsChars.get(j), wordChars.get(i));
                            break;
                        }
                    }
                }
            }
        }

        ((TextView)findViewById(R.id.coinsCount)).setText(String.valueOf(Constant.GetCoins(this)));

        startTimer();

        Constant.LoadAdvert(this);
    }

    /**
     * Consumed by whichever of onResume or onActivityResult runs first after a finished video; it
     * is reset there, so one video grants one reward.
     */
    private boolean videoViewed = false;

    @Override
    public void onResume() {
        super.onResume();

        // if video viewed
        if (videoViewed) {
            videoViewed = false;

            giveAReward();
        }
    }

    /**
     * Writes the answer word, one character per cell ('*' for an empty cell, '-' kept for
     * hyphens), the button letters in keyboard order, and the remove flag. onCreate reads these
     * back under the same keys.
     */
    private void SaveState(){
        // quest is null when onCreate has not got past fetching, and -1 means there is no
        // question; in both cases nothing is written.
        if(quest == null)
            return;

        if(quest._id == -1)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("last_id", wordQuest);

        String answerStr = "";
        for (int i = 0 ; i < wordChars.size(); i++) {
            String letter = wordChars.get(i).getText().toString();

            if (letter.equals("")){
                letter = "*";
            }

            answerStr += letter;
        }
        ed.putString("last_answer", answerStr);

        // Each button text is one character, and GenerateWordLetters restores the buttons one
        // character per button, so this string length equals the button count.
        String buttonStr = "";
        for (int i = 0 ; i < buttonsChars.size(); i++) {
            String letter = buttonsChars.get(i).getText().toString();
            buttonStr += letter;
        }
        ed.putString("last_buttons", buttonStr);
        ed.putBoolean("isRemoveUsed",removeUsed);
        ed.apply();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network counts as offline.
     */
    private boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void StartShake(View view, long offset)
    {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setStartOffset(offset);
        view.startAnimation(shake);
    }

    /**
     * Only opens the confirmation flow; the coins are spent in SkipWordBtn after the player says
     * yes.
     */
    public void SkipWord(View view)
    {
        AskLifeline(Constant.Lifelines.Skip);
    }

    /**
     * Solves the word by replaying taps. It charges skipCost, marks the round as lifeline-assisted
     * so no reward is paid, and empties all cells first.
     */
    public void SkipWordBtn()
    {
        changeCoins(-1*skipCost);
        Constant.SetLifelinesUsed(this, 1);

        withLifeLine = true;
        withoutLifeline = false;
        ArrayList<Integer> useLetters = new ArrayList<Integer>();
        ResetChars();

        // For each cell in order, it clicks the first not yet used button whose letter matches the
        // cell's expected letter. The button's handler sends the letter to the first empty enabled
        // cell, and AnimateBtn disables that cell at once, so consecutive clicks land in
        // consecutive cells and the letters end up in word order.
        for(TextView tw : wordChars)
        {
            for(int i=0; i<buttonsChars.size(); i++)
            {
                if(!useLetters.contains(i)) {
                    if(tw.getTag(R.id.tag_id).toString().equals(buttonsChars.get(i).getText()))
                    {
                        useLetters.add(i);
                        buttonsChars.get(i).performClick();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empties every filled cell by clicking it, so the cell's own listener calls undoChar and
     * shows the button again. Hyphen cells ignore the click because their listener returns early
     * on "-".
     */
    private void ResetChars()
    {
        for(TextView tw : wordChars) {
            if(!tw.getText().equals("")) {
                tw.performClick();
            }
        }
    }

    public void RemoveUnused(View view)
    {
        AskLifeline(Constant.Lifelines.Remove);
    }

    /**
     * Keeps only the buttons needed to spell the word and hides the rest. When the round is
     * restored with removeOnStart, no coins are taken, but the lifeline is still counted as used.
     */
    public void RemoveUnusedBtn()
    {
        if(!removeOnStart)
            changeCoins(-1 * removeCost);

        Constant.SetLifelinesUsed(this, 1);
        withoutLifeline = false;
        removeUsed = true;

        ResetChars();

        // Picks one button per cell: the first button with the cell's letter that is not already
        // picked. For "ANNA" with buttons A,N,X,N,A,… this keeps indices 0, 1, 3 and 4. Hyphen
        // cells match no button.
        final ArrayList<Integer> useLetters = new ArrayList<Integer>();
        for(TextView tw : wordChars)
        {
            String twStr = tw.getTag(R.id.tag_id).toString();
            for(int i=0; i<buttonsChars.size(); i++)
            {
                if(twStr.equals(buttonsChars.get(i).getText()) && !useLetters.contains(i))
                {
                    useLetters.add(i);
                    break;
                }
            }
        }

        // Each button not kept shrinks with its own animation and is disabled at once. When any of
        // those animations ends, InviseBtn hides all buttons not kept; its disabled guard makes
        // only the first end do the work.
        for(int j=0; j<buttonsChars.size(); j++){
            Animation reduce = AnimationUtils.loadAnimation(this,R.anim.reducebtn);
            reduce.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InviseBtn(useLetters);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if(!useLetters.contains(j)){
                buttonsChars.get(j).startAnimation(reduce);
                buttonsChars.get(j).setEnabled(false);
            }
        }
    }


    /**
     * Same one-time reward check as onResume, for the case where the video returns through an
     * activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(videoViewed) {
            videoViewed = false;

            giveAReward();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The reward is posted to the UI thread because ShowInfoCoins updates views and shows a toast.
     */
    private void giveAReward(){
        GameActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    /**
     * Pays 5 coins, or 50 when the package count has risen above Constant.StartPackagesCount. For
     * example, a start count of 3 and a current count of 4 pay 50 and raise the stored count to 4,
     * so the bonus is paid once per increase. A start count of 0 skips the check.
     */
    public void ShowInfoCoins(){
        int plusCoins =  5;
        Boolean novalPackage = false;

        if(Constant.StartPackagesCount > 0){
            int cnt = Constant.GetPackageCount(this);
            if(cnt > Constant.StartPackagesCount){
                Constant.StartPackagesCount = cnt;
                novalPackage = true;
            }
        }

        if(novalPackage)
            plusCoins = 50;

        AddCoins(plusCoins);
    }

    /**
     * Shows the amount, adds it to the balance, refreshes the coin label with the returned total,
     * and records the bonus and the total in the statistics.
     */
    private void AddCoins(Integer add){
        Toast.makeText(this, Constant.GetLocalization(this, "taked_coins") + ": " + add, Toast.LENGTH_SHORT).show();
        Integer sum = Constant.AddCoins(this, add);

        ((TextView) findViewById(R.id.coinsCount)).setText(String.valueOf(sum));

        Constant.SetBonusCoins(this, add);
        Constant.SetStatCoins(this, sum);
    }

    /**
     * One-shot guard for InviseBtn; it is never cleared in this class, so hiding happens at most
     * once per activity instance.
     */
    Boolean disabled = false;
    private void InviseBtn(ArrayList<Integer> keepVisible)
    {
        if(!disabled){
            disabled = true;

            for(int j=0; j<buttonsChars.size(); j++)
            {
                if(!keepVisible.contains(j))
                    buttonsChars.get(j).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Failures while releasing the header background or calling Constant.onDestroy are swallowed
     * so that the activity still finishes tearing down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            ((App) getApplication()).unloadBackground(findViewById(R.id.game_head));

            Constant.onDestroy(this);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed()
     {
         LoadCategoryActivity(false);
     }

    public void GoBack(View view)
    {
        LoadCategoryActivity(false);
    }

    /**
     * msg true means there is no question to play: no click sound, and the correctAnswer guard is
     * skipped. The timer is stopped even when a pending check or open-one lifeline makes the
     * method return without leaving.
     */
    private void LoadCategoryActivity(Boolean msg)
    {
        if(!msg)
            playSound(R.raw.button_click);

        stopTimer();
        if(checkBtn)
            return;
        if(openOne)
            return;
        if(correctAnswer && !msg)
            return;

        // Progress is saved before finish() so that returning to this category can resume the same
        // round.
        SaveState();

        finish();
        Intent myIntent = new Intent(this, CategoryActivity.class);

        if(msg)
            myIntent.putExtra("showMessage", true);

        this.startActivity(myIntent);
        overridePendingTransition( R.animator.enter_anim, R.animator.exit_anim );
    }

    /**
     * Staggers fade-ins: cells 100 ms apart, then buttons 50 ms apart continuing from there. With
     * 5 cells the cells start at 0 to 400 ms and the buttons at 500, 550 and so on.
     */
    private void AnimateTextView(){
        long offset = 0;
        for (TextView tw : wordChars) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setStartOffset(offset);
            tw.startAnimation(fadeIn);
            offset+=100;
        }
        for(Button btn : buttonsChars){
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
            fadeIn.setDuration(500);
            fadeIn.setStartOffset(offset);
            btn.startAnimation(fadeIn);
            offset+=50;
        }
    }

    /**
     * Leaving for the shop is refused while a one-shot lifeline is pending or after a correct
     * answer. Otherwise the round is saved, and the category and the Game activity name go along
     * as extras.
     */
    public void LoadBuyMenu(View view)
    {
        playSound(R.raw.button_click);
        stopTimer();
        if (checkBtn)
            return;
        if (openOne)
            return;
        if (correctAnswer)
            return;

        SaveState();

        finish();
        Intent myIntent = new Intent(this, BuyActivity.class);
        myIntent.putExtra("Category", category.name());
        myIntent.putExtra("activity", Constant.Activities.Game.name());

        this.startActivity(myIntent);
        overridePendingTransition( R.animator.enter_anim, R.animator.exit_anim );
    }

    /**
     * Moves a letter button onto a cell. Both views are disabled during the flight; the cell being
     * disabled at once is what keeps a quick second tap from choosing the same empty cell.
     */
    private void AnimateBtn(final View btn, final TextView target)
    {
        btn.setEnabled(false);
        target.setEnabled(false);

        // The translation is the difference between window positions. A button at (100, 900) and a
        // cell at (60, 300) move by (-40, -600) over 250 ms.
        int[] lBtn = new int[2];
        btn.getLocationInWindow(lBtn);

        int[] lTarget = new int[2];
        target.getLocationInWindow(lTarget);

        AnimationSet animSet = new AnimationSet(false);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                lTarget[0] - lBtn[0], Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, lTarget[1] - lBtn[1]);

        anim.setDuration(250);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Only at the end does the letter really move: the button is hidden and re-enabled for
            // later reuse, the cell receives the text, and checkResult judges the now possibly
            // complete answer.
            @Override
            public void onAnimationEnd(Animation animation) {
                btn.setVisibility(View.INVISIBLE);
                btn.setEnabled(true);

                target.setText(((Button)btn).getText());
                target.setEnabled(true);

                TextInAnimation(target);
                checkResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animSet.addAnimation(anim);
        // The button fades to 20 % opacity starting 150 ms in, so it dims during the second half
        // of the flight.
        AlphaAnimation animation1 = new AlphaAnimation(1.0f,0.2f);

        animation1.setStartOffset(150);
        animation1.setDuration(150);
        animSet.addAnimation(animation1);

        btn.startAnimation(animSet);
    }

    private void TextInAnimation(TextView tv)
    {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_textin);
        tv.startAnimation(shake);
    }

    private void TextOutAnimation(TextView tv)
    {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_textout);
        tv.startAnimation(shake);
    }

    /**
     * Shows the full answer in a dialog. DoOnDismiss is set so that closing the dialog any other
     * way, such as back, still leads to the next question.
     */
    public void ShowResultMessage()
    {
        final Dialog m = new Dialog(this, R.style.cust_dialog);
        m.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m.setContentView(R.layout.result_message);
        m.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LinearLayout answers = GenerateAnswer(wordQuest.toUpperCase());
        FrameLayout frame = (FrameLayout) m.findViewById(R.id.result_answer);
        frame.addView(answers);

        DoOnDismiss = true;

        Button btn = (Button) m.findViewById(R.id.message_ok_result);
        btn.setText(Constant.GetLocalization(this,"proceed"));

        m.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if(DoOnDismiss){
                    LoadNextGame();
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DoOnDismiss is cleared so that the dismiss listener does not call LoadNextGame a
                // second time after this click has called it.
                m.dismiss();
                DoOnDismiss = false;

                LoadNextGame();
            }
        });
        m.show();
    }

    /**
     * Restarts this activity for the same category, which fetches the next current question. Then,
     * if ShowAdvert(this, false) allows adverts, AddAdvertCount is called with 1 while the count
     * is below 2; otherwise it is called with 0 and an advert is shown.
     */
    private void LoadNextGame()
    {
        finish();
        Intent myIntent = new Intent(this, GameActivity.class);
        myIntent.putExtra("Category", category.name());

        this.startActivity(myIntent);
        overridePendingTransition( R.animator.enter_anim, R.animator.exit_anim );

        if(!Constant.ShowAdvert(this, false)) return;

        if(Constant.GetAdvertCount(this) < 2)
        {
            Constant.AddAdvertCount(this, 1);
        }
        else
        {
            Constant.AddAdvertCount(this, 0);
            Constant.ShowAdvert(this);
        }
    }

    /**
     * Tests the balance after the lifeline's price without spending anything. With 8 coins, Skip
     * gives 8 - 10 = -2 and opens the not-enough-coins dialog, while Remove gives 1 and passes. An
     * exact balance passes, and a lifeline outside the four cases sets the sum to 0 and passes.
     */
    private Boolean checkSum(Constant.Lifelines lifeline)
    {
        int sum = Constant.GetCoins(this);

        switch (lifeline)
        {
            case Remove:   sum-= removeCost;
                break;
            case Skip:     sum-= skipCost;
                break;
            case CheckOne: sum-= checkCost;
                break;
            case OpenOne:  sum-= openCost;
                break;
            default:       sum = 0;
                break;
        }

        if(sum >= 0)
        {
            return true;
        }
        else
        {
            // Offers two ways to get coins: the shop, through LoadBuyMenu, or a rewarded video
            // whose finish sets videoViewed. The caller always receives false here, so the
            // lifeline is not applied now.
            final Dialog m = new Dialog(this, R.style.cust_dialog_promo);
            m.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m.setContentView(R.layout.dialog_nolifeline);

            AutoResizeTextView message = (AutoResizeTextView)m.findViewById(R.id.dialog_nolifeline_header);
            if(message != null){
                message.setTextAutoSize(Constant.GetLocalization(GameActivity.this, "need_more_coins"));
            }

            AutoResizeTextView btnPromo = (AutoResizeTextView)m.findViewById(R.id.dialog_nolifeline_tip);
            if(btnPromo != null){
                btnPromo.setTextAutoSize(Constant.GetLocalization(GameActivity.this, "game_see_video"));
            }

            Button btnGo = (Button) m.findViewById(R.id.dialog_nolifeline_shop);
            if(btnGo != null) {
                btnGo.setText(Constant.GetLocalization(GameActivity.this, "get_buy_coins"));
                btnGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m.cancel();
                        LoadBuyMenu(v);
                    }
                });
            }

            Button btnVideo = (Button) m.findViewById(R.id.dialog_nolifeline_watchvideo);

            if(btnVideo != null) {
                btnVideo.setText(Constant.GetLocalization(GameActivity.this,"watch_video"));
                btnVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m.cancel();

                        // The video is shown only if it has already loaded; otherwise the player
                        // gets the "no_video" message.
                        if(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)){
                            Appodeal.show(GameActivity.this, Appodeal.REWARDED_VIDEO);
                        }
                        else{
                            Constant.ShowInfoMessage(GameActivity.this,Constant.GetLocalization(GameActivity.this, "no_video"));
                        }
                    }
                });
            }

            Button btnClose = (Button) m.findViewById(R.id.dialog_nolifeline_close);
            if(btnClose != null) {
                btnClose.setText("Ok");
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m.cancel();
                    }
                });
            }
            m.show();

            return false;
        }
    }

    /**
     * Entry point for all four lifelines. It does nothing while a check or open-one lifeline is
     * pending or after a correct answer, and stops when checkSum reports too few coins. Otherwise
     * it asks for confirmation, and the yes button runs the matching *Btn method.
     */
    public void AskLifeline(final Constant.Lifelines finalLifeline)
    {
        if(checkBtn) return;
        if(openOne) return;
        if(correctAnswer) return;

        playSound(R.raw.button_click);

        if(!checkSum(finalLifeline)) return;

        final Dialog m = new Dialog(this, R.style.cust_dialog);
        m.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m.setContentView(R.layout.lifeline_message);

        Button btn = (Button) m.findViewById(R.id.message_ok);
        btn.setText(Constant.GetLocalization(this, "yes"));

        TextView tvName = (TextView) m.findViewById(R.id.message_name);
        TextView tvInfo = (TextView) m.findViewById(R.id.message_info);
        ImageView iw = (ImageView) m.findViewById(R.id.message_image);
        switch (finalLifeline)
        {
            case Remove:
                iw.setImageResource(R.drawable.remove);
                tvName.setText(Constant.GetLocalization(this, "remove_btn_name"));
                // Every '0' character in the localized "spend_money" text is replaced with the
                // lifeline's price.
                tvInfo.setText(Constant.GetLocalization(this, "remove_btn_info")
                        + " " + Constant.GetLocalization(this,"spend_money").replace("0", String.valueOf(removeCost)));
                break;
            case Skip:
                iw.setImageResource(R.drawable.skip);
                tvName.setText(Constant.GetLocalization(this, "skip_btn_name"));
                tvInfo.setText(Constant.GetLocalization(this, "skip_btn_info")
                + " " + Constant.GetLocalization(this,"spend_money").replace("0", String.valueOf(skipCost)));
                break;
            case CheckOne:
                iw.setImageResource(R.drawable.chechone);
                tvName.setText(Constant.GetLocalization(this, "check_btn_name"));
                tvInfo.setText(Constant.GetLocalization(this, "check_btn_info")
                        + " " + Constant.GetLocalization(this,"spend_money").replace("0", String.valueOf(checkCost)));
                break;
            case OpenOne:
                iw.setImageResource(R.drawable.openone);
                tvName.setText(Constant.GetLocalization(this, "open_btn_name"));
                tvInfo.setText(Constant.GetLocalization(this, "open_btn_info")
                        + " " + Constant.GetLocalization(this,"spend_money").replace("0", String.valueOf(openCost)));
                break;
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m.dismiss();
                switch (finalLifeline)
                {
                    case Remove:
                        RemoveUnusedBtn();
                        break;
                    case Skip:
                        SkipWordBtn();
                        break;
                    case CheckOne:
                        CheckButtonLifelineBtn();
                        break;
                    case OpenOne:
                        OpenOneLetterBtn();
                        break;
                }
            }
        });
        Button btn2 = (Button) m.findViewById(R.id.message_no);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m.cancel();
            }
        });
        btn2.setText(Constant.GetLocalization(this, "no"));
        m.show();
    }

    /**
     * The answer is judged only when no cell is empty: the first empty cell stops the scan with no
     * result. A full answer with any cell whose text differs from its tag is wrong. Hyphen cells
     * show "-" and expect "-", so they always match.
     */
    private void checkResult()
    {
        Boolean finish = true;
        Boolean right = true;

        for (TextView tw : wordChars) {
            String letter = tw.getText().toString();
            String localLetter = (String)tw.getTag(R.id.tag_id);

            if (letter.equals("")){
                finish = false;
                right = false;
                break;
            }
            else
            {
                if(!letter.equals(localLetter))
                {
                    right = false;
                }
            }
        }

        if(!finish) return;
        if(!right) {
            IncorrectAnswer();
        }
        else {
            CorrectAnswer();
        }
    }

    /**
     * Adds a signed amount to the balance, negative to spend, and shows the new total returned by
     * Constant.AddCoins.
     */
    private void changeCoins(Integer coins){
        Integer sum = Constant.AddCoins(this, coins);

        ((TextView) findViewById(R.id.coinsCount)).setText(String.valueOf(sum));
    }

    /**
     * Locks the board, records the question as solved, and plays a vertical shake on each cell 50
     * ms apart. The last shake to finish triggers FinishIt, which loads the next question.
     */
    private void CorrectAnswer()
    {
        playSound(R.raw.correct);

        correctAnswer = true;
        for(Button btn: buttonsChars)
        {
            btn.setEnabled(false);
        }

        long offset = 0;
        for(TextView tw: wordChars)
        {
            tw.setEnabled(false);

            StartShakeVertical(tw, offset);
            offset+=50;
        }

        gameAdapterAchiv.open(Constant.DbType.Achiv);
        gameAdapterAchiv.UpdateAchiv(category, quest._id);
        gameAdapterAchiv.close(Constant.DbType.Achiv);

        int coins = 0;

        // A reward of 6 coins is paid unless skip was used. The other lifelines do not block the
        // reward, and the statistics receive 0 coins when it is withheld.
        if(!withLifeLine) {
            coins += 6;
            changeCoins(6);
        }
        SetStatistic(coins);
    }

    /**
     * The letter count is the number of cells, so hyphens count and spaces do not. The word count
     * splits on spaces: "NEW YORK" gives 7 letters and 2 words.
     */
    private void SetStatistic(int coins){
        Constant.SetStatLettersCount(this, wordChars.size());
        int cntOfWords = wordQuest.split(" ").length;
        Constant.SetStatWordsCount(this, cntOfWords);
        Constant.SetStatCoins(this, coins);
        Constant.AddRateCount(this, 1);

        if(withoutLifeline)
            Constant.SetWithoutLifelines(this, 1);
    }

    /**
     * A wrong full answer only shakes the cells; the letters stay in place for the player to undo.
     */
    private void IncorrectAnswer()
    {
        playSound(R.raw.error);

        for(TextView tw: wordChars)
        {
            StartShake(tw, 0);
        }
    }

    /**
     * Returns the first hidden button whose text matches the cell, makes it visible again and
     * empties the cell. If no hidden button matches, the cell keeps its text, but the text-out
     * animation plays either way.
     */
    private void undoChar(TextView tw){
        for(Button btn: buttonsChars)
        {
            if(btn.getText() == tw.getText())
            {
                if(btn.getVisibility() == View.INVISIBLE)
                {
                    tw.setText("");
                    btn.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        TextOutAnimation(tw);
    }

    /**
     * Makes one answer cell whose tag holds the expected letter. A "-" cell shows its dash from
     * the start, and a " " cell is transparent and is not put into wordChars, so it never takes
     * part in play or in checking.
     */
    private TextView GenerateTextView(String letter)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(5, 5, 5, 5);

        final TextView tw = new TextView(this);
        Constant.setBack(this, tw, R.drawable.textview_back);

        if(letter.equals("-"))
            tw.setText(letter);
        if(letter.equals(" "))
            tw.setBackgroundColor(Color.TRANSPARENT);

        tw.setTextColor(Color.BLACK);
        tw.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT);
        tw.setTypeface(tw.getTypeface(), Typeface.BOLD);
        tw.setPadding(0, 0, 0, 0);
        tw.setTag(R.id.tag_id, letter);
        tw.setLayoutParams(params);

        tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cells ignore taps while the check lifeline waits for a letter button, and hyphen
                // cells never react.
                if(checkBtn)
                    return;
                if(tw.getText().toString().equals("-"))
                    return;

                startTimer();

                // Open-one mode, used once: the flag is cleared, and the letter this cell expects
                // is found on a visible button or, failing that, pulled back from the first cell
                // that shows it.
                if(openOne)
                {
                    openOne = false;
                    String needLetter = v.getTag(R.id.tag_id).toString();

                    Boolean found = false;
                    for(Button btnlocal:buttonsChars)
                    {
                        if(btnlocal.getVisibility() == View.VISIBLE)
                        {
                            if(btnlocal.getText().equals(needLetter))
                            {
                                found = true;
                                break;
                            }
                        }
                    }

                    if(!found) {
                        for (TextView twlocal : wordChars) {
                            if (twlocal.getText().equals(needLetter)) {
                                undoChar(twlocal);
                                break;
                            }
                        }
                    }

                    // The cell is emptied if it already holds a letter, then the first visible
                    // button with the needed letter flies into it.
                    for(Button btnlocal:buttonsChars)
                    {
                        if(btnlocal.getVisibility() == View.VISIBLE)
                        {
                            if(tw.getText() != "") {
                                undoChar(tw);
                            }

                            if(btnlocal.getText().equals(needLetter))
                            {
                                AnimateBtn(btnlocal, tw);
                                break;
                            }
                        }
                    }
                }
                // A cell showing a letter gives it back to its button.
                if(tw.getText() != "")
                {
                    undoChar(tw);
                    playSound(R.raw.click2);
                }
            }
        });

        // Skipping spaces keeps wordChars aligned with the saved answer string and with the
        // letters GetRandomiseLetters places on buttons.
        if(!letter.equals(" "))
            wordChars.add(tw);
        return  tw;
    }

    /**
     * Builds a weighted, transparent image cell; the word layouts use it to draw the enter mark
     * where a long word wraps.
     */
    private ImageView GenerateImage(int id)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(5, 5, 5, 5);

        ImageView iw = new ImageView(this);
        iw.setLayoutParams(params);
        iw.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iw.setImageResource(id);
        Constant.setBack(this, iw, R.color.trans);

        return iw;
    }

    /**
     * Display-only cell for the result dialog. Every character except a space is shown, spaces are
     * transparent, and the cell is neither clickable nor added to wordChars.
     */
    private TextView GenerateAnswersTextView(String letter)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(5, 5, 5, 5);

        final TextView tw = new TextView(this);
        Constant.setBack(this, tw, R.drawable.textview_back);

        if(!letter.equals("-") && (!letter.equals(" ")))
            tw.setText(letter);
        if(letter.equals("-"))
            tw.setText(letter);
        if(letter.equals(" "))
            tw.setBackgroundColor(Color.TRANSPARENT);


        tw.setTag(R.id.tag_id, letter);
        tw.setLayoutParams(params);

        return  tw;
    }

    /**
     * Plays nothing when sound is turned off or when no player is returned for the resource.
     */
    private void playSound(Integer id)
    {
        if(!Constant.GetSounded(this)) return;

        android.media.MediaPlayer mp = Constant.getMp(this, id);

        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Returns 14 shuffled letters: the word's own letters, skipping spaces and hyphens and keeping
     * repeats, plus distinct filler letters from abc that are not already present. For "PARIS", 9
     * fillers are added. The word must have at most 14 such letters, and abc must hold enough
     * letters outside the word, or the filler loop cannot finish.
     */
    private String[] GetRandomiseLetters(String word, String[] abc)
    {
        Random rand = new Random();

        String[] letters = new String[14];

        int count = 0;

        for (int i = 0; i < word.length(); i++) {
            char cr = word.charAt(i);
            if(cr != ' ' && cr != '-') {
                letters[count] = String.valueOf(cr);
                count++;
            }
        }

        while(count < 14)
        {
            int r = rand.nextInt(abc.length);
            if(!Arrays.asList(letters).contains(abc[r]))
            {
                letters[count] = abc[r];
                count++;
            }
        }

        String[] result = new String[14];

        ArrayList<Integer> usedIds = new ArrayList<Integer>();
        Integer cnt = 0;

        // Shuffles by drawing random indices into letters until all 14 have been used once,
        // copying each into the next slot of result.
        while(usedIds.size() < 14)
        {
            int r = rand.nextInt(letters.length);
            if(!usedIds.contains(r)){
                usedIds.add(r);

                result[cnt] = letters[r];
                cnt++;
            }
        }
        return result;
    }

    /**
     * Builds the answer rows, a divider strip and the two-row keyboard, then fades them in. A
     * 15-character word is accepted only with a space at index 7, meaning two words of up to 7
     * letters. Any other word longer than 14 returns before any views are built.
     */
    private void GenerateWordLetters(String word, Constant.Languages language, int layout, String letters)
    {
        if(word.length() == 15){
            if(word.indexOf(' ') != 7)
                return;
        }
        else if(word.length() > 14)
            return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        paramsRow.height = 0;

        LinearLayout.LayoutParams linesRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, .1f);
        paramsRow.height = 0;

        LinearLayout.LayoutParams params_txt = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params_txt.setMargins(1, 1, 1, 1);
        params_txt.width = 0;

        // Root weights add up to 2.1: the answer area takes 1, the divider strip 0.1 and the
        // keyboard 1.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(params);
        linearLayout.setWeightSum(2.1f);
        linearLayout.setClipChildren(false);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linesLayout = new LinearLayout(this);
        linesLayout.setLayoutParams(linesRow);
        linesLayout.setWeightSum(2f);
        linesLayout.setGravity(Gravity.CENTER_VERTICAL);
        linesLayout.setOrientation(LinearLayout.VERTICAL);
        Constant.setBack(this, linesLayout, R.drawable.lines);
        linesLayout.setClipChildren(false);

        LinearLayout linear1 = new LinearLayout(this);
        linear1.setLayoutParams(paramsRow);
        linear1.setWeightSum(2.0f);
        linear1.setClipChildren(false);
        linear1.setGravity(Gravity.CENTER_VERTICAL);
        linear1.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linear2 = new LinearLayout(this);
        linear2.setLayoutParams(paramsRow);
        linear2.setClipChildren(false);
        linear2.setWeightSum(2.0f);
        linear2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linear3 = new LinearLayout(this);
        linear3.setLayoutParams(params);
        linear3.setClipChildren(false);
        linear3.setWeightSum(7.0f);
        linear3.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout linear4 = new LinearLayout(this);
        linear4.setLayoutParams(params);
        linear4.setClipChildren(false);
        linear4.setWeightSum(7.0f);
        linear4.setOrientation(LinearLayout.HORIZONTAL);

        linear2.addView(linear3);
        linear2.addView(linear4);

        String[] abc = Constant.GetLetters(language);

        // A restored letter string fills the array one character per entry; an empty string means
        // a new shuffle.
        String[] letterString = new String[14];

        if(letters.equals(""))
            letterString = GetRandomiseLetters(word, abc);
        else{
            for (int i = 0; i < letters.length(); i++) {
                letterString[i] = String.valueOf(letters.charAt(i));
            }
        }

        // Buttons 0 to 6 go in the top keyboard row and the rest in the bottom row.
        for(int i=0; i<letterString.length; i++)
        {
            Button btnChar = GenerateLetterBtn(letterString[i]);

            if(i<7)
                linear3.addView(btnChar);
            else
                linear4.addView(btnChar);
        }

        // The delimiter is '-' if the word has one, else ' ' if it has a space, else '0' for none.
        int delim = ' ';
        if(word.contains(" "))
            delim = ' ';
        else
            delim = '0';

        if(word.contains("-"))
            delim = '-';

        // The word is broken at the delimiter only when both parts have at most 7 characters. "NEW
        // YORK" splits at index 3 into 3 and 4 characters, so it breaks; a 3-letter word followed
        // by a 9-letter one does not.
        Boolean moveToTheNewLine = false;
        if(delim != '0')
        {
            int pos = word.indexOf(delim);
            int sec_word = word.substring(pos+1).length();
            int first_word = word.substring(0, pos).length();
            if(sec_word<=7 && first_word <=7)
            {
                moveToTheNewLine = true;
            }
        }

        LinearLayout linear_word = new LinearLayout(this);
        linear_word.setLayoutParams(paramsRow);
        linear_word.setClipChildren(false);
        linear_word.setWeightSum(8.0f);
        linear_word.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linear_word.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout linear_word2 = new LinearLayout(this);
        linear_word2.setLayoutParams(paramsRow);
        linear_word2.setClipChildren(false);
        linear_word2.setWeightSum(8.0f);
        linear_word2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linear_word2.setOrientation(LinearLayout.HORIZONTAL);

        // Characters go to the first row until a break applies, then to the second. In "NEW YORK"
        // the space at index 3 is dropped and YORK fills row two. With no break, as in
        // "BARCELONA", indices 0 to 6 fill row one, an enter image is added at index 7, and "NA"
        // fills row two.
        Boolean firstWord = true;
        Boolean split = true;
        Integer countBackSpace = 0;
        for(int i=0; i<word.length(); i++)
        {
            TextView tw = GenerateTextView(Character.toString(word.charAt(i)));

            if(firstWord)
            {
                if(i > 6)
                {
                    firstWord = false;
                    split = false;

                    if(word.charAt(i) != ' ')
                    {
                        linear_word.addView(GenerateImage(R.drawable.enter));
                    }
                }
            }

            if(split)
            {
                if((word.charAt(i) == ' ')
                        || (word.charAt(i) == '-') || (i > 6))
                {
                    if(moveToTheNewLine)
                    {
                        if(word.charAt(i) != ' ') {
                            linear_word.addView(tw);
                        }
                        else{
                            if(countBackSpace > 0){
                                Constant.setBack(this, tw, R.color.trans);
                                linear_word.addView(tw);
                            }
                            else
                                countBackSpace++;
                        }
                        firstWord = false;
                        split = false;
                    }
                    else
                    {
                        linear_word.addView(tw);
                    }
                }
                else
                {
                    linear_word.addView(tw);
                }
            }
            else
            {
                // In the second row, spaces become transparent gaps, except the one at index 7,
                // which is dropped because it falls right at the wrap point.
                if(word.charAt(i) != ' ')
                {
                    linear_word2.addView(tw);
                }
                else
                {
                    if(i != 7) {
                        Constant.setBack(this, tw, R.color.trans);
                        linear_word2.addView(tw);
                    }
                }
            }
        }

        linear1.addView(linear_word);
        // The second row is attached only when something could have gone into it, meaning the word
        // is longer than 7 or is broken at a delimiter.
        if(word.length() > 7 || moveToTheNewLine)
        {
            linear1.addView(linear_word2);
        }
        linearLayout.addView(linear1);

        linearLayout.addView(linesLayout);

        linearLayout.addView(linear2);

        // If the frame is missing, nothing is shown, but wordChars and buttonsChars are still
        // filled.
        final FrameLayout frame = (FrameLayout) findViewById(layout);
        if(frame != null) {
            frame.addView(linearLayout);
        }

        AnimateTextView();
    }

    /**
     * Restarts a single 15-second idle countdown. Taps on letters and cells call this, so the hint
     * appears only after 15 s without play, and it fires once until the next tap.
     */
    private void startTimer(){
        stopTimer();
        if(timer != null)
            timer.cancel();

        timer = new CountDownTimer(15000, 1000){
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                playSound(R.raw.use_lifeline);

                int coins = Constant.GetCoins(GameActivity.this);
                ImageButton btn = (ImageButton) findViewById(R.id.skip_btn);
                ImageButton btnRemove = (ImageButton) findViewById(R.id.remove_btn);
                ImageButton btnOpen = (ImageButton) findViewById(R.id.open_btn);
                ImageButton btnAdd = (ImageButton) findViewById(R.id.add_btn);

                // Shakes the dearest lifeline the player can afford: skip (10), then remove (7),
                // then open (5), otherwise the add-coins button. With 8 coins the remove button
                // shakes.
                if(coins >= skipCost && btn != null)
                    StartShake(btn, 0);
                else if(coins >= removeCost && btnRemove != null)
                    StartShake(btnRemove, 0);
                else if(coins >= openCost && btnOpen != null)
                    StartShake(btnOpen, 0);
                else if(btnAdd != null)
                    StartShake(btnAdd, 0);
            }
        }.start();
    }

    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Lays out the full answer for the result dialog using the same row-splitting rules as
     * GenerateWordLetters, but with display-only cells and no enter image. The weight sum grows to
     * 2 when a second row is added.
     */
    private LinearLayout GenerateAnswer(String word)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 75, 1f);
        paramsRow.height = 0;

        LinearLayout.LayoutParams params_txt = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params_txt.setMargins(1, 1, 1, 1);
        params_txt.width = 0;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(params);
        linearLayout.setWeightSum(1.0f);
        linearLayout.setClipChildren(false);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        int delim = ' ';
        if(word.contains(" "))
            delim = ' ';
        else
            delim = '0';

        if(word.contains("-"))
            delim = '-';

        Boolean moveToTheNewLine = false;
        if(delim != '0')
        {
            int pos = word.indexOf(delim);
            int sec_word = word.substring(pos+1).length();
            int first_word = word.substring(0, pos).length();
            if(sec_word<=7 && first_word <=7)
            {
                moveToTheNewLine = true;
            }
        }

        LinearLayout linear_word = new LinearLayout(this);
        linear_word.setLayoutParams(paramsRow);
        linear_word.setClipChildren(false);
        linear_word.setWeightSum(8.0f);
        linear_word.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linear_word.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout linear_word2 = new LinearLayout(this);
        linear_word2.setLayoutParams(paramsRow);
        linear_word2.setClipChildren(false);
        linear_word2.setWeightSum(8.0f);
        linear_word2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linear_word2.setOrientation(LinearLayout.HORIZONTAL);

        Boolean firstWord = true;
        Boolean split = true;

        Integer countBackSpace = 0;
        for(int i=0; i<word.length(); i++)
        {
            TextView tw = GenerateAnswersTextView(Character.toString(word.charAt(i)));

            if(firstWord)
            {
                if(i > 6)
                {
                    firstWord = false;
                    split = false;
                }
            }

            if(split)
            {
                if((word.charAt(i) == ' ')
                        || (word.charAt(i) == '-') || (i > 6))
                {
                    if(moveToTheNewLine)
                    {
                        if(word.charAt(i) != ' ') {
                            linear_word.addView(tw);
                        }
                        else{
                            if(countBackSpace > 0){
                                Constant.setBack(this, tw, R.color.trans);
                                linear_word.addView(tw);
                            }
                            else
                                countBackSpace++;
                        }
                        firstWord = false;
                        split = false;
                    }
                    else
                    {
                        linear_word.addView(tw);
                    }
                }
                else
                {
                    linear_word.addView(tw);
                }
            }
            else
            {
                if(word.charAt(i) != ' ')
                {
                    linear_word2.addView(tw);
                }
                else
                {
                    if(i != 7) {
                        Constant.setBack(this, tw, R.color.trans);
                        linear_word2.addView(tw);
                    }
                }
            }
        }

        linearLayout.addView(linear_word);
        if(word.length() > 7 || moveToTheNewLine)
        {
            linearLayout.setWeightSum(2f);
            linearLayout.addView(linear_word2);
        }

        return linearLayout;
    }

    /**
     * Makes one keyboard button and registers it in buttonsChars, so creation order sets its
     * index.
     */
    private Button GenerateLetterBtn(String letter)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(3, 3, 3, 3);

        Button btn = new Button(this);

        Constant.setBack(this, btn, R.drawable.states_btn);
        btn.setText(letter);
        btn.setLayoutParams(params);
        btn.setTextColor(Color.BLACK);
        btn.setShadowLayer(0, 1, 1, Color.BLACK);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Taps on the same button less than 500 ms apart are ignored. The time is recorded
                // before the check, so ignored taps also count: taps at 1000, 1300 and 1700 ms are
                // all ignored after the first.
                Long prevClickTime = lastClickMap.get(view);
                long currTime = SystemClock.uptimeMillis();
                lastClickMap.put(view, currTime);

                if (prevClickTime != null)
                {
                    long diff = currTime - prevClickTime;

                    if (diff < minimumInterval)
                    {
                        return;
                    }
                }

                if(openOne)
                {
                    return;
                }

                final Button button = (Button)view;

                playSound(R.raw.click1);
                startTimer();

                // Check mode, used once. If some empty cell expects this letter, the letter goes
                // there. If the letter belongs only to filled cells, the first such cell is
                // cleared and then filled. If the word lacks the letter entirely, the button is
                // hidden.
                if(checkBtn)
                {
                    checkBtn = false;
                    String needLetter = button.getText().toString();

                    Boolean found = false;
                    for (TextView twlocal : wordChars) {
                        if (twlocal.getText().equals("")) {
                            String tag = (String) twlocal.getTag(R.id.tag_id);
                            if (tag.equals(needLetter)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    if(!found) {
                        for (TextView tw : wordChars) {
                            String tag = (String) tw.getTag(R.id.tag_id);
                            if (tag.equals(needLetter)) {
                                undoChar(tw);
                                found = true;
                                break;
                            }
                        }
                    }
                    if(!found) {
                        button.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        for (TextView tw : wordChars) {
                            if (tw.getText().equals("")) {
                                String tag = (String) tw.getTag(R.id.tag_id);

                                if (tag.equals(needLetter)) {
                                    AnimateBtn(button, tw);
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Normal tap: the letter goes to the first empty cell that is enabled. Cells
                    // awaiting an incoming letter, or locked after a correct answer, are skipped.
                    for (TextView tw : wordChars) {
                        if (tw.getText().equals("") && tw.isEnabled()) {
                            AnimateBtn(button, tw);
                            break;
                        }
                    }
                }
            }
        });
        buttonsChars.add(btn);
        return btn;
    }

    /**
     * Each end increments charCountAnimated, and the end that brings the count to the number of
     * cells starts the next question.
     */
    private void StartShakeVertical(View view, long offset)
    {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_vertical);
        shake.setStartOffset(offset);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                charCountAnimated++;
                if (charCountAnimated == wordChars.size())
                {
                    FinishIt();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(shake);
    }

    private void FinishIt()
    {
        stopTimer();
        LoadNextGame();
    }

    private final long minimumInterval = 500;
    /**
     * Weak keys let the buttons be garbage-collected without this map keeping them alive.
     */
    private Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();

    public void CheckButtonLifeline(View view)
    {
        AskLifeline(Constant.Lifelines.CheckOne);
    }

    /**
     * Charges checkCost and marks the check as pending. Each visible button spins in a loop that
     * restarts the same animation on end while checkBtn is true; once a button tap clears the
     * flag, the next cycle end plays rotate_end instead.
     */
    public void CheckButtonLifelineBtn()
    {
        Constant.SetLifelinesUsed(this, 1);
        changeCoins(-1*checkCost);

        withoutLifeline = false;
        checkBtn = true;
        for(int j=0; j<buttonsChars.size(); j++)
        {
            final Button btn = buttonsChars.get(j);
            Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(checkBtn)
                    {
                        if(btn.getVisibility() == View.VISIBLE)
                            btn.startAnimation(animation);
                    }
                    else
                    {
                        if(btn.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
                            btn.startAnimation(anim);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if(btn.getVisibility() == View.VISIBLE)
                btn.startAnimation(anim);
        }
    }

    public void OpenOneLetter(View view)
    {
        AskLifeline(Constant.Lifelines.OpenOne);
    }


    /**
     * Charges openCost and marks open-one as pending. Every cell, hyphen cells included, spins in
     * a loop until a cell tap clears openOne, then plays rotate_end. Tapping a hyphen cell leaves
     * the flag set.
     */
    public void OpenOneLetterBtn() {
        changeCoins(-1*openCost);
        Constant.SetLifelinesUsed(this, 1);

        openOne = true;
        withoutLifeline = false;
        for(int j=0; j<wordChars.size(); j++)
        {
            final TextView word = wordChars.get(j);
            Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (openOne) {
                        word.startAnimation(animation);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
                        word.startAnimation(anim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            word.startAnimation(anim);
        }
    }
}
