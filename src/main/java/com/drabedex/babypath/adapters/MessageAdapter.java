/*
 * Lists MessageItem rows in a ListView. Each row shows a title, a description, an icon by message
 * type and a formatted creation time. A local SQLite table marks a message as seen: each bind runs
 * a query on the passed database for the current user's phone and the message id. A matching row
 * hides the dot view and no match shows it. Queries run on the calling thread during getView.
 */
package com.drabedex.babypath.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.MessageItem;
import com.drabedex.babypath.entity.User;
import com.wangwenhao.tool.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
    private ArrayList<MessageItem> messageItems = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * One formatter instance is reused for every row, using the device's default locale.
     */
    private SimpleDateFormat createTime = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    private SQLiteDatabase db;

    public MessageAdapter(ArrayList<MessageItem> messageItems, SQLiteDatabase db) {
        this.messageItems = messageItems;
        this.db = db;
    }

    @Override
    public int getCount() {
        return messageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return messageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's own id.
        return messageItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        MessageItem messageItem = messageItems.get(position);
        View dian = ViewHolder.get(convertView, R.id.view1);
        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.image);
        TextView title = (TextView) ViewHolder.get(convertView, R.id.textV1);
        TextView time = (TextView) ViewHolder.get(convertView, R.id.textV2);
        TextView desc = (TextView) ViewHolder.get(convertView, R.id.textV3);
        title.setText(messageItem.getMsgtitle());
        desc.setText(messageItem.getMsgdesc());
        // Types 2 and 3 have their own icons. Any other value, including 1, uses message_1.
        switch (messageItem.getMsgtype()) {
            case 2:
                icon.setImageResource(R.mipmap.message_2);
                break;
            case 3:
                icon.setImageResource(R.mipmap.message_3);
                break;
            default:
                icon.setImageResource(R.mipmap.message_1);
                break;
        }
        // The stored time is in seconds and is multiplied by 1000 for Date, so 60 becomes 60000
        // ms. The long literal keeps the product from overflowing int.
        String timeStr = createTime.format(new Date(messageItem.getCretetime() * 1000L));
        time.setText(timeStr);

        // The current phone is bound as a parameter, while the message id is joined into the text.
        String sql = "select * from message where message_user = ? and message_id = " + messageItem.getId();

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(User.getInstance().getPhone())});
        // Any matching row hides dian, and no row shows it.
        if (cursor.getCount() > 0) {
            dian.setVisibility(View.GONE);
        } else {
            dian.setVisibility(View.VISIBLE);
        }

        cursor.close();

        return convertView;
    }

    private View createView(ViewGroup parent) {
        // The inflater is created lazily from the first parent's context and then kept.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        return layoutInflater.inflate(R.layout.view_item_message, parent, false);
    }

}
