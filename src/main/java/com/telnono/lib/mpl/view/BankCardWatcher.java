/*
 * Formats a card number field into dash-separated groups of four and drives the UI around it: a
 * bank icon chosen from the first six digits, an optional hint shown when those digits are missing
 * from the supplied map, and a focus jump once 19 characters are present. Android calls
 * beforeTextChanged, onTextChanged and afterTextChanged in that order for each edit, so the icon
 * and hint update from the edit as typed, before afterTextChanged rewrites the text. The rewrite
 * runs with this watcher detached, so the reformatting setText does not re-enter these callbacks.
 * Whether formatting runs depends on static flags in PaymentDialog and on whether a hint layout
 * was passed.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import resources.BankIcons;

public final class BankCardWatcher implements TextWatcher {

    private AutoCompleteTextView cardInput;
    private String lastEditedText;
    private String previousText;
    private boolean formatPending;
    private boolean separatorAdded;
    private boolean endInserted;
    private boolean separatorDeleted;
    private ImageView bankIcon;
    private TextView nextField;
    private LinearLayout unknownBinHint;
    /**
     * Six-digit prefixes mapped to drawable ids from BankIcons; several prefixes share one icon.
     * Filled once in the constructor and only read afterwards.
     */
    private HashMap<String, Integer> bankIconMap = new HashMap<String, Integer>();
    /**
     * Prefixes the caller recognises; onTextChanged shows the hint only when get returns null, so
     * a key mapped to false still counts as known.
     */
    private HashMap<String, Boolean> knownBins;

    /**
     * ll may be null: a null hint layout turns the hint off and makes afterTextChanged consult
     * destFromSaved instead of sourceFromSaved.
     */
    public BankCardWatcher(AutoCompleteTextView cardInput, ImageView bankIcon, HashMap<String, Boolean> bins, LinearLayout ll, TextView next) {

        this.cardInput = cardInput;
        formatPending = false;
        separatorAdded = false;
        endInserted = false;
        separatorDeleted = false;
        this.bankIcon = bankIcon;
        knownBins = bins;
        unknownBinHint = ll;
        nextField = next;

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

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // With a hint layout, formatting is skipped while PaymentDialog.sourceFromSaved is
            // true; without one, while destFromSaved is true. Skipping leaves the text exactly as
            // entered.
            if((unknownBinHint != null && !PaymentDialog.sourceFromSaved) || (unknownBinHint == null && !PaymentDialog.destFromSaved)) {
                // Detached so that the setText below does not call this watcher again and loop
                // forever.
                cardInput.removeTextChangedListener(this);
                String text = s.toString();
                // Stripping dashes first makes the result independent of where the edit happened;
                // for example "1234-56789" becomes "123456789" and then "1234-5678-9".
                text = text.replaceAll("-", "");
                // Sixteen digits give "1234-5678-9012-3456", 19 characters; digits past the
                // sixteenth stay in the last group instead of starting a fifth.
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

        // Checked whether or not formatting ran; 19 is sixteen digits plus three dashes.
        if(cardInput.getText().length() == 19){
            nextField.requestFocus();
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

        // Seven characters is the first length at which formatted text such as "1234-56" yields
        // six digits once the dash is removed.
        if(cardInput.getText().toString().length() >= 7){
            bankIcon.setVisibility(View.VISIBLE);

            if(unknownBinHint != null) {
                try {
                    // parseInt throws for a prefix with a non-digit, and the empty catch swallows
                    // it, so no hint appears for such input.
                    Integer.parseInt(cardInput.getText().toString().replace("-", "").substring(0, 6));
                    if (knownBins.get(cardInput.getText().toString().replace("-", "").substring(0, 6)) == null) {
                        unknownBinHint.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex){
                }
            }

            try {

                // For an unknown prefix get returns null, and unboxing it for setImageResource
                // throws NullPointerException, which the catch turns into the default icon.
                bankIcon.setImageResource(bankIconMap.get(cardInput.getText().toString().replace("-", "").substring(0, 6)));

            } catch (Exception ex){
                bankIcon.setImageResource(BankIcons.iconDefault);
            }

        } else if(cardInput.getText().toString().length() < 7){
            // The hint is only ever made visible above, so dropping below seven characters is what
            // clears it again.
            bankIcon.setVisibility(View.INVISIBLE);
            if(unknownBinHint != null) {
                unknownBinHint.setVisibility(View.GONE);
            }
        }

        // Record the text as it is now.
        if(before < count) {
            // For insertions, start 3, 8 or 13 is the last digit of a four-digit group, just
            // before a dash goes in; start 19 or more is past full length.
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
