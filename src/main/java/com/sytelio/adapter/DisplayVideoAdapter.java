/*
 * Lists local videos from a LocalVideoInfo list, giving each cell a Glide image loaded from the
 * video URL and a minutes:seconds duration label. One position counts as selected, and it is
 * marked by enabling its frame layout while every other row's frame is disabled. setCurrentSelect
 * moves that mark and refreshes the list. getCount reads the list's size on every call, so the
 * list passed in must not be null.
 */
package com.sytelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;
import com.bumptech.glide.Glide;

import java.util.List;

/*
 * 显示本地视频adapter
 */
public class DisplayVideoAdapter extends BaseAdapter{

    private List<LocalVideoInfo> mList = null;
    private Context mContext;
    /**
     * Selected position; it starts at 0, so the first row is marked until setCurrentSelect is
     * called.
     */
    private int mCurrentSelected =  0;

    public DisplayVideoAdapter(Context context,List<LocalVideoInfo> list){
        mContext = context;
        mList = list;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item_layout, null);
            holder.videoLogo = (ImageView) convertView.findViewById(R.id.img_video_logo);
            holder.videoDuration = (TextView) convertView.findViewById(R.id.txt_video_duration);
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.video_item_frame_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalVideoInfo info = mList.get(position);
        // Both branches are needed because cells are recycled, and a reused frame would otherwise
        // keep the enabled state of the row it showed before.
        if(mCurrentSelected == position)
        {
            holder.frameLayout.setEnabled(true);
        }
        else
        {
            holder.frameLayout.setEnabled(false);
        }

        Glide.with(mContext).load(info.getVideoUrl()).into(holder.videoLogo);

        // The duration string holds milliseconds; a null or non-numeric value leaves time at 0 and
        // shows "0:00".
        int time = 0;

        if (info.getVideoDuration() != null){
            try{
                time = Integer.parseInt(info.getVideoDuration());
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        // Integer division drops the leftover milliseconds: 125999 ms becomes 125 s, so minute 2
        // and second 5 show as "2:05".
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        // Only the seconds are padded; minutes keep their full value, so 3725 s shows as "62:05".
        if (second < 10)
            holder.videoDuration.setText(minute + ":0" + second);
        else
            holder.videoDuration.setText(minute + ":" + second);
        return convertView;
    }

    class ViewHolder {
        private ImageView videoLogo;
        private TextView videoDuration;
        private FrameLayout frameLayout;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so the old selection is disabled; no range
     * check is made, and a value matching no position leaves every row disabled.
     */
    public void setCurrentSelect(int s)
    {
        mCurrentSelected = s;
        notifyDataSetChanged();
    }
}
