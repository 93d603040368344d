/*
 * Onboarding pager built from every drawable whose resource name starts with "item_welcome_",
 * found by reflection on R.drawable. Each image gets its own inflated ImageView. The last page
 * leaves for MainActivity on a tap or when the user swipes past it, and with no matching drawables
 * the screen goes straight to MainActivity.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorbefen.mall.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private List<ImageView> myViews = new ArrayList<ImageView>();
	List<Integer> resIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();

	}

	private void initView() {
		preWelcomePic();

			viewPager = (ViewPager) findViewById(R.id.viewpaper);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						// Records whether the pager settled after the last drag; it starts false.
						boolean misScrolled = false;

						@Override
						public void onPageSelected(int arg0) {

						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// States 0, 1 and 2 are ViewPager's idle, dragging and settling. A
							// drag clears the flag and settling sets it, so reaching idle with the
							// flag still clear means a drag moved no page. For example, on the
							// last page the user drags left, nothing settles, idle arrives with
							// the flag false, and the next activity opens.
							switch (state) {
								case 0:
									if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1) && !misScrolled)
										toNextActivity();
									// Set after every idle, so a second idle without a new drag
									// does not leave again.
									this.misScrolled = true;
									break;
								case 1:
									this.misScrolled = false;
									break;
								case 2:
									this.misScrolled = true;
									break;
							}
						}
					});
			viewPager.setAdapter(new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return myViews.size();
				}

				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(myViews.get(position));
				}

				// Each position's view is prebuilt in myViews; only its image is set here, when
				// the page is added.
				public Object instantiateItem(View container, int position) {
					ImageView iv = myViews.get(position);
					((ViewPager) container).addView(iv);
					iv.setImageResource(resIds.get(position));
					return iv;
				}
			});
	}

	private void preWelcomePic() {
		Class cls = R.drawable.class;
		Field[] fieldList = cls.getDeclaredFields();
		resIds = new ArrayList<Integer>();
		for (Field field : fieldList) {
			if (field.getName().startsWith("item_welcome_")) {
				try {
					// Static resource fields are read with a null instance.
					resIds.add(field.getInt(null));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		if (resIds.size() == 0) {
			// initView still goes on to build the pager after this call returns.
			toNextActivity();
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < resIds.size(); i++) {
				ImageView iv = (ImageView) inflater.inflate(R.layout.item_welcome, null);
				// Only the last page gets a tap handler.
				if (i == (resIds.size() - 1)) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toNextActivity();
						}
					});
				}
				myViews.add(iv);
			}
		}
	}

	private void toNextActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears each page's drawable so the views no longer hold the images before a collection
		// is requested.
		for (ImageView view : myViews) {
			view.setImageDrawable(null);
		}
		System.gc();
	}
}
