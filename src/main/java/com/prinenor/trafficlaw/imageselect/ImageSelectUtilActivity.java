/*
 * Shows the device's images in a grid, lets the user tick up to a limit and returns the ticked
 * paths. onCreate reads the limit from the "max_select_count" extra, fills mImageList from
 * MediaStore and then wires up the grid and the commit button. A tap toggles a path in
 * mSelectList, which both the adapter's checkmarks and the button's counter read. The commit
 * button puts mSelectList into the result intent and finishes.
 */
package com.prinenor.trafficlaw.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片多选: lists the device's images and returns the ticked ones as "select_result", an
 * ArrayList of absolute paths.
 */
public class ImageSelectUtilActivity extends Activity {
    /**
     * The default is 0, so without the extra every attempt to add a tick shows the limit toast.
     */
    private int mMaxCount;
    /**
     * Holds the paths newest first. The adapter shares this same list, which loadImages fills
     * before the adapter is built.
     */
    private List<String> mImageList = new ArrayList<String>();
    /**
     * Holds the paths in tap order. It is an ArrayList because putStringArrayListExtra requires
     * one.
     */
    private ArrayList<String> mSelectList = new ArrayList<String>();
    private MyBaseAdapter<String> mAdapter;
    private Button mCommitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        mMaxCount = getIntent().getIntExtra("max_select_count", 0);
        loadImages();

        // Each checkmark is chosen by whether mSelectList contains the path, so every toggle needs
        // notifyDataSetChanged to redraw it.
        mAdapter = new MyBaseAdapter<String>(this, R.layout.list_select_item_image, mImageList) {
            @Override
            public void bindView(ContentViewHolder holder, String path, int position) {
                ShowImageUtil.setImageSrc("file://" + path, R.drawable.image_temp,
                        (ImageView) holder.getChildView(R.id.image));
                ((ImageView) holder.getChildView(R.id.checkmark)).setImageResource(
                        mSelectList.contains(path) ? R.drawable.default_check_s : R.drawable.default_check);
            }
        };
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImageList.get(position);
                // Tapping a ticked image unticks it even at the limit, and adding only happens
                // below mMaxCount. For example, with a limit of 3 and 3 ticked, a fourth tap shows
                // the toast and returns without a refresh.
                if (mSelectList.contains(path)) {
                    mSelectList.remove(path);
                } else if (mSelectList.size() < mMaxCount) {
                    mSelectList.add(path);
                } else {
                    Toast.makeText(ImageSelectUtilActivity.this,
                            getString(R.string.msg_amount_limit, mMaxCount), Toast.LENGTH_SHORT).show();
                    return;
                }
                mAdapter.notifyDataSetChanged();
                updateCommitText();
            }
        });

        mCommitBtn = (Button) findViewById(R.id.commit);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("select_result", mSelectList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateCommitText();
    }

    // 查询系统相册中的图片, 最新的在前
    private void loadImages() {
        // Only the DATA column is read, sorted by DATE_ADDED descending so the newest images come
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query can return null, in which case the list stays empty and the grid shows
        // nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            mImageList.add(cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * Shows the picked count over the limit, so 2 picked of 9 gives "完成(2/9)". It is also called
     * once at start so the button reads 0 before any tap.
     */
    private void updateCommitText() {
        mCommitBtn.setText("完成(" + mSelectList.size() + "/" + mMaxCount + ")");
    }
}
