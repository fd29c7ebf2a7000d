/*
 * Owns the SQLite database cash.db: onCreate builds the accounts, transactions and item tables,
 * seeds them with localized default rows and defines the accounts_amount view that sums each
 * account's transactions. Callers write through the generic insertRow and updateRow or through
 * transfer and the remove methods. They read either raw Cursors, which they must close themselves,
 * or lists built here from joined queries. getTransactionRecords and getRowReport join
 * transactions to accounts and items with LEFT JOINs, and getRowReport first asks getAmount for
 * the total it stores in every row. The Context given to the constructor is kept for resource
 * strings in onCreate and for building ItemIncomeExpense objects.
 */
package ru.garbetor.cash.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Date;

import ru.garbetor.cash.Account;
import ru.garbetor.cash.Filter;
import ru.garbetor.cash.ItemIncomeExpense;
import ru.garbetor.cash.R;
import ru.garbetor.cash.RowReport;
import ru.garbetor.cash.TransactionRecord;

public class CashDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cash.db";
    private static final int VERSION = 1;

    /**
     * Kept from the constructor; onCreate needs it for the seed names and getTransactionRecords
     * hands it to each ItemIncomeExpense.
     */
    private Context mContext;

    /**
     * Looks the account up by primary key and reads the first row's name and id into an Account
     * whose second constructor argument is left null.
     */
    public Account getAccountByID(int idAcc){
        String strWhere = AccountsTable.ID + "= ?";
        String []whereArgs = new String[]{String.valueOf(idAcc)};
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(AccountsTable.TABLE_NAME,null,strWhere,whereArgs,null,null,null,null);
        c.moveToFirst();
        Account account = new Account(c.getString(c.getColumnIndex(AccountsTable.NAME))
                                        , null
                                        , c.getInt(c.getColumnIndex(AccountsTable.ID)));
        c.close();
      return account;

    }

    /**
     * Writes both legs of a transfer as two transaction rows inside one database transaction, the
     * source leg first. setTransactionSuccessful is reached only when both insert calls return
     * without throwing. Otherwise endTransaction rolls both rows back. The ACCOUNT_ID
     * nullColumnHack only matters when a ContentValues is empty.
     */
    public void transfer(ContentValues cvTo, ContentValues cvFrom){
        SQLiteDatabase sd = getWritableDatabase();
        sd.beginTransaction();
        try{
            sd.insert(TransactionsTable.TABLE_NAME,TransactionsTable.ACCOUNT_ID,cvFrom);
            sd.insert(TransactionsTable.TABLE_NAME,TransactionsTable.ACCOUNT_ID,cvTo);
            sd.setTransactionSuccessful();
        }finally {
            // Runs in finally so the transaction is always closed; when setTransactionSuccessful
            // was not called it rolls back.
            sd.endTransaction();
        }
    }

    /**
     * Generic insert for any table; returns the new row id, or -1 when SQLite reports an error, as
     * SQLiteDatabase.insert does.
     */
    public long insertRow(String tableName, String nullColumnHack, ContentValues cv){
        SQLiteDatabase sd = getWritableDatabase();
        return sd.insert(tableName,nullColumnHack,cv);
    }

    /**
     * Generic update; returns the count of rows matched by whereString with whereArgs bound in
     * order, and a null whereString updates every row.
     */
    public long updateRow(String tableName, ContentValues cv, String whereString, String[] whereArgs){
        SQLiteDatabase sd = getWritableDatabase();
        return sd.update(tableName, cv, whereString, whereArgs);

    }

    /**
     * Deletes one item by id and touches only the items table; transactions that point at it stay
     * and afterwards find no item row in the LEFT JOINs below.
     */
    public void removeItem(int id){
        SQLiteDatabase sd = getWritableDatabase();
        String strWhere = IncomeExpenditureItemsTable.ID + "= ? ";
        String []whereArgs = new String[]{String.valueOf(id)};
        sd.delete(IncomeExpenditureItemsTable.TABLE_NAME, strWhere,whereArgs);
    }

    /**
     * Deletes the account row and all its transactions in one database transaction, so a thrown
     * error leaves both tables untouched. It returns true whether or not any row matched.
     */
    public boolean removeAccount(int idAccount){
        SQLiteDatabase sd = getWritableDatabase();
        String strWhereAcc = AccountsTable.ID + "= ? ";
        String strWhereTrans = TransactionsTable.ACCOUNT_ID + "= ? ";
        // One argument array serves both WHERE clauses, since each binds the same account id.
        String []whereArgs = new String[]{String.valueOf(idAccount)};
        sd.beginTransaction();
        try {
            sd.delete(AccountsTable.TABLE_NAME, strWhereAcc, whereArgs);
            sd.delete(TransactionsTable.TABLE_NAME, strWhereTrans, whereArgs);
            sd.setTransactionSuccessful();
        }finally {
            sd.endTransaction();
        }
      return true;
    }

    /**
     * Deletes one transaction by its primary key and returns true even when no row had that id.
     */
    public boolean removeTransaction(int id){
        SQLiteDatabase sd = getWritableDatabase();
        String strWhere = TransactionsTable.ID + "= ? ";
        String []whereArgs = new String[]{String.valueOf(id)};
        sd.delete(TransactionsTable.TABLE_NAME, strWhere,whereArgs);
      return true;
    }

    /**
     * Returns every row and column of the named table; the caller owns the Cursor and must close
     * it.
     */
    public Cursor getDataTable(String name_table){
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(name_table,null,null,null,null,null,null );
        return c;
    }

    /**
     * Builds one report row per income or expense item. The transactions are grouped by item id
     * and each group's summa is summed. Every row also carries the overall total from
     * getAmount(typeTrans). A null typeTrans drops the WHERE clause, so all transaction types are
     * grouped.
     */
    public ArrayList getRowReport(Integer typeTrans){
        float amount = getAmount(typeTrans);
        SQLiteDatabase sd = getWritableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

        String fieldAccount_id = AccountsTable.TABLE_NAME + "." + AccountsTable.ID;
        String fieldTransactionAccount_id = TransactionsTable.TABLE_NAME + "." + TransactionsTable.ACCOUNT_ID;

        String fieldInEx_id = IncomeExpenditureItemsTable.TABLE_NAME + "." + IncomeExpenditureItemsTable.ID;
        String fieldTransactionInEx_id = TransactionsTable.TABLE_NAME + "." + TransactionsTable.INCOME_EXPENDITURE_ITEM_ID;

        // In this grouped query date_trans is not aggregated, so SQLite returns it from one row of
        // each group rather than from a chosen one.
        String date_trans = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.DATE_TRANS + " as " + TransactionsTable.DATE_TRANS;
        String sum = "Sum([" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.SUMMA + ") as sum";
        String type_trans = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.TYPE_TRANSACTION_ID + " as type_trans";
        String item_name =  "[" + IncomeExpenditureItemsTable.TABLE_NAME + "]." + IncomeExpenditureItemsTable.NAME
                + " as item_name";

        String strWhere = null;
        // SQLite accepts the result alias type_trans in WHERE; for typeTrans 1 the clause reads
        // type_trans = 1. The value is an Integer, so concatenating it yields a number literal.
        if(typeTrans != null){
            strWhere = "type_trans = " + typeTrans;
        }
        // LEFT JOINs keep every transaction even when its account or item row is missing; such
        // rows fall into a group whose item id is null.
        sqb.setTables(TransactionsTable.TABLE_NAME + " LEFT JOIN " + AccountsTable.TABLE_NAME + " ON (" + fieldTransactionAccount_id + " = " + fieldAccount_id + ")"
                        + " LEFT JOIN " + IncomeExpenditureItemsTable.TABLE_NAME + " ON (" + fieldTransactionInEx_id + " = " + fieldInEx_id + ")");
        String [] cols = new String[]{date_trans, sum, type_trans, item_name};

        // The third argument is GROUP BY items._id, giving one result row per item used by at
        // least one matching transaction; unused items do not appear.
        String query = sqb.buildQuery(cols, strWhere,fieldInEx_id,
                                 null,null,
                                 null);
        // No bind arguments are needed because the only filter value is already in the SQL text.
        Cursor c = sd.rawQuery(query, null);

        ArrayList entries = new ArrayList();
        RowReport rowReport;
        while (c.moveToNext()) {
            rowReport =  new RowReport(null,null,null,null);
            rowReport.setAmount(amount);
            rowReport.setItemsName(c.getString(c.getColumnIndex("item_name")));
            // The stored value is read as a long and passed to Date, which treats it as
            // milliseconds since the epoch.
            rowReport.setDate(new Date(c.getLong(c.getColumnIndex(TransactionsTable.DATE_TRANS))));
            rowReport.setTypTransaction(c.getInt(c.getColumnIndex("type_trans")));
            rowReport.setSum(c.getFloat(c.getColumnIndex("sum")));
            // Called only after setAmount and setSum have filled the row.
            rowReport.countPercent();
            entries.add(rowReport);
        }
        c.close();

        return entries;
    }

    /**
     * Returns the id, name and type of every item whose type equals typeTrans, such as
     * TransactionsTable.EXPENSE, from the table named by the caller; the caller must close the
     * Cursor.
     */
    public  Cursor getDataIncomeExpenseItems(String name_table, int typeTrans){
        String [] columns = new String[]{IncomeExpenditureItemsTable.ID
                                            ,IncomeExpenditureItemsTable.NAME
                                            ,IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID};
        String strWhere = IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + "= ?";
        String []selectionArgs = new String[]{String.valueOf(typeTrans)};
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(name_table,columns,strWhere,selectionArgs,null,null,null);
        return c;
    }

    /**
     * Adds up the per-account amounts of the accounts_amount view, giving one figure across all
     * accounts. An aggregate without GROUP BY always yields a single row, so moveToFirst finds a
     * row even when the view is empty.
     */
    public float getAmount(){
        String [] columns = new String[]{"SUM(" + AccountsAmountView.AMOUNT + ") AS " + AccountsAmountView.AMOUNT};
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(AccountsAmountView.VIEW_NAME,columns,null,null,null,null,null);
        c.moveToFirst();
        float amount = c.getFloat(c.getColumnIndex(AccountsAmountView.AMOUNT));
        c.close();
        return amount;
    }

    /**
     * Sums summa over the transactions whose type column equals typeTrans. The result is aliased
     * to AccountsAmountView.AMOUNT only so that the same column name can be read back.
     * getRowReport places this total in every report row.
     */
    public float getAmount(Integer typeTrans){
        String strWhere = TransactionsTable.TYPE_TRANSACTION_ID + "= ?";
        String []whereArgs = new String[]{String.valueOf(typeTrans)};
        String [] columns = new String[]{"SUM(" + TransactionsTable.SUMMA + ") AS " + AccountsAmountView.AMOUNT};
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(TransactionsTable.TABLE_NAME,columns,strWhere,whereArgs,null,null,null);
        c.moveToFirst();
        float amount = c.getFloat(c.getColumnIndex(AccountsAmountView.AMOUNT));
        c.close();
        return amount;
    }


    /**
     * Returns every transaction joined with its account and item, filtered by the filter's WHERE
     * text, whose values are bound from the filter's selection args.
     */
    public ArrayList getTransactionRecords(Filter filter){
        SQLiteDatabase sd = getWritableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

        String fieldAccount_id = AccountsTable.TABLE_NAME + "." + AccountsTable.ID;
        String fieldTransactionAccount_id = TransactionsTable.TABLE_NAME + "." + TransactionsTable.ACCOUNT_ID;

        String fieldInEx_id = IncomeExpenditureItemsTable.TABLE_NAME + "." + IncomeExpenditureItemsTable.ID;
        String fieldTransactionInEx_id = TransactionsTable.TABLE_NAME + "." + TransactionsTable.INCOME_EXPENDITURE_ITEM_ID;

        // Every selected column gets an alias because accounts, transactions and items share the
        // column names _id and name. getColumnIndex needs distinct names to tell them apart.
        String name_account = "[" + AccountsTable.TABLE_NAME + "]." + AccountsTable.NAME + " as acc_name";
        String acc_id = "[" + AccountsTable.TABLE_NAME + "]." + AccountsTable.ID + " as acc_id";

        String date_trans = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.DATE_TRANS + " as " + TransactionsTable.DATE_TRANS;
        String id_trans = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.ID + " as id_trans";

        String sum = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.SUMMA + " as sum";
        String type_trans = "[" + TransactionsTable.TABLE_NAME + "]." + TransactionsTable.TYPE_TRANSACTION_ID + " as type_trans";

        String id_item =  "[" + IncomeExpenditureItemsTable.TABLE_NAME + "]." + IncomeExpenditureItemsTable.ID + " as item_id";
        String item_name =  "[" + IncomeExpenditureItemsTable.TABLE_NAME + "]." + IncomeExpenditureItemsTable.NAME + " as item_name";
        String type = "[" + IncomeExpenditureItemsTable.TABLE_NAME + "]." + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " as item_type";

        // The placeholders in this WHERE text must match in count the args returned by
        // getSelectionArgs, which rawQuery binds to them in order.
        String strWhere =filter.getStringSelection();

        sqb.setTables(TransactionsTable.TABLE_NAME + " LEFT JOIN " + AccountsTable.TABLE_NAME + " ON (" + fieldTransactionAccount_id + " = " + fieldAccount_id + ")"
                + " LEFT JOIN " + IncomeExpenditureItemsTable.TABLE_NAME + " ON (" + fieldTransactionInEx_id + " = " + fieldInEx_id + ")");
        String [] cols = new String[]{name_account, date_trans, sum, type_trans, acc_id, id_item, item_name, type, id_trans};

        // No grouping, having, order or limit, so rows come back in whatever order SQLite
        // produces.
        String query = sqb.buildQuery(cols, strWhere,null,
                                        null,null,
                                        null);
        Cursor c = sd.rawQuery(query, filter.getSelectionArgs());

        ArrayList<TransactionRecord> entries = new ArrayList<TransactionRecord>();
        TransactionRecord transactionRecord;
        while (c.moveToNext()) {
            // Starts from an empty record and fills each field from the aliased columns, building
            // fresh Account and ItemIncomeExpense objects per row.
            transactionRecord =  new TransactionRecord(null,null,null);
            transactionRecord.setId(c.getInt(c.getColumnIndex("id_trans")));
            transactionRecord.setAccount(new Account(c.getString(c.getColumnIndex("acc_name"))
                                            , null
                                            , c.getInt(c.getColumnIndex("acc_id"))));
            transactionRecord.setIncomeExpense((new ItemIncomeExpense( c.getInt(c.getColumnIndex("item_id"))
                                                                     ,c.getString(c.getColumnIndex("item_name"))
                                                                     ,c.getInt(c.getColumnIndex("item_type"))
                                                                     ,mContext)));
            transactionRecord.setDate(new Date(c.getLong(c.getColumnIndex(TransactionsTable.DATE_TRANS))));
            transactionRecord.setTypeTransaction(c.getInt(c.getColumnIndex("type_trans")));
            transactionRecord.setSum(c.getFloat(c.getColumnIndex("sum")));
            entries.add(transactionRecord);
        }
        c.close();

        return entries;
    }

    /**
     * Returns each account's name, amount and _id from the view; the caller must close the Cursor.
     */
    public Cursor getAmountAccounts(){
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(AccountsAmountView.VIEW_NAME,null,null,null,null,null,null);
        return c;
    }

    /**
     * Returns every account row; the caller must close the Cursor.
     */
    public Cursor getDataAccounts(){
        SQLiteDatabase sd = getWritableDatabase();
        Cursor c = sd.query(AccountsTable.TABLE_NAME,null,null, null,null,null,null);
        return c;
    }

    /**
     * A null CursorFactory selects the default cursors. The database file is opened by the first
     * getWritableDatabase call, which is also when onCreate runs for a new file.
     */
    public CashDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Runs once when cash.db does not yet exist, inside the helper's own transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + AccountsTable.TABLE_NAME + " (" + AccountsTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + AccountsTable.NAME + " TEXT );");
        // Seed names come from string resources, so the default accounts and items are stored in
        // the language active when the database was first created.
        db.execSQL("INSERT INTO " + AccountsTable.TABLE_NAME + " (" + AccountsTable.NAME + " ) " +
                "VALUES ('" + mContext.getString(R.string.purse) + "' );");
        db.execSQL("INSERT INTO " + AccountsTable.TABLE_NAME + " (" + AccountsTable.NAME + " ) " +
                "VALUES ('" + mContext.getString(R.string.bank) + "' );");

        // NOT NULL ON CONFLICT IGNORE makes SQLite skip, without an error, any insert that leaves
        // account_id or type_transaction_id null. DEFAULT CURRENT_TIMESTAMP fills date_trans only
        // when an insert omits it.
        db.execSQL("CREATE TABLE  " + TransactionsTable.TABLE_NAME + " (" + TransactionsTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " " + TransactionsTable.ACCOUNT_ID + " INTEGER NOT NULL ON CONFLICT IGNORE REFERENCES " + AccountsTable.TABLE_NAME + "(" + AccountsTable.ID + ")"
                    + " ON DELETE CASCADE ON UPDATE CASCADE,"
                + " " + TransactionsTable.TYPE_TRANSACTION_ID + " INTEGER(1) NOT NULL ON CONFLICT IGNORE,"
                + " " + TransactionsTable.INCOME_EXPENDITURE_ITEM_ID + " INTEGER REFERENCES " + IncomeExpenditureItemsTable.TABLE_NAME
                    + "(" + IncomeExpenditureItemsTable.ID + "),"
                + " " + TransactionsTable.SUMMA + " DECIMAL(15, 2),"
                + " " + TransactionsTable.DATE_TRANS +" TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
        + "); CREATE INDEX account_index ON " + TransactionsTable.TABLE_NAME + " (" + TransactionsTable.ACCOUNT_ID + ");");


        // Here NOT NULL ON CONFLICT FAIL, unlike the transactions table, makes an item insert
        // without a type raise an error instead of being skipped.
        db.execSQL("CREATE TABLE  " + IncomeExpenditureItemsTable.TABLE_NAME + " (" + IncomeExpenditureItemsTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " " + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " INTEGER(1) NOT NULL ON CONFLICT FAIL,"
                + " " + IncomeExpenditureItemsTable.NAME + " TEXT );");
        // The type values are written as quoted text such as '1'. The column's INTEGER affinity
        // stores them as integers, so numeric type filters elsewhere match them.
        db.execSQL("INSERT INTO " + IncomeExpenditureItemsTable.TABLE_NAME + " (" + IncomeExpenditureItemsTable.NAME + ", "
                + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " ) " +
                "VALUES ('" + mContext.getString(R.string.food) + "'"
                + ", '" + TransactionsTable.EXPENSE + "');");
        db.execSQL("INSERT INTO " + IncomeExpenditureItemsTable.TABLE_NAME + " (" + IncomeExpenditureItemsTable.NAME + ", "
                + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " ) " +
                "VALUES ('" + mContext.getString(R.string.transport) + "'"
                + ", '" + TransactionsTable.EXPENSE + "');");
        db.execSQL("INSERT INTO " + IncomeExpenditureItemsTable.TABLE_NAME + " (" + IncomeExpenditureItemsTable.NAME + ", "
                + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " ) " +
                "VALUES ('" + mContext.getString(R.string.salary) + "'"
                + ", '" + TransactionsTable.INCOME + "');");
        db.execSQL("INSERT INTO " + IncomeExpenditureItemsTable.TABLE_NAME + " (" + IncomeExpenditureItemsTable.NAME + ", "
                + IncomeExpenditureItemsTable.TYPE_TRANSACTION_ID + " ) " +
                "VALUES ('" + mContext.getString(R.string.pay) + "'"
                + ", '" + TransactionsTable.INCOME + "' );");

        // The view LEFT JOINs accounts to transactions, so an account with no transactions still
        // appears with a NULL amount. It groups by account name, so accounts that share a name are
        // summed into one row.
        db.execSQL("CREATE VIEW " + AccountsAmountView.VIEW_NAME
                + " AS SELECT acc." + AccountsTable.NAME + " as " + AccountsAmountView.NAME + ", "
                + "SUM(" + "trans." + TransactionsTable.SUMMA + ") as " + AccountsAmountView.AMOUNT + ", "
                + "acc._id as " + AccountsAmountView.ID_Account  + " "
                + "FROM " + AccountsTable.TABLE_NAME + " AS acc LEFT JOIN " + TransactionsTable.TABLE_NAME + " AS trans "
                + "ON acc." + AccountsTable.ID + " = " + "trans." + TransactionsTable.ACCOUNT_ID + " "
                + "GROUP BY " + AccountsAmountView.NAME + ";");
    }

    /**
     * Left empty; with VERSION 1 the helper only ever builds the schema through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
