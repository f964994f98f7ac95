/* Stand-in for materialintro (co.mobiwise.materialintro.view.MaterialIntroView): a plain overlay.
 * show() adds this view (a semi-transparent dark FrameLayout, tag "materialintro") over the
 * activity's android.R.id.content after the delay, with a light circle on the target (the only
 * focus the app asks for: CENTER, NORMAL, CIRCLE) and a TextView with the info text below the
 * target, or above it when the target sits in the lower half. A click on the overlay removes it,
 * clicks the target too when performClick is on and the touch was inside the circle, and calls
 * listener.onUserClicked(usageId). As in the library, an intro is shown once per usage id
 * (remembered in the "material_intro_preferences" SharedPreferences). The dot animation and the
 * help icon are not drawn (the app turns both off). */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {
    public static final String TAG = "materialintro";
    private static final String PREFS = "material_intro_preferences";

    private final TextView infoView;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private View target;
    private String usageId;
    private MaterialIntroListener listener;
    private boolean fadeAnimation;
    private boolean performClick;
    private long delayMillis;

    private float focusX;
    private float focusY;
    private float focusRadius;
    private float touchX = -1;
    private float touchY = -1;

    public MaterialIntroView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setTag(TAG);
        setBackgroundColor(0xB3000000);
        setWillNotDraw(false);
        setClickable(true);
        fillPaint.setColor(0x33FFFFFF);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);

        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(16);
        infoView.setGravity(Gravity.CENTER);
        int pad = (int) (24 * density);
        infoView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (performClick && target != null && inFocus(touchX, touchY)) {
                    target.performClick();
                }
                if (listener != null) {
                    listener.onUserClicked(usageId);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        focusX = targetPos[0] - ownPos[0] + target.getWidth() / 2f;
        focusY = targetPos[1] - ownPos[1] + target.getHeight() / 2f;
        focusRadius = Math.max(target.getWidth(), target.getHeight()) / 2f + 10 * density;

        int height = bottom - top;
        int infoTop = focusY < height / 2f
                ? (int) (focusY + focusRadius)
                : (int) (focusY - focusRadius) - infoView.getMeasuredHeight();
        infoView.offsetTopAndBottom(Math.max(0, infoTop) - infoView.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null) {
            canvas.drawCircle(focusX, focusY, focusRadius, fillPaint);
            canvas.drawCircle(focusX, focusY, focusRadius, ringPaint);
        }
    }

    private boolean inFocus(float x, float y) {
        float dx = x - focusX;
        float dy = y - focusY;
        return x >= 0 && dx * dx + dy * dy <= focusRadius * focusRadius;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show(final Activity activity) {
        if (usageId != null && prefs().getBoolean(usageId, false)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(MaterialIntroView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(400);
                }
            }
        }, delayMillis);
    }

    private void dismiss() {
        if (usageId != null) {
            prefs().edit().putBoolean(usageId, true).apply();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        /** Not drawn by the stand-in; the app turns it off. */
        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            return this;
        }

        /** Not drawn by the stand-in; the app turns it off. */
        public Builder enableIcon(boolean isImageViewIconEnabled) {
            return this;
        }

        /** CENTER, the only gravity: the focus is centred on the target. */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        /** NORMAL, the only focus: the circle covers the target plus a 10 dp margin. */
        public Builder setFocusType(Focus focusType) {
            return this;
        }

        /** CIRCLE, the only shape (also the default). */
        public Builder setShape(ShapeType shape) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            view.fadeAnimation = isFadeAnimationEnabled;
            return this;
        }

        public Builder performClick(boolean isPerformClick) {
            view.performClick = isPerformClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
