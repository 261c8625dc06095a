/*
 * Feeds a grid of picked images and adds a trailing add tile while fewer than MAX_ITEM_LIMIT
 * images are held. getView reuses rows through ViewHolder. It shows each image from a local file
 * path with a delete control and an optional reload icon. Taps on delete, add and reload go to the
 * GridItemClickListener with ACTION_DELETE, ACTION_ADD or ACTION_RELOAD. The list is held by
 * reference, so changes the owner makes to it appear on the next bind. The click handlers call the
 * listener without a null check, so set it before the grid can be tapped.
 */
package com.prinenor.trafficlaw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.data.ImageGridItemData;
import com.prinenor.trafficlaw.utils.MyImageLoaderListener;
import com.prinenor.trafficlaw.utils.ShowImageUtil;

import java.util.List;

public class ImageGrideAdapter extends BaseAdapter {
    /**
     * Cap on images; once the list holds this many, getCount drops the add tile.
     */
    public static final int MAX_ITEM_LIMIT = 8;
    public static final int ACTION_ADD = 0;
    //删除
    public static final int ACTION_DELETE = 1;
    //重载图片
    public static final int ACTION_RELOAD = 2;

    private List<ImageGridItemData> mList;
    private Context mContext;


    private GridItemClickListener mGridItemClickListener;
    private MyImageLoaderListener mImageLoderListener;


    public ImageGrideAdapter(Context context,List<ImageGridItemData> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Below the cap one extra slot is reserved for the add tile: 3 images give 4 slots, while
        // 8 images give 8.
        if(mList.size()<MAX_ITEM_LIMIT){
            return mList.size()+1;
        }else{
            return mList.size();
        }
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
        // Kept final so the click handlers below report the position this row was bound for.
        final int index = i;
        ViewHolder holder;
        if(view ==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.image_gridview_item,null);
            holder =new ViewHolder();
            holder.mItemImage = (ImageView)view.findViewById(R.id.item_image);
            holder.mDeleteLayout = (RelativeLayout)view.findViewById(R.id.delete_ly);
            holder.mDelImg =(ImageView)view.findViewById(R.id.delete_iv);
            holder.mReloadIv= (ImageView)view.findViewById(R.id.reload);
            view.setTag(holder);
        }else{
            holder =(ViewHolder)view.getTag();
        }
        //最后一个 的加号
        if(mList.size()==i){
            // The slot at index size is the add tile. It shows the add drawable, with delete and
            // reload hidden.
            ShowImageUtil.setImageNoCatch("",R.drawable.grid_add_img,holder.mItemImage);
            holder.mDeleteLayout.setVisibility(View.GONE);
            holder.mReloadIv.setVisibility(View.GONE);
            // Hides the add image when the list already holds the cap.
            if(i==MAX_ITEM_LIMIT){
                holder.mItemImage.setVisibility(View.GONE);
            }

        }else{
            // Image rows show the delete control, and the reload icon only when the item's
            // isNeedReload flag is set.
            holder.mDeleteLayout.setVisibility(View.VISIBLE);
            if(mList.get(i).isNeedReload){
                holder.mReloadIv.setVisibility(View.VISIBLE);
            }else{
                holder.mReloadIv.setVisibility(View.GONE);
            }
            if(mImageLoderListener!=null){
                ShowImageUtil.setImageNoCatchWithListener("file://"+mList.get(i).fileName,R.drawable.image_temp,holder.mItemImage,mImageLoderListener);
            }else{
                ShowImageUtil.setImageNoCatch("file://"+mList.get(i).fileName,R.drawable.image_temp,holder.mItemImage);
            }

        }

        // Handlers are set again on every bind, replacing those from the row's previous position,
        // because views are recycled.
        holder.mDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mGridItemClickListener.onClick(view,index,ACTION_DELETE);

            }
        });

        holder.mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the add tile reacts to an image tap; taps on a stored image do nothing
                // here.
                if(index==mList.size()){
                    mGridItemClickListener.onClick(view,index,ACTION_ADD);
                }
            }
        });

        holder.mReloadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGridItemClickListener.onClick(view,index,ACTION_RELOAD);
            }
        });

        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class  ViewHolder {
        ImageView mItemImage;
        RelativeLayout mDeleteLayout;
        ImageView mDelImg;
        ImageView mReloadIv;
    }

    public void setImageLoaderListener(MyImageLoaderListener listener){
        mImageLoderListener = listener;
    }

    public void setGridItemClickListener(GridItemClickListener gridItemClickListener){
        this.mGridItemClickListener =gridItemClickListener;
    }

    /**
     * Receives the tapped position and one of the ACTION_ constants.
     */
    public interface GridItemClickListener{
        public void onClick(View view, int position, int action);
    }

}
