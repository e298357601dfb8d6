/*
 * Shows MaterialCategoryList entries in grid cells that reuse the my_work_gridview_item layout.
 * Each cell hides its date section, sets its thumbnail width from its height, loads the thumbnail
 * with Glide, and shows a localized name plus the material count. getItem returns the list element
 * at the position, while getItemId returns 0 for every row. The list is held as passed, and
 * getCount reads its size on each call.
 */
package com.sytelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.model.MaterialCategoryList;
import com.sytelio.tool.ViewSizeCalculator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecommendMaterialAdapter extends BaseAdapter
{

    Context                    context;
    private ArrayList<MaterialCategoryList> list;

    public RecommendMaterialAdapter(Context context, ArrayList<MaterialCategoryList> list)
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
            holder.ly_film_date = (ViewGroup) convertView.findViewById(R.id.ly_film_date);
            holder.tv_film_description = (TextView) convertView.findViewById(R.id.tv_film_description);
            holder.tv_film_name = (TextView) convertView.findViewById(R.id.tv_film_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // The date group is hidden on every bind, so a recycled cell never shows it.
        holder.ly_film_date.setVisibility(View.GONE);
        // The width comes from ViewSizeCalculator.oneColFilmCellWidth, given the context and the
        // thumbnail's current layout height; the width is changed in place on the existing layout
        // params.
        holder.thumbnail1.getLayoutParams().width = ViewSizeCalculator.oneColFilmCellWidth(context, holder.thumbnail1.getLayoutParams().height);

        MaterialCategoryList filmInfo = this.list.get(position);
        Glide.with(context).load(filmInfo.getThumbnail()).into(holder.thumbnail1);
        setMovieName(holder.tv_film_name,filmInfo);
        // The count is added directly after the material_count string, with no separator added
        // here.
        holder.tv_film_description.setText(context.getResources().getString(R.string.material_count) + filmInfo.getMaterial_count());

        return convertView;
    }

    /**
     * Sets the name for the current language; any other language value leaves the TextView's
     * existing text as it is.
     */
    public void setMovieName(TextView textView,MaterialCategoryList list)
    {
        switch (SyteLioApplication.currentLanguage)
        {
            case ENG:
                textView.setText(list.getName_en());
                break;
            case TC:
                textView.setText(list.getName_zhtw());
                break;
            case SC:
                textView.setText(list.getName_zhcn());
                break;
            default:
                break;
        }
    }

    /**
     * Caches one cell's child views in its tag, so recycled cells skip the findViewById lookups.
     */
    public class Holder
    {
        public ViewGroup ly_film_date;
        public TextView  tv_film_name;
        public TextView  tv_film_description;
        public ImageView thumbnail1;
    }

}
