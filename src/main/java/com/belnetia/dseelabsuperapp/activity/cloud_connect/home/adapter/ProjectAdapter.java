/*
 * Lists project entries as cards, each showing an image and a title, plus a play icon only when
 * the entry has a video. Every card is as wide as the screen and two-thirds as tall, with dp_10
 * padding on the sides and twice that at the bottom. A tap on a card passes the entry's video url
 * to the listener, but only when that url is non-empty. Entries without a video ignore taps. The
 * list is used by reference, so the item count always follows its current size.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {

    private ArrayList<ProjectInfo.ProjectBean> mInfoList;
    private Context mContext;
    private OnItemClickListenner mOnItemClickListenner;
    private FrameLayout.LayoutParams itemParams;
    private int itemPadding;

    public ProjectAdapter(ArrayList<ProjectInfo.ProjectBean> mInfoList, Context mContext) {
        this.mContext = mContext;
        this.mInfoList = mInfoList;

        int width = ((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // For example, a screen 1080 px wide gives cards 1080 × 720 px, centred in their
        // FrameLayout parent.
        itemParams = new FrameLayout.LayoutParams(width, width*2/3);
        itemParams.gravity = Gravity.CENTER;
        // Converted once to whole pixels and reused for every card's padding in ViewHolder.
        itemPadding = (int) mContext.getResources().getDimension(R.dimen.dp_10);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent the XML layout parameters are dropped, which is why ViewHolder sets
        // itemParams explicitly.
        View view = View.inflate(mContext, R.layout.adapter_project_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ProjectInfo.ProjectBean projectBean = mInfoList.get(i);
        ImageLoaderUtils.displayImage(projectBean.getImg(), viewHolder.itemImg,
                ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
        // The play icon must be set both ways, because a recycled holder may still show the
        // previous entry's state.
        if (TextUtils.isEmpty(projectBean.getVideo())) {
            viewHolder.itemImgPlay.setVisibility(View.GONE);
        } else {
            viewHolder.itemImgPlay.setVisibility(View.VISIBLE);
        }
        viewHolder.itemText.setText(projectBean.getTitle());

        // The listener is replaced on every bind, so it always refers to the bean at this holder's
        // current position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on entries without a video are ignored even when a listener is registered.
                if (!TextUtils.isEmpty(projectBean.getVideo())) {
                    if (mOnItemClickListenner != null) {
                        mOnItemClickListenner.onListenner(projectBean.getVideo());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemImg, itemImgPlay;
        public TextView itemText;
        public RelativeLayout itemLayout;

        public ViewHolder(@NonNull View view) {
            super(view);
            itemImg = view.findViewById(R.id.materialImg);
            itemImgPlay = view.findViewById(R.id.iconImg);
            itemText = view.findViewById(R.id.materialName);
            itemLayout = view.findViewById(R.id.itemLayout);
            // The order is left, top, right, bottom. If dp_10 resolves to 30 px, the sides get 30
            // px, the top 0 and the bottom 60 px.
            itemLayout.setPadding(itemPadding, 0, itemPadding, itemPadding*2);
            itemLayout.setLayoutParams(itemParams);
        }
    }

    public void setOnItemClickListenner(OnItemClickListenner mOnItemClickListenner) {
        this.mOnItemClickListenner = mOnItemClickListenner;
    }

    /**
     * Receives only the video url of the tapped entry, never the entry itself.
     */
    public interface OnItemClickListenner {
        void onListenner(String url);
    }
}
