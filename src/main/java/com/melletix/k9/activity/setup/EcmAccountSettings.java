/*
 * Asks for the password of an account handed in beforehand, writes it into that account's incoming
 * and outgoing server settings, saves the account and tests the incoming server in the background.
 * Callers go through the static setupMailSetting, which stores the account and a callback in
 * static fields before starting the activity; onCreate closes at once if no account was stored.
 * Pressing Next first makes sure READ_CONTACTS is granted, requesting it if needed, and only then
 * runs onSetup, which launches CheckAccountTask. The task swaps the form for a progress panel and
 * publishes status messages. On success it hands the password to the callback and closes; on
 * failure it offers a reset button that brings the form back.
 */
package com.melletix.k9.activity.setup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.CertificateValidationException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.store.RemoteStore;

public class EcmAccountSettings extends K9Activity implements View.OnClickListener {

    private TextView mEmailView = null;
    private EditText mPasswordView = null;
    private CheckBox mShowPasswordCheckBox = null;
    private Button mNextButton = null;
    private Button mManualSetupButton = null;
    private Button mSetupMailCancelButton;
    private Button mSetupMailReset;

    /**
     * Static so setupMailSetting can set it before any instance exists; it is shared by every
     * instance and kept until the next call replaces it.
     */
    private static Account mAccount;
    private View mScrollLayout;
    private View mAccountCheckingProgress;
    private View mAccountCheckingLayout;
    private TextView mAccountCheckingMessage;
    private CheckAccountTask mAccountTask;
    /**
     * Set together with mAccount by setupMailSetting; it receives the password only after a
     * successful server check.
     */
    private static ISetupResponse callSetupResponse;
    /**
     * Lets onRequestPermissionsResult tell this screen's permission request apart from others
     * passed to it.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no account set through setupMailSetting there is nothing to configure, so the
        // activity closes before inflating the layout; every later use of mAccount relies on this
        // check.
        if (mAccount == null) {
            finish();
            return;
        }
        setContentView(R.layout.ecm_account_setup_basics);

        mEmailView = (TextView) findViewById(R.id.account_email);
        mPasswordView = (EditText) findViewById(R.id.account_password);
        mShowPasswordCheckBox = (CheckBox) findViewById(R.id.show_password);
        mNextButton = (Button) findViewById(R.id.next);
        mManualSetupButton = (Button) findViewById(R.id.manual_setup);
        mSetupMailCancelButton = (Button)findViewById(R.id.ecm_setup_mail_cancel);
        mSetupMailReset = (Button)findViewById(R.id.ecm_setup_mail_reset);
        mScrollLayout = findViewById(R.id.ecm_scroll_account_setup);
        mAccountCheckingLayout = findViewById(R.id.ecm_scroll_account_checking);
        mAccountCheckingMessage = (TextView) findViewById(R.id.message);
        mAccountCheckingProgress = findViewById(R.id.progress);

        // The address is only shown; the password is the only input this screen takes.
        mEmailView.setText(mAccount.getEmail());

        initializeViewListeners();
    }

    private void initializeViewListeners() {


        mNextButton.setOnClickListener(this);
        mManualSetupButton.setOnClickListener(this);
        mSetupMailCancelButton.setOnClickListener(this);
        mSetupMailReset.setOnClickListener(this);

        mShowPasswordCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                showPassword(isChecked);
            }
        });

        // The Next button is only enabled while a password is entered
        mPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                String txtPwd = s.toString();
                if(txtPwd.length() == 0) {
                    mNextButton.setEnabled(false);
                } else {
                    mNextButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    private void showPassword(boolean show) {

        // The cursor position is saved and restored at the end so that switching between hidden
        // and visible text keeps it where the user left it.
        int selection = mPasswordView.getSelectionStart();
        if (show) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mPasswordView.setSelection(selection);
    }

    @Override
    public void onClick(View v) {
        // Setup runs only once READ_CONTACTS is granted; otherwise the system's answer arrives in
        // onRequestPermissionsResult, which calls onSetup if permission was given.
        if (v.getId() == R.id.next) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 还没有授权，申请授权
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS_CODE);
            } else {
                // 已经授权
                onSetup();
            }
        } else if (v.getId() == R.id.manual_setup) {
            // Closes the screen without saving anything or calling the setup callback.
            onExit();
        } else if (v.getId() == R.id.ecm_setup_mail_cancel) {
            onCancelCheckAccount();
        } else if (v.getId() == R.id.ecm_setup_mail_reset) {
            resetShowLayout();
        }
    }

    private void onCancelCheckAccount() {
        // The task is null until the first onSetup; cancel(true) may interrupt the background
        // thread, and a cancelled AsyncTask does not run onPostExecute, so the callback is not
        // called.
        if(mAccountTask != null) {
            mAccountTask.cancel(true);
        }
        resetShowLayout();
    }

    /**
     * Brings back the form: hides the checking panel and the cancel and reset buttons, and shows
     * Next, manual setup and the form again.
     */
    private void resetShowLayout() {
        mSetupMailCancelButton.setVisibility(View.GONE);
        mAccountCheckingLayout.setVisibility(View.GONE);
        mSetupMailReset.setVisibility(View.GONE);

        mNextButton.setVisibility(View.VISIBLE);
        mManualSetupButton.setVisibility(View.VISIBLE);
        mScrollLayout.setVisibility(View.VISIBLE);
    }

    /*
     * Stores the entered password in the account's incoming and outgoing server settings,
     * saves the account and starts checking the incoming server.
     */
    public void onSetup() {
        // The current settings are decoded so every field except the password carries over
        // unchanged into the rebuilt URIs.
        ServerSettings origStoreSettings = RemoteStore.decodeStoreUri(mAccount.getStoreUri());
        ServerSettings origTransSettings = Transport.decodeTransportUri(mAccount.getTransportUri());

        String pwd = mPasswordView.getText().toString();

        // The same entered password is written into both the incoming and the outgoing settings.
        ServerSettings newStoreSettings = new ServerSettings(origStoreSettings.type, origStoreSettings.host,
                origStoreSettings.port, origStoreSettings.connectionSecurity,
                origStoreSettings.authenticationType, origStoreSettings.username, pwd,
                origStoreSettings.clientCertificateAlias);

        ServerSettings newTransSettings = new ServerSettings(origTransSettings.type, origTransSettings.host,
                origTransSettings.port, origTransSettings.connectionSecurity,
                origTransSettings.authenticationType, origTransSettings.username, pwd,
                origTransSettings.clientCertificateAlias);

        String tmpStoreUri = RemoteStore.createStoreUri(newStoreSettings);
        String tmpTransUri = Transport.createTransportUri(newTransSettings);

        mAccount.setStoreUri(tmpStoreUri);
        mAccount.setTransportUri(tmpTransUri);


        // The account is enabled and saved before the check runs, so a failed check still leaves
        // the new password stored.
        mAccount.setEnabled(true);
        mAccount.save(Preferences.getPreferences(this));

        // A fresh task is made on each setup because an AsyncTask can execute only once; its
        // string argument is not read by doInBackground.
        mAccountTask = new CheckAccountTask();
        mAccountTask.execute("begin check mail");
    }

    private void onExit() {
        finish();
    }

    /**
     * Stores the account and callback in static fields first, because the started activity reads
     * them in onCreate rather than from the intent.
     */
    public static  void setupMailSetting(Context context, Account account, ISetupResponse setupResponse) {
        mAccount = account;
        callSetupResponse = setupResponse;

        Intent intent = new Intent(context, EcmAccountSettings.class);
        context.startActivity(intent);
    }

    /**
     * Receives the password that passed the incoming server check.
     */
    public interface ISetupResponse {
        void result(String pwd);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS_CODE) {
            // 申请权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onSetup();
            } else {
                Toast.makeText(this, "Permission Denied",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Runs the server check off the UI thread; mIsSuccess is written in the background step and
     * read in onPostExecute on the UI thread.
     */
    private class CheckAccountTask extends AsyncTask<String, String, String> {
        public boolean mIsSuccess;

        @Override
        protected String doInBackground(String... params) {
            // The result is always null; the outcome travels in mIsSuccess instead.
            checkServerSettings();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mIsSuccess) {
                // The password is read from the field again at completion, not taken from the
                // value saved by onSetup.
                callSetupResponse.result(mPasswordView.getText().toString());
                finish();
            } else {
                // On failure the checking panel and the last error message stay visible with the
                // spinner hidden; Next stays hidden until the reset button calls resetShowLayout.
                mSetupMailReset.setVisibility(View.VISIBLE);
                mManualSetupButton.setVisibility(View.VISIBLE);
                mAccountCheckingProgress.setVisibility(View.GONE);
                mSetupMailCancelButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            mSetupMailCancelButton.setVisibility(View.VISIBLE);
            mAccountCheckingLayout.setVisibility(View.VISIBLE);
            mAccountCheckingProgress.setVisibility(View.VISIBLE);

            mNextButton.setVisibility(View.GONE);
            mManualSetupButton.setVisibility(View.GONE);
            mScrollLayout.setVisibility(View.GONE);
            // Cleared for each run so a task never starts out reporting success.
            mIsSuccess = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first published value is displayed.
            mAccountCheckingMessage.setText(values[0]);
        }

        private void checkServerSettings() {
            try {
                // Published before the network call so the message is shown while the check is
                // running.
                publishProgress("正在检查邮箱配置...");
                // checkSettings signals failure by throwing, so mIsSuccess becomes true only when
                // it returns normally.
                mAccount.getRemoteStore().checkSettings();
                mIsSuccess = true;
            } catch (AuthenticationFailedException afe) {
                Log.e("k9", "Error while testing settings", afe);
                publishProgress("用户名或密码不正确。");
            } catch (CertificateValidationException cve) {
                Log.e("k9", "Error while testing settings", cve);
                publishProgress("无法连接邮件服务器。");
            } catch (Throwable t) {
                Log.e("k9", "Error while testing settings", t);
                publishProgress("无法连接邮件服务器。");
            }
        }
    }
}
