/*
 * Collects a text note and up to nine photos chosen through GalleryFinal, lets each photo be
 * edited in PaletteActivity, and uploads everything as one record. Picked photos are appended to
 * datas, which the grid adapter displays; when the list was empty, the first photo's metadata
 * seeds the time and location shown by mPutInfoManager. The data-set observer resets that time and
 * location whenever the list becomes empty. put() checks the input and then starts a PutImage
 * thread. That thread asks the event dialog and info managers to fill the request parameters,
 * compresses each photo and posts a multipart request. On the server's reply it either finishes
 * the activity, sends the user to the welcome screen, or shows an error.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.util.Log;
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

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.PaletteActivity;
import com.drabedex.babypath.PutActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.PutImageAdapter;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PhotoInfoManger;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.ImageFactory;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImagePutFragment extends PutFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, GalleryFinal.OnHanlderResultCallback {

	private PutInfoManager mPutInfoManager;

	/**
	 * Chosen photos, shared by the grid adapter, the click handlers and the upload thread; their
	 * keys are provisional because PutImage rebuilds them by position.
	 */
	private ArrayList<PutFile> datas = new ArrayList<>();
	private BaseAdapter adapter;
	private EditText text;
	/**
	 * Read on the UI thread in put() so the worker thread never touches the EditText.
	 */
	private String textStr;
	private EventDialogManager eventDialogManager;
	private OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
	/**
	 * Request code for the gallery; EDITIMAGE is the code onActivityResult matches for results
	 * from the palette editor.
	 */
	private static final int CHECK_IMAGE_BABY = 2;
	private static int EDITIMAGE = 1;
	/**
	 * Stays true until the editor is first opened; only that first launch carries the isHint
	 * extra, and only while it is true does a new batch open the editor automatically.
	 */
	private boolean isFirstPalette = true;
	private ProgressDialog progressDialog;

	@Override
	public void put() {
		textStr = text.getText().toString();
		// Rejects only when the text is blank or whitespace and no photo is chosen; either one
		// alone is enough to upload.
		if (textStr.trim().isEmpty() && datas.isEmpty()) {
			Toast.makeText(context, R.string.put_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			new PutImage().start();
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		isVisible = true;
		View view = inflater.inflate(R.layout.fragment_image_put, container, false);
		text = (EditText) view.findViewById(R.id.textV1);
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		TextView putInfoTime = (TextView) view.findViewById(R.id.put_info_time);
		TextView putInfoLocation = (TextView) view.findViewById(R.id.put_info_location);
		TextView putInfoJurisdiction = (TextView) view.findViewById(R.id.put_info_jurisdiction);
		mPutInfoManager = new PutInfoManager(putInfoTime, putInfoLocation, putInfoJurisdiction,
				this, R.string.put_info_creation_s1);
		GridView imageView = (GridView) view.findViewById(R.id.view1);
		adapter = new PutImageAdapter(datas);
		// When a change leaves the list empty, the photo-derived location is cleared, the manager
		// is restarted and the time is set to now, so the info no longer describes photos that are
		// gone.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (datas.size() == 0) {
					mPutInfoManager.setPutLocation4Photo("");
					mPutInfoManager.start();
					mPutInfoManager.setPutTime(System.currentTimeMillis());
				}
			}
		});
		imageView.setAdapter(adapter);
		imageView.setOnItemClickListener(this);
		TextView title = (TextView) view.findViewById(R.id.textV2);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.button3);
		eventDialogManager = new EventDialogManager(title, checkBox);
		progressDialog = new ProgressDialog(getContext());
		// The gallery opens as soon as the view is built, so the user starts by picking photos.
		startPhoto();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initData();
		}
	}

	@Override
	public void initData() {
		((PutActivity) getActivity()).setTitleStr(R.string.put_title1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			((PutActivity) getActivity()).switchoverFragment();
		}
	}

	private void startPhoto() {
		FunctionConfig build = new FunctionConfig.Builder()
				.setMutiSelectMaxSize(9 - datas.size())
				.setEnableCamera(true)
				.build();
		GalleryFinal.openGalleryMuti(CHECK_IMAGE_BABY, build, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An id equal to the photo count opens the gallery for more, unless nine are already held;
		// otherwise the clicked item is read as a PutFile and opened in the editor, with its id
		// passed as the index to replace.
		if (id == datas.size() && datas.size() != 9) {
			startPhoto();
		} else {
			PutFile putFile = (PutFile) parent.getItemAtPosition(position);
			startPalette(Uri.fromFile(putFile.file), (int) id);
		}
	}

	private void startPalette(Uri uri, int index) {
		Intent intent = new Intent(context, PaletteActivity.class);
		intent.setData(uri);
		if (isFirstPalette) {
			intent.putExtra("isHint", true);
			isFirstPalette = false;
		}
		// The index makes the round trip and comes back in the result extra of the same name, so
		// onActivityResult knows which entry to replace.
		intent.putExtra("index", index);
		startActivityForResult(intent, EDITIMAGE);
	}

	@Override
	public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
		for (int i = 0; i < resultList.size(); i++) {
			PhotoInfo photoInfo = resultList.get(i);
			File file = new File(photoInfo.getPhotoPath());
			// Only the first photo of a batch is special: its metadata is read when the list was
			// empty, and it opens in the editor if the editor has never been shown.
			if (i == 0) {
				if (datas.size() == 0) {
					new PhotoInfoManger().createPhotoInfo(file, new GetPhotoInfo(), context);
				}
				if (isFirstPalette) {
					startPalette(Uri.fromFile(file), i);
				}
			}
			// Keys follow the position within this batch, so a second batch starts again at
			// photo_s_0.
			String key = String.format(Locale.getDefault(), "photo_s_%d", i);
			datas.add(new PutFile("jpeg", file, key));
		}
		// A lone photo is sent under the key "photo" instead of "photo_s_0".
		if (datas.size() == 1) {
			datas.get(0).key = "photo";
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHanlderFailure(int requestCode, String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so the info manager can handle results for its own requests before the
		// editor result is checked.
		mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
		if (requestCode == EDITIMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			File file = Util.uri2File(getActivity(), uri);
			// Defaults to 0 if the extra is missing; the edited file replaces the file at that
			// index, and its key is kept.
			int index = data.getIntExtra("index", 0);
			datas.get(index).file = file;

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passes photo metadata to mPutInfoManager; errors are ignored and the boolean passed with the
	 * time is unused.
	 */
	private class GetPhotoInfo implements PhotoInfoManger.Result {
		@Override
		public void photoError() {
		}

		@Override
		public void photoTime(long time, boolean is) {
			mPutInfoManager.setPutTime(time);
		}

		@Override
		public void photoAddress(String address) {
			mPutInfoManager.setPutLocation4Photo(address);
		}

	}

	/**
	 * Does the parameter building, image compression and upload off the UI thread.
	 */
	private class PutImage extends Thread {
		@Override
		public void run() {
			super.run();
			HashMap<String, String> param = new HashMap<>();
			param.put("token", User.getInstance().getToken());
			param.put("desc", textStr);
			param.put("stype", "1");
			// The event dialog adds its own fields to param; a returned id of 0 stops the upload,
			// and only the progress dialog is dismissed, on the UI thread.
			int eventId = eventDialogManager.getEvent(param);
			if (eventId == 0) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else {
				mPutInfoManager.getPutInfo(param);
				String bid = ((PutActivity) getActivity()).bid + "";
				param.put("bid", bid);
				ImageFactory imageFactory = ImageFactory.getInstance();
				// Each photo is compressed to a new file named from the current millis, leaving
				// the original untouched; for example, three photos become photo_s_0, photo_s_1
				// and photo_s_2.
				final PutFile[] putFiles = new PutFile[datas.size()];
				for (int i = 0; i < datas.size(); i++) {
					PutFile putFile = datas.get(i);
					File file = imageFactory.getZoomImageFile(putFile.file.getAbsolutePath(),
							System.currentTimeMillis() + "");
					String key = String.format(Locale.getDefault(), "photo_s_%d", i);
					putFiles[i] = new PutFile("jpeg", file, key);
				}
				if (putFiles.length == 1) {
					putFiles[0].key = "photo";
				}
				String url = "http://203.0.113.10/Baby/addBabyRecord";
				okHttpClientManager.postFileExecute(url, new NetWorkBack() {
					@Override
					public void onError(String error) {
						progressDialog.dismiss();
						Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String t) {
						// Replies that arrive after the fragment is detached are dropped, because
						// the context and activity are no longer usable.
						if (!isAdded()) return;
						progressDialog.dismiss();
						JSONObject jsonObject = JSON.parseObject(t);
						String message = jsonObject.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						// State 1 deletes the compressed copies and closes with RESULT_OK; state 3
						// returns to WelcomeActivity, clearing the activities above it; any other
						// state shows a network error.
						int state = jsonObject.getIntValue("state");
						if (state == 1) {
							for (PutFile file : putFiles) {
								boolean isDel = file.file.delete();
								Log.i("Del", isDel + ":isDel");
							}
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else if (state == 3) {
							Intent intent = new Intent(getContext(), WelcomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}, param, putFiles);
			}
		}
	}
}
