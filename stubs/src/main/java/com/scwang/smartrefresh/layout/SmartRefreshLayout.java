// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout,
// usable from XML around one scrolling child, that calls its listener when pulled down (refresh) or
// when the content reaches its end / is pulled up (load more). The work is done by the 2.x kernel
// (io.github.scwang90:refresh-layout-kernel, com.scwang.smart.refresh.layout.SmartRefreshLayout),
// which this view wraps: the XML children are moved into it, its srl* attributes are read from the
// same XML, and its listeners are adapted to the 1.x ones. A short text header and footer show the
// pull state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only seven of the 1.x RefreshLayout methods exist, and each hands straight to the kernel and
 * returns this wrapper. Listeners are handed this wrapper rather than the kernel, as 1.x listeners
 * expect. The real 1.x class is itself the ViewGroup that measures, handles touches and runs the
 * pull states. Here all of that happens in the inner 2.x view, and this FrameLayout only holds it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final com.scwang.smart.refresh.layout.SmartRefreshLayout kernel;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kernel = new com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs);
        // The kernel read the same XML: only this view keeps the id, padding and background.
        kernel.setId(View.NO_ID);
        kernel.setPadding(0, 0, 0, 0);
        kernel.setBackground(null);
        // The header and footer are always these text rows; the static default header and footer
        // creators of 1.x have no counterpart here.
        kernel.setRefreshHeader(new TextHeader(context));
        kernel.setRefreshFooter(new TextFooter(context));
        addView(kernel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After inflation the XML children are taken out from the last one back, and each is put
        // at index 0 of the kernel with its own params, which keeps their order. That leaves the
        // kernel as this view's only child, whereas in 1.x they stay direct children of the
        // layout.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != kernel) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                removeViewAt(i);
                kernel.addView(child, 0, params);
            }
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        kernel.setOnRefreshListener(listener == null ? null : new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        kernel.setOnLoadMoreListener(listener == null ? null : new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onLoadMore(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        kernel.setEnableRefresh(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        kernel.setEnableLoadMore(enabled);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        kernel.finishRefresh();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        kernel.finishLoadMore();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        kernel.finishLoadMoreWithNoMoreData();
        return this;
    }

    /** A centred line of text for the header and footer. */
    private abstract static class TextComponent extends SimpleComponent {
        final TextView text;

        TextComponent(Context context, String initial) {
            super(context, null, 0);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(0xff666666);
            text.setText(initial);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(text, params);
        }
    }

    private static final class TextHeader extends TextComponent implements RefreshHeader {
        TextHeader(Context context) {
            super(context, "下拉刷新");
        }

        @Override
        public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                                   @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            if (newState == RefreshState.PullDownToRefresh || newState == RefreshState.None) {
                text.setText("下拉刷新");
            } else if (newState == RefreshState.ReleaseToRefresh) {
                text.setText("释放立即刷新");
            } else if (newState == RefreshState.RefreshReleased || newState == RefreshState.Refreshing) {
                text.setText("正在刷新...");
            } else if (newState == RefreshState.RefreshFinish) {
                text.setText("刷新完成");
            }
        }
    }

    private static final class TextFooter extends TextComponent implements RefreshFooter {
        private boolean noMoreData;

        TextFooter(Context context) {
            super(context, "上拉加载更多");
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
            text.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
            return true;
        }

        @Override
        public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                                   @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            if (noMoreData) {
                return;
            }
            if (newState == RefreshState.PullUpToLoad || newState == RefreshState.None) {
                text.setText("上拉加载更多");
            } else if (newState == RefreshState.ReleaseToLoad) {
                text.setText("释放立即加载");
            } else if (newState == RefreshState.LoadReleased || newState == RefreshState.Loading) {
                text.setText("正在加载...");
            } else if (newState == RefreshState.LoadFinish) {
                text.setText("加载完成");
            }
        }
    }
}
