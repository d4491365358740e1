/*
 * Builds a dialog in code, with no layout resource, that shows a progress spinner and the given
 * message. LinearLayout defaults to horizontal, so the text sits to the right of the spinner.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }
}
