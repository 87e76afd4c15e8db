/*
 * Shows a one-time introduction as five swipeable pages, with a row of dots that marks the current
 * page. initView builds every page view and every dot up front and keeps them in two lists whose
 * indexes match the page positions. The adapter serves those prebuilt views, and the page listener
 * moves the highlighted dot. The fifth page carries an entry button that stores the "firstState"
 * preference as false, opens MainActivity with the extras this activity received, and closes the
 * guide.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 引导界面
 *
 */
public class GuideActivity extends BaseActivity
{
	// ======================================================================
	// Fields
	// ======================================================================
	
	/**
	 * 轮播页面个数
	 */
	private final static int PAGER_NUM = 5;
	
	/**
	 * viewPager
	 */
	private ViewPagerFixed viewPager;
	
	/**
	 * pager中的 图片
	 */
	private ArrayList<View> pagerImages;
	
	/**
	 * 小圆点
	 */
	private ArrayList<ImageView> dotImages;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * Application object, cast once in onCreate and used only by the back-key handler.
	 */
	private AppContext appContext;
	
	/**
	 * 启动此界面时传递的bundle，进入MainActivity时继续传递
	 */
	private Bundle sBundle;
	
	// ======================================================================
	// Functions
	// ======================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);
		
		mContext = this;
		// The cast assumes the manifest declares AppContext as the application class; any other
		// class fails here with ClassCastException.
		appContext = (AppContext) getApplication();
		
		// 获取传递
		sBundle = getIntent().getExtras();
		
		// Must run after mContext is set, because getPagerView and getDotImage create their views
		// with mContext.
		initView();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		sBundle = null;
		mContext = null;
		appContext = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The application's loader is destroyed before the back press is passed on, and
			// returning super's result keeps the default back handling.
			appContext.loader.destroy();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView()
	{
		viewPager = (ViewPagerFixed) findViewById(R.id.id_Guide_ViewPager);
		LinearLayout imageGroup = (LinearLayout) findViewById(R.id.id_Guide_Image_Group);
		
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
		pagerImages = new ArrayList<View>();
		dotImages = new ArrayList<ImageView>();
		ImageView dotImage;
		
		// Builds all PAGER_NUM pages and dots eagerly, so index i in pagerImages, dotImages and
		// the dot row always refers to the same page.
		for (int i = 0; i < PAGER_NUM; i++)
		{
			dotImage = getDotImage(i);
			
			pagerImages.add(getPagerView(i));
			dotImages.add(dotImage);
			imageGroup.addView(dotImage);
		}
		
		// The lists are filled before the adapter is attached, so getCount already reports 5 at
		// the first layout.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePagerSelectedListener());
		
	}
	
	/**
	 * 获取PagerView
	 * 
	 * @param position
	 * @return
	 */
	@SuppressWarnings({
			"deprecation", "unchecked"
	})
	private View getPagerView(int position)
	{
		ImageView pagerImage = new ImageView(mContext);
		pagerImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pagerImage.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		pagerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Positions 0 to 3 return a plain cropped bitmap page, and position 4 returns an inflated
		// layout. Any other position falls to the default branch and returns the ImageView with no
		// image.
		View endPageView;
		switch (position)
		{
			case 0:
				pagerImage.setImageBitmap(ImageUtils.readBitMap(mContext,
						R.drawable.guide_1));
				return pagerImage;
			case 1:
				pagerImage.setImageBitmap(ImageUtils.readBitMap(mContext,
						R.drawable.guide_2));
				return pagerImage;
			case 2:
				pagerImage.setImageBitmap(ImageUtils.readBitMap(mContext,
						R.drawable.guide_3));
				return pagerImage;
			case 3:
				pagerImage.setImageBitmap(ImageUtils.readBitMap(mContext,
						R.drawable.guide_4));
				return pagerImage;
			case 4:
				// Inflated against viewPager with attachToRoot false, so its layout params are
				// resolved but the view is added only when instantiateItem runs.
				endPageView = getLayoutInflater().inflate(
						R.layout.pageritem_guide, viewPager, false);
				endPageView.findViewById(R.id.id_Guide_PagerItem_Entry)
						.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(mContext, MainActivity.class);
								// sBundle is null when the guide was started without extras, and
								// then MainActivity receives none.
								if (sBundle != null)
								{
									intent.putExtras(sBundle);
								}
								
								// 标记引导已看过
								(new PreferenceUtil(mContext)).putBoolean("firstState", false);
								
								// The preference is written before MainActivity starts, so it is
								// already stored when the next screen runs.
								startActivity(intent);
								// 切换动画
								overridePendingTransition(R.anim.out_to_right,
										R.anim.out_to_left);
								// finish removes the guide from the back stack, so back from
								// MainActivity does not return here.
								finish();
							}
						});
				return endPageView;
			default:
				break;
		}
		return pagerImage;
	}
	
	/**
	 * 为指引界面创建小圆点的图片
	 * 
	 * @return
	 */
	private ImageView getDotImage(int position)
	{
		ImageView image = new ImageView(mContext);
		
		// Size and margins are raw pixels, not dp: each dot is 25 by 25 px with 20 px on the left
		// and right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
		
		params.setMargins(20, 0, 20, 0);
		
		image.setLayoutParams(params);
		
		// Only dot 0 starts highlighted, which matches the page 0 that ViewPager shows first.
		switch (position)
		{
			case 0:
				image.setBackgroundResource(R.drawable.dot_64x64);
				break;
			
			default:
				image.setBackgroundResource(R.drawable.dot_miss_64x64);
				break;
		}
		
		return image;
	}
	
	private class GuidePagerSelectedListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}
		
		@Override
		public void onPageSelected(int position)
		{
			// Exactly one dot ends up highlighted. For example, position 2 sets dot 2 to the
			// filled drawable and dots 0, 1, 3 and 4 to the hollow one.
			for (int i = 0; i < PAGER_NUM; i++)
			{
				if (position == i)
				{
					dotImages.get(i).setBackgroundResource(
							R.drawable.dot_64x64);
				}
				else
				{
					dotImages.get(i).setBackgroundResource(
							R.drawable.dot_miss_64x64);
				}
			}
			
		}
	}
	
	private class GuidePagerAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount()
		{
			return pagerImages.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The view is removed from the pager but kept in pagerImages, so a later
			// instantiateItem re-adds the same instance and its bitmap is not decoded again.
			container.removeView(pagerImages.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = pagerImages.get(position);
			// addView throws if the view still has a parent, so this depends on destroyItem having
			// removed it first.
			container.addView(view);
			return view;
		}
	}
	
}
