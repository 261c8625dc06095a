/*
 * Shows statistics fetched from the server as a grid of tiles, with a radio toggle between today's
 * and yesterday's figures. onCreateView builds the views and starts a first request behind a
 * non-cancelable progress dialog. The callback's onProcessBackGround parses the JSON into a
 * VehicleStatisticsTip; on success, changeListData rebuilds mDataList for the chosen day and
 * refreshes the grid. Switching the radio button flips mGroupType, plays a 3D turn on the
 * container and redraws from the cached response. Location events from EventBus drive a periodic
 * silent refresh while the fragment is in the foreground showing today.
 */
package com.prinenor.trafficlaw.fragment.role;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.prinenor.trafficlaw.Interface.IHttpAsyTaskCallback;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.statistics.VehicleStatisticsTip;
import com.prinenor.trafficlaw.task.CommonPostHttpAsyTask;
import com.prinenor.trafficlaw.utils.BaseTools;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.NetWorkUtil;
import com.prinenor.trafficlaw.utils.Rotate3dAnimation;
import com.prinenor.trafficlaw.view.WaitProgressDialog;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计
 */

public class RoleMainStatisticsFragment extends Fragment {

    private static final String TAG = "RoleMainStatisticsFragment";
    private LinearLayout mContainer;
    private RadioGroup radioGroup;
    private RadioButton today, yesterday;
    private GridView grid;
    private List<Map<String, Object>> mDataList;
    private gridDataAdapter mGridAdapter;
    private View.OnClickListener mLeftTitleClickListener;
    private ImageView mTitleLeftImg;
    private TextView mBaseSiteNum, mBaseVehicleNum;
    private TextView mTimeTitle;

    /**
     * Counts location events since the last silent refresh; onEventMainThread uses it.
     */
    private int mTimeReapeartTimes = 0;
    /**
     * Set true when a request starts and cleared on both the failure and the success path.
     */
    private boolean mIsConnecting = false;

    private VehicleStatisticsTip mVehicleStatisticsTip;
    /**
     * Non-null only while a dialog-backed request is pending. The callback and changeListData
     * treat it as the sign that the user is waiting and report errors only then. Silent refreshes
     * therefore fail without messages.
     */
    private WaitProgressDialog mLoadDialog = null;

    //0为当天数据，1为前一天数据
    private int mGroupType = 0;

    /**
     * Tile icons by position: StatsData[i] gets mDrawableIds[i]. The loops in changeListData stop
     * one short of StatsData, so with ten icons StatsData can hold up to eleven entries before the
     * index here runs past the end.
     */
    private int[] mDrawableIds = new int[]{
            R.drawable.excavated_quantity,
            R.drawable.site_number,
            R.drawable.transport_times,
            R.drawable.operating_vehicle,
            R.drawable.not_closed_vehicle,
            R.drawable.overloaded_vehicles,
            R.drawable.over_speed,
            R.drawable.consumptive_points,
            R.drawable.suspicious_vehicle,
            R.drawable.suspicious_site
    };

    /**
     * True whenever the fragment is not in the foreground. It starts true, is cleared in
     * onCreateView and onResume, and is set again in onPause, onStop and onDestroy. The periodic
     * refresh checks it.
     */
    private boolean mIsOnBack = true;

    public RoleMainStatisticsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_main_statistics, container, false);
        initView(view);
        mIsOnBack = false;
        // Pairs with the unregister call in onDestroy. While registered, EventBus delivers
        // AMapLocation posts to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Must be called before the view is created. initView copies the current value onto the back
     * image only once, so a later call never reaches it.
     */
    public void setTitleLeftClickListener(View.OnClickListener titleLeftClick) {
        mLeftTitleClickListener = titleLeftClick;
    }

    private void initView(View v) {
        mTitleLeftImg = (ImageView) v.findViewById(R.id.title_back_iv);
        mTitleLeftImg.setOnClickListener(mLeftTitleClickListener);
        mContainer = (LinearLayout) v.findViewById(R.id.lsD);
        radioGroup = (RadioGroup) v.findViewById(R.id.data_statistics);
        today = (RadioButton) v.findViewById(R.id.to_day);
        yesterday = (RadioButton) v.findViewById(R.id.yester_day);
        grid = (GridView) v.findViewById(R.id.grid);
        mBaseSiteNum = (TextView) v.findViewById(R.id.base_site_num);
        mBaseVehicleNum = (TextView) v.findViewById(R.id.base_veh_num);
        mTimeTitle = (TextView) v.findViewById(R.id.time_tv);
        mDataList = new ArrayList<Map<String, Object>>();
        initGroupListener();
        // The first load shows the dialog, so any failure of this request is reported to the user.
        getHttpData(true);
    }

    /**
     * Posts to GET_STATISTICS_DATA with an empty body, and results arrive through mTaskCallBack.
     * With isShowDialog false, mLoadDialog keeps its value, which both callback paths have reset
     * to null after any earlier dialog-backed request.
     */
    private void getHttpData(boolean isShowDialog) {
        mIsConnecting = true;
        if (isShowDialog) {
            mLoadDialog = new WaitProgressDialog(getActivity(), "正在获取统计数据,请稍候..!");
            mLoadDialog.setCancelable(false);
            mLoadDialog.show();
        }
        CommonPostHttpAsyTask httpTask = new CommonPostHttpAsyTask(GlobalUrl.GET_STATISTICS_DATA, "", mTaskCallBack);
        httpTask.execute();
    }

    private IHttpAsyTaskCallback mTaskCallBack = new IHttpAsyTaskCallback() {
        @Override
        public Object onProcessBackGround(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, VehicleStatisticsTip.class);
        }

        @Override
        public void onPostExecute(int code, String cause) {
            if (mLoadDialog != null) {
                mLoadDialog.cancel();
                mLoadDialog = null;
                ErrorCodeUtil.ReturnCodeAction(getActivity(), "", cause);
            }
            mIsConnecting = false;
        }

        @Override
        public void onPostExecuteSuccess(Object obj) {
            mVehicleStatisticsTip = (VehicleStatisticsTip) obj;
            if (mVehicleStatisticsTip.IsSuccess) {
                changeListData();
            }
            if (mLoadDialog != null) {
                mLoadDialog.cancel();
                mLoadDialog = null;
                if (!mVehicleStatisticsTip.IsSuccess) {
                    ErrorCodeUtil.ReturnCodeAction(getActivity(), mVehicleStatisticsTip.ReturnCode, mVehicleStatisticsTip.Msg);
                }
            }
            mIsConnecting = false;
        }
    };

    /**
     * Rebuilds the grid from the cached response for mGroupType, so it serves both a finished
     * fetch and a radio switch. It clears the list and notifies first, so the grid empties even
     * when no data follows, then adds one map per statistic. Messages appear only while
     * mLoadDialog is non-null; a switch after the dialog has closed that finds no data simply
     * leaves the grid empty.
     */
    private void changeListData() {
        mDataList.clear();
        notifyDataAdapter();
        if (mVehicleStatisticsTip == null) {
            if (mLoadDialog != null) {
                ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "网络连接失败,无法获取数据!");
            }
        } else if (mVehicleStatisticsTip.ReturnValue != null) {
            if (mVehicleStatisticsTip.ReturnValue.BaseData != null) {
                // BaseData[1] feeds the site label and BaseData[0] the vehicle label. With fewer
                // than two elements, both labels keep their previous text.
                if (mVehicleStatisticsTip.ReturnValue.BaseData.length > 1) {
                    mBaseSiteNum.setText(String.valueOf(mVehicleStatisticsTip.ReturnValue.BaseData[1].Count));
                    mBaseVehicleNum.setText(String.valueOf(mVehicleStatisticsTip.ReturnValue.BaseData[0].Count));
                }
                if (mGroupType == 0) {
                    if (mVehicleStatisticsTip.ReturnValue.TodayData != null && mVehicleStatisticsTip.ReturnValue.TodayData.StatsData != null && mVehicleStatisticsTip.ReturnValue.TodayData.StatsData.length > 0) {
                        // The last StatsData entry is never turned into a tile. With five entries,
                        // i runs from 0 to 3, so four tiles appear using the first four icons.
                        for (int i = 0; i < mVehicleStatisticsTip.ReturnValue.TodayData.StatsData.length - 1; i++) {
                            // The keys name, num, text and img must match what getView reads. A
                            // missing key there would throw on toString or on the cast.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", mVehicleStatisticsTip.ReturnValue.TodayData.StatsData[i].TypeName);
                            map.put("num", String.valueOf(mVehicleStatisticsTip.ReturnValue.TodayData.StatsData[i].Count));
                            map.put("text", mVehicleStatisticsTip.ReturnValue.TodayData.StatsData[i].Unit);
                            map.put("img", mDrawableIds[i]);
                            mDataList.add(map);
                        }
                        // The time title changes only when the chosen day has at least one entry;
                        // otherwise it keeps the last value shown.
                        mTimeTitle.setText(mVehicleStatisticsTip.ReturnValue.TodayData.StatsTime);
                    }
                } else {
                    if (mVehicleStatisticsTip.ReturnValue.YesdayData != null && mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData != null && mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData.length > 0) {
                        for (int i = 0; i < mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData.length - 1; i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData[i].TypeName);
                            map.put("num", String.valueOf(mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData[i].Count));
                            map.put("text", mVehicleStatisticsTip.ReturnValue.YesdayData.StatsData[i].Unit);
                            map.put("img", mDrawableIds[i]);
                            mDataList.add(map);
                        }
                        mTimeTitle.setText(mVehicleStatisticsTip.ReturnValue.YesdayData.StatsTime);
                    }
                }
                notifyDataAdapter();
            } else {
                if (mLoadDialog != null) {
                    ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "获取到的数据为空!");
                }
            }
        } else {
            if (mLoadDialog != null) {
                ErrorCodeUtil.ReturnCodeAction(getActivity(), mVehicleStatisticsTip.ReturnCode, mVehicleStatisticsTip.Msg);
            }
        }
    }

    /**
     * Creates and attaches the adapter on first use and only notifies it afterwards. The adapter
     * keeps the mDataList reference itself, so the in-place clear and add calls in changeListData
     * are exactly what it displays.
     */
    private void notifyDataAdapter() {
        if (mGridAdapter == null) {
            mGridAdapter = new gridDataAdapter(getActivity(), mDataList);
            grid.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }


    class gridDataAdapter extends BaseAdapter {

        private LayoutInflater inflater; //视图容器
        private Context context;
        private List<Map<String, Object>> mAdapterList;

        public gridDataAdapter(Context context, List<Map<String, Object>> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.mAdapterList = list;
        }


        @Override
        public int getCount() {
            return mAdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView together with its ViewPart tag, so the lookups and sizing run only
         * when a new cell is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewPart rootView;
            if (convertView == null) {
                rootView = new ViewPart();
                convertView = inflater.inflate(R.layout.statistics_role, null);

                rootView.data_icon = (ImageView) convertView.findViewById(R.id.data_icon);
                rootView.title_name = (TextView) convertView.findViewById(R.id.title_name);
                rootView.title_num = (TextView) convertView.findViewById(R.id.title_num);
                rootView.num_text = (TextView) convertView.findViewById(R.id.num_text);
                rootView.Linear = (RelativeLayout) convertView.findViewById(R.id.Linear);
                ViewGroup.LayoutParams params = rootView.Linear.getLayoutParams();
                int screenWidth = BaseTools.getWindowsWidth(context);
                // Each tile is made square at half the screen width minus 15. For example, a width
                // of 1080 gives (1080 - 30) / 2 = 525 for both height and width.
                int Width = (screenWidth - 30) / 2;
                params.height = Width;
                params.width = Width;
                rootView.Linear.setLayoutParams(params);

                convertView.setTag(rootView);
            } else {
                rootView = (ViewPart) convertView.getTag();
            }
            Map<String, Object> map = mAdapterList.get(position);
            rootView.title_name.setText(map.get("name").toString());
            rootView.title_num.setText(map.get("num").toString());
            rootView.num_text.setText(map.get("text").toString());
            // img was stored boxed, and the cast unboxes it back to the drawable resource id.
            rootView.data_icon.setBackgroundResource((Integer) map.get("img"));

            return convertView;
        }

        class ViewPart {
            private ImageView data_icon;
            private TextView title_name;
            private TextView title_num;
            private TextView num_text;
            //设置Linear的间距边框
            private RelativeLayout Linear;
        }
    }

    /**
     * Each choice swaps the two button backgrounds and turns the container 180 degrees, one
     * direction for today and the opposite for yesterday. It then sets mGroupType and redraws from
     * the cached response without sending a new request.
     */
    private void initGroupListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.to_day:
                        today.setBackgroundResource(R.drawable.statistic_two);
                        yesterday.setBackgroundResource(R.drawable.statistic_one);
                        applyRotation(0,180);
                        mGroupType = 0;
                        changeListData();
                        break;
                    case R.id.yester_day:
                        yesterday.setBackgroundResource(R.drawable.statistic_two);
                        today.setBackgroundResource(R.drawable.statistic_one);
                        applyRotation(0,-180);
                        mGroupType = 1;
                        changeListData();
                        break;
                }
            }
        });
    }

    /**
     * Turns mContainer about its centre for one second. The sizes are read at call time, so before
     * layout they are zero. Because fillAfter is false, the container returns to its unrotated
     * state when the animation ends.
     */
    private void applyRotation(float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(1000);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());

        mContainer.startAnimation(rotation);
    }

    /**
     * Refreshes silently on every seventh location event. The counter climbs from 0 to 6 over six
     * events, and the event that finds it at 6 fetches without a dialog and resets it to 0. That
     * happens only if the fragment is in the foreground, showing today and online; if a condition
     * fails, the counter stays at 6 and the next qualifying event fetches at once.
     */
    public void onEventMainThread(AMapLocation location) {
        if (mTimeReapeartTimes == 6) {
            if (!mIsOnBack && mGroupType == 0 && NetWorkUtil.isNetworkAvailable()) {
                mTimeReapeartTimes = 0;
                getHttpData(false);
            }
        } else
            mTimeReapeartTimes++;
    }

    @Override
    public void onDestroy() {
        mIsOnBack = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mIsOnBack = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // onPause and onStop both mark the fragment as in the background, which stops the
        // location-driven refresh until onResume clears the flag again.
        mIsOnBack = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        mIsOnBack = true;
        super.onStop();
    }
}
