package com.sytelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.tool.ViewSizeCalculator;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * One-column grid of the user's saved films (MyWorkFragment): thumbnail, name, description and
 * created date. In delete mode the fragment ticks items with MyWorkItem.setTicked and calls
 * notifyDataSetChanged; a ticked item shows the tick.
 */
public class MyWorkGridViewAdapter extends BaseAdapter
{

    Context                       context;
    private ArrayList<MyWorkItem> list;

    public MyWorkGridViewAdapter(Context context, ArrayList<MyWorkItem> list)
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
            convertView = View.inflate(context, R.layout.my_work_gridview_item, null);
            holder.ly_film_date = (ViewGroup) convertView.findViewById(R.id.ly_film_date);
            holder.thumbnail1 = (ImageView) convertView.findViewById(R.id.img_film_thumbnail);
            holder.tv_film_description = (TextView) convertView.findViewById(R.id.tv_film_description);
            holder.tv_film_name = (TextView) convertView.findViewById(R.id.tv_film_name);
            holder.tv_film_date = (TextView) convertView.findViewById(R.id.tv_film_date);
            holder.img_tick = (ImageView) convertView.findViewById(R.id.img_film_tick);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        holder.ly_film_date.setVisibility(View.VISIBLE);
        holder.thumbnail1.getLayoutParams().width = ViewSizeCalculator.oneColFilmCellWidth(context, holder.thumbnail1.getLayoutParams().height);

        MyWorkItem item = this.list.get(position);
        // The thumbnail is stored as a file name inside the cache directory.
        Glide.with(context).load(new File(context.getCacheDir(), item.getThumbnail())).into(holder.thumbnail1);
        holder.tv_film_name.setText(item.getName());
        holder.tv_film_description.setText(item.getDescription());
        holder.tv_film_date.setText(item.getCreateDateText());
        // Set on every bind, so a recycled cell loses the tick of the item it showed before.
        holder.img_tick.setVisibility(item.isTicked() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public class Holder
    {
        public ViewGroup ly_film_date;
        public TextView  tv_film_name;
        public TextView  tv_film_description;
        public TextView  tv_film_date;
        public ImageView thumbnail1;
        public ImageView img_tick;
    }

}
