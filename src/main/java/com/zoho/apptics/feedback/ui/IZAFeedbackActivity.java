/*
 * Runs the feedback screen. onCreate applies the configured theme, binds the views and gets a view
 * model built through ViewModelFactory with an AppticsFeedbackAction. It then asks the view model
 * to fill the account spinner and draw the attachment list. Both inner adapters read their rows
 * live from the view model's attachment and account lists, so those lists are the state the screen
 * renders. Annotation results, menu selections and an attachment passed at launch are all handed
 * to the view model, together with the views it must update. The logs and diagnostics buttons open
 * the diagnostics screen with an isLogs flag.
 */
package com.zoho.apptics.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.apptics.core.AppticsCore;
import com.zoho.apptics.core.LocaleHelper;

import java.util.Locale;

import app.feedback.AttrIds;
import app.feedback.FeedbackLogStore;
import app.feedback.LayoutIds;
import app.feedback.MenuIds;
import app.feedback.ViewIds;

import attachment.AttachmentInfo;

import theming.ThemeHelper;

import action.AppticsFeedbackAction;
import viewmodels.ViewModelFactory;

public final class IZAFeedbackActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarBackAction;
    private AppCompatSpinner mailLayout;
    private AppCompatEditText feedbackMessage;
    private TextView attachmentHeader;
    private RecyclerView attachmentsList;
    private Group systemLogsLayout;
    private Group diagnosticInfoLayout;
    private TextView systemLogsViewButton;
    private TextView diagnosticViewButton;
    private SwitchCompat systemLogsSwitch;
    private SwitchCompat diagnosticInfoSwitch;

    /**
     * Assigned in onCreate. The adapters, click listeners, onActivityResult and
     * onOptionsItemSelected all read it, so they rely on onCreate having run first.
     */
    private AppticsFeedbackViewModel viewModel;

    /**
     * Passed to ViewModelFactory in onCreate. ViewModelProvider hands back an existing view model
     * across recreation, so this instance only matters when a new view model is built.
     */
    private final AppticsFeedbackAction repository = new AppticsFeedbackAction();


    /**
     * Fills one attachment row and wires two actions: opening the image for annotation, and
     * removing the attachment from the view model's list.
     */
    public final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public AttachmentViewHolder(View attachmentView) {
            super(attachmentView);
            this.itemView = attachmentView;
        }

        public final void bind(AttachmentInfo attachment, int position) {
            ((ImageView)this.itemView.findViewById(ViewIds.attachmentImage)).setImageBitmap(attachment.getBitmap());
            ((TextView)this.itemView.findViewById(ViewIds.attachmentName)).setText(attachment.getName());
            ((TextView)this.itemView.findViewById(ViewIds.attachmentSize)).setText(attachment.getSize());
            this.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(IZAFeedbackActivity.this, IZAImageAnnotationActivity.class);
                intent.setData(attachment.getUri());
                // The annotation screen receives the row index captured when this row was bound,
                // along with the file name.
                intent.putExtra("attachmentPosition", position);
                intent.putExtra("fileName", attachment.getName());
                // Whatever comes back under request code 501 reaches onActivityResult, which
                // forwards every result to the view model.
                startActivityForResult(intent, 501);
            });
            ((ImageView)this.itemView.findViewById(ViewIds.attachmentRemove)).setOnClickListener((v) -> {
                // Removal changes the shared list directly. The refresh call then redraws the
                // header and list so the adapter's count matches the list again.
                viewModel.getAttachments().remove(attachment);
                viewModel.updateAttachmentViews(IZAFeedbackActivity.this, attachmentHeader, attachmentsList);
            });
        }
    }

    public final class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {
        @Override
        public void onBindViewHolder(AttachmentViewHolder holder, int position) {
            // The adapter holds no copy of its own: binding and getItemCount both read the view
            // model's list, which keeps them in step.
            holder.bind(viewModel.getAttachments().get(position), position);
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(LayoutIds.attachmentItem, viewGroup, false);
            return new AttachmentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return viewModel.getAttachments().size();
        }
    }

    /**
     * Spinner adapter whose rows come from the view model's account list rather than
     * ArrayAdapter's own storage. This is why getCount, getItem and both view methods are
     * overridden.
     */
    public final class AccountsAdapter extends ArrayAdapter<String> {
        /**
         * Converts 16 dp to pixels for the current density; at a density of 2.0 this is 32 px. It
         * is applied as left and right padding to drop-down rows only.
         */
        private final int horizontalPadding = (int) android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP,
            16f,
            getResources().getDisplayMetrics()
        );

        public AccountsAdapter() {
            super(IZAFeedbackActivity.this, LayoutIds.accountItem);
        }

        @Override
        public int getCount() {
            return viewModel.getAccountsList().size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            View item = bindView(position, view, parent);
            item.setPadding(horizontalPadding, item.getPaddingTop(), horizontalPadding, item.getPaddingBottom());
            return item;
        }

        @Override
        public long getItemId(int position) {
            // An id is just the position, which hasStableIds reports as stable.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return bindView(position, view, parent);
        }

        /**
         * Reuses the recycled view when one is given and inflates accountItem otherwise. It then
         * sets the accountName text from the list entry at the position.
         */
        private View bindView(int position, View view, ViewGroup parent) {
            View item = view;
            if (item == null) {
                item = LayoutInflater.from(IZAFeedbackActivity.this).inflate(LayoutIds.accountItem, parent, false);
            }
            TextView textView = item.findViewById(ViewIds.accountName);
            textView.setText(viewModel.getAccountsList().get(position));
            return item;
        }

        @Override
        public String getItem(int position) {
            return viewModel.getAccountsList().get(position);
        }
    }



    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // If the Apptics config sets a locale, it replaces the locale in the override
        // configuration before the framework applies it. A null locale leaves the incoming one
        // untouched.
        AppticsCore.Config config = AppticsCore.config;
        Locale appLocale = config.getLocale();
        if (appLocale != null) {
            overrideConfiguration.locale = appLocale;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before attachment, so resources read through
        // it go through that wrapper.
        super.attachBaseContext(LocaleHelper.INSTANCE.wrapContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.onActivityResult(this,requestCode, resultCode, data, attachmentHeader, attachmentsList, mailLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppticsCore.Config config = AppticsCore.config;
        // setTheme has to come before super.onCreate and setContentView for the inflated views to
        // pick it up. A resource id of 0 means no theme is configured and leaves the default.
        // Dynamic colours are applied only when a theme is set.
        if (config.getThemeResId() != 0) {
            setTheme(config.getThemeResId());
            if (config.isDynamicColorEnabled()) {
                ThemeHelper.applyDynamicColors(this);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.feedbackActivity);

        // The custom factory is needed because the view model is built with the
        // AppticsFeedbackAction; the provider calls the factory only when no view model is stored
        // yet.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(repository)).get(AppticsFeedbackViewModel.class);
        toolbar = findViewById(ViewIds.toolbar);
        toolbarTitle = findViewById(ViewIds.toolbar_title);
        toolbarBackAction = findViewById(ViewIds.toolbar_back_action);
        mailLayout = findViewById(ViewIds.mailLayout);
        feedbackMessage = findViewById(ViewIds.feedbackMessage);
        attachmentHeader = findViewById(ViewIds.attachmentHeader);
        attachmentsList = findViewById(ViewIds.attachments_list);
        diagnosticInfoLayout = findViewById(ViewIds.diagnosticInfoLayout);
        systemLogsViewButton = findViewById(ViewIds.systemLogsViewButton);
        diagnosticViewButton = findViewById(ViewIds.diagnosticViewButton);
        systemLogsSwitch = findViewById(ViewIds.systemLogsSwitch);
        diagnosticInfoSwitch = findViewById(ViewIds.diagnosticInfoSwitch);
        systemLogsLayout = findViewById(ViewIds.systemLogsLayout);
        toolbarBackAction.setOnClickListener(v -> onToolbarBackClicked(IZAFeedbackActivity.this, v));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The spinner itself is passed, so the view model fills it with accounts.
        viewModel.loadAccounts(this, mailLayout);

        viewModel.updateAttachmentViews(this, attachmentHeader, attachmentsList);

        // Handle attachment passed via intent
        Intent intent = getIntent();
        // The default of -2 tells a missing extra apart from -1, which marks an attachment handed
        // in at launch; any other value is ignored here. Removing the extra afterwards means a
        // later read of this intent no longer triggers the handling.
        int attachmentPosition = intent.getIntExtra("attachmentPosition", -2);
        if (attachmentPosition == -1) {
            viewModel.handleAttachmentIntent(this, getIntent(), attachmentHeader, attachmentsList);
            intent.removeExtra("attachmentPosition");
        }

        // Show or hide the system logs and diagnostic info sections
        systemLogsLayout.setVisibility(FeedbackLogStore.instance.hasLogs() ? View.VISIBLE : View.GONE);
        diagnosticInfoLayout.setVisibility(FeedbackLogStore.instance.hasDiagnostics() ? View.VISIBLE : View.GONE);

        systemLogsViewButton.setOnClickListener(v -> onSystemLogsClicked(IZAFeedbackActivity.this, v));
        diagnosticViewButton.setOnClickListener(v -> onDiagnosticsClicked(IZAFeedbackActivity.this, v));

    }

    private void onSystemLogsClicked(Context context, View view) {
        Intent intent = new Intent(context, IZAFeedbackDiagnosticsActivity.class);
        intent.putExtra("isLogs", true);
        startActivity(intent);
    }

    private void onDiagnosticsClicked(Context context, View view) {
        Intent intent = new Intent(context, IZAFeedbackDiagnosticsActivity.class);
        intent.putExtra("isLogs", false);
        startActivity(intent);
    }


    private void onToolbarBackClicked(Context context, View view) {
        finish();
    }

    public final class InvalidFileFormatException extends Exception {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send and info icons are both tinted with the colour that tintColorAttr resolves to
        // in the current theme. A missing item or icon is skipped rather than failing.
        getMenuInflater().inflate(MenuIds.feedbackMenu, menu);
        android.util.TypedValue typedValue = new android.util.TypedValue();
        getTheme().resolveAttribute(AttrIds.tintColorAttr, typedValue, true);
        if (menu != null) {
            MenuItem menuItem = menu.findItem(ViewIds.menuSend);
            if (menuItem != null) {
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    icon.setColorFilter(new android.graphics.PorterDuffColorFilter(typedValue.data, android.graphics.PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
        if (menu != null) {
            MenuItem menuItem = menu.findItem(ViewIds.menuInfo);
            if (menuItem != null) {
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    icon.setColorFilter(new android.graphics.PorterDuffColorFilter(typedValue.data, android.graphics.PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view model receives what it needs to act on the item: the account spinner, the
        // message field and both switches. When it reports the item handled, the default handling
        // is skipped.
        if (viewModel.onOptionsItemSelected(this, item, mailLayout, feedbackMessage, systemLogsSwitch, diagnosticInfoSwitch)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
