/*
 * Runs the manga detail screen through four separately held handles, for the manga, favourite,
 * chapter-fetch and recent-chapter loads, each released and nulled before its load is rebuilt.
 * onStart creates the adapter and reads favourite and manga rows from the database; a service
 * fetch runs only while initialized is false. A finished fetch rereads the database through
 * loadManga, and a RecentChaptersEvent does the same. A chapter click looks up that chapter's
 * recent record and either offers to resume it or opens ChapterActivity at page 0. Favourites are
 * added or deleted directly through DatabaseQueries.
 */
package com.elranex.mangacoy.presenters;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;

import com.elranex.mangacoy.download.events.RecentChaptersEvent;
import com.elranex.mangacoy.download.factories.ModelFactory;
import com.elranex.mangacoy.download.services.DatabaseQueries;
import com.elranex.mangacoy.download.services.MangaService;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.presenters.mappers.MangaMapper;
import com.elranex.mangacoy.ui.SettingsView;
import com.elranex.mangacoy.ui.activities.ChapterActivity;
import com.elranex.mangacoy.ui.activities.MangaActivity;
import com.elranex.mangacoy.ui.adapters.MangaChaptersAdapter;
import com.elranex.mangacoy.ui.dialogs.DownloadChaptersDialog;
import com.elranex.mangacoy.ui.dialogs.MarkChaptersDialog;
import com.elranex.mangacoy.ui.dialogs.ResumeChapterDialog;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import d.b_2;
import d.c_2;
import d.g_2;
import d.d.o;
import d.d.p;
import d.d.q;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Presenter for the manga detail screen. It takes the request from the launching intent, shows
 * cached manga and chapter rows, and fetches from the service until one fetch completes, and on
 * refresh. The initialized flag records that and is kept across saveState and restoreState.
 */
public class MangaDetailPresenter implements DetailPresenter {

	public static final String TAG = MangaDetailPresenter.class.getSimpleName();

	private static final String REQUEST_KEY = TAG + ":RequestParcelableKey";
	private static final String INITIALIZED_KEY = TAG + ":InitializedParcelableKey";
	private static final String POSITION_KEY = TAG + ":PositionParcelableKey";

	private RequestWrapper request;

	private SettingsView view;
	private MangaMapper host;

	/**
	 * Becomes true only in loadChapters' no-argument callback. An error leaves it false, so the
	 * next onStart fetches again.
	 */
	private boolean initialized;
	/**
	 * Restored list position. applyPendingPosition hands it to the MangaMapper after a manga load
	 * and then clears it.
	 */
	private Parcelable pendingPosition;
	private MangaChaptersAdapter adapter;

	/**
	 * One handle per load. Each load method, and unsubscribeAll, calls b() on the old handle and
	 * nulls it first.
	 */
	private g_2 mangaSubscription;
	private g_2 favouriteSubscription;
	private g_2 chaptersSubscription;
	private g_2 recentSubscription;

	/**
	 * Replaced only when the manga query returns rows. Until then toggleFavourite does nothing and
	 * no header fields are set.
	 */
	private Manga manga;
	/**
	 * A null value means the manga is not a favourite. It is set from the favourite query and by
	 * toggleFavourite.
	 */
	private FavouriteManga favourite;

	public MangaDetailPresenter(SettingsView view, MangaMapper host) {
		this.view = view;
		this.host = host;
	}

	@Override
	public void readIntent(Intent intent) {
		// The extra is removed once read, so a second call with the same Intent leaves request
		// unchanged.
		if (intent != null &&
				intent.hasExtra(MangaActivity.REQUEST_ARGUMENT_KEY)) {
			request = intent.getParcelableExtra(MangaActivity.REQUEST_ARGUMENT_KEY);
			intent.removeExtra(MangaActivity.REQUEST_ARGUMENT_KEY);
		}
	}

	@Override
	public void bindViews() {
		view.initializeToolbar();
		view.initializeSwipeRefreshLayout();
		view.initializeChapterList();
		view.initializeEmptyState();
	}

	/**
	 * Each start builds a new adapter and registers it before the loads, so their result handlers
	 * find it. Database rows are read every time; the network fetch runs only until one has
	 * finished.
	 */
	@Override
	public void onStart() {
		adapter = new MangaChaptersAdapter(view.getContext());
		host.registerAdapter(adapter);

		loadFavourite();
		loadManga();
		if (!initialized) {
			loadChapters();
		}
	}

	@Override
	public void registerEventBus() {
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name. The reload
	 * refreshes the chapter cursor and the recent URLs shown by the adapter.
	 */
	public void onEventMainThread(RecentChaptersEvent event) {
		if (event != null) {
			loadManga();
		}
	}

	@Override
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A refresh always fetches, whatever the value of initialized; reload and retryChapters do the
	 * same.
	 */
	@Override
	public void onRefresh() {
		loadChapters();
	}

	@Override
	public void saveState(Bundle outState) {
		if (request != null) {
			outState.putParcelable(REQUEST_KEY, request);
		}
		// The flag is written even when false, so a restore always carries its current value.
		outState.putBoolean(INITIALIZED_KEY, initialized);
		if (host.getPositionState() != null) {
			outState.putParcelable(POSITION_KEY, host.getPositionState());
		}
	}

	@Override
	public void restoreState(Bundle inState) {
		if (inState.containsKey(REQUEST_KEY)) {
			request = inState.getParcelable(REQUEST_KEY);
			inState.remove(REQUEST_KEY);
		}
		if (inState.containsKey(INITIALIZED_KEY)) {
			// The default of false applies only if the stored value is not a boolean.
			initialized = inState.getBoolean(INITIALIZED_KEY, false);
			inState.remove(INITIALIZED_KEY);
		}
		if (inState.containsKey(POSITION_KEY)) {
			pendingPosition = inState.getParcelable(POSITION_KEY);
			inState.remove(POSITION_KEY);
		}
	}

	/**
	 * After this every handle is null, so each load method starts from nothing; the adapter itself
	 * is not touched.
	 */
	@Override
	public void unsubscribeAll() {
		if (mangaSubscription != null) {
			mangaSubscription.b();
			mangaSubscription = null;
		}
		if (favouriteSubscription != null) {
			favouriteSubscription.b();
			favouriteSubscription = null;
		}
		if (chaptersSubscription != null) {
			chaptersSubscription.b();
			chaptersSubscription = null;
		}
		if (recentSubscription != null) {
			recentSubscription.b();
			recentSubscription = null;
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
	public void toggleSelection(int position) {
		if (adapter != null) {
			adapter.toggleSelection(position);
		}
	}

	@Override
	public void reload() {
		loadChapters();
	}

	/**
	 * The chapter at the clicked position supplies source and URL for a new RequestWrapper. A
	 * click made before any adapter exists, or on a position with no item, does nothing.
	 */
	@Override
	public void onChapterClicked(int position) {
		if (adapter != null) {
			Chapter chapter = adapter.getItem(position);

			if (chapter != null) {
				String deliverer = chapter.getSource();
				String url = chapter.getUrl();
				final RequestWrapper cRequest = new RequestWrapper(deliverer, url);

				// A newer click cancels the lookup for an earlier one, so only the last click
				// acts.
				if (recentSubscription != null) {
					recentSubscription.b();
					recentSubscription = null;
				}

				recentSubscription = DatabaseQueries
						.queryRecentChapter(cRequest, false)
						.n(new o<Cursor, Cursor>() {
							@Override
							public Cursor a(Cursor input) {
								// An empty cursor is closed and mapped to null, so the handler below
								// treats "no cursor" and "no row" alike.
								if (input != null && input.getCount() == 0) {
									input.close();
									return null;
								}
								return input;
							}
						})
						.d(d.i.g.e())
						.a(d.a.f.a_2.a())
						.b(new c_2<Cursor>() {

							@Override
							public void j_() {
								/* empty */
							}

							@Override
							public void a(Throwable e) {
								/* empty */
							}

							// A found RecentChapter opens ResumeChapterDialog, or nothing if one
							// with that tag is already attached. A null cursor, or a row that
							// toObject cannot turn into a record, falls through to opening
							// ChapterActivity at page 0.
							@Override
							public void a(Cursor input) {
								if (input != null) {
									RecentChapter recent = DatabaseQueries.toObject(input, RecentChapter.class);
									if (recent != null) {
										// view.getContext() must be a FragmentActivity for this
										// cast; the tag lookup prevents a second dialog from
										// stacking.
										if (((FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag(ResumeChapterDialog.TAG) == null) {
											ResumeChapterDialog.newInstance(recent).show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), ResumeChapterDialog.TAG);
										}
										return;
									}
								}

								Intent intent = ChapterActivity.newIntent(view.getContext(), cRequest, 0);
								view.getContext().startActivity(intent);
							}
						});
			}
		}
	}

	@Override
	public void toggleFavourite() {
		// Any Throwable from the database calls is caught and dropped. In the add branch the field
		// is set before createFavouriteManga runs; in the delete branch it is cleared only after
		// deleteFavouriteManga returns.
		try {
			if (manga != null) {
				if (favourite != null) {
					DatabaseQueries.deleteFavouriteManga(favourite);
					favourite = null;
				} else {
					// The new favourite copies source, URL, name and thumbnail from the loaded
					// manga.
					favourite = ModelFactory.FAVOURITE_MANGA.create();
					favourite.setSource(manga.getSource());
					favourite.setUrl(manga.getUrl());
					favourite.setName(manga.getName());
					favourite.setThumbnailUrl(manga.getThumbnailUrl());

					DatabaseQueries.createFavouriteManga(favourite);
				}
			}
		} catch (Throwable e) { /* empty */ }
	}

	@Override
	public void retryChapters() {
		loadChapters();
	}

	@Override
	public void showMangaOptionsDialog() {
		// The dialog is given the screen's request, and is shown only if no fragment with its tag
		// exists yet.
		if (((FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag(MarkChaptersDialog.TAG) == null) {
			MarkChaptersDialog.newInstance(request).show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), MarkChaptersDialog.TAG);
		}
	}

	@Override
	public void showDownloadOptionsDialog() {
		// Same duplicate guard as the options dialog, keyed on DownloadChaptersDialog.TAG.
		if (((FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag(DownloadChaptersDialog.TAG) == null) {
			DownloadChaptersDialog.newInstance(request).show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), DownloadChaptersDialog.TAG);
		}
	}

	@Override
	public void onChaptersEmpty() {
		/* empty */
	}

	@Override
	public void onChaptersLoaded() {
		/* empty */
	}

	@Override
	public void onDataReady() {
		/* empty*/
	}

	private void loadFavourite() {
		if (favouriteSubscription != null) {
			favouriteSubscription.b();
			favouriteSubscription = null;
		}

		// Without a request, the earlier favourite load is still cleared, but nothing new is
		// queried.
		if (request != null) {
			favouriteSubscription = DatabaseQueries
					.queryFavouriteManga(request)
					.d(d.i.g.e())
					.a(d.a.f.a_2.a())
					.b(new c_2<Cursor>() {

						@Override
						public void j_() {
							if (favourite != null) {
								/* data is available */
							}
						}

						@Override
						public void a(Throwable e) {
							/* data is not available */
						}

						@Override
						public void a(Cursor input) {
							// No row means no favourite, so the field is cleared.
							if (input == null || input.getCount() == 0) {
								if (input != null) {
									input.close();
								}
								favourite = null;
								return;
							}

							favourite = DatabaseQueries.toObject(input, FavouriteManga.class);
						}
					});
		}
	}

	private void loadManga() {
		if (mangaSubscription != null) {
			mangaSubscription.b();
			mangaSubscription = null;
		}

		if (request != null) {
			// Three database reads are combined: the manga row, the chapter rows, and the recent
			// chapters reduced to a list of URLs.
			mangaSubscription = b_2
					.b(
							DatabaseQueries.queryManga(request),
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
							new q<Cursor, Cursor, List<String>, Pair<Pair<Cursor, Cursor>, List<String>>>() {
								@Override
								public Pair<Pair<Cursor, Cursor>, List<String>> a(Cursor mangaCursor, Cursor chapterCursor, List<String> recentUrls) {
									return Pair.create(Pair.create(mangaCursor, chapterCursor), recentUrls);
								}
							})
					.d(d.i.g.e())
					.a(d.a.f.a_2.a())
					.b(new c_2<Pair<Pair<Cursor, Cursor>, List<String>>>() {

						// The header is filled only once a manga with isInitialized() true has
						// been loaded. The pending position is applied in either case.
						@Override
						public void j_() {
							/* data is available */
							if (manga != null &&
									manga.isInitialized()) {
								view.setTitle(manga.getName());
								view.setName(manga.getName());
								view.setDescription(manga.getDescription());
								view.setAuthor(manga.getAuthor());
								view.setArtist(manga.getArtist());
								view.setGenre(manga.getGenre());
								view.setCompleted(manga.isCompleted());
								view.setThumbnail(manga.getThumbnailUrl());

								view.showContent();
								view.refreshMenu();
							}

							applyPendingPosition();
						}

						@Override
						public void a(Throwable e) {
							/* data is not available */
						}

						@Override
						public void a(Pair<Pair<Cursor, Cursor>, List<String>> input) {
							Pair<Cursor, Cursor> cursors = input.first;
							List<String> recentUrls = input.second;

							if (cursors != null) {
								Cursor mangaCursor = cursors.first;
								if (mangaCursor != null && mangaCursor.getCount() != 0) {
									// An empty manga cursor leaves the previous manga in place.
									manga = DatabaseQueries.toObject(mangaCursor, Manga.class);
								}

								Cursor chaptersCursor = cursors.second;
								// The empty-chapters view follows the chapter cursor. That cursor
								// is handed to the adapter even when null or empty.
								if (chaptersCursor != null && chaptersCursor.getCount() != 0) {
									view.hideEmptyChapters();
								} else {
									view.showEmptyChapters();
								}

								if (adapter != null) {
									adapter.setCursor(chaptersCursor);
								}
							}

							// Recent URLs let the adapter tell which chapters have recent records.
							// They are skipped if the list or the adapter is null.
							if (recentUrls != null && adapter != null)
								adapter.setRecentUrls(recentUrls);
						}
					});
		}
	}

	/**
	 * Fetches details and chapters from MangaService. The fetched pair itself is ignored: the
	 * no-argument callback redraws the screen by rereading the database with loadManga, then sets
	 * initialized.
	 */
	private void loadChapters() {
		if (chaptersSubscription != null) {
			chaptersSubscription.b();
			chaptersSubscription = null;
		}

		if (request != null) {
			// The refresh indicator is shown before the fetch and hidden in both the no-argument
			// and the error callbacks.
			view.showRefreshing();

			chaptersSubscription = b_2
					.c(
							MangaService.fetchMangaDetails(request),
							MangaService.fetchChapters(request)
									.p(new o<Throwable, List<Chapter>>() {
										// A failed chapter fetch becomes a null list rather than
										// an error. A failed fetchMangaDetails still reaches the error
										// handler.
										@Override
										public List<Chapter> a(Throwable input) {
											return null;
										}
									}),
							new p<Manga, List<Chapter>, Pair<Manga, List<Chapter>>>() {
								@Override
								public Pair<Manga, List<Chapter>> a(Manga manga, List<Chapter> chapters) {
									return Pair.create(manga, chapters);
								}
							})
					.d(d.i.g.e())
					.a(d.a.f.a_2.a())
					.b(new c_2<Pair<Manga, List<Chapter>>>() {

						@Override
						public void j_() {
							view.hideRefreshing();
							loadManga();

							initialized = true;
						}

						@Override
						public void a(Throwable e) {
							// On error initialized stays as it was, and a toast reports the
							// failure.
							view.hideRefreshing();
							view.toastMangaError();
						}

						@Override
						public void a(Pair<Manga, List<Chapter>> input) {
							/* empty */
						}
					});
		}
	}

	/**
	 * One-shot: the position is applied once and then dropped, so later manga reloads keep the
	 * user's scroll.
	 */
	private void applyPendingPosition() {
		if (pendingPosition != null) {
			host.setPositionState(pendingPosition);
			pendingPosition = null;
		}
	}

}
