/*
 * Shows a full-window, non-cancelable summary of a finished card-to-card transfer, built from a
 * TransferStatusResponse and a separately passed holder name. onCreate looks up each row's views,
 * applies FontHelper typefaces, fills every row whose value is non-empty and hides the rest. The
 * confirm button packs the transfer fields into a Bundle, reports SUCCESS through the host
 * activity's statusListener, then dismisses the dialog and finishes the host activity.
 */
package ir.draritra.paymentmodule.Screen.CardToCard.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.AmountFormatter;
import ir.draritra.paymentmodule.Helper.CardUtils;
import ir.draritra.paymentmodule.Helper.DateHelper;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Screen.Main.MainPresenter.PaymentStatus;
import ir.draritra.paymentmodule.Screen.base.BaseActivity2;

public final class SuccessDialog extends Dialog {
	/**
	 * Serves as the Context for fonts, bank icons and the background color, and as the target of
	 * the closing status callback and finish(); its statusListener must be set before the button
	 * is tapped.
	 */
	public BaseActivity2 host;
	TextView titleView;

	TextView sourcePanView;
	TextView destinationPanView;
	TextView cardNameView;
	TextView amountView;
	TextView dateTimeView;
	TextView referenceView;
	TextView traceView;

	TextView sourcePanLabel;
	TextView destinationPanLabel;
	TextView cardNameLabel;
	TextView amountLabel;
	TextView dateTimeLabel;
	TextView referenceLabel;
	TextView traceLabel;
	ImageView sourceIcon;
	ImageView destinationIcon;
	Button confirmButton;

	/**
	 * Each holder wraps one row's label, value and icon, so hiding it removes the whole row;
	 * onCreate casts these to RelativeLayout, so the layout must use that type for these ids or a
	 * ClassCastException follows.
	 */
	ViewGroup holderSourcePan;
	ViewGroup holderDestinationPan;
	ViewGroup holderCardName;
	ViewGroup holderAmount;
	ViewGroup holderDateTime;
	ViewGroup holderReference;
	ViewGroup holderTrace;

	/**
	 * Read both in onCreate and again in the click handler, so it must be non-null for the
	 * dialog's whole life.
	 */
	TransferStatusResponse transaction;
	String holderName;

	/**
	 * Only stores the arguments; no views exist until onCreate runs when the dialog is shown.
	 */
	public SuccessDialog(BaseActivity2 host,
	                     TransferStatusResponse transaction,
	                     String holderName) {
		super(host);
		this.host = host;
		this.transaction = transaction;
		this.holderName = holderName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_success_c2c_sadadpay);

		confirmButton = (Button) findViewById(R.id.btn_dlg_success_return);
		confirmButton.setTypeface(FontHelper.getTypeface(host));

		titleView = (TextView) findViewById(R.id.tv_dlg_success_title);
		titleView.setTypeface(FontHelper.getTypeface(host));

		sourcePanView = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_from);
		sourcePanView.setTypeface(FontHelper.getTypeface(host));
		sourceIcon = (ImageView) findViewById(R.id.iv_dlg_success_cardtocard_from);
		sourcePanLabel = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_from_label);
		sourcePanLabel.setTypeface(FontHelper.getTypeface(host));
		holderSourcePan = (RelativeLayout) findViewById(R.id.holder_cardtocard_from);

		destinationPanView = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_to);
		destinationPanView.setTypeface(FontHelper.getTypeface(host));
		destinationIcon = (ImageView) findViewById(R.id.iv_dlg_success_cardtocard_to);
		destinationPanLabel = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_to_label);
		destinationPanLabel.setTypeface(FontHelper.getTypeface(host));
		holderDestinationPan = (RelativeLayout) findViewById(R.id.holder_cardtocard_to);

		cardNameView = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_name);
		cardNameView.setTypeface(FontHelper.getTypeface(host));
		cardNameLabel = (TextView) findViewById(R.id.tv_dlg_success_cardtocard_name_label);
		cardNameLabel.setTypeface(FontHelper.getTypeface(host));
		holderCardName = (RelativeLayout) findViewById(R.id.holder_cardtocard_name);

		amountView = (TextView) findViewById(R.id.tv_dlg_success_amount);
		amountView.setTypeface(FontHelper.getTypeface(host));
		amountLabel = (TextView) findViewById(R.id.tv_dlg_success_amount_label);
		// The amount, reference, trace and date rows use the label typeface, while the card, name
		// and button views use the regular one.
		amountLabel.setTypeface(FontHelper.getLabelTypeface(host));
		holderAmount = (RelativeLayout) findViewById(R.id.holder_amount);

		referenceView = (TextView) findViewById(R.id.tv_dlg_success_reference);
		referenceView.setTypeface(FontHelper.getLabelTypeface(host));
		referenceLabel = (TextView) findViewById(R.id.tv_dlg_success_reference_label);
		referenceLabel.setTypeface(FontHelper.getLabelTypeface(host));
		holderReference = (RelativeLayout) findViewById(R.id.holder_reference);

		traceView = (TextView) findViewById(R.id.tv_dlg_success_trace);
		traceView.setTypeface(FontHelper.getLabelTypeface(host));
		traceLabel = (TextView) findViewById(R.id.tv_dlg_success_trace_label);
		traceLabel.setTypeface(FontHelper.getLabelTypeface(host));
		holderTrace = (RelativeLayout) findViewById(R.id.holder_trace);

		dateTimeView = (TextView) findViewById(R.id.tv_dlg_success_datetime);
		dateTimeView.setTypeface(FontHelper.getLabelTypeface(host));
		dateTimeLabel = (TextView) findViewById(R.id.tv_dlg_success_datetime_label);
		dateTimeLabel.setTypeface(FontHelper.getLabelTypeface(host));
		holderDateTime = (RelativeLayout) findViewById(R.id.holder_datetime);

		// TextUtils.isEmpty treats null and "" alike, so a missing card number hides its row
		// instead of leaving it blank; a present one is formatted by CardUtils and paired with the
		// bank icon that getBankInfo finds for it.
		if (!TextUtils.isEmpty(transaction.sourcePan)) {
			sourcePanView.setText(CardUtils.formatCardNumber(transaction.sourcePan));
			sourceIcon.setImageResource(CardUtils.getBankInfo(transaction.sourcePan, host).icon);
		} else holderSourcePan.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(transaction.destinationPan)) {
			destinationPanView.setText(CardUtils.formatCardNumber(transaction.destinationPan));
			destinationIcon.setImageResource(CardUtils.getBankInfo(transaction.destinationPan, host).icon);
		} else holderDestinationPan.setVisibility(View.GONE);

		// The name comes from the constructor argument, not from the transaction.
		if (!TextUtils.isEmpty(holderName)) cardNameView.setText(holderName);
		else holderCardName.setVisibility(View.GONE);
		// Long.parseLong throws for text that is not a plain integer or does not fit in a long,
		// such as "12,000"; the catch then shows the raw string unformatted and the row stays
		// visible, while a value like "150000" goes through AmountFormatter.
		try {
			if (!TextUtils.isEmpty(transaction.amount))
				amountView.setText(AmountFormatter.formatAmount(Long.parseLong(transaction.amount)));
			else holderAmount.setVisibility(View.GONE);
		} catch (Exception e) {
			amountView.setText(transaction.amount);
		}
		// Date formatting is not inside the try above, so anything DateHelper.formatDate throws
		// leaves onCreate.
		if (!TextUtils.isEmpty(transaction.serverDateTime))
			dateTimeView.setText(DateHelper.formatDate(transaction.serverDateTime));
		else holderDateTime.setVisibility(View.GONE);

		// Trace and reference numbers are shown exactly as received.
		if (!TextUtils.isEmpty(transaction.traceNo)) traceView.setText(transaction.traceNo);
		else holderTrace.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(transaction.referenceNo)) referenceView.setText(transaction.referenceNo);
		else holderReference.setVisibility(View.GONE);

		// The Bundle carries the raw unformatted values; null fields become null entries, and
		// responseCode + "" turns the code into text, e.g. 0 becomes "0". The listener is called
		// before dismiss and finish so it runs while the host activity is still alive.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("amount", transaction.amount);
				bundle.putString("resCode", transaction.responseCode + "");
				bundle.putString("referenceNo", transaction.referenceNo);
				bundle.putString("traceNo", transaction.traceNo);
				bundle.putString("date", transaction.serverDateTime);
				bundle.putString("sourcePan", transaction.sourcePan);
				bundle.putString("destinationPan", transaction.destinationPan);
				host.statusListener.onStatus(PaymentStatus.SUCCESS, bundle);
				SuccessDialog.this.dismiss();
				host.finish();
			}
		});

		// setLayout after setContentView makes the window fill the screen with a translucent dark
		// backdrop; with setCancelable(false) the back key and outside touches do nothing, so the
		// confirm button is the only way out.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(host.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
		setCancelable(false);
	}
}
