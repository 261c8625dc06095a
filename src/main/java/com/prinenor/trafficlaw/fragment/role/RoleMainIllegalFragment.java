/*
 * Shows five tappable panels, each of which opens its own activity. onCreateView inflates the
 * layout and hands it to initView. initView looks up the five panels and attaches one shared click
 * listener to all of them. That listener switches on the clicked view's id to choose which
 * activity the host activity starts.
 */
package com.prinenor.trafficlaw.fragment.role;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.role.RoleCheckFakeActivity;
import com.prinenor.trafficlaw.role.RoleHistoryRangeMapActivity;
import com.prinenor.trafficlaw.role.RoleNearbyConsumptiveActivity;
import com.prinenor.trafficlaw.role.RoleNearbySiteActivity;
import com.prinenor.trafficlaw.role.RoleNearbyVehicleActivity;

public class RoleMainIllegalFragment extends Fragment {

    private GridView mGridView;
    private RelativeLayout mNearbyVehicleView, mNearbySiteView, mNearbyConsumptiveView;
    private RelativeLayout mNearbyHistoryView,mNearbyFakeView;

    public RoleMainIllegalFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_main_illegal, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run on the freshly inflated view. Each cast assumes its id resolves to a RelativeLayout
     * in fragment_role_main_illegal; if an id were absent, findViewById would return null and the
     * setOnClickListener call on it would throw.
     */
    private void initView(View vw) {
        mNearbyVehicleView = (RelativeLayout) vw.findViewById(R.id.nearby_vehicle);
        mNearbySiteView = (RelativeLayout) vw.findViewById(R.id.nearby_sit);
        mNearbyConsumptiveView = (RelativeLayout) vw.findViewById(R.id.nearby_consumptive);
        mNearbyHistoryView = (RelativeLayout) vw.findViewById(R.id.nearby_history);
        mNearbyFakeView = (RelativeLayout)vw.findViewById(R.id.nearby_check_fake);
        // mViewClickListener is a field initialiser, so it is already set at construction, before
        // onCreateView can call initView.
        mNearbyVehicleView.setOnClickListener(mViewClickListener);
        mNearbySiteView.setOnClickListener(mViewClickListener);
        mNearbyConsumptiveView.setOnClickListener(mViewClickListener);
        mNearbyHistoryView.setOnClickListener(mViewClickListener);
        mNearbyFakeView.setOnClickListener(mViewClickListener);
    }

    /**
     * All five panels share this one listener, so the view id is the only thing that tells them
     * apart. An id not listed falls to default and does nothing. Each case builds an explicit
     * intent against the host activity, then starts it through that activity rather than through
     * the fragment.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.nearby_vehicle:// 附近车辆
                    intent = new Intent(getActivity(), RoleNearbyVehicleActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.nearby_sit:// 附近工地
                    intent = new Intent(getActivity(), RoleNearbySiteActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.nearby_consumptive:// 附近消纳点
                    intent = new Intent(getActivity(), RoleNearbyConsumptiveActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.nearby_history:// 历史轨迹
                    intent = new Intent(getActivity(), RoleHistoryRangeMapActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.nearby_check_fake:
                    intent = new Intent(getActivity(), RoleCheckFakeActivity.class);
                    getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };
}
