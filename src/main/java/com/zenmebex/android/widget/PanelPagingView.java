package com.zenmebex.android.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;

/**
 * Base for panels that page through generated views in a ViewPager. It advances on a timer until
 * the user drags.
 */
public abstract class PanelPagingView extends PanelView
{
	ViewPager viewPager;
	NormalPageTransformer normal;
	CrossFadeTransformer crossFade;
	PanelViewPagerAdapter panelViewPagerAdapter;
	int rotationMillis = 5000;
	float pagerPageWidth = 1.0f;
	boolean fadeAnimation = true;
	boolean autoAdvance = true;
	final Handler handler = new Handler();

	public PanelPagingView(Context context)
	{
		super(context);
	}

	public PanelPagingView(Context context, PhonePanel panelData, ViewGroup parent, ColorMap colorMap, float _pagerPageWidth)
	{
		super(context, panelData, parent, colorMap);

		// This is the fraction of the panel one page takes. 1.0 shows one item; 0.5 shows two, and
		// advancePage then steps by two.
		pagerPageWidth = _pagerPageWidth;

		// ask the panel whether to fade between pages; otherwise a normal scroll animation is used
		fadeAnimation = fadeAnimation();

		// allow each panel to perform additional set up actions
		setupData(panelData);

		viewPager = new ViewPager(context);

		// set up the two page transformers
		normal = new NormalPageTransformer();
		crossFade = new CrossFadeTransformer();

		// determine which animation is used initially
		if ( fadeAnimation )
		{
			viewPager.setPageTransformer(true, crossFade);
		} else
		{
			viewPager.setPageTransformer(true, normal);
		}
		viewPager.setId(R.id.view_pager);
		panelViewPagerAdapter = new PanelViewPagerAdapter(pagerPageWidth);
		// The item count is read once here. Items loaded later do not change the limit.
		viewPager.setOffscreenPageLimit(getNumberOfItems());
		viewPager.setAdapter(panelViewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int i)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// when the scrolling has settled, change back to the configured transformer
				if ( state == ViewPager.SCROLL_STATE_IDLE )
				{
					if ( fadeAnimation )
					{
						viewPager.setPageTransformer(true, crossFade);
					} else
					{
						viewPager.setPageTransformer(true, normal);
					}
					// when dragging switch to normal scroll transformer and disable auto-advance
				} else if ( state == ViewPager.SCROLL_STATE_DRAGGING )
				{
					// Dragging switches to the slide animation and stops auto-advance for good.
					// Nothing here sets autoAdvance back to true.
					viewPager.setPageTransformer(true, normal);
					autoAdvance = false;
				}
			}
		});
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(viewPager);

		// A setting of 0 disables auto-advance. Otherwise, for example, 7 seconds gives a 7000 ms
		// interval.
		if ( getSettingValue("seconds") != null )
		{
			int seconds = getSettingValue("seconds").getAsInt();
			if ( seconds == 0 ) autoAdvance = false;
			rotationMillis = seconds * 1000;
		}
		// The first check runs one interval after construction. If there are fewer than two items
		// then, or auto-advance is off, nothing reschedules it and rotation ends.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if ( getNumberOfItems() > 1 && autoAdvance )
				{
					// The next tick is posted before advancing, so every step is one interval
					// apart.
					handler.postDelayed(this, rotationMillis);
					advancePage();
				}
			}
		}, rotationMillis);


		setupBackground(viewPager);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Drops the pending rotation so it stops firing once the view is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void setPageWidth(float pageWidth)
	{
		// Changes only the adapter. advancePage and the transformers keep using pagerPageWidth.
		panelViewPagerAdapter.pageWidth = pageWidth;
	}

	void advancePage()
	{
		int currentPageIndex = viewPager.getCurrentItem();
		// The step is (int)(1 / pagerPageWidth), and the index wraps to 0 when the step would
		// reach the end. With width 0.5 and 5 items it goes 0, 2, 4, 0. A width of 0.4 also gives
		// a step of 2.
		int nextPageIndex = (int)(1 / pagerPageWidth) + currentPageIndex >= getNumberOfItems() ? 0 : (currentPageIndex + (int)(1 / pagerPageWidth));
		viewPager.setCurrentItem(nextPageIndex, true);
	}

	public void reload()
	{
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				panelViewPagerAdapter.notifyDataSetChanged();
			}
		});
	}


	// Panel Views implement this handler to include custom logic following PhonePanel creation
	abstract void setupData(PhonePanel panelData);

	// Panel Views must override this handler to indicate how many pages the ViewPager will hold.
	abstract int getNumberOfItems();

	// Panel Views implement this to indicate whether animation should be a simple fade between pages
	// or a straight slide between pages.
	abstract boolean fadeAnimation();

	// Panel Views must override this handler to indicate how the views should be create for each page.
	// It should determine the index and then return ViewGroups corresponding to each page.
	abstract ViewGroup generateView(ViewGroup container, int index);

	public class PanelViewPagerAdapter extends PagerAdapter
	{
		public float pageWidth = 1.0f;

		public PanelViewPagerAdapter(float _pageWidth)
		{
			pageWidth = _pageWidth;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ViewGroup view = generateView(container, position);
			container.addView(view);
			// Each new page starts invisible until a page transformer sets its alpha.
			view.setAlpha(0);
			return view;
		}

		@Override
		public float getPageWidth(int position)
		{
			return pageWidth;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public int getCount()
		{
			return getNumberOfItems();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Cancelling each page's horizontal offset stacks all pages in one spot. Pages that are not
	 * current fade out over 900 ms, and the current page fades in over 300 ms.
	 */
	public class CrossFadeTransformer implements ViewPager.PageTransformer
	{
		@Override
		public void transformPage(final View view, final float position)
		{
			int pageWidth = view.getWidth();
			// Position 0 up to, but not including, 1 counts as the current page; anything else
			// fades out.
			if ( position < 0 || position >= 1 )
			{
				view.animate().alpha(0).setDuration(900).setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{

					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						view.setTranslationX(1 / pagerPageWidth * -position);
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{

					}
				});
				view.setTranslationX(pageWidth * position * -1);
			} else if ( position >= 0 )
			{
				view.animate().alpha(1).setDuration(300).setListener(null);
				view.setTranslationX(pageWidth * position * -1);
			}
		}
	}

	/**
	 * Keeps every page fully opaque, undoing cross-fade alpha and the zero alpha that
	 * instantiateItem gives new pages.
	 */
	public class NormalPageTransformer implements ViewPager.PageTransformer
	{
		@Override
		public void transformPage(final View view, final float position)
		{
			if ( position < -1 )
			{
				view.setAlpha(1);
			} else if ( position > 1 )
			{
				view.setAlpha(1);
			} else if ( position < 0 || position > 0 )
			{
				view.setTranslationX(1 / pagerPageWidth * -position);
				view.setAlpha(1);
			} else if ( position == 0 )
			{
				view.setAlpha(1);
			}

		}
	}
}
