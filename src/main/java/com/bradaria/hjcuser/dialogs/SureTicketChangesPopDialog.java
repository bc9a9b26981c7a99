/*
 * Ticket change confirmation built on ContentPopDialog, which receives the change layout and the
 * notice text. It overrides the onSure and onCancel hooks and passes each one on to an optional
 * OnSelectLisener taken from the Builder.
 */
package com.bradaria.hjcuser.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bradaria.hjcuser.R;

/**
 * Ticket change confirmation: shows the change notice text and reports the user's choice
 * through OnSelectLisener. Built only through Builder.
 */
public class SureTicketChangesPopDialog extends ContentPopDialog {
    /**
     * Stays null if the Builder got no listener, and then both hooks are no-ops.
     */
    private OnSelectLisener mOnSelectLisener;

    public interface OnSelectLisener {
        void onSure();

        void onCancel();
    }

    /**
     * Built only through Builder. The context must be an Activity, because onCreate and onDiss
     * cast it.
     */
    private SureTicketChangesPopDialog(@NonNull Context context, String contentString, OnSelectLisener onSelectLisener) {
        // ContentPopDialog receives the layout and the text. An unset content string arrives as
        // null.
        super(context, R.layout.dialog_sure_ticket_changes_pop, contentString);
        this.mOnSelectLisener = onSelectLisener;
    }

    /**
     * The Builder constructor is private, so this static method is the way in: Builder(context),
     * then the setters, then build.
     */
    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    @Override
    protected void onSure() {
        // The callback is skipped when no listener was given.
        if (mOnSelectLisener != null) {
            mOnSelectLisener.onSure();
        }
    }

    @Override
    protected void onCancel() {
        if (mOnSelectLisener != null) {
            mOnSelectLisener.onCancel();
        }
    }

    public static class Builder {
        private Context mContext;
        private String contentString;
        private OnSelectLisener onSelectLisener;

        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setContentString(String contentString) {
            this.contentString = contentString;
            return this;
        }

        public Builder setOnSelectLisener(OnSelectLisener onSelectLisener) {
            this.onSelectLisener = onSelectLisener;
            return this;
        }

        /**
         * Anything not set on the Builder is passed to the dialog as null.
         */
        public SureTicketChangesPopDialog build() {
            return new SureTicketChangesPopDialog(mContext, contentString, onSelectLisener);
        }
    }
}
