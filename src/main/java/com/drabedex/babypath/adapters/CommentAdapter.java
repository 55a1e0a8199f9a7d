/*
 * Adapts a list of Comment objects to rows that show "name：" followed by the comment text. The
 * list is held directly, so callers that use add() must refresh the view themselves. With the
 * default row layout no more than five rows are shown, while any other layout shows the whole
 * list. Each getView call also clears focus from whichever view in the activity currently has it.
 */
package com.drabedex.babypath.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.Comment;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<Comment> comments;
    private LayoutInflater layoutInflater;
    /**
     * The constructors always overwrite this initial value.
     */
    private int layoutRes = R.layout.view_item_comment;

    public CommentAdapter(ArrayList<Comment> c, Activity activity) {
        this(c, R.layout.view_item_comment, activity);
    }

    public CommentAdapter(ArrayList<Comment> c, int layoutRes, Activity activity) {
        this.comments = c;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    public void add(Comment comment){
        comments.add(comment);
    }

    /**
     * On an empty list the comment is appended and the position is ignored; otherwise position
     * must be between 0 and the size, or ArrayList throws.
     */
    public void add(Comment comment, int position){
        if(comments.isEmpty()) comments.add(comment);
        else comments.add(position, comment);
    }

    @Override
    public int getCount() {
        int size = comments.size();
        // Only the default layout is capped. Example: 8 comments show 5 rows with
        // view_item_comment, while 3 comments or any other layout show the full count.
        if (size < 5 || layoutRes != R.layout.view_item_comment) return comments.size();
        else return 5;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return comments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (layoutInflater == null)
                layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }
        // Every row bind drops focus from the activity's focused view, if there is one.
        View focus = activity.getCurrentFocus();
        if (focus != null) focus.clearFocus();

        Comment comment = comments.get(position);
        TextView name = ViewHolder.get(convertView, R.id.comment_name);
        // A full-width colon separates the user name from the text.
        String cname = comment.getUserName() + "：";
        name.setText(cname);
        TextView text = ViewHolder.get(convertView, R.id.comment_text);
        text.setText(comment.getText());
        return convertView;
    }
}
