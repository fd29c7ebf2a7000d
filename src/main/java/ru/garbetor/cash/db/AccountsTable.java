/*
 * Table and column names for the accounts table that onCreate creates.
 */
package ru.garbetor.cash.db;

public class AccountsTable  {

    public static final String TABLE_NAME = "accounts";
    public static final String ID = "_id";
    public static final String NAME = "name";

}
