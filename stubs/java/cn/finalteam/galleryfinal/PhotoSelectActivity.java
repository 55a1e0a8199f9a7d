/* Stand-in for the GalleryFinal image picker: the picker screen, built in code. It lists the images in the
 * device's DCIM and Pictures folders, newest first, and returns the ticked ones (at most maxSize). */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int COLUMNS = 3;
    private final List<File> files = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();
    private TextView title;
    private Button ok;
    private BaseAdapter adapter;
    private int cellSize;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GalleryFinal.coreConfig == null) {
            finish();
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(GalleryFinal.coreConfig.themeConfig.getTitleBarBgColor());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(this);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        ok = new Button(this);
        ok.setText("完成");
        ok.setId(android.R.id.button1);
        ok.setOnClickListener(this);
        ok.setVisibility(GalleryFinal.mutiSelect ? View.VISIBLE : View.INVISIBLE);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(COLUMNS);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        updateTitle();
    }

    /**
     * 递归收集图片文件, 跳过隐藏目录
     */
    private void collect(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File file : children) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp")) {
                files.add(file);
            }
        }
    }

    private void updateTitle() {
        title.setText(GalleryFinal.mutiSelect
                ? String.format(Locale.getDefault(), "已选 %d/%d", selected.size(), GalleryFinal.maxSize) : "选择图片");
        ok.setEnabled(!selected.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (!GalleryFinal.mutiSelect) {
            selected.add(file);
            finishWith(true);
        } else if (selected.remove(file)) {
            updateTitle();
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= GalleryFinal.maxSize) {
            Toast.makeText(this, String.format(Locale.getDefault(), "最多选择 %d 张", GalleryFinal.maxSize),
                    Toast.LENGTH_SHORT).show();
        } else {
            selected.add(file);
            updateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        finishWith(v == ok);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 旋转重建时不算取消
        if (!done && !isChangingConfigurations()) {
            done = true;
            GalleryFinal.result(null, "取消选择");
        }
    }

    private void finishWith(boolean success) {
        if (done) return;
        done = true;
        List<PhotoInfo> photos = new ArrayList<>();
        for (File file : selected) {
            photos.add(new PhotoInfo(file.getAbsolutePath()));
        }
        finish();
        GalleryFinal.result(success ? photos : null, "取消选择");
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(PhotoSelectActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int pad = cellSize / 24;
                image.setPadding(pad, pad, pad, pad);
            }
            File file = files.get(position);
            image.setContentDescription(file.getName());
            // 选中的图片加高亮边框
            image.setBackgroundColor(selected.contains(file) ? 0xFF54CBC9 : Color.TRANSPARENT);
            ImageLoader loader = GalleryFinal.coreConfig.imageLoader;
            if (loader != null) {
                loader.displayImage(PhotoSelectActivity.this, file.getAbsolutePath(), image, null, cellSize, cellSize);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / cellSize);
                options.inJustDecodeBounds = false;
                image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
            }
            return image;
        }
    }
}
