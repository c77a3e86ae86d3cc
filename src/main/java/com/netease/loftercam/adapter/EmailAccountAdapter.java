/*
 * Shows a list of email account strings, one TextView row each, and exposes a Filter that
 * republishes the whole list whatever text is given. The list is null until setEmails is called,
 * and getCount and getItem treat null as empty. setEmails and clear both notify observers. The
 * filter picks notifyDataSetChanged or notifyDataSetInvalidated by whether the list has entries.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

import java.util.ArrayList;

public class EmailAccountAdapter extends BaseAdapter implements Filterable {
    private Context context;

    public EmailAccountAdapter(Context context) {
        this.context = context;
    }

    // data source of adapter
    private ArrayList<String> emails;

    @Override
    public int getCount() {
        return emails != null ? emails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return emails != null ? emails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmailViewHolder holder;
        if (convertView == null) {
            holder = new EmailViewHolder();
            // Inflating with a null parent means the layout params declared on the row's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_email_account, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_email_account);
            convertView.setTag(holder);
        } else {
            holder = (EmailViewHolder) convertView.getTag();
        }
        // Only reached when getCount is above zero, which needs a non-null list.
        holder.text.setText(emails.get(position));
        return convertView;
    }

    private class EmailViewHolder {
        TextView text;
    }

    private EmailFilter filter;


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new EmailFilter();
        }
        return filter;
    }

    /**
     * Keeps the caller's list itself, not a copy, so clear() later empties that same list.
     */
    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
        notifyDataSetChanged();
    }

    public void clear() {
        if (emails != null) {
            emails.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 自定义Filter类
     */
    private class EmailFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (emails == null) {
                emails = new ArrayList<>();
            }
            results.values = emails;
            results.count = emails.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With entries, observers re-read the data; with none, the data set is marked invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
