/*
 * Shows either system logs or diagnostic info as a list, chosen by the isLogs extra that the
 * feedback screen sets. onCreate applies the configured theme, sets the matching title and asks
 * the view model to load the entries. An adapter then reads those entries through
 * getViewModel().getItems(), inflating a header layout for header entries and a plain item layout
 * otherwise. The view model is created on first use through ViewModelProvider, which keeps it
 * across recreation of the activity.
 */
package com.zoho.apptics.feedback.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.apptics.core.AppticsCore;
import com.zoho.apptics.core.LocaleHelper;

import java.util.Locale;

import app.feedback.LayoutIds;
import app.feedback.StringIds;
import app.feedback.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import theming.ThemeHelper;

public final class IZAFeedbackDiagnosticsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarBackAction;
    private RecyclerView diagnosticsList;
    /**
     * Set up in the constructor, but the provider lambda runs only on the first getViewModel call;
     * the earliest such call is inside onCreate.
     */
    private final Lazy viewModelLazy;


    /**
     * Header and item holders bind the same logText view; only the layout inflated for each one
     * differs.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public final void bindLog(String log) {
            ((TextView) itemView.findViewById(ViewIds.logText)).setText(log);
        }

        public HeaderViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public final void bindLog(String log) {
            ((TextView) itemView.findViewById(ViewIds.logText)).setText(log);
        }

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    public final class DiagnosticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return getViewModel().getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 marks a header and 1 a regular entry, and onCreateViewHolder inflates
            // the matching layout. For example, items [header, text, text] give types 0, 1, 1.
            return !getViewModel().getItems().get(position).isHeader() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The instanceof checks route each holder to its own bindLog. A holder of any other
            // type is left unbound.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder)holder).bindLog(getViewModel().getItems().get(position).getText());
            } else if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder)holder).bindLog(getViewModel().getItems().get(position).getText());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View diagnosticsHeaderItem = LayoutInflater.from(IZAFeedbackDiagnosticsActivity.this)
                        .inflate(LayoutIds.diagnosticHeaderItem, parent, false);
                return new HeaderViewHolder(diagnosticsHeaderItem);
            } else {
                View diagnosticsItem = LayoutInflater.from(IZAFeedbackDiagnosticsActivity.this)
                        .inflate(LayoutIds.diagnosticItem, parent, false);
                return new ItemViewHolder(diagnosticsItem);
            }
        }
    }

    /**
     * Static helper; the activity is passed in explicitly.
     */
    private static final void onBackClicked(IZAFeedbackDiagnosticsActivity activity, View view) {
        activity.finish();
    }

    public final IZADiagnosticsViewmodel getViewModel() {
        return (IZADiagnosticsViewmodel) viewModelLazy.getValue();
    }

    public IZAFeedbackDiagnosticsActivity() {
        viewModelLazy = LazyKt.lazy(new Function0<IZADiagnosticsViewmodel>() {
            @Override
            public final IZADiagnosticsViewmodel invoke() {
                return (new ViewModelProvider(IZAFeedbackDiagnosticsActivity.this)).get(IZADiagnosticsViewmodel.class);
            }
        });
    }

    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppticsCore.Config config = AppticsCore.config;
        Locale appLocale = config.getLocale();
        if (appLocale != null) {
            overrideConfiguration.locale = appLocale;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.INSTANCE.wrapContext(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppticsCore.Config config = AppticsCore.config;
        if (config.getThemeResId() != 0) {
            setTheme(config.getThemeResId());
            if (config.isDynamicColorEnabled()) {
                ThemeHelper.applyDynamicColors(this);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.diagnosticsActivity);
        diagnosticsList = findViewById(ViewIds.diagnosisActivityListView);
        toolbar = findViewById(ViewIds.toolbar);
        toolbarTitle = findViewById(ViewIds.toolbar_title);
        toolbarBackAction = findViewById(ViewIds.toolbar_back_action);
        // The back arrow in the custom toolbar only finishes this activity, returning to the
        // screen that opened it.
        toolbarBackAction.setOnClickListener((v) -> onBackClicked(IZAFeedbackDiagnosticsActivity.this, v));
        // Defaults to true, so a launch without the extra shows logs.
        final boolean isLogs = getIntent().getBooleanExtra("isLogs", true);
        toolbarTitle.setText(getString(isLogs ? StringIds.systemLogsTitle : StringIds.diagnosticInfoTitle));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The flag chooses which set of entries the view model loads. The adapter set below reads
        // them through getItems.
        getViewModel().loadDiagnostics(isLogs);
        diagnosticsList.setLayoutManager(new LinearLayoutManager(this));
        diagnosticsList.setAdapter(new DiagnosticsAdapter());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers onBackPressed, but the call still falls through to super, and
        // super's return value is returned either way.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
