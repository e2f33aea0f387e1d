/*
 * Shows a swipeable four-page guide. initView builds every page view up front, hands them to a
 * pager adapter and binds a dot indicator to the pager. Each page is inflated from one item layout
 * and filled from a GuideItemVo, whose click listener decides whether that page's Begin button
 * appears. Only the last page carries a listener; it opens the Cordova login screen and closes
 * this guide. The page list must be filled before the adapter is set, because getCount reads it.
 */
package com.elnora.ydh.agents.ui.activity;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.bean.GuideItemVo;
import com.elnora.ydh.agents.utils.manager.StatusBarColorManager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class GuideCorpActivity extends BaseSimpleActivity {
    /**
     * Prebuilt page views in display order. The adapter adds and removes these same instances
     * rather than creating new ones.
     */
    private ArrayList<View> mGuideItems;
    private ViewPager mViewPager;
    private CircleIndicator mCircleIndicator;

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mCircleIndicator = (CircleIndicator) findViewById(R.id.mCircleIndicator);

        // Must run before setAdapter, since the adapter's getCount and instantiateItem read
        // mGuideItems and would fail while it is null.
        initViewGuideItem();

        mViewPager.setAdapter(new GuidePageAdapter());
        mCircleIndicator.setViewPager(mViewPager);
    }

    @Override
    protected int initLayout() {
        // Window features only take effect if requested before the content view is installed. The
        // fullscreen flag hides the system status bar while the guide is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return R.layout.activity_guide;
    }

    @Override
    protected void initStatusBarColor() {
        // Chooses the helper by API level: Lollipop and newer use setStatusBarColorOther, KitKat
        // uses setStatusBarColor, and older versions get no tint.
        if (isUseImmersion()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarColorManager.setStatusBarColorOther(this, getResources().getColor(R.color.theme_color), false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarColorManager.setStatusBarColor(this, getResources().getColor(R.color.theme_color), false);
            }
        }
    }

    View getGuideItemNew(GuideItemVo guideItemVo) {
        // Inflated without a parent, so the item root's layout params are dropped; the pager
        // adapter attaches the view later.
        View guideItem = getLayoutInflater().inflate(R.layout.item_corp_guide, null);


        ImageView ivImageTitle = (ImageView) guideItem.findViewById(R.id.ivImageTitle);
        ImageView ivImage = (ImageView) guideItem.findViewById(R.id.ivImage);
        Button btnBegin = (Button) guideItem.findViewById(R.id.btnBegin);

        ivImageTitle.setImageResource(guideItemVo.getBgImageRes());
        ivImage.setImageResource(guideItemVo.getImageRes());
        View.OnClickListener onClickBeginListener = guideItemVo.getOnClickBeginListener();
        // A null listener hides the button with GONE so it takes no space. Pages 2 to 4 pass null,
        // so only the last page shows Begin.
        if (onClickBeginListener == null) {
            btnBegin.setVisibility(View.GONE);
        } else {
            btnBegin.setVisibility(View.VISIBLE);
            btnBegin.setOnClickListener(onClickBeginListener);
        }

        return guideItem;
    }

    private void initViewGuideItem() {

        View guideItem2 = getGuideItemNew(new GuideItemVo(R.drawable.ic_new_guide_title_2, R.drawable.ic_new_guide_2, null));
        guideItem2.setBackgroundColor(getResources().getColor(R.color.white));
        View guideItem3 = getGuideItemNew(new GuideItemVo(R.drawable.ic_new_guide_title_3, R.drawable.ic_new_guide_3, null));
        guideItem3.setBackgroundColor(getResources().getColor(R.color.white));
        View guideItem4 = getGuideItemNew(new GuideItemVo(R.drawable.ic_new_guide_title_4, R.drawable.ic_new_guide_4, null));
        guideItem4.setBackgroundColor(getResources().getColor(R.color.white));
        View guideItem5 = getGuideItemNew(new GuideItemVo(R.drawable.ic_new_guide_title_5, R.drawable.ic_new_guide_5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after launching login takes the guide off the back stack, so Back from
                // login does not return here.
                CordovaLoginActivity.startLoginActivity(getActivity());
                finish();
            }
        }));
        guideItem5.setBackgroundColor(getResources().getColor(R.color.white));

        // Insertion order is page order: index 0 is the ic_new_guide_2 page and index 3 is the
        // page with the Begin button.
        mGuideItems = new ArrayList<>();
        mGuideItems.add(guideItem2);
        mGuideItems.add(guideItem3);
        mGuideItems.add(guideItem4);
        mGuideItems.add(guideItem5);
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view detaches it from the pager but keeps it in mGuideItems, so
            // instantiateItem can add the same instance again when the user swipes back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mGuideItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the stored view itself as the page key. A view that still has a parent
            // cannot be added again, so this depends on destroyItem having removed it first.
            View view = mGuideItems.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // View does not override equals, so this is an identity check between the page view
            // and the key returned by instantiateItem.
            return view.equals(object);
        }
    }

}
