/*
 * Drives a chapter-selection list for one manga. It reads a RequestWrapper from the arguments or
 * from saved state, builds a fresh SelectChaptersAdapter on each resume, and fills it from a
 * chapter query combined with the URLs of that manga's recent chapters. The rows checked in the
 * ChapterSelectionMapper are turned into RecentChapter records and sent to DatabaseService in one
 * intent. A restored list position waits in a field until a load finishes, and is then handed back
 * to the mapper once.
 */
package com.elranex.mangacoy.presenters;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import com.elranex.mangacoy.download.databases.DatabaseService;
import com.elranex.mangacoy.download.factories.ModelFactory;
import com.elranex.mangacoy.download.services.DatabaseQueries;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.presenters.mappers.ChapterSelectionMapper;
import com.elranex.mangacoy.ui.DetailView;
import com.elranex.mangacoy.ui.adapters.SelectChaptersAdapter;
import com.elranex.mangacoy.ui.dialogs.MarkChaptersDialog;
import com.elranex.mangacoy.wrappers.ExcludedUrlCursor;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import d.b_2;
import d.c_2;
import d.g_2;
import d.d.o;
import d.d.p;

import java.util.ArrayList;
import java.util.List;

public class ChapterListPresenter implements BasePresenter {

	public static final String TAG = ChapterListPresenter.class.getSimpleName();

	/**
	 * Each key is prefixed with the simple class name, giving
	 * "ChapterListPresenter:RequestParcelableKey", so it differs from
	 * DownloadedChaptersPresenter's keys of the same shape.
	 */
	private static final String REQUEST_KEY = TAG + ":RequestParcelableKey";
	private static final String POSITION_KEY = TAG + ":PositionParcelableKey";

	private RequestWrapper request;

	private DetailView view;
	private ChapterSelectionMapper model;

	private Parcelable position;
	private SelectChaptersAdapter adapter;
	/**
	 * Handle of the current load. loadChapters and onDestroyView call b() on it and null it before
	 * anything else, so the field only ever holds the latest chain's handle.
	 */
	private g_2 subscription;

	public ChapterListPresenter(DetailView view, ChapterSelectionMapper model) {
		this.view = view;
		this.model = model;
	}

	@Override
	public void readArguments(Bundle args) {
		// The key is removed after reading, so a second call with the same Bundle leaves request
		// as it already is.
		if (args != null &&
				args.containsKey(MarkChaptersDialog.REQUEST_ARGUMENT_KEY)) {
			request = args.getParcelable(MarkChaptersDialog.REQUEST_ARGUMENT_KEY);
			args.remove(MarkChaptersDialog.REQUEST_ARGUMENT_KEY);
		}
	}

	@Override
	public void onCreate() {
		view.initializeViews();
	}

	@Override
	public void onResume() {
		// The old adapter is given a null cursor before it is dropped. The new adapter is
		// registered with the mapper before loadChapters runs, so the result handler's null check
		// finds it.
		releaseAdapter();
		adapter = new SelectChaptersAdapter(view.getContext());
		model.registerAdapter(adapter);

		loadChapters();
	}

	@Override
	public void onPause() {
		view.closeDetail();
	}

	@Override
	public void onSaveState(Bundle outBundle) {
		if (request != null) {
			outBundle.putParcelable(REQUEST_KEY, request);
		}
		// Only a non-null position is written; onRestoreState then finds no key and leaves
		// position null.
		if (model.getPositionState() != null) {
			outBundle.putParcelable(POSITION_KEY, model.getPositionState());
		}
	}

	@Override
	public void onRestoreState(Bundle inBundle) {
		if (inBundle.containsKey(REQUEST_KEY)) {
			request = inBundle.getParcelable(REQUEST_KEY);
			inBundle.remove(REQUEST_KEY);
		}
		if (inBundle.containsKey(POSITION_KEY)) {
			position = inBundle.getParcelable(POSITION_KEY);
			inBundle.remove(POSITION_KEY);
		}
	}

	@Override
	public void onDestroyView() {
		if (subscription != null) {
			subscription.b();
			subscription = null;
		}
	}

	@Override
	public void releaseAdapter() {
		if (adapter != null) {
			adapter.setCursor(null);
			adapter = null;
		}
	}

	@Override
	public void saveSelectedChapters() {
		// Does nothing while no adapter exists, for example before the first onResume or after
		// releaseAdapter.
		if (adapter != null) {
			List<RecentChapter> selected = new ArrayList<>();
			SparseBooleanArray checkedPositions = model.getCheckedItemPositions();

			// Example: with 5 rows and positions 1 and 3 checked, two records are built.
			// SparseBooleanArray.get returns false for positions never set, so unchecked rows are
			// skipped.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (checkedPositions.get(i)) {
					Chapter chapter = adapter.getItem(i);

					if (chapter != null) {
						RecentChapter recent = ModelFactory.RECENT_CHAPTER.create();
						recent.setSource(chapter.getSource());
						recent.setUrl(chapter.getUrl());
						recent.setParentUrl(chapter.getParentUrl());
						recent.setName(chapter.getName());
						// Records are marked not offline, with no thumbnail, the current time and
						// page 0.
						recent.setOffline(false);
						recent.setThumbnailUrl(null);
						recent.setDate(System.currentTimeMillis());
						recent.setPageNumber(0);

						selected.add(recent);
					}
				}
			}

			// An empty selection starts no service. The ArrayList is passed as a Serializable
			// extra.
			if (selected.size() != 0) {
				Intent intent = new Intent(view.getContext(), DatabaseService.class);
				intent.putExtra(DatabaseService.CREATE_RECENT_CHAPTERS_INTENT, (java.io.Serializable) selected);

				view.getContext().startService(intent);
			}
		}
	}

	@Override
	public void updateEmptyState() {
		// Despite its name, this only switches the selection actions: they are shown with one or
		// more checked rows and hidden at zero.
		if (model.getCheckedItemCount() == 0) {
			view.hideSelectionActions();
		} else {
			view.showSelectionActions();
		}
	}

	private void loadChapters() {
		if (subscription != null) {
			subscription.b();
			subscription = null;
		}

		// Without a request nothing is queried, and the adapter keeps no cursor.
		if (request != null) {
			subscription = b_2
					.c(
							DatabaseQueries.queryChapters(request, false),
							DatabaseQueries.queryRecentChapters(request, false)
									.j(new o<Cursor, b_2<RecentChapter>>() {
										@Override
										public b_2<RecentChapter> a(Cursor input) {
											List<RecentChapter> list = DatabaseQueries.toList(input, RecentChapter.class);
											return b_2.a(list.toArray(new RecentChapter[list.size()]));
										}
									})
									.j(new o<RecentChapter, b_2<String>>() {
										@Override
										public b_2<String> a(RecentChapter input) {
											return b_2.b(input.getUrl());
										}
									})
									.E(),
							new p<Cursor, List<String>, Cursor>() {
								@Override
								public Cursor a(Cursor chapterCursor, List<String> recentUrls) {
									// The chapter cursor is wrapped together with the recent URL
									// list, and this wrapper is what the adapter receives.
									return new ExcludedUrlCursor(chapterCursor, recentUrls);
								}
							})
					.d(d.i.g.e())
					.a(d.a.f.a_2.a())
					.b(new c_2<Cursor>() {

						@Override
						public void j_() {
							// The no-argument callback applies any pending restored position once.
							clearPendingPosition();
						}

						@Override
						public void a(Throwable e) {
							/* empty */
						}

						@Override
						public void a(Cursor input) {
							// The adapter may be null here if releaseAdapter ran after the load
							// started. A null cursor or one with zero rows switches the view to
							// its empty state.
							if (adapter != null) adapter.setCursor(input);

							if (input == null || input.getCount() == 0) {
								view.showEmptyState();
							} else {
								view.hideEmptyState();
							}
						}
					});
		}
	}

	private void clearPendingPosition() {
		if (position != null) {
			model.setPositionState(position);
			position = null;
		}
	}

}
