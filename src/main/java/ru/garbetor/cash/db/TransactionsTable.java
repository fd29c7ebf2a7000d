/*
 * Names of the transactions table's columns, plus the two values stored in its type column.
 */
package ru.garbetor.cash.db;

public class TransactionsTable  {
    public static final String TABLE_NAME = "transactions";
    public static final String ID = "_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String TYPE_TRANSACTION_ID = "type_transaction_id";
    public static final String SUMMA = "summa";
    public static final String DATE_TRANS = "date_trans";
    public static final String INCOME_EXPENDITURE_ITEM_ID = "income_expenditure_item_id";

    /**
     * Type codes used by onCreate when seeding items and by the type filters in queries.
     */
    public static final Integer INCOME = 0;
    public static final Integer EXPENSE = 1;

}
