package com.welsanex.friendcircle.bean;

/**
 * A page query: Account asks; QueryAccount is whose posts (GetUserMessages) or whose timeline (GetMessages);
 * the page holds Count posts older than PriorMessageIndex when HasPriorMessageIndex, else the newest.
 */
public class GetMessagesInfo implements java.io.Serializable {
    private String Account;
    private String QueryAccount;
    private int Count;
    private long PriorMessageIndex;
    private boolean HasPriorMessageIndex;

    public GetMessagesInfo(String account, String queryAccount, int count, long priorMessageIndex,
                           boolean hasPriorMessageIndex) {
        this.Account = account;
        this.QueryAccount = queryAccount;
        this.Count = count;
        this.PriorMessageIndex = priorMessageIndex;
        this.HasPriorMessageIndex = hasPriorMessageIndex;
    }
}
