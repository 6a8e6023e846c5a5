/*
 * Collects a CVV2 value through the layout's own digit keypad instead of the system keyboard.
 * onCreate binds the views, sets the field's display transformation, keeps the soft keyboard
 * hidden and attaches one listener object per key; those listeners share the cvv string, cvvInput
 * and clearIcon fields with this dialog, edit cvv and write it back into the field. The done key
 * hands the trimmed cvv to the Cvv2Callback and dismisses, while the back area or back key closes
 * without calling it.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Helper.MaskingTransformationMethod;
import ir.draritra.paymentmodule.R;

public final class Cvv2Dialog extends Dialog {

    /**
     * Receives the trimmed entered value when the done key is pressed.
     */
    public interface Cvv2Callback {
        void onSubmit(String status);
    }

    public Activity activity;
    LinearLayout backLayout, keyboardLayout;
    TextView titleText;
    EditText cvvInput;
    Button zeroKey, oneKey, twoKey, threeKey, fourKey, fiveKey, sixKey, sevenKey, eightKey, nineKey;
    ImageButton backSpaceKey, doneKey;
    ImageView clearIcon;
    /**
     * Working value shared with the key listeners; the field only displays it, so this, not the
     * field's text, is what gets submitted.
     */
    String cvv;
    Cvv2Callback listener;

    /**
     * cvv must be non-null, as onCreate calls cvv.length(); cb must be non-null before the done
     * key is used. A starting value of four or more characters blocks every digit key until it is
     * backspaced below four.
     */
    public Cvv2Dialog(Activity activity, String cvv, Cvv2Callback cb) {
        super(activity);
        this.activity = activity;
        this.cvv = cvv;
        this.listener = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inputcvv2_sadadpay);

        // Full width but only as tall as its content, over a translucent backdrop.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        // Back press and outside touches dismiss without invoking the callback.
        setCancelable(true);

        backLayout = (LinearLayout) findViewById(R.id.ll_dialog_back);
        clearIcon = (ImageView) findViewById(R.id.iv_dialogcvv2_clear);

        titleText = (TextView) findViewById(R.id.tv_dialogcvv2_title);
        titleText.setTypeface(FontHelper.getTextTypeface(activity));

        cvvInput = (EditText) findViewById(R.id.et_dialogcvv2_cvv2);
        cvvInput.setTypeface(FontHelper.getTextTypeface(activity));
        // A TransformationMethod changes only what is displayed; the text and cvv keep the real
        // characters.
        cvvInput.setTransformationMethod(new MaskingTransformationMethod());
        // setShowSoftInputOnFocus exists only from API 21, so older devices rely on the focus and
        // touch listeners below to hide the keyboard.
        if (Build.VERSION.SDK_INT >= 21) {
            cvvInput.setShowSoftInputOnFocus(false);
        }
        // Hides any soft keyboard as soon as the field gains focus.
        cvvInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

        cvvInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP the keyboard a tap may have opened is hidden again; returning false
                // lets the EditText still handle the touch, such as focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon in step with the field: visible with any character,
                // invisible when empty.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap on the back area dismisses without calling the callback.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        /*------------------keyboard---------------------*/

        keyboardLayout = (LinearLayout) findViewById(R.id.keyboard);
        // The TextWatcher is already attached, so this setText updates the clear icon; the cursor
        // goes to the end, e.g. "12" puts it at 2.
        cvvInput.setText(cvv);
        cvvInput.setSelection(cvv.length());

        // Clear, digit, backspace and done keys each get a listener holding this dialog, through
        // which they edit cvv and cvvInput.
        clearIcon.setOnClickListener(new Cvv2ClearClickListener(this));

        zeroKey = (Button) keyboardLayout.findViewById(R.id.key_zero_sadadpay);
        zeroKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        zeroKey.setOnClickListener(new Cvv2Digit0ClickListener(this));

        oneKey = (Button) keyboardLayout.findViewById(R.id.key_one_sadadpay);
        oneKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        oneKey.setOnClickListener(new Cvv2Digit1ClickListener(this));

        twoKey = (Button) keyboardLayout.findViewById(R.id.key_two_sadadpay);
        twoKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        twoKey.setOnClickListener(new Cvv2Digit2ClickListener(this));

        threeKey = (Button) keyboardLayout.findViewById(R.id.key_three_sadadpay);
        threeKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        threeKey.setOnClickListener(new Cvv2Digit3ClickListener(this));

        fourKey = (Button) keyboardLayout.findViewById(R.id.key_four_sadadpay);
        fourKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        fourKey.setOnClickListener(new Cvv2Digit4ClickListener(this));

        fiveKey = (Button) keyboardLayout.findViewById(R.id.key_five_sadadpay);
        fiveKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        fiveKey.setOnClickListener(new Cvv2Digit5ClickListener(this));

        sixKey = (Button) keyboardLayout.findViewById(R.id.key_six_sadadpay);
        sixKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        sixKey.setOnClickListener(new Cvv2Digit6ClickListener(this));

        sevenKey = (Button) keyboardLayout.findViewById(R.id.key_seven_sadadpay);
        sevenKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        sevenKey.setOnClickListener(new Cvv2Digit7ClickListener(this));

        eightKey = (Button) keyboardLayout.findViewById(R.id.key_eight_sadadpay);
        eightKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        eightKey.setOnClickListener(new Cvv2Digit8ClickListener(this));

        nineKey = (Button) keyboardLayout.findViewById(R.id.key_nine_sadadpay);
        nineKey.setTypeface(FontHelper.getSecondaryTypeface(this.activity));
        nineKey.setOnClickListener(new Cvv2Digit9ClickListener(this));

        backSpaceKey = (ImageButton) keyboardLayout.findViewById(R.id.key_back_sadadpay);
        backSpaceKey.setOnClickListener(new Cvv2BackspaceClickListener(this));

        doneKey = (ImageButton) keyboardLayout.findViewById(R.id.key_done_sadadpay);
        doneKey.setOnClickListener(new Cvv2DoneClickListener(this));

        // Rechecks using the trimmed text, so a whitespace-only starting value hides the icon that
        // the watcher showed.
        if (cvvInput.getText().toString().trim().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.INVISIBLE);
        }
    }
}
