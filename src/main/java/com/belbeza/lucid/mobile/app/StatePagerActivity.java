/*
 * Lets the user swipe through every state of the feature that the selected state belongs to.
 * onCreate looks up the feature id and the list of its state ids, which the pager adapter and the
 * page listener both read, and opens the page of the selected state. While resumed, the activity
 * listens for entities being discarded or restored and shows a snackbar with the count and the
 * number remaining. Registering in onResume is paired with unregistering in onPause, so events are
 * handled only while the activity is in the foreground.
 */
package com.belbeza.lucid.mobile.app;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Main pager activity for state fragments.
 *
 */
public class StatePagerActivity extends LucidActivity implements AppEventManager.AppEventListener {

	private final String LOG_TAG = StatePagerActivity.class.getSimpleName();

	private int mFeatureId;
	/**
	 * This list holds state ids in page order and is shared by the adapter and the listener. It
	 * stays null if the lookup fails, and the adapter then reports 0 pages.
	 */
	private List<Integer> mStateIds;

	private ViewPager mViewPager;
	private StatePagerAdapter mPagerAdapter;

	private View mSnackbarLayout;

	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.state_pager);

		int selectedId = getIntent().getIntExtra("_item_id", -1);

		// need to lookup mFeatureId we are in state from...
		try {
			// If this query fails, mFeatureId stays 0 and mStateIds stays null. If only the second
			// query fails, the feature id is set but the list is null.
			mFeatureId = getHelper().getStateDao().getFeatureId(selectedId);
			mStateIds = getHelper().getStateDao().getStateIdsForFeature(mFeatureId);

		} catch (SQLException sqe) {
			L.e(LOG_TAG, "Exception: " + sqe.getMessage(), sqe);
		}

		// The adapter is created after the ids are loaded because getCount reads mStateIds.
		mPagerAdapter = new StatePagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.addOnPageChangeListener(new StatePagerListener());
		mViewPager.setAdapter(mPagerAdapter);

		mSnackbarLayout = findViewById(R.id.snackbarLayout);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// getStringExtra returns null when the extra is missing, and isEmpty sends that case to
		// the feature name fallback.
		mTitle = getIntent().getStringExtra("_title");
		if (StringUtils.isEmpty(mTitle)) {
			mTitle = NameUtils.getFeatureName(mFeatureId);
		}

		actionBar.setTitle(mTitle);

		if (LucidPlayerConfig.useCustomTypeFace()) {
			initActionBarTypeFace();
		}

		// For example, with ids [12, 15, 20] and selectedId 15, position is 1. A -1, an unknown
		// id or a failed lookup opens page 0.
		int position = 0;
		// For example, with ids [12, 15, 20] and selectedId 15, the position is 1. A -1, an
		// unknown id or a failed lookup opens page 0.
		if (selectedId != -1 && mStateIds != null && mStateIds.contains(selectedId)) {
			position = mStateIds.indexOf(selectedId);
		}

		mViewPager.setCurrentItem(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		switch (item.getItemId()) {

			case android.R.id.home:
				// Unlike StateActivity, Up closes the activity directly, without offering the
				// press to a fragment.
				finish();
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both keys are registered for this one listener, and onEvent tells them apart by key.
		AppEventManager.instance().registerListener("entities_discarded", this);
		AppEventManager.instance().registerListener("entities_restored", this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventManager.instance().unregisterListener(this);
	}

	/**
	 * Local inner state pager adapter class.
	 *
	 */
	private class StatePagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter keeps the fragments it creates in this manager and only detaches
		 * them when they go off screen, so getItem is called once per page while the activity
		 * lives.
		 */
		public StatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mStateIds != null ?mStateIds.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {

			L.d(LOG_TAG, "getItem, position: " + position);

			// getItem is asked only for positions below getCount, and getCount is nonzero only
			// when mStateIds is non-null, so the list exists here.
			int stateId = mStateIds.get(position);
			return StateFragment.newInstance(stateId);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			L.d(LOG_TAG, "destroyItem, position: " + position);
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Pager listener.
	 *
	 */
	private class StatePagerListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {

			if (Analytics.enabled()) {
				// The page position is the index into mStateIds, which gives the state id for the
				// screen name.
				int stateId = mStateIds.get(position);
				LucidPlayer.getInstance().getAnalytics()
						.sendScreenView(Analytics.screenState(NameUtils.getFeatureName(mFeatureId), NameUtils.getStateName(stateId)));
			}
		}
	}

	@Override
	public void onEvent(String key, AppEvent e) {

		if ("entities_discarded".equals(key)) {

			// The event value is cast to Integer as the count. A count of 1 picks the singular
			// resource key and any other count picks the plural one; for example, 3 picks
			// "status_entities_discarded", formatted with 3 and the remaining count.
			int count = (Integer)e.getValue();
			int remaining = getPlayerKey().getEntitiesRemainingCount();

			String resourceKey = count == 1 ? "status_entity_discarded" : "status_entities_discarded";

			String message = ResourceUtils.getString(
					resourceKey,
					count,
					remaining);

			showToastMessage(message);

		} else if ("entities_restored".equals(key)) {

			int count = (Integer)e.getValue();
			int remaining = getPlayerKey().getEntitiesRemainingCount();

			String resourceKey = count == 1 ? "status_entity_restored" : "status_entities_restored";

			String message = ResourceUtils.getString(
					resourceKey,
					count,
					remaining);

			showToastMessage(message);
		}
	}

	private void showToastMessage(final String message) {
		showToastMessage(message, true);
	}

	private void showToastMessage(final String message, final boolean longDuration) {

		// runOnUiThread lets this be called from any thread; on the UI thread the Runnable runs at
		// once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The one-argument overload always passes true, which gives LENGTH_LONG.
				int duration = longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
				Snackbar snackbar = Snackbar.make(mSnackbarLayout, message, duration);
				snackbar.show();
			}
		});
	}
}
