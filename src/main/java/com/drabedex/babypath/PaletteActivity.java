/*
 * Edits one photo, given as the intent's data URI, by layering movable stickers over a
 * GPU-rendered image and switching its colour filter. Picking a sticker in the popup grid adds a
 * StickerView child to the image view and records an edit on the undo stack; deleting, undoing and
 * redoing move views in and out of that view while the two stacks trade AddPalette and
 * DeletePalette entries. Saving captures the filtered image, paints the still-attached stickers
 * found in the undo stack onto it, writes it to the pictures folder and returns its URI with the
 * caller's index.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.drabedex.babypath.adapters.PasterAdapter;
import com.drabedex.babypath.entity.AddPalette;
import com.drabedex.babypath.entity.DeletePalette;
import com.drabedex.babypath.entity.PaletteEditor;
import com.drabedex.babypath.libs.filters.IF1977Filter;
import com.drabedex.babypath.libs.filters.IFAmaroFilter;
import com.drabedex.babypath.libs.filters.IFLomoFilter;
import com.drabedex.babypath.libs.filters.IFXprollFilter;
import com.drabedex.babypath.libs.widget.StickerView;
import com.drabedex.babypath.utils.BaseActivity;

import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 成长相册照片编辑
 * 编辑添加贴纸, 滤镜
 */
public class PaletteActivity extends BaseActivity implements View.OnClickListener, PasterAdapter.OnItemClickListener {
    private GPUImageView mGPUImage;
    private PopupWindow popupWindow;
    private View filterButton, paletteGroup;
    /**
     * One wrap-content LayoutParams object is handed to every sticker added in onItemClick.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );
    /**
     * Built with this activity, which implements its OnItemClickListener; onItemClick receives the
     * tapped sticker's drawable resource id and decodes it.
     */
    private PasterAdapter adapter = new PasterAdapter(this);
    /**
     * initListener binds onClick to each id here, so a new button needs both an entry here and a
     * case in onClick.
     */
    private int[] ids = {
            R.id.system_back, R.id.system_button,
            R.id.button2, R.id.button3,
            R.id.palette_paster, R.id.palette_filter,

            R.id.palette_filter_null, R.id.palette_filter_white,
            R.id.palette_filter_gorgeous, R.id.palette_filter_lomo,
            R.id.palette_filter_film};
    /**
     * Undo history of sticker additions and deletions, most recent edit on top.
     */
    private Stack<PaletteEditor> undos = new Stack<>();
    /**
     * Edits undone and not yet redone; any new edit through editor empties it.
     */
    private Stack<PaletteEditor> redos = new Stack<>();
    /**
     * Read from the "index" extra and handed back unchanged in the save result.
     */
    private int index; // 位置标记
    private Paint mPaint;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_palette;
    }

    @Override
    protected void getViews() {
        // The photo to edit is the intent's data URI.
        Uri imgUri = getIntent().getData();
        mGPUImage = (GPUImageView) findViewById(R.id.view2);
        assert mGPUImage != null;
        mGPUImage.setImage(imgUri);

        filterButton = findViewById(R.id.palette_filter_button);
        paletteGroup = findViewById(R.id.button1);
    }

    @Override
    protected void initListener() {
        for (int id: ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initOther() {
        initPopupWindow();
        initPaint();

        Intent intent = getIntent();
        boolean isHint = intent.getBooleanExtra("isHint", false);
        index = intent.getIntExtra("index", 0);

        if (isHint) Toast.makeText(this, R.string.palette_hint, Toast.LENGTH_SHORT).show();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
    }

    private void initPopupWindow() {
        // Inflated without a parent because the popup window becomes its host.
        View popupRoot = getLayoutInflater().inflate(R.layout.popupwindow_palette_paster, null);
        // The popup is sized to match its parent; its own back button and onBackPressed both
        // dismiss it.
        popupWindow = new PopupWindow(popupRoot, GridLayoutManager.LayoutParams.MATCH_PARENT,
                GridLayoutManager.LayoutParams.MATCH_PARENT);
        popupRoot.findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) popupRoot.findViewById(R.id.paaster_group);
        radioGroup.setOnCheckedChangeListener(new PopupRadio());

        RecyclerView recyclerView = (RecyclerView) popupRoot.findViewById(R.id.paster_grid);
        // Four columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span is view type plus one: an item of type 0 takes one of the four columns,
                // while type 3 would fill a whole row.
                return adapter.getItemViewType(position) + 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // Starts on the duoji group, matching imgs' initial value; PopupRadio swaps the list
        // later.
        adapter.setIds(imgs);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 贴纸选择监听
     * @param id
     */
    @Override
    public void onItemClick(Integer id) {
        // 添加贴纸
        final StickerView stickerView = new StickerView(this);
        // 贴纸取消监听
        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
            // A sticker's own delete control removes it from the image and records a DELETE so the
            // removal can be undone.
            @Override
            public void onDelete(View view) {
                // 移除图片
                mGPUImage.removeView(view);
                // 加入备用
                editor(stickerView, PaletteEditor.Type.DELETE);
            }
        });
        // 加入备用
        editor(stickerView, PaletteEditor.Type.ADD);
        // Recorded as ADD before it is shown; all stickers share layoutParams.
        mGPUImage.addView(stickerView, layoutParams);
        // 获取选定的贴纸
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        // 设置贴纸
        stickerView.setWaterMark(bitmap);

        // Picking one sticker closes the chooser.
        popupWindow.dismiss();
    }

    /**
     * 贴纸编辑逻辑处理
     * @param view
     * @param type
     */
    private void editor(View view, PaletteEditor.Type type) {
        // A new edit makes the redo history meaningless, so it is dropped.
        if (redos.size() != 0) redos.clear();
        // The entry type mirrors the action so undo can reverse it: ADD is reversed by removing
        // the view, DELETE by re-adding it.
        switch (type) {
            case ADD:
                undos.add(new AddPalette(view));
                break;
            case DELETE:
                undos.add(new DeletePalette(view));
                break;
        }
    }

    /**
     * 贴纸编辑逻辑处理, 撤销
     */
    private void undo() {
        // An empty history makes this a no-op.
        if (undos.size() != 0) {
            PaletteEditor un = undos.pop();
            View editorView = un.getEditView();
            // Reversing an ADD removes the view and queues a DeletePalette on redos; reversing a
            // DELETE re-attaches the view and queues an AddPalette. Example: add sticker A, then
            // undo: A leaves the image and redos holds DELETE A, so redo re-adds A and pushes ADD
            // A back onto undos.
            switch (un.getEditType()) {
                case ADD:
                    mGPUImage.removeView(editorView);
                    redos.add(new DeletePalette(editorView));
                    break;
                case DELETE:
                    mGPUImage.addView(editorView);
                    redos.add(new AddPalette(editorView));
                    break;
            }
        }
    }

    /**
     * 贴纸编辑逻辑处理, 重做
     */
    private void redo() {
        if (redos.size() != 0) {
            PaletteEditor re = redos.pop();
            View editorView = re.getEditView();
            // Same inverse pairing as undo with the stacks swapped, so an undo after a redo takes
            // the view back out again.
            switch (re.getEditType()) {
                case ADD:
                    mGPUImage.removeView(editorView);
                    undos.add(new DeletePalette(editorView));
                    break;
                case DELETE:
                    mGPUImage.addView(editorView);
                    undos.add(new AddPalette(editorView));
                    break;
            }
        }
    }

    /**
     * 滤镜, 贴纸 处理结果保存
     */
    private void save() {
        Bitmap root;
        try {
            // capture waits on rendering and can be interrupted; in that case a toast is shown and
            // the screen stays open with no result.
            root = mGPUImage.capture();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.palette_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stickers are separate child views, so they are painted onto the captured bitmap here.
        Canvas canvas = new Canvas(root);
        // Each sticker's bitmap is drawn at the view's left/top within mGPUImage. Entries that are
        // not StickerView, and stickers no longer shown (deleted), are skipped.
        for (PaletteEditor paletteEditor: undos) {
            View editorView = paletteEditor.getEditView();
            if (editorView instanceof StickerView && editorView.getParent() == mGPUImage) {
                Bitmap bitmap = ((StickerView) editorView).getBitmap();
                canvas.drawBitmap(bitmap, editorView.getLeft(), editorView.getTop(), mPaint);
                bitmap.recycle();
            }
        }
        // Saved under a folder named after the package with a millisecond-timestamp file name; the
        // callback returns the saved URI and the caller's index as RESULT_OK and closes the
        // screen.
        mGPUImage.getGPUImage().saveToPictures(root, "com.drabedex.babypath", System.currentTimeMillis() + ".img",
                new GPUImage.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        Intent intent = new Intent();
                        intent.setData(uri);
                        intent.putExtra("index", index);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * 展示, 贴纸选择
     */
    private void showPaster() {
        // Places the popup from the button group's top-left screen position, shifted up by the
        // popup's height.
        int[] location = new int[2];
        paletteGroup.getLocationOnScreen(location);
        popupWindow.showAtLocation(paletteGroup, Gravity.NO_GRAVITY, location[0], location[1]
                - popupWindow.getHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.system_back:
                finish();
                break;
            // 完成
            case R.id.system_button:
                save();
                break;
            // 撤销
            case R.id.button2:
                undo();
                break;
            // 重做
            case R.id.button3:
                redo();
                break;
            // 贴纸选择
            case R.id.palette_paster:
                // The same button opens and closes the chooser.
                if (popupWindow.isShowing()) popupWindow.dismiss();
                else showPaster();
                break;
            // 滤镜
            case R.id.palette_filter:
                // Toggles the row of filter buttons; only GONE counts as hidden, so an INVISIBLE
                // row would be switched to GONE.
                if (filterButton.getVisibility() == View.GONE) filterButton.setVisibility(View.VISIBLE);
                else filterButton.setVisibility(View.GONE);
                break;

            // 滤镜无效果
            case R.id.palette_filter_null:
                // A base GPUImageFilter renders the image unchanged, clearing any earlier effect.
                mGPUImage.setFilter(new GPUImageFilter());
                break;
            // 素白
            case R.id.palette_filter_white:
                // Each filter button builds a new filter that replaces the current one; filters do
                // not stack.
                mGPUImage.setFilter(new IFAmaroFilter(this));
                break;
            // 曲华
            case R.id.palette_filter_gorgeous:
                mGPUImage.setFilter(new IFXprollFilter(this));
                break;
            // 岁月
            case R.id.palette_filter_lomo:
                mGPUImage.setFilter(new IFLomoFilter(this));
                break;
            // 胶卷
            case R.id.palette_filter_film:
                mGPUImage.setFilter(new IF1977Filter(this));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the sticker chooser first and leaves the screen only once it is closed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 贴纸资源
     */
    private final Integer[] duojiImgs = {
            R.mipmap.duoji_1, R.mipmap.duoji_2, R.mipmap.duoji_3, R.mipmap.duoji_4, R.mipmap.duoji_5,
            R.mipmap.duoji_6, R.mipmap.duoji_7, R.mipmap.duoji_8,
            R.mipmap.duoji_9, R.mipmap.duoji_10, R.mipmap.duoji_11, R.mipmap.duoji_12, R.mipmap.duoji_13,
            R.mipmap.duoji_14, R.mipmap.duoji_15, R.mipmap.duoji_16,
            R.mipmap.duoji_17, R.mipmap.duoji_18, R.mipmap.duoji_19, R.mipmap.duoji_20
    };
    private final Integer[] guliImgs = {
            R.mipmap.guli_1, R.mipmap.guli_2, R.mipmap.guli_3, R.mipmap.guli_4, R.mipmap.guli_5,
            R.mipmap.guli_6, R.mipmap.guli_7, R.mipmap.guli_8,
            R.mipmap.guli_9, R.mipmap.guli_10, R.mipmap.guli_11, R.mipmap.guli_12, R.mipmap.guli_13,
            R.mipmap.guli_14, R.mipmap.guli_15, R.mipmap.guli_16,
            R.mipmap.guli_17, R.mipmap.guli_18, R.mipmap.guli_19
    };
    private final Integer[] cheeseImgs = {
            R.mipmap.cheese_1, R.mipmap.cheese_2, R.mipmap.cheese_3, R.mipmap.cheese_4, R.mipmap.cheese_5,
            R.mipmap.cheese_6, R.mipmap.cheese_7, R.mipmap.cheese_8,
            R.mipmap.cheese_9, R.mipmap.cheese_10, R.mipmap.cheese_11, R.mipmap.cheese_12, R.mipmap.cheese_13,
            R.mipmap.cheese_14, R.mipmap.cheese_15, R.mipmap.cheese_16,
            R.mipmap.cheese_17, R.mipmap.cheese_18, R.mipmap.cheese_19, R.mipmap.cheese_20
    };
    private final Integer[] otherImgs = {
            R.mipmap.other_1, R.mipmap.other_2, R.mipmap.other_3, R.mipmap.other_4, R.mipmap.other_5,
            R.mipmap.other_6, R.mipmap.other_7, R.mipmap.other_8
    };
    /**
     * The group shown in the grid; switchoverPaster compares it by identity, so it must hold one
     * of the four arrays above.
     */
    private Integer[] imgs = duojiImgs;

    /**
     * Maps the popup's group tabs to sticker arrays.
     */
    private class PopupRadio implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.paster_duoji:
                    switchoverPaster(duojiImgs);
                    break;
                case R.id.paster_guli:
                    switchoverPaster(guliImgs);
                    break;
                case R.id.paster_cheese:
                    switchoverPaster(cheeseImgs);
                    break;
                // Any other checked id, including the last tab, selects otherImgs.
                default:
                    switchoverPaster(otherImgs);
            }
        }

        private void switchoverPaster(Integer[] integers) {
            // Reloads the grid only when a different group is picked; picking the current one does
            // nothing.
            if (integers != imgs) {
                imgs = integers;
                adapter.setIds(imgs);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
