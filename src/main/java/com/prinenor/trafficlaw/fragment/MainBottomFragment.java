/*
 * Builds the bottom panel of the main screen as a ViewSwitcher with two children: a menu of three
 * tappable areas, and a query panel with time-range radio buttons, a custom-time box and a query
 * button. The menu opens two activities directly; its middle area hands the switcher to a
 * registered BottomViewChangeNotify and preselects the first range. Radio choices store a start
 * time, counted back from now, in mTimeDefinedStr, or open a date-time picker that writes into the
 * edit box. The query button combines that start time with the current time and the map centre
 * point from MyApplication, then starts RangeHistoryVehicleActivity. mChildNum and mChildIndex
 * track how many children exist and which one is shown.
 */
package com.prinenor.trafficlaw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.CreateEnforceActivity;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.QueryInfoActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.RangeHistoryVehicleActivity;
import com.prinenor.trafficlaw.data.RangHistoryCircleIntentData;
import com.prinenor.trafficlaw.utils.DateTimePickDialogUtil;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.view.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainBottomFragment extends Fragment {
	private View mChildView1;
	private View mChildView2;
	private MyRadioGroup mMyRadioGroup;
	private RelativeLayout mReportLy;
	private RelativeLayout mIllegalLy;
	private RelativeLayout mInfoLy;
	private Button mQueryButton;
	private EditText mCustomTimeEdit; 
	private String mTimeDefinedStr;
	private ViewSwitcher mViewSwitcher;
	private BottomViewChangeNotify mNotifyHandle;
	/**
	 * Incremented once per child added in initView, so it ends at 2; setBottomChildDisplay uses it
	 * as the upper bound.
	 */
	private int mChildNum=0;//记录子view的数量
	/**
	 * Starts at -1 so the first setBottomChildDisplay(0) call is not skipped as a repeat.
	 */
	private int mChildIndex=-1;
	/**
	 * One hour in milliseconds: 1000*60*60 = 3,600,000.
	 */
	private static final int TIME_UNIT=1000*60*60;
	/**
	 * Only a default; onCreateView replaces it with the real density before initView reads it.
	 */
	private int mScreenDpi=DisplayMetrics.DENSITY_HIGH;  
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_main_bottom, container,
		              false);
		    //获取屏幕像素密度，用于选择底部布局
	        DisplayMetrics metric = new DisplayMetrics(); 
	        // Must run before initView, because initView picks the second child's layout from
	        // mScreenDpi.
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
	        mScreenDpi=metric.densityDpi;
		 initView(inflater,view);
		 return view;
	}
	public  interface BottomViewChangeNotify{
		public void onChange(ViewSwitcher childView);
	}
     public void setNotifyHandle(BottomViewChangeNotify handle){
    	 mNotifyHandle=handle;
     }
	/**
	 * 初始化控件
	 */	
	private void initView(LayoutInflater inflater,View view) {		
		//底部视图1
		mViewSwitcher=(ViewSwitcher)view.findViewById(R.id.switch_view);
		mChildView1=inflater.inflate(R.layout.fragment_main_bottom_switch1, null);
		mReportLy=(RelativeLayout)mChildView1.findViewById(R.id.report_layout);
		mIllegalLy=(RelativeLayout)mChildView1.findViewById(R.id.illegal_layout);
		mInfoLy=(RelativeLayout)mChildView1.findViewById(R.id.info_layout);
		mViewSwitcher.addView(mChildView1);
		mChildNum++;
		
		//底部视图2，低密度屏幕使用小布局
		if(mScreenDpi<=DisplayMetrics.DENSITY_XHIGH)
		{
			mChildView2=inflater.inflate(R.layout.fragment_main_bottom_switch2_small, null);
		}
		else
		{
			mChildView2=inflater.inflate(R.layout.fragment_main_bottom_switch2, null);
		}
		mViewSwitcher.addView(mChildView2);
		mMyRadioGroup=(MyRadioGroup)mChildView2.findViewById(R.id.my_group);
		mQueryButton=(Button)mChildView2.findViewById(R.id.query_btn);
		mCustomTimeEdit=(EditText)mChildView2.findViewById(R.id.et_custom);
		mChildNum++;
		
		// Shows the menu first; because mChildIndex is -1, this call goes through and sets it to
		// 0.
		setBottomChildDisplay(0);
		initViewListener();
	}
	private MyRadioGroup.OnCheckedChangeListener checkedChangeListener=new  MyRadioGroup.OnCheckedChangeListener(){
		public void onCheckedChanged(MyRadioGroup group, int checkedId) {
			Date date;
			// Same pattern as the end time built by the query button, so both ends of the range
			// share one format.
			SimpleDateFormat formatter_defined = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			switch(checkedId)
			{
			 case R.id.rb_1:
				 mCustomTimeEdit.setText(""); 
				 // One hour back, e.g. a query at 10:30 starts at 09:30; presets also clear the
				 // edit box so it cannot override them.
				 date = new Date(System.currentTimeMillis()-TIME_UNIT);
				 mTimeDefinedStr= formatter_defined.format(date);
			      break; 
			 case R.id.rb_2:	//2个小时之前
				 mCustomTimeEdit.setText(""); 
				 date = new Date(System.currentTimeMillis()-2*TIME_UNIT);
				 mTimeDefinedStr= formatter_defined.format(date);
				  break; 
			 case R.id.rb_3:	//6个小时以前
				 date = new Date(System.currentTimeMillis()-6*TIME_UNIT); 
				 mTimeDefinedStr= formatter_defined.format(date);
				 mCustomTimeEdit.setText(""); 
			      break; 
			 case R.id.rb_4:
				 date = new Date(System.currentTimeMillis()-24*TIME_UNIT); 
				 mTimeDefinedStr= formatter_defined.format(date);
				 mCustomTimeEdit.setText(""); 
			      break;
			 case R.id.rb_5:
				 // Computed in int: 24*3,600,000*14 = 1,209,600,000, which stays below
				 // Integer.MAX_VALUE before being subtracted from the long clock.
				 date = new Date(System.currentTimeMillis()-24*TIME_UNIT*14); 	//2星期以前
				 mTimeDefinedStr= formatter_defined.format(date);
				 mCustomTimeEdit.setText(""); 
			      break;
			 case R.id.rb_6:	//自定义
				 // Drops any preset start so only the time the picker writes into the edit box is
				 // used.
				 mTimeDefinedStr="";
				 // This display format is only the picker's starting value; the query reads
				 // whatever the picker puts in the box.
				 SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm"); 
				 Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
				 String dataTimeStr     =     formatter.format(curDate);
				 DateTimePickDialogUtil dateTimePicKDialog= new DateTimePickDialogUtil(        
                         getActivity(), dataTimeStr);        
				 dateTimePicKDialog.dateTimePicKDialog(mCustomTimeEdit);
			      break;
			}
		}
	};
	private void initViewListener(){		
		mReportLy.setOnClickListener(mThisListener);
		mIllegalLy.setOnClickListener(mThisListener);
		mInfoLy.setOnClickListener(mThisListener);
		mMyRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
		mQueryButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//直接从编辑框获取时间  
				if(MathUtils.isStringLegal(mCustomTimeEdit.getText().toString()))
				mTimeDefinedStr= mCustomTimeEdit.getText().toString();
				// A missing start time is reported before the centre point is checked.
				if(!MathUtils.isStringLegal(mTimeDefinedStr))
				{
					ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "请设置时间区域!");
				}
				else
				if(MyApplication.getApp().getMainMapFmPoint()==null)
				{
					ErrorCodeUtil.ReturnCodeAction(getActivity(), "", "请设置搜索中心点!");
				}
				else
				{
					// The range ends at the moment of the tap.
					Date date = new Date(System.currentTimeMillis());//获取当前时间 
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
					String   CurrentTimeString     =     formatter.format(date);  
					RangHistoryCircleIntentData data=new RangHistoryCircleIntentData();
					data.EventStartTime=mTimeDefinedStr;
					data.EventEndTime=CurrentTimeString;
					data.Lat=MyApplication.getApp().getMainMapFmPoint().latitude;
					data.Lon=MyApplication.getApp().getMainMapFmPoint().longitude;
					data.Radius=2500;
					Intent go=new Intent(getActivity(),RangeHistoryVehicleActivity.class);
		    		Bundle bundle = new Bundle();  
		    		// Passed as a Serializable under the key "data", which the started activity
		    		// must read with the same key.
		    		bundle.putSerializable("data", data);
		    		go.putExtras(bundle);
		    		startActivity(go);
				}
			}});
	}	
	private View.OnClickListener mThisListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent go;
			int id=v.getId();
			switch (id) {
			case R.id.report_layout: // 现场执法
				go=new Intent(getActivity(),CreateEnforceActivity.class);
				getActivity().startActivity(go);
				break;
			case R.id.illegal_layout: // 搜索违法事件，切换底部视图并默认选中第一个时间段
				// Without a registered handle the tap does nothing, not even the radio
				// preselection.
				if(mNotifyHandle!=null)
				{
					mNotifyHandle.onChange(mViewSwitcher);
					// Preselects the first (one-hour) option so a range is chosen when the query
					// panel shows.
					mMyRadioGroup.check(R.id.rb_1);
				}					
				break;
			case R.id.info_layout: // 查询中心
				go=new Intent(getActivity(),QueryInfoActivity.class);
				getActivity().startActivity(go);
				break;
			default:
				break;
			}
		}
	};
	//设置底部子视图为第几个
	public void setBottomChildDisplay(int index)
	{
		// Ignores indices outside 0..mChildNum-1 and repeats of the shown child; e.g. with 2
		// children only 0 or 1 switch.
		if(index<=mChildNum-1&&index>=0&&mChildIndex!=index)
		{
			 mViewSwitcher.setDisplayedChild(index);
			 mChildIndex=index;
		}
	}
	public int getBottomChildNum()
	{
		return mChildNum;
	}
	/**
	 * Returns -1 until initView has displayed a child.
	 */
	public int getBottomChildIndex()
	{
		return mChildIndex;
	}
}
