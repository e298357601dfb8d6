/*
 * Shows a grid of numbered frame images read from the app cache's img_buffer folder, with one cell
 * per position up to totalClip, and dims every cell outside a selected window. getView turns each
 * position into a file name, loads that file with Glide when it exists, and hides the dim overlay
 * for positions inside the window. totalClip, selectedIndex and selectedRange are public fields;
 * the adapter calls no notify method itself, so new values show only when the grid rebinds its
 * cells.
 */
package com.sytelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytelio.R;
import com.bumptech.glide.Glide;

import java.io.File;

public class ClipGridViewAdapter extends BaseAdapter
{

    private Context context;
    private LayoutInflater inflator;
    /**
     * Number of cells the grid reports; no file is checked when this is set.
     */
    public  int totalClip;
    public  int selectedIndex      = 0;
    /**
     * Width of the un-dimmed window; with the defaults 0 and 10, positions 0 to 9 show clear.
     */
    public  int selectedRange      = 10;

    public ClipGridViewAdapter(Context context,int count)
    {
        this.totalClip = count;
        this.context = context;
        inflator = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return this.totalClip;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder tmpViewHolder = null;
        if (convertView == null)
        {
            tmpViewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.clip_gridview_cell, null);
            tmpViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgClip);
            tmpViewHolder.overlay = convertView.findViewById(R.id.overlay);
            convertView.setTag(tmpViewHolder);
        }
        else
        {
            tmpViewHolder = (ViewHolder) convertView.getTag();
        }

        // File numbers are 1-based and padded to three digits: position 0 gives image-001.jpeg and
        // position 41 gives image-042.jpeg; position 999 gives image-1000.jpeg.
        String filePath = String.format(context.getCacheDir() + "/img_buffer/" + "image-%03d.jpeg", position+1);
        File f = new File(filePath);
        if(f.exists()) {
            Glide.with(context).load(filePath).into(tmpViewHolder.imageView);
        } else {
            // A recycled cell must not keep the frame of the position it showed before.
            Glide.clear(tmpViewHolder.imageView);
        }

        // Half-open window: with selectedIndex 5 and selectedRange 10, positions 5 to 14 hide the
        // overlay and position 15 shows it.
        if (selectedIndex <= position && selectedIndex + selectedRange > position)
            tmpViewHolder.overlay.setVisibility(View.INVISIBLE);
        else
            tmpViewHolder.overlay.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ViewHolder
    {
        public ImageView imageView;
        public View overlay;
    }
}
