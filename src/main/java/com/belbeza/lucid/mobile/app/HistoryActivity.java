/*
 * Shows the sessions saved for the selected key, newest first, and lets the user restore, delete
 * or save the current session. Each action opens a HistoryConfirmDialog or HistoryInputDialog
 * whose arguments carry a type code and often a list position, and the dialog reports back through
 * onConfirm or onTextInput, which dispatch on that code to the worker methods. Successful saves
 * and deletes call refreshData, which reloads mSessions from HistoryUtils storage, looks for
 * sessions saved under an older key version, and redraws the list. A flag set by the
 * "restore_session" event survives recreation through saved state and is returned to the caller as
 * the activity result.
 */
package com.belbeza.lucid.mobile.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tasks.RestoreSessionTask;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.HistoryUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryActivity extends LucidActivity implements Constants, AppEventManager.AppEventListener,
    HistoryConfirmDialog.ConfirmListener, HistoryInputDialog.InputListener {

  private final String LOG_TAG = HistoryActivity.class.getSimpleName();

  /**
   * Type codes sent to the dialogs under "type" and handed back unchanged, so they must stay
   * distinct; the dialogs use -1 when the key is missing, which reaches the warning branches.
   */
  private static final byte DELETE_SESSION = 1;
  private static final byte RESTORE_SESSION = 2;
  private static final byte SAVE_SESSION = 3;
  private static final byte REMOVE_OLD_SESSIONS = 4;

  /**
   * Filled by refreshData on each onResume and null before that, which getCount treats as empty.
   * Dialog positions are looked up in this list when the dialog confirms, not when it opens.
   */
  private List<History> mSessions;
  /**
   * Set by onEvent, written to and read from saved state under "_restored_session", and sent to
   * the caller by setActivityResult.
   */
  private boolean mRestoredSession;
  private DateFormat mDateFormat;
  private HistoryListAdapter mListAdapter;

  private View mSnackbarLayout;
  private ListView mListView;
  private String mTitle;

  /**
   * Fixed true, so the list is reloaded from storage on every resume, including the first one
   * after onCreate.
   */
  private final boolean mRefreshOnResume = true;

  public HistoryActivity() {
    super();
    mRestoredSession = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.history);

    // A session restored before the screen was recreated is still reported to the caller.
    if (savedInstanceState != null) {
      mRestoredSession = savedInstanceState.getBoolean("_restored_session");
    }

    mDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
    mListAdapter = new HistoryListAdapter();

    mListView = (ListView) findViewById(android.R.id.list);
    mListView.setAdapter(mListAdapter);
    mListView.setEmptyView(findViewById(android.R.id.empty));
    mListView.setItemsCanFocus(false);
    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    mListView.setCacheColorHint(Color.TRANSPARENT);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.d(LOG_TAG, "onItemClick: " + position);
        onRestoreSession(position);
      }
    });

    mSnackbarLayout = findViewById(R.id.snackbarLayout);

    // The starting intent must carry extras or getExtras() returns null here; a missing or empty
    // "_title" falls back to the history string.
    mTitle = getIntent().getExtras().getString("_title");
    if (StringUtils.isEmpty(mTitle)) {
      mTitle = getString(R.string.history);
    }

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(mTitle);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.history_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    int itemId = item.getItemId();
    L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

    if (itemId == R.id.action_save_session) {
      doSaveSession();
    } else if (itemId == android.R.id.home) {
      // The result has to be set before finish() or the caller would not receive the restored
      // flag.
      setActivityResult();
      finish();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }


  @Override
  public void onResume() {
    super.onResume();

    // Paired with the unregister in onPause.
    AppEventManager.instance().registerListener("restore_session", this);

    if (mRefreshOnResume) {
      refreshData();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    AppEventManager.instance().unregisterListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("_restored_session", mRestoredSession);
  }

  @Override
  public void onBackPressed() {
    // Set before super.onBackPressed(), which finishes the activity.
    setActivityResult();
    super.onBackPressed();
  }

  @Override
  public void onEvent(String eventType, AppEvent appEvent) {
    // The snackbar reports how many entities remain in the restored session, taken from the player
    // key.
    if ("restore_session".equals(eventType)) {
      mRestoredSession = true;
      int entitiesRemaining = getPlayerKey().getEntitiesRemainingCount();
      String message = ResourceUtils.getString("status_session_restored_remaining", entitiesRemaining);

      showToastMessage(message);
    }
  }

  /**
   * SAVE_SESSION arrives here only from the empty-session warning in doSaveSession and leads on to
   * the name prompt. REMOVE_OLD_SESSIONS passes true because the list is already on screen and
   * must be redrawn.
   */
  @Override
  public void onConfirm(int eventType, int position) {
    if (eventType == DELETE_SESSION) {
      deleteSession(position);
    } else if (eventType == RESTORE_SESSION) {
      restoreSession(position);
    } else if (eventType == SAVE_SESSION) {
      onSaveSession();
    } else if (eventType == REMOVE_OLD_SESSIONS) {
      removeOldSessions(true);
    } else {
      L.w(LOG_TAG, "unrecognised eventType: " + eventType);
    }
  }

  @Override
  public void onTextInput(int eventType, String textInput) {
    if (eventType == SAVE_SESSION) {
      saveSession(textInput);
    } else {
      L.w(LOG_TAG, "unrecognised eventType: " + eventType);
    }
  }




  /**
   * RESULT_OK is sent in every case; the caller tells whether anything was restored from the
   * "_restored_session" extra.
   */
  private void setActivityResult() {
    Intent data = new Intent();
    data.putExtra("_restored_session", mRestoredSession);
    setResult(RESULT_OK, data);
  }

  /**
   * A session with events goes straight to the name prompt. An empty one first shows a warning
   * whose Continue button comes back through onConfirm as SAVE_SESSION. The feature and entity
   * labels are lower-cased so they fit inside the warning sentence.
   */
  private void doSaveSession() {
    History session = LucidPlayer.getInstance().getPlayerKey().getSession();
    if (!CollectionUtils.isEmpty(session.getEvents())) {
      onSaveSession();
    } else {
      String features = getString(R.string.features);
      features = features.toLowerCase();
      String entities = getString(R.string.entities);
      entities = entities.toLowerCase();

      Bundle args = new Bundle();
      args.putString("title", getString(R.string.history_save_session));
      args.putString("message", getString(R.string.history_save_session_empty_message, features, entities));
      args.putString("message_2", getString(R.string.history_save_session_empty_message_2));
      args.putString("posButton", getString(R.string.button_continue));
      args.putInt("type", SAVE_SESSION);

      HistoryConfirmDialog f = new HistoryConfirmDialog();
      f.setArguments(args);
      f.show(getSupportFragmentManager(), "confirm_dialog");
    }
  }

  /**
   * The session is put in the arguments so the dialog can show its name and time. The position is
   * returned unchanged through onConfirm.
   */
  private void onRestoreSession(int position) {
    History session = mSessions.get(position);

    Bundle args = new Bundle();
    args.putString("title", getString(R.string.history_restore_session));
    args.putString("message", getString(R.string.history_restore_session_message));
    args.putSerializable("session", session);
    args.putString("posButton", getString(R.string.button_restore));
    args.putInt("position", position);
    args.putInt("type", RESTORE_SESSION);

    HistoryConfirmDialog f = new HistoryConfirmDialog();
    f.setArguments(args);
    f.show(getSupportFragmentManager(), "confirm_dialog");
  }

  private void onDeleteSession(int position) {
    History session = mSessions.get(position);
    Bundle args = new Bundle();
    args.putString("title", getString(R.string.history_delete_session));
    args.putString("message", getString(R.string.history_delete_session_message));
    args.putSerializable("session", session);
    args.putString("posButton", getString(R.string.button_delete));
    args.putInt("position", position);
    args.putInt("type", DELETE_SESSION);

    HistoryConfirmDialog f = new HistoryConfirmDialog();
    f.setArguments(args);
    f.show(getSupportFragmentManager(), "confirm_dialog");
  }

  /**
   * setRetainInstance(true) keeps the fragment across configuration changes while the user types.
   */
  private void onSaveSession() {
    Bundle args = new Bundle();
    args.putString("title", getString(R.string.history_save_session));
    args.putString("posButton", getString(R.string.button_save));
    args.putInt("type", SAVE_SESSION);

    HistoryInputDialog f = new HistoryInputDialog();
    f.setArguments(args);
    f.setRetainInstance(true);
    f.show(getSupportFragmentManager(), "input_dialog");
  }

  private void restoreSession(int position) {
    History session = mSessions.get(position);
    L.d(LOG_TAG, "restoreSession, session: " + session);

    // Restoring runs in RestoreSessionTask. mRestoredSession is set only when a "restore_session"
    // event reaches onEvent.
    RestoreSessionTask task = new RestoreSessionTask(this, session);
    task.execute();
  }

  private void deleteSession(int position) {
    History session = mSessions.get(position);
    L.d(LOG_TAG, "deleteSession, session: " + session);

    // The key is rebuilt from the selected key name and the session time, and the list is reloaded
    // only if the delete succeeded.
    String sessionKey = getSessionKey(session);
    boolean deleted = HistoryUtils.deleteFromStorage(sessionKey);
    if (deleted) {
      refreshData();
    }
  }

  /**
   * Stamps the player's live session object itself with the current time, the name and the
   * selected key version, then stores it under the name_time key. For example, key name "birds"
   * and time 12345 give "birds_12345".
   */
  private void saveSession(String name) {
    History session = LucidPlayer.getInstance().getPlayerKey().getSession();
    session.setTime(System.currentTimeMillis());
    session.setName(name);
    session.setKeyVersion(LucidPlayer.getInstance().getSelectedKey().getVersion());
    L.d(LOG_TAG, "saveSession, session: " + session);

    String sessionKey = getSessionKey(session);
    boolean saved = HistoryUtils.writeToStorage(sessionKey, session);
    if (saved) {
      refreshData();
    }
  }

  /**
   * Order matters: the list is reloaded first so checkSessions tests the current stored set, and
   * the adapter is notified last so it draws after any silent removal.
   */
  private void refreshData() {
    mSessions = getSessions();
    checkSessions();
    if (mListAdapter != null) {
      mListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A session counts as old when its key version is known (not -1) and lower than the selected
   * key's version. With the selected version at 3, versions 2 and 1 are old, while 3 and -1 are
   * kept. Removal happens only if config enables it, either after a confirm dialog or at once with
   * notify false because refreshData notifies right after.
   */
  private void checkSessions() {
    int keyVersion = LucidPlayer.getInstance().getSelectedKey().getVersion();

    boolean hasOldSessions = false;
    for (History session : mSessions) {
      if (session.getKeyVersion() != -1 && session.getKeyVersion() < keyVersion) {
        hasOldSessions = true;
        break;
      }
    }

    if (hasOldSessions && LucidPlayerConfig.historyRemoveOldSessions()) {
      if (LucidPlayerConfig.historyConfirmRemoveOldSessions()) {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.history_remove_old_sessions));
        args.putString("message", getString(R.string.history_remove_old_sessions_message));
        args.putString("message_2", getString(R.string.history_remove_old_sessions_message_2));
        args.putString("posButton", getString(R.string.button_remove));
        args.putInt("type", REMOVE_OLD_SESSIONS);

        HistoryConfirmDialog f = new HistoryConfirmDialog();
        f.setArguments(args);
        f.show(getSupportFragmentManager(), "confirm_dialog");
      } else {
        removeOldSessions(false);
      }
    }
  }

  /**
   * Uses the same old-version test as checkSessions. Each matching session is deleted from storage
   * and dropped from mSessions; the result of the storage delete is not checked.
   */
  private void removeOldSessions(boolean notify) {
    int keyVersion = LucidPlayer.getInstance().getSelectedKey().getVersion();

    // we need to do this copy in order to avoid ConcurrentModificationException when iterating
    List<History> sessions = new ArrayList<History>(mSessions);
    for (History session : sessions) {
      if (session.getKeyVersion() != -1 && session.getKeyVersion() < keyVersion) {
        HistoryUtils.deleteFromStorage(getSessionKey(session));
        mSessions.remove(session);
      }
    }

    if (notify && (mListAdapter != null)) {
      mListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Reads every storage key listed under the selected key name into a History object.
   */
  private List<History> getSessions() {
    List<History> sessions = new ArrayList<History>();

    // add sorted sessions
    String keyName = LucidPlayer.getInstance().getSelectedKeyName();
    List<String> sessionKeys = HistoryUtils.listStorageKeys(keyName);
    for (String sessionKey : sessionKeys) {
      History session = HistoryUtils.readFromStorage(sessionKey);
      L.d(LOG_TAG, "session: " + session);
      sessions.add(session);
    }
    // asc is fixed false, so the sort is always newest first: times 100, 300, 200 come out as 300,
    // 200, 100.
    Collections.sort(sessions, new Comparator<History>() {
      public int compare(History one, History two) {
        final Boolean asc = false;
        int result = 0;
        if (asc) {
          result = Long.valueOf(one.getTime()).compareTo(two.getTime());
        } else {
          result = Long.valueOf(two.getTime()).compareTo(one.getTime());
        }
        return result;
      }
    });

    return sessions;
  }

  /**
   * Storage key format is keyName + "_" + session time, so deletes find a session by the time
   * written in saveSession.
   */
  private String getSessionKey(History session) {
    String keyName = LucidPlayer.getInstance().getSelectedKeyName();
    return keyName.concat("_").concat(String.valueOf(session.getTime()));
  }

  private void showToastMessage(final String message) {
    showToastMessage(message, true);
  }

  /**
   * Posted through runOnUiThread so callers such as onEvent need not be on the UI thread.
   */
  private void showToastMessage(final String message, final boolean longDuration) {
    runOnUiThread(new Runnable() {
      public void run() {
        int duration = longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        Snackbar.make(mSnackbarLayout, message, duration).show();
      }
    });
  }

  /******************************************************************************************
   * History List Adapter
   *
   ******************************************************************************************/

  private class HistoryListAdapter extends BaseAdapter {

    /**
     * Returns 0 before the first load, so the list shows its empty view.
     */
    @Override
    public int getCount() {
      return mSessions != null ? mSessions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return mSessions.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The session time serves as the row id, the same value that makes up its storage key.
      return mSessions.get(position).getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Only newly inflated rows get a ViewHolder; recycled rows reuse the one in their tag.
      if (view == null) {
        view = newHistoryView(parent);
      }
      bindHistoryView(position, view);
      return view;
    }

    private void bindHistoryView(int position, View view) {
      History session = mSessions.get(position);
      ViewHolder holder = (ViewHolder) view.getTag();

      if (StringUtils.isNotEmpty(session.getName())) {
        holder.nameTextView.setText(session.getName());
      } else {
        holder.nameTextView.setText(getString(R.string.history_session_untitled));
      }

      String dateFormatted = mDateFormat.format(new Date(session.getTime()));
      holder.timeTextView.setText(dateFormatted);

      // The row position is stored on the icon each bind, so a recycled row deletes the session it
      // currently shows.
      holder.trashIcon.setOnClickListener(new TrashIconClickListener());
      holder.trashIcon.setTag(R.id.position, Integer.valueOf(position));
    }

    private View newHistoryView(ViewGroup parent) {
      LayoutInflater layoutInflater = getLayoutInflater();
      View view = layoutInflater.inflate(R.layout.history_list_row, parent, false);
      ViewHolder holder = new ViewHolder();
      holder.nameTextView = (TextView) view.findViewById(R.id.name_text_view);
      holder.timeTextView = (TextView) view.findViewById(R.id.time_text_view);
      holder.trashIcon = (ImageView) view.findViewById(R.id.trash_icon);
      view.setTag(holder);
      return view;
    }
  }


  /**
   * Caches the row's child views so binding skips findViewById.
   */
  private static class ViewHolder {
    TextView nameTextView;
    TextView timeTextView;
    ImageView trashIcon;
  }

  /******************************************************************************************
   * Trash Icon  Click Listener
   *
   ******************************************************************************************/


  private class TrashIconClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // Reads the position stored by bindHistoryView and opens the delete confirmation for that
      // row.
      Integer position = (Integer) view.getTag(R.id.position);
      if (position != -1) {
        HistoryActivity.this.onDeleteSession(position);
      }
    }
  }
}
