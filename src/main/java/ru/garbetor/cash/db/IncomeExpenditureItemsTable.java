/*
 * Names for the item table; each item's type column holds TransactionsTable.INCOME or EXPENSE.
 */
package ru.garbetor.cash.db;

public class IncomeExpenditureItemsTable {
    public static final String TABLE_NAME = "income_expenditure_items";
    public static final String ID = "_id";
    public static final String TYPE_TRANSACTION_ID = "type_transaction_id";
    public static final String NAME = "name";
}
