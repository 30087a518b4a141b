// Stand-in for the mail client's com.melletix.k9.activity.compose.MessageActions (not served):
// opens the compose screen (MessageCompose) for an account with recipients filled in.
package com.melletix.k9.activity.compose;

import android.content.Context;
import android.content.Intent;

import com.melletix.k9.Account;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

public class MessageActions {
    public static void actionCompose(Context context, Account account, List<Address> to) {
        Intent intent = new Intent(context, MessageCompose.class)
                .putExtra(MessageCompose.EXTRA_ACCOUNT, account.getUuid())
                .putParcelableArrayListExtra(MessageCompose.EXTRA_TO, new ArrayList<>(to));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
