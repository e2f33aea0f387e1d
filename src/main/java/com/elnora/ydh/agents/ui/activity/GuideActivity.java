/*
 * Shows a full-screen three-page onboarding pager with a circle indicator. The page views are
 * inflated once in initView and handed out again by the adapter for each position, and tapping the
 * third page opens OpenMallActivity and closes this screen.
 */
package com.elnora.ydh.agents.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.bean.GuideItemVo;
import com.elnora.ydh.agents.utils.ScreenUtil;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

/**
 * 引导页
 *
 */

public class GuideActivity extends BaseSimpleActivity {
    private CircleIndicator mCircleIndicator;
    private ViewPager mViewPager;
    /**
     * The three page views, built once and reused by the adapter; it must be filled before the
     * adapter is set because getCount reads it.
     */
    private ArrayList<View> mGuideItems;

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    public void initView() {
        // initViewGuideItem runs before setAdapter so the pager sees all three pages on its first
        // layout.
        super.initView();
        mViewPager = findViewById(R.id.mViewPager);
        mCircleIndicator = findViewById(R.id.mCircleIndicator);

        initViewGuideItem();
        mViewPager.setAdapter(new GuidePageAdapter());
        mCircleIndicator.setViewPager(mViewPager);



    }

    @Override
    protected int initLayout() {
        // requestWindowFeature has to run before the window content is set, so the no-title and
        // fullscreen flags are applied while the layout id is being returned.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置当前窗体为全屏显示

        return R.layout.activity_guide;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the navigation bar on every start, so it is hidden again when the user comes back
        // to this screen.
        ScreenUtil.hideBottomUIMenu(this);

    }

    @Override
    protected void initStatusBarColor() { // 不改变statusbar
    }

    /**
     * 获取新的引导页
     */
    View getGuideItemNew(GuideItemVo guideItemVo, int index) {
        // Page views are inflated without a parent and attached later by the adapter.
        View guideView = getLayoutInflater().inflate(R.layout.item_guide, null);
        ImageView ivImage = guideView.findViewById(R.id.ivImage);
        ImageView bgImage = guideView.findViewById(R.id.bgImage);

        if (index == 3) { //说明第三图有进入按钮
            // getIdentifier returns 0 when no drawable named ic_enter exists; the enter button
            // then stays hidden.
            int enterIconId = getResources().getIdentifier("ic_enter", "drawable", getPackageName());
            if (enterIconId > 0) {
                ImageView btImage = guideView.findViewById(R.id.btImage);
                btImage.setVisibility(View.VISIBLE);
                btImage.setImageResource(enterIconId);
            }

        }

        ivImage.setImageResource(guideItemVo.getImageRes());
        bgImage.setImageResource(guideItemVo.getBgImageRes());
        return guideView;
    }


    private void initViewGuideItem() {
        View guideItem1 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide1, R.drawable.ic_guide1, null), 1);
        View guideItem2 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide2, R.drawable.ic_guide2, null), 2);
        View guideItem3 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide3, R.drawable.ic_guide3, null), 3);
        // The whole third page is clickable, not only the enter button.
        guideItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMallActivity.startOpenMallActivity(getActivity());
                GuideActivity.this.finish();


            }
        });

        mGuideItems = new ArrayList<>();
        mGuideItems.add(guideItem1);
        mGuideItems.add(guideItem2);
        mGuideItems.add(guideItem3);

    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added, so a page can be re-added
            // when the user swipes back.
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            return mGuideItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mGuideItems.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so plain equality identifies it.
            return view.equals(object);
        }
    }
}
