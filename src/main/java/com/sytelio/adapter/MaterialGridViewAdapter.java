/*
 * Binds each MaterialItem of the list to a cell inflated from material_gridview_item. Glide loads
 * the item's thumbnail, and the picked overlay shows only while isTick is true. Cells are recycled
 * through a Holder kept in the view's tag, so the view lookups run once per inflated cell.
 */
package com.sytelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytelio.R;
import com.sytelio.model.MaterialItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Strip of a category's materials (PreviewMaterialFragment), one thumbnail per material. The
 * fragment picks a material with MaterialItem.setTick and calls notifyDataSetChanged; the picked
 * one is framed.
 */
public class MaterialGridViewAdapter extends BaseAdapter
{

    Context                         context;
    private ArrayList<MaterialItem> list;

    public MaterialGridViewAdapter(Context context, ArrayList<MaterialItem> list)
    {
        this.context = context;
        // The list is kept as passed, not copied, so ticks the fragment sets on it show after
        // notifyDataSetChanged.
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
        // Every row reports id 0, so ids cannot tell materials apart; positions index the list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;

        if (convertView == null)
        {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.material_gridview_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_material_thumbnail);
            holder.picked = (ImageView) convertView.findViewById(R.id.img_material_picked);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        MaterialItem material = this.list.get(position);
        Glide.with(context).load(material.getThumbnail()).into(holder.thumbnail);
        // INVISIBLE rather than GONE keeps the frame's space in the layout. Setting it on every
        // bind clears the frame a recycled cell showed for its previous material.
        holder.picked.setVisibility(material.isTick() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    public class Holder
    {
        public ImageView thumbnail;
        public ImageView picked;
    }

}
