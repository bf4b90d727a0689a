/*
 * Arranges text items on a circle, keeps them turning slowly, and opens a chat room for the label
 * that is tapped. The constructor inflates placeholder items, and setTextChanged later puts real
 * labels into them. Each layout pass places the items around a circle starting at mStartAngle. The
 * first pass starts a runnable that advances mStartAngle and requests layout every 30 ms, and that
 * loop is what animates the ring; attaching and detaching the view restart and stop it. A tap
 * checks the login flag, looks up the label in the local database and posts its id to the server
 * before starting the chat screen.
 */
package com.galdator.noahdream.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.EaseConstant;
import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.ChatActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.CommonUtils;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.SharedPreUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CircleMenuLayout extends ViewGroup {
    // 圆的半径
    private int radius;
    /**
     * 布局时的开始角度
     */
    private double mStartAngle = 0;
    /**
     * 菜单的文本
     */
    private String[] mItemTexts;
    /**
     * 菜单的个数
     */
    private int count;

    /**
     * 是否有中心的child
     */
    private boolean hasCenter;
    /**
     * Side length in pixels of the square this view measures itself to, fixed once from the
     * display width in the constructor.
     */
    private int width;

    /**
     * Static copy of width shared by all instances, so the last constructed instance sets it;
     * measure, layout and onDraw take the ring centre and child sizes from it.
     */
    public static int mRadius;
    private Context context;
    /**
     * 判断是否正在自动滚动
     */
    private boolean isFling = false;
    /**
     * Velocity 10 adds 10/30 of a degree per 30 ms tick, about 11 degrees a second, so a full turn
     * takes roughly 32 seconds or longer if posts run late.
     */
    private FlingRunnable flingRunnable = new FlingRunnable(10);

    /**
     * Reads the styled attributes, derives sizes from the screen width, and inflates count
     * placeholder items so the ring has children before any labels arrive.
     */
    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleMenuLayout);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Setting a background also clears the ViewGroup's will-not-draw flag, which lets onDraw
        // paint the circle outline.
        this.setBackgroundResource(R.color.trans);
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int navigaHeight = CommonUtils.getNavigationBarHeight(context);
        LogUtil.i("navigaHeight======" + navigaHeight);
        // Example: a 1080 px wide display with a 120 px navigation bar gives 1080 - 50 - 40 = 990.
        width = wm.getDefaultDisplay().getWidth() - 50 - navigaHeight / 3;
        mRadius = width;
        // The default is width/7 + 20, which is 161 when width is 990. The value read is then
        // passed through dip2px, so the final radius scales with screen density.
        radius = (int) a.getDimension(R.styleable.CircleMenuLayout_radius, width / 7 + 20);
        radius = DensityUtil.dip2px(radius);

        hasCenter = a.getBoolean(R.styleable.CircleMenuLayout_hasCenter,
                false);
        // The start angle, in degrees, is read as a dimension and defaults to 0, which puts the
        // first item to the right of centre.
        mStartAngle = a.getDimension(R.styleable.CircleMenuLayout_startAngle, 0);
        // count sets how many placeholders are created and defaults to 2; later the length of
        // mItemTexts sets the angle between items.
        count = a.getInteger(R.styleable.CircleMenuLayout_count, 2);
        mItemTexts = new String[count];
        for (int i = 0; i < count; i++) {
            mItemTexts[i] = "自由自在";
        }
        addCircleView(mItemTexts);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always width by width, whatever the parent offers. The centre child gets a
        // mRadius/6 square, and every other child gets mRadius/7 by mRadius/14.
        setMeasuredDimension(width, width);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            if (child.getId() == R.id.id_circle_menu_item_center)
                child.measure(
                        MeasureSpec.makeMeasureSpec(mRadius / 6,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mRadius / 6,
                                MeasureSpec.EXACTLY));
            else
                child.measure(
                        MeasureSpec.makeMeasureSpec(mRadius / 7,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mRadius / 14,
                                MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // These bounds only centre the middle child; the ring itself is centred on mRadius/2.
        int width = Math.abs(r - l);
        int height = b - t;

        final int childCount = getChildCount();

        // Laying out the child views
        double angleStep = 360.0 / mItemTexts.length;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getId() == R.id.id_circle_menu_item_center)
                continue;

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Reducing the angle at every step keeps it from growing without bound while the fling
            // runnable keeps adding to it.
            mStartAngle %= 360;

            int center = mRadius / 2;
            // Example with mRadius 990, radius 161 and angle 0: center is 495, offsetX is 161,
            // left is 495, offsetY is 0 and top is 495 - 16 = 479.
            int offsetX = (int) (radius * Math.cos(Math.toRadians(mStartAngle)));
            int left = center + offsetX - radius;
            int offsetY = (int) (radius * Math.sin(Math.toRadians(mStartAngle)));
            int top = center + offsetY - radius / 10;
            // Each child gets a radius*2 square whatever onMeasure gave it. The box is centred
            // horizontally on its point on the circle, and vertically that point sits radius/10
            // below the top edge.
            child.layout(left, top, left + radius * 2, top + radius * 2);

            // The increments stay in mStartAngle. After all items it has moved by count *
            // angleStep, a whole turn.
            mStartAngle += angleStep;
        }

        // 有中心的view时，把它放在正中间
        if (hasCenter) {
            // When hasCenter is set, the centre child must exist and be a TextView.
            TextView cView = (TextView) findViewById(R.id.id_circle_menu_item_center);
            int cl = width / 2 - cView.getMeasuredWidth() / 2;
            int ct = height / 2 - cView.getMeasuredHeight() / 2;
            int cr = cl + cView.getMeasuredWidth();
            // The bottom uses the measured width, which equals the height because onMeasure gives
            // the centre child a square spec.
            int cb = ct+cView.getMeasuredWidth();
            cView.layout(cl, ct, cr, cb);
        }

        // 第一次布局完成之后，开始自动旋转
        if (!isFling) {
            // isFling stays true afterwards, so later layout passes, including those the runnable
            // requests, never post a second copy of the loop.
            isFling = true;
            post(flingRunnable);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.blue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The outline shares the items' centre and radius, so it passes through the point each
        // item was positioned from.
        canvas.drawCircle(mRadius / 2, mRadius / 2, radius, paint);
    }

    private LayoutInflater mInflater;

    /**
     * Appends one inflated item per text after any existing children; the constructor calls it
     * with the placeholders.
     */
    public void addCircleView(String[] itemTexts) {
        for (int i = 0; i < itemTexts.length; i++) {
            View view = mInflater.inflate(R.layout.turnpalte_inner_view, this, false);
            final TextView tv = (TextView) view.findViewById(R.id.id_circle_menu_item_text);
            tv.setText(itemTexts[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is read from the TextView at tap time, so texts set by
                    // setTextChanged are the ones used. A user who is not logged in is sent to the
                    // login screen instead.
                    if (SharedPreUtils.getIsLogin(context)) {
                        joinChatRoomfromLabel(tv.getText().toString());
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            addView(view);
        }
    }

    /**
     * Replacing mItemTexts changes the angle step at the next layout. itemTexts needs an entry for
     * every child index that is read, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setTextChanged(String[] itemTexts) {
        this.mItemTexts = itemTexts;
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view.getId() == R.id.id_circle_menu_item_center) {
                continue;
            }
            // This expects each child to be a LinearLayout with the TextView first, and child
            // index i is used to index itemTexts.
            TextView textView = (TextView) ((LinearLayout) this.getChildAt(i)).getChildAt(0);
            textView.setText(itemTexts[i]);
        }
    }

    /**
     * Only stores the value, which takes effect at the next layout; the running fling loop
     * requests one within 30 ms.
     */
    public void setRaduis(int raduis) {
        this.radius = raduis;
    }

    /**
     * FLING自动滚动
     */
    private class FlingRunnable implements Runnable {

        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            isFling = true;
            // Runs on the UI thread through post, so it shares mStartAngle with onLayout without
            // locking.
            mStartAngle += velocity / 30;
            // Reschedules itself until the view leaves its window (onDetachedFromWindow).
            postDelayed(this, 30);
            // 重新布局
            requestLayout();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新加入窗口时继续旋转
        if (isFling)
            post(flingRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callbacks stops the loop, and because isFling stays true,
        // onAttachedToWindow restarts it.
        removeCallbacks(flingRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Shows a progress dialog, maps the label text to a stored LabelBean and posts its tag_id. The
     * success, error and cancel callbacks each dismiss the dialog, but only status 1 opens a chat.
     */
    private void joinChatRoomfromLabel(String tag_name) {
        final ProgressDialog dialog = CommonUtils.showProgressDialog(context, "随机加入标签为" + tag_name + "的聊天室");
        LabelBean bean = XDBHelper.getLabelBeanByTagName(tag_name);
        // 标签还未加载（如占位文字）时没有对应的标签
        if (bean == null) {
            dialog.dismiss();
            Toast.makeText(context, "加入失败了", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.URL_CHATROOM_BY_TAG);
        params.addBodyParameter("tag_id", bean.getTag_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("joinChatRoomfromLabel onSuccess=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any status other than 1 shows the failure toast, and so does a missing
                    // field, because the getter throws JSONException.
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String roomId = data.getString("chatroom_id");
                        String chatid = data.getString("chat_id");
                        // The room id travels as userId together with the chat-room type, and
                        // chat_id and dream_id go along as extras.
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
                        intent.putExtra("userId", roomId);
                        intent.putExtra("chat_id", chatid);
                        intent.putExtra("dream_id", data.getString("dream_id"));
                        context.startActivity(intent);

                    } else {
                        Toast.makeText(context, "加入失败了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "加入失败了", Toast.LENGTH_SHORT).show();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network errors and cancellation only close the dialog and, unlike a failed
                // status, show no toast.
                LogUtil.i("joinChatRoomfromLabel onError=" + throwable);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtil.i("joinChatRoomfromLabel onCancelled=" + e);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
