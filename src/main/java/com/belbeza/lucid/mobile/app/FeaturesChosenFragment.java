/*
 * Shows the features chosen in the current player key as an expandable list and lets the user
 * change which states and numeric values are selected. Data flows from refreshData through
 * LoadFeatureDataTask and getFeatures into the adapter, which sends clicks back to this fragment
 * through its listener interfaces. Selecting or clearing a state or numeric value starts a
 * background task. Each task's callback, directly or through unselectState, calls
 * notifyDataSetChanged. Unselecting a state that has selected dependents may first go through a
 * confirm dialog whose answer returns in onDialogResult.
 */
package com.belbeza.lucid.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.adapter.FeatureListAdapter;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.dialogs.ConfirmDialog;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.ImageUtils;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.app.listener.FeatureSelectionListener;
import com.belbeza.lucid.mobile.app.listener.ItemClickListener;
import com.belbeza.lucid.mobile.app.listener.NumericInputListener;
import com.belbeza.lucid.mobile.app.listener.StateSelectionListener;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.listener.ThumbnailClickListener;
import com.belbeza.lucid.mobile.app.tasks.SelectFeatureTask;
import com.belbeza.lucid.mobile.app.tasks.SelectStateTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectDependenciesTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectFeatureTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectStateTask;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.tools.LucidExpandableListFragment;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for the adapter's feature, state and thumbnail events and for both dialogs,
 * so every user action ends up in one of the handlers below.
 */
public class FeaturesChosenFragment extends LucidExpandableListFragment implements Constants, BackButtonPressedListener, DialogListener, FeatureSelectionListener, StateSelectionListener, NumericInputListener, ThumbnailClickListener {

	private static final String LOG_TAG = FeaturesChosenFragment.class.getSimpleName();
	
	/**
	 * Created in onActivityCreated and used by every task callback and by the load task, so it is
	 * null until that callback has run.
	 */
	private FeatureListAdapter mListAdapter;
	/**
	 * Set only when the host activity implements ItemClickListener; every use checks it for null.
	 */
	private ItemClickListener mItemClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface is accepted, and fact sheet opening is then
		// simply skipped.
		if (activity instanceof ItemClickListener) {
			mItemClickListener = (ItemClickListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get the list view
		ExpandableListView lv = getListView();
		
		// set listview properties
		lv.setGroupIndicator(null);
		lv.setItemsCanFocus(false);
		// Selection is read from the player key rather than from list view check state, so the
		// list keeps no choice mode.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv.setCacheColorHint(Color.TRANSPARENT);
		
		// create new adapter
		mListAdapter = new FeatureListAdapter(getActivity(), LIST_FEATURES_CHOSEN);
		// Registers this fragment for feature, state and thumbnail events before the adapter is
		// attached.
		mListAdapter.setFeatureSelectionListener(this);
		mListAdapter.setStateSelectionListener(this);
		mListAdapter.setThumbnailClickListener(this);
		mListAdapter.setInListView(true);
		setListAdapter(mListAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// indicate fragment has menu options
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		inflater.inflate(R.menu.features_chosen_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.feature_list_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, since the chosen set in the player key may have changed while
		// the fragment was not shown.
		refreshData();
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);

		L.d(LOG_TAG, "setMenuVisibility(): visible: " + visible);
		// Menu visibility is treated as a sign that the fragment became visible; the reload is
		// skipped while no view exists yet.
		if (visible) {
			if (getView() != null) {
				refreshData();
			}
		}
	}

	@Override
	public boolean onBackButtonPressed() {
		// Returning false leaves the back press unconsumed.
		return false;
	}

	@Override
	public void onDialogResult(int dialogType, int result, Object data) {
		
		// confirm unselect dialog
		if (DIALOG_UNSELECT_DEPS == dialogType) {
			
			// get stateId
			int stateId = -1;
			if (null != data) {
				// The data is the Integer stored by confirmUnselectDependents, e.g. Integer 42
				// gives "42" and then 42; -1 marks missing data.
				stateId = Integer.valueOf(data.toString());
			}

			// validate stateId
			if (stateId == -1) {
				L.w(LOG_TAG, "invalid stateId: " + stateId);
			} else {
				// A result of 1 unselects the dependents first and then the state; any other
				// result goes straight to unselectState.
				if (result == 1) {
					unselectDependencies(stateId);
				} else {
					unselectState(stateId);
				}
			}
		}
	}

	@Override
	public boolean onGroupLongItemClick(ExpandableListView l, View v, int gpos, long id) {
		L.d(LOG_TAG, "onGroupLongItemClick, pos: " + gpos + ", id: " + id);
		boolean handled = false;
		Feature feature = (Feature) mListAdapter.getGroup(gpos);
		// A long press opens the fact sheet only when the feature has one and a listener exists;
		// otherwise false is returned so the press is not consumed.
		if (feature != null && feature.getHasFactSheet() && mItemClickListener != null) {
			handled = true;
			mItemClickListener.onItemClicked((byte) 1, feature.getId());
		}
		return handled;
	}

	@Override
	public boolean onGroupItemClick(ExpandableListView l, View v, int gpos, long id) {
		L.d(LOG_TAG, "onGroupItemClick(): gpos: " + gpos + ", id: " + id);
				
		Feature feature = (Feature) mListAdapter.getGroup(gpos);
		if (feature != null) {
			if (feature.getFeatureType() == 1) {
				// nothing yet
			}
			if (feature.getFeatureType() == 2) {
				// nothing yet
			}
		}
		
		// Returning false leaves the group click unhandled here.
		return false;
	}

	@Override
	public boolean onChildItemClick(ExpandableListView l, View v, int gpos, int cpos, long id) {
		L.d(LOG_TAG, "onChildItemClick(): gpos: " + gpos + ", cpos: " + cpos + ", id: " + id);

		boolean handled = false;
		
		Feature feature = (Feature) mListAdapter.getGroup(gpos);
		// For type 1 features the children are states, and a click flips the current selection,
		// e.g. a selected state leads to onStateSelected(id, false) and the unselect path.
		if (feature.getFeatureType() == 1) {
			State state = (State) mListAdapter.getChild(gpos, cpos);
			boolean selected = isStateSelected(state.getId());
			onStateSelected(state.getId(), !selected);
			handled = true;
					
		} else if (feature.getFeatureType() == 2) {
			
			// only process first item
			if (cpos == 0) {
				onFeatureSelected(feature.getId());
				handled = true;
			}
		}
		
		return handled;
	}

	@Override
	public void onThumbnailClicked(byte type, int id) {
		
		// check 'open-factsheet' preference
		if (LucidPlayerConfig.thumbnailsOpenFactsheets() && hasFactSheet(type, id) && mItemClickListener != null) {
			mItemClickListener.onItemClicked(type, id);
		} else {
			openImageViewer(type, id);
		}
	}
	
	/**
	 * Opens a gallery viewer for the images of the specified item.
	 */
	private void openImageViewer(byte type, int id) {
		try {
			ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
			// Type 2 ids are read as state images and any other type as feature images, converted
			// to GalleryImage so the gallery receives one parcelable list.
			if (type == 2) {
				List<StateImage> stateImages = getHelper().getStateImageDao().getImagesForState(id);
				for (StateImage image : stateImages) {
					images.add(ImageUtils.convertImage(image));
				}
			} else {
				List<FeatureImage> featureImages = getHelper().getFeatureImageDao().getImagesForFeature(id);
				for (FeatureImage image : featureImages) {
					images.add(ImageUtils.convertImage(image));
				}
			}
			Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
			// The gallery mode comes from integer resources and differs between state and feature
			// images.
			if (2 == type) {
				intent.putExtra("_gallery_mode", 
						getResources().getInteger(R.integer.state_image_gallery_mode));
			} else {
				intent.putExtra("_gallery_mode", 
						getResources().getInteger(R.integer.feature_image_gallery_mode));
			}
			intent.putParcelableArrayListExtra("_gallery_images", images);
			// The gallery starts at the first image; an empty list still starts the activity.
			intent.putExtra("_gallery_index", 0);
			startActivity(intent);
		} catch (SQLException e) {
			// On a database error nothing is opened and only a log entry remains.
			L.e(LOG_TAG, "exception getting images: " + e.getMessage(), e);
		}
	}

	@Override
	public void onNumericInput(final int featureId, String input) {
		
		// Blank input means the value was cleared, so the feature is unselected; non-blank input
		// that fails validation starts no task and triggers no refresh.
		if (StringUtils.isNotBlank(input)) { // input was provided
			
			// check if valid
			boolean valid = NumericInputUtils.isValidInput(input);
			if (valid) {
				NumericInputHolder numericInputHolder = NumericInputUtils.parseInput(input);
				SelectFeatureTask selectFeatureTask = new SelectFeatureTask(getActivity(), featureId, numericInputHolder);
				// The callback ignores the result flag and refreshes the list whether or not the
				// task succeeded.
				selectFeatureTask.setTaskListener(new TaskListener() {

					@Override
					public void onTaskResult(boolean result) {
						
						// refresh data
						mListAdapter.notifyDataSetChanged();
					}
				});
				selectFeatureTask.execute();
			}
		} else { // input was cleared, unselect
			UnselectFeatureTask unselectFeatureTask = new UnselectFeatureTask(getActivity(), featureId);
			unselectFeatureTask.setTaskListener(new TaskListener() {

				@Override
				public void onTaskResult(boolean result) {
					
					// refresh data
					mListAdapter.notifyDataSetChanged();					
				}
			});
			unselectFeatureTask.execute();
		}
	}

	@Override
	public void onFeatureSelected(int featureId) {
		L.d(LOG_TAG, "onFeatureSelected, featureId: " + featureId);
		// The dialog reports back through onNumericInput with the same featureId.
		NumericInputDialog dialog = NumericInputDialog.newInstance(featureId);
		dialog.setNumericInputListener(this);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "numeric_input");
	}

	@Override
	public void onStateSelected(final int stateId, boolean selected) {
		L.d(LOG_TAG, "onStateSelected, stateId: " + stateId + ", selected: " + selected);
		
		// Selecting needs no check; unselecting first asks the player key whether any selected
		// state depends on this one.
		if (selected) {
			SelectStateTask selectStateTask = new SelectStateTask(stateId);
			selectStateTask.setTaskListener(new TaskListener() {

				@Override
				public void onTaskResult(boolean result) {
					mListAdapter.notifyDataSetChanged();
				}
			});
			selectStateTask.execute();		
		} else {
			if (getPlayerKey().hasSelectedDependents(stateId)) {
				// When dependents exist, the config decides between asking the user and
				// unselecting the dependents at once.
				if (LucidPlayerConfig.confirmUnselectDependents()) {
					confirmUnselectDependents(stateId);
				} else {
					unselectDependencies(stateId);
				}
			} else {
				unselectState(stateId);
			}
		}
	}
	
	/**
	 * Shows dialog to gather user input regarding unselecting state w/ dependents. 
	 */
	private void confirmUnselectDependents(int stateId) {
		// The type and data stored here are what onDialogResult checks and parses when the answer
		// comes back.
		Bundle args = new Bundle();
		args.putString("title", ResourceUtils.getString("title_unselect_state"));
		args.putString("message", ResourceUtils.getString("confirm_unselect_deps_message"));
		args.putString("message_2", ResourceUtils.getString("confirm_unselect_deps_message_2"));
		args.putString("posButton", ResourceUtils.getString("button_yes"));
		args.putString("negButton", ResourceUtils.getString("button_no"));
		args.putInt("type", DIALOG_UNSELECT_DEPS);
		args.putSerializable("data", new Integer(stateId));

		ConfirmDialog unselectDialog = new ConfirmDialog();
		unselectDialog.setTargetFragment(this, DIALOG_UNSELECT_DEPS);
		unselectDialog.setArguments(args);
		// The dialog goes into this fragment's own manager, since its target must belong to it.
		unselectDialog.show(getFragmentManager(), "confirm_dialog");
	}

	/**
	 * Unselects the dependents of the state, then the state itself.
	 */
	private void unselectDependencies(final int stateId) {

		// start unselect deps task
		UnselectDependenciesTask task = new UnselectDependenciesTask(stateId);
		// The state is unselected only after the dependents task reports back, so the two
		// unselects run in order; the result flag is not consulted.
		task.setTaskListener(new TaskListener() {

			@Override
			public void onTaskResult(boolean result) {

				// unselect the state
				unselectState(stateId);
			}

		});
		task.execute();
	}

	private void unselectState(int stateId) {
		// Also the final step of unselectDependencies, so the list refresh happens once both tasks
		// are done.
		UnselectStateTask unselectTask = new UnselectStateTask(stateId);
		unselectTask.setTaskListener(new TaskListener() {

			@Override
			public void onTaskResult(boolean result) {
				mListAdapter.notifyDataSetChanged();
			}
		});
		unselectTask.execute();
	}

	/**
	 * Collapses all entries in list view.
	 */
	public void collapseAll() {
		
		// run on UI thread
		getActivity().runOnUiThread(new Runnable() {
			
			// Posted to the UI thread because list view operations must run there, letting callers
			// on any thread use this method.
			public void run() {
								
				// get list view
				View view = getView();
				
				// check/validate view
				if (view == null) {
					// A missing view means there is no list to collapse, so the call only logs.
					L.w(LOG_TAG, "null view?");
				} else {
					ExpandableListView list = getListView();
					// The group count comes from the adapter currently attached, so every group in
					// it is collapsed.
					int count = list.getExpandableListAdapter().getGroupCount();
					for (int nextIdx = 0; nextIdx < count; nextIdx++) {
						list.collapseGroup(nextIdx);
					}
				}
			}
		});
	}
	
	/**
	 * Refreshes the feature data in list adapter.
	 */
	private void refreshData() {
		L.d(LOG_TAG, "refreshData...");
		// The load task is started from the UI thread, as AsyncTask requires.
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				new LoadFeatureDataTask().execute();
			}
		});
	}
	
	/**
	 * AsyncTask to obtain the feature data off-thread.
	 */
	private class LoadFeatureDataTask extends AsyncTask<Void, Void, List<Feature>> {

		@Override
		protected List<Feature> doInBackground(Void... arg0) {
			// Runs the database query off the UI thread.
			return getFeatures();
		}

		@Override
		protected void onPostExecute(List<Feature> features) {
			// The list may be null here when the query failed.
			mListAdapter.setFeatureData(features);
			mListAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Returns the chosen features, or null if they could not be loaded.
	 */
	private List<Feature> getFeatures() {
		List<Feature> features = null;
		// The DAO is given the set of chosen feature ids from the player key, so only those
		// features are loaded.
		Set<Integer> filterSet = getPlayerKey().getFeaturesChosenIdSet();
		try {
			features = getHelper().getFeatureDao().getFeatures(filterSet);
		} catch (SQLException e) {
			L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
		}
		return features;
	}

	@Override
	public Context getApplicationContext() {
		// Depends on the fragment being attached; getActivity() is null otherwise.
		return getActivity().getApplicationContext();
	}

	@Override
	public LucidActivity getLucidActivity() {
		// Assumes the host activity is a LucidActivity; any other host makes this cast fail.
		return (LucidActivity) getActivity();
	}

	@Override
	public PlayerKey getPlayerKey() {
		return getLucidActivity().getPlayerKey();
	}

	/**
	 * Type 2 ids are looked up as states and any other type as features; a database error yields
	 * false.
	 */
	private boolean hasFactSheet(byte type, int id) {
		boolean result = false;
		try {
			if (type == 2) {
				State state = getHelper().getStateDao().getState(id);
				result = state.getHasFactSheet();
			} else {
				Feature feature = getHelper().getFeatureDao().getFeature(id);
				result = feature.getHasFactSheet();
			}
		} catch (SQLException ex) {
			result = false;
		}
		return result;
	}

	private boolean isStateSelected(int stateId) {
		// Selection state lives in the player key, so the answer always reflects the latest
		// completed task.
		return getPlayerKey().isStateSelected(stateId);
	}
}
