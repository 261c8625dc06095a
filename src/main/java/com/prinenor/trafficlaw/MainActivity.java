/*
 * Hosts the main screen: a title bar over a content area split between a map fragment on top and a
 * bottom fragment. When the bottom fragment reports a change, the bottom view switches to child 1,
 * the map is notified and the split becomes 3:2. The title's left button and the back key undo
 * this, returning to child 0 and a 1:1 split, or ask whether to quit when already at child 0. On
 * creation it also requests dictionary data and, unless the user turned the prompt off, warns when
 * GPS is disabled.
 */
package com.prinenor.trafficlaw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.fragment.MainBottomFragment;
import com.prinenor.trafficlaw.fragment.MainMapFragment;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.ios.IosAlertDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;

public class MainActivity extends MyBaseFragmentActivity {
	
	private LinearLayout mContentLy;
	private FrameLayout mMainMapFragmentLy;
	private FrameLayout mMainBottomFragmentLy;
	
	/**
	 * Used once, in initView, to place both fragments.
	 */
	private FragmentTransaction mFragmentTransaction;
	private MainMapFragment mMainMapFragment;
	private MainBottomFragment mMainBottomFragment;
	
	private SharedPreferences mAppShp;
	
	private TitleUtil mTitleUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initView();
		setGpsOpen();
	}
	
	private void initView() {
		mTitleUtil = new TitleUtil(this);
		mTitleUtil.setCenterTvText("城市执法");
		mTitleUtil.setLeftIvClickListener(mTitleLeftButtonClickListener);
		mTitleUtil.showLeftImage(false);
		mTitleUtil.setRightIvClickListener(titleRightImgClickListener);
		mTitleUtil.showRightImage(true);
		
		/* 获取所有案件字典 */
		MyApplication.getApp().getRequestDictData();
		
		mMainMapFragmentLy = (FrameLayout) findViewById(R.id.frame_top);
		mMainBottomFragmentLy = (FrameLayout) findViewById(R.id.frame_bottom);
		mContentLy = (LinearLayout) findViewById(R.id.content_ly);
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mMainMapFragment = new MainMapFragment();
		mMainBottomFragment = new MainBottomFragment();
		mMainBottomFragment.setNotifyHandle(mChangeNotifyHandle);
		// Both fragments are placed in one transaction and committed together.
		mFragmentTransaction.replace(R.id.frame_top, mMainMapFragment);
		mFragmentTransaction.replace(R.id.frame_bottom, mMainBottomFragment);
		mFragmentTransaction.commit();
		
		// Assigned here, before onCreate calls setGpsOpen, which reads it.
		mAppShp = getSharedPreferences(GlobalConstants.APP_DATA_SHP, MODE_PRIVATE);
	}
	
	/**
	 * Splits the available height between the two frames in the given ratio using integer
	 * division. Before layout the content height is 0, so it estimates screen height minus the
	 * title bar: with 1920 px and a 144 px title, 3:2 gives 1776*3/5 = 1065 and 1776*2/5 = 710,
	 * one pixel short of 1776. The weights must not sum to zero.
	 */
	private void setBottomLayoutChildWeight(int childWeight1, int childWeight2) {
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) mMainMapFragmentLy.getLayoutParams();
		LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) mMainBottomFragmentLy.getLayoutParams();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;
		int h_screen = dm.heightPixels;
		if (mContentLy.getHeight() <= 0) {
			param1.height = (h_screen - (int) getResources().getDimension(R.dimen.title_height)) * childWeight1 / (childWeight1 + childWeight2);
			param2.height = (h_screen - (int) getResources().getDimension(R.dimen.title_height)) * childWeight2 / (childWeight1 + childWeight2);
		} else {
			param1.height = mContentLy.getHeight() * childWeight1 / (childWeight1 + childWeight2);
			param2.height = mContentLy.getHeight() * childWeight2 / (childWeight1 + childWeight2);
		}
		mMainMapFragmentLy.setLayoutParams(param1);
		mMainBottomFragmentLy.setLayoutParams(param2);
	}
	
	private MainBottomFragment.BottomViewChangeNotify mChangeNotifyHandle = new MainBottomFragment.BottomViewChangeNotify() {
		
		@Override
		public void onChange(ViewSwitcher view) {
			// The ViewSwitcher argument is not used; each notification expands the bottom area to
			// 3:2 in the same three steps.
			mMainBottomFragment.setBottomChildDisplay(1);
			mMainMapFragment.setMapNotifyForBottomFm(1);
			setBottomLayoutChildWeight(3, 2);
		}
	};
	
	/* 设置GPS打开 */
	private void setGpsOpen() {
		// The prompt flag defaults to true, so the check runs until the user ticks the box in the
		// dialog.
		if (mAppShp.getBoolean(GlobalConstants.OPEN_GPS_DIALOG_SHOW_ENABLE, true)) {
			//判断GPS模块是否开启，未开启时提示用户去设置
			LocationManager alm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Not cancelable, so the user must pick one of the two buttons.
				new IosAlertDialog(this).builder().setCancelable(false).setTitle("提醒").setMsg("gps未开启,为确保定位准确性，请设置开启GPS!")
				.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setNegativeButton("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//--去设置--
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Opens the system location settings with request code 0.
						startActivityForResult(intent,0); //此为设置完成后返回到获取界面
					}
				}).setCheckBoxTxt("不再弹出提示框!", new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ticking stores false so later launches skip the prompt; unticking within
						// the same dialog restores true.
						if (isChecked)
			            {
			                mAppShp.edit().putBoolean(GlobalConstants.OPEN_GPS_DIALOG_SHOW_ENABLE, false).commit();
			            } else
			            {
			            	mAppShp.edit().putBoolean(GlobalConstants.OPEN_GPS_DIALOG_SHOW_ENABLE, true).commit();
			            }
					}
				}).show();
			}
		}
	}
	
	/**
	 * TitleBar左侧返回按钮监听器
	 */
	private View.OnClickListener mTitleLeftButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same logic as the back key in onKeyDown: first collapse the expanded bottom view,
			// otherwise ask to quit.
			if (mMainBottomFragment.getBottomChildIndex() == 1) {
				mMainBottomFragment.setBottomChildDisplay(0);
				mMainMapFragment.setMapNotifyForBottomFm(0);
				setBottomLayoutChildWeight(1, 1);
			} else {
				QuitHintDialog();
			}
		}
	};
	
	/**
	 * TitleBar右侧更多按钮监听器
	 */
	private View.OnClickListener titleRightImgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				Intent goIntent = new Intent(MainActivity.this, UserInfoActivity.class);
				startActivity(goIntent);
		}
	};
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mMainBottomFragment.getBottomChildIndex() == 1) {
					mMainBottomFragment.setBottomChildDisplay(0);
					mMainMapFragment.setMapNotifyForBottomFm(0);
					setBottomLayoutChildWeight(1, 1);
				} else {
					QuitHintDialog();
				}
				// The back key is consumed in both branches, so the default back handling does not
				// run; leaving goes through QuitHintDialog.
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	/* 用户确认退出提示框 */
	public void QuitHintDialog() {
		new AlertDialog.Builder(this).setTitle("城市执法")
			.setMessage("确定退出城市执法?").setIcon(R.drawable.ic_launcher)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any exception from finish is ignored.
					try {
						// 关闭页面
						MainActivity.this.finish();
					} catch (Exception e) {
					}
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}
	
}
