/*
 * Edits an existing photo post taken from the hosting EditDynamicActivity's itemDynamic, filling
 * the text box, photo grid, event checkbox and the time, location and visibility rows from it.
 * initView must run first, because put() reads the text view and both managers it creates. put()
 * checks that something is left to post, lets EventDialogManager and PutInfoManager write their
 * own fields into the request map, adds the ids and posts it to the edit endpoint. A server state
 * of 1 closes the activity with RESULT_OK, 3 sends the user to WelcomeActivity, and any other
 * state shows the server's message.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.EditDynamicActivity;
import com.drabedex.babypath.PhotoGalleryActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.DynamicPhotoAdapter;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.PutInfo;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditPhotoDynamicFragment extends PutFragment implements AdapterView.OnItemClickListener {
    private PutInfoManager mPutInfoManager;
    private EventDialogManager eventDialogManager;
    private PhotoDynamic mPhotoDynamic;
    private EditText text;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The casts need the host to be EditDynamicActivity and its itemDynamic to be a
        // PhotoDynamic, or a ClassCastException is thrown; every later step reads mPhotoDynamic,
        // so this must come first.
        mPhotoDynamic = (PhotoDynamic) ((EditDynamicActivity) getActivity()).itemDynamic;

        View rootView = inflater.inflate(R.layout.fragment_image_put, container, false);
        text = (EditText) rootView.findViewById(R.id.textV1);
        // The layout is fragment_image_put, and button1 is hidden on this editing screen.
        rootView.findViewById(R.id.button1).setVisibility(View.GONE);

        //put info
        TextView putInfoTime = (TextView) rootView.findViewById(R.id.put_info_time);
        TextView putInfoLocation = (TextView) rootView.findViewById(R.id.put_info_location);
        TextView putInfoJurisdiction = (TextView) rootView.findViewById(R.id.put_info_jurisdiction);
        // The manager gets the three info rows and this fragment; onActivityResult below forwards
        // results to it.
        mPutInfoManager = new PutInfoManager(putInfoTime, putInfoLocation, putInfoJurisdiction, this, R.string.put_info_creation_s1);

        //grid view
        GridView photoGridView = (GridView) rootView.findViewById(R.id.view1);
        // The grid shows the post's photo list, and the same list is passed to the gallery in
        // onItemClick.
        BaseAdapter gridAdapter = new DynamicPhotoAdapter(mPhotoDynamic.getPhotos());
        photoGridView.setOnItemClickListener(this);
        photoGridView.setAdapter(gridAdapter);

        //check event
        TextView eventTextView = (TextView) rootView.findViewById(R.id.textV2);
        CheckBox eventCheckBox = (CheckBox) rootView.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(eventTextView, eventCheckBox);
        // The checkbox is set from the stored post before eventClick is given the stored title.
        if (mPhotoDynamic.isEvent()) {
            eventDialogManager.setEventCheck();
        }

        //set data
        text.setText(mPhotoDynamic.getText());
        eventDialogManager.eventClick(mPhotoDynamic.getTitle());
        // The rows start from the post's saved create time, address and visibility.
        PutInfo putInfo = new PutInfo(mPhotoDynamic.getCreatetime(), mPhotoDynamic.getAddress(), mPhotoDynamic.getVisibility());
        mPutInfoManager.setPutInfo(putInfo);

        return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void put() {
        String text_str = text.getText().toString();
        // A post is rejected only when the text is blank after trimming and there are no photos;
        // for example "  " with two photos passes, and the untrimmed "  " is sent as desc.
        if (text_str.trim().isEmpty() && mPhotoDynamic.getPhotos().isEmpty()) {
            Toast.makeText(context, R.string.edit_dynamic_text_null, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> param = new HashMap<>();
            // getEvent both fills param and returns a value; 0 ends put() with no request sent.
            if (eventDialogManager.getEvent(param) == 0) {
                return;
            }

            // stype "1" marks a photo post, while the video editor sends "2".
            param.put("token", User.getInstance().getToken());
            param.put("desc", text_str);
            param.put("stype", "1");
            // getPutInfo writes its keys into param before bid, id and so_id are added, so those
            // three overwrite any key of the same name.
            mPutInfoManager.getPutInfo(param);
            // The "" + concatenation turns each value into a string for the String map.
            param.put("bid", "" + ((EditDynamicActivity) getActivity()).bid);
            param.put("id", "" + mPhotoDynamic.getId());
            param.put("so_id", "" + mPhotoDynamic.getSoID());

            String url = "http://203.0.113.10/Baby/edit";
            OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // The response can arrive after the fragment has been detached, when
                    // getActivity() may return null, so the callback stops there.
                    if (!isAdded()) return;
                    JSONObject responseJSON = JSON.parseObject(response);
                    // fastjson's getIntValue returns 0 for a missing state, so such a reply falls
                    // through to the default case.
                    switch (responseJSON.getIntValue("state")) {
                        case 1: {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            break;
                        }
                        case 3: {
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                            // WelcomeActivity in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        }
                        default: {
                            Toast.makeText(context, responseJSON.getString("message"), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                }
            }, param);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to PutInfoManager's upDatePutInfo after the normal fragment handling.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The gallery opens at the tapped position, with the full photo list under "uris".
        Intent intent = new Intent(view.getContext(), PhotoGalleryActivity.class);
        intent.putExtra("page", position);
        intent.putExtra("uris", mPhotoDynamic.getPhotos());
        view.getContext().startActivity(intent);
    }

}
