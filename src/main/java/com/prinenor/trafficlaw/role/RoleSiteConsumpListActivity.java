/*
 * Shows a searchable list of nearby sites or consumption points taken from the application-wide
 * list, and opens a detail screen when a row is tapped. initView copies the name, address and Id
 * of each shared row into mDataList, which is the list handed to the adapter. Each search, clear
 * or cancel empties mDataList, refills it from mAllDataList and calls setListAdapter to refresh
 * the view. The title bar switches between a normal mode (title and search icon) and a search mode
 * (edit box and right text button), and the back icon leaves search mode before it closes the
 * screen. Matched text is wrapped in braces so the row binder can colour it.
 */
package com.prinenor.trafficlaw.role;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.view.MyImageEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleSiteConsumpListActivity extends MyBaseFragmentActivity {
    private TextView mCenterTv;
    private MyImageEditText mEditText;
    private ListView mListView;
    private MyBaseAdapter mMyListAdapter;
    /**
     * mAllDataList is the shared source and is only read; mDataList holds the per-row copies that
     * are shown and filtered.
     */
    private List<Map<String, Object>> mDataList, mAllDataList;
    private ImageView mLeftBackImg, mRightSearchImg;
    private TextView mRightTv;
    // 0表示工地 1表示消纳点
    private int mInfoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity_site_consump);
        initView();
    }

    private void initView() {
        mDataList = new ArrayList<Map<String, Object>>();
        // A missing "type" extra falls back to 0, so the screen then behaves as the site list.
        mInfoType = getIntent().getIntExtra("type", 0);
        // The shared list may be null, so every copy loop below checks it and leaves mDataList
        // empty in that case.
        mAllDataList = MyApplication.getApp().getHashListData();
        if (mAllDataList != null) {
            for (int i = 0; i < mAllDataList.size(); i++) {
                // Each row gets a new map holding only name, address and Id, so later filtering
                // can rewrite or drop rows without touching the shared maps.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("name", (String) mAllDataList.get(i).get("name"));
                data.put("address", (String) mAllDataList.get(i).get("address"));
                data.put("Id", (Integer) mAllDataList.get(i).get("Id"));
                mDataList.add(data);
            }
        }
        mLeftBackImg = (ImageView) findViewById(R.id.title_back_iv);
        mCenterTv = (TextView) findViewById(R.id.title_center_text);
        mRightTv = (TextView) findViewById(R.id.title_right_text);
        mRightSearchImg = (ImageView) findViewById(R.id.title_right_iv);
        mEditText = (MyImageEditText) findViewById(R.id.title_search_edit);

        if (mInfoType == 0) {
            mCenterTv.setText("附近的工地");
        } else {
            mCenterTv.setText("附近的消纳点");
        }

        mListView = (ListView) findViewById(R.id.list_view);
        setListAdapter();
        initViewListener();
    }

    /**
     * The adapter is created once, on the first call, around mDataList; later calls only notify
     * it. The handlers therefore change mDataList in place with clear, add and remove and then
     * call back here, rather than assigning a new list.
     */
    private void setListAdapter() {
        if (mMyListAdapter == null) {
            mMyListAdapter = new MyBaseAdapter<Map<String, Object>>(this,
                    R.layout.role_site_comsump_list_item, mDataList) {
                @Override
                public void bindView(ContentViewHolder holder,
                                     Map<String, Object> object, int position) {
                    // The position is copied into a final local so the click listener below can
                    // pass it on.
                    final int index = position;
                    // "--" stands in for a missing name or address so the row never shows empty
                    // text.
                    String nameStr = "--", addressStr = "--";
                    if (object.get("name") != null) {
                        nameStr = object.get("name").toString();
                    }
                    if (object.get("address") != null) {
                        addressStr = object.get("address").toString();
                    }
                    TextView nameTv = (TextView) holder.getChildView(R.id.name);
                    TextView addressTv = (TextView) holder.getChildView(R.id.address);
                    ImageView nextIv = (ImageView) holder.getChildView(R.id.next_img);
                    // The next arrow is shown only for type 0, matching the rows that open a
                    // detail screen.
                    if (mInfoType == 0) {
                        nextIv.setVisibility(View.VISIBLE);
                    } else {
                        nextIv.setVisibility(View.GONE);
                    }

                    // The "{}" separator matches the braces the search inserts around a match, so
                    // that span uses the inner colour and the rest uses the outer grey.
                    CharSequence colorTextName = ColorPhrase
                            .from(nameStr)
                            .withSeparator("{}")
                            .innerColor(0xFFF55D29)
                            .outerColor(0xFF333333).format();
                    CharSequence colorTextAddress = ColorPhrase
                            .from(addressStr)
                            .withSeparator("{}")
                            .innerColor(0xFFF55D29)
                            .outerColor(0xFF666666).format();
                    nameTv.setText(colorTextName);
                    addressTv.setText(colorTextAddress);
                    // The listener is set on every bind, so a reused row view always carries the
                    // position it currently shows.
                    holder.getItemView().setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps do nothing for type 1; other types open the detail
                                    // screen.
                                    if (mInfoType != 1) {
                                        itemClickAction(index);
                                    }
                                }
                            });
                }
            };
            mListView.setAdapter(mMyListAdapter);
        } else {
            mMyListAdapter.notifyDataSetChanged();
        }

    }

    private void itemClickAction(int index) {
        String nameStr;

        // A null name is sent as a single space so the detail screen always gets a title.
        if (mDataList.get(index).get("name") != null) {
            nameStr = mDataList.get(index).get("name").toString();
        } else {
            nameStr = " ";
        }
        Intent in = new Intent(this, RoleSiteConsumpDetailActivity.class);
        in.putExtra("title", nameStr);
        // The Id is unboxed here, so every row must carry an Integer Id.
        in.putExtra("Id", ((Integer) mDataList.get(index).get("Id")).intValue());
        startActivity(in);
    }

    private void initViewListener() {
        // Tapping the edit box's image empties the query and restores the full list but stays in
        // search mode.
        mEditText.setEditImageClickLisenter(new MyImageEditText.OnEditImageClickLisenter() {
            @Override
            public void onClick(Drawable dw) {
                mEditText.setText("");
                mDataList.clear();
                // This first refresh shows the emptied list before it is refilled and refreshed
                // again below.
                setListAdapter();
                if (mAllDataList != null) {
                    for (int i = 0; i < mAllDataList.size(); i++) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("name", (String) mAllDataList.get(i).get("name"));
                        data.put("address", (String) mAllDataList.get(i).get("address"));
                        data.put("Id", (Integer) mAllDataList.get(i).get("Id"));
                        mDataList.add(data);
                    }
                }
                setListAdapter();
            }
        });
        mRightSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search mode opens only when there is at least one row to search.
                if (mDataList.size() != 0) {
                    mRightTv.setVisibility(View.VISIBLE);
                    mEditText.setVisibility(View.VISIBLE);
                    mCenterTv.setVisibility(View.GONE);
                    mRightSearchImg.setVisibility(View.GONE);
                }
            }
        });
        mLeftBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode, back leaves search mode instead of closing the screen.
                if (mEditText.getVisibility() == View.VISIBLE) {
                    mEditText.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.GONE);
                    mCenterTv.setVisibility(View.VISIBLE);
                    mRightSearchImg.setVisibility(View.VISIBLE);
                    // The list is rebuilt only when a query was typed; with an empty box the rows
                    // are kept as they are.
                    if (MathUtils.isStringLegal(mEditText.getText().toString())) {
                        mEditText.setText("");
                        mDataList.clear();
                        setListAdapter();
                        if (mAllDataList != null) {
                            for (int i = 0; i < mAllDataList.size(); i++) {
                                Map<String, Object> data = new HashMap<String, Object>();
                                data.put("name", (String) mAllDataList.get(i)
                                        .get("name"));
                                data.put("address", (String) mAllDataList.get(i)
                                        .get("address"));
                                data.put("Id", (Integer) mAllDataList.get(i).get("Id"));
                                mDataList.add(data);
                            }
                        }
                        setListAdapter();
                    }
                } else {
                    finish();
                }
            }
        });

        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is upper-cased before matching, and a match must be an exact substring
                // of the stored text.
                String editTextString = mEditText.getText().toString().toUpperCase();
                // A non-empty query filters the list; otherwise the else branch restores the full
                // list and leaves search mode.
                if (MathUtils.isStringLegal(editTextString)) {
                    mDataList.clear();
                    setListAdapter();
                    // Rows are copied fresh from mAllDataList before filtering, so brace marks
                    // from an earlier search are dropped and the shared source maps are never
                    // written to.
                    if (mAllDataList != null) {
                        for (int i = 0; i < mAllDataList.size(); i++) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("name", (String) mAllDataList.get(i).get("name"));
                            data.put("address", (String) mAllDataList.get(i).get("address"));
                            data.put("Id", (Integer)mAllDataList.get(i).get("Id"));
                            mDataList.add(data);
                        }
                    }
                    // i advances only when a row is kept; remove shifts the next row into slot i,
                    // so it is checked on the next pass. For example, with rows [A, B, C] where
                    // only C matches, A and B are each removed at index 0 and C is kept at index
                    // 0.
                    for (int i = 0; i < mDataList.size(); ) {
                        // The name is tested first, and a name match marks only the name. replace
                        // wraps every occurrence: searching "AB" in "XAB-AB" gives "X{AB}-{AB}".
                        if (mDataList.get(i).get("name").toString().contains(editTextString)) {
                            mDataList.get(i).put("name", mDataList.get(i).get("name").toString()
                                    .replace(editTextString, "{" + editTextString + "}"));
                            i++;
                        } else if (mDataList.get(i).get("address").toString().contains(editTextString)) {
                            mDataList.get(i).put("address", mDataList.get(i).get("address").toString()
                                    .replace(editTextString, "{" + editTextString + "}"));
                            i++;
                        } else {
                            mDataList.remove(i);
                        }
                    }
                    setListAdapter();
                } else {
                    // With a blank query the full list comes back, the box is emptied and the
                    // title bar returns to normal mode.
                    mDataList.clear();
                    setListAdapter();
                    if (mAllDataList != null) {
                        for (int i = 0; i < mAllDataList.size(); i++) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("name", (String) mAllDataList.get(i).get("name"));
                            data.put("address", (String) mAllDataList.get(i).get("address"));
                            data.put("Id", (Integer)mAllDataList.get(i).get("Id"));
                            mDataList.add(data);
                        }
                    }
                    setListAdapter();
                    mEditText.setText("");
                    mEditText.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.GONE);
                    mCenterTv.setVisibility(View.VISIBLE);
                    mRightSearchImg.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
