// Stand-in for the silkcal calendar library: the vertical month list that DatePickerView extends.
package me.nlmartian.silkcal;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DayPickerView extends RecyclerView {
    /**
     * getTypedArray() 的下标: 14 今天是否预选 (boolean), 16 首月, 17 末月 (int).
     * 这些属性按名在应用的 attr 资源中查找, 未声明的下标读到调用方给的默认值.
     */
    private static final String[] ATTR_NAMES = new String[18];

    static {
        ATTR_NAMES[14] = "currentDaySelected";
        ATTR_NAMES[16] = "firstMonth";
        ATTR_NAMES[17] = "lastMonth";
    }

    protected int mCurrentScrollState = 0;
    protected int mPreviousScrollPosition;
    protected int mPreviousScrollState = 0;
    private DatePickerController mController;
    private TypedArray typedArray;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int[] ids = new int[ATTR_NAMES.length];
        for (int i = 0; i < ids.length; i++) {
            if (ATTR_NAMES[i] != null) {
                ids[i] = context.getResources().getIdentifier(ATTR_NAMES[i], "attr", context.getPackageName());
            }
        }
        typedArray = context.obtainStyledAttributes(attrs, ids);
        setLayoutManager(new LinearLayoutManager(context));
        setUpListView();
    }

    /**
     * This only stores the controller. In the library, setController also runs setUpAdapter and
     * sets the month adapter on the list.
     */
    public void setController(DatePickerController controller) {
        mController = controller;
    }

    protected DatePickerController getController() {
        return mController;
    }

    protected TypedArray getTypedArray() {
        return typedArray;
    }

    /**
     * 建立月份适配器, 由子类提供
     */
    public void setUpAdapter() {
    }

    /**
     * 列表外观和滚动行为, 由子类设置
     */
    protected void setUpListView() {
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        mCurrentScrollState = state;
    }
}
