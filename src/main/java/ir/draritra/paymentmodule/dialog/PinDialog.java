/*
 * Shows a dialog with its own numeric keypad that collects a masked PIN and passes it to a
 * PinListener when the done key is pressed. The constructor stores the starting PIN and the
 * listener. onCreate inflates the layout, wires every view and key, and keeps the system soft
 * keyboard from appearing. pinValue is the working copy: the digit, backspace and clear keys
 * change it and then rewrite pinField from it, while the done key reads the field's text back. The
 * starting PIN must be non-null, because onCreate reads its length when it first fills the field.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * This dialog is used to get PIN from user.
 */
public final class PinDialog extends Dialog {
    /**
     * Host activity, used for resources, typefaces and the input method service; it is also the
     * dialog's context.
     */
    public Activity activity;
    // PIN value entered so far
    String pinValue;
    LinearLayout keyboard;
    LinearLayout backLayout;
    // PIN field
    EditText pinField;
    ImageView clearIcon;
    TextView titleText;
    // Listener for PIN submission
    PinListener listener;
    /**
     * Digit keys 0 to 9, looked up inside the keyboard layout; each one feeds its digit to
     * appendDigit.
     */
    Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
    ImageButton backButton;
    ImageButton doneButton;

    /**
     * Only stores its arguments. No views exist until onCreate runs, so the pin is not shown
     * before the dialog is first created.
     */
    public PinDialog(Activity context, String pin, PinListener listener) {
        super(context);
        this.activity = context;
        this.pinValue = pin;
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inputpin_sadadpay);
        // The window spans the full screen width, and its height follows the layout's content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window background is a translucent color resource, which dims what lies behind the
        // dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        setCancelable(true);
        clearIcon = findViewById(R.id.iv_dialogpin_clear);
        titleText = findViewById(R.id.tv_dialogpin_title);
        titleText.setTypeface(FontHelper.getTextTypeface(activity));
        pinField = findViewById(R.id.et_dialogpin_pin);
        pinField.setTypeface(FontHelper.getTextTypeface(activity));
        backLayout = findViewById(R.id.ll_dialog_back);
        // Masks the characters shown in the field; the typed digits are still kept in pinValue and
        // in the field's text.
        pinField.setTransformationMethod(new MaskingTransformationMethod());
        // setShowSoftInputOnFocus exists only from API 21. On older devices, only the focus and
        // touch listeners below keep the system keyboard hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pinField.setShowSoftInputOnFocus(false);
        }
        // hideSoftInputFromWindow needs the window token of a focused view, so nothing is hidden
        // when no view has focus.
        pinField.setOnFocusChangeListener((view, boolean_hasFocus) -> {
            if (boolean_hasFocus) {
                // hide Android Soft Keyboard
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });
        // Returns false so that the EditText still handles the touch itself, for example taking
        // focus and placing the cursor.
        pinField.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // prevent default Android keyboard pop-up
                // hide Android Soft Keyboard
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
            return false;
        });
        keyboard = findViewById(R.id.keyboard);
        // Shows the starting PIN and puts the cursor after its last character. Because these run
        // before the watcher is added, the clear icon's first state is set at the end of onCreate.
        pinField.setText(pinValue);
        pinField.setSelection(pinValue.length());
        // Shows the clear icon only while the field has text. The two branches cover every length,
        // since a length is never negative.
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                }else if (charSequence.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        // Closes the dialog without calling the listener, so the PIN typed so far is discarded.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        // Resets both pinValue and the field, so later key presses start again from an empty PIN.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                pinValue="";
                pinField.setText("");
                clearIcon.setVisibility(View.INVISIBLE);
            }
        });
        zeroButton = keyboard.findViewById(R.id.key_zero_sadadpay);
        zeroButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("0");
            }
        });
        oneButton = keyboard.findViewById(R.id.key_one_sadadpay);
        oneButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("1");
            }
        });
        twoButton = keyboard.findViewById(R.id.key_two_sadadpay);
        twoButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("2");
            }
        });
        threeButton = keyboard.findViewById(R.id.key_three_sadadpay);
        threeButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("3");
            }
        });
        fourButton = keyboard.findViewById(R.id.key_four_sadadpay);
        fourButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("4");
            }
        });
        fiveButton = keyboard.findViewById(R.id.key_five_sadadpay);
        fiveButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("5");
            }
        });
        sixButton = keyboard.findViewById(R.id.key_six_sadadpay);
        sixButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("6");
            }
        });
        sevenButton = keyboard.findViewById(R.id.key_seven_sadadpay);
        sevenButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("7");
            }
        });
        eightButton = keyboard.findViewById(R.id.key_eight_sadadpay);
        eightButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("8");
            }
        });
        nineButton = keyboard.findViewById(R.id.key_nine_sadadpay);
        nineButton.setTypeface(FontHelper.getKeypadTypeface(activity));
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                appendDigit("9");
            }
        });
        // Removes the last character, for example "1234" becomes "123" with the cursor at 3. When
        // the PIN is already empty, the field is simply rewritten as empty.
        backButton = keyboard.findViewById(R.id.key_back_sadadpay);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (pinValue.length() > 0) {
                    pinValue = pinValue.substring(0, pinValue.length() - 1);
                }
                pinField.setText(pinValue);
                pinField.setSelection(pinValue.length());
            }
        });
        // Submits even an empty PIN. The listener is called before dismiss, so it runs while the
        // dialog is still showing.
        doneButton = keyboard.findViewById(R.id.key_done_sadadpay);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reads the field's text rather than pinValue, although every key path keeps the
                // two the same.
                pinValue = pinField.getText().toString();
                listener.onPinSubmit(pinValue.trim());
                dismiss();
            }
        });
        // Sets the first visibility of the clear icon from the trimmed text. A starting PIN made
        // only of spaces therefore hides the icon here, while the watcher would show it for the
        // same text.
        if (pinField.getText().toString().trim().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        }else{
            clearIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends one key's digit and redraws the field with the cursor at its end. The length check
     * caps the PIN at 12 characters: with 11 characters a press makes 12, and with 12 any further
     * press is ignored.
     */
    private void appendDigit(String digit) {
        // PIN max length is 12 characters
        if (pinValue.length() < 12) {
            pinValue += digit;
            pinField.setText(pinValue);
            pinField.setSelection(pinValue.length());
        }
    }

    /**
     * Use this interface to get pin entered by user from dialog
     */
    public interface PinListener {
        /**
         * Receives the field's text with surrounding whitespace trimmed, once for each press of
         * the done key.
         */
        void onPinSubmit(String value);
    }
}
