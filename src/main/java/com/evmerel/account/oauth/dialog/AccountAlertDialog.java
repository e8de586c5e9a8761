/*
 * Two-button alert dialog configured through chained setters. The setters only store values; the
 * views are filled in onCreate and again on every show(), so settings made between shows take
 * effect. Empty texts fall back to hiding the title, keeping the layout's message, or using
 * default button labels. Clicks are forwarded to the stored listeners with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.evmerel.account.oauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.accountoauthlib.R;

public class AccountAlertDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Public and read at click time, so assigning a listener directly, even while showing, changes
     * what the next click does.
     */
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    public AccountAlertDialog(Context context) {
        super(context, R.style.account_oauth_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_account_dialog_alert_layout);
        // Must come first, because updateViews and bindClickListeners use the view fields it sets.
        findViews();
        updateViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself; the listener must do it if needed.
                if (positiveListener != null) {
                    positiveListener.onClick(AccountAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(AccountAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    private void updateViews() {
        // A null or empty title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // An empty message leaves whatever text the layout already had.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            // With no positive text, the label falls back to a string resource, and the negative
            // button does the same below.
            positiveButton.setText(R.string.vivo_account_web_ssl_error_continue);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText(R.string.vivo_account_web_ssl_error_exit);
        }
    }

    @Override
    public void show() {
        // The first show() creates the dialog, running onCreate, so the views exist before
        // updateViews runs again here.
        super.show();
        updateViews();
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_account_dialog_title);
        messageView = findViewById(R.id.tv_account_dialog_message);
        negativeButton = findViewById(R.id.btn_account_dialog_negative);
        positiveButton = findViewById(R.id.btn_account_dialog_positive);
    }

    /**
     * Example: calling setPositiveButton("OK", l) on a dialog that is already visible changes the
     * label only at the next show(), while l applies immediately.
     */
    public AccountAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AccountAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AccountAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public AccountAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
