/*
 * Shows one vehicle's details on three tabbed pages, fed by a JSON string in the launching
 * intent's "data" extra. onCreate first parses that JSON into a map. It then builds the title bar
 * from the vehicle number and wires a ViewPager to a tab strip; the title step must follow parsing
 * because it reads the parsed number. The three page fragments receive no arguments and instead
 * pull the same shared map, mIntentData, through their own data listeners. The title's right-hand
 * text opens a track map, passing only the vehicle and device numbers re-encoded as JSON.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.prinenor.trafficlaw.fragment.VehicleInfoFragmentA;
import com.prinenor.trafficlaw.fragment.VehicleInfoFragmentB;
import com.prinenor.trafficlaw.fragment.VehicleInfoFragmentC;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.PagerSlidingTabStrip;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VehicleDetailActivity extends MyBaseFragmentActivity {
    private TitleUtil mTitleUtil;
    private PagerSlidingTabStrip mTabBar;
    private ViewPager mPagerView;
    private VehicleInfoFragmentA mVehicleInfoFragmentA;
    private VehicleInfoFragmentB mVehicleInfoFragmentB;
    private VehicleInfoFragmentC mVehicleInfoFragmentC;
    /**
     * The length of this array sets the adapter's page count, but getItem only builds pages for
     * positions 0 to 2, so any added title needs a matching case there.
     */
    private String[] mTitles = {"车辆信息", "报警信息", "违章信息"};
    private DisplayMetrics dm;

    private String mDeviceNo;
    private String mVehicleNo;
    /**
     * Stays null when the extra is absent, fails MathUtils.isStringLegal, or parses to null; it is
     * read by all three fragment listeners and by the track button.
     */
    private Map<String, Object> mIntentData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info_layout);
        // initData must run before initTitleView, which reads mVehicleNo, and before any page asks
        // its listener for mIntentData.
        initData();
        initTitleView();
        initView();
    }

    private void initData() {
        String data = getIntent().getStringExtra("data");
        if (MathUtils.isStringLegal(data)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic Map<String, Object> type for Gson. With that target,
            // Gson reads JSON numbers as Double, so a numeric value of 12 becomes "12.0" after
            // toString below. A malformed string throws from fromJson and is not caught here.
            mIntentData = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (mIntentData != null) {
                // Each key is optional; a missing or null value leaves its field null, and
                // initTitleView then shows the no-plate text.
                if (mIntentData.get(GlobalConstants.VEHICLE_NO_KEY) != null) {
                    mVehicleNo = mIntentData.get(GlobalConstants.VEHICLE_NO_KEY).toString();

                }
                if (mIntentData.get(GlobalConstants.DEVICE_NO_KEY) != null) {
                    mDeviceNo = mIntentData.get(GlobalConstants.DEVICE_NO_KEY).toString();
                }
            }
        }

    }

    private void initTitleView() {
        mTitleUtil = new TitleUtil(this);
        // A null or illegal plate number falls back to a fixed placeholder title instead of an
        // empty title.
        if (MathUtils.isStringLegal(mVehicleNo)) {
            mTitleUtil.setCenterTvText(mVehicleNo);
        } else {
            mTitleUtil.setCenterTvText("车牌未录入");
        }
        mTitleUtil.setLeftIvClickListener(null);
        mTitleUtil.showRightText(true);
        mTitleUtil.setRightTvText("轨迹");
        // The right-hand text is the entry point to the track map; see mTitleClickListenter for
        // what it passes on.
        mTitleUtil.setRightTvClickListener(mTitleClickListenter);
    }

    private void initView() {
        mTabBar = (PagerSlidingTabStrip) findViewById(R.id.tab_bar);
        mPagerView = (ViewPager) findViewById(R.id.fragment_page);
        // The adapter is given to the pager before setViewPager, so the tab strip can read the
        // page count and titles when it attaches.
        mPagerView.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mTitles));
        mTabBar.setViewPager(mPagerView);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with a recreated activity come back without getItem: they are kept and
        // get their data listener here.
        if (fragment instanceof VehicleInfoFragmentA) {
            mVehicleInfoFragmentA = (VehicleInfoFragmentA) fragment;
            mVehicleInfoFragmentA.setFragmentAGetDataListener(AGetDtaListener);
        } else if (fragment instanceof VehicleInfoFragmentB) {
            mVehicleInfoFragmentB = (VehicleInfoFragmentB) fragment;
            mVehicleInfoFragmentB.setFragmentBGetDataListener(BGetDtaListener);
        } else if (fragment instanceof VehicleInfoFragmentC) {
            mVehicleInfoFragmentC = (VehicleInfoFragmentC) fragment;
            mVehicleInfoFragmentC.setFragmentCGetDataListener(CGetDtaListener);
        }
    }

    /**
     * Serves the three fixed pages, taking titles and count from the array passed to it.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        String[] mTabtitles;

        public FragmentAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            mTabtitles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabtitles[position];
        }

        @Override
        public int getCount() {
            return mTabtitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // A page view belongs to a fragment exactly when it is that fragment's root view.
            return view == ((Fragment) obj).getView();
        }

        // Fragments are kept and reused, so nothing is destroyed here
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            Fragment fragment = (Fragment) object;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is kept in an activity field and reused; its data listener is set when
            // it is created here, or in onAttachFragment when it is restored. A position outside
            // 0..2 returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (mVehicleInfoFragmentA == null) {
                        mVehicleInfoFragmentA = new VehicleInfoFragmentA();
                        mVehicleInfoFragmentA.setFragmentAGetDataListener(AGetDtaListener);
                    }
                    fragment = mVehicleInfoFragmentA;
                    break;
                case 1:
                    if (mVehicleInfoFragmentB == null) {
                        mVehicleInfoFragmentB = new VehicleInfoFragmentB();
                        mVehicleInfoFragmentB.setFragmentBGetDataListener(BGetDtaListener);
                    }
                    fragment = mVehicleInfoFragmentB;
                    break;
                case 2:
                    if (mVehicleInfoFragmentC == null) {
                        mVehicleInfoFragmentC = new VehicleInfoFragmentC();
                        mVehicleInfoFragmentC.setFragmentCGetDataListener(CGetDtaListener);
                    }
                    fragment = mVehicleInfoFragmentC;
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    /** ------------------------------------- View Click Listener ------------------------------- */
    private View.OnClickListener mTitleClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without parsed data there are no numbers to pass on, so an error message is shown
            // through ErrorCodeUtil and the map is not opened.
            if (mIntentData == null){
                ErrorCodeUtil.ReturnCodeAction(VehicleDetailActivity.this,"","车辆详情信息为空!");
                return;
            }
            Gson gson = new Gson();
            Map<String, Object> data = new HashMap<String, Object>();
            // Only the two numbers are copied over. A missing key stores null, and Gson's default
            // settings leave null values out of the JSON it writes.
            data.put(GlobalConstants.VEHICLE_NO_KEY,mIntentData.get(GlobalConstants.VEHICLE_NO_KEY));
            data.put(GlobalConstants.DEVICE_NO_KEY,mIntentData.get(GlobalConstants.DEVICE_NO_KEY));
            Intent in = new Intent(VehicleDetailActivity.this,HistoryMapActivity.class);
            // Uses the same "data" extra key and JSON-map form that initData reads.
            in.putExtra("data",gson.toJson(data));
            startActivity(in);
        }
    };

    /** ------------------------------------- Listener End -------------------------------------- */

    /** ------------------------------------- Fragment Listener --------------------------------- */
    //获取Activity的数据
    private VehicleInfoFragmentA.FragmentAGetDataListener AGetDtaListener = new VehicleInfoFragmentA.FragmentAGetDataListener() {
        @Override
        public Map<String, Object> getData() {
            return mIntentData;
        }
    };
    private VehicleInfoFragmentB.FragmentBGetDataListener BGetDtaListener = new VehicleInfoFragmentB.FragmentBGetDataListener() {
        @Override
        public Map<String, Object> getData() {
            return mIntentData;
        }
    };
    private VehicleInfoFragmentC.FragmentCGetDataListener CGetDtaListener = new VehicleInfoFragmentC.FragmentCGetDataListener() {
        @Override
        public Map<String, Object> getData() {
            return mIntentData;
        }
    };

}
