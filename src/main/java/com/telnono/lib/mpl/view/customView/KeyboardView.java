/*
 * Provides an on-screen digit keypad that types into four text fields: a password field and the
 * CVV2, year and month fields. The constructor inflates the layout and wires every child view, and
 * the focus and click listeners on the fields record which field is active, color it and can
 * scroll the shared scroll view to its bottom. Each keypad press comes to onClick, which appends,
 * clears or deletes in the active field only and moves focus on to the next field once a length is
 * passed. The detail fields can be shown or hidden as a group, the keypad can be hidden, and the
 * fields can be filled from outside.
 */
package com.telnono.lib.mpl.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import java.util.ArrayList;

import res.ViewIds;
import res.LinkCallback;

/**
 * The view is its own click listener, so all twelve keypad buttons share one handler that tells
 * them apart by view id and routes input through the activeField state.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener {
    /**
     * Panel container from the inflated layout; it is only looked up here and left public for
     * callers to work with.
     */
    public RelativeLayout panelLayout;
    /**
     * Status text from the inflated layout, public so callers can set the message it shows.
     */
    public TextView statusText;

    /**
     * Table that holds the keypad buttons; hideKeypad removes it from the layout.
     */
    private TableLayout keypadTable;
    /**
     * Container for the detail inputs; it is looked up in initViews but not otherwise used by the
     * code here.
     */
    private LinearLayout detailsLayout;
    /**
     * The four input fields are public, so outside code can read their text directly as well as
     * through the setters at the end of the class.
     */
    public EditText passwordField;
    public EditText cvv2Field;
    public EditText yearField;
    public EditText monthField;
    private TextView hintLabel;
    private int minHeight = 700;
    /**
     * Cleared for good by disableAutoScroll; while true, each field activation scrolls
     * PaymentViewConfig.scrollView to its bottom.
     */
    private boolean autoScroll = true;

    // 1 = password, 2 = CVV2, 3 = year, 4 = month; 0 = none
    private int activeField = 0;
    /**
     * Maps key position to the digit it enters. Key labels and the appended text are both read
     * from this list, so a reordered list would still keep what a key shows and what it types the
     * same.
     */
    private ArrayList<Integer> digits = new ArrayList<>();

    /**
     * The two-argument constructor is the one layout inflation calls when this view is declared in
     * XML.
     */
    public KeyboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflating with this as the root attaches the layout's views as children, which initViews
        // relies on when it looks them up by id.
        FrameLayout.inflate(getContext(), LinkCallback.keyboardLayout, this);
        // Must come after the inflate; before it, every findViewById here would return null and
        // the casts and listener calls would throw.
        this.initViews();
    }

    /**
     * Builds the digit table, finds every child view, then attaches two listeners to each field
     * and the shared listener to every keypad button.
     */
    private void initViews() {
        // Fills the table in order, so index i holds digit i (digits.get(3) is 3) and both labels
        // and input read as plain 0 to 9.
        this.digits.add(0);
        this.digits.add(1);
        this.digits.add(2);
        this.digits.add(3);
        this.digits.add(4);
        this.digits.add(5);
        this.digits.add(6);
        this.digits.add(7);
        this.digits.add(8);
        this.digits.add(9);
        // Each cast assumes the layout gives that id the matching widget type; a different type
        // would throw ClassCastException during construction.
        this.passwordField = (EditText) super.findViewById(ViewIds.passwordInput);
        this.keypadTable = (TableLayout) super.findViewById(ViewIds.keypadTable);

        this.cvv2Field = (EditText) super.findViewById(ViewIds.cvv2Input);
        this.yearField = (EditText) super.findViewById(ViewIds.yearInput);
        this.monthField = (EditText) super.findViewById(ViewIds.monthInput);
        this.hintLabel = (TextView) super.findViewById(ViewIds.detailsHint);

        this.detailsLayout = (LinearLayout) super.findViewById(ViewIds.detailsLayout);
        this.panelLayout = (RelativeLayout) super.findViewById(ViewIds.panelLayout);
        this.statusText = (TextView) super.findViewById(ViewIds.statusText);
        // Turns off long-press handling on the three detail fields; the password field keeps its
        // default.
        this.cvv2Field.setLongClickable(false);
        this.yearField.setLongClickable(false);
        this.monthField.setLongClickable(false);
        // Each field gets a matching pair of listeners, one for focus and one for click, and both
        // run the same steps: color the others neutral, color this one, set activeField and maybe
        // scroll.
        this.passwordField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean b) {
                // Losing focus changes nothing, so the field that last gained focus or was clicked
                // stays the keypad's target until another one takes over.
                if (!b) {
                    return;
                }
                // The three other fields are reset to the neutral color for both hint and text, so
                // at most one field shows the highlight color at a time.
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));
                // The password field gets the highlight color for its hint and its text, marking
                // it as the keypad's target.
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#039BE5"));
                // From here on, keypad presses in onClick go to the password field (case 1).
                KeyboardView.this.activeField = 1;
                // Checked at each activation, so calling disableAutoScroll at any time stops all
                // later scrolls.
                if (KeyboardView.this.autoScroll) {
                    // The scroll is posted so it runs later from the UI thread's queue, after the
                    // current focus callback has returned, and not inside it.
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // The click listener repeats the focus work because clicking a field that already has
        // focus raises no focus change; without it, a click could not reapply the highlight or the
        // scroll.
        this.passwordField.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#039BE5"));

                KeyboardView.this.activeField = 1;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Same pair for the CVV2 field: highlight it, color the others neutral and make keypad
        // input go to case 2.
        this.cvv2Field.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean b) {
                if (!b) {
                    return;
                }
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#039BE5"));
                // Keypad presses now go to the CVV2 field; this is also where focus lands once the
                // password passes twelve digits.
                KeyboardView.this.activeField = 2;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Click twin of the CVV2 focus listener, so tapping the already focused field still
        // reapplies its highlight and scroll.
        this.cvv2Field.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));

                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#039BE5"));

                KeyboardView.this.activeField = 2;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Same pair for the year field, which maps to case 3; month input moves focus here once it
        // passes one digit.
        this.yearField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean b) {
                if (!b) {
                    return;
                }
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#039BE5"));

                // Keypad presses now go to the year field, which has no length check and no
                // auto-advance.
                KeyboardView.this.activeField = 3;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Click twin of the year focus listener, for taps that raise no focus change.
        this.yearField.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.activeField = 3;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Same pair for the month field, which maps to case 4; CVV2 input moves focus here once it
        // passes three digits.
        this.monthField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean b) {
                if (!b) {
                    return;
                }
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#039BE5"));
                // Keypad presses now go to the month field.
                KeyboardView.this.activeField = 4;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Click twin of the month focus listener, for taps that raise no focus change.
        this.monthField.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                KeyboardView.this.passwordField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
                KeyboardView.this.passwordField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.cvv2Field.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.yearField.setTextColor(Color.parseColor("#616161"));
                KeyboardView.this.monthField.setHintTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.monthField.setTextColor(Color.parseColor("#039BE5"));
                KeyboardView.this.activeField = 4;
                if (KeyboardView.this.autoScroll) {
                    PaymentViewConfig.scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            PaymentViewConfig.scrollView.scrollTo(0, PaymentViewConfig.scrollView.getBottom());
                        }
                    });
                }
            }
        });
        // Each digit key gets this view as its listener, and its label is set from the same digits
        // entry that onClick appends for that key.
        super.findViewById(ViewIds.key0).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key0)).setText(this.digits.get(0).toString());
        super.findViewById(ViewIds.key1).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key1)).setText(this.digits.get(1).toString());
        super.findViewById(ViewIds.key2).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key2)).setText(this.digits.get(2).toString());
        super.findViewById(ViewIds.key3).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key3)).setText(this.digits.get(3).toString());
        super.findViewById(ViewIds.key4).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key4)).setText(this.digits.get(4).toString());
        super.findViewById(ViewIds.key5).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key5)).setText(this.digits.get(5).toString());
        super.findViewById(ViewIds.key6).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key6)).setText(this.digits.get(6).toString());
        super.findViewById(ViewIds.key7).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key7)).setText(this.digits.get(7).toString());
        super.findViewById(ViewIds.key8).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key8)).setText(this.digits.get(8).toString());
        super.findViewById(ViewIds.key9).setOnClickListener(this);
        ((TextView) super.findViewById(ViewIds.key9)).setText(this.digits.get(9).toString());
        // Clear and backspace get no label from the digits table and keep whatever their layout
        // gives them.
        super.findViewById(ViewIds.keyClear).setOnClickListener(this);
        super.findViewById(ViewIds.keyBackspace).setOnClickListener(this);
    }

    /**
     * One-way switch: nothing here sets autoScroll back to true, so this instance keeps the scroll
     * view where it is from now on.
     */
    public void disableAutoScroll() {
        this.autoScroll = false;
    }

    /**
     * Opposite of hideDetails; the two together toggle the three detail fields and their hint
     * label as one group.
     */
    public final void showDetails() {
        // Shows the CVV2, year and month fields together with their hint.
        this.cvv2Field.setVisibility(View.VISIBLE);
        this.yearField.setVisibility(View.VISIBLE);
        this.monthField.setVisibility(View.VISIBLE);
        this.hintLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The password field is not part of this group and stays visible.
     */
    public final void hideDetails() {
        // GONE, not INVISIBLE: the hidden fields also give up their layout space.
        this.cvv2Field.setVisibility(View.GONE);
        this.yearField.setVisibility(View.GONE);
        this.monthField.setVisibility(View.GONE);
        this.hintLabel.setVisibility(View.GONE);
    }

    /**
     * Removes the keypad from the layout and enables all four fields, regardless of whether any of
     * them was disabled before.
     */
    public final void hideKeypad() {
        this.keypadTable.setVisibility(View.GONE);
        this.passwordField.setEnabled(true);
        this.cvv2Field.setEnabled(true);
        this.yearField.setEnabled(true);
        this.monthField.setEnabled(true);
    }

    /**
     * Routes a keypad press by activeField, not by which field has focus. While activeField is 0
     * no case matches, so every press is ignored until a field has been focused or clicked.
     */
    @Override
    public void onClick(View view) {
        // Each case follows the same order: append a digit or run clear or backspace, then check
        // the length and move focus. Because the check follows the append, the new digit counts
        // toward the limit.
        switch(this.activeField) {
            case 1:
                // Digit keys share one if-else chain, so a press appends at most one digit, taken
                // from the digits table entry at that key's position.
                if (view.getId() == ViewIds.key0) {
                    this.passwordField.append(this.digits.get(0).toString());
                } else if(view.getId() == ViewIds.key1) {
                    this.passwordField.append(this.digits.get(1).toString());
                } else if (view.getId() == ViewIds.key2) {
                    this.passwordField.append(this.digits.get(2).toString());
                } else if (view.getId() == ViewIds.key3) {
                    this.passwordField.append(this.digits.get(3).toString());
                } else if (view.getId() == ViewIds.key4) {
                    this.passwordField.append(this.digits.get(4).toString());
                } else if (view.getId() == ViewIds.key5) {
                    this.passwordField.append(this.digits.get(5).toString());
                } else if (view.getId() == ViewIds.key6) {
                    this.passwordField.append(this.digits.get(6).toString());
                } else if (view.getId() == ViewIds.key7) {
                    this.passwordField.append(this.digits.get(7).toString());
                } else if (view.getId() == ViewIds.key8) {
                    this.passwordField.append(this.digits.get(8).toString());
                } else if (view.getId() == ViewIds.key9) {
                    this.passwordField.append(this.digits.get(9).toString());
                }

                // Clearing sets the text to null, which empties the field.
                if (view.getId() == ViewIds.keyClear) {
                    this.passwordField.setText(null);
                }
                // Backspace removes only the last character. The length check keeps an empty field
                // as it is, since deleting from 0 to -1 would throw.
                if (view.getId() == ViewIds.keyBackspace) {
                    Editable text = this.passwordField.getText();
                    int length = text.length();
                    if (length > 0) {
                        text.delete(length - 1, length);
                    }
                }
                // The advance check runs only after digit presses, so clearing or deleting never
                // moves focus away from the field being edited.
                if (view.getId() != ViewIds.keyClear && view.getId() != ViewIds.keyBackspace) {
                    // The advance happens once the text is longer than twelve. For example, the
                    // thirteenth digit makes the length 13 and moves focus to CVV2, whose focus
                    // listener then switches activeField to 2.
                    if (this.passwordField.getText().length() > 12) {
                        this.cvv2Field.requestFocus();
                    }
                }
                break;
            // CVV2 input follows the same append, clear and backspace steps as the password field,
            // with a smaller limit before the advance.
            case 2:
                if (view.getId() == ViewIds.key0) {
                    this.cvv2Field.append(this.digits.get(0).toString());
                } else if (view.getId() == ViewIds.key1) {
                    this.cvv2Field.append(this.digits.get(1).toString());
                } else if (view.getId() == ViewIds.key2) {
                    this.cvv2Field.append(this.digits.get(2).toString());
                } else if (view.getId() == ViewIds.key3) {
                    this.cvv2Field.append(this.digits.get(3).toString());
                } else if (view.getId() == ViewIds.key4) {
                    this.cvv2Field.append(this.digits.get(4).toString());
                } else if (view.getId() == ViewIds.key5) {
                    this.cvv2Field.append(this.digits.get(5).toString());
                } else if (view.getId() == ViewIds.key6) {
                    this.cvv2Field.append(this.digits.get(6).toString());
                } else if (view.getId() == ViewIds.key7) {
                    this.cvv2Field.append(this.digits.get(7).toString());
                } else if (view.getId() == ViewIds.key8) {
                    this.cvv2Field.append(this.digits.get(8).toString());
                } else if (view.getId() == ViewIds.key9) {
                    this.cvv2Field.append(this.digits.get(9).toString());
                }

                if (view.getId() == ViewIds.keyClear) {
                    this.cvv2Field.setText(null);
                }
                if (view.getId() == ViewIds.keyBackspace) {
                    Editable text = this.cvv2Field.getText();
                    int length = text.length();
                    if (length > 0) {
                        text.delete(length - 1, length);
                    }
                }
                if (view.getId() != ViewIds.keyClear && view.getId() != ViewIds.keyBackspace) {
                    // Focus moves once the CVV2 text is longer than three: the fourth digit gives
                    // length 4 and sends focus to month, skipping year.
                    if (this.cvv2Field.getText().length() > 3) {
                        this.monthField.requestFocus();
                    }
                }
                break;
            // Year input has no length check and no advance, so digits keep being appended until
            // the user picks another field or clears this one.
            case 3:
                if (view.getId() == ViewIds.key0) {
                    this.yearField.append(this.digits.get(0).toString());
                } else if (view.getId() == ViewIds.key1) {
                    this.yearField.append(this.digits.get(1).toString());
                } else if (view.getId() == ViewIds.key2) {
                    this.yearField.append(this.digits.get(2).toString());
                } else if (view.getId() == ViewIds.key3) {
                    this.yearField.append(this.digits.get(3).toString());
                } else if (view.getId() == ViewIds.key4) {
                    this.yearField.append(this.digits.get(4).toString());
                } else if (view.getId() == ViewIds.key5) {
                    this.yearField.append(this.digits.get(5).toString());
                } else if (view.getId() == ViewIds.key6) {
                    this.yearField.append(this.digits.get(6).toString());
                } else if (view.getId() == ViewIds.key7) {
                    this.yearField.append(this.digits.get(7).toString());
                } else if (view.getId() == ViewIds.key8) {
                    this.yearField.append(this.digits.get(8).toString());
                } else if (view.getId() == ViewIds.key9) {
                    this.yearField.append(this.digits.get(9).toString());
                }
                // Here clear and backspace are one else-if chain, unlike the separate checks in
                // the other cases; a single key id can only match one of them anyway.
                if (view.getId() == ViewIds.keyClear) {
                    this.yearField.setText(null);
                } else if (view.getId() == ViewIds.keyBackspace) {
                    Editable text = this.yearField.getText();
                    int length = text.length();
                    if (length > 0) {
                        text.delete(length - 1, length);
                    }
                }
                break;
            // Month input follows the same steps, and a full month hands focus back to year, so
            // the order of moves is password, then CVV2, then month, then year.
            case 4:
                if (view.getId() == ViewIds.key0) {
                    this.monthField.append(this.digits.get(0).toString());
                } else if (view.getId() == ViewIds.key1) {
                    this.monthField.append(this.digits.get(1).toString());
                } else if (view.getId() == ViewIds.key2) {
                    this.monthField.append(this.digits.get(2).toString());
                } else if (view.getId() == ViewIds.key3) {
                    this.monthField.append(this.digits.get(3).toString());
                } else if (view.getId() == ViewIds.key4) {
                    this.monthField.append(this.digits.get(4).toString());
                } else if (view.getId() == ViewIds.key5) {
                    this.monthField.append(this.digits.get(5).toString());
                } else if (view.getId() == ViewIds.key6) {
                    this.monthField.append(this.digits.get(6).toString());
                } else if (view.getId() == ViewIds.key7) {
                    this.monthField.append(this.digits.get(7).toString());
                } else if (view.getId() == ViewIds.key8) {
                    this.monthField.append(this.digits.get(8).toString());
                } else if (view.getId() == ViewIds.key9) {
                    this.monthField.append(this.digits.get(9).toString());
                }
                if (view.getId() == ViewIds.keyClear) {
                    this.monthField.setText(null);
                }
                if (view.getId() == ViewIds.keyBackspace) {
                    Editable text = this.monthField.getText();
                    int length = text.length();
                    if (length > 0) {
                        text.delete(length - 1, length);
                    }
                }
                if (view.getId() != ViewIds.keyClear && view.getId() != ViewIds.keyBackspace) {
                    // Longer than one means two digits: typing 0 then 5 gives length 2 and moves
                    // focus to the year field, switching activeField to 3.
                    if (this.monthField.getText().length() > 1) {
                        this.yearField.requestFocus();
                    }
                }
                break;
        }
    }

    /**
     * Sets the CVV2 text directly and does not pass through onClick, so it neither moves focus nor
     * changes activeField or colors.
     */
    public void setCVV2Text(String str) {
        this.cvv2Field.setText(str);
    }

    /**
     * Sets the month text directly; no length check runs, so the field does not move focus on to
     * year.
     */
    public void setMonthF(String str) {
        this.monthField.setText(str);
    }

    /**
     * Sets the password text without the twelve-digit advance check that keypad input goes
     * through.
     */
    public void setPasswordText(String str) {
        this.passwordField.setText(str);
    }

    /**
     * Sets the year text directly, the same as typing it but with no change to focus or highlight.
     */
    public void setYearF(String str) {
        this.yearField.setText(str);
    }
}
