/*
 * Loads a chapter's page images through MangaService and shows one at a time. onCreate fetches the
 * page URL list for the RequestWrapper in the intent, records its size as pageCount, then loads
 * the images. Each image is appended to pages as it arrives. showPage can only reach pages already
 * in that list, and currentPage survives recreation through onSaveInstanceState.
 */
package com.elranex.mangacoy.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.elranex.mangacoy.R;
import com.elranex.mangacoy.download.services.MangaService;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import d.b_2;
import d.c_2;
import d.g_2;
import d.d.o;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader: one page at a time, from the page it was opened at, with previous and next buttons.
 */
public class ChapterActivity extends FragmentActivity {
    public static final String REQUEST_ARGUMENT_KEY = "ChapterActivity:RequestArgumentKey";
    public static final String PAGE_ARGUMENT_KEY = "ChapterActivity:PageArgumentKey";

    /**
     * Grows only by append: index i holds the (i+1)th image delivered, so an index is valid once
     * that many images have arrived.
     */
    private final List<Drawable> pages = new ArrayList<>();
    /**
     * Written inside the function passed to j and read in showPage; volatile makes the write
     * visible if those run on different threads.
     */
    private volatile int pageCount;
    private int currentPage;

    private ImageView pageImage;
    private TextView pageNumber;
    private View progress;
    private g_2 subscription;

    /**
     * page is zero-based, like currentPage; the label shows page + 1.
     */
    public static Intent newIntent(Context context, RequestWrapper request, int page) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra(REQUEST_ARGUMENT_KEY, request);
        intent.putExtra(PAGE_ARGUMENT_KEY, page);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        pageImage = (ImageView) findViewById(R.id.page_image);
        pageNumber = (TextView) findViewById(R.id.page_number);
        progress = findViewById(R.id.page_progress);
        findViewById(R.id.previous_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage - 1);
            }
        });
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage + 1);
            }
        });

        // A saved state wins over the intent, so recreation keeps the page the reader moved to.
        // With no extra, reading starts at index 0.
        currentPage = savedInstanceState != null
                ? savedInstanceState.getInt(PAGE_ARGUMENT_KEY)
                : getIntent().getIntExtra(PAGE_ARGUMENT_KEY, 0);
        RequestWrapper request = getIntent().getParcelableExtra(REQUEST_ARGUMENT_KEY);

        subscription = MangaService.fetchPageUrls(request)
                .E()
                .j(new o<List<String>, b_2<GlideDrawable>>() {
                    @Override
                    public b_2<GlideDrawable> a(List<String> urls) {
                        // Set before any image loads, so the total in the page label is right from
                        // the first page shown.
                        pageCount = urls.size();
                        return MangaService.loadImages(urls);
                    }
                })
                .d(d.i.g.e())
                .a(d.a.f.a_2.a())
                .b(new c_2<GlideDrawable>() {
                    @Override
                    public void j_() {
                        progress.setVisibility(View.GONE);
                        // Handles a start page past the end: opened at index 12 of an 8-page
                        // chapter, index 7 is shown. With no pages at all, showPage(-1) does
                        // nothing.
                        if (currentPage >= pages.size()) {
                            showPage(pages.size() - 1);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(ChapterActivity.this, R.string.chapter_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(GlideDrawable image) {
                        pages.add(image);
                        // The target page appears the moment its image is appended: with
                        // currentPage 3, that is when pages reaches size 4. Earlier images are
                        // stored but not shown until the buttons reach them.
                        if (pages.size() - 1 == currentPage) {
                            showPage(currentPage);
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE_ARGUMENT_KEY, currentPage);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.b();
        }
        super.onDestroy();
    }

    /**
     * Pages not loaded yet are not shown.
     */
    private void showPage(int page) {
        // Out-of-range requests, such as previous on index 0 or next past the last loaded image,
        // leave currentPage and the view unchanged.
        if (page >= 0 && page < pages.size()) {
            currentPage = page;
            pageImage.setImageDrawable(pages.get(page));
            pageNumber.setText(getString(R.string.page_number, page + 1, pageCount));
        }
    }
}
