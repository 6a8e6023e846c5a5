/*
 * A screen where the user types SMS and email verification codes. onCreate reads the stored
 * contact flags, hides the field that is not needed, wires the buttons and starts a two-minute
 * countdown. Send and resend go through CalrerexRequestHandler, which answers through
 * getVerificatoinResponse and resendesponse. Those callbacks close the progress dialog and either
 * move on or show a toast. The countdown thread and the main thread share minutes, second and time
 * under a lock on the activity. counterThread acts as a token: any thread that no longer matches
 * it stops.
 */
package io.calrerex.messenger.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.CreatDialogShow;
import io.calrerex.messenger.helpers.PublicMethods;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.remote.CalrerexInterfaces.IResendResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.IVerificationResponse;
import io.calrerex.messenger.remote.CalrerexRequestHandler;

public class ActivationActivity extends AppCompatActivity implements IVerificationResponse, IResendResponse {

    /**
     * Taken from the "FromEditKVC" intent extra; each exit path finishes the activity when true
     * and shows the create dialog when false.
     */
    private boolean IsFromEditKVC = false  ;


    EditText smsVerificationCode ,emailVerificationCode ;
    Button sendBtn , skipBtn ,resendBtn;
    SharedPreferencesHandler sharedPreferencesHandler  ;
    ProgressDialog progressDialog;
    CreatDialogShow creatDialogShow;
    private boolean HasEmail = false ;
    private boolean HasMobile = false ;



    /**
     * Countdown state written by the counter thread and read by the posted UI runnable; runCounter
     * resets it to 2:00.
     */
    int minutes = 2 , second = 0;
    TextView timer ;
    String time = "";
    /**
     * Only the thread stored here keeps counting; replacing it or setting it to null stops the old
     * thread at its next tick.
     */
    private Thread counterThread;
    /**
     * Handler() binds to the Looper of the thread that initializes this class; the counter posts
     * view updates through it.
     */
    public static final Handler  HANDLER = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_activation);
        timer = (TextView) findViewById(R.id.activation_timer_edit_text);

        sharedPreferencesHandler  = new SharedPreferencesHandler(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Wait .....");

        resendBtn   = (Button) findViewById(R.id.resend);
        creatDialogShow = new CreatDialogShow();


        smsVerificationCode  = (EditText) findViewById(R.id.sms_verification_code);
        emailVerificationCode  = (EditText) findViewById(R.id.email_verification_code);
        skipBtn      = (Button) findViewById(R.id.skip_verification_code);
        sendBtn      = (Button) findViewById(R.id.send_verification_code_btn);

        IsFromEditKVC = getIntent().getBooleanExtra("FromEditKVC" , false) ;

        HasEmail  =sharedPreferencesHandler.hasEmailAddress();
        HasMobile = sharedPreferencesHandler.hasPhoneNum();
        // With neither an email nor a phone stored there is nothing to verify, so the screen skips
        // straight to the next step. With both stored, both fields stay visible.
        if (!HasMobile && !HasEmail ){
            if (!IsFromEditKVC){

                creatDialogShow.showCreateDialog(this);
            }else {
                finish();
            }

        }else if ( !HasEmail ){
            emailVerificationCode.setVisibility(View.GONE);
        }else if (!HasMobile){
            smsVerificationCode.setVisibility(View.GONE);

        }







        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendData();
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!IsFromEditKVC){

                    creatDialogShow.showCreateDialog(ActivationActivity.this);
                }else {
                    finish();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendData();

            }
        });



        // The first tick hides the resend button, which reappears only when the count reaches
        // 0:00.
        runCounter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        PublicMethods.manageLanguage(this);
    }

    @Override
    protected void onDestroy() {
        // Taken under the same lock the counter checks, so the running thread returns on its next
        // tick.
        synchronized (this) {
            counterThread = null;
        }
        super.onDestroy();
    }

    private void resendData() {

        // Restarting swaps counterThread, so the previous countdown stops and a fresh 2:00 begins.
        runCounter();
        progressDialog.show();
        CalrerexRequestHandler.getInstance(ActivationActivity.this).resendData(sharedPreferencesHandler.getkuknosID(), ActivationActivity.this);

    }


    private void sendData() {
        String smsCode = smsVerificationCode.getText().toString();
        String emailCode = emailVerificationCode.getText().toString();

        // A code is required only when the stored preferences hold that contact. The SMS code is
        // checked first and only the first empty field is flagged.
        if (smsCode.equals("") && sharedPreferencesHandler.hasPhoneNum() ){
            smsVerificationCode.setError("empty data");
            return;
        }

        if (emailCode.equals("") && sharedPreferencesHandler.hasEmailAddress()  ){
            emailVerificationCode.setError("empty data");
            return;
        }


        progressDialog.show();
        // The progress dialog stays up until getVerificatoinResponse dismisses it.
        CalrerexRequestHandler.getInstance(ActivationActivity.this).sendVerificationCodes(sharedPreferencesHandler.getkuknosID(),smsCode , emailCode, ActivationActivity.this);

    }

    @Override
    public void getVerificatoinResponse(String status, boolean isSuccessful, int statusCode, String message) {
        // Dismissed before branching so every outcome, including failure, clears the dialog.
        progressDialog.dismiss();
        if (isSuccessful){

            if (status.equals("verified")){

              // Code Verification is successfully

                if (!IsFromEditKVC){
                    creatDialogShow.showCreateDialog(ActivationActivity.this);
                }else {
                    finish();
                }
            }else if (status.equals("notverified")){
                Toast.makeText(this," not verified",Toast.LENGTH_SHORT).show();
            }else if (status.equals("expired")){
               // codes expired
                Toast.makeText(this," expired ",Toast.LENGTH_SHORT).show();
            }else if (status.equals("error")){
               // any other error
                Toast.makeText(this," error ",Toast.LENGTH_SHORT).show();

            }else {
                // Any status string other than the four known ones is shown as it was received.
                Toast.makeText(this," unknown error : " + status,Toast.LENGTH_SHORT).show();

            }

        }else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resendesponse(String emailStatus, String mobileStatus, boolean success, int statusCode, String message) {
        progressDialog.dismiss();
        if (success){
            // Toasts appear only when both statuses are "sent"; any other successful combination
            // shows nothing.
            if (emailStatus.equals("sent") && mobileStatus.equals("sent") ){
                Toast.makeText(this,"mobile code : " + mobileStatus,Toast.LENGTH_SHORT).show();
                Toast.makeText(this,"email code : " + emailStatus,Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Starts a new countdown thread that ticks once a second from 2:00 to 0:00 and posts each
     * value to the timer view.
     */
    private void runCounter(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (minutes > 0 || second > 0) {
                    try {
                        synchronized (ActivationActivity.this) {
                        // A thread replaced by a later runCounter call, or cleared by onDestroy,
                        // returns here instead of ticking.
                        if (counterThread != Thread.currentThread()) return;
                        // Borrowing a minute turns 2:00 into 1:59 and 1:00 into 0:59; otherwise
                        // only the seconds drop, for example 0:05 becomes 0:04.
                        if (second == 0 && minutes > 0) {
                            minutes--;
                            second = 59;
                        } else {
                            second--;
                        }

                        // Minutes never exceed 2, so the "0" prefix always gives two digits, for
                        // example 1 minute 5 seconds becomes "01:05".
                        time = "0" + minutes ;
                        if(second < 10)
                            time += ":0" + second;
                        else
                            time += ":" + second;
                        }


                        // Views must be changed on the main thread. The runnable reads time,
                        // minutes and second when it runs, not when it is posted.
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                timer.setText(time);
                                if (minutes == 0 && second == 0){
                                    resendBtn.setVisibility(View.VISIBLE);

                                }else {
                                    resendBtn.setVisibility(View.GONE);
                                }
                            }
                        });

                        // The sleep happens outside the lock, so onDestroy and runCounter are not
                        // held up for a whole second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the loop goes on to the next tick.
                        e.printStackTrace();
                    }
                }
            }
        });
        // The counters are reset and the thread is registered before start() runs, so the new
        // thread's first check finds itself as counterThread.
        synchronized (this) {
            second = 0 ;
            minutes = 2 ;
            counterThread = thread;
        }
        thread.start();
    }

}
