/*
 * Builds the left-menu rows from a LeftMenuItem list and hides the first entry when no user is
 * logged in, so each visible position maps to a different item depending on login state. getCount
 * and getView derive the same visible list from SyteLioApplication.logined, and getView then
 * styles each row. A selected row other than position 0 is highlighted with its highlight icon,
 * while other rows take a background chosen by haveBG and position. For a logged-in user, row 0
 * shows the name and email and row 1 shows the logout label. setSelectedIndex stores the highlight
 * in visible positions.
 */
package com.sytelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.model.LeftMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuListViewAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<LeftMenuItem> menuArray;
    private LayoutInflater          inflator;
    /**
     * -1 means no row is highlighted. The index counts visible positions, so the same item has a
     * different index for a guest than for a logged-in user.
     */
    private int                     selectedIndex = -1;

    public MenuListViewAdapter(Context context, ArrayList<LeftMenuItem> arraySelection)
    {
        this.menuArray = arraySelection;
        this.context = context;
        inflator = LayoutInflater.from(context);
    }

    /**
     * For a guest, subList(1, size) has size minus one elements; the list must hold at least one
     * item, because subList(1, 0) throws IndexOutOfBoundsException.
     */
    @Override
    public int getCount()
    {
        // Guests don't see the first (user info) row
        return SyteLioApplication.getInstance().logined ? this.menuArray.size() : this.menuArray.subList(1,menuArray.size()).size();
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

        context.getSharedPreferences(SyteLioApplication.PREFS_NAME, Context.MODE_PRIVATE);

        ViewHolder tmpViewHolder = null;
        if (convertView == null)
        {
            tmpViewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.left_menu_listview_cell, null);
            tmpViewHolder.view = convertView.findViewById(R.id.bgLayout);
            tmpViewHolder.title = (TextView) convertView.findViewById(R.id.menuListViewTitle);
            tmpViewHolder.imageView = (ImageView) convertView.findViewById(R.id.menuListViewImage);
            tmpViewHolder.viewLine = convertView.findViewById(R.id.viewLine);
            convertView.setTag(tmpViewHolder);
        }
        else
        {
            tmpViewHolder = (ViewHolder) convertView.getTag();
        }

        // Same visible list as getCount, so for a guest, position 0 maps to menuArray[1].
        List<LeftMenuItem> arrayMenu = SyteLioApplication.getInstance().logined ? menuArray : menuArray.subList(1,menuArray.size());
        LeftMenuItem item = arrayMenu.get(position);

        // Position 0 is never highlighted, even when selectedIndex is 0; for a guest, that blocks
        // the second menu item.
        if (selectedIndex == position && position != 0)
        {
            tmpViewHolder.view.setBackgroundResource(R.drawable.row_highlight);
            // On the highlight background, rows with haveBG get black text and rows without it get
            // white text.
            if (item.haveBG)
                tmpViewHolder.title.setTextColor(context.getResources().getColor(android.R.color.black));
            else
                tmpViewHolder.title.setTextColor(context.getResources().getColor(android.R.color.white));

            tmpViewHolder.imageView.setImageResource(item.imageHighlightRes);
        }
        else
        {
            if (item.haveBG)
            {
                // A haveBG item at position 0 gets the dark row background instead of the top-row
                // color.
                if (position != 0)
                {
                    tmpViewHolder.view.setBackgroundResource(R.drawable.menu_top_row_color);
                    tmpViewHolder.title.setTextColor(Color.WHITE);
                }
                else
                {
                    tmpViewHolder.view.setBackgroundResource(R.drawable.row_dark);
                    tmpViewHolder.title.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            else
            {
                tmpViewHolder.view.setBackgroundResource(R.drawable.menu_bottom_row_color);
                tmpViewHolder.title.setTextColor(Color.BLACK);
            }

            tmpViewHolder.imageView.setImageResource(item.imageRes);
        }

        // The title resource is set first on every row, so the logged-in overrides below replace
        // it only on rows 0 and 1.
        tmpViewHolder.title.setText(context.getString(item.titleRes));
        if (item.haveUnderLine)
            tmpViewHolder.viewLine.setVisibility(View.VISIBLE);
        else
            tmpViewHolder.viewLine.setVisibility(View.GONE);

        if (SyteLioApplication.getInstance().logined)
        {
            if (position == 0)
            {
                String userEmail = SyteLioApplication.getInstance().userInfo.email;
                String userName = SyteLioApplication.getInstance().userInfo.username;
                String name = userName;
                // email must be non-null here; when it is empty, only the username shows,
                // otherwise the row shows two lines, "name" then "email".
                if(userEmail.length() != 0)
                {
                    name = String.format("%s\n%s",userName,userEmail);
                }

                tmpViewHolder.title.setText(name);
            }

            // Row 1 shows the logout label, whatever title resource its item holds.
            if (position == 1)
                tmpViewHolder.title.setText(R.string.logout);
        }

        return convertView;
    }

    /**
     * No notify call is made here, so the new highlight appears only when the list next rebinds
     * its rows.
     */
    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    class ViewHolder
    {
        public View view;
        public TextView title;
        public ImageView imageView;
        public View viewLine;
    }
}
