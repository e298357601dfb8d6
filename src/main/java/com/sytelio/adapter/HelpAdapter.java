/*
 * Pages through a tutorial in a ViewPager, inflating one help_item view for each TutorialPage and
 * loading that page's image for the app's current language. Each page view is added to the
 * container in instantiateItem and returned as its own key object; isViewFromObject compares that
 * key by identity, and destroyItem removes it. Only the last page shows the two start buttons.
 * Tapping either one closes the hosting Activity, and the no-show button first turns off the
 * first-open state.
 */
package com.sytelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.model.TutorialPage;
import com.sytelio.tool.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HelpAdapter extends PagerAdapter implements View.OnClickListener {
    Activity mcontext;
    ArrayList<TutorialPage>  tutorialList;

    public HelpAdapter(Activity context, ArrayList<TutorialPage> list) {
        mcontext = context;
        tutorialList = list;
    }

    @Override
    public int getCount() {
        return tutorialList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is enough.
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View      view = null;
        ImageView image_help;
        ImageView image_ok_show;
        ImageView image_ok_not_show;

        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.help_item, null);
        image_help = (ImageView)view.findViewById(R.id.img_help);

        image_ok_not_show = (ImageView)view.findViewById(R.id.btn_start_no_show);
        image_ok_show     = (ImageView)view.findViewById(R.id.btn_start_show);
        // Listeners go on every page, but the buttons can be tapped only on the last page, where
        // they are visible.
        image_ok_not_show.setOnClickListener(this);
        image_ok_show.setOnClickListener(this);
        Glide.with(mcontext).load(getTutorialPath(tutorialList.get(position))).into(image_help);
        container.addView(view);

        // With a single-page list, page 0 is also the last page and shows both buttons.
        if( position == tutorialList.size() - 1)
        {
            image_ok_not_show.setVisibility(View.VISIBLE);
            image_ok_show.setVisibility(View.VISIBLE);
            // The cast needs the button's parent in help_item to be a RelativeLayout; any other
            // parent type throws ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image_ok_not_show.getLayoutParams();
            // Margins are in pixels: a 1920-pixel-high screen puts the no-show button 990 pixels
            // from the top.
            params.topMargin = Utils.getScreenHeight() / 2 + 30;
            image_ok_not_show.setLayoutParams(params);
        }
        else
        {
            image_ok_not_show.setVisibility(View.GONE);
            image_ok_show.setVisibility(View.GONE);
            // Pages other than the last get no click action on the page itself.
            view.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Picks the image field matching SyteLioApplication.currentLanguage; any other language value
     * falls through and returns the empty initial string.
     */
    public String getTutorialPath(TutorialPage tutorialPage)
    {
        String rString = "";
        switch (SyteLioApplication.currentLanguage)
        {
            case ENG:
                rString = tutorialPage.getImageEn();
                break;
            case TC:
                rString = tutorialPage.getImageTw();
                break;
            case SC:
                rString = tutorialPage.getImageCn();
                break;
            default:
                break;
        }
        return rString;
    }

    @Override
    public void onClick(View v) {
        // The "don't show again" button turns off the tutorial on later launches
        if( v.getId() == R.id.btn_start_no_show)
            SyteLioApplication.getInstance().changeFirstOpenState(false);

        // Both buttons end the tutorial the same way; only the no-show button changes the saved
        // state first.
        mcontext.finish();
    }
}
