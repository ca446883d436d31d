/*
 * Runs the main screen of a key player: a ViewPager with three pages (selections, available
 * features and remaining entities) and a navigation drawer. The drawer's view rows jump to pages,
 * and its action rows open other screens or run key operations. While the activity is resumed, key
 * events from AppEventManager arrive in onEvent. Each one shows a Snackbar message or clears the
 * cached find-best list, and every event refreshes the drawer counts. Find-best caches the list
 * from FindBestTask and keeps a cursor that cycles through it. Restart requests go through
 * RestartKeyTask, and the page fragments are reached only through weak references set by the pager
 * adapter.
 */
package com.belbeza.lucid.mobile.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.dialogs.ConfirmDialog;
import com.belbeza.lucid.mobile.app.drawer.ActionDrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DividerDrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DrawerListAdapter;
import com.belbeza.lucid.mobile.app.drawer.ViewDrawerItem;
import com.belbeza.lucid.mobile.app.helpers.SnackbarHelper;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.app.listener.ItemClickListener;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.tasks.FindBestTask;
import com.belbeza.lucid.mobile.app.tasks.RestartKeyTask;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives list taps from the pages through ItemClickListener, key events through AppEventListener
 * and ConfirmDialog results through DialogListener; Constants supplies the request and dialog
 * codes compared below.
 */
public class MainActivity extends LucidActivity implements Constants,
		ItemClickListener, AppEventManager.AppEventListener, DialogListener  {

	private final String LOG_TAG = "MainActivity";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Title kept while the drawer is closed; setTitle stores it and onDrawerClosed puts it back
	 * after the drawer has swapped in its own status title.
	 */
	private CharSequence mTitle;

	private ViewPager mViewPager;
	private NavigationAdapter mNavAdapter;

	public static final int PAGE_COUNT = 3;

	/**
	 * Pager positions, which are ordered differently from the VIEW_ indices used by the drawer and
	 * the config; getPageFromViewIndex translates between them, so view 0 is page 1 and view 1 is
	 * page 0.
	 */
	public static final int PAGE_SELECTIONS = 0;
	public static final int PAGE_FEATURES = 1;
	public static final int PAGE_ENTITIES = 2;

	/**
	 * Titles pushed per page through setPageTitle; a page with no entry falls back to a resource
	 * string in getPageTitle.
	 */
	private SparseArray<String> mPageTitles;

	/**
	 * Weak so the activity does not keep alive fragments the FragmentManager has released; each
	 * reference stays null until NavigationAdapter.instantiateItem has run for that page.
	 */
	private WeakReference<FeaturesChosenFragment> mSelectionsFragmentRef;
	private WeakReference<FeaturesAvailableFragment> mFeaturesFragmentRef;
	private WeakReference<EntitiesRemainingFragment> mEntitiesFragmentRef;

	public static final int VIEW_FEATURES_AVAILABLE = 0;
	public static final int VIEW_FEATURES_SELECTED = 1;
	public static final int VIEW_ENTITIES_REMAINING = 2;

	private DrawerListAdapter mDrawerAdapter;

	public static final int KEY_GROUP_ID = 100;

	/**
	 * Find-best state: mInFindBest blocks new find-best and restart requests while a FindBestTask
	 * is running, mBestList caches its result, and mBestPos is the index last shown, or -1 before
	 * the first.
	 */
	private boolean mInFindBest;
	private List<Integer> mBestList;
	private int mBestPos;

	/**
	 * Page that back navigation and key restart return to; onCreate replaces it when
	 * LucidPlayerConfig.DEFAULT_VIEW_INDEX is set.
	 */
	private int mDefaultPage = PAGE_FEATURES;

	/**
	 * Set by the launching intent or by a settings result; onResume then runs the restart, and
	 * onRestartKey clears the flag.
	 */
	private boolean mNeedsRestart;

	private View mSnackbarLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mSnackbarLayout = findViewById(R.id.snackbarLayout);

		mPageTitles = new SparseArray<String>();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		// With three pages, a limit of two keeps every page's fragment attached whichever page is
		// showing, so the weak references filled in by the adapter keep pointing at live
		// fragments.
		mViewPager.setOffscreenPageLimit(2);

		mNavAdapter = new NavigationAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mNavAdapter);
		mViewPager.addOnPageChangeListener(new NativationListener());

		mDrawerAdapter = new DrawerListAdapter(this);
		// The three page rows come first. MainViewDrawerItem overrides the name and count, so the
		// nulls passed here are replaced by values computed on demand.
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_FEATURES_AVAILABLE, null, null));
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_FEATURES_SELECTED, null, null));
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_ENTITIES_REMAINING, null, null));
		mDrawerAdapter.add(new DividerDrawerItem());
		// Action rows are added only for features that are switched on, and their string names
		// must match the names DrawerListListener dispatches on.
		if (LucidPlayerConfig.enableHome()) {
			mDrawerAdapter.add(new ActionDrawerItem("home", R.drawable.ic_home2, R.string.home));
		}
		mDrawerAdapter.add(new ActionDrawerItem("restart", R.drawable.ic_restart2, R.string.restart));
		if (LucidPlayer.getInstance().isBestEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("find_best", R.drawable.ic_find_best2, R.string.find_best));
		}
		if (LucidPlayer.getInstance().isDifferencesEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("differences", R.drawable.ic_differences2, R.string.differences));
		}
		if (LucidPlayer.getInstance().isGlossaryEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("glossary", R.drawable.ic_glossary, R.string.glossary));
		}
		if (LucidPlayer.getInstance().isHistoryEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("history", R.drawable.ic_history3, R.string.history));
		}
		if (LucidPlayer.getInstance().isHowtoEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("howto", R.drawable.ic_howto2, R.string.howto));
		}
		if (LucidPlayer.getInstance().isReportingEnabled() && LucidPlayerConfig.reportListFromNavDrawer()) {
			mDrawerAdapter.add(new ActionDrawerItem("reports", R.drawable.ic_reports2, R.string.reports));
		}
		if (LucidPlayer.getInstance().isTermsEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("terms", R.drawable.ic_glossary, R.string.terms));
		}
		if (LucidPlayer.getInstance().isTutorialEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("tutorial", R.drawable.ic_tutorial2, R.string.tutorial));
		}
		if (LucidPlayer.getInstance().isAboutEnabled()) {
			mDrawerAdapter.add(new ActionDrawerItem("about", R.drawable.ic_about2, R.string.about));
		}

		// Single choice mode lets the list highlight the row last tapped.
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(new DrawerListListener());
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The drawer callbacks swap the action bar title and invalidate the options menu, so
		// onPrepareOptionsMenu runs again and hides page actions while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				SnackbarHelper.dismiss();
				// With more than one key and the config flag set, the open drawer is titled with
				// the selected key's title; otherwise it gets the generic status title.
				if (LucidPlayer.getInstance().getKeyCount() > 1
						&& LucidPlayerConfig.displayKeyTitleInStatusBar()) {
					getSupportActionBar().setTitle(getSelectedKey().getTitle());
				} else {
					getSupportActionBar().setTitle(R.string.menu_status);
				}
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		if (LucidPlayerConfig.useCustomTypeFace()) {
			initActionBarTypeFace();
		}

		// -1 means no saved page. Bundle.getInt gives 0 for a missing key, which maps to
		// PAGE_FEATURES, and an unknown view index maps back to -1, so the default page is used.
		int startPosition = -1;
		if (savedInstanceState != null) {
			int viewIndex = savedInstanceState.getInt("savedView");
			startPosition = getPageFromViewIndex(viewIndex);
		}

		// A configured view index other than -1 sets the default page, but a page saved in the
		// instance state still wins on the next setCurrentItem.
		int viewIndex = LucidPlayerConfig.DEFAULT_VIEW_INDEX;
		if (viewIndex != -1) {
			mDefaultPage = getPageFromViewIndex(viewIndex);
		}

		mViewPager.setCurrentItem(startPosition == -1 ? mDefaultPage : startPosition);

		// Each start-up extra is removed once handled. A recreated activity gets the same intent
		// back, so removal stops it from repeating the warning, the init, the welcome or the
		// restart flag.
		if (getIntent().getBooleanExtra("_on_start", false)) {
			getIntent().removeExtra("_on_start");
			doShowWarningMessage();
		}

		if (getIntent().getBooleanExtra("_init_on_start", false)) {
			getIntent().removeExtra("_init_on_start");
			// A key id of -1 means no specific key, so the no-argument init is used; both calls
			// pass restart false.
			int keyId = getIntent().getIntExtra("_key_id", -1);
			if (keyId != -1) {
				Key key = LucidPlayer.getInstance().getKeyById(keyId);
				initKey(key, false);
			} else {
				initKey(false);
			}
		}

		if (getIntent().getBooleanExtra("_welcome_on_start", false)) {
			getIntent().removeExtra("_welcome_on_start");
			// When the welcome dialog is shown, its OK button raises the notification itself, so
			// the notification is shown here only when the dialog is not.
			if (LucidPlayer.getInstance().showWelcomeMessage()) {
				doShowWelcomeMessage();
			} else if (LucidPlayerConfig.showWelcomeNotification()) {
				doShowWelcomeNotification();
			}
		}

		if (getIntent().getBooleanExtra("_result_needs_restart", false)) {
			getIntent().removeExtra("_result_needs_restart");
			mNeedsRestart = true;
		}

		// Starts with no cached find-best list and find-best not busy.
		resetBest();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listeners are registered here and all of them are dropped in onPause, so events are
		// handled only while this activity is in the foreground.
		AppEventManager.instance().registerListener("init_key", this);
		AppEventManager.instance().registerListener("restart_key", this);
		AppEventManager.instance().registerListener("state_selected", this);
		AppEventManager.instance().registerListener("feature_selected", this);
		AppEventManager.instance().registerListener("entities_discarded", this);
		AppEventManager.instance().registerListener("entities_restored", this);

		// An uninitialised key takes precedence: the prompt's button both inits and restarts, so a
		// pending mNeedsRestart is not also run on this pass.
		if (!getPlayerKey().isInit()) {
			doInitAndRestartKey();
		} else if (mNeedsRestart) {
			restartKey();
		}

		// Refreshes the drawer badge counts, which may have changed while another activity was on
		// top.
		mDrawerAdapter.notifyDataSetChanged();

		if (Analytics.enabled()) {
			// Send a screen view.
			LucidPlayer.getInstance().getAnalytics().sendScreenView(Analytics.screenMain());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregister all events
		AppEventManager.instance().unregisterListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		// Find-best is also hidden here at inflation when the player has it disabled;
		// onPrepareOptionsMenu then refines visibility by drawer state.
		MenuItem item = menu.findItem(R.id.action_find_best);
		if (item != null) {
			item.setVisible(LucidPlayer.getInstance().isBestEnabled());
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reruns each time the drawer toggle invalidates the menu, so restart, search and
		// find-best stay hidden behind an open drawer.
		final boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

		MenuItem item = menu.findItem(R.id.action_find_best);
		if (item != null) {
			item.setVisible(LucidPlayer.getInstance().isBestEnabled() && !drawerOpen);
		}

		item = menu.findItem(R.id.action_restart);
		if (item != null) {
			item.setVisible(!drawerOpen);
		}

		item = menu.findItem(R.id.action_search);
		if (item != null) {
			item.setVisible(!drawerOpen);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any Snackbar left from an earlier event is dismissed before a menu item is acted on.
		if (SnackbarHelper.isShown()) {
			SnackbarHelper.dismiss();
		}

		// The toggle consumes the home button to open or close the drawer before any menu id is
		// checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		boolean result;
		int itemId = item.getItemId();
		L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

		if (itemId == R.id.action_restart) {
			doRestart();
			result = true;
		} else if (itemId == R.id.action_find_best) {
			doFindBest();
			result = true;
		} else if (itemId == R.id.action_custom_search) {
			doCustomSearch();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the drawer toggle adjust its indicator after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so onDrawerClosed can restore the page title after the drawer replaced it.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// Forward back pressed event to active fragment
			int curPos = mViewPager.getCurrentItem();
			Fragment fragment = null;
			// A page fragment that implements BackButtonPressedListener and returns true consumes
			// the press. Otherwise back first returns to the default page, and only on the default
			// page does it start the exit path.
			switch (curPos) {
				case PAGE_SELECTIONS:
					fragment = mSelectionsFragmentRef.get();
					break;
				case PAGE_FEATURES:
					fragment = mFeaturesFragmentRef.get();
					break;
				case PAGE_ENTITIES:
					fragment = mEntitiesFragmentRef.get();
					break;
				default:
					break;
			}
			if (fragment instanceof BackButtonPressedListener) {
				if (((BackButtonPressedListener) fragment).onBackButtonPressed()) {
					return;
				}
			}

			// Otherwise...
			if (curPos != mDefaultPage) {
				mViewPager.setCurrentItem(mDefaultPage, true);
			} else {
				doBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These results only set flags or clear state. onResume runs after this callback, so a
		// restart requested by settings takes effect there.
		if (requestCode == REQUEST_FEATURE) {
			if (resultCode == RESULT_OK) {
				// A feature chosen in FeatureActivity makes the cached find-best list stale, so it
				// is cleared.
				boolean featureSelected = data.getBooleanExtra("_feature_selected", false);
				if (featureSelected) {
					resetBest();
				}
			}
		} else if (requestCode == REQUEST_HISTORY) {
			if (resultCode == RESULT_OK) {
				// A session restored from history also resets find-best through onRestoreSession.
				boolean sessionRestored = data.getBooleanExtra("_restored_session", false);
				if (sessionRestored) {
					onRestoreSession();
				}
			}
		} else if (requestCode == REQUEST_SETTINGS) {
			if (resultCode == RESULT_OK) {
				boolean needsRestart = data.getBooleanExtra("_result_needs_restart", false);
				if (needsRestart) {
					L.d(LOG_TAG, "onActivityResult, settings needsRestart...");
					mNeedsRestart = true;
				}
			}
		}
	}

	@Override
	public void onDialogResult(int type, int result, Object data) {
		L.d(LOG_TAG, "onDialogResult, type: " + type + ", result: " + result);

		// Result 1 confirms the dialog. For exit, the superclass onBackPressed is called directly,
		// so the press does not go back through this class's page and dialog handling.
		if (type == DIALOG_BACK_PRESSED && result == 1) {
			super.onBackPressed();
		} else if (type == DIALOG_RESTART_KEY && result == 1) {
			restartKey();
		}
	}

	@Override
	public void onItemClicked(byte itemType, int itemId) {
		// Type 1 items open a feature screen and type 2 items a state screen. With featurePager
		// set, the feature branch only logs a warning, so the tap opens nothing.
		if (itemType == 1) {
			if (LucidPlayerConfig.featurePager()) {
				L.w(LOG_TAG, "featurePager not yet implemented");
			} else {
				Intent intent = new Intent(this, FeatureActivity.class);
				intent.putExtra("_item_id", itemId);
				if (LucidPlayerConfig.featureTitleFromGroup()) {
					// When the config asks for it, the current page title is passed as the feature
					// screen's title.
					intent.putExtra("_title", getPageTitle(getPageIndex()));
				}
				startActivity(intent);
			}
		} else if (itemType == 2) {
			if (LucidPlayerConfig.statePager()) {
				// statePager picks the paging state screen; both branches pass the same item id
				// extra.
				Intent intent = new Intent(this, StatePagerActivity.class);
				intent.putExtra("_item_id", itemId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, StateActivity.class);
				intent.putExtra("_item_id", itemId);
				startActivity(intent);
			}
		} else {
			L.w(LOG_TAG, "itemClicked, unexpected itemType: " + itemType);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onEvent(String key, AppEvent e) {
		// State and feature selections only mark the cached list for clearing. Every event,
		// matched or not, ends with a drawer refresh, because the counts may have changed.
		boolean resetBest = false;
		if ("init_key".equals(key)) {
			onInitKey();
		} else if ("restart_key".equals(key)) {
			onRestartKey();
			// Reports how many entities remain after the restart.
			int remainingCount = getPlayerKey().getEntitiesRemainingCount();
			String text = ResourceUtils.getString("status_key_restarted_remaining", remainingCount);
			showToastMessage(text);
		} else if ("state_selected".equals(key)) {
			resetBest = true;
		} else if ("feature_selected".equals(key)) {
			resetBest = true;
		} else if ("entities_discarded".equals(key)) {
			// The event value carries the count as an Integer, and 1 picks the singular message.
			// For example, 3 discarded with 12 remaining formats status_entities_discarded with
			// (3, 12).
			int num_discarded = (Integer) e.getValue();
			int remainingCount = getPlayerKey().getEntitiesRemainingCount();
			String resKey = (num_discarded == 1) ?
					"status_entity_discarded" :
					"status_entities_discarded";
			String text = ResourceUtils.getString(resKey, num_discarded, remainingCount);
			showToastMessage(text);
		} else if ("entities_restored".equals(key)) {
			int num_restored = (Integer) e.getValue();
			int remainingCount = getPlayerKey().getEntitiesRemainingCount();
			String resKey = (num_restored == 1) ?
					"status_entity_restored" :
					"status_entities_restored";
			String text = ResourceUtils.getString(resKey, num_restored, remainingCount);
			showToastMessage(text);
		}

		if (resetBest) {
			resetBest();
		}

		updateNavDrawer();
	}

	private void updateNavDrawer() {
		// Posts to the UI thread, so the adapter refresh runs there whatever thread delivered the
		// event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.mDrawerAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showToastMessage(String message) {
		// Duration 1 selects a long Snackbar.
		showToastMessage(message, 1);
	}

	private void showToastMessage(final String message, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Maps the integer to Snackbar lengths: positive is long, negative is indefinite
				// and zero is short. For example, the welcome notification passes -1 and stays
				// until dismissed.
				int _duration = Snackbar.LENGTH_SHORT;
				if (duration > 0) {
					_duration = Snackbar.LENGTH_LONG;
				} else if (duration < 0) {
					_duration = Snackbar.LENGTH_INDEFINITE;
				}

				Snackbar snackbar = Snackbar.make(mSnackbarLayout, message, _duration);
				// Shown through SnackbarHelper, which the menu, drawer and page-change handlers
				// also use to dismiss it.
				SnackbarHelper.show(snackbar);
			}
		});
	}

	// ------------------------------------------------------------------------
	// Action methods

	public void doAbout() {
		L.d(LOG_TAG, "doAbout...");
		if (LucidPlayer.getInstance().isAboutEnabled()) {
			// The selected key's own about path wins, and an empty one falls back to the app's
			// default resource path. doGlossary, doHowto and doTerms follow the same pattern with
			// their own paths.
			String localPath = LucidPlayer.getInstance().getSelectedKey().getAboutPath();
			if (StringUtils.isEmpty(localPath))
				localPath = getResources().getString(R.string.about_path);

			String title = getResources().getString(R.string.about);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", localPath);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionAbout(), "");
			}
		}
	}

	public void doDifferences() {
		L.d(LOG_TAG, "doDifferences...");
		if (LucidPlayer.getInstance().isDifferencesEnabled()) {
			Intent intent = new Intent(this, DifferencesListActivity.class);
			intent.putExtra("_title", getString(R.string.differences));
			intent.putExtra("_help_on_start", true);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionDifferences(), "");
			}
		}
	}

	public void doFindBest() {
		L.d(LOG_TAG, "doFindBest...");
		// Ignored when the feature is off or a previous search is still running, so repeated taps
		// cannot start a second FindBestTask.
		if (!LucidPlayer.getInstance().isBestEnabled() || mInFindBest) {
			return;
		}

		// The explanatory dialog can be turned off in config or by the user's do-not-show-again
		// checkbox. The checkbox state is saved only when OK is pressed.
		if (LucidPlayerConfig.showFindBestMessage()
				&& !Prefs.instance().getHideFindBestMessage()) {
			final String title = ResourceUtils.getString("title_find_best");
			String message = ResourceUtils.getString("confirm_find_best_message");

			// The same layout is used by the welcome dialog, with a text view and the check box
			// read in the OK handler.
			final View view = View.inflate(this, R.layout.dialog_prompt_user, null);
			TextView textView = (TextView) view.findViewById(R.id.text_view);
			textView.setText(message);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setView(view);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
					if (checkbox != null) {
						Prefs.instance().setHideFindBestMessage(checkbox.isChecked());
					}
					findBest();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new AlertDialog.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog alert = (AlertDialog) dialog;
					// The platform dialog title is found by its identifier name in the android
					// package, so the custom typeface can be applied to it along with the check
					// box and button.
					int textViewId = MainActivity.this.getResources().getIdentifier(
							"alertTitle", "id", "android");
					TextView titleTextView = (TextView) alert.findViewById(textViewId);
					applyTypeFace(titleTextView);

					CheckBox checkBox = (CheckBox) alert.findViewById(R.id.check_box);
					applyTypeFace(checkBox);

					applyTypeFace(alert.getButton(DialogInterface.BUTTON_POSITIVE));
				}
			});
			dialog.show();
		} else {
			findBest();
		}
	}

	public void doGlossary() {
		L.d(LOG_TAG, "doGlossary...");
		if (LucidPlayer.getInstance().isGlossaryEnabled()) {
			String localPath = LucidPlayer.getInstance().getSelectedKey().getGlossaryPath();
			if (StringUtils.isEmpty(localPath))
				localPath = getResources().getString(R.string.glossary_path);

			String title = getResources().getString(R.string.glossary);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", localPath);
			intent.putExtra("_back_navigation", true);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionGlossary(), "");
			}
		}
	}

	public void doHistory() {
		L.d(LOG_TAG, "doHistory...");
		if (LucidPlayer.getInstance().isHistoryEnabled()) {
			String title = getString(R.string.history);
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("_title", title);
			// Started for a result, so a restored session comes back through onActivityResult with
			// REQUEST_HISTORY.
			startActivityForResult(intent, REQUEST_HISTORY);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionHistory(), "");
			}
		}
	}

	public void doHome() {
		L.d(LOG_TAG, "doHome...");
		// Home reuses the exit path, including its optional confirmation dialog.
		doBackPressed();
	}

	public void doHowto() {
		L.d(LOG_TAG, "doHowto...");
		if (LucidPlayer.getInstance().isHowtoEnabled()) {
			String localPath = LucidPlayer.getInstance().getSelectedKey().getHowToPath();
			if (StringUtils.isEmpty(localPath))
				localPath = getResources().getString(R.string.howto_path);

			String title = getResources().getString(R.string.howto);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", localPath);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionHowto(), "");
			}
		}
	}

	public void doRestart() {
		L.d(LOG_TAG, "doRestart...");
		// Restart is refused while a find-best task is running. mInFindBest clears when the task's
		// result arrives or on resetBest.
		if (mInFindBest) {
			return;
		}

		if (LucidPlayerConfig.confirmKeyRestart()) {
			Bundle args = new Bundle();
			args.putString("title", ResourceUtils.getString("title_restart_key"));
			args.putString("message", ResourceUtils.getString("confirm_restart_key_message"));
			args.putString("posButton", ResourceUtils.getString("button_yes"));
			args.putString("negButton", ResourceUtils.getString("button_no"));
			// The type comes back in onDialogResult, which calls restartKey when the dialog is
			// confirmed.
			args.putInt("type", DIALOG_RESTART_KEY);

			ConfirmDialog fragment = new ConfirmDialog();
			fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), "confirm_dialog");
		} else {
			restartKey();
		}
	}

	public void doReports() {
		L.d(LOG_TAG, "doReports...");
		if (LucidPlayer.getInstance().isReportingEnabled()) {
			// Reports and the tutorial are opened by implicit intents with configured action
			// names, so the system resolves which activity handles them.
			String actionName = LucidPlayerConfig.reportListActionName();
			Intent intent = new Intent();
			intent.setAction(actionName);
			startActivity(intent);
		}
	}

	public void doTerms() {
		L.d(LOG_TAG, "doTerms...");
		if (LucidPlayer.getInstance().isTermsEnabled()) {
			String localPath = LucidPlayer.getInstance().getSelectedKey().getTermsPath();
			if (StringUtils.isEmpty(localPath))
				localPath = getResources().getString(R.string.terms_path);

			String title = getResources().getString(R.string.terms);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", localPath);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionTerms(), "");
			}
		}
	}

	public void doTutorial() {
		if (LucidPlayer.getInstance().isTutorialEnabled()) {
			String filename = LucidPlayer.getInstance().getSelectedKey().getTutorialPath();
			// An empty tutorial path on the key falls back to the app's default tutorial file
			// name.
			if (StringUtils.isEmpty(filename)) {
				filename = getString(R.string.tutorial_filename);
			}

			Intent intent = new Intent();
			intent.setAction(LucidPlayerConfig.tutorialActionName());
			intent.putExtra("_filename", filename);
			startActivity(intent);

			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(
						Analytics.categoryMain(), Analytics.actionTutorial(), "");
			}
		}
	}

	// ------------------------------------------------------------------------
	// Helper methods

	private void doBackPressed() {
		// With confirmation on, the exit happens later in onDialogResult; without it, the activity
		// finishes its back handling here.
		if (LucidPlayerConfig.confirmKeyExit()) {
			Bundle args = new Bundle();
			args.putString("title", ResourceUtils.getString("title_exit_key"));
			args.putString("message", ResourceUtils.getString("confirm_exit_key_message"));
			args.putString("posButton", ResourceUtils.getString("button_yes"));
			args.putString("negButton", ResourceUtils.getString("button_no"));
			args.putInt("type", DIALOG_BACK_PRESSED);

			ConfirmDialog fragment = new ConfirmDialog();
			fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), "confirm_dialog");
		} else {
			super.onBackPressed();
		}
	}

	private void doCustomSearch() {
		L.d(LOG_TAG, "doCustomSearch...");
		if (LucidPlayerConfig.useCustomSearch()) {

			ArrayList<Integer> filterIds = new ArrayList<Integer>();
			// The remaining set is sent as an ascending id filter only when some entities were
			// discarded; with none discarded, the extra is omitted.
			int numDiscarded = LucidPlayer.getInstance().getPlayerKey().getEntitiesDiscardedCount();
			if (numDiscarded > 0) {
				filterIds.addAll(LucidPlayer.getInstance().getPlayerKey().getEntitiesRemainingIdSet());
				Collections.sort(filterIds);
			}

			String actionName = LucidPlayerConfig.customSearchAction();
			Intent intent = new Intent();
			intent.setAction(actionName);
			if (CollectionUtils.isNotEmpty(filterIds)) {
				intent.putIntegerArrayListExtra("_item_ids", filterIds);
			}
			startActivity(intent);
		}
	}

	private void doInitAndRestartKey() {
		L.d(LOG_TAG, "doInitAndRestartKey...");

		// Returns early if the key has become initialised, so no restart prompt is built.
		if (getPlayerKey().isInit()) {
			return;
		}

		View view = View.inflate(this, R.layout.dialog_alert, null);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(R.string.warning_restart_required_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning_restart_required);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_restart, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The prompt's only button initialises the key and then restarts it.
				initKey(true);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new AlertDialog.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog alert = (AlertDialog) dialog;
				int textViewId = MainActivity.this.getResources().getIdentifier(
						"alertTitle", "id", "android");
				TextView titleTextView = (TextView) alert.findViewById(textViewId);
				applyTypeFace(titleTextView);

				applyTypeFace(alert.getButton(DialogInterface.BUTTON_POSITIVE));
			}
		});
		dialog.show();
	}

	public void doShowWelcomeMessage() {
		L.d(LOG_TAG, "doShowWelcomeMessage...");
		// Shows nothing when the player reports the welcome message as off.
		if (!LucidPlayer.getInstance().showWelcomeMessage()) {
			return;
		}

		final String title = ResourceUtils.getString("title_welcome");
		String message = ResourceUtils.getString("confirm_welcome_message");

		final View view = View.inflate(this, R.layout.dialog_prompt_user, null);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(view);
		// The tutorial button is offered only when a tutorial exists. OK saves the hide preference
		// and may follow with the welcome notification.
		if (LucidPlayer.getInstance().isTutorialEnabled()) {
			builder.setPositiveButton(getString(R.string.tutorial), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doTutorial();
				}
			});
		}
		builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The check box is read from the inflated view, not from the dialog, because this
				// listener captures that view.
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
				if (checkbox != null) {
					Prefs.instance().setHideWelcomeMessage(checkbox.isChecked());
				}
				if (LucidPlayerConfig.showWelcomeNotification()) {
					doShowWelcomeNotification();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doShowWelcomeNotification() {
		L.d(LOG_TAG, "doShowWelcomeNotification...");
		if (LucidPlayerConfig.showWelcomeNotification()) {
			// -1 makes the welcome notification an indefinite Snackbar.
			String message = ResourceUtils.getString("welcome_notification");
			showToastMessage(message, -1);
		}
	}

	private void doShowWarningMessage() {
		L.d(LOG_TAG, "doShowWarningMessage...");
		if (LucidPlayerConfig.showWarningMessage()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_warning);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			View view = View.inflate(this, R.layout.dialog_warning, null);
			builder.setView(view);
			// A null listener means OK just dismisses the dialog.
			builder.setPositiveButton(R.string.button_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void findBest() {
		L.d(LOG_TAG, "findBest...");
		// With a cached list, each call advances to the next best feature. Only the first call
		// after a reset runs FindBestTask.
		if (mBestList != null) {
			nextBest();
		} else {
			FindBestTask task = new FindBestTask(this);
			task.setListener(new FindBestTask.Listener() {
				@Override
				public void onBestResult(List<Integer> result) {
					// The callback clears the busy flag, stores the list and sets the cursor to
					// -1, so nextBest shows element 0 first.
					MainActivity.this.mInFindBest = false;
					MainActivity.this.mBestList = result;
					MainActivity.this.mBestPos = -1;
					nextBest();
				}
			});
			// Further requests and restarts are ignored until the result arrives.
			mInFindBest = true;
			task.execute();
		}
	}

	private void initKey(boolean restart) {
		L.d(LOG_TAG, "initKey, restart: " + restart);
		// The finally block runs the requested restart even if initialising the key throws.
		try {
			LucidPlayer.getInstance().initKey();
		} finally {
			if (restart) {
				restartKey();
			}
		}
	}

	private void initKey(Key key, boolean restart) {
		L.d(LOG_TAG, "initKey, key: " + key + ", restart: " + restart);
		try {
			LucidPlayer.getInstance().initKey(key);
		} finally {
			if (restart) {
				restartKey();
			}
		}
	}

	private void nextBest() {
		L.d(LOG_TAG, "nextBest...");
		// Switches to the features page, where the chosen feature is expanded and scrolled into
		// view.
		mViewPager.setCurrentItem(PAGE_FEATURES);

		// Cycles through the list. With [5, 9], the cursor goes from -1 to 0 (feature 5), then 1
		// (feature 9), then 2 wraps to 0 (feature 5 again). An empty list leaves the cursor at 0
		// and featureId at -1.
		mBestPos++;
		if (mBestPos >= mBestList.size()) {
			mBestPos = 0;
		}
		L.d(LOG_TAG, "nextBest, mBestPos: " + mBestPos);

		int featureId = -1;
		if (mBestPos < mBestList.size()) {
			featureId = mBestList.get(mBestPos);
		}
		L.d(LOG_TAG, "nextBest, featureId: " + featureId);

		// Only a positive id is shown. The -1 from an empty list, or any id of 0 or below, brings
		// up the no-features dialog instead.
		if (featureId > 0) {
			FeaturesAvailableFragment fragment = mFeaturesFragmentRef.get();
			fragment.expandAndScrollToFeature(featureId);

			onNextBest(featureId);
		} else {
			String title = ResourceUtils.getString("find_best");
			String message = ResourceUtils.getString("find_best_error_no_features");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.button_ok, null);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void onNextBest(int featureId) {
		L.d(LOG_TAG, "onNextBest, featureId: " + featureId);

		if (featureId > 0) {
			// Formats find_best_result with the lowercased word for feature and the feature's path
			// name from getBestFeatureName.
			String type = ResourceUtils.getString("feature").toLowerCase();
			String name = getBestFeatureName(featureId);
			String text = ResourceUtils.getString("find_best_result", type, name);
			showToastMessage(text);
		}
	}

	private void resetBest() {
		L.d(LOG_TAG, "resetBest...");
		// Returns find-best to its initial state: no list, cursor -1 and not busy, so the next
		// findBest starts a fresh task.
		if (mBestList != null) {
			mBestList.clear();
		}
		mBestList = null;
		mBestPos = -1;
		mInFindBest = false;
	}

	private void restartKey() {
		L.d(LOG_TAG, "restartKey...");
		// Starts the restart task; the screen side of a restart is handled in onRestartKey when a
		// restart_key event arrives.
		RestartKeyTask task = new RestartKeyTask(this);
		task.execute();
	}

	private void onInitKey() {
		L.d(LOG_TAG, "onInitKey...");

		resetBest();
	}

	private void onRestartKey() {
		L.d(LOG_TAG, "onRestartKey...");

		try {
			// Collapses both feature lists, jumps to the default page and clears find-best. The
			// finally block clears mNeedsRestart even if one of these steps throws.
			FeaturesAvailableFragment featuresFragment = mFeaturesFragmentRef.get();
			featuresFragment.collapseAll();

			FeaturesChosenFragment selectionsFragment = mSelectionsFragmentRef.get();
			selectionsFragment.collapseAll();

			// Jump back to default page.
			setPageIndex(mDefaultPage);

			resetBest();
		} finally {
			mNeedsRestart = false;
		}
	}

	/**
	 * Callback triggered after the current session is restored.
	 */
	private void onRestoreSession() {
		L.d(LOG_TAG, "onRestoreSession...");

		resetBest();
	}

	// ------------------------------------------------------------------------
	// Object methods

	private Key getSelectedKey() {
		return LucidPlayer.getInstance().getSelectedKey();
	}

	// ------------------------------------------------------------------------
	// ViewPager methods

	public int getPageIndex() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Posted to the UI thread, so fragments and event handlers can call it from any thread.
	 */
	public void setPageIndex(final int position) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.mViewPager.setCurrentItem(position);
			}
		});
	}

	public String getPageTitle(int position) {
		// SparseArray.get gives null for a page with no stored title, which leads to the page's
		// resource string; an unknown position gets an empty title.
		String title = mPageTitles.get(position);
		L.i(LOG_TAG, "title: " + title);

		if (!StringUtils.isNotEmpty(title)) {
			switch (position) {
				case PAGE_FEATURES:
					title = ResourceUtils.getString("features");
					break;
				case PAGE_SELECTIONS:
					title = ResourceUtils.getString("selections");
					break;
				case PAGE_ENTITIES:
					title = ResourceUtils.getString("entities");
					break;
				default:
					L.w(LOG_TAG, "invalid page index? " + position);
					title = "";
					break;
			}
		}

		return title;
	}

	public void setPageTitle(final int position, final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stores the title for later page changes, but updates the action bar only if that
				// page is the one showing.
				mPageTitles.put(position, title);
				if (position == MainActivity.this.getPageIndex()) {
					setTitle(getPageTitle(position));
				}
			}
		});
	}

	private class NativationListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (SnackbarHelper.isShown()) {
				SnackbarHelper.dismiss();
			}
			// Sets the action bar title through setTitle, which also saves it for restoring after
			// the drawer closes.
			setTitle(getPageTitle(position));
		}
	}

	private class NavigationAdapter extends FragmentPagerAdapter {

		public NavigationAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates a new fragment for a page. The FragmentManager may reuse an existing fragment
		 * instead, so references are taken in instantiateItem, not here.
		 */
		@Override
		public Fragment getItem(int index) {

			Fragment fragment;
			switch (index) {
				case PAGE_FEATURES:
					fragment = new FeaturesAvailableFragment();
					break;
				case PAGE_SELECTIONS:
					fragment = new FeaturesChosenFragment();
					break;
				case PAGE_ENTITIES:
					fragment = new EntitiesRemainingFragment();
					break;
				default:
					fragment = null;
					break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a fragment the FragmentManager kept or recreated, or the one
			// from getItem. Recording it here keeps the weak references on the fragment actually
			// shown.
			Object object = super.instantiateItem(container, position);

			switch (position) {
				case PAGE_FEATURES:
					mFeaturesFragmentRef = new WeakReference<FeaturesAvailableFragment>(
							(FeaturesAvailableFragment) object);
					break;
				case PAGE_SELECTIONS:
					mSelectionsFragmentRef = new WeakReference<FeaturesChosenFragment>(
							(FeaturesChosenFragment) object);
					break;
				case PAGE_ENTITIES:
					mEntitiesFragmentRef = new WeakReference<EntitiesRemainingFragment>(
							(EntitiesRemainingFragment) object);
					break;
			}

			return object;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	// ------------------------------------------------------------------------
	// Drawer methods

	private String getViewName(final int viewIndex) {
		String name;
		switch (viewIndex) {
			case VIEW_FEATURES_AVAILABLE:
				name = ResourceUtils.getString("features_available");
				break;
			case VIEW_FEATURES_SELECTED:
				name = ResourceUtils.getString("features_selected");
				break;
			case VIEW_ENTITIES_REMAINING:
				name = ResourceUtils.getString("entities_remaining");
				break;
			default:
				name = "";
				break;
		}
		return name;
	}

	/**
	 * Formats the drawer badge. For example, 42 gives "42", 12000 gives "9999+" and a negative
	 * count gives an empty string; an unknown view index counts as 0.
	 */
	private String getViewCount(final int viewIndex) {
		int count = 0;
		switch (viewIndex) {
			case VIEW_FEATURES_AVAILABLE:
				// Show number of available features as the count.
				count = getPlayerKey().getFeaturesAvailableCount();
				break;
			case VIEW_FEATURES_SELECTED:
				// Show number of chosen features as the count.
				count = getPlayerKey().getFeaturesSelectedCount();
				break;
			case VIEW_ENTITIES_REMAINING:
				// Show number of remaining entities as the count.
				count = getPlayerKey().getEntitiesRemainingCount();
				break;
		}
		return (count > 10000) ? "9999+" :
				(count >= 0) ? String.valueOf(count) : "";
	}

	/**
	 * Translates drawer and config view indices to pager positions; any other index gives -1,
	 * which onCreate treats as no saved page.
	 */
	private int getPageFromViewIndex(int viewIndex) {
		int pageIndex = -1;
		switch (viewIndex) {
			case VIEW_FEATURES_AVAILABLE:
				pageIndex = PAGE_FEATURES;
				break;
			case VIEW_FEATURES_SELECTED:
				pageIndex = PAGE_SELECTIONS;
				break;
			case VIEW_ENTITIES_REMAINING:
				pageIndex = PAGE_ENTITIES;
				break;
		}
		return pageIndex;
	}

	/**
	 * Drawer row for one of the three pages. Name and count are recomputed on every call, so
	 * notifyDataSetChanged on the drawer adapter is enough to refresh the badges.
	 */
	private class MainViewDrawerItem extends ViewDrawerItem {

		public MainViewDrawerItem(int viewIndex, String name, String count) {
			super(viewIndex, name, count);
		}

		@Override
		public String getName() {
			return getViewName(getViewIndex());
		}

		@Override
		public String getCount() {
			return getViewCount(getViewIndex());
		}
	}

	private class DrawerListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			try {
				DrawerItem item = (DrawerItem) mDrawerAdapter.getItem(pos);
				// View type 2 rows are page rows, and type 4 rows are actions matched by name,
				// ignoring case. Other rows do nothing, which covers the divider.
				if (item.getViewType() == 2) {
					int viewIndex = ((ViewDrawerItem) item).getViewIndex();
					int pageIndex = getPageFromViewIndex(viewIndex);
					L.d(LOG_TAG, "drawer.onItemClick, pageIndex: " + pageIndex);

					int curPos = mViewPager.getCurrentItem();
					// Skips setCurrentItem when the tapped page is already showing.
					if (curPos != pageIndex) {
						mViewPager.setCurrentItem(pageIndex);
					}
				} else if (item.getViewType() == 4) {
					String actionName = ((ActionDrawerItem) item).getName();
					L.d(LOG_TAG, "drawer.onItemClick, actionName: " + actionName);

					if ("restart".equalsIgnoreCase(actionName)) {
						doRestart();
					} else if ("find_best".equalsIgnoreCase(actionName)) {
						doFindBest();
					} else if ("home".equalsIgnoreCase(actionName)) {
						doHome();
					} else if ("about".equalsIgnoreCase(actionName)) {
						doAbout();
					} else if ("differences".equalsIgnoreCase(actionName)) {
						doDifferences();
					} else if ("glossary".equalsIgnoreCase(actionName)) {
						doGlossary();
					} else if ("history".equalsIgnoreCase(actionName)) {
						doHistory();
					} else if ("howto".equalsIgnoreCase(actionName)) {
						doHowto();
					} else if ("reports".equalsIgnoreCase(actionName)) {
						doReports();
					} else if ("terms".equalsIgnoreCase(actionName)) {
						doTerms();
					} else if ("tutorial".equalsIgnoreCase(actionName)) {
						doTutorial();
					}
				}
			} finally {
				// The drawer closes after any tap, even if the action throws.
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}

	}

	/**
	 * A feature with a list name uses it as is. Otherwise its name gets the group chain as a
	 * prefix, walking up until a group with a list name or a group id of -1. For example, Red in
	 * Colour in Flower gives "Flower > Colour > Red", but if Colour has the list name Petal
	 * colour, the result is "Petal colour > Red".
	 */
	private String getBestFeatureName(int featureId) {
		String name;
		try {
			Feature feature = getHelper().getFeatureDao().getFeature(featureId);
			if (feature.hasListName()) {
				name = feature.getListName();
			} else if (feature.getGroupId() != -1) {
				StringBuilder buf = new StringBuilder();
				buf.append(feature.getName());
				while (feature.getGroupId() != -1) {
					feature = getHelper().getFeatureDao().getFeature(feature.getGroupId());
					if (feature.hasListName()) {
						buf.insert(0, feature.getListName().concat(" > "));
						break;
					} else {
						buf.insert(0, feature.getName().concat(" > "));
					}
				}
				return buf.toString();
			} else {
				name = feature.getName();
			}
		} catch (SQLException e) {
			L.e(LOG_TAG, "exception: " + e.getMessage(), e);
			// A database failure still yields a label, built from the feature id.
			name = "feature:" + featureId;
		}

		return name;
	}

}
