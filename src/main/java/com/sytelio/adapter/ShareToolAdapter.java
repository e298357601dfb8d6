package com.sytelio.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;

import java.util.ArrayList;

/**
 * ShareDialog's grid: one cell per installed share app, showing the app's icon and name as the
 * PackageManager gives them. Positions index the package list ShareDialog passes in.
 */
public class ShareToolAdapter extends BaseAdapter
{

    Context                   context;
    private ArrayList<String> list;

    /**
     * The file to share is sent by ShareDialog itself; the cells do not use it.
     */
    public ShareToolAdapter(Context context, ArrayList<String> list, String fileUrl)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;

        if (convertView == null)
        {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.share_tool_item, null);
            holder.img_share_icon = (ImageView) convertView.findViewById(R.id.img_share_icon);
            holder.tv_share_name = (TextView) convertView.findViewById(R.id.tv_share_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        PackageManager manager = context.getPackageManager();
        try
        {
            ApplicationInfo info = manager.getApplicationInfo(this.list.get(position), 0);
            holder.img_share_icon.setImageDrawable(manager.getApplicationIcon(info));
            holder.tv_share_name.setText(manager.getApplicationLabel(info));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Only an app removed since ShareDialog listed it gets here; its cell stays as it was.
            e.printStackTrace();
        }

        return convertView;
    }

    public class Holder
    {
        public ImageView img_share_icon;
        public TextView  tv_share_name;
    }

}
