/*
 * Lets the user edit KYC data that is already on record and re-verify phone or email. onStart
 * loads the stored record; getEditDataResponse fills the form, keeps the loaded ID in
 * userOldCalrerexID and may start a verification-status check that reveals the verify button.
 * Leaving the address field runs an availability check whose reply sets iskuknosAddressOK, and
 * sendEditKyc submits only while that flag is true. Each request shows the shared progressDialog,
 * and each reply callback dismisses it. A reply of "updated" stores the new contact data and ID in
 * preferences and closes the screen.
 */
package io.calrerex.messenger.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.PublicMethods;
import io.calrerex.messenger.models.KYCTo;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.remote.CalrerexInterfaces.ICheckUserName;
import io.calrerex.messenger.remote.CalrerexInterfaces.IGetEditDataCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.IGetVerificationState;
import io.calrerex.messenger.remote.CalrerexInterfaces.IResendResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.ISubmitEditData;
import io.calrerex.messenger.remote.CalrerexRequestHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for editing KYC data that is already on record. It loads the stored data, checks a
 * changed calrerex address for availability and submits the edit. Every server reply arrives through
 * the callback interfaces this class implements.
 */
public class EditKYCActivity extends AppCompatActivity implements IGetVerificationState, IGetEditDataCallback, ISubmitEditData, IResendResponse, ICheckUserName {

    /**
     * verifyBtn is shown only after a status check reports the phone or email as unverified, and
     * onStart hides it again.
     */
    private Button submitBtn, verifyBtn, backBtn;

    private EditText firstnameEditText, surenameEditText, emailEditText, cellNumberEditText, nationalCodeEditText, calrerexAddressEditText;
    private TextView mobileVerifiedStatisText, emailVerifiedStatusText;
    private SharedPreferencesHandler sharedPreferencesHandler;
    private KYCTo kycTo;
    ProgressDialog progressDialog;
    /**
     * userOldCalrerexID stays null until getEditDataResponse succeeds. userNewCalrerexID holds the
     * ID being submitted until the reply arrives.
     */
    private String userOldCalrerexID , userNewCalrerexID;
    /**
     * Gate for sendEditKyc. It starts true so an untouched address can be submitted. checkUserName
     * sets it false while a lookup is pending, and only a reply naming the address free sets it
     * true again, so a failed lookup leaves submit blocked.
     */
    private boolean iskuknosAddressOK = true;


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, including on return from
        // ActivationActivity. The button is therefore hidden and the record reloaded every time,
        // and it reappears only if the fresh status check finds something unverified.
        verifyBtn.setVisibility(View.GONE);
        getUserOldData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kyc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        sharedPreferencesHandler = new SharedPreferencesHandler(EditKYCActivity.this);

        submitBtn = (Button) findViewById(R.id.edit_kyc_submit_btn);
        backBtn = (Button) findViewById(R.id.edit_kyc_back);
        verifyBtn = (Button)findViewById(R.id.edit_kyc_verification_btn);
        firstnameEditText = (EditText) findViewById(R.id.edit_kyc_firstname_edit_text);
        surenameEditText = (EditText) findViewById(R.id.edit_kyc_surename_edit_text);
        calrerexAddressEditText = (EditText) findViewById(R.id.edit_kyc_calrerex_address_edit_text);
        nationalCodeEditText = (EditText)findViewById(R.id.edit_kyc_national_code_edit_text);
        emailEditText = (EditText) findViewById(R.id.edit_kyc_email_edit_text);
        cellNumberEditText = (EditText) findViewById(R.id.edit_kyc_cell_phone_edit_text);
        emailVerifiedStatusText = (TextView) findViewById(R.id.edit_kyc_email_verification_status);
        mobileVerifiedStatisText = (TextView) findViewById(R.id.edit_kyc_sms_verification_status);

        progressDialog = new ProgressDialog(EditKYCActivity.this);
        progressDialog.setCancelable(false);

        kycTo = new KYCTo();


        // The check runs when the field loses focus rather than on each keystroke, so the flag
        // reflects the last value the user left there.
        calrerexAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The user changed focus.
                    checkUserName(calrerexAddressEditText.getText().toString());
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEditKyc();
            }
        });


        // Asks the server to resend verification codes; the reply goes to resendesponse.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Please Wait ...");
                progressDialog.show();
                // This request is keyed by the saved calrerex ID, while the status and edit-data
                // requests use the stellar ID.
                CalrerexRequestHandler.getInstance(EditKYCActivity.this).resendData(sharedPreferencesHandler.getkuknosID(), EditKYCActivity.this
                );

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PublicMethods.manageLanguage(this);
    }

    /**
     * Status is requested with the stored stellar ID, and the reply arrives in
     * getVerificationStatus.
     */
    private void checkVerification() {
        progressDialog.setMessage("Checking Verification status ...");
        progressDialog.show();
        CalrerexRequestHandler.getInstance(EditKYCActivity.this).getVerificationStatus(sharedPreferencesHandler.getstellarID(), EditKYCActivity.this);
    }


    /**
     * Loads the stored record; getEditDataResponse receives it and may chain into
     * checkVerification.
     */
    private void getUserOldData() {
        progressDialog.setMessage("Fetchin data ...");
        progressDialog.show();
        CalrerexRequestHandler.getInstance(EditKYCActivity.this).getEditData(sharedPreferencesHandler.getstellarID(), EditKYCActivity.this);
    }

    /**
     * When the address flag is false this returns without any message. Otherwise checks run in a
     * fixed order (address, first name, surname, then email and cell number only if filled), and
     * the first failure marks its field and stops the submit.
     */
    private void sendEditKyc() {

        if (iskuknosAddressOK) {

            String calrerexAddressText = calrerexAddressEditText.getText().toString();
            String firstnameText = firstnameEditText.getText().toString();
            String surenameText = surenameEditText.getText().toString();

            if (calrerexAddressText.equals("")) {
                calrerexAddressEditText.setError("empty field !");
                return;
            }
            if (firstnameText.equals("")) {
                firstnameEditText.setError("empty field!");
                return;
            }
            if (surenameText.equals("")) {
                surenameEditText.setError("empty field!");
                return;
            }
            String emailText = emailEditText.getText().toString();
            if (emailText != null && !emailText.equals("")) {
                if (!isEmailValid(emailText)) {
                    emailEditText.setError("Bad Format");
                    return;
                }
            }

            String cellNumberText = cellNumberEditText.getText().toString();
            // Only the length is checked: "12345678901" passes, a 10-character value fails, and
            // letters are not rejected.
            if (cellNumberText != null && !cellNumberText.equals("")) {
                if (cellNumberText.length() != 11) {
                    cellNumberEditText.setError("Bad Format");
                    return;
                }
            }

            // The fields are read again into the shared kycTo member, which
            // getSubmitEditDataResponse later reads to decide what to store.
            kycTo.setEmail(emailEditText.getText().toString());
            kycTo.setFirstname(firstnameEditText.getText().toString());
            kycTo.setCalrerexId(calrerexAddressEditText.getText().toString());
            kycTo.setLastname(surenameEditText.getText().toString());
            kycTo.setMobileNumber(cellNumberEditText.getText().toString());
            kycTo.setNationalCode(nationalCodeEditText.getText().toString());
            // The new ID is kept here so a successful reply can store it. The request itself goes
            // out under userOldCalrerexID, together with the edited data.
            userNewCalrerexID = kycTo.getCalrerexId();
            progressDialog.setMessage("Sending new data ...");
            progressDialog.show();
            CalrerexRequestHandler.getInstance(EditKYCActivity.this).submitEditData(userOldCalrerexID, kycTo, EditKYCActivity.this);
        }

    }


    @Override
    public void getVerificationStatus(String mobilenumberStatus, String emailStatus, boolean success, int errorCode, String error) {
        progressDialog.dismiss();
        if (success) {
            if (mobilenumberStatus.equals("1")) {
                mobileVerifiedStatisText.setText("Verified");
            } else {
                verifyBtn.setVisibility(View.VISIBLE);
                mobileVerifiedStatisText.setText("Not Verified");
            }
            if (emailStatus.equals("1")) {
                emailVerifiedStatusText.setText("Verified");
            } else {
                verifyBtn.setVisibility(View.VISIBLE);
                emailVerifiedStatusText.setText("Not Verified");
            }
        } else {
            Toast.makeText(EditKYCActivity.this, error, Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    public void getEditDataResponse(KYCTo kycTo, boolean success, int errorCode, String error) {
        progressDialog.dismiss();
        if (success) {
            firstnameEditText.setText(kycTo.getFirstname());
            surenameEditText.setText(kycTo.getLastname());
            calrerexAddressEditText.setText(kycTo.getCalrerexId());
            nationalCodeEditText.setText(kycTo.getNationalCode());
            emailEditText.setText(kycTo.getEmail());
            cellNumberEditText.setText(kycTo.getMobileNumber());
            // This value is the baseline that checkUserName compares against, and sendEditKyc
            // sends the request under it.
            userOldCalrerexID = kycTo.getCalrerexId();
            if (kycTo.getMobileNumber() != null && !kycTo.getMobileNumber().equals("")) {
                sharedPreferencesHandler.savePhoneNumber(kycTo.getMobileNumber());
            }
            if (kycTo.getEmail() != null && !kycTo.getEmail().equals("")) {
                sharedPreferencesHandler.saveEmailAddress(kycTo.getEmail());
            }
            // The test uses stored values, which can include ones saved before this reply. With
            // neither a phone nor an email stored, no status check runs and the verify button
            // stays hidden.
            if (sharedPreferencesHandler.hasPhoneNum() || sharedPreferencesHandler.hasEmailAddress()) {
                checkVerification();
            }
        } else {
            Toast.makeText(EditKYCActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void getSubmitEditDataResponse(String result, boolean success, int errorCode, String error) {
        progressDialog.dismiss();
        if (success) {
            Toast.makeText(EditKYCActivity.this, result, Toast.LENGTH_SHORT).show();
            if (result.equals("updated")) {
                // Stored contact data is made to mirror what was submitted: an emptied phone or
                // email clears the saved value instead of keeping the old one.
                if (kycTo.getMobileNumber() != null && !kycTo.getMobileNumber().equals("")) {
                    sharedPreferencesHandler.savePhoneNumber(kycTo.getMobileNumber());
                } else {
                    sharedPreferencesHandler.clearPhoneNumber();
                }
                if (kycTo.getEmail() != null && !kycTo.getEmail().equals("")) {
                    sharedPreferencesHandler.saveEmailAddress(kycTo.getEmail());
                } else {
                    sharedPreferencesHandler.clearEmail();
                }

                // Saved only after the server confirms, so a rejected edit keeps the previous ID
                // in preferences.
                sharedPreferencesHandler.saveCalrerexID(userNewCalrerexID);
                finish();
            }
        } else {
            Toast.makeText(EditKYCActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resendesponse(String mobilenumberStatus, String emailStatus, boolean success, int errorCode, String error) {
        progressDialog.dismiss();
        if (success) {
            if (mobilenumberStatus.equals("sent") && emailStatus.equals("sent")) {
                Intent intent = new Intent(EditKYCActivity.this, ActivationActivity.class);
                intent.putExtra("FromEditKVC", true);
                startActivity(intent);
            } else if (mobilenumberStatus.equals("sent")) {
                Intent intent = new Intent(EditKYCActivity.this, ActivationActivity.class);
                intent.putExtra("FromEditKVC", true);
                startActivity(intent);

            } else if (emailStatus.equals("sent")) {
                Intent intent = new Intent(EditKYCActivity.this, ActivationActivity.class);
                intent.putExtra("FromEditKVC", true);
                startActivity(intent);

            } else {
                Toast.makeText(EditKYCActivity.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditKYCActivity.this, error, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Matching uses equals, so case or extra spaces count as a change. While userOldCalrerexID is
     * still null, every name is checked.
     */
    public void checkUserName(String userName) {
        // An unchanged own ID needs no check and is always allowed.
        if (!userName.equals(userOldCalrerexID)) {
            progressDialog.setMessage(getResources().getString(R.string.checking_calrerex_address));
            progressDialog.show();
            iskuknosAddressOK = false;
            CalrerexRequestHandler.getInstance(EditKYCActivity.this).checkUserName(userName, EditKYCActivity.this);
        } else {
            iskuknosAddressOK = true;
        }

    }

    @Override
    public void checkUserNameResult(String userName, String errorCode, String scope, boolean success, int serverErrorCode, String serverErrorMessage) {
        progressDialog.dismiss();
        if (success) {
            if (userName == null) {
                iskuknosAddressOK = true;
                Toast.makeText(EditKYCActivity.this, getResources().getString(R.string.account_is_ok), Toast.LENGTH_SHORT).show();
            } else {
                iskuknosAddressOK = false;
                calrerexAddressEditText.setError(getResources().getString(R.string.account_is_in_use));
            }
        } else {
            Toast.makeText(EditKYCActivity.this, serverErrorMessage, Toast.LENGTH_SHORT).show();
        }


    }

/**
 * Matching ignores case, so [A-Z]{2,} also accepts a lowercase ending such as "com". At least one
 * dot-terminated domain label must come before it.
 */
public boolean isEmailValid(String email) {
    String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(email);
    return matcher.matches();
}

}
