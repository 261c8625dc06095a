/*
 * Hosts four tabbed fragments switched by a RadioGroup, plus a slide-out ResideMenu on the left
 * that offers user info, logout and a version label. onCreate builds the views first, which shows
 * the statistics tab, and then attaches the menu; from then on every touch goes through the menu
 * via dispatchTouchEvent. The menu listener mirrors the open or closed state into
 * mResideMenuIsClosed, and the back key reads it to either close the menu or ask to quit.
 * Fragments are created lazily and kept in fields. Switching tabs hides every existing fragment
 * and shows or adds the chosen one in a single transaction.
 */
package com.prinenor.trafficlaw.role;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.prinenor.trafficlaw.LoginActivity;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.MyBaseFragmentActivity;
import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.UserInfoActivity;
import com.prinenor.trafficlaw.fragment.role.RoleMainIllegalFragment;
import com.prinenor.trafficlaw.fragment.role.RoleMainQueryFragment;
import com.prinenor.trafficlaw.fragment.role.RoleMainReportFragment;
import com.prinenor.trafficlaw.fragment.role.RoleMainStatisticsFragment;
import com.prinenor.trafficlaw.utils.PackageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.view.residemenu.ResideMenu;
import com.prinenor.trafficlaw.view.residemenu.ResideMenuInfo;
import com.prinenor.trafficlaw.view.residemenu.ResideMenuItem;
import com.prinenor.trafficlaw.global.GlobalConstants;

public class RoleMainActivity extends MyBaseFragmentActivity{
    private RadioGroup mRadioGroup;

    /**
     * Each tab fragment is null until its tab is first selected. After that the same instance is
     * reused and only hidden or shown, so its state survives tab switches.
     */
    private RoleMainStatisticsFragment mRoleMainStatisticsFragment;
    private RoleMainIllegalFragment mRoleMainIllegalFragment;
    private RoleMainQueryFragment mRoleMainQueryFragment;
    private RoleMainReportFragment mRoleMainReportFragment;

    /**
     * ResideMenu:
     */
    private ResideMenuInfo mResideInfo;
    private ResideMenuItem mResideItemUserInfo, mResideItemLogout, mResideItemVersion;
    private ResideMenu mResideMenu;
    /**
     * Starts true because the menu begins closed. mResideMenuListener keeps it in step, and
     * onKeyDown reads it to decide what the back key does.
     */
    private boolean mResideMenuIsClosed = true;
    /**
     * Assigned in initResidemenu and used by the logout confirmation to clear the auto-login flag.
     */
    private SharedPreferences mAppShp;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_avtivity_main);

        initView();
        initResidemenu();
    }
    /**
     * 初始化右拉侧边栏
     */
    private void initResidemenu(){
        mResideMenu=new ResideMenu(this);
        mResideMenu.setBackground(R.drawable.reside_menu_bg1);
        mResideMenu.attachToActivity(this);
        mResideMenu.setMenuListener(mResideMenuListener);
        // The main content is scaled to 60% while the menu is open. The right-side menu is
        // disabled, so a swipe can only reveal the left one.
        mResideMenu.setScaleValue(0.6f);
        mResideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        mResideItemUserInfo=new ResideMenuItem(this,R.drawable.reside_user_icon,"用户信息");
        mResideItemLogout=new ResideMenuItem(this,R.drawable.shutdown_icon,"退出登录");
        // The version label wraps the app's version name in parentheses; for example, a version
        // name of 1.2 gives 版本(1.2).
        mResideItemVersion=new ResideMenuItem(this,R.drawable.reside_ver_icon,"版本("+PackageUtil.getAppVersionName(this)+")");
        mResideItemUserInfo.setOnClickListener(mResidemenuListener);
        mResideItemLogout.setOnClickListener(mResidemenuListener);
        mResideItemVersion.setOnClickListener(mResidemenuListener);
        // All three items go to the left side, in this order.
        mResideMenu.addMenuItem(mResideItemUserInfo,ResideMenu.DIRECTION_LEFT);
        mResideMenu.addMenuItem(mResideItemLogout,ResideMenu.DIRECTION_LEFT);
        mResideMenu.addMenuItem(mResideItemVersion,ResideMenu.DIRECTION_LEFT);

        // The header shows the logged-in user's name and phone, with each level of the user object
        // checked for null. When there is no user or no nested User, fixed default strings are
        // shown instead. Dictionary data is requested whenever a login user exists, whether or not
        // its nested User is present.
        if (MyApplication.getApp().getLoginUser()!=null){
            if (MyApplication.getApp().getLoginUser().ReturnValue!=null
                    && MyApplication.getApp().getLoginUser().ReturnValue.User!=null){
                mResideInfo=new ResideMenuInfo(this,R.drawable.persion_img
                        ,MyApplication.getApp().getLoginUser().ReturnValue.User.Name
                        ,StringUtils.getVauleString(MyApplication.getApp().getLoginUser().ReturnValue.User.MobilePhone,"10086"));
            }else {
                mResideInfo=new ResideMenuInfo(this,R.drawable.persion_img,"user","10086");
            }
            MyApplication.getApp().getRequestDictData();
        }else{
            mResideInfo=new ResideMenuInfo(this,R.drawable.persion_img,"user","10086");
        }
        mAppShp=getSharedPreferences(GlobalConstants.APP_DATA_SHP,MODE_PRIVATE);
        mResideMenu.addMenuInfo(mResideInfo);
        mResideMenu.clearIgnoredViewList();
    }

    /**
     * One listener is shared by the three menu items and tells them apart by object identity. The
     * version item matches no branch, so tapping it does nothing.
     */
    private View.OnClickListener mResidemenuListener=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if (v==mResideItemUserInfo){
                mResideMenu.closeMenu();
                Intent goIntent=new Intent(RoleMainActivity.this, UserInfoActivity.class);
                startActivity(goIntent);
            }else if (v==mResideItemLogout){
                // Logout asks for confirmation first; only the positive button acts, and the
                // negative button just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(RoleMainActivity.this);
                builder.setMessage("确认退出登录?").setTitle("城市执法").setIcon(R.drawable.ic_launcher);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The stored auto-login flag is cleared first, then all tracked
                            // activities are finished and the login screen is opened. Any
                            // exception in these steps is swallowed without feedback.
                            mAppShp.edit().putBoolean(GlobalConstants.LOGIN_AUTO_ISCHECK,false).commit();
                            MyApplication.getApp().FinishAllActivity();
                            Intent sevIntent=new Intent(RoleMainActivity.this,LoginActivity.class);
                            startActivity(sevIntent);
                        } catch (Exception e) {
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
    };
    /**
     * Mirrors the menu's visibility into mResideMenuIsClosed so that onKeyDown can react to the
     * back key without querying the menu.
     */
    private ResideMenu.OnMenuListener mResideMenuListener=new ResideMenu.OnMenuListener(){
        /**
         * 打开右拉侧边栏监听
         */
        @Override
        public void openMenu(){
            mResideMenuIsClosed=false;
        }

        /**
         * 关闭右拉侧边栏
         */
        @Override
        public void closeMenu(){
            mResideMenuIsClosed=true;
        }
    };
    /**
     * 退出程序
     */
    public void QuitHintDialog() {
        // Shown by onKeyDown when back is pressed with the menu closed. Confirming finishes this
        // activity and then ends the whole process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(RoleMainActivity.this);
        builder.setMessage("确定退出城市执法?").setTitle("城市执法").setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    RoleMainActivity.this.finish();
                    System.exit(0);
                } catch (Exception e) {
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
    /**
     * 带着右拉侧边栏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the activity is handed to the ResideMenu, and its return value is used.
        // This class does not call the super implementation itself.
        return mResideMenu.dispatchTouchEvent(ev);
    }

    private void initView(){
        // The statistics tab is selected directly, before the RadioGroup listener is attached, so
        // this first switch is not triggered a second time by the listener.
        mRadioGroup=(RadioGroup) findViewById(R.id.fg_group);
        switchFragment(0);
        initGroupListener();
    }
    /**
     * 给RadioGroup添加切换事件
     */
    private void initGroupListener(){
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int Id){
                // Maps each radio id to a tab index: statistics 0, nearby 1 (the illegal
                // fragment), query 2 and report 3. Any other id does nothing.
                switch (Id){
                    case R.id.radio_statistics:
                        switchFragment(0);
                        break;
                    case R.id.radio_nearby:
                        switchFragment(1);
                        break;
                    case R.id.radio_query:
                        switchFragment(2);
                        break;
                    case R.id.radio_report:
                        switchFragment(3);
                        break;

                }
            }
        });
    }

    private void switchFragment(int index){
        // All hide, show and add steps are collected in one transaction and committed at the end,
        // so the change applies as a single step.
        android.support.v4.app.FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment first means only the chosen one stays visible, whichever
        // tab was shown before.
        hideFragment(ft);

        switch (index){
            case 0:
                if (mRoleMainStatisticsFragment!=null){
                    ft.show(mRoleMainStatisticsFragment);
                }else {
                    mRoleMainStatisticsFragment=new RoleMainStatisticsFragment();
                    // Only the statistics fragment receives mLeftTitleClickListener, the title
                    // click listener that opens the side menu.
                    mRoleMainStatisticsFragment.setTitleLeftClickListener(mLeftTitleClickListener);
                    ft.add(R.id.frame_content, mRoleMainStatisticsFragment);
                    ft.show(mRoleMainStatisticsFragment);
                }
                break;
            case 1:
                if (mRoleMainIllegalFragment!=null){
                    ft.show(mRoleMainIllegalFragment);
                }else {
                    mRoleMainIllegalFragment=new RoleMainIllegalFragment();
                    ft.add(R.id.frame_content, mRoleMainIllegalFragment);
                    ft.show(mRoleMainIllegalFragment);
                }
                break;
            case 2:
                if (mRoleMainQueryFragment!=null){
                    ft.show(mRoleMainQueryFragment);
                }else {
                    mRoleMainQueryFragment=new RoleMainQueryFragment();
                    ft.add(R.id.frame_content, mRoleMainQueryFragment);
                    ft.show(mRoleMainQueryFragment);
                }
                break;
            case 3:
                if (mRoleMainReportFragment!=null){
                    ft.show(mRoleMainReportFragment);
                }else {
                    mRoleMainReportFragment=new RoleMainReportFragment();
                    ft.add(R.id.frame_content, mRoleMainReportFragment);
                    ft.show(mRoleMainReportFragment);
                }
                break;
            // Any other index leaves every fragment hidden, because hideFragment has already run.
            default:
                break;
        }
        ft.commit();
    }

    private void hideFragment(android.support.v4.app.FragmentTransaction ft){
        // The null checks skip tabs that were never opened. Fragments are hidden, not removed, so
        // their views and state stay in place.
        if (mRoleMainStatisticsFragment!=null){
            ft.hide(mRoleMainStatisticsFragment);
        }
        if (mRoleMainIllegalFragment!=null){
            ft.hide(mRoleMainIllegalFragment);
        }
        if (mRoleMainQueryFragment!=null){
            ft.hide(mRoleMainQueryFragment);
        }
        if (mRoleMainReportFragment!=null){
            ft.hide(mRoleMainReportFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, since result stays true: with the menu closed it asks to quit,
        // otherwise it only closes the menu. Every other key goes to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mResideMenuIsClosed) {
                    QuitHintDialog();
                } else {
                    mResideMenu.closeMenu();
                }
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * LeftClickListener
     */
    private View.OnClickListener mLeftTitleClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the menu on the left, where the items were added.
            mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        }
    };

}
