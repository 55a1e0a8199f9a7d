// Stand-in for the private helper library com.wangwenhao.tool: the list-row view cache.
package com.wangwenhao.tool;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    /**
     * 行视图的 tag 里保存 SparseArray<View>, 按 id 缓存子视图
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
