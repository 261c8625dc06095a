/*
 * Shows the logged-in user's picture, name and phone, taken from MyApplication's login data, above
 * a paged list of enforcement reports created by that user. initView sets up the title bar with a
 * logout button, fills in the profile views and puts the list content and a loading layout into a
 * ViewSwitcher. It then shows the loading view and requests the first page through getReportInfo.
 * Each successful reply appends its records to mListViewDataList, updates the count header and
 * calls initAdapter. onFinish switches back to the content view, ends a load-more that is in
 * progress and sets whether more pages can be loaded. The list's load listener marks the loading
 * status and requests another page.
 */
package com.prinenor.trafficlaw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinenor.trafficlaw.adapter.ListContentAdapter;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.data.enforce.EnforceArrayJsonData;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.ErrorCodeUtil;
import com.prinenor.trafficlaw.utils.HttpUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.MyImageLoaderListener;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.utils.StringUtils;
import com.prinenor.trafficlaw.utils.TitleUtil;
import com.prinenor.trafficlaw.view.CircleImageView;
import com.prinenor.trafficlaw.view.MyRefreshLoadListView;
import com.prinenor.trafficlaw.view.ios.IosAlertDialog;
import com.prinenor.trafficlaw.global.GlobalConstants;
import com.prinenor.trafficlaw.global.GlobalUrl;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserInfoActivity extends MyBaseFragmentActivity{
    private ViewSwitcher mViewSwitcher;
    private TitleUtil mTitleUtil;
    private SharedPreferences mAppShp;
    /**
     * mListStatus moves to STATUS_ON_ONLOADING only in the load-more listener and back in
     * onFinish, so onLoadComplete is called only after load-more requests and never after the
     * initial one.
     */
    private static final int STATUS_ON_NORMAL = 0;
    private static final int STATUS_ON_ONLOADING = 1;
    private int mListStatus = STATUS_ON_NORMAL;
    private int mPageIndex = 1;
    private int mTotlePage = 1;
    /**
     * Sent as PageSize on each report request.
     */
    private static final int PAGE_SIZE = 15;
    private RelativeLayout mEditLayout;
    private TextView mNameText;
    private TextView mMobilePhoneText;
    private CircleImageView mUserPic;
    private DictAppData mDictAppData;
    private MyImageLoaderListener mImageLoderListener;

    private View mContentView;
    private MyRefreshLoadListView mListView;
    /**
     * Stays null until the first reply that contains records; initAdapter creates it then and only
     * refreshes it after that.
     */
    private MyBaseAdapter mListContentAdapter;
    private List<EnforceDataList> mListViewDataList;
    private TextView mListTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_layout);
        initView();
    }

    private void initView() {
        mTitleUtil = new TitleUtil(this);
        mTitleUtil.setCenterTvText("用户信息");
        mTitleUtil.setLeftIvClickListener(null);
        mTitleUtil.showRightImage(true);
        mTitleUtil.setRightIvImage(R.drawable.shutdown_icon);
        mTitleUtil.setRightIvClickListener(mTitleRightImgClickListener);
        mImageLoderListener = new MyImageLoaderListener();
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_content);
        // Private app preferences; the logout handler clears the auto-login flag in them.
        this.mAppShp = this.getSharedPreferences(GlobalConstants.APP_DATA_SHP, MODE_PRIVATE);
        mEditLayout = (RelativeLayout) this.findViewById(R.id.edit_pwd);
        mEditLayout.setOnClickListener(mEditListener);
        mNameText = (TextView) this.findViewById(R.id.name);
        mMobilePhoneText = (TextView) this.findViewById(R.id.phone);
        mUserPic = (CircleImageView) this.findViewById(R.id.user_img);
        mDictAppData = MyApplication.getApp().getDictData();
        // Loads the login user's UserPic into mUserPic with user_photo as the default image,
        // reporting to mImageLoderListener, whose bitmaps are released in onDestroy.
        ShowImageUtil.setImageNoCatchWithListener(MyApplication.getApp().getLoginUser().ReturnValue.User.UserPic, R.drawable.user_photo, mUserPic, mImageLoderListener);

        // Name and phone are set only when legal; otherwise the views keep the text the layout
        // gives them.
        if(MathUtils.isStringLegal(MyApplication.getApp().getLoginUser().ReturnValue.User.Name)) {
            mNameText.setText(MyApplication.getApp().getLoginUser().ReturnValue.User.Name);
        }
        if(MathUtils.isStringLegal(MyApplication.getApp().getLoginUser().ReturnValue.User.MobilePhone)) {
            mMobilePhoneText.setText(MyApplication.getApp().getLoginUser().ReturnValue.User.MobilePhone);
        }

        // Inflated with no parent and then added to the ViewSwitcher as its first child, index 0.
        mContentView = getLayoutInflater().inflate(R.layout.activity_userinfo_content, null);
        mListView = (MyRefreshLoadListView) mContentView.findViewById(R.id.list_view);
        mListTitle = (TextView) mContentView.findViewById(R.id.list_title);
        mListView.setOnLoadListener(mListLoadListener);
        mViewSwitcher.addView(mContentView);
        // The loading layout becomes child 1, and showNext moves the display to it; onFinish later
        // returns to child 0 whether the request succeeded or failed.
        mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.animation_loading_layout, null));
        mViewSwitcher.showNext();
        // Must exist before getReportInfo is called, since its callback appends to this list and
        // initAdapter binds to it.
        mListViewDataList = new ArrayList<EnforceDataList>();
        getReportInfo(this.mPageIndex);

    }


    /**
     * Asks for confirmation before logging out.
     */
    private View.OnClickListener mTitleRightImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new IosAlertDialog(UserInfoActivity.this).builder()
            .setMsg("确认退出登录?")
            .setCancelable(false)
            .setPositiveButton("取消",
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setNegativeButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the auto-login flag is already false on disk
                    // before all activities are finished and the login screen starts.
                    mAppShp.edit().putBoolean(GlobalConstants.LOGIN_AUTO_ISCHECK, false).commit();
                    MyApplication.getApp().FinishAllActivity();
                    Intent sevIntent = new Intent(UserInfoActivity.this,LoginActivity.class);
                    startActivity(sevIntent);
                }
            }).show();
        }
    };


    private View.OnClickListener mEditListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent in = new Intent(UserInfoActivity.this,ModifyPwdActivity.class);
            startActivity(in);
        }

    };

    private ListContentAdapter.OnListItemClickListener mListItemClickListener = new ListContentAdapter.OnListItemClickListener() {
        @Override
        public void onClick(View v, int postion) {
        }
    };

    private void initAdapter() {
        if (this.mListContentAdapter == null) {
            // Rows are bound from mListViewDataList, the same list the response handler appends
            // to, so notifyDataSetChanged alone shows added pages.
            this.mListContentAdapter = new MyBaseAdapter<EnforceDataList>(this, R.layout.mybase_list_item, this.mListViewDataList) {
                @Override
                public void bindView(ContentViewHolder holder, final EnforceDataList object, final int position) {
                    TextView titleTv = (TextView) holder.getChildView(R.id.title_text);
                    TextView ExtraTv = (TextView) holder.getChildView(R.id.extra_text);
                    TextView midTv = (TextView) holder.getChildView(R.id.text_mid);
                    TextView bottomTv = (TextView) holder.getChildView(R.id.tv_bottom);
                    CircleImageView itemIv = (CircleImageView) holder.getChildView(R.id.item_img);

                    titleTv.setText(object.vehicleNo);
                    // Linear search of the site illegal-type dictionary for the entry whose DID
                    // equals eventType; the first match is shown with its DataValue colored, and
                    // when nothing matches, or there is no dictionary data, ExtraTv is not set
                    // here.
                    if(mDictAppData != null) {
                        for (int i = 0; i < mDictAppData.mSiteIllegalTypeList.size(); i++) {
                            if(object.eventType == mDictAppData.mSiteIllegalTypeList.get(i).DID) {
                                // ColorPhrase colors the text between the {} separators with
                                // innerColor and the rest with outerColor.
                                CharSequence colorStr = ColorPhrase.from("{"+ mDictAppData.mSiteIllegalTypeList.get(i).DataValue +"}")
                                        .withSeparator("{}").innerColor(0xFFF55D29).outerColor(0xFF333333)
                                        .format();
                                ExtraTv.setText(colorStr);
                                break;
                            }
                        }

                    }
                    bottomTv.setText(StringUtils.getVauleString(object.eventAddr, " "));	

                    // Replacing T with a space turns text of the form yyyy-MM-ddTHH:mm:ss into
                    // yyyy-MM-dd HH:mm:ss.
                    midTv.setText(StringUtils.getVauleString(object.eventTime, " ").replace("T", " "));
                    itemIv.setVisibility(View.GONE);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Gson gson = new Gson();
                            Intent in = new Intent(UserInfoActivity.this,EnforceDetailActivity.class);
                            Bundle bl = new Bundle();
                            // The clicked record is serialized back to JSON and passed under the
                            // "data" key for EnforceDetailActivity to read.
                            String extraData = gson.toJson(mListViewDataList.get(position));
                            bl.putString("data", extraData);
                            in.putExtras(bl);
                            startActivity(in);
                        }
                    });
                }
            };
            this.mListView.setAdapter(this.mListContentAdapter);
        } else {
            this.mListContentAdapter.notifyDataSetChanged();
        }
    }



    private void getReportInfo(final int index) {
        RequestParams rParams = new RequestParams();
        // Reports are filtered by the login user's Username, together with the requested page
        // index and the fixed page size.
        rParams.put("CreateUser", MyApplication.getApp().getLoginUser().ReturnValue.User.Username);
        rParams.put("PageIndex", index);
        rParams.put("PageSize", PAGE_SIZE);
        HttpUtil.postText(this, GlobalUrl.QUERY_ENFORCE_URL, rParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String resultData) {
                EnforceArrayJsonData enforceQuery = new EnforceArrayJsonData();
                Gson gson = new Gson();
                enforceQuery = gson.fromJson(resultData, EnforceArrayJsonData.class);
                if(enforceQuery.IsSuccess) {
                    if(enforceQuery.ReturnValue != null) {
                        // The paging state comes from the server's reply rather than from the
                        // requested index, and onFinish compares these two fields to decide
                        // whether more pages can be loaded.
                        mPageIndex = enforceQuery.ReturnValue.PageIndex + 1;
                        mTotlePage = enforceQuery.ReturnValue.TotalPages;

                        if(enforceQuery.ReturnValue.DataList != null && enforceQuery.ReturnValue.DataList.length > 0) {
                            for (int i = 0; i < enforceQuery.ReturnValue.DataList.length; i++) {
                                mListViewDataList.add(enforceQuery.ReturnValue.DataList[i]);
                            }
                            // The count is the number of records loaded so far, not a server
                            // total: two full pages of 15 show 30.
                            CharSequence colorStr = ColorPhrase.from("上报记录 {"+ String.valueOf(mListViewDataList.size()) +"}次")
                                    .withSeparator("{}").innerColor(0xFFF55D29).outerColor(0xFF333333)
                                    .format();
                            mListTitle.setText(colorStr);
                            initAdapter();
                        } else {
                            // An empty page, like a missing ReturnValue, shows a message and
                            // leaves the list and header unchanged.
                            ErrorCodeUtil.ReturnCodeAction(UserInfoActivity.this, "", "没有查询到相关数据!");
                        }
                    } else {
                        ErrorCodeUtil.ReturnCodeAction(UserInfoActivity.this, "", "没有查询到相关数据!");
                    }
                } else {
                    ErrorCodeUtil.ReturnCodeAction(UserInfoActivity.this, enforceQuery.ReturnCode, enforceQuery.Msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String resultData, Throwable throwable) {
                // Failures pass an empty code and an empty message, so the text shown is left to
                // ErrorCodeUtil.
                ErrorCodeUtil.ReturnCodeAction(UserInfoActivity.this, "","");
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the loading view is always
                // replaced by the content view.
                mViewSwitcher.setDisplayedChild(0);
                if(mListStatus == STATUS_ON_ONLOADING) {
                    mListStatus = STATUS_ON_NORMAL;
                    mListView.onLoadComplete();
                }
                // Further loading is allowed only while mPageIndex is below mTotlePage; both start
                // at 1, so a failed first request leaves loading turned off.
                if (mPageIndex < mTotlePage) {
                    mListView.setCanLoadByResult(true);
                } else {
                    mListView.setCanLoadByResult(false);
                }
            }
        });
    }


    /**
     * Triggered by MyRefreshLoadListView; the status set here makes onFinish call onLoadComplete
     * on the list.
     */
    private MyRefreshLoadListView.OnLoadListener mListLoadListener = new MyRefreshLoadListView.OnLoadListener() {
        @Override
        public void onLoad() {
            mListStatus = STATUS_ON_ONLOADING;
            getReportInfo(mPageIndex + 1);
        }
    };

    @Override
    public void onDestroy() {
        // Releases the bitmaps collected by the listener used for the user picture before the
        // activity is destroyed.
        if(mImageLoderListener != null) {
            mImageLoderListener.clearBitmaps();
        }
        super.onDestroy();
    }

}
