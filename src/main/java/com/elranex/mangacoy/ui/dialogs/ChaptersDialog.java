/*
 * Shows a checkable list of chapters in a dialog and leaves all data work to a presenter that each
 * subclass supplies through createPresenter, with its title from getTitle. The fragment forwards
 * its lifecycle to that presenter: the presenter is built in onCreate and given the arguments and
 * any saved state, started in onCreateView, resumed and paused with the fragment, and asked to
 * release its adapter when the view goes. In the other direction, the presenter drives the
 * fragment through the DetailView and ChapterSelectionMapper methods, which show or hide the empty
 * view and the confirm button, attach the adapter and report which rows are checked.
 */
package com.elranex.mangacoy.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.presenters.BasePresenter;
import com.elranex.mangacoy.presenters.mappers.ChapterSelectionMapper;
import com.elranex.mangacoy.ui.DetailView;

/**
 * A list of chapters to check, with a confirm button shown while some are checked.
 */
abstract class ChaptersDialog extends DialogFragment implements DetailView, ChapterSelectionMapper {

    /**
     * Created once in onCreate, so it exists before any view callback uses it.
     */
    private BasePresenter presenter;

    private View root;
    private ListView chapterList;
    private View emptyView;
    private View confirmButton;

    protected abstract BasePresenter createPresenter();

    protected abstract int getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass picks the presenter, which reads the arguments bundle first; saved state is
        // handed over only when the fragment is being recreated.
        presenter = createPresenter();
        presenter.readArguments(getArguments());
        if (savedInstanceState != null) {
            presenter.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getTitle());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in root because initializeViews looks its views up there, so root is assigned
        // before the presenter is started.
        root = inflater.inflate(R.layout.dialog_chapters, container, false);
        presenter.onCreate();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        // The presenter pauses while the fragment is still resumed, mirroring onResume, which
        // resumes it after super.
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroyView();
        // The adapter is released before super tears the views down, while chapterList still
        // exists.
        presenter.releaseAdapter();
        super.onDestroyView();
    }

    @Override
    public void initializeViews() {
        emptyView = root.findViewById(R.id.empty_chapters);
        confirmButton = root.findViewById(R.id.confirm_button);
        chapterList = (ListView) root.findViewById(R.id.chapter_list);
        // Multiple choice mode makes the list keep a check per row, which getCheckedItemPositions
        // and getCheckedItemCount read back.
        chapterList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the tapped row's check when this runs, so the
                // presenter sees the new set of checks.
                presenter.updateEmptyState();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks are saved before dismiss, while the list and its checks still exist.
                presenter.saveSelectedChapters();
                dismiss();
            }
        });
    }

    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showSelectionActions() {
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSelectionActions() {
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * A new adapter comes on resume and clears the checks, so the confirm button goes too.
     */
    @Override
    public void closeDetail() {
        chapterList.clearChoices();
        hideSelectionActions();
    }

    @Override
    public void registerAdapter(BaseAdapter adapter) {
        chapterList.setAdapter(adapter);
    }

    @Override
    public Parcelable getPositionState() {
        // Null while no view has been created yet, so saving state before onCreateView does not
        // fail.
        return chapterList == null ? null : chapterList.onSaveInstanceState();
    }

    @Override
    public void setPositionState(Parcelable state) {
        // Needs chapterList, so this holds only after initializeViews.
        chapterList.onRestoreInstanceState(state);
    }

    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        return chapterList.getCheckedItemPositions();
    }

    @Override
    public int getCheckedItemCount() {
        return chapterList.getCheckedItemCount();
    }
}
