/*
 * Runs the history screen: a two-page ViewPager whose page 0 lists inbox rows (video table) and
 * page 1 lists sent rows (movie table), each drawn by a ContentListAdapter wired to an
 * ItemActionListener. A Handler chain sends the names in syncIds to the server every 120 seconds
 * while resumed. onMessage passes the reply to handleStatusUpdate, which deletes flagged rows, and
 * after a one-second debounce to parseAndAddItems, which merges counters into matching rows.
 * Selection state backs multi-delete, broadcasts trigger reloads or single-row updates, and
 * CopyTask saves a row's photos behind a progress panel.
 */
package app.settings;

import app.api.ServerApi;
import app.binding.HistoryBinding;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.PrefUtils;
import app.media.TimeFormatter;
import app.model.Movie;
import app.model.MediaFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.ApiCallback;
import app.listener.BackHandler;
import app.listener.ContentActionListener;
import app.listener.CopyProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.adapter.ContentListAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.history.DetailActivity;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.customize.AnchorMenuDialog;
import quadedex.apps.movieshareplus.customize.ArcProgress;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class HistoryFragment extends BaseFragment implements ApiCallback, BackHandler {

	/**
	 * Names of synced rows (accessed time above 0), joined with "\t\t". buildSyncIds rebuilds it
	 * after each reload, and syncRemoteState sends it.
	 */
	private String syncIds;
	private HistoryBinding binding;

	private AppCompatImageButton inboxButton;
	private AppCompatImageButton sentButton;

	/**
	 * Kept so that a second tap while a popup is showing is ignored, and so that the dismiss
	 * helpers can close the popup.
	 */
	private AnchorMenuDialog itemPopup;
	private AnchorMenuDialog sortPopup;

	private Menu optionsMenu;

	private RecyclerView inboxList;
	private RecyclerView sentList;

	private ContentListAdapter inboxAdapter;
	private ContentListAdapter sentAdapter;

	/**
	 * reloadItems replaces these lists rather than refilling them, so any adapter built on an old
	 * list must be rebuilt, which reloadLists does.
	 */
	private ArrayList<MediaFile> inboxItems = new ArrayList<>();
	private ArrayList<MediaFile> sentItems = new ArrayList<>();
	/**
	 * Names picked for deletion, filled by taps, by selectAll or by a row menu.
	 * deleteSelectedRemote may swap a grouped row's name for its member ids.
	 */
	private final ArrayList<String> selectedIds = new ArrayList<>();

	// -1: no selection, 0: selecting items, 1: all items selected
	private int selectionState = -1;
	/**
	 * True while page 1 is current. The pager callbacks set it, and it picks the list that
	 * selection, deletion and getItemAt act on.
	 */
	private boolean showingSent = false;

	final Handler handler = new Handler();
	/**
	 * Reschedules itself after every run, so callers remove any pending post before posting it
	 * again; this keeps a single 120-second chain.
	 */
	final Runnable periodicRefresh = new Runnable() {
		@Override
		public void run() {
			refreshInBackground();
			handler.postDelayed(periodicRefresh, 120000);
		}
	};

	/**
	 * Holds the latest server reply for passwordChangeTask, which reads it when the delayed post
	 * fires.
	 */
	private String passwordStatus;
	private final Runnable passwordChangeTask = new Runnable() {
		@Override
		public void run() {
			handleSharedItems(passwordStatus);
		}
	};

	/**
	 * True from onPause until the next startAutoRefresh; while it is set, the receiver runs one
	 * sync without restarting the timer.
	 */
	private boolean paused = false;

	private CopyTask copyTask;
	private LinearLayout inboxPlaceholder;
	private LinearLayout sentPlaceholder;
	private LinearLayout copyProgressLayout;
	private TextView copyPasswordText;
	private TextView copyInfoText;
	private TextView copyCountText;
	private ArcProgress copyProgress;

	// ---- Click handlers (called from lambdas in setupHeaderNav/bindHeaderButtons) ----

	private void onToolbarNavClick(View v) {
		// The nav icon shows sort outside selection mode and check-all inside it, so the same tap
		// either opens the sort popup or toggles select-all.
		if (selectionState == -1) {
			showSortMenu();
		} else {
			selectAll();
		}
	}

	private void onInboxButtonClick(View v) {
		showInboxTab();
	}

	private void onSentButtonClick(View v) {
		showSentTab();
	}

	/**
	 * cancel(true) sets the cancelled flag that copyFiles checks before each file. Clearing the
	 * field lets a new copy start.
	 */
	private void cancelCopy(View v) {
		if (copyTask != null) {
			copyTask.cancel(true);
			copyTask = null;
		}
	}

	private void onItemMenuAction(int type, MediaFile item, int position, String selectedItem) {
		dismissItemPopup();
		// Type 2 comes from inbox rows and type 3 from sent rows (see
		// ItemActionListener.onItemMenuClick). The chosen action is matched by its label text, so
		// the menu labels must equal these string resources.
		if (type == 2 || type == 3) {
			if (selectedItem.equals(context.getResources().getString(R.string.string_password_information))) {
				openDetail(item);
			} else if (selectedItem.equals(context.getResources().getString(R.string.string_save_all_photos))) {
				startSavePhotos(item);
			} else if (selectedItem.equals(context.getResources().getString(R.string.string_copy_password))) {
				FileManager.getInstance(context).copyToClipboard(str(R.string.string_password), item.getAlbum());
				BitmapUtils.showSnackbar(context, String.format(str(R.string.string_sharename_copied), item.getAlbum()), 0, rootView);
			} else if (selectedItem.equals(context.getResources().getString(R.string.string_share_password_with_friends))) {
				shareWithFriends(item);
			} else if (selectedItem.equals(context.getResources().getString(R.string.string_delete_password))) {
				// Deleting one row from its menu replaces any current selection with just that
				// row, then reuses the normal delete flow.
				selectedIds.clear();
				selectedIds.add(item.getName());
				confirmDelete();
			}
		}
	}

	ContentActionListener itemListener = new ItemActionListener(this);

	// ---- Private methods ----

	private void startAutoRefresh() {
		paused = false;
		// Removes any pending run first, so resuming twice does not start two chains.
		handler.removeCallbacks(periodicRefresh);
		long lastRefreshTime = PrefUtils.getLong(context, "share_pref", "history_refresh_time", 0);
		long elapsed = TimeFormatter.currentTimeMillis() - lastRefreshTime;
		if (elapsed > 120000) {
			handler.post(periodicRefresh);
		} else {
			handler.postDelayed(periodicRefresh, 120000 - elapsed);
		}
	}

	private void stopAutoRefresh() {
		handler.removeCallbacks(periodicRefresh);
		paused = true;
	}

	/**
	 * Sets the toolbar for the visible page, and only while this fragment is MainActivity's
	 * current one. A non-empty page outside selection gets the sort icon and an enabled delete
	 * action. An empty page leaves selection mode, disables delete and hides the nav icon. A
	 * non-empty page in selection mode is left alone so the selection icons stay.
	 */
	private void updateActionBar() {
		if (!(((MainActivity) activity).currentFragment instanceof HistoryFragment)) {
			return;
		}

		if (binding.vpHistory.getCurrentItem() == 0) {
			if (inboxItems != null && inboxItems.size() > 0) {
				if (selectionState != -1) {
					return;
				}
				if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
					optionsMenu.findItem(R.id.delete_action).setEnabled(true);
				}
				toolbar.setNavigationIcon(R.drawable.ic_toolbar_sort);
			} else {
				if (selectionState != -1) {
					exitSelectionMode();
				}
				if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
					optionsMenu.findItem(R.id.delete_action).setEnabled(false);
				}
				toolbar.setNavigationIcon(null);
			}
		} else {
			if (sentItems != null && sentItems.size() > 0) {
				if (selectionState != -1) {
					return;
				}
				if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
					optionsMenu.findItem(R.id.delete_action).setEnabled(true);
				}
				toolbar.setNavigationIcon(R.drawable.ic_toolbar_sort);
			} else {
				if (selectionState != -1) {
					exitSelectionMode();
				}
				if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
					optionsMenu.findItem(R.id.delete_action).setEnabled(false);
				}
				toolbar.setNavigationIcon(null);
			}
		}
	}

	/**
	 * Builds the prompt from the selection size: one row gives the singular text, n rows give the
	 * plural text with n, and an empty selection gives an empty text. Sent rows offer a choice in
	 * option dialog 7, where option 0 also deletes on the server and option 1 deletes only
	 * locally. Inbox rows are deleted locally at once.
	 */
	private void confirmDelete() {
		String deleteDescr = "";
		if (selectedIds.size() > 0) {
			if (selectedIds.size() == 1) {
				deleteDescr = str(R.string.string_delete_a_content_question);
			} else {
				deleteDescr = String.format(str(R.string.string_delete_contents_question), selectedIds.size());
			}
		}

		if (showingSent) {
			activity.showOptionDialog(7, deleteDescr, new MenuDialog.MenuListener() {
				@Override
				public void onCancel() {
					activity.dismissOptionDialog();
				}

				@Override
				public void onItemSelected(int type) {
					activity.dismissOptionDialog();

					if (type == 0) {
						deleteSelectedRemote();
					} else if (type == 1) {
						deleteSelected();
					}
					// Selection ends whichever option was chosen. deleteSelectedRemote has already
					// built its request string before this clears selectedIds.
					exitSelectionMode();
				}
			});
		} else {
			deleteSelected();
			updateTabBadge();
			exitSelectionMode();
		}
	}

	private void updateDeleteEnabled() {
		if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
			optionsMenu.findItem(R.id.delete_action).setEnabled(selectedIds.size() > 0);
		}
	}

	/**
	 * Removes the selected rows of the visible page. The database rows go first in one call, then
	 * each row's folder at its artist path, found by name in the in-memory list. A name missing
	 * from that list only loses its database row. A failed folder delete is printed and skipped,
	 * so the rest still go.
	 */
	private void deleteSelected() {
		if (selectedIds.size() <= 0) {
			return;
		}

		if (showingSent) {
			MovieShareDb.getInstance(context).deleteMovies(selectedIds);
			for (String id : selectedIds) {
				MediaFile folderInfo = null;
				for (MediaFile item : sentItems) {
					if (id.equals(item.getName())) {
						folderInfo = item;
						break;
					}
				}
				if (folderInfo != null) {
					try {
						FileManager.getInstance(context).deleteRecursively(new File(folderInfo.getArtist()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			MovieShareDb.getInstance(context).deleteVideos(selectedIds);
			for (String id : selectedIds) {
				MediaFile videoInfo = null;
				for (MediaFile item : inboxItems) {
					if (id.equals(item.getName())) {
						videoInfo = item;
						break;
					}
				}
				if (videoInfo != null) {
					try {
						FileManager.getInstance(context).deleteRecursively(new File(videoInfo.getArtist()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		selectedIds.clear();

		// Posted rather than called, so the reload runs after the current dialog or handler
		// callback returns.
		handler.post(this::reloadLists);

		updateTabBadge();
	}

	/**
	 * Splits the sent selection into local and server work. Rows never synced (accessed time 0 or
	 * less) are deleted locally at once and dropped from both lists. A grouped row (length 0 with
	 * a container) is swapped for its "::"-separated members; for example, container "a::b"
	 * replaces the row's name with "a" and "b". What remains is sent to the server, and the reply
	 * arrives in handleDeleteUploads.
	 */
	private void deleteSelectedRemote() {
		if (selectedIds.size() <= 0) {
			return;
		}

		// The loops run over copies because their bodies remove from sentItems and selectedIds;
		// iterating the originals while removing would throw.
		ArrayList<MediaFile> sentItemsCopy = new ArrayList<>(sentItems);
		ArrayList<String> selectedIdsCopy = new ArrayList<>(selectedIds);

		for (MediaFile item : sentItemsCopy) {
			for (String id : selectedIdsCopy) {
				if (item.getName().equals(id)) {
					if (item.getAccessedTime() <= 0) {
						deleteItemFiles(item);
						selectedIds.remove(id);
						sentItems.remove(item);
						break;
					}
					if (item.getLengthSeconds() == 0 && !TextUtils.isEmpty(item.getContainer())) {
						String[] str = item.getContainer().split("::");
						selectedIds.remove(id);
						selectedIds.addAll(Arrays.asList(str));
						break;
					}
				}
			}
		}

		// Nothing is left for the server, so only the local deletions need showing, with no
		// request and no progress dialog.
		if (selectedIds.size() <= 0) {
			handler.post(this::reloadLists);
			return;
		}

		activity.showProgressDialog();

		ArrayList<String> temp = new ArrayList<>();
		// At most the first 300 ids go in one request, joined with "\t\t". For 450 ids, ids 0 to
		// 299 are sent.
		if (selectedIds.size() <= 300) {
			temp.addAll(selectedIds);
		} else {
			for (int i = 0; i < 300; i++) {
				temp.add(selectedIds.get(i));
			}
		}

		String ids = TextUtils.join("\t\t", temp.toArray());
		ServerApi.getInstance(context, this).deleteUploadPackArray(ids);
	}

	/**
	 * Deletes a row's folder first, then its database row. A folder error is printed, and the row
	 * is still removed.
	 */
	private void deleteItemFiles(MediaFile videoItem) {
		if (videoItem == null) {
			return;
		}

		try {
			FileManager.getInstance(context).deleteRecursively(new File(videoItem.getArtist()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A score of 0 marks a sent item, kept in the sent table. Any other score marks an inbox
		// item.
		if (videoItem.getScore() == 0) {
			MovieShareDb.getInstance(context).deleteMovie(videoItem);
		} else {
			MovieShareDb.getInstance(context).deleteVideo(videoItem);
		}
	}

	/**
	 * Order matters. Both lists are re-read first, then syncIds is rebuilt from the new lists.
	 * Fresh adapters are made because reloadItems replaced the list objects the old adapters held.
	 * This needs setupPager to have run, since it uses the lists and placeholders found there.
	 */
	final void reloadLists() {
		reloadItems(true);
		reloadItems(false);

		buildSyncIds();

		inboxPlaceholder.setVisibility(inboxItems.size() == 0 ? View.VISIBLE : View.GONE);
		sentPlaceholder.setVisibility(sentItems.size() == 0 ? View.VISIBLE : View.GONE);

		inboxAdapter = new ContentListAdapter(context, inboxItems, false);
		inboxList.setAdapter(inboxAdapter);
		inboxAdapter.setClickListener(itemListener);

		sentAdapter = new ContentListAdapter(context, sentItems, true);
		sentList.setAdapter(sentAdapter);
		sentAdapter.setClickListener(itemListener);

		updateActionBar();
		updateDeleteEnabled();
		updateTabBadge();
	}

	/**
	 * Inbox rows come from the video table and sent rows from the movie table. The old list is
	 * cleared before it is dropped, so an adapter still holding it sees no rows until reloadLists
	 * attaches the new one.
	 */
	private void reloadItems(boolean inbox) {
		if (inbox) {
			if (inboxItems != null) {
				inboxItems.clear();
				inboxItems = null;
			}
			inboxItems = MovieShareDb.getInstance(context).getVideoList();
			updateTabBadge();
		} else {
			if (sentItems != null) {
				sentItems.clear();
				sentItems = null;
			}
			sentItems = MovieShareDb.getInstance(context).getMovieList();
		}
	}

	/**
	 * Posting defers the request until the handler next runs, so a caller inside a UI callback
	 * returns first.
	 */
	private void refreshInBackground() {
		handler.post(this::syncRemoteState);
	}

	/**
	 * The saved time lets startAutoRefresh compute the remaining delay after a pause.
	 */
	private void syncRemoteState() {
		ServerApi.getInstance(context, this).getImageStatusAndDowns(syncIds);
		PrefUtils.putLong(context, "share_pref", "history_refresh_time", TimeFormatter.currentTimeMillis());
	}

	/**
	 * Refreshes one sent row named by a broadcast. Values come from the folder table, the play
	 * count comes from the broadcast, and the height flag is reset to 0. When no row has that
	 * name, both lists reload and the timer restarts at once.
	 */
	private void updateSentItem(String data, int playCount) {
		boolean isExist = false;

		if (sentItems == null) {
			return;
		}

		for (MediaFile item : sentItems) {
			if (!data.equals(item.getName())) {
				continue;
			}

			MediaFile videoItem = MovieShareDb.getInstance(context).getFolderByPath(item.getName());

			item.setHeight(0);
			item.setWidth(videoItem.getWidth());
			item.setPlayCount(playCount);
			item.setTrackNumber(videoItem.getTrackNumber());
			item.setSkipCount(videoItem.getSkipCount());
			isExist = true;
			break;
		}

		if (!isExist) {
			handler.removeCallbacks(periodicRefresh);
			reloadLists();
			handler.post(periodicRefresh);
		}
	}

	/**
	 * Works like updateSentItem, but for both lists: the inbox row is refreshed from the video
	 * table and the sent row from the folder table. If the name is missing from either list, for
	 * example present only in the inbox, a full reload runs.
	 */
	private void updateInboxItem(String data, int playCount) {
		if (inboxItems == null || sentItems == null) {
			return;
		}

		boolean isExist1 = false;
		boolean isExist2 = false;

		for (MediaFile item : inboxItems) {
			if (!data.equals(item.getName())) {
				continue;
			}

			MediaFile videoItem = MovieShareDb.getInstance(context).getVideoByPath(item.getName());

			item.setHeight(0);
			item.setWidth(videoItem.getWidth());
			item.setPlayCount(playCount);
			item.setTrackNumber(videoItem.getTrackNumber());
			item.setSkipCount(videoItem.getSkipCount());
			isExist1 = true;
			break;
		}

		for (MediaFile item : sentItems) {
			if (!data.equals(item.getName())) {
				continue;
			}

			MediaFile videoItem = MovieShareDb.getInstance(context).getFolderByPath(item.getName());

			item.setHeight(0);
			item.setWidth(videoItem.getWidth());
			item.setPlayCount(playCount);
			item.setTrackNumber(videoItem.getTrackNumber());
			item.setSkipCount(videoItem.getSkipCount());
			isExist2 = true;
			break;
		}

		if (!isExist1 || !isExist2) {
			handler.removeCallbacks(periodicRefresh);
			reloadLists();
			handler.post(periodicRefresh);
		}
	}

	/**
	 * Runs on resume to copy playback progress back to the rows. onItemClicked holds the last
	 * opened item in the app helper. Each row with that name, in either list, takes the item's
	 * position when the item's watched count is 0 and the positions differ, and that row is
	 * redrawn.
	 */
	private void syncCurrentItem() {
		MediaFile currentItem = appData.getHelper().getFile();

		if (currentItem == null) {
			return;
		}

		if (TextUtils.isEmpty(currentItem.getName())) {
			return;
		}

		if (inboxItems != null && inboxItems.size() > 0) {
			int index = 0;
			for (MediaFile item : inboxItems) {
				if (item.getName().equals(currentItem.getName())) {
					boolean bModify = false;
					if (currentItem.getWatchedCount() == 0 && currentItem.getPosition() != item.getPosition()) {
						item.setPosition(currentItem.getPosition());
						item.setWatchedCount(0);
						bModify = true;
					}

					if (bModify) {
						notifyItemAt(false, index);
					}
				}

				index += 1;
			}
		}

		if (sentItems != null && sentItems.size() > 0) {
			int index = 0;
			for (MediaFile item : sentItems) {
				if (item.getName().equals(currentItem.getName())) {
					boolean bModify = false;
					if (currentItem.getWatchedCount() == 0 && currentItem.getPosition() != item.getPosition()) {
						item.setPosition(currentItem.getPosition());
						item.setWatchedCount(0);
						bModify = true;
					}

					if (bModify) {
						notifyItemAt(true, index);
					}
				}

				index += 1;
			}
		}
	}

	/**
	 * Parses a sync reply into MediaFile rows and merges them into the screen. Rows are separated
	 * by "\t\t" and fields by "\t". Fields 0, 3 to 7 and 9 are always read; rows longer than 10
	 * fields also carry field 10 as a "subtitle-rotation" pair and fields 11 to 17.
	 */
	private void parseAndAddItems(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		String[] contents = data.split("\t\t", -1);

		if (contents.length <= 0) {
			return;
		}

		ArrayList<MediaFile> result = new ArrayList<>();

		for (String item : contents) {
			String[] str = item.split("\t", -1);
			MediaFile videoItem = new MediaFile();

			// Parsing stops at the first bad field, but the row is still added with whatever was
			// set. For example, a non-number in field 3 leaves a row with only its name.
			try {
				videoItem.setName(str[0]);
				videoItem.setPlayCount(Integer.parseInt(str[3]));
				videoItem.setFileSize(Integer.parseInt(str[4]));
				videoItem.setDiscNumber(Integer.parseInt(str[5]));
				videoItem.setBitrate(Integer.parseInt(str[6]));
				videoItem.setPosition(Integer.parseInt(str[7]));
				videoItem.setAudioTrack(Integer.parseInt(str[9]));

				if (str.length > 10) {
					String[] tags = str[10].split("-");
					videoItem.setSubtitleTrack(Integer.parseInt(tags[0]));
					videoItem.setRotation(Integer.parseInt(tags[1]));
					videoItem.setAudioChannels(Integer.parseInt(str[11]));
					videoItem.setFrameRate(Integer.parseInt(str[12]));
					videoItem.setAccessedTime(Long.parseLong(str[13]));
					videoItem.setModifiedTime(Long.parseLong(str[14]));
					videoItem.setBitDepth(Integer.parseInt(str[15]));
					videoItem.setSampleRate(Integer.parseInt(str[16]));
					videoItem.setStartOffset(Integer.parseInt(str[17]));
				}
			} catch (Exception e) {

			}

			result.add(videoItem);
		}

		// Rows the server reports with accessed time 0 keep the local disc number and bitrate,
		// taken from the video table or else from the folder table. This happens before the
		// details are stored and merged.
		for (MediaFile item : result) {
			if (item.getAccessedTime() == 0) {
				MediaFile contentItem = MovieShareDb.getInstance(context).getVideoByPath(item.getName());
				if (contentItem != null) {
					item.setDiscNumber(contentItem.getDiscNumber());
					item.setBitrate(contentItem.getBitrate());
				} else {
					MediaFile fileItem = MovieShareDb.getInstance(context).getFolderByPath(item.getName());
					if (fileItem != null) {
						item.setDiscNumber(fileItem.getDiscNumber());
						item.setBitrate(fileItem.getBitrate());
					}
				}
			}

			MovieShareDb.getInstance(context).updateMediaDetails(item);

			// Copy the new information when watched history of content
			mergeItemState(item, 0);

			// Copy the new information when watched history of content
			mergeItemState(item, 1);
		}
	}

	/**
	 * Copies the server values in videoItem onto every row with the same name. Type 0 handles view
	 * counts: an inbox row's height flag becomes 1, and its database row viewed, when the server
	 * count is higher, and goes back to 0 when it is not. Type 1 copies the other counters. Only
	 * changes that set bModify redraw a row; the audio track is copied without one.
	 */
	private void mergeItemState(MediaFile videoItem, int type) {
		if (inboxItems != null) {
			int index = 0;
			for (MediaFile item : inboxItems) {
				if (item.getName().equals(videoItem.getName())) {
					boolean bModify = false;

					if (type == 0) {
						if (videoItem.getPlayCount() > item.getPlayCount() && item.getHeight() == 0) {
							item.setHeight(1);
							MovieShareDb.getInstance(context).updateVideoViewed(item, true);
							bModify = true;
						} else if (videoItem.getPlayCount() <= item.getPlayCount() && item.getHeight() == 1) {
							item.setHeight(0);
							MovieShareDb.getInstance(context).updateVideoViewed(item, false);
							bModify = true;
						} else if (videoItem.getPlayCount() == item.getPlayCount() && item.getHeight() == 0) {
							bModify = true;
						}

						if (item.getFileSize() != videoItem.getFileSize()) {
							item.setFileSize(videoItem.getFileSize());
							bModify = true;
						}
					} else {
						if (item.getDiscNumber() < videoItem.getDiscNumber()) {
							item.setDiscNumber(videoItem.getDiscNumber());
							bModify = true;
						}

						if (item.getBitrate() != videoItem.getBitrate()) {
							item.setBitrate(videoItem.getBitrate());
							bModify = true;
						}

						if (item.getAccessedTime() != videoItem.getAccessedTime()) {
							item.setAccessedTime(videoItem.getAccessedTime());
							bModify = true;
						}

						if (item.getModifiedTime() != videoItem.getModifiedTime()) {
							item.setModifiedTime(videoItem.getModifiedTime());
							bModify = true;
						}

						// The position itself is not copied; the gap is stored as the watched
						// count. For example, a local 5 and a server 8 give 3.
						if (item.getPosition() < videoItem.getPosition()) {
							item.setWatchedCount(videoItem.getPosition() - item.getPosition());
							bModify = true;
						}

						if (item.getFrameRate() != videoItem.getFrameRate()) {
							item.setFrameRate(videoItem.getFrameRate());
							bModify = true;
						}

						if (item.getBitDepth() != videoItem.getBitDepth()) {
							item.setBitDepth(videoItem.getBitDepth());
							bModify = true;
						}
					}

					if (item.getAudioTrack() != videoItem.getAudioTrack()) {
						item.setAudioTrack(videoItem.getAudioTrack());
					}

					if (bModify) {
						notifyItemAt(false, index);
					}
				}

				index += 1;
			}
		}

		// Sent rows take the height flag from the play count comparison on type 0. For both types
		// they take the disc number only when larger, plus the timestamps, subtitle track, bit
		// depth and start offset. They take the bitrate only on type 1.
		if (sentItems != null) {
			int index = 0;
			for (MediaFile item : sentItems) {
				if (item.getName().equals(videoItem.getName())) {
					boolean bModify = false;
					if (type == 0) {
						if (videoItem.getPlayCount() > item.getPlayCount()) {
							item.setHeight(1);
							bModify = true;
						} else if (videoItem.getPlayCount() <= item.getPlayCount()) {
							item.setHeight(0);
							bModify = true;
						} else if (videoItem.getPlayCount() == item.getPlayCount()) {
							bModify = true;
						}
					}

					if (item.getDiscNumber() < videoItem.getDiscNumber()) {
						item.setDiscNumber(videoItem.getDiscNumber());
						bModify = true;
					}

					if (item.getBitrate() != videoItem.getBitrate() && type == 1) {
						item.setBitrate(videoItem.getBitrate());
						bModify = true;
					}

					if (item.getModifiedTime() != videoItem.getModifiedTime()) {
						item.setModifiedTime(videoItem.getModifiedTime());
						bModify = true;
					}

					if (item.getAccessedTime() != videoItem.getAccessedTime()) {
						item.setAccessedTime(videoItem.getAccessedTime());
						bModify = true;
					}

					if (item.getPosition() < videoItem.getPosition()) {
						item.setWatchedCount(videoItem.getPosition() - item.getPosition());
						bModify = true;
					}

					if (item.getSubtitleTrack() != videoItem.getSubtitleTrack()) {
						item.setSubtitleTrack(videoItem.getSubtitleTrack());
						bModify = true;
					}

					if (item.getBitDepth() != videoItem.getBitDepth()) {
						item.setBitDepth(videoItem.getBitDepth());
						bModify = true;
					}

					if (item.getStartOffset() != videoItem.getStartOffset()) {
						item.setStartOffset(videoItem.getStartOffset());
						bModify = true;
					}

					if (item.getAudioTrack() != videoItem.getAudioTrack()) {
						item.setAudioTrack(videoItem.getAudioTrack());
					}

					if (bModify) {
						notifyItemAt(true, index);
					}
				}

				index += 1;
			}
		}
	}

	/**
	 * Used after rows were removed in place. The adapters still hold the same lists, so a redraw
	 * is enough and they are not rebuilt.
	 */
	private void reloadAndRefresh() {
		buildSyncIds();
		notifySelectedRow();
		updateActionBar();
	}

	/**
	 * Pushes selectionState to the visible page's adapter and redraws every row, so check marks
	 * appear or clear.
	 */
	private void notifySelectedRow() {
		if (showingSent) {
			sentAdapter.setSelectionMode(selectionState);
			sentAdapter.notifyDataSetChanged();
		} else {
			inboxAdapter.setSelectionMode(selectionState);
			inboxAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * moveType 3 is a sent row and 2 an inbox row. The menu choice comes back through
	 * onItemMenuAction with the same item.
	 */
	final void showItemMenu(int moveType, MediaFile item, int x, int y) {
		if (item == null) {
			return;
		}

		showItemPopup(moveType, item, x, y, (position, text) -> onItemMenuAction(moveType, item, position, text));
	}

	/**
	 * Copies only the top-level files of src into an existing dest folder, reporting progress
	 * after each file; subfolders are skipped. Returns false when either is not a folder or src
	 * cannot be listed. On cancel it reports completion, deletes dest and returns false.
	 */
	private boolean copyFiles(AsyncTask task, File src, File dest, CopyProgressListener listener) throws IOException {
		if (src.isDirectory() && dest.exists() && dest.isDirectory()) {
			File[] files = src.listFiles();

			if (files == null) {
				return false;
			}

			for (int index = 0; index < files.length; index++) {
				if (task.isCancelled()) {
					listener.onComplete();
					if (dest.exists()) {
						FileManager.getInstance(context).deleteRecursively(dest);
					}
					return false;
				}

				if (files[index].isFile()) {
					File destFile = new File(dest.getPath() + "/" + files[index].getName());
					FileManager.copyFile(files[index], destFile);
					// Percent of files done, truncated: file 3 of 8 gives 300 / 8 = 37.5, so 37.
					int percent = (int) (((float) ((index + 1) * 100) / (float) files.length));
					listener.onProgress(index + 1, files.length, percent);
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Saves the files in the row's "po" folder to a destination named by its album value. If there
	 * is no such folder, there is nothing to do.
	 */
	private void copyPackFiles(AsyncTask task, MediaFile item, CopyProgressListener listener) {
		String dstPath = item.getAlbum();
		File srcDir = new File(item.getArtist(), "po");

		if (!srcDir.exists()) {
			return;
		}

		try {
			// On API 30 and later, each file goes to the gallery through saveToGallery under a
			// relative path. Below that, files are copied into a new unique folder and announced
			// to the media scanner.
			if (Build.VERSION.SDK_INT >= 30) {
				String relative = File.separator + dstPath;
				if (srcDir.isDirectory()) {
					File[] files = srcDir.listFiles();
					if (files != null) {
						for (int index = 0; index < files.length; index++) {
							File file = files[index];
							if (file.isFile()) {
								String filePath = file.getAbsolutePath();
								String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
								// The favorite flag is the second '_'-separated part of the name
								// before its first '.'. For example, "img_1_x.jpg" gives
								// "img_1_x", then "1", so like is true.
								String removeStr = fileName.substring(0, fileName.indexOf("."));
								String favoriteStr = removeStr.split("_")[1];
								boolean like = "1".equals(favoriteStr);
								try {
									FileManager.getInstance(context).saveToGallery(new FileInputStream(file), fileName, relative, like);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Progress counts every entry in the folder, including ones that are
							// not files.
							int percent = (int) (((float) ((index + 1) * 100) / (float) files.length));

							listener.onProgress(index + 1, files.length, percent);
						}
					}
				}
			} else {
				String dstDir = FileManager.getInstance(context).createUniqueFolder(dstPath, 0);
				File destDir = new File(dstDir);
				if (!destDir.exists()) {
					destDir.mkdir();
				}

				if (copyFiles(task, srcDir, destDir, listener)) {
					File[] files = destDir.listFiles();

					for (File file : files) {
						if (file.isFile()) {
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Copy errors hide the panel here; the task's onPostExecute still reports completion
			// afterwards.
			listener.onFailed();
		}
	}

	/**
	 * Moves stored paths onto the second storage volume when one exists. It builds the
	 * ".movie_share" roots on internal and secondary storage, then takes the parent folder of the
	 * first inbox or sent row whose path lies under neither root; a sent match wins over an inbox
	 * one. That prefix is rewritten to the secondary root through the three oldPathToNewPath
	 * calls. One old folder is handled per call.
	 */
	private void migrateHistoryFolder() {
		if (!FileManager.getInstance(context).hasSecondaryStorage()) {
			return;
		}

		String internalRoot;
		if (Build.VERSION.SDK_INT >= 30) {
			internalRoot = FileManager.getInstance(context).getOrCreateDir(context.getExternalFilesDir(null), ".movie_share").getAbsolutePath();
		} else {
			internalRoot = FileManager.getInstance(context).getOrCreateDir(Environment.getExternalStorageDirectory(), ".movie_share").getAbsolutePath();
		}

		String externalRoot = "";
		File[] storages = context.getExternalFilesDirs(null);
		if (storages.length > 1 && storages[1] != null) {
			externalRoot = FileManager.getInstance(context).getOrCreateDir(storages[1], ".movie_share").getAbsolutePath();
		}

		boolean bOld = false;
		String oldPath = "";

		ArrayList<String> ret = new ArrayList<>();

		ArrayList<MediaFile> items = MovieShareDb.getInstance(context).getVideoList();

		for (int index = 0; index < items.size(); index++) {
			if (items.get(index).getArtist().contains(internalRoot) || items.get(index).getArtist().contains(externalRoot)) {
				continue;
			}

			oldPath = items.get(index).getArtist();
			oldPath = new File(oldPath).getParent();
			bOld = true;
			break;
		}

		ArrayList<MediaFile> result = new ArrayList<>();

		result = MovieShareDb.getInstance(context).getMovieList();

		for (int index = 0; index < result.size(); index++) {
			if (result.get(index).getArtist().contains(internalRoot) || result.get(index).getArtist().contains(externalRoot)) {
				continue;
			}

			oldPath = result.get(index).getArtist();
			oldPath = new File(oldPath).getParent();
			bOld = true;
			break;
		}

		if (bOld == true) {
			MovieShareDb.getInstance(context).oldPathToNewPath(oldPath, externalRoot);
			MovieShareDb.getInstance(context).oldPathToNewPathFolder(oldPath, externalRoot);
			MovieShareDb.getInstance(context).oldPathToNewPathComment(oldPath, externalRoot);
		}
	}

	/**
	 * Applies the server's reply to a remote delete. The reply splits on "\t\t\t"; part 2 lists
	 * ids and part 3 their states, both split on "\t\t" and matched by index. Each id with state 0
	 * removes matching sent rows: a grouped row when its container contains the id, any other row
	 * when its name equals it. Example: ids "a\t\tb" with states "0\t\t1" remove only a. Lists of
	 * different lengths change nothing.
	 */
	private void handleDeleteUploads(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		String[] result = data.split("\t\t\t", -1);

		if (result.length < 4) {
			return;
		}

		String ids = result[2];
		String states = result[3];

		if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(states)) {
			return;
		}

		String[] contents = ids.split("\t\t", -1);
		String[] nodes = states.split("\t\t", -1);

		if (contents.length != nodes.length) {
			return;
		}

		ArrayList<MediaFile> sentItemsCopy = new ArrayList<>(sentItems);

		for (int index = 0; index < contents.length; index++) {
			String videoPath = contents[index];
			int state = Integer.parseInt(nodes[index]);
			if (state == 0) {
				for (MediaFile item : sentItemsCopy) {
					if (item.getLengthSeconds() == 0 && !TextUtils.isEmpty(item.getContainer())) {
						if (item.getContainer().contains(videoPath)) {
							deleteItemFiles(item);
							sentItems.remove(item);
							selectedIds.remove(item.getName());
						}
					} else {
						if (item.getName().equals(videoPath)) {
							deleteItemFiles(item);
							sentItems.remove(item);
							selectedIds.remove(item.getName());
						}
					}
				}
			}
		}

		// reloadAndRefresh rather than reloadLists, since the rows were removed from the live
		// lists the adapters already show.
		handler.post(this::reloadAndRefresh);
	}

	/**
	 * Deletes the rows the status reply flags. Part 2 holds rows split on "\t\t", each split on
	 * "\t". Field 8 is the state: 1 deletes the inbox row, 2 the sent row, 3 both, and 0 or any
	 * other value keeps it. Rows with fewer than 9 fields are skipped.
	 */
	private void handleStatusUpdate(String data) {
		String[] result = data.split("\t\t\t", -1);

		if (result.length < 5) {
			return;
		}

		String[] contents = result[2].split("\t\t", -1);

		if (contents.length <= 0 || TextUtils.isEmpty(contents[0])) {
			return;
		}

		ArrayList<String> inboxIds = new ArrayList<>();
		ArrayList<String> sentIds = new ArrayList<>();

		for (String item : contents) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}

			String[] str = item.split("\t", -1);

			if (str.length < 9) {
				continue;
			}

			int state = Integer.parseInt(str[8]);

			switch (state) {
				case 0:
					break;

				case 1:
					inboxIds.add(str[0]);
					break;

				case 2:
					sentIds.add(str[0]);
					break;

				case 3:
					inboxIds.add(str[0]);
					sentIds.add(str[0]);
					break;

				default:
					break;
			}
		}

		// Folder paths are looked up in fresh database lists rather than the on-screen ones. These
		// lists are read before the deletes below remove those rows.
		ArrayList<MediaFile> sentItemsCopy = new ArrayList<>(MovieShareDb.getInstance(context).getMovieList());
		ArrayList<MediaFile> inboxItemsCopy = new ArrayList<>(MovieShareDb.getInstance(context).getVideoList());

		if (sentIds.size() > 0) {
			MovieShareDb.getInstance(context).deleteMovies(sentIds);
			for (String id : sentIds) {
				MediaFile folderInfo = null;
				for (MediaFile item : sentItemsCopy) {
					if (id.equals(item.getName())) {
						folderInfo = item;
						break;
					}
				}
				if (folderInfo != null) {
					try {
						FileManager.getInstance(context).deleteRecursively(new File(folderInfo.getArtist()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (inboxIds.size() > 0) {
			MovieShareDb.getInstance(context).deleteVideos(inboxIds);
			for (String id : inboxIds) {
				MediaFile videoInfo = null;
				for (MediaFile item : inboxItemsCopy) {
					if (id.equals(item.getName())) {
						videoInfo = item;
						break;
					}
				}
				if (videoInfo != null) {
					try {
						FileManager.getInstance(context).deleteRecursively(new File(videoInfo.getArtist()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		handler.post(this::reloadLists);
	}

	/**
	 * Joins the names of rows with accessed time above 0, inbox first, each name once; rows never
	 * synced are left out. Example: inbox names x and y (y unsynced) plus sent name x give "x". An
	 * error, such as a list still null, keeps whatever was built so far.
	 */
	private void buildSyncIds() {
		syncIds = "";

		try {
			for (MediaFile item : inboxItems) {
				if (item.getAccessedTime() <= 0) {
					continue;
				}

				String fileId = item.getName();
				if (syncIds.contains(fileId)) {
					continue;
				}

				if (!TextUtils.isEmpty(syncIds)) {
					syncIds += "\t\t";
				}

				syncIds += fileId;
			}

			for (MediaFile item : sentItems) {
				if (item.getAccessedTime() <= 0) {
					continue;
				}

				String fileId = item.getName();
				if (syncIds.contains(fileId)) {
					continue;
				}

				if (!TextUtils.isEmpty(syncIds)) {
					syncIds += "\t\t";
				}

				syncIds += fileId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In selection mode a tap toggles the row. Its end offset holds the picked flag (1 picked, 0
	 * not), and any tap drops an all-selected state back to 0. Outside selection, the row is
	 * stored for syncCurrentItem, a new inbox row (score 1, width 0) is marked seen, and then its
	 * media list opens.
	 */
	final void onItemClicked(View view, ImageView selectCheck, int position) {
		MediaFile videoItem = getItemAt(position);
		if (videoItem == null) {
			return;
		}

		if (selectionState == 0 || selectionState == 1) {
			selectionState = 0;

			if (videoItem.getEndOffset() == 1) {
				selectedIds.remove(videoItem.getName());
				videoItem.setEndOffset(0);
				selectCheck.setImageResource(R.drawable.uncheck_mark);
				view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			} else {
				selectedIds.add(videoItem.getName());
				videoItem.setEndOffset(1);
				selectCheck.setImageResource(R.drawable.check_mark_red);
				view.setBackgroundColor(ContextCompat.getColor(context, R.color.list_selector_color));
			}

			updateDeleteEnabled();
		} else {
			appData.getHelper().setFile(videoItem);

			if (videoItem.getScore() == 1 && videoItem.getWidth() == 0) {
				MovieShareDb.getInstance(context).markVideoSeen(videoItem.getName());
				videoItem.setWidth(1);
				notifyItemAt(false, position);
				updateTabBadge();
			}

			openMediaList(videoItem);
		}
	}

	/**
	 * isUpload picks the sent adapter. The position indexes the list that adapter holds.
	 */
	private void notifyItemAt(boolean isUpload, int position) {
		if (isUpload) {
			sentAdapter.notifyItemChanged(position);
		} else {
			inboxAdapter.notifyItemChanged(position);
		}
	}

	/**
	 * The badge count for tab 2 is the inbox rows not yet seen (width 0) or flagged by
	 * mergeItemState (height 1).
	 */
	private void updateTabBadge() {
		int unviewedCount = 0;

		if (inboxItems != null && inboxItems.size() > 0) {
			for (MediaFile item : inboxItems) {
				if (item.getWidth() == 0 || item.getHeight() == 1) {
					unviewedCount++;
				}
			}
		}

		appData.getMainActivity().updateBadge(2, unviewedCount);
	}

	/**
	 * Needs the options menu, so it does nothing before onCreateOptionsMenu. It clears the picked
	 * flags only on the visible page, then redraws and lets updateActionBar set the icons for an
	 * empty page.
	 */
	private void exitSelectionMode() {
		if (optionsMenu == null) {
			return;
		}

		optionsMenu.findItem(R.id.cancel_action).setVisible(false);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_sort);
		optionsMenu.findItem(R.id.delete_action).setEnabled(true);

		selectionState = -1;
		selectedIds.clear();

		if (showingSent) {
			for (MediaFile item : sentItems) {
				item.setEndOffset(0);
			}
		} else {
			for (MediaFile item : inboxItems) {
				item.setEndOffset(0);
			}
		}

		notifySelectedRow();
		updateActionBar();
	}

	/**
	 * Starts an empty selection. Delete stays disabled until updateDeleteEnabled sees a picked
	 * row.
	 */
	private void enterSelectionMode() {
		if (optionsMenu == null) {
			return;
		}

		optionsMenu.findItem(R.id.cancel_action).setVisible(true);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_checkall);
		optionsMenu.findItem(R.id.delete_action).setEnabled(false);

		selectionState = 0;
		selectedIds.clear();

		if (showingSent) {
			for (MediaFile item : sentItems) {
				item.setEndOffset(0);
			}
		} else {
			for (MediaFile item : inboxItems) {
				item.setEndOffset(0);
			}
		}

		notifySelectedRow();
	}

	/**
	 * Toggles between two states. The first tap picks every row on the page the pager shows; a
	 * second tap while all are picked returns to an empty selection.
	 */
	private void selectAll() {
		if (selectionState == 1) {
			enterSelectionMode();
			return;
		}

		optionsMenu.findItem(R.id.delete_action).setEnabled(true);

		int currentTab = binding.vpHistory.getCurrentItem();

		selectedIds.clear();

		if (currentTab == 0) {
			for (MediaFile item : inboxItems) {
				selectedIds.add(item.getName());
				item.setEndOffset(1);
			}
		} else {
			for (MediaFile item : sentItems) {
				selectedIds.add(item.getName());
				item.setEndOffset(1);
			}
		}

		selectionState = 1;

		notifySelectedRow();
	}

	private void animateTabIcons(int position) {
		Animation zoomIn = AnimationUtils.loadAnimation(context, R.anim.history_btn_zoom_in);
		Animation zoomOut = AnimationUtils.loadAnimation(context, R.anim.history_btn_zoom_out);

		if (position == 0) {
			inboxButton.startAnimation(zoomOut);
			sentButton.startAnimation(zoomIn);
			inboxButton.setImageDrawable(ResourcesCompat.getDrawable(resources(), R.drawable.ic_history_down_highlight, null));
			sentButton.setImageDrawable(ResourcesCompat.getDrawable(resources(), R.drawable.ic_history_up, null));
		} else {
			sentButton.startAnimation(zoomOut);
			inboxButton.startAnimation(zoomIn);
			sentButton.setImageDrawable(ResourcesCompat.getDrawable(resources(), R.drawable.ic_history_up_highlight, null));
			inboxButton.setImageDrawable(ResourcesCompat.getDrawable(resources(), R.drawable.ic_history_down, null));
		}
	}

	/**
	 * Anchors the sort popup one navigation-bar height from the left edge of the root view and one
	 * from the top.
	 */
	private void showSortMenu() {
		Rect header = new Rect();
		rootView.getGlobalVisibleRect(header);

		showSortPopup(header.left + resources().getDimensionPixelSize(R.dimen.navigation_bar_height),
			resources().getDimensionPixelSize(R.dimen.navigation_bar_height), (position, tag) -> applySortOption(position, tag));
	}

	private void showSortPopup(int x, int y, AnchorMenuDialog.MenuItemListener listener) {
		try {
			if (sortPopup != null && sortPopup.isShowing()) {
				return;
			}

			int[] dim = BitmapUtils.getScreenSize(context);

			// Opens downward when the anchor is in the top half of the screen.
			boolean isTopDirection = (y < dim[1] / 2);

			sortPopup = new AnchorMenuDialog(context, R.style.MainTheme_Dialog, 8, x, isTopDirection, false, listener);
			sortPopup.setCancelable(true);
			sortPopup.setCanceledOnTouchOutside(true);

			Window dialogWindow = sortPopup.getWindow();

			if (dialogWindow == null) {
				return;
			}

			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.windowAnimations = R.style.MainTheme_Dialog_AnchorDialog_Left;
			params.x = 10;
			params.y = y;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialogWindow.setAttributes(params);

			sortPopup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissSortPopup() {
		if (sortPopup != null) {
			sortPopup.dismiss();
			sortPopup = null;
		}
	}

	/**
	 * The chosen position is stored as the history sort (default 1). The lists reload only when
	 * the value changed.
	 */
	private void applySortOption(int position, String tag) {
		dismissSortPopup();

		int preSort = PrefUtils.getInt(context, "share_pref", "key_history_sort", 1);
		if (preSort != position) {
			PrefUtils.putInt(context, "share_pref", "key_history_sort", position);
			reloadLists();
		}
	}

	/**
	 * Switches without a smooth scroll; the pager callbacks then update showingSent and the icons.
	 */
	private void showInboxTab() {
		if (!showingSent) {
			return;
		}

		binding.vpHistory.setCurrentItem(0, false);
	}

	private void showSentTab() {
		if (showingSent) {
			return;
		}

		binding.vpHistory.setCurrentItem(1, false);
	}

	private void showItemPopup(int moveType, MediaFile item, int x, int y, AnchorMenuDialog.MenuItemListener listener) {
		try {
			if (itemPopup != null && itemPopup.isShowing()) {
				return;
			}
			int[] dim = BitmapUtils.getScreenSize(context);

			// The anchor x is measured from the right screen edge, plus 15.
			itemPopup = new AnchorMenuDialog(context, R.style.MainTheme_Dialog, moveType, item, dim[0] - x + 15, y < dim[1] / 2, true, listener);
			itemPopup.setCancelable(true);
			itemPopup.setCanceledOnTouchOutside(true);

			Window dialogWindow = itemPopup.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			dialogWindow.getAttributes().windowAnimations = R.style.MainTheme_Dialog_AnchorDialog_Right;

			params.x = 10;

			// Top-half taps anchor the popup's top just above the tap. Bottom-half taps anchor its
			// bottom, measured up from the screen bottom. Example: a screen height of 2000 and a
			// tap at 1500 give y = 500 minus the margin, with bottom gravity.
			if (y < dim[1] / 2) {
				params.y = y - resources().getDimensionPixelSize(R.dimen.margin_20);
				params.gravity = Gravity.RIGHT | Gravity.TOP;
			} else {
				params.y = dim[1] - y - resources().getDimensionPixelSize(R.dimen.margin_20);
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			}
			params.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWindow.setAttributes(params);

			itemPopup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissItemPopup() {
		if (itemPopup != null) {
			itemPopup.dismiss();
			itemPopup = null;
		}
	}

	/**
	 * Debounces replies. Each call cancels the pending task and reschedules it one second later,
	 * so a burst processes only the last reply.
	 */
	private void onSharedContentChanged(String passwordStatus) {
		this.passwordStatus = passwordStatus;
		handler.removeCallbacks(passwordChangeTask);
		handler.postDelayed(passwordChangeTask, 1000);
	}

	/**
	 * Needs at least five "\t\t\t" parts; part 2 holds the rows that parseAndAddItems reads.
	 */
	private void handleSharedItems(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		String[] result = data.split("\t\t\t", -1);

		if (result.length < 5) {
			return;
		}

		String item = result[2];

		parseAndAddItems(item);
	}

	/**
	 * Reads from the visible page's list. It returns null for a bad index or a missing list, which
	 * callers treat as no row.
	 */
	private MediaFile getItemAt(int index) {
		if (showingSent) {
			if (sentItems != null && index >= 0 && index < sentItems.size()) {
				return sentItems.get(index);
			}
		} else {
			if (inboxItems != null && index >= 0 && index < inboxItems.size()) {
				return inboxItems.get(index);
			}
		}

		return null;
	}

	private void openDetail(MediaFile videoInfo) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("history_info", videoInfo);
		startActivity(intent);
	}

	private void openMediaList(MediaFile videoInfo) {
		Intent intent = new Intent(context, MediaListActivity.class);
		intent.putExtra("history_info", videoInfo);
		intent.putExtra("folder_list_from", 4114);
		startActivity(intent);
	}

	private void shareWithFriends(MediaFile videoInfo) {
		FileManager.getInstance(context).shareContent(getHostActivity(), videoInfo.getAlbum(), videoInfo.resolveFilePath());
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		setupHeaderNav();
	}

	/**
	 * Acts only when MainActivity shows tab 2, so other tabs keep their own toolbar.
	 */
	private void setupHeaderNav() {
		if (((MainActivity) activity).getTabIndex() != 2) {
			return;
		}

		titleView.setVisibility(View.GONE);
		navView.setVisibility(View.VISIBLE);

		toolbar.setNavigationIcon(R.drawable.ic_toolbar_sort);
		toolbar.setNavigationOnClickListener((view) -> onToolbarNavClick(view));
	}

	/**
	 * Order matters. The helper is reset before anything reads it, and the pager must exist before
	 * reloadLists uses its lists and placeholders. Migration runs before the reload so rows carry
	 * rewritten paths, and the first sync is posted last.
	 */
	private void setupScreen() {
		appData.setHelper(new Movie());

		initToolbar();
		bindHeaderButtons();
		registerHistoryReceiver();

		setupPager();

		bindCopyViews();

		migrateHistoryFolder();
		reloadLists();
		refreshInBackground();
	}

	/**
	 * Registered on the host activity and removed in onDestroy.
	 */
	private void registerHistoryReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}

				switch (action) {
					// "inbox" with a name updates that row using an int version. "sent" reloads.
					// Any other value reads the version as a string to update a sent row. Each
					// path without a name reloads and restarts the timer.
					case "quadedex.apps.movieshareplus.history.refresh":
						Bundle b = intent.getExtras();
						String refresh = b != null ? b.getString("refresh_history") : "";
						if ("inbox".equals(refresh)) {
							String str = b.getString("update_history");
							int version = b.getInt("update_history_version");

							if (!TextUtils.isEmpty(str)) {
								updateInboxItem(str, version);
							} else {
								handler.removeCallbacks(periodicRefresh);
								reloadLists();
								handler.post(periodicRefresh);
							}
						} else if ("sent".equals(refresh)) {
							// While paused the timer must stay off, so a one-off sync is posted
							// instead of restarting the chain.
							if (paused) {
								reloadLists();
								refreshInBackground();
							} else {
								handler.removeCallbacks(periodicRefresh);
								reloadLists();
								handler.post(periodicRefresh);
							}
						} else {
							String str = b != null ? b.getString("update_history") : "";
							String version = b != null ? b.getString("update_history_version") : "";

							if (!TextUtils.isEmpty(str) && version != null) {
								updateSentItem(str, Integer.parseInt(version));
							} else {
								handler.removeCallbacks(periodicRefresh);
								reloadLists();
								handler.post(periodicRefresh);
							}
						}
						updateTabBadge();
						break;

					case "quadedex.apps.movieshareplus.did.change.password.status":
						String passwordStatus = intent.getStringExtra("param_string");
						onSharedContentChanged(passwordStatus);
						break;

					case "quadedex.apps.movieshareplus.new.device.register":
						notifySelectedRow();
						break;

					default:
						break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("quadedex.apps.movieshareplus.history.refresh");
		filter.addAction("quadedex.apps.movieshareplus.did.change.password.status");
		filter.addAction("quadedex.apps.movieshareplus.new.device.register");
		filter.addAction("quadedex.apps.movieshareplus.navigationbar.background.color.changed");
		filter.addAction("quadedex.apps.movieshareplus.navigationbar.foreground.color.changed");

		// API 33 and later need an export flag; older versions limit senders through the app's
		// permission.
		if (Build.VERSION.SDK_INT >= 33) {
			getHostActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getHostActivity().registerReceiver(receiver, filter, MovieShareApplication.RECEIVER_PERMISSION, null);
		}
	}

	private void bindCopyViews() {
		copyProgressLayout = rootView.findViewById(R.id.l_lyt_filecopy);
		copyProgressLayout.setVisibility(View.GONE);

		copyPasswordText = rootView.findViewById(R.id.tv_filecopy_password);
		copyCountText = rootView.findViewById(R.id.tv_filecopy_filecount);
		copyInfoText = rootView.findViewById(R.id.tv_filecopy_info);

		rootView.findViewById(R.id.tv_filecopy_close).setOnClickListener((view) -> cancelCopy(view));

		copyProgress = rootView.findViewById(R.id.ap_copy_progress);
		copyProgress.setSuffixText("%");
		copyProgress.setBottomText("");
	}

	/**
	 * Calls instantiateItem directly to get the two page views and find their lists and
	 * placeholders before the pager lays out. The adapter hands out the same view objects later.
	 */
	private void setupPager() {
		HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter();
		binding.vpHistory.setAdapter(pagerAdapter);

		View view1 = (View) pagerAdapter.instantiateItem(binding.vpHistory, 0);
		inboxList = view1.findViewById(R.id.rv_inbox);
		inboxList.setLayoutManager(new LinearLayoutManager(context));
		inboxList.setItemAnimator(new DefaultItemAnimator());

		View view2 = (View) pagerAdapter.instantiateItem(binding.vpHistory, 1);
		sentList = view2.findViewById(R.id.rv_sent);
		sentList.setLayoutManager(new LinearLayoutManager(context));
		sentList.setItemAnimator(new DefaultItemAnimator());

		inboxPlaceholder = view1.findViewById(R.id.llyt_inbox_placeholder);
		sentPlaceholder = view2.findViewById(R.id.llyt_sent_placeholder);

		binding.vpHistory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				boolean isSent = position != 0;
				// Leaving a page ends selection, since selectedIds and the row flags belong to the
				// page being left.
				if (selectionState != -1 && showingSent != isSent) {
					exitSelectionMode();
				} else {
					updateActionBar();
				}
				showingSent = isSent;

				animateTabIcons(showingSent ? 1 : 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		animateTabIcons(0);
	}

	private void bindHeaderButtons() {
		inboxButton = toolbar.findViewById(R.id.btn_header_inbox);
		inboxButton.setOnClickListener((view) -> onInboxButtonClick(view));

		sentButton = toolbar.findViewById(R.id.btn_header_sent);
		sentButton.setOnClickListener((view) -> onSentButtonClick(view));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (((MainActivity) activity).getTabIndex() != 2) {
			return;
		}

		// Kept for the selection and delete-enable helpers; several of them skip their menu work
		// while it is null.
		optionsMenu = menu;
		inflater.inflate(R.menu.trash_menu, menu);
		menu.findItem(R.id.cancel_action).setVisible(false);
		updateActionBar();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = HistoryBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	/**
	 * Stops the timer and detaches the adapters before the views go away. Unregistering is wrapped
	 * because it throws when the receiver is not registered.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(periodicRefresh);

		inboxList.setAdapter(null);
		sentList.setAdapter(null);

		try {
			if (receiver != null) {
				getHostActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The first tap enters selection; a later tap deletes what was picked.
		if (item.getItemId() == R.id.delete_action) {
			if (selectionState == -1) {
				enterSelectionMode();
			} else {
				confirmDelete();
			}
		} else if (item.getItemId() == R.id.cancel_action) {
			exitSelectionMode();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAutoRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		setupHeaderNav();
		startAutoRefresh();
		syncCurrentItem();
		updateTabBadge();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupScreen();
	}

	@Override
	public boolean handleBackPress() {
		// Back leaves selection mode first and is consumed; otherwise the host handles it.
		if (selectionState != -1) {
			exitSelectionMode();
			return true;
		}
		return false;
	}

	/**
	 * Holds two fixed views built once: index 0 is the download tab (inbox) and 1 is the upload
	 * tab (sent). An out-of-range position falls back to page 0.
	 */
	private class HistoryPagerAdapter extends PagerAdapter {

		private final List<View> pageViews = new ArrayList<>();

		public HistoryPagerAdapter() {
			LayoutInflater inflater = LayoutInflater.from(context);
			View downLayout = inflater.inflate(R.layout.layout_downloadtab, null);
			View upLayout = inflater.inflate(R.layout.layout_uploadtab, null);

			pageViews.add(downLayout);
			pageViews.add(upLayout);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (pageViews != null && pageViews.size() != 0 && position < pageViews.size())
				container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (pageViews == null || pageViews.size() == 0) {
				return null;
			}

			View view;
			if (position >= pageViews.size()) {
				view = pageViews.get(0);
			} else {
				view = pageViews.get(position);
			}

			container.addView(view);
			return view;
		}

		/**
		 * Runs on pager updates and repeats onPageSelected's rule, so showingSent also follows the
		 * page on first layout.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			boolean isSent = position != 0;

			if (selectionState != -1 && showingSent != isSent) {
				exitSelectionMode();
			} else {
				updateActionBar();
			}
			showingSent = isSent;
		}
	}

	@Override
	public void onMessage(String type, String result) {
		// Any reply closes the progress dialog opened by deleteSelectedRemote.
		activity.dismissProgressDialog();

		if ("IMG_STATUS_AND_DOWNS".equals(type)) {
			handleStatusUpdate(result);
			// The same reply carries the rows' new state: revision, follow, chat and downloads.
			onSharedContentChanged(result);
		} else if ("DEL_UPLOAD_PACK_ARRAY".equals(type)) {
			handleDeleteUploads(result);
		}
	}

	@Override
	public void onError(String type, String message) {
		// Only the dialog closes; the lists stay as they were before the request.
		activity.dismissProgressDialog();
	}

	@Override
	public void handleStatusCode(int code) {

	}

	/**
	 * Runs copyPackFiles on a worker thread. onStart fires before it, and onComplete fires after
	 * it or on cancel.
	 */
	private class CopyTask extends AsyncTask<String, String, String> {
		private final MediaFile item;

		private final CopyProgressListener listener;

		CopyTask(MediaFile item, CopyProgressListener listener) {
			this.item = item;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			copyPackFiles(this, item, listener);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			if (listener != null) {
				listener.onComplete();
			}
			super.onPostExecute(s);
		}

		@Override
		protected void onCancelled() {
			if (listener != null) {
				listener.onComplete();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onStart();
			}
		}
	}

	private void startSavePhotos(MediaFile item) {
		if (copyTask != null) {
			copyTask = null;
		}

		// The listener may be called from the worker, so each callback hops to the UI thread
		// before touching views.
		copyTask = new CopyTask(item, new CopyProgressListener() {

			@Override
			public void onProgress(int n, int max, int progress) {
				getHostActivity().runOnUiThread(() -> updateProgress(n, max, progress));
			}

			@Override
			public void onStart() {
				getHostActivity().runOnUiThread(() -> showProgress(item));
			}

			@Override
			public void onFailed() {
				getHostActivity().runOnUiThread(() -> hideProgress());
			}

			@Override
			public void onComplete() {
				getHostActivity().runOnUiThread(() -> showSaved());
			}

			private void updateProgress(int n, int max, int progress) {
				copyCountText.setText(n + "/" + max);
				copyProgress.setProgress(progress);
			}

			private void showProgress(MediaFile info) {
				copyProgressLayout.setVisibility(View.VISIBLE);
				copyPasswordText.setText(info.getAlbum());
				// The summary is built from the row's skip count and track number.
				copyInfoText.setText(BitmapUtils.buildMediaSummary(context, info.getSkipCount(), info.getTrackNumber(), 0L));
			}

			private void hideProgress() {
				copyProgressLayout.setVisibility(View.GONE);
			}

			private void showSaved() {
				copyProgressLayout.setVisibility(View.GONE);
				BitmapUtils.showSnackbar(context, str(R.string.message_saved), -1, rootView);
			}
		});
		FileManager.getInstance(context).executeAsync(copyTask, null, null);
	}
}
