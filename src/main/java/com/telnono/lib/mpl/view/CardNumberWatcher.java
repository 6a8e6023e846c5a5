/*
 * Formats a card number into dash-separated groups of four, like the bank-card watcher, but is
 * tied to a KeyboardView and a container layout instead of a hint. Per edit, onTextChanged reveals
 * the container on the first character, picks the bank icon from the first six digits and calls
 * showDetails when that prefix is in lockedBins. afterTextChanged then rewrites the text with
 * itself detached and moves focus to the keyboard once 19 characters are present. The static
 * PaymentViewConfig.skipFormatting flag disables the rewrite but not the icon or focus logic.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnono.lib.mpl.view.customView.KeyboardView;

import java.util.HashMap;
import java.util.List;

import resources.BankIcons;

public final class CardNumberWatcher implements TextWatcher {

    private AutoCompleteTextView cardInput;
    private String lastEditedText;
    private String previousText;
    private boolean formatPending;
    private boolean separatorAdded;
    private boolean endInserted;
    private boolean separatorDeleted;
    private ImageView bankIcon;
    private HashMap<String, Integer> bankIconMap = new HashMap<String, Integer>();
    /**
     * Compared with contains against the typed prefix, so entries must be exact six-digit strings
     * without dashes.
     */
    private List<String> lockedBins;
    /**
     * When true, shrinking below seven characters leaves the keyboard details shown.
     */
    private boolean keepKeyboard;
    private KeyboardView keyboard;
    private LinearLayout container;

    /**
     * container is dereferenced in onTextChanged, so layout must not be null.
     */
    public CardNumberWatcher(AutoCompleteTextView cardInput, ImageView bankIcon, boolean keep, List<String> bins, KeyboardView keyboard, LinearLayout layout) {

        this.cardInput = cardInput;
        this.formatPending = false;
        this.separatorAdded = false;
        this.endInserted = false;
        this.separatorDeleted = false;
        this.bankIcon = bankIcon;
        this.keepKeyboard = keep;
        this.lockedBins = bins;
        this.keyboard = keyboard;

        bankIconMap.put("603799", BankIcons.icon603799);
        bankIconMap.put("589210", BankIcons.icon589210);
        bankIconMap.put("627648", BankIcons.icon627648);
        bankIconMap.put("207177", BankIcons.icon627648);
        bankIconMap.put("627961", BankIcons.icon627961);
        bankIconMap.put("603770", BankIcons.icon603770);
        bankIconMap.put("639217", BankIcons.icon603770);
        bankIconMap.put("628023", BankIcons.icon628023);
        bankIconMap.put("627760", BankIcons.icon627760);
        bankIconMap.put("502908", BankIcons.icon502908);
        bankIconMap.put("627412", BankIcons.icon627412);
        bankIconMap.put("622106", BankIcons.icon622106);
        bankIconMap.put("627884", BankIcons.icon622106);
        bankIconMap.put("639194", BankIcons.icon622106);
        bankIconMap.put("639347", BankIcons.icon639347);
        bankIconMap.put("502229", BankIcons.icon639347);
        bankIconMap.put("627488", BankIcons.icon627488);
        bankIconMap.put("502910", BankIcons.icon627488);
        bankIconMap.put("621986", BankIcons.icon621986);
        bankIconMap.put("639346", BankIcons.icon639346);
        bankIconMap.put("639607", BankIcons.icon639607);
        bankIconMap.put("636214", BankIcons.icon636214);
        bankIconMap.put("502806", BankIcons.icon502806);
        bankIconMap.put("504706", BankIcons.icon502806);
        bankIconMap.put("502938", BankIcons.icon502938);
        bankIconMap.put("603769", BankIcons.icon603769);
        bankIconMap.put("610433", BankIcons.icon610433);
        bankIconMap.put("991975", BankIcons.icon610433);
        bankIconMap.put("627353", BankIcons.icon627353);
        bankIconMap.put("589463", BankIcons.icon589463);
        bankIconMap.put("627381", BankIcons.icon627381);
        bankIconMap.put("505785", BankIcons.icon505785);
        bankIconMap.put("585983", BankIcons.icon627353);
        bankIconMap.put("636949", BankIcons.icon636949);
        bankIconMap.put("505416", BankIcons.icon505416);
        bankIconMap.put("606373", BankIcons.icon606373);
        bankIconMap.put("628157", BankIcons.icon628157);
        bankIconMap.put("505801", BankIcons.icon505801);
        bankIconMap.put("639370", BankIcons.icon639370);
        bankIconMap.put("639599", BankIcons.icon639599);
        bankIconMap.put("170019", BankIcons.icon603799);
        bankIconMap.put("502937", BankIcons.icon502938);
        bankIconMap.put("504172", BankIcons.icon504172);
        bankIconMap.put("505809", BankIcons.icon505809);
        bankIconMap.put("606256", BankIcons.icon606256);
        bankIconMap.put("672041", BankIcons.icon621986);
        container = layout;

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {

            // A static flag, shared by every instance of this watcher.
            if(!PaymentViewConfig.skipFormatting) {

                // Detached so that the setText below does not call this watcher again and loop
                // forever.
                cardInput.removeTextChangedListener(this);

                String text = s.toString();

                // Stripping dashes first makes regrouping independent of where the edit happened;
                // "1234-56789" becomes "1234-5678-9".
                text = text.replaceAll("-", "");


                // Sixteen digits give "1234-5678-9012-3456", 19 characters; further digits stay in
                // the last group.
                if (text.length() > 12) {
                    text = text.substring(0, 4) + "-"
                            + text.substring(4, 8) + "-"
                            + text.substring(8, 12) + "-"
                            + text.substring(12);
                } else if (text.length() > 8) {
                    text = text.substring(0, 4) + "-"
                            + text.substring(4, 8) + "-"
                            + text.substring(8);
                } else if (text.length() > 4) {
                    text = text.substring(0, 4) + "-"
                            + text.substring(4);
                }
                cardInput.setText(text);
                // setText moves the cursor, so it is put back at the end.
                cardInput.setSelection(cardInput.getText().length());

                cardInput.addTextChangedListener(this);
            }

        } catch (NumberFormatException ex) {
            cardInput.addTextChangedListener(this);
        }

        // Focus goes to the keyboard view, and this is checked even when formatting is skipped.
        if(cardInput.getText().length() == 19){
            keyboard.requestFocus();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Record the text before the change, but account for excessively long
        // numbers.
        if(start >= 19) {
            previousText = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only reaching exactly one character shows the container; nothing in this watcher hides
        // it again.
        if(cardInput.getText().toString().length() == 1){
            container.setVisibility(View.VISIBLE);

        }

        // Seven formatted characters such as "1234-56" are the first to hold six digits.
        if(cardInput.getText().toString().length() >= 7){

            bankIcon.setVisibility(View.VISIBLE);

            // showDetails is called again on every edit while the prefix stays in lockedBins.
            if(lockedBins.contains(cardInput.getText().toString().replace("-","").substring(0,6))){
                keyboard.showDetails();
            }

            try {

                // For an unknown prefix get returns null, and unboxing it throws
                // NullPointerException, which the catch turns into the default icon.
                bankIcon.setImageResource(bankIconMap.get(cardInput.getText().toString().replace("-", "").substring(0, 6)));

            } catch (Exception ex){
                bankIcon.setImageResource(BankIcons.iconDefault);
            }

        } else if(cardInput.getText().toString().length() < 7){

            bankIcon.setVisibility(View.INVISIBLE);

            // hideDetails is called on every edit below seven characters unless keepKeyboard was
            // set.
            if(!keepKeyboard)
                keyboard.hideDetails();

        }

        // Record the text as it is now.
        if(before < count) {
            // For insertions, start 3, 8 or 13 is the last digit of a group, just before a dash;
            // start 19 or more is past full length.
            if(start == 3 || start == 8 || start == 13) {
                lastEditedText = s.toString();
                separatorAdded = true;
            } else if(start >= 19) {
                lastEditedText = s.toString();
                endInserted = true;
            }
        } else {
            // For deletions, 4, 9 and 14 are where dashes sit in the formatted text.
            if(start == 4 || start == 9 || start == 14) {
                lastEditedText = s.toString();
                separatorDeleted = true;
            }
        }

    }

}
