/*
 * Binds a list of Account objects to RecyclerView rows that show the name and the formatted sum.
 * The owning FragmentItemsAccount supplies the resources for the sum colour and acts as every
 * row's click listener. Each row's view is tagged with its Account so that listener can tell which
 * one was clicked. update replaces the contents of the backing list in place and redraws all rows.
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

import java.util.List;

public class AdapterItemsAccount extends RecyclerView.Adapter<AdapterItemsAccount.ViewHolder> {

    private final List<Account> mValues;
    final private FragmentItemsAccount mContext;

    /**
     * Clears before copying, so passing the adapter's own backing list would leave it empty. The
     * list given to the constructor is held by reference, so it changes too.
     */
    public void update(List list) {
        mValues.clear();
        mValues.addAll(list);
        this.notifyDataSetChanged();
    }

    public AdapterItemsAccount(List<Account> items, FragmentItemsAccount context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_itemaccount, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mViewName.setText(mValues.get(position).getName());
        holder.mViewSum.setText(HelperCash.formatSum(mValues.get(position).getSum()));
        // Zero counts as income: a sum of 0 gets the income colour, while -5 gets red.
        if (mValues.get(position).getSum() >= 0) {
            // The two-argument getColor, which takes a theme, exists from API 23; earlier versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.mViewSum.setTextColor(mContext.getResources().getColor(R.color.numberIncome, null));
            } else {
                holder.mViewSum.setTextColor(mContext.getResources().getColor(R.color.numberIncome));
            }

        }
        else if (mValues.get(position).getSum() < 0) {
            holder.mViewSum.setTextColor(Color.RED);
        }
        holder.mView.setOnClickListener(mContext);
        holder.mView.setTag(holder.mItem);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mViewName;
        public final TextView mViewSum;
        public Account mItem;
        public final ImageView mPopupButton;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mViewName = view.findViewById(R.id.text1);
            mViewSum = view.findViewById(R.id.text2);
            mPopupButton = view.findViewById(R.id.button_popup);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mViewSum.getText() + "'";
        }
    }
}
