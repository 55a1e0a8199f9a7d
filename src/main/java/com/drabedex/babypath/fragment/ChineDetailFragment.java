/*
 * Shows one vaccination record passed in as a Parcelable "data" argument and lets the user change
 * its state and date. initData copies the record's ids, state and time into fields and views. The
 * state dialog and the date picker each update a view, then call edit, which posts the current
 * bid, id, date text and state to the server. The server's answer only produces a toast on
 * failure; the local views are not rolled back.
 */
package com.drabedex.babypath.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.ChineDialog;
import com.drabedex.babypath.dialog.DatePickerDialog;
import com.drabedex.babypath.entity.Chine;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.SimpleMonthAdapter;

public class ChineDetailFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    /**
     * Holds the state value sent by edit. A value of 2 is shown as chine_no in the highlight
     * colour, and any other value as chine_yes in grey.
     */
    private int stateInt;
    private TextView state,title,desc;
    private TextView time;
    private ChineDialog chineDialog;
    private DatePickerDialog datePickerDialog;
    private int bid;
    private int vid;
    public ChineDetailFragment() {
    }
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        isVisible = true;
        View parent = inflater.inflate(R.layout.fragment_chine_detail, container, false);
        parent.findViewById(R.id.system_back).setOnClickListener(this);
        title = (TextView) parent.findViewById(R.id.system_title);
        state = (TextView) parent.findViewById(R.id.textV1);
        state.setOnClickListener(this);
        time = (TextView) parent.findViewById(R.id.textV2);
        time.setOnClickListener(this);
        desc = (TextView) parent.findViewById(R.id.textV3);
        chineDialog = new ChineDialog(context,new Click());
        datePickerDialog = new DatePickerDialog(context, new DatePickerController() {
            @Override
            public void onDayOfMonthSelected(int year, int month, int day) {
                // The chosen day is taken at midnight local time, so today passes the future check
                // and tomorrow is rejected.
                GregorianCalendar date = new GregorianCalendar(year, month, day);
                long dateLong = date.getTime().getTime();
                if (dateLong > System.currentTimeMillis()) {
                    Toast.makeText(context, R.string.put_info_time_error, Toast.LENGTH_SHORT).show();
                } else {
                    datePickerDialog.dismiss();
                    String timeStr = dateFormat.format(new Date(dateLong));
                    time.setText(timeStr);
                    // The server is updated as soon as a valid date is picked; there is no
                    // separate save step.
                    edit();
                }
            }
            @Override
            public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

            }
            @Override
            public int getMaxYear() {
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                String year = sFormat.format(new Date());
                return Integer.parseInt(year);
            }
        });
        return parent;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    @Override
    public void initData() {
        // Reads the same argument bundle every time the fragment is shown again, so the views go
        // back to the values passed in.
        Chine chine = getArguments().getParcelable("data");
        assert chine != null;
        bid = chine.getBid();
        vid = chine.getVa_id();
        stateInt = chine.getVa_state();
        title.setText(chine.getVa_name());
        desc.setText(chine.getVa_desc());
        // The record's time arrives in seconds and is multiplied by 1000 for Date. Example:
        // 1,000,000,000 is shown as 2001-09-09 in most time zones.
        String timeStr = dateFormat.format(new Date(chine.getVa_addtime() * 1000L));
        time.setText(timeStr);
        if(stateInt == 2){
            state.setTextColor(context.getResources().getColor(R.color.colorMainSelected));
            state.setText(R.string.chine_no);
        }else{
            state.setTextColor(0xFF979797);
            state.setText(R.string.chine_yes);
        }
    }
    private void edit(){
        String url = "http://203.0.113.1/Baby/editVaccine";
        HashMap<String,String> params = new HashMap<>();
        params.put("token", User.getInstance().getToken());
        params.put("bid", bid+"");
        params.put("va_id", vid+"");
        // The date is sent as the yyyy-MM-dd text shown in the view, not as seconds.
        params.put("va_addtime",time.getText().toString());
        params.put("va_state", stateInt+"");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                // Success needs no action because the views were already updated before the
                // request. Other states only show the server's message.
                if(jsonObject.getIntValue("state")==1){
                }else{
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        },params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textV1:
                chineDialog.show();
                break;
            case R.id.textV2:
                datePickerDialog.show();
                break;
            default:
                getActivity().onBackPressed();
                break;
        }
    }
    private class Click implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
           // The position chosen in the dialog is used directly as the new state, so the dialog's
           // item order defines the state codes.
           stateInt = which;
            if(stateInt == 2){
                state.setTextColor(context.getResources().getColor(R.color.colorMainSelected));
                state.setText(R.string.chine_no);
            }else{
                state.setTextColor(0xFF979797);
                state.setText(R.string.chine_yes);
            }
            edit();
        }
    }
}
