/*
 * Asks the user to confirm a card-to-card transfer, showing the amount, both card numbers with
 * bank icons and the destination holder's name from an AccountTransferResponse, and optionally an
 * input for a verification code. The confirm button checks the code only when codeRequired is set
 * and then hands the code, or null, to the CodeListener. Nothing in the dialog dismisses itself or
 * sends a request; what happens after confirmation is left to the listener.
 */
package ir.draritra.paymentmodule.Screen.CardToCard.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.AmountFormatter;
import ir.draritra.paymentmodule.Helper.CardUtils;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.R;

public final class VerificationDialog extends Dialog {
	/**
	 * Used for the typeface and for looking up bank icons.
	 */
	Context context;
	TextView amountView;
	TextView destinationNameView;
	TextView destinationPanView;
	Button confirmButton;

	TextView sourcePanView;
	ImageView sourceIcon;
	ImageView destinationIcon;
	LinearLayout smsCodeHolder;
	EditText verificationCodeField;
	LinearLayout clearCodeButton;

	CardToCardVerifyRequest transferRequest;
	/**
	 * Receives the confirm result; it is called on every successful tap because the dialog stays
	 * open.
	 */
	CodeListener successDialog;
	AccountTransferResponse cardInfo;
	String amount;
	/**
	 * Controls both whether the code input is shown and whether an empty code blocks confirmation.
	 */
	boolean codeRequired;

	/**
	 * onCodeEntered gets the typed text when a code is required and null otherwise.
	 */
	public interface CodeListener {
		void onCodeEntered(String code);
	}

	public VerificationDialog(Context context,
	                          String amount,
	                          CardToCardVerifyRequest transferRequest,
	                          AccountTransferResponse cardInfo,
	                          CodeListener successDialog,
	                          boolean codeRequired) {
		super(context);
		this.context = context;
		this.amount = amount;
		this.successDialog = successDialog;
		this.transferRequest = transferRequest;
		this.cardInfo = cardInfo;
		this.codeRequired = codeRequired;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is removed through both the dialog and its window, and both calls come before
		// setContentView as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cardtocard_estelam);
		// Full width, height sized to content, and a transparent window background so only the
		// layout's own drawing shows.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// One label typeface is shared by every text view in this dialog.
		Typeface typeface = FontHelper.getLabelTypeface(context);

		amountView = (TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_amount);
		amountView.setTypeface(typeface);
		destinationNameView = (TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_destinationName);
		destinationNameView.setTypeface(typeface);
		destinationPanView = (TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_destinationPan);
		destinationPanView.setTypeface(typeface);
		confirmButton = (Button) findViewById(R.id.btn_dialog_cardtocard_estelam_confirm);
		confirmButton.setTypeface(typeface);
		sourcePanView = (TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_sourcePan);
		sourcePanView.setTypeface(typeface);
		sourceIcon = (ImageView) findViewById(R.id.iv_dialog_cardtocard_estelam_sourcePan);
		destinationIcon = (ImageView) findViewById(R.id.iv_dialog_cardtocard_estelam_destinationPan);
		smsCodeHolder = (LinearLayout) findViewById(R.id.ll_dialog_cardtocard_estelam_smsCodeHolder);
		verificationCodeField = (EditText) findViewById(R.id.et_cardtocard_verificationCode);
		verificationCodeField.setTypeface(typeface);
		clearCodeButton = (LinearLayout) findViewById(R.id.ll_cardtocard_clear_verificationCode);
		((TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_title)).setTypeface(typeface);
		((TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_sourcePan_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_destinationPan_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_destinationName_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.tv_dialog_cardtocard_estelam_amount_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.tv_cardtocard_verificationCode_label)).setTypeface(typeface);

		// amount must be a decimal integer string within long range; parseLong throws
		// NumberFormatException otherwise and nothing here catches it.
		amountView.setText(AmountFormatter.formatAmount(Long.parseLong(amount)));
		sourcePanView.setText(CardUtils.formatCardNumber(cardInfo.sourcePan));
		destinationPanView.setText(CardUtils.formatCardNumber(cardInfo.destinationPan));
		destinationNameView.setText(cardInfo.fullName);
		sourceIcon.setImageResource(CardUtils.getBankInfo(cardInfo.sourcePan, context).icon);
		destinationIcon.setImageResource(CardUtils.getBankInfo(cardInfo.destinationPan, context).icon);


		// Clearing the field also fires onTextChanged, which then hides this button.
		clearCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verificationCodeField.setText("");
			}
		});
		verificationCodeField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence charSequence,
			                              final int i,
			                              final int i2,
			                              final int i3) {}

			@Override
			public void onTextChanged(final CharSequence charSequence,
			                          final int i,
			                          final int i2,
			                          final int i3) {
				// The clear button shows only while the field has text; INVISIBLE rather than GONE
				// keeps its space so the row does not shift.
				if (charSequence.length() > 0) clearCodeButton.setVisibility(View.VISIBLE);
				else clearCodeButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(final Editable charSequence) {}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean result = true;
				// Only an exactly empty field is rejected; input made only of spaces passes
				// because the text is not trimmed.
				if (codeRequired && verificationCodeField.getText().toString().equals("")) {
					verificationCodeField.setError("\u0644\u0637\u0641\u0627 \u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u062f\u0631\u06cc\u0627\u0641\u062a\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
					result = false;
				}
				// The error path skips the callback, leaving the dialog open for another try.
				if (result) successDialog.onCodeEntered(codeRequired ? verificationCodeField.getText().toString() : null);
			}
		});
		// GONE removes the code section and its space entirely when no code is needed.
		if (codeRequired) smsCodeHolder.setVisibility(View.VISIBLE);
		else smsCodeHolder.setVisibility(View.GONE);
	}
}
