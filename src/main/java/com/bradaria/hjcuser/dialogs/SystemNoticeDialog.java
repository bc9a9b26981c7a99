/*
 * Builds the system notice card: Builder(context) starts a Builder, setNoticeContent keeps the
 * text, and build() passes both to ContentPopDialog with the notice layout; the caller shows the
 * dialog.
 */
package com.bradaria.hjcuser.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bradaria.hjcuser.R;

/**
 * System notice shown on the main screen. Built only through Builder.
 */
public class SystemNoticeDialog extends ContentPopDialog {

    private SystemNoticeDialog(@NonNull Context context, String noticeContent) {
        super(context, R.layout.dialog_system_notice_pop, noticeContent);
    }

    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    public static class Builder {
        private Context mContext;
        private String noticeContent;

        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * A null or empty notice leaves the layout's own text, as the base card sets only
         * non-empty text.
         */
        public Builder setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
            return this;
        }

        public SystemNoticeDialog build() {
            return new SystemNoticeDialog(mContext, noticeContent);
        }
    }
}
