package com.sytelio.adapter;

import android.content.Context;

import com.sytelio.model.Film;

import java.util.ArrayList;

/**
 * Two-column grid of the best films: thumbnail, name and the like, dislike and view counts, in the
 * favourites' cell (best films are never ticked). The list is the fragment's own, so
 * notifyDataSetChanged shows the pages it appends.
 */
public class BestFilmGridViewAdapter extends MyFavouriteGridViewAdapter
{
    public BestFilmGridViewAdapter(Context context, ArrayList<Film> list)
    {
        super(context, list);
    }
}
