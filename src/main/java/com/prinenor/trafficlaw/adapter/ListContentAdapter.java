/*
 * Binds CotentListItemData records to list_content_item rows for a list view. getView reuses rows
 * through ContentViewHolder. For each row it loads the item image, sets the car number and colours
 * the titleExtra text with ColorPhrase. It hides the time and address fields when they fail
 * MathUtils.isStringLegal. The item type given to the constructor decides whether the round image
 * shows, and a set click listener decides whether the next arrow shows.
 */
package com.prinenor.trafficlaw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.CotentListItemData;
import com.prinenor.trafficlaw.utils.ColorPhrase;
import com.prinenor.trafficlaw.utils.MathUtils;
import com.prinenor.trafficlaw.utils.ShowImageUtil;
import com.prinenor.trafficlaw.view.CircleImageView;

import java.util.List;

public class ListContentAdapter extends BaseAdapter{
    /**
     * Item types: NO_IMG_ITEM hides the round image on every row, and HAS_IMG_ITEM shows it.
     */
    private static final int NO_IMG_ITEM =0;
    private static final int HAS_IMG_ITEM =1;
    private List<CotentListItemData> mList;
    private Context mContext;
    private int mListItemType;
    private OnListItemClickListener mOnListItemClickListener;

    /**
     * listItemType is compared only with HAS_IMG_ITEM, so any other value behaves as NO_IMG_ITEM.
     */
    public ListContentAdapter(Context context,List<CotentListItemData> list,int listItemType){
        this.mList =list;
        this.mContext = context;
        mListItemType =listItemType;
    }

    /**
     * Defaults to rows without the round image.
     */
    public ListContentAdapter(Context context,List<CotentListItemData> list){
        this.mList =list;
        this.mContext = context;
        mListItemType = NO_IMG_ITEM;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContentViewHolder holder;
        final int index =i;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.list_content_item,null);
            holder = new ContentViewHolder();
            holder.itemImage = (CircleImageView)view.findViewById(R.id.item_img);
            holder.carNumber = (TextView)view.findViewById(R.id.car_number);
            holder.titleExtra =(TextView)view.findViewById(R.id.type_extra);
            holder.time = (TextView)view.findViewById(R.id.tv_time);
            holder.address = (TextView)view.findViewById(R.id.tv_address);
            holder.nextImg = (ImageView) view.findViewById(R.id.next_img);
            view.setTag(holder);
        }else{
            holder = (ContentViewHolder)view.getTag();
        }

        // The image is loaded for every row, even when the item type hides it further down.
        ShowImageUtil.setImageSrc(mList.get(i).imgUrl,R.drawable.item_title_img,holder.itemImage);
        holder.carNumber.setText(mList.get(i).carNumber);
        // The {} separator marks the text that gets the inner colour 0xFFF55D29; the rest gets the
        // outer colour 0xFF333333.
        if(MathUtils.isStringLegal(mList.get(i).titleExtra)){
            CharSequence charSequence = ColorPhrase.from(mList.get(i).titleExtra).withSeparator("{}")
                    .innerColor(0xFFF55D29)
                    .outerColor(0xFF333333)
                    .format();
            holder.titleExtra.setText(charSequence);
        }else {
            // Cleared so a recycled row does not keep the previous item's text.
            holder.titleExtra.setText("");
        }

        // Time and address are hidden rather than blanked when not legal. They are shown again
        // when a recycled row that had hidden them gets a valid value.
        if(MathUtils.isStringLegal(mList.get(i).time)){

            holder.time.setText(mList.get(i).time);
            holder.time.setVisibility(View.VISIBLE);
        }else {
            holder.time.setVisibility(View.GONE);
        }

        if(MathUtils.isStringLegal(mList.get(i).address)){

            holder.address.setText(mList.get(i).address);
            holder.address.setVisibility(View.VISIBLE);
        }else {
            holder.address.setVisibility(View.GONE);
        }

        if(mListItemType==HAS_IMG_ITEM){
            holder.itemImage.setVisibility(View.VISIBLE);
        }else{
            holder.itemImage.setVisibility(View.GONE);
        }

        // With a listener the whole row is clickable and the next arrow shows; without one the
        // arrow is hidden.
        if(mOnListItemClickListener!=null){
            holder.nextImg.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when the row was bound.
                    mOnListItemClickListener.onClick(view,index);
                }
            });
        }else{
            holder.nextImg.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    public class ContentViewHolder {
        CircleImageView itemImage;
        TextView carNumber;
        //标题的附加说明
        TextView titleExtra;
        TextView time;
        TextView address;
        ImageView nextImg;
    }

    /**
     * getView decides the arrow and the click handler at bind time, so set this before rows are
     * bound.
     */
    public  void setListItemClickListener(OnListItemClickListener onListItemClickListener){
        this.mOnListItemClickListener =onListItemClickListener;
    }

    public interface OnListItemClickListener{
        void onClick(View view,int postion) ;
    }


}
