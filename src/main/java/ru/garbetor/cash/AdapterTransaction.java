/*
 * Binds TransactionRecord objects to RecyclerView rows showing the sum, date, account name and
 * income/expense item name. The row's icon and colour come from the record's type. The income
 * constant gives a plus icon tinted with the income colour, and the expense constant gives a minus
 * icon in red. The owning FragmentTransaction provides resources and handles row clicks, reading
 * the record back from the view's tag. update replaces the list's contents in place and redraws
 * everything.
 */
package ru.garbetor.cash;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garbetor.cash.db.TransactionsTable;

public class AdapterTransaction  extends RecyclerView.Adapter<AdapterTransaction.ViewHolder> {

    private final ArrayList<TransactionRecord> mValues;
    final FragmentTransaction mContext;

    public AdapterTransaction(ArrayList<TransactionRecord> items, FragmentTransaction c) {

        mValues = items;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each record must have a non-null account and item, since their names are read without a
        // check.
        holder.mItem = mValues.get(position);
        holder.mSumView.setText(HelperCash.formatSum(mValues.get(position).getSum()));
        holder.mDateView.setText(HelperCash.formatDate(mValues.get(position).getDate()));
        holder.mAccountView.setText(mValues.get(position).getAccount().getName());
        holder.mItemsView.setText(mValues.get(position).getIncomeExpense().getName());
        if (mValues.get(position).getTypeTransaction() == TransactionsTable.INCOME ) {
            int color;
            // getColor with a theme argument is only available from API 23; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                color = mContext.getResources().getColor(R.color.numberIncome, null);
            }
            else {
                color = mContext.getResources().getColor(R.color.numberIncome);
            }

            holder.mImageView.setImageResource(R.drawable.ic_add_black_24dp);
            // The same colour tints both the icon and the sum text, so the two always match for
            // income rows.
            holder.mImageView.setColorFilter(color);
            holder.mSumView.setTextColor(color);


        }
        else if (mValues.get(position).getTypeTransaction() == TransactionsTable.EXPENSE ) {
            holder.mImageView.setImageResource(R.drawable.ic_remove_black_24dp);
            holder.mImageView.setColorFilter(Color.RED);
            holder.mSumView.setTextColor(Color.RED);

        }
        holder.mView.setOnClickListener(mContext);
        // Tagging the view with its record lets the fragment's single click handler identify which
        // row was tapped.
        holder.mView.setTag(holder.mItem);

    }

    public void update(ArrayList list){
        // Clears first, so passing the adapter's own backing list would empty it. The
        // constructor's list is held by reference and changes along with the adapter.
        mValues.clear();
        mValues.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        public final TextView mDateView;
        public final TextView mAccountView;
        public final TextView mItemsView;
        public final TextView mSumView;
        public final ImageView mImageView;
        public final ImageView mImageButton;

        public TransactionRecord mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mDateView = view.findViewById(R.id.date_trans);
            mAccountView = view.findViewById(R.id.account_name);
            mItemsView = view.findViewById(R.id.items_name);
            mSumView = view.findViewById(R.id.sum);
            mImageView = view.findViewById(R.id.imageView);
            mImageButton = view.findViewById(R.id.button_popup_trans);


            }

        @Override
        public String toString() {
            return super.toString() + " '" + mAccountView.getText() + "'";
        }
    }


}
