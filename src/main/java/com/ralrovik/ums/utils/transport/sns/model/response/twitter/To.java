/*
 * Wraps the list of Account receivers of one item.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.util.List;

/**
 * Receivers of a feed item.
 */
public class To {

    /**
     * Null until set, not an empty list.
     */
    private List<Account> accounts;

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }
}
