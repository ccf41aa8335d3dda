/*
 * Shows devices as a grid of cards, each with a trimmed serial number, name, comment and an on or
 * off lamp, and reports taps through OnItemClickListener. A long press puts the adapter in delete
 * mode for that row and shows its delete icon. While the mode is on, a tap on any card leaves the
 * mode instead of opening the device. The mode lives in isOnLongClick and longClickIndex, and
 * every change redraws all rows, so only one delete icon shows.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Device;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    public List<Device> data;
    private Context context;
    private int selectItem;
    /**
     * One layout shared by every card's background, sized once from the screen width in the
     * constructor.
     */
    private FrameLayout.LayoutParams itemParams;
    private boolean isOnLongClick = false;
    /**
     * Row whose delete icon is visible while isOnLongClick is true; -1 when no row is in delete
     * mode.
     */
    private int longClickIndex = -1;

    public DevicesAdapter(Context context, List<Device> data) {
        this.data = data;
        this.context = context;

        selectItem = -1;

        // Each card is half the screen width less dp_20, and three fifths as tall: a 1080 px wide
        // screen with dp_20 at 40 px gives 500 by 300.
        int width = (int) (((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - context.getResources().getDimension(R.dimen.dp_20));
        itemParams = new FrameLayout.LayoutParams(width, width * 3 / 5);
        itemParams.gravity = Gravity.CENTER_HORIZONTAL;

    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.device_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Device device = this.data.get(position);
        String deviceSn = device.getDeviceSn();
        // The "BelneTia_" prefix is removed from the serial number before it is shown.
        if (deviceSn.contains("BelneTia_")) {
            deviceSn = deviceSn.replace("BelneTia_", "");
        }
        holder.name1.setText(deviceSn);
        holder.title1.setText(device.getDeviceName());
        holder.desc1.setText(device.getComment());
        // Only status 1 shows the lit lamp and background; any other value shows the off look.
        if (device.getStatus() == 1) {
            holder.lightImg.setImageResource(R.drawable.icon_light_on);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_device_bg_on);
        } else {
            holder.lightImg.setImageResource(R.drawable.icon_light_off);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_device_bg_off);
        }

        if (isOnLongClick && position == longClickIndex) {
            holder.deleteImg.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
        }

        // The listener captures this bind's position, and the full redraw rebinds every row, so
        // each card's listeners match its current position.
        holder.bgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isOnLongClick = true;
                longClickIndex = position;
                notifyDataSetChanged();
                return true;
            }
        });

        // Reported with type 1, so the listener can tell a delete request from an open request.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(device, position, v, 1);
            }
        });
        // In delete mode a tap only leaves the mode and redraws; otherwise it reports the device
        // with type 0.
        holder.bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnLongClick) {
                    isOnLongClick = false;
                    longClickIndex = -1;
                    notifyDataSetChanged();
                } else {
                    if (mListener != null)
                        mListener.onItemClick(device, position, v, 0);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name1, title1, desc1;

        public ImageView lightImg;
        public LinearLayout bgLayout;
        public ImageView deleteImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name1 = itemView.findViewById(R.id.deviceName1);
            title1 = itemView.findViewById(R.id.deviceTitle1);
            desc1 = itemView.findViewById(R.id.deviceDesc1);

            lightImg = itemView.findViewById(R.id.lightImg);
            bgLayout = itemView.findViewById(R.id.bgLayout);
            deleteImg = itemView.findViewById(R.id.deleteImg);

            bgLayout.setLayoutParams(itemParams);
        }
    }

    public OnItemClickListener mListener;


    /**
     * type is 0 for a tap on the card and 1 for a tap on its delete icon.
     */
    public interface OnItemClickListener {
        void onItemClick(Device device, int position, View v, int type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replacing the list also leaves delete mode, since longClickIndex would point at a row of the
     * old list.
     */
    public void setDataInfoList(List<Device> deviceList) {
        this.data = deviceList;
        isOnLongClick = false;
        longClickIndex = -1;
        notifyDataSetChanged();
    }
}
