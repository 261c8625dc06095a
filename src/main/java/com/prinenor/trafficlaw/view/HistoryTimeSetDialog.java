/*
 * Dialog for choosing a history time range and a speed threshold. Tapping either time field opens
 * a date-time picker that writes into that field, and the speed spinner records the chosen index.
 * OK checks that both times are filled and that the end comes after the start, shows a toast
 * dialog if not, and otherwise passes both strings and the chosen speed value to OkClickListener
 * before dismissing. One click listener serves all four clickable views and dispatches by view id.
 */
package com.prinenor.trafficlaw.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.adapter.MyBaseAdapter;
import com.prinenor.trafficlaw.utils.DateTimePickDialogUtil;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryTimeSetDialog extends Dialog {
    private OkClickListener mBtnListener;
    private EditText mEditStart,mEditEnd;
    private Spinner mSpSpeed;
    private Button mCancleBtn,mOkBtn;
    private Activity mContext;
    /**
     * Static, so it is shared by every instance. A new toast is only created when none is
     * currently showing, which stops repeated taps from stacking toasts.
     */
    public static ToastDialog mAutoDialog;
    private MyBaseAdapter mSpeedLimitAdapter;
    private List<Map<String,Object>> mSpinnerList;
    /**
     * Index into mSpinnerList, kept in step by the spinner callbacks and read when OK is pressed.
     */
    private int mSpinnerIndex = 0;

    /**
     * Handles the start field, the end field, cancel and OK; the ids set in the constructor decide
     * which case runs.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.start_time:
                case R.id.end_time:

                    // Formats the current time as the picker's initial value; the chosen value is
                    // written into the tapped EditText.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String dataTimeStr = formatter.format(curDate);
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(mContext, dataTimeStr);
                    if(v.getId() == R.id.start_time){
                        dateTimePicKDialog.dateTimePicKDialog(mEditStart);
                    }else{
                        dateTimePicKDialog.dateTimePicKDialog(mEditEnd);
                    }

                    break;

                case R.id.btn_cancle:
                    dismiss();
                    break;

                case R.id.btn_ok:
                    // Both fields must pass MathUtils.isStringLegal before any parsing takes
                    // place.
                    if(!MathUtils.isStringLegal(mEditStart.getText().toString()) || !MathUtils.isStringLegal(mEditEnd.getText().toString())){
                        if(mAutoDialog == null || mAutoDialog.isShowing() == false){
                            mAutoDialog = new ToastDialog(mContext, "起始时间要小于终止时间!");
                            mAutoDialog.show();
                        }
                        return;
                    }


                    long staStamp = TimeUtils.getTimeStampFromString(mEditStart.getText().toString());
                    long endStamp = TimeUtils.getTimeStampFromString(mEditEnd.getText().toString());

                    // End must be strictly later: equal timestamps are rejected too, and the
                    // dialog stays open.
                    if(endStamp<=staStamp){
                        if(mAutoDialog == null || mAutoDialog.isShowing() == false){
                            mAutoDialog = new ToastDialog(mContext, "起始时间要小于终止时间!");
                            mAutoDialog.show();
                        }
                        return;
                    }

                    if(mBtnListener!=null){
                        // Looks up the spinner entry at mSpinnerIndex and casts its value to
                        // Integer. For example, choosing the third entry gives index 2 and speed
                        // 30.
                        mBtnListener.onClick(v,mEditStart.getText().toString(),mEditEnd.getText().toString(),(Integer)mSpinnerList.get(mSpinnerIndex).get("value"));
                    }
                    // Dismisses after a valid OK even when no listener is set.
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Attaches the shared click listener to both buttons and both time fields, then fills the
     * spinner before setting the content view.
     */
    public HistoryTimeSetDialog(Activity context){
        super(context, R.style.my_progress_dialog);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.history_timeset_dialog, null);
        mContext = context;
        mEditStart = (EditText)view.findViewById(R.id.start_time);
        mEditEnd = (EditText)view.findViewById(R.id.end_time);
        mSpSpeed = (Spinner)view.findViewById(R.id.speed_spinner);

        mCancleBtn = (Button)view.findViewById(R.id.btn_cancle);
        mOkBtn = (Button)view.findViewById(R.id.btn_ok);

        mCancleBtn.setOnClickListener(mOnClickListener);
        mOkBtn.setOnClickListener(mOnClickListener);
        mEditStart.setOnClickListener(mOnClickListener);
        mEditEnd.setOnClickListener(mOnClickListener);

        initData();

        setContentView(view);
    }

    /**
     * 初始化速度阀值范围
     */
    private void initData() {
        // Builds six entries in a fixed order with values 0, 5, 30, 60, 80 and 90. Each entry has
        // a title shown in the spinner and an integer value used as the callback's speed.
        mSpinnerList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title","0公里/小时");
        map.put("value", 0);
        mSpinnerList.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title","5公里/小时");
        map1.put("value", 5);
        mSpinnerList.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title","30公里/小时");
        map2.put("value", 30);
        mSpinnerList.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title","60公里/小时");
        map3.put("value", 60);
        mSpinnerList.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title","80公里/小时");
        map4.put("value", 80);
        mSpinnerList.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title","90公里/小时");
        map5.put("value", 90);
        mSpinnerList.add(map5);

        // The adapter is only created when it is missing, and bindView sets each row's text from
        // the entry's title.
        if (mSpeedLimitAdapter == null) {
            mSpeedLimitAdapter = new MyBaseAdapter<Map<String, Object>>(
                    mContext, R.layout.spinner_list_item, mSpinnerList) {
                @Override
                public void bindView(ContentViewHolder holder,
                                     Map<String, Object> object, int position) {
                    TextView content = (TextView) holder
                            .getChildView(R.id.item_content);
                    content.setText(object.get("title").toString());
                }

            };
        }
        mSpSpeed.setAdapter(mSpeedLimitAdapter);
        mSpSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first entry, speed 0.
                mSpinnerIndex = 0;
            }
        });
    }


    @Override
    public void show() {
        // Only delegates to Dialog.
        super.show();
    }

    @Override
    public void dismiss() {
        // Only delegates to Dialog, so cancel and a successful OK both end here.
        super.dismiss();
    }

    public  interface OkClickListener{
        /**
         * 时间对话框回调接口
         */
        public void onClick(View v, String startTime, String endTime,int speed);

    }

    /**
     * 设置监听
     * @param btnlistener
     */
    public void setOkBtnListener(OkClickListener btnlistener){
        // Replaces any earlier listener; passing null means OK only validates and then dismisses.
        mBtnListener = btnlistener;
    }
}
