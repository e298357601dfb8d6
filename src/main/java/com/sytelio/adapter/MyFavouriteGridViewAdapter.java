package com.sytelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.model.Film;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Two-column grid of the user's favourite or recently viewed films (MyFavouriteFragment,
 * HistoryFragment): thumbnail, name and the like, dislike and view counts. In delete mode the fragments tick films
 * with Film.setTicked and call notifyDataSetChanged; a ticked film shows the tick.
 */
public class MyFavouriteGridViewAdapter extends BaseAdapter
{

    Context                 context;
    private ArrayList<Film> list;

    public MyFavouriteGridViewAdapter(Context context, ArrayList<Film> list)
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
            convertView = View.inflate(context, R.layout.film_gridview_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_film_thumbnail);
            holder.tv_film_name = (TextView) convertView.findViewById(R.id.tv_film_name);
            holder.tv_likeCount = (TextView) convertView.findViewById(R.id.tv_likeCount);
            holder.tv_dislikeCount = (TextView) convertView.findViewById(R.id.tv_dislikeCount);
            holder.tv_viewCount = (TextView) convertView.findViewById(R.id.tv_viewCount);
            holder.img_tick = (ImageView) convertView.findViewById(R.id.img_film_tick);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        Film film = this.list.get(position);
        Glide.with(context).load(film.getThumbnail()).into(holder.thumbnail);
        holder.tv_film_name.setText(film.getName());
        holder.tv_likeCount.setText(film.getLikeCount() + "");
        holder.tv_dislikeCount.setText(film.getUnlikeCount() + "");
        holder.tv_viewCount.setText(film.getViewCount() + "");
        // Set on every bind, so a recycled cell loses the tick of the film it showed before.
        holder.img_tick.setVisibility(film.isTicked() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public class Holder
    {
        public ImageView thumbnail;
        public TextView  tv_film_name;
        public TextView  tv_likeCount;
        public TextView  tv_dislikeCount;
        public TextView  tv_viewCount;
        public ImageView img_tick;
    }

}
