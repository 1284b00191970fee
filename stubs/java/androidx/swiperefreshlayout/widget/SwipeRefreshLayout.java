/* Stand-in for androidx SwipeRefreshLayout (not served here): holds one child filling it; a pull-down on the child at its top calls onRefresh. */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * The library's layout also takes pulls passed on by nested scrolling children; this stub reacts
 * only to touch events it intercepts or receives itself.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Finger travel downwards, in dp, past which a pull starts a refresh. */
    private static final int PULL_DISTANCE_DP = 64;
    private static final int INDICATOR_RADIUS_DP = 12;

    private final int touchSlop;
    private final float pullDistance;
    private final float indicatorRadius;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = {Color.BLACK};

    private float initialDownY;
    private boolean beingDragged;
    private float pulled;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        pullDistance = PULL_DISTANCE_DP * density;
        indicatorRadius = INDICATOR_RADIUS_DP * density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only the first resolved color is ever drawn here, while the library's spinner cycles through
     * every color of the scheme.
     */
    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = getContext().getColor(colorResIds[i]);
        }
        if (resolved.length > 0) {
            colors = resolved;
        }
        invalidate();
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Whether the child can still scroll up, so a downward drag belongs to it rather than to a refresh. */
    private boolean canChildScrollUp() {
        View target = getTarget();
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            return list.getChildCount() > 0
                    && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View target = getTarget();
        if (target != null) {
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            target.layout(childLeft, childTop, childLeft + target.getMeasuredWidth(), childTop + target.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            beingDragged = false;
            return false;
        }
        trackPull(ev);
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            beingDragged = false;
            return false;
        }
        trackPull(ev);
        return true;
    }

    /** Follows one gesture: DOWN marks its start, MOVE past the touch slop starts the drag, UP far enough refreshes. */
    private void trackPull(MotionEvent ev) {
        // Secondary pointers are ignored and getY reads the first pointer, unlike the library,
        // which follows the active pointer across pointer down and up events.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialDownY;
                if (!beingDragged && dy > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    pulled = Math.max(0, dy);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged && ev.getY() - initialDownY > pullDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                beingDragged = false;
                pulled = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                pulled = 0;
                invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing || beingDragged) {
            // Draws a still, filled circle instead of the library's animated spinner; while
            // refreshing it sits at half the pull distance, 32 dp, below the top padding.
            float y = refreshing ? pullDistance / 2 : Math.min(pulled, pullDistance) / 2;
            indicatorPaint.setColor(colors[0]);
            canvas.drawCircle(getWidth() / 2f, getPaddingTop() + y, indicatorRadius, indicatorPaint);
        }
    }
}
