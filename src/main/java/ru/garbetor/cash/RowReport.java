/*
 * Holds one report line: an item's sum, its transaction type and date, plus the overall amount
 * that countPercent uses to derive the item's share.
 */
package ru.garbetor.cash;

import java.util.Date;

public class RowReport {
    Float mSum;
    Float mPercent;
    Integer mTypTransaction;
    String mItemsName;
    Float mAmount;
    Date mDate;

    public RowReport(Float sum, Integer typTransaction, String itemsName, Date date) {
        mSum = sum;
        mTypTransaction = typTransaction;
        mItemsName = itemsName;
        mDate = date;
    }

    public Float getAmount() {

        return mAmount;
    }

    /**
     * Share of mSum in mAmount, stored in mPercent and returned; for sum 25 and amount 200 it
     * computes 25 / 2.0 = 12.5. A null field fails on unboxing and leaves 0, while a zero amount
     * gives Infinity or NaN instead of an exception.
     */
    public Float countPercent () {
        Float percent = Float.valueOf(0);
        try {
            percent = mSum / (mAmount * 0.01f);
        } catch (Exception e) {
        }
        mPercent = percent;
        return percent;
    }

    public void setAmount(Float amount) {
        mAmount = amount;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public Float getSum() {

        return mSum;
    }

    public void setSum(Float sum) {
        mSum = sum;
    }

    public Float getPercent() {
        return mPercent;
    }

    public void setPercent(Float percent) {
        mPercent = percent;
    }

    public Integer getTypTransaction() {
        return mTypTransaction;
    }

    public void setTypTransaction(Integer typTransaction) {
        mTypTransaction = typTransaction;
    }

    public String getItemsName() {
        return mItemsName;
    }

    public void setItemsName(String itemsName) {
        mItemsName = itemsName;
    }
}
