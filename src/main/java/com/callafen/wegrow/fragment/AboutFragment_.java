/*
 * Extends AboutFragment with the wiring its annotations ask for. During onCreate it obtains the
 * database helper and the article DAO. It inflates the layout, and once the view exists it binds
 * the view fields and click listeners and then calls afterViews. It runs load on a background
 * executor and afterload on the main thread through a Handler, so the chain that afterViews starts
 * crosses threads. The helper taken in onCreate is released in onDestroy, and builder() creates
 * instances of this class with arguments attached.
 */
package com.callafen.wegrow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.utils.DatabaseHelper;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_
        extends AboutFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ runs, so the registration inside init_
        // lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the DAO is ready for every later lifecycle step.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is inflated here without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone, findViewById returns null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Paired with releaseHelper in onDestroy. A DAO failure is only logged and leaves
        // articleDao null.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            articleDao = databaseHelper_.getDao(Article.class);
        } catch (SQLException e) {
            Log.e("AboutFragment_", "Could not create DAO articleDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById above, so an id absent from the layout leaves its
        // field null. Only the containers that were found get click listeners.
        intro2 = ((TextView) hasViews.findViewById(R.id.intro2));
        container4 = hasViews.findViewById(R.id.container4);
        intro3 = ((TextView) hasViews.findViewById(R.id.intro3));
        intro1 = ((TextView) hasViews.findViewById(R.id.intro1));
        container2 = hasViews.findViewById(R.id.container2);
        container3 = hasViews.findViewById(R.id.container3);
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        intro4 = ((TextView) hasViews.findViewById(R.id.intro4));
        container1 = hasViews.findViewById(R.id.container1);
        if (container4!= null) {
            container4 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.click4();
                }
            });
        }
        if (container1 != null) {
            container1 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.click1();
                }
            });
        }
        if (container2 != null) {
            container2 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.click2();
                }
            });
        }
        if (container3 != null) {
            container3 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.click3();
                }
            });
        }
        // Called last, so afterViews sees every field already bound.
        this.afterViews();
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void afterload() {
        // Posting to the main looper lets load call this from its worker thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AboutFragment_.super.afterload();
            }


        });
    }

    @Override
    public void load() {
        // The query runs off the UI thread. Any Throwable goes to the default uncaught-exception
        // handler rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AboutFragment_.super.load();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * build always returns this subclass, so the wiring above is present, and it attaches the
     * arguments the builder collected.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<AboutFragment_.FragmentBuilder_, AboutFragment>
    {


        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
