/*
 * Collects first name, surname, optional email and a calrerex address, either for a new
 * registration or for recovery, chosen by the "type" extra. Submitting first checks that the
 * address is free on the server. manageKYC then validates the form, stores the names and a JSON
 * copy of the data in preferences, and either shows the create dialog for registration or sends
 * the data itself. The send is two-step: a nonce request, then the KYC data with the encrypted
 * nonce. Success marks the user as registered and launches the wallet; a failed send wipes the
 * account and stored preferences.
 */
package io.calrerex.messenger.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.CreatDialogShow;
import io.calrerex.messenger.helpers.FabricSender;
import io.calrerex.messenger.helpers.PublicMethods;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.remote.CalrerexInterfaces.ICheckUserName;
import io.calrerex.messenger.remote.CalrerexInterfaces.ISendKYCDataResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback;
import io.calrerex.messenger.remote.CalrerexRequestHandler;
import io.calrerex.messenger.utils.AccountUtils;
import io.calrerex.messenger.views.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects name, email and calrerex address for registration or recovery.
 */
public class KYCActivity extends BaseActivity{
	
	private EditText firstnameEditText,surenameEditText,emailEditText,calrerexAddressEditText;
	private Button submitBtn,backBtn;


	CreatDialogShow creatDialogShow;
	private ProgressBar loader;
	private LinearLayout ll_box;
	ProgressDialog progressDialog;
	/**
	 * Starts false, so manageKYC refuses to continue until a server check has passed.
	 */
	private boolean iskuknosAddressOK = false;
	/**
	 * Replaced in onCreate by the intent's "type" extra. "REGISTER_TYPE" ends at the create
	 * dialog; any other value sends the data directly, and "RECOVERY_TYPE" also reports a
	 * recovery.
	 */
	private String type = "REGISTER_TYPE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kyc);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		submitBtn= (Button) findViewById(R.id.kyc_submit_btn);
		loader = (ProgressBar)findViewById(R.id.loader);
		ll_box = findViewById(R.id.ll_box);
		// activity_kyc is also the KYC hub's layout, which keeps this form's box hidden.
		ll_box.setVisibility(View.VISIBLE);

		backBtn= (Button) findViewById(R.id.kyc_back);
		creatDialogShow = new CreatDialogShow();
		firstnameEditText=(EditText)findViewById(R.id.kyc_firstname_edit_text);
		surenameEditText=(EditText)findViewById(R.id.kyc_surename_edit_text);
		calrerexAddressEditText=(EditText)findViewById(R.id.kyc_calrerex_address_edit_text);
		emailEditText=(EditText)findViewById(R.id.kyc_email_edit_text);
		// The starting intent must carry extras with a "type" entry, because getExtras() returns
		// null when an intent has none.
		type = getIntent().getExtras().getString("type");
		progressDialog=new ProgressDialog(KYCActivity.this);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to LaunchActivity rather than to the previous screen, and this screen
				// is closed.
				Intent intent = new Intent(KYCActivity.this, LaunchActivity.class);
				startActivity(intent);
				finish();
			}
		});


		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicMethods.hideKeyboard(KYCActivity.this);
				checkUserNameAndSubmit(calrerexAddressEditText.getText().toString());
			}
		});

		calrerexAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The user changed focus.
					checkUserName(calrerexAddressEditText.getText().toString());
				}
			}
		});

		// Tapping the form background hides the keyboard.
		ll_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicMethods.hideKeyboard(KYCActivity.this);
			}
		});


		TextView tv_calrerexIdShow = findViewById(R.id.tv_calrerexIdShow);
		// Only afterTextChanged does work; the preview is refreshed after each edit.
		calrerexAddressEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (calrerexAddressEditText.getText().toString().length() > 0){
					tv_calrerexIdShow.setVisibility(View.VISIBLE);
					// Shows the full address being typed, for example "alice" is shown as
					// "alice*calrerex.ir". The preview is hidden while the field is empty.
					tv_calrerexIdShow.setText(calrerexAddressEditText.getText().toString() + "*calrerex.ir");

				}
				else tv_calrerexIdShow.setVisibility(View.GONE);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		PublicMethods.manageLanguage(this);
	}

	/**
	 * Names of 5 to 15 characters inclusive are checked. For example, "abcd" only shows the
	 * minimum-length message and sends no request, while "alice" is checked. Both a successful
	 * reply with a null name and a failed reply with error code "404" count as free. This path
	 * only informs the user and never submits.
	 */
	public void checkUserName(String userName) {

		if (userName.length() >= 5 && userName.length() <= 15) {
			progressDialog.setMessage(getResources().getString(R.string.checking_calrerex_address));
			progressDialog.show();
			CalrerexRequestHandler.getInstance(KYCActivity.this).checkUserName(userName, new ICheckUserName() {
				@Override
				public void checkUserNameResult(String userName, String errorCode, String scope, boolean success, int serverErrorCode, String serverErrorMessage) {
					if (success) {
						if (userName == null) {
							iskuknosAddressOK = true;
							progressDialog.dismiss();
							MyToast.showMessage(KYCActivity.this, getResources().getString(R.string.account_is_ok));
						} else {
							iskuknosAddressOK = false;
							calrerexAddressEditText.setError(getResources().getString(R.string.account_is_in_use));
							progressDialog.dismiss();
						}
					} else {
						progressDialog.dismiss();
						if (errorCode.equals("404")) {
							iskuknosAddressOK = true;
							MyToast.showMessage(KYCActivity.this, getResources().getString(R.string.account_is_ok));
						} else {
							iskuknosAddressOK = false;
							MyToast.showMessage(KYCActivity.this, serverErrorMessage);
						}
					}
				}
			});
		}else {
			MyToast.showMessage(KYCActivity.this, getString(R.string.minimomCharacterIs5));
		}



	}

	/**
	 * Applies the same rules as checkUserName, but continues into manageKYC once the name is free.
	 * An empty field gets the "enter all data" message instead of the length message.
	 */
	public void checkUserNameAndSubmit(String userName) {
		if (userName.length() > 0) {
			if (userName.length() >= 5 && userName.length() <= 15) {
				progressDialog.setMessage(getResources().getString(R.string.checking_calrerex_address));
				progressDialog.show();
				CalrerexRequestHandler.getInstance(KYCActivity.this).checkUserName(userName, new ICheckUserName() {
					@Override
					public void checkUserNameResult(String userName, String errorCode, String scope, boolean success, int serverErrorCode, String serverErrorMessage) {
						if (success) {
							if (userName == null) {
								iskuknosAddressOK = true;
								progressDialog.dismiss();
								manageKYC();
							} else {
								iskuknosAddressOK = false;
								calrerexAddressEditText.setError(getResources().getString(R.string.account_is_in_use));
								progressDialog.dismiss();
							}
						} else {
							progressDialog.dismiss();
							if (errorCode.equals("404")) {
								iskuknosAddressOK = true;
								manageKYC();
							} else {
								iskuknosAddressOK = false;
								MyToast.showMessage(KYCActivity.this, serverErrorMessage);
							}
						}
					}
				});
			} else {
                        MyToast.showMessage(KYCActivity.this, getString(R.string.minimomCharacterIs5));
			}
         		}else{
                        MyToast.showMessage(KYCActivity.this, getString(R.string.enter_all_data));
		}
	}

	public static boolean isEmailValid(String email) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(KYCActivity.this, LaunchActivity.class);
		startActivity(intent);

		finish();
	}

	/**
	 * Runs only after a check passed. The fields are validated in order (address, first name,
	 * surname, then email only if filled), and the first failure marks its field and stops.
	 */
	private void manageKYC() {

		if (iskuknosAddressOK) {

			String calrerexAddressText = calrerexAddressEditText.getText().toString();
			String firstnameText = firstnameEditText.getText().toString();
			String surenameText = surenameEditText.getText().toString();
			String emailText = emailEditText.getText().toString();

			if (calrerexAddressText.equals("")) {
				calrerexAddressEditText.setError(getString(R.string.edit_calrerex_id));
				return;
			}
			if (firstnameText.equals("")) {
				firstnameEditText.setError(getString(R.string.empty_Name));
				return;
			}
			if (surenameText.equals("")) {
				surenameEditText.setError(getString(R.string.empty_Family));
				return;
			}

			if (emailText != null && !emailText.equals("")) {
				if (!isEmailValid(emailText)) {
					emailEditText.setError(getString(R.string.email_is_wrong));
					return;
				}
			}

			// Names and the JSON copy are saved before the type branch, so both registration and
			// recovery keep them locally.
			SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(KYCActivity.this);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("first_name", firstnameText);
				jsonObject.put("last_name", surenameText);
				jsonObject.put("calrerex_id", calrerexAddressText);
				jsonObject.put("email", emailText);
				// "id" is the wallet's stellar account ID, which is sent along with the form
				// values.
				jsonObject.put("id", WalletApplication.wallet.getStellarAccountId());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			sharedPreferencesHandler.saveFirstName(firstnameText);
			sharedPreferencesHandler.saveFamily(surenameText);
			sharedPreferencesHandler.saveKYC(jsonObject.toString());

			// For registration, the create dialog takes over from here; this screen sends nothing
			// itself.
			if (type.equals("REGISTER_TYPE")) {
				creatDialogShow.showCreateDialogNew(KYCActivity.this);
			} else {
				// Blocks a second tap from starting another request. Every reply path in
				// registerRequest makes the button clickable again.
				submitBtn.setClickable(false);

				registerRequest(jsonObject);

			}

		}else{
			MyToast.showMessage(KYCActivity.this, getString(R.string.edit_calrerex_id));
		}

	}

	private void registerRequest(final JSONObject body) {
		loader.setVisibility(View.VISIBLE);
		// A nonce must be obtained first, because sendKYCData needs its encrypted form. A failed
		// nonce request ends here with the error shown.
		CalrerexRequestHandler.getInstance(KYCActivity.this).requestNonce(new RequestNonceCallback() {
			@Override
			public void checkRequestNonceCallback(String encryptedNonce, boolean success, String errorMsg) {
				if (success) {
					CalrerexRequestHandler.getInstance(KYCActivity.this).sendKYCData(body, encryptedNonce, new ISendKYCDataResponse() {
						@Override
						public void sendKYCDataResponse(String callbackAsMessageorUrl, String id, String message, boolean success, int errorCode, String errorMessage) {
							if (success) {
								loader.setVisibility(View.GONE);
								submitBtn.setClickable(true);
								if (type.equals("RECOVERY_TYPE")) {
									FabricSender.recover();
								}
								SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(KYCActivity.this);
								try {
									// The values come back out of the submitted JSON, so the
									// stored identity matches exactly what the server accepted.
									sharedPreferencesHandler.saveCalrerexID(body.getString("calrerex_id"));
									sharedPreferencesHandler.saveFirstName(body.getString("first_name"));
									sharedPreferencesHandler.saveFamily(body.getString("last_name"));
									sharedPreferencesHandler.saveEmailAddress(body.getString("email"));
								} catch (Exception e) {
									JustWipeAndRestart();
								}
								sharedPreferencesHandler.setIsRegister(true);
								launchWallet();

							} else {
								// A failed KYC send wipes the account and all preferences before
								// the error is shown, and the user stays on this form.
								JustWipeAndRestart();

								loader.setVisibility(View.GONE);
								submitBtn.setClickable(true);
								MyToast.showMessage(KYCActivity.this, errorMessage);
							}

						}
					});
				} else {
					loader.setVisibility(View.GONE);
					submitBtn.setClickable(true);
					MyToast.showMessage(KYCActivity.this, errorMsg);
				}
			}
		});
	}


	/**
	 * Wipes the account through AccountUtils and clears every preference. The KYC-done flag is
	 * then written as false after clearAll, so it exists with a known value. This method opens no
	 * screen itself.
	 */
	private void JustWipeAndRestart() {
		AccountUtils.Companion.wipe(KYCActivity.this);
		SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(KYCActivity.this);
		sharedPreferencesHandler.clearAll();
		sharedPreferencesHandler.saveIsKVCDone(false);
	}

}
