/*
 * Runs a three-step quiz in an AlertDialog that checks the user knows their phrase words. Each
 * step shows a word's 1-based position and four buttons: one holds that word and three hold random
 * words from the Persian or English list. start stores the activity, callbacks and words.
 * showDialog then inflates the layout, and initViews binds the views and asks the first question.
 * After that, showNextQuestion, checkAnswer and a Handler's delayed runnables alternate until
 * three answers in a row are right. A wrong answer sets the count back to zero, and reaching three
 * dismisses the dialog and calls onOk.
 */
package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wallet.MnemonicCheckListener;

import io.calrerex.messenger.R;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nb.Language;
import callbacks.PhraseViewCallback;

public class MnemonicCheckDialog {


    /**
     * Receives onOk after the third correct answer in a row, and onClosed from the dismiss
     * listener.
     */
    private MnemonicCheckListener listener;
    private AlertDialog dialog;
    /**
     * Called when the show-mnemonics button is tapped, so the user can look at the phrase again.
     */
    private PhraseViewCallback phraseListener;
    /**
     * The phrase being checked; a picked index i is shown to the user as position i + 1.
     */
    private List<String> words;
    private Activity activity;
    private Button optionButton1 = null ;
    private Button optionButton2 = null ;
    private Button optionButton3 = null ;
    private Button optionButton4 = null ;
    private Button showMnemonicsButton = null;
    /**
     * Created in start on the calling thread's Looper, so the delayed answer steps run on that
     * thread; closeDialog empties its queue.
     */
    private Handler handler;
    private TextView wordNumberText = null;
    private ImageView questionImage = null;
    private TextView answerText = null ;

    /**
     * Counts consecutive correct answers in the current round, from 0 to 3. It selects the
     * progress look and which remembered index a new pick fills.
     */
    private int correctCount = 0 ;
    /**
     * Set by checkAnswer and cleared by showNextQuestion, so taps during the 1.2 s or 2 s feedback
     * delay are ignored.
     */
    private boolean answerPending = false;
    // 100 marks an index that has not been asked yet in the current round
    private int firstChoiceIndex = 100;
    private int secondChoiceIndex = 100;
    private int thirdChoiceIndex = 100;
    private View dialogView = null;
    Random random = new Random();
    public SharedPreferencesHandler preferencesHandler = new SharedPreferencesHandler(null);

    /**
     * The progress indicator: three step circles, each with a number text and a check image, and
     * two connectors between them.
     */
    private RelativeLayout rlOne,rlTwo,rlThree;
    private ImageView imgOne,imgTwo,imgThree;
    private TextView tvOne,tvTwo,tvThree;
    private View viewOne,viewTwo;

    /**
     * The shared object handed out by getInstance; the dismiss listener sets it back to null.
     */
    public static MnemonicCheckDialog instance;
    private MnemonicCheckDialog() {

    }






    /**
     * Draws the progress for correctCount. Passed steps show the check image, and the current step
     * is filled with its number in white. Later steps keep a border and a grey number, and a
     * connector turns blue once the step before it is passed. A count of 3 matches no case and
     * leaves the views as they were.
     */
    private void refreshProgressViews() {

        switch (correctCount) {
            case 0:
                rlOne.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvOne.setVisibility(View.VISIBLE);
                tvOne.setTextColor(activity.getResources().getColor(R.color.white));
                imgOne.setVisibility(View.GONE);
                viewOne.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_grey));
                rlTwo.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_border_blue));
                tvTwo.setVisibility(View.VISIBLE);
                tvTwo.setTextColor(activity.getResources().getColor(R.color.light_blue_grey));
                imgTwo.setVisibility(View.GONE);
                viewTwo.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_grey));
                rlThree.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_border_blue));
                tvThree.setVisibility(View.VISIBLE);
                tvThree.setTextColor(activity.getResources().getColor(R.color.light_blue_grey));
                imgThree.setVisibility(View.GONE);
                break;
            case 1:
                rlOne.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvOne.setVisibility(View.GONE);
                imgOne.setVisibility(View.VISIBLE);
                viewOne.setBackgroundColor(activity.getResources().getColor(R.color.blue_effect));
                rlTwo.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvTwo.setVisibility(View.VISIBLE);
                tvTwo.setTextColor(activity.getResources().getColor(R.color.white));
                imgTwo.setVisibility(View.GONE);
                viewTwo.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_grey));
                rlThree.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_border_blue));
                tvThree.setVisibility(View.VISIBLE);
                tvThree.setTextColor(activity.getResources().getColor(R.color.light_blue_grey));
                imgThree.setVisibility(View.GONE);
                break;
            case 2:
                rlOne.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvOne.setVisibility(View.GONE);
                imgOne.setVisibility(View.VISIBLE);
                viewOne.setBackgroundColor(activity.getResources().getColor(R.color.blue_effect));
                rlTwo.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvTwo.setVisibility(View.GONE);
                imgTwo.setVisibility(View.VISIBLE);
                viewTwo.setBackgroundColor(activity.getResources().getColor(R.color.blue_effect));
                rlThree.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle_blue_accepted_answer));
                tvThree.setVisibility(View.VISIBLE);
                tvThree.setTextColor(activity.getResources().getColor(R.color.white));
                imgThree.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Marks the tapped button red, hides the show-mnemonics button and shows the wrong-answer
     * text; resetAnswerState undoes each of these.
     */
    private void showWrongAnswer(Button btn) {
        btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_border_corner_red));
        showMnemonicsButton.setVisibility(View.GONE);
        answerText.setVisibility(View.VISIBLE);
        questionImage.setBackground(activity.getResources().getDrawable(R.drawable.ic_wrong_question));
        answerText.setTextColor(activity.getResources().getColor(R.color.red));
        answerText.setText(R.string.wrong_answer_);
    }

    private void showCorrectAnswer(Button btn) {
        btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_border_corner_green));
        showMnemonicsButton.setVisibility(View.GONE);
        answerText.setVisibility(View.VISIBLE);
        questionImage.setBackground(activity.getResources().getDrawable(R.drawable.ic_correct_question));
        answerText.setTextColor(activity.getResources().getColor(R.color.green));
        answerText.setText(R.string.you_choose_correct_answer);
    }

    /**
     * Restores the tapped button's normal background if one is given, along with the question icon
     * and the show-mnemonics button, and hides the answer text. showNextQuestion passes null
     * because no button has been tapped yet.
     */
    private void resetAnswerState(Button btn) {
        if (btn != null) {
            btn.setBackground(activity.getResources().getDrawable(R.drawable.ripple_mnemonic));
        }
        questionImage.setBackground(activity.getResources().getDrawable(R.drawable.ic_question));
        showMnemonicsButton.setVisibility(View.VISIBLE);
        answerText.setVisibility(View.GONE);
    }

    /**
     * Creates the instance lazily without locking; later starts reuse it until its dialog is
     * dismissed, replacing the activity, listeners and words.
     */
    public static MnemonicCheckDialog getInstance() {

        if( instance != null)
            return instance;
        instance = new MnemonicCheckDialog();
        return instance;
    }

    // Picks a word index not yet asked in this round and remembers it for the current step
    private int pickNextWordIndex() {

        DebugLog.log("::size : " + words.size());

        int newIndex;
        // Redraws until the index differs from the remembered ones, so each round asks three
        // distinct positions; the loop only ends while words holds an index outside them. Example
        // with 12 words: step 0 draws 4, step 1 must avoid 4 and draws 9, and step 2 must avoid
        // both 4 and 9.
        do {
            newIndex = random.nextInt(words.size());
        } while (newIndex == firstChoiceIndex || newIndex == secondChoiceIndex || newIndex == thirdChoiceIndex);

        // Step 0 writes the new index into all three slots, step 1 fills the last two, and step 2
        // fills only the last, so each pick excludes every earlier step of the round. After a
        // wrong answer resets the count, the draw above still avoids the failed round's indices
        // before step 0 overwrites them.
        switch (correctCount) {
            case 0:
                firstChoiceIndex = secondChoiceIndex = thirdChoiceIndex = newIndex;
                break;
            case 1:
                secondChoiceIndex = thirdChoiceIndex = newIndex;
                break;
            case 2:
                thirdChoiceIndex = newIndex;
                break;
        }

        return newIndex;
    }

    /**
     * Shows the layout in a dialog that back presses and outside taps can't close. The window is
     * transparent, so only the layout's own background is seen. initViews must run after dialog is
     * set, because it attaches the dismiss listener to it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_check_mnemonic, null );
        builder.setView(dialogView);

        builder.create();
        dialog = builder.show();

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }


    private void showNextQuestion() {
        answerPending = false;
        final int i = pickNextWordIndex();
        final String word = words.get(i);
        // The language of the asked word picks the list that the three decoy words come from, so
        // all four choices share a script.
        final boolean isPersian = StringHelper.isPersian(word);
        // The format argument is the 1-based position; for example, index 4 is shown as 5.
        wordNumberText.setText(activity.getString(R.string.MNEMONIC_QUESTION_QUIZ, i + 1 + ""));
        List<String> items = new ArrayList<>();

        if (isPersian) {
            List<String> persianwords = Language.PERSIAN.getWords();
            items.add(persianwords.get(random.nextInt(persianwords.size())));
            items.add(persianwords.get(random.nextInt(persianwords.size())));
            items.add(persianwords.get(random.nextInt(persianwords.size())));
            // The right word goes last, and populateChoices shuffles the order onto the buttons.
            items.add(word);
        } else {
            List<String> pwords = Language.ENGLISH.getWords();
            items.add(pwords.get(random.nextInt(pwords.size())));
            items.add(pwords.get(random.nextInt(pwords.size())));
            items.add(pwords.get(random.nextInt(pwords.size())));
            items.add(word);
        }
        populateChoices(optionButton1, optionButton2, optionButton3, optionButton4, items);
        refreshProgressViews();
        resetAnswerState(null);

        // Each listener captures this step's word, so a button counts as correct when its text
        // equals that word. The new listeners replace the previous step's ones.
        optionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(word, optionButton1.getText().toString(), optionButton1);
            }
        });
        optionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(word, optionButton2.getText().toString(), optionButton2);
            }
        });
        optionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(word, optionButton3.getText().toString(), optionButton3);
            }
        });
        optionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(word, optionButton4.getText().toString(), optionButton4);
            }
        });
    }

    /**
     * Binds the views from dialogView, which showDialog must have inflated, then asks the first
     * question before wiring the remaining listeners.
     */
    public void initViews(){
        wordNumberText = dialogView.findViewById(R.id.tv_wordNumber);
        optionButton1 = dialogView.findViewById(R.id.btn1);
        optionButton2 = dialogView.findViewById(R.id.btn2);
        optionButton3 = dialogView.findViewById(R.id.btn3);
        optionButton4 = dialogView.findViewById(R.id.btn4);
        rlOne = dialogView.findViewById(R.id.rl_one);
        rlTwo = dialogView.findViewById(R.id.rl_two);
        rlThree = dialogView.findViewById(R.id.rl_three);
        imgOne = dialogView.findViewById(R.id.img_one);
        imgTwo = dialogView.findViewById(R.id.img_two);
        imgThree = dialogView.findViewById(R.id.img_three);
        tvOne = dialogView.findViewById(R.id.tv_one);
        tvTwo = dialogView.findViewById(R.id.tv_two);
        tvThree = dialogView.findViewById(R.id.tv_three);
        viewOne = dialogView.findViewById(R.id.view_one);
        viewTwo = dialogView.findViewById(R.id.view_two);
        showMnemonicsButton = dialogView.findViewById(R.id.btn_show_mnemonics);
        questionImage = dialogView.findViewById(R.id.img_question);
        answerText = dialogView.findViewById(R.id.tv_answer);
        showNextQuestion();
        showMnemonicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phraseListener.onViewPhraseClicked();
            }
        });
        // Resets the round so a later start begins at step 0 with no excluded indices, and
        // drops the shared instance.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                correctCount = 0;
                firstChoiceIndex = 100;
                secondChoiceIndex = 100;
                thirdChoiceIndex = 100;
                instance = null;
                listener.onClosed();
            }
        });

    }





    /**
     * Stores the caller's activity, callbacks and words, then shows the dialog. The Handler is
     * built here, so this must be called on a thread with a Looper, normally the UI thread.
     */
    public void start(Activity activity , MnemonicCheckListener listener, PhraseViewCallback phraseListener, List<String> words) {
        this.phraseListener = phraseListener;
        this.listener = listener;
        this.activity = activity;
        this.words = words;
        handler = new Handler();
        showDialog();
    }




    public void checkAnswer(String word, String answer, Button button) {
        if (answerPending)
            return;
        answerPending = true;

        if (word.equals(answer)) {
            correctCount++;

            showCorrectAnswer(button);
            // After 1.2 s the step advances: the third right answer in a row closes the dialog and
            // reports success, and any other count asks the next word.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshProgressViews();
                    resetAnswerState(button);
                    DebugLog.log("counter ::: " + correctCount);
                    if (correctCount == 3) {
                        // Dismissing also fires the dismiss listener, which resets the round and
                        // calls onClosed.
                        dialog.dismiss();
                        listener.onOk();
                    } else
                        showNextQuestion();
                }
            }, 1200);

        } else {
            showWrongAnswer(button);
            // After 2 s the progress is drawn for the old count; then the count drops to 0 and
            // showNextQuestion redraws the first step.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshProgressViews();
                    resetAnswerState(button);
                    correctCount = 0;
                    showNextQuestion();

                }
            }, 2000);
        }
    }

    /**
     * Drops pending feedback runnables so no step fires after the dialog is gone, then resets the
     * round and dismisses. Does nothing if no dialog has been shown.
     */
    public void closeDialog() {
        if (dialog != null) {
            handler.removeCallbacksAndMessages(null);
            correctCount = 0;
            firstChoiceIndex = 100;
            secondChoiceIndex = 100;
            thirdChoiceIndex = 100;
            dialog.dismiss();
        }
    }

    // Places the four items on the buttons in a random order
    public void populateChoices(Button btn1, Button btn2, Button bnt3, Button btn4, List<String> items) {
        // 10 marks a slot that is not yet assigned; draws from 0 to 3 are never 10.
        int firstIndex = 10;
        int secondIndex = 10;
        int thirdIndex = 10;
        int forthIndex = 10;
        // Each draw fills the next empty slot if it differs from the filled ones, and a draw that
        // differs from all three filled slots becomes the fourth and ends the loop. Example: draws
        // 2, 2, 0, 3, 1 give slots 2, 0, 3, 1, so the buttons show items 2, 0, 3 and 1.
        while (true) {
            forthIndex = random.nextInt(4);

            if (firstIndex == 10)
                firstIndex = forthIndex;
            else if (secondIndex == 10 && forthIndex != firstIndex)
                secondIndex = forthIndex;
            else if (
                    thirdIndex == 10 &&
                            (
                                    forthIndex != firstIndex
                                            &&
                                            forthIndex != secondIndex
                            )
            )
                thirdIndex = forthIndex;

            // While the third slot is empty, a draw that passes the first two checks has just been
            // stored there and so fails this one. The loop breaks only once all four slots are
            // set.
            if (
                    forthIndex != firstIndex
                            &&
                            forthIndex != secondIndex
                            &&
                            forthIndex != thirdIndex
            ) {
                // A failure while setting the texts, such as items holding fewer than four
                // entries, is shown as an error toast.
                try {
                    btn1.setText(items.get(firstIndex));
                    btn2.setText(items.get(secondIndex));
                    bnt3.setText(items.get(thirdIndex));
                    btn4.setText(items.get(forthIndex));
                } catch (Exception e) {
                    ToastUtils.INSTANCE.showError(activity, e.getMessage());
                }

                break;
            }
        }


    }

}
