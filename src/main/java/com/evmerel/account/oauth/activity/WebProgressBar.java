/*
 * Self-animating page-loading bar. setProgress only records load progress as a target, while
 * onDraw advances the shown progress by elapsed time. onDraw draws a stretched tail, a head at the
 * leading edge and a sweeping highlight, then schedules its own next frame about every 30 ms. When
 * progress reaches 100%, a finishing phase widens the tail to the full width while fading it, then
 * reset hides the view with GONE.
 */
package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.account.oauth.dispatch.ResourceHelper;

public class WebProgressBar extends View {
    /**
     * The tail's bounds are rewritten every frame; the head and highlight keep their intrinsic
     * size and are positioned by translating the canvas.
     */
    private Drawable headDrawable;
    private Drawable tailDrawable;
    private Drawable highlightDrawable;
    private Resources resources;
    private ResourceHelper resourceHelper;

    // 2% to 100% .
    private float progress;
    /**
     * Latest target fraction from setProgress; the shown progress climbs faster while below it.
     */
    private float secondaryProgress;

    /**
     * Wall-clock time of the previous draw; elapsedSeconds is the gap to it and scales every
     * progress step, so speed does not depend on frame rate.
     */
    private long   lastFrameTime;
    private float elapsedSeconds;
    /**
     * Pixels accumulated at 4000 per second; it drives the fade and widening once finishing is
     * true and is set to 0 when finishing starts.
     */
    private float animOffset;
    private boolean finishing;
    /**
     * -10000 marks the highlight as not started; computeHighlightX snaps that to just left of the
     * bar.
     */
    private int highlightX;
    private int highlightAlpha = 255;

    // 当前进度区域
    private Rect progressRect = new Rect();
    // 是否要镜像绘制，如果为 true，那么 progress 将从右往左延伸
    private boolean mirrored = false;

    public WebProgressBar(Context context) {
        this(context, null);
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        resources = context.getResources();
        resourceHelper = new ResourceHelper(context);
        setWillNotDraw(false);
        setBackgroundColor(0);
        setBackgroundDrawable(null);
        // Starts hidden at 2% until setProgress shows it.
        this.reset(true);
        headDrawable = resources.getDrawable(resourceHelper.getDrawableId("account_webprogress_head"));
        headDrawable.setBounds(0, 0, headDrawable.getIntrinsicWidth(),
                headDrawable.getIntrinsicHeight());
        tailDrawable = resources.getDrawable(resourceHelper.getDrawableId("account_webprogress_tail"));
        tailDrawable.setBounds(0, 0, tailDrawable.getIntrinsicWidth(),
                tailDrawable.getIntrinsicHeight());
        highlightDrawable = resources.getDrawable(resourceHelper.getDrawableId("account_webprogress_highlight"));
        highlightDrawable.setBounds(0, 0, highlightDrawable.getIntrinsicWidth(),
                highlightDrawable.getIntrinsicHeight());
    }

    /**
     * Clamps to 0..100 and converts to a fraction, e.g. 37 becomes 0.37. 0 starts a fresh run at
     * 2%; 100 jumps to full so a later frame enters the finishing phase; any other value only
     * raises the target. A non-100 value arriving during finishing resets the bar first.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        float fProgress = progress * 0.01f;

        // 完成动画中收到新的进度时重新开始
        if (finishing && fProgress != 1) {
            reset(true);
        }

        if (fProgress == 0) {
            // Reset first: it hides the bar, which is shown again below.
            reset(true);
            this.progress = 0.02f;
            secondaryProgress = 0f;
            lastFrameTime = System.currentTimeMillis();
            elapsedSeconds = 0f;

            if (getVisibility() != View.VISIBLE) {
                tailDrawable.setAlpha(255);
                setVisibility(View.VISIBLE);
            }
        } else if (fProgress == 1) {
            this.progress = 1f;
            secondaryProgress = 0f;
            lastFrameTime = 0;
            elapsedSeconds = 0;
            highlightX = -10000;
            if (getVisibility() != View.VISIBLE) {
                tailDrawable.setAlpha(255);
                setVisibility(View.VISIBLE);
            }
        } else {
            // The target only grows: with progress 0.3 and target 0.6, a report of 40 is ignored.
            if (fProgress > this.progress && fProgress > secondaryProgress) {
                secondaryProgress = fProgress;
            }

            // Restarting the frame clock when showing again keeps the first frame's elapsed time
            // from including the hidden period.
            if (getVisibility() != View.VISIBLE) {
                lastFrameTime = System.currentTimeMillis();
                elapsedSeconds = 0f;
                tailDrawable.setAlpha(255);
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Without force, a running finishing animation is left to complete; otherwise the bar returns
     * to the 2% start state and is hidden.
     */
    public void reset(boolean force) {
        if (!finishing || force) {
            this.progress = 0.02f;
            this.secondaryProgress = 0f;
            this.finishing = false;
            this.animOffset = 0f;
            this.highlightX = -10000;
            if (getVisibility() != View.GONE) {
                setVisibility(View.GONE);
            }
        }
    }

    public int getProgress() {
        return (int) (progress * 100);
    }

    /**
     * 尾部加亮块拖尾效果
     * 
     * @param tailIntrinsicWidth
     *            尾部在正常进度时候的宽度
     * @param drawWidth
     *            加亮块的宽度
     * @param highlightX
     *            上次加亮块的位置
     * @return 加亮块新的位置
     */
    private int computeHighlightX(int tailIntrinsicWidth, int drawWidth, int highlightX) {
        // 左边的位置
        int leftHighlightX = -drawWidth;
        // 已经到达目标位置
        int targetHighlightX = tailIntrinsicWidth - drawWidth;
        // Worked case: bar 600 px, highlight 100 px, view 1080 px. The highlight starts at -100
        // with alpha 204, turns opaque from 380, turns transparent past 500, and wraps back to
        // -100 once beyond 980.
        int innerScreenWidth = getMeasuredWidth() - drawWidth;
        // The highlight only advances, 10 px per frame, while the bar is wider than 400 px;
        // otherwise it stays put.
        if (progressRect.width() > 400) {
            highlightX += 10;
        }
        // 如果已经达到了从右边移动到了左边的定义,target是指x已经到达目标
        if (highlightX > targetHighlightX) {
            if (highlightX > innerScreenWidth) {
                highlightX = leftHighlightX;
            }
            // 完全透明，停止透明度的设置，并隐藏
            if (highlightAlpha != 0) {
                highlightAlpha = 0;
                highlightDrawable.setAlpha(0);
            }
        } else if (highlightX < leftHighlightX) {
            // 开始移动的时候，先设置透明度
            if (highlightAlpha != 204) {
                highlightAlpha = 204;
                highlightDrawable.setAlpha(204);
            }
            highlightX = leftHighlightX;
        } else if (highlightX >= tailIntrinsicWidth * 0.8f - drawWidth) {
            if (highlightAlpha != 255) {
                highlightAlpha = 255;
                highlightDrawable.setAlpha(255);
            }
        } else {
            if (highlightAlpha != 204) {
                highlightAlpha = 204;
                highlightDrawable.setAlpha(204);
            }

        }
        return highlightX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastFrameTime;
        elapsedSeconds = Math.abs(deltaTime / 1000f);

        animOffset += 4000f * elapsedSeconds;
        lastFrameTime = currentTime;

        // Each draw posts the next one, aiming at 30 ms per frame: 12 ms since the last frame
        // schedules the next in 18 ms, and anything slower redraws at once.
        long delayed = 30 - deltaTime;
        if (delayed < 0) {
            delayed = 0;
        }

        postInvalidateDelayed(delayed);

        int screenWidth = getMeasuredWidth();
        if (finishing) {
            // Fades from 200 over two view widths of animOffset, e.g. width 1000 and offset 500
            // give 150. The bar is hidden once the offset passes one width, so the alpha ends near
            // 100.
            int alpha = (int) (200.0 * (1.0 - animOffset / (screenWidth * 2.0)));
            if (alpha < 0) {
                alpha = 0;
            }
            if (animOffset > screenWidth) {
                reset(true);
            }

            tailDrawable.setAlpha(alpha);
            
            // Widens the tail from the last progress width to the full width as animOffset goes
            // from 0 to the view width, e.g. 958 px at width 1000 and offset 500 gives 979 px.
            int visibleWidth = (int) (progressRect.width() + (screenWidth - progressRect.width())
                    * (animOffset / screenWidth));
            if (animOffset == 0) {
                visibleWidth = screenWidth;
            }

            if (mirrored) {
                tailDrawable.setBounds(screenWidth - visibleWidth, 0, screenWidth,
                        tailDrawable.getIntrinsicHeight());
            } else {
                tailDrawable.setBounds(0, 0, visibleWidth, tailDrawable.getIntrinsicHeight());
            }
            tailDrawable.draw(canvas);

        } else {
            // 第一阶段，快速
            int alpha = (int) (200.0 * (1.0 - animOffset / (screenWidth * 15.0)));
            if (alpha < 200) {
                alpha = 200;
            }
            tailDrawable.setAlpha(alpha);

            // Speeds in fraction per second: 0.35 up to 10%, 0.3 while below the target, then 0.15
            // up to 50%, 0.05 up to 95.8% and 0.005 up to 99%. Starting from 2%, the first stage
            // reaches 10% in about 0.23 s.
            if (progress < 0.1f) {
                // 2% to 10%
                progress += 0.35f * elapsedSeconds;
                if (progress > 0.1f) {
                    progress = 0.1f;
                }
            } else if (progress < secondaryProgress) {
                progress += 0.3f * elapsedSeconds;
            } else if (progress < 0.5f) {
                progress += 0.15f * elapsedSeconds;
                if (progress > 0.5f) {
                    progress = 0.5f;
                }
            } else if (progress < 0.958f) {
                progress += 0.05f * elapsedSeconds;
                if (progress > 0.958f) {
                    progress = 0.958f;
                }
            } else if (progress < 0.99f) {
                progress += 0.005f * elapsedSeconds;
                if (progress > 0.99f) {
                    progress = 0.99f;
                }
            } else if (Math.abs(progress - 1f) < 0.001f || progress > 1f) {
                progress = 1f;
                finishing = true;
                animOffset = 0;
            }

            // Only updated below 100%, so the finishing phase grows from the last drawn width; the
            // rect's left edge stays 0.
            if (progress < 1f) {
                progressRect.right = (int) (progress * screenWidth);
                progressRect.bottom = getMeasuredHeight();
            }

            int tailIntrinsicWidth = progressRect.width();
            if (mirrored) {
                tailDrawable.setBounds(screenWidth - tailIntrinsicWidth, 0, screenWidth,
                        tailDrawable.getIntrinsicHeight());
            } else {
                tailDrawable.setBounds(0, 0, tailIntrinsicWidth, tailDrawable.getIntrinsicHeight());
            }
            tailDrawable.draw(canvas);

            // 画头部
            canvas.save();
            if (mirrored) {
                canvas.translate(screenWidth - progressRect.width(), 0);
            } else {
                // Aligns the head's right edge with the tail's end.
                canvas.translate(progressRect.width() - headDrawable.getIntrinsicWidth(), 0);
            }
            headDrawable.draw(canvas);
            canvas.restore();

            // 画加亮块
            highlightX = this.computeHighlightX(progressRect.width(),
                    highlightDrawable.getIntrinsicWidth(), highlightX);
            canvas.save();
            if (mirrored) {
                canvas.translate(screenWidth - highlightX, 0);
            } else {
                canvas.translate(highlightX, 0);
            }
            highlightDrawable.draw(canvas);
            canvas.restore();
        }

        super.onDraw(canvas);
    }
}
