// Stand-in for the mail client's com.melletix.k9.activity.MessageCompose (not served): a compose
// screen (layout k9_message_compose) with To, Subject and text. The To field suggests addresses
// through the IEmailAdapter that the app's IEmailPickerCallback makes, and its pick button opens the
// app's picker, whose result brings "Addresses" (a Parcelable[] of Address). Send goes out through
// the account's Transport (Jakarta Mail) off the main thread.
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.mail.Address;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;

public class MessageCompose extends K9Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TO = "to";
    private static final int PICK_RECIPIENTS = 1;

    /** Suggests recipients for the To field. */
    public interface IEmailAdapter extends ListAdapter, Filterable {
    }

    /** Supplied by the app: makes the suggestion adapter and opens its recipient picker. */
    public interface IEmailPickerCallback {
        IEmailAdapter Create(Context context);

        void StartPickerActivityForResult(Activity activity, int requestCode);
    }

    private static volatile IEmailPickerCallback pickerCallback;

    public static void setCreateEmailAdapter(IEmailPickerCallback callback) {
        pickerCallback = callback;
    }

    private Account account;
    private MultiAutoCompleteTextView to;
    private EditText subject;
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k9_message_compose);
        account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        to = findViewById(R.id.k9_compose_to);
        subject = findViewById(R.id.k9_compose_subject);
        text = findViewById(R.id.k9_compose_text);
        to.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        IEmailPickerCallback callback = pickerCallback;
        if (callback != null) {
            to.setAdapter(callback.Create(this));
            findViewById(R.id.k9_compose_pick).setOnClickListener(
                    v -> callback.StartPickerActivityForResult(this, PICK_RECIPIENTS));
        }
        ArrayList<Address> given = getIntent().getParcelableArrayListExtra(EXTRA_TO);
        if (given != null) {
            addRecipients(given);
        }
        findViewById(R.id.k9_compose_send).setOnClickListener(v -> send());
    }

    private void addRecipients(List<? extends Parcelable> addresses) {
        StringBuilder sb = new StringBuilder(to.getText());
        for (Parcelable p : addresses) {
            sb.append(p.toString()).append(", ");
        }
        to.setText(sb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_RECIPIENTS && resultCode == RESULT_OK && data != null) {
            Parcelable[] picked = data.getParcelableArrayExtra("Addresses");
            if (picked != null) {
                addRecipients(java.util.Arrays.asList(picked));
            }
        }
    }

    /** The To field's addresses; fails on one that is not an address. */
    List<Address> recipients() throws AddressException {
        List<Address> list = new ArrayList<>();
        for (InternetAddress a : InternetAddress.parse(to.getText().toString().replaceAll(",\\s*$", ""), true)) {
            list.add(new Address(a.getAddress(), a.getPersonal()));
        }
        return list;
    }

    private void send() {
        final List<Address> recipients;
        try {
            recipients = recipients();
        } catch (AddressException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if (account == null || recipients.isEmpty()) {
            Toast.makeText(this, account == null ? "No mail account" : "No recipient", Toast.LENGTH_LONG).show();
            return;
        }
        final String subjectText = subject.getText().toString();
        final String body = text.getText().toString();
        new Thread(() -> {
            String error = null;
            try {
                account.getTransport().send(new Address(account.getEmail(), account.getName()), recipients, subjectText, body);
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final String result = error;
            runOnUiThread(() -> {
                Toast.makeText(this, result == null ? "Sent" : result, Toast.LENGTH_LONG).show();
                if (result == null) {
                    finish();
                }
            });
        }).start();
    }
}
