/*
 * Builds the immediate order's cancellation rules card: Builder(context) starts a Builder,
 * setContentString keeps the rules text and build() hands it to ContentPopDialog with the rules
 * layout, ready for the caller to show.
 */
package com.bradaria.hjcuser.newversion.immediateOrder.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.dialogs.ContentPopDialog;

/**
 * Shows the cancellation rules of an immediate order. Built only through Builder.
 */
public class CancelOrderRulesDialog extends ContentPopDialog {

    private CancelOrderRulesDialog(@NonNull Context context, String contentString) {
        super(context, R.layout.dialog_cancel_order_rules_pop, contentString);
    }

    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    public static class Builder {
        private Context mContext;
        private String contentString;

        /**
         * mContext must be an Activity, since the base card casts it when created and in onDiss.
         */
        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setContentString(String contentString) {
            this.contentString = contentString;
            return this;
        }

        public CancelOrderRulesDialog build() {
            return new CancelOrderRulesDialog(mContext, contentString);
        }
    }
}
