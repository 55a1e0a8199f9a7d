/*
 * Bottom-anchored picker for a preset or custom event. onCreate pairs each name from the
 * event_dialog_name string array with an icon from imgs, pages them through an EventVpAdapter in a
 * ViewPager, and builds one small radio button per page as a page indicator. Choosing a preset
 * through clickId, or typing text and confirming, formats put_event_fist_title, passes it to
 * OnEventClickListener.eventClick and dismisses. The last event in the list is special: it opens
 * the text field instead of emitting a title. Radio checks and page changes drive each other,
 * which keeps the indicator and the pager in step.
 */
package com.drabedex.babypath.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drabedex.babypath.R;
import com.drabedex.babypath.adapters.EventVpAdapter;
import com.drabedex.babypath.entity.Event;
import com.drabedex.babypath.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加原始事件
 */
public class EventDialog extends Dialog implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    public interface OnEventClickListener {
        void eventClick(String title);
    }

    private OnEventClickListener onEventClickListener;
    private List<Event> events;
    private View edit;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private EditText text;
    /**
     * Holds the icon for each event by index, 34 entries. onCreate reads imgs[i] for every name,
     * so a string array longer than this makes construction throw ArrayIndexOutOfBoundsException.
     */
    private int[] imgs = new int[]{
            R.mipmap.event_1_1, R.mipmap.event_1_2, R.mipmap.event_1_3, R.mipmap.event_1_4, R.mipmap.event_1_5, R.mipmap.event_1_6, R.mipmap.event_1_7, R.mipmap.event_1_8, R.mipmap.event_1_9,
            R.mipmap.event_2_1, R.mipmap.event_2_2, R.mipmap.event_2_3, R.mipmap.event_2_4, R.mipmap.event_2_5, R.mipmap.event_2_6, R.mipmap.event_2_7, R.mipmap.event_2_8, R.mipmap.event_2_9,
            R.mipmap.event_3_1, R.mipmap.event_3_2, R.mipmap.event_3_3, R.mipmap.event_3_4, R.mipmap.event_3_5, R.mipmap.event_3_6, R.mipmap.event_3_7, R.mipmap.event_3_8, R.mipmap.event_3_9,
            R.mipmap.event_4_1, R.mipmap.event_4_2, R.mipmap.event_4_3, R.mipmap.event_4_4, R.mipmap.event_4_5, R.mipmap.event_4_6, R.mipmap.event_4_7
    };

    public EventDialog(Context context, OnEventClickListener onEventClickListener) {
        super(context, R.style.Translucent);
        this.onEventClickListener = onEventClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_event);
        events = new ArrayList<>();
        String[] names = getContext().getResources().getStringArray(R.array.event_dialog_name);
        // Each Event gets its list position as its index, which is the id that clickId later looks
        // up.
        for (int i = 0; i < names.length; i++) events.add(new Event(names[i], i, imgs[i]));
        edit = findViewById(R.id.view1);
        text = (EditText) findViewById(R.id.event_diy);
        findViewById(R.id.event_ent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textStr = text.getText().toString();
                // Blank or whitespace-only input is ignored and the dialog stays open; non-blank
                // input goes into the title untrimmed.
                if (!textStr.trim().isEmpty()) {
                    String title = getContext().getString(R.string.put_event_fist_title, textStr);
                    onEventClickListener.eventClick(title);
                    dismiss();
                }
            }
        });
        findViewById(R.id.view2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.event_tab);
        radioGroup.setOnCheckedChangeListener(this);
        EventVpAdapter adapter = new EventVpAdapter(this, events);
        int size = Util.dip2px(getContext(), 8);
        int p = Util.dip2px(getContext(), 5);
        int count = adapter.getCount();
        viewPager = (ViewPager) findViewById(R.id.event_vp);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            if (i == 0) radioButton.performClick();
            radioButton.setButtonDrawable(radioButton.getResources().getDrawable(R.drawable.event_dialog_tab));
            // Radio ids are the page indices 0 to count-1, so onCheckedChanged can pass checkedId
            // straight to setCurrentItem.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
            // After addView the button carries the group's layout params, which are LinearLayout
            // params. They are resized in place to an 8dp square with 5dp margins.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            layoutParams.setMargins(p, p, p, p);
        }
    }

    /**
     * id is an index into events. For any index but the last, the chosen name is formatted into a
     * title, emitted, and the dialog closes. With 34 events, id 33 instead reveals the
     * custom-entry area and keeps the dialog open.
     */
    public void clickId(int id) {
        if ((id + 1) != events.size()) {
            String title = getContext().getString(R.string.put_event_fist_title, events.get(id).getName());
            onEventClickListener.eventClick(title);
            dismiss();
        } else {
            edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        // text is null until onCreate has run. On each later show the custom field is cleared and
        // hidden, so an earlier entry does not reappear.
        if (text != null) {
            text.setText("");
            edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 means the group was cleared, which has no page to move to.
        if (checkedId != -1) {
            viewPager.setCurrentItem(checkedId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clicking the radio for the new page checks it, which re-enters onCheckedChanged and asks
        // for the page already showing. RadioGroup reports only real changes of the checked id.
        radioGroup.getChildAt(position).performClick();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
