/*
 * Column names of the accounts_amount view, which onCreate defines as each account's summed
 * transaction amount.
 */
package ru.garbetor.cash.db;

public class AccountsAmountView {

    public static final String VIEW_NAME = "accounts_amount";
    public static final String ID_Account = "_id";
    public static final String NAME = "name";
    public static final String AMOUNT = "amount";



}
