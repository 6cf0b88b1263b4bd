/*
 * Shows one in-video interactive question taken from a serialized map, lets the user pick options,
 * grades the picks and then removes itself. The map is attached with putData and read in onCreate,
 * then unpacked in initData after initView has bound the layout's views; question types 18, 34 and
 * 36 open the sliding answer panel, and any other type only shows a text tip. Option taps toggle
 * letters in answers, and commit sorts and joins them, compares the result with the expected
 * answer, plays the right or wrong result animation and schedules removal 3.5 seconds later.
 * Separately, mHandler counts totalTime down once per second from onCreate and removes the
 * fragment when it reaches zero, while onDestroyView drops every pending message and runnable. The
 * protected animation helpers build animators but leave starting them to the caller.
 */
package com.ralsaren.videoplugin.video.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralsaren.videoplugin.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ClassInFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated once in onCreateView and reused if the fragment's view is created again;
     * findViewById below searches only inside it.
     */
    protected View view;
    /**
     * Question parameters deserialized from the "msg" argument; initData expects the keys it
     * reads, with Integer or String values, and a missing Integer key fails on unboxing.
     */
    protected HashMap msg;
    /*变量*/
    int type;//类型
    String type_name;//标题
    int choiceCount;//选择项数
    String answer;//正确答案
    int question_type;//题目类型
    int dot_time_length;//作答时长
    String question_type_name;//题目类型名称

    /**
     * Letters the user currently has selected, kept in tap order until checkAnswer sorts them;
     * duplicates cannot enter because a second tap on a selected option removes it.
     */
    public LinkedList<String> answers = new LinkedList<>();
    /**
     * Set by setQuestionType; when true, checkChoose clears every other selection before adding a
     * new one.
     */
    private Boolean isSingle = false;
    /**
     * Guards answerContainerShow so the slide-in animation runs only the first time it is called.
     */
    protected Boolean answerShow = false;


    protected RelativeLayout answer_container;
    protected ImageView person, person_animator;
    protected TextView answer_type;

    private LinearLayout option_container_choose, option_container_judge;
    private ImageView option_a, option_b, option_c, option_d, option_right, option_wrong;

    private ImageView commit;

    private RelativeLayout result_right, result_wrong, result_unknown_timeout, result_unknown_complete;

    private ImageView result_bg_start, result_bg_start1, result_bg, result_person, result_tip;
    private ImageView result_bg_wrong, result_person_wrong, result_tip_wrong;

    private TextView tv_result, tv_answer;

    protected RelativeLayout rl_hudong_tip;//互动提示
    protected TextView tv_hudong_tip;

    /**
     * Seconds left before the countdown in mHandler removes the fragment; each TIMER tick
     * decrements it.
     */
    protected int totalTime = 10;

    /**
     * Wall-clock milliseconds taken in onActivityCreated, just before the views are bound.
     */
    private long startTime;
    String showContent;//提示内容

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            Serializable m = bundle.getSerializable("msg");
            if (m != null) {
                msg = (HashMap) m;
            }
        }

        // Starts the countdown at fragment creation, before any view exists, so the ten-second
        // window covers the entire time the fragment is shown.
        mHandler.sendEmptyMessageDelayed(TIMER, 1000);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // A null parent means no layout parameters are taken from the container, and the
            // fragment manager attaches the returned view itself.
            view = inflater.inflate(R.layout.fragment_classin_hudong, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startTime = new Date().getTime();
        // initView must run before initData, because initData writes text and visibility into the
        // views it binds.
        initView();
        initData();
    }

    protected void initView() {
        answer_container = findViewById(R.id.answer_container);
        person = findViewById(R.id.person);
        answer_type = findViewById(R.id.answer_type);

        person_animator = findViewById(R.id.person_animator);
        option_container_choose = findViewById(R.id.option_container_choose);
        option_container_judge = findViewById(R.id.option_container_judge);
        option_a = findViewById(R.id.option_a);
        option_b = findViewById(R.id.option_b);
        option_c = findViewById(R.id.option_c);
        option_d = findViewById(R.id.option_d);
        option_right = findViewById(R.id.option_right);
        option_wrong = findViewById(R.id.option_wrong);

        commit = findViewById(R.id.commit);

        option_a.setOnClickListener(this);
        option_b.setOnClickListener(this);
        option_c.setOnClickListener(this);
        option_d.setOnClickListener(this);
        option_right.setOnClickListener(this);
        option_wrong.setOnClickListener(this);
        commit.setOnClickListener(this);

        result_right = findViewById(R.id.result_right);
        result_wrong = findViewById(R.id.result_wrong);

        // Both result panels start hidden; right() and wrong() make one of them visible only after
        // grading.
        result_right.setVisibility(View.GONE);
        result_wrong.setVisibility(View.GONE);

        result_bg_start = findViewById(R.id.result_bg_start);
        result_bg_start1 = findViewById(R.id.result_bg_start1);
        result_bg = findViewById(R.id.result_bg);
        result_person = findViewById(R.id.result_person);
        result_tip = findViewById(R.id.result_tip);

        result_bg_wrong = findViewById(R.id.result_bg_wrong);
        result_person_wrong = findViewById(R.id.result_person_wrong);
        result_tip_wrong = findViewById(R.id.result_tip_wrong);

        tv_result = findViewById(R.id.tv_result);
        tv_answer = findViewById(R.id.tv_answer);
        rl_hudong_tip = findViewById(R.id.rl_hudong_tip);
        tv_hudong_tip = findViewById(R.id.tv_hudong_tip);
    }

    protected void initData() {
        // Fails with a NullPointerException when no "msg" argument was supplied, so putData must
        // be called before the fragment is added.
        Log.i("VideoPlugin", "msg=" + msg.toString());
        type = (Integer) msg.get("type");
        dot_time_length = (Integer) msg.get("dot_time_length");
        type_name = (String) msg.get("type_name");
        choiceCount = (Integer) msg.get("choiceCount");
        answer = (String) msg.get("answer");
        question_type = (Integer) msg.get("question_type");
        question_type_name = (String) msg.get("question_type_name");
        showContent = (String) msg.get("showContent");
        // Only 18 (single choice), 34 (multiple choice) and 36 (true/false) get the answer panel;
        // for example, type 18 sets isSingle to true, shows the A-D row and labels the header as
        // type_name followed by a dash and the single-choice label.
        if (question_type == 18 || question_type == 34 || question_type == 36) {
            setQuestionType(isSingle(), questionType().value);

            switchChooseAndJudge(isChoose());

            answerContainerShow();
        } else {
            showHudongTip();
        }
    }

    /**
     * 显示互动提示
     */
    protected void showHudongTip() {
        rl_hudong_tip.setVisibility(View.VISIBLE);
        // Appending an empty string turns a null showContent into the literal text "null" instead
        // of throwing.
        tv_hudong_tip.setText(showContent + "");
    }


    protected void setQuestionType(boolean single, String type) {
        isSingle = single;
        answer_type.setText(type_name + "-" + type);
    }

    /**
     * choose selects the lettered A-D row; otherwise the two-button right/wrong row is shown
     * instead.
     */
    private void switchChooseAndJudge(Boolean choose) {
        if (choose) {
            option_container_choose.setVisibility(View.VISIBLE);
            option_container_judge.setVisibility(View.GONE);

            if (questionType() != QuestionType.judge) {
                // Trims the A-D row to choiceCount: 3 hides D, 2 hides C and D, and any other
                // count leaves all four visible.
                if (optionCount() == 3) {
                    option_d.setVisibility(View.GONE);
                }
                if (optionCount() == 2) {
                    option_c.setVisibility(View.GONE);
                    option_d.setVisibility(View.GONE);
                }
            }

        } else {
            option_container_choose.setVisibility(View.GONE);
            option_container_judge.setVisibility(View.VISIBLE);
        }
    }

    protected void answerContainerShow() {
        if (!answerShow) {
            answerShow = true;
            // Posting defers the animation until the panel has been laid out, so bottomShow and
            // positionAtoB read real sizes and positions rather than zeros.
            answer_container.post(new Runnable() {
                @Override
                public void run() {
                    bottomShow(answer_container, 500).start();
                    // Slides the animated figure from its own position onto person, then swaps it
                    // out so person shows in its place.
                    positionAtoB(person_animator, person, 500, 0, 0, true).start();
                }
            });
        }
    }

    protected void answerContainerHide() {
        // Both views slide down by their own height; neither is set to GONE, so they stay in the
        // layout translated off their places.
        bottomHide(answer_container, 500).start();
        bottomHide(person, 500).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every TIMER message and every posted runnable, including the
        // delayed finish from commitData, so none of them run against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    final protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isSingle() {
        // Only multiple choice (34) lets several options stay selected; true/false (36) counts as
        // single.
        return question_type != 34;
    }

    protected boolean isChoose() {
        return question_type != 36;
    }

    /**
     * Maps the numeric question_type onto the enum, treating every code other than 34 and 36 as
     * single choice.
     */
    protected QuestionType questionType() {
        if (question_type == 36) {
            return QuestionType.judge;
        } else if (question_type == 34) {
            return QuestionType.moreChoose;
        } else {
            return QuestionType.singleChoose;
        }
    }

    protected int optionCount() {
        return choiceCount;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.option_a) {
            checkChoose(v, "A");

        } else if (i == R.id.option_b) {
            checkChoose(v, "B");

        } else if (i == R.id.option_c) {
            checkChoose(v, "C");

        } else if (i == R.id.option_d) {
            checkChoose(v, "D");

        } else if (i == R.id.option_right) {
            checkChoose(v, "A");

        } else if (i == R.id.option_wrong) {
            checkChoose(v, "B");

        } else if (i == R.id.commit) {
            commitAnswer();

        }
    }

    private void commitAnswer() {
        // A tap with nothing selected is ignored; otherwise commit is disabled first so the answer
        // is graded only once.
        if (answers.size() > 0) {
            commit.setSelected(true);
            commit.setEnabled(false);
            commitData();
        }
    }

    protected void commitData() {

        // Grading happens before the panel hides, and the result panel plays in the 3.5 seconds
        // before the fragment is removed.
        if (checkAnswer()) {
            right();
        } else {
            wrong();
        }

        answerContainerHide();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3500);
    }

    /**
     * Sorting makes the order of taps irrelevant: picking C and then A gives "AC", which matches
     * only if answer is stored as sorted letters with no separators.
     */
    protected boolean checkAnswer() {
        if (answers == null) {
            return false;
        }
        Collections.sort(answers);
        Iterator<String> iterator = answers.iterator();
        String userA = "";
        while (iterator.hasNext()) {
            String temp = iterator.next();
            userA += temp;
        }
        return userA.equals(answer);
    }

    private void checkChoose(View view, String choose) {
        // A second tap on a selected option deselects it and removes its letter, so taps toggle.
        if (view.isSelected()) {
            view.setSelected(false);
            answers.remove(choose);
        } else {
            //单选时清除其他选项
            if (isSingle) {
                // In single mode the previous letter and every selected state are dropped, so
                // answers never holds more than one letter.
                answers.clear();
                option_a.setSelected(false);
                option_b.setSelected(false);
                option_c.setSelected(false);
                option_d.setSelected(false);
                option_right.setSelected(false);
                option_wrong.setSelected(false);
            }

            view.setSelected(true);
            answers.add(choose);
        }
    }

    /**
     * Message id for the one-second countdown tick; it is only compared against msg.what.
     */
    protected final int TIMER = 0x000086;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * ticks run on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == TIMER) {
                totalTime--;
                // With totalTime starting at 10, the tenth tick, about ten seconds after onCreate,
                // reaches zero and calls finish instead of scheduling another tick.
                if (totalTime > 0) {
                    mHandler.sendEmptyMessageDelayed(TIMER, 1000);
                } else {
                    finish();
                }
            }
        }
    };

    public boolean isFinish = false;

    public void finish() {
        // Without an attached activity nothing is removed and isFinish stays false.
        if (getActivity() != null) {
            FragmentTransaction mFt = getActivity().getSupportFragmentManager().beginTransaction();
            mFt.remove(this);
            // Allowing state loss lets the removal go through even if it fires after the activity
            // has saved its state.
            mFt.commitAllowingStateLoss();
            isFinish = true;
        }
    }

    /**
     * Stores the map under the same "msg" key that onCreate reads, and returns the same fragment
     * for chaining.
     */
    public static ClassInFragment putData(HashMap hashMap, ClassInFragment f) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", hashMap);
        f.setArguments(bundle);
        return f;
    }

    protected void right() {
        result_right.setVisibility(View.VISIBLE);
        // The pop-in scale lasts one second, while the rotation and blink set below runs for three
        // seconds alongside it.
        scaleQ(result_right, 1000).start();

        ObjectAnimator bgRotation = ObjectAnimator.ofFloat(result_bg, "rotation", 0, 180);

        ObjectAnimator starRotation = ObjectAnimator.ofFloat(result_bg_start, "rotation", 0, 60);
        ObjectAnimator star1Rotation = ObjectAnimator.ofFloat(result_bg_start1, "rotation", 0, -60);

        // Seventeen alpha keyframes spread evenly over the set's 3000 ms give about 187.5 ms per
        // step; the value drops to 0 six times, so the stars blink.
        ObjectAnimator starAlpha = ObjectAnimator.ofFloat(result_bg_start, "alpha", 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);
        ObjectAnimator star1Alpha = ObjectAnimator.ofFloat(result_bg_start1, "alpha", 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);

        AnimatorSet resultSet = new AnimatorSet();

        resultSet.play(bgRotation).with(starRotation).with(star1Rotation).with(starAlpha).with(star1Alpha);
        resultSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                result_right.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The set's duration overrides each child's own, so all five animators run for three
        // seconds together.
        resultSet.setDuration(3000);
        resultSet.start();
    }

    protected void wrong() {
        String a = answer;
        result_wrong.setVisibility(View.VISIBLE);

        if (!isChoose()) {
            // For true/false questions the stored letters are shown as symbols: "A" becomes a
            // check mark and "B" becomes an X.
            a = a.replace("A", "√");
            a = a.replace("B", "X");
            tv_answer.setText(a);
        } else {
            tv_answer.setText(a);
        }

        scaleQ(result_wrong, 1000).start();

        ObjectAnimator bgRotation = ObjectAnimator.ofFloat(result_bg_wrong, "rotation", 0, 180);
        // Four seconds is longer than the 3.5-second delay before commitData calls finish.
        bgRotation.setDuration(4000);
        bgRotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                result_wrong.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bgRotation.start();
    }


    /**
     * 从下视角入场
     * <p>
     * 把View的状态改成VISIBLE
     */
    protected ObjectAnimator bottomShow(final View view, long duration) {
        // Starts the view shifted down by its height plus its bottom edge, for example 300 + 1000
        // = 1300 px, so it begins fully below that edge and rises to its laid-out place.
        ObjectAnimator enterAnimaY = ObjectAnimator.ofFloat(view, "translationY", view.getHeight() + view.getBottom(), 0);

        enterAnimaY.setDuration(duration);
        enterAnimaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return enterAnimaY;
    }

    /**
     * 从下视角隐藏
     * <p>
     * 不改变View的状态
     */
    protected ObjectAnimator bottomHide(final View view, long duration) {
        // Slides down by exactly its own height from its laid-out position and never changes
        // visibility.
        ObjectAnimator enterAnimaY = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());

        enterAnimaY.setDuration(duration);
        return enterAnimaY;
    }

    /**
     * 从上视角入场
     * <p>
     * 把View的状态改成VISIBLE
     */
    protected ObjectAnimator topShow(final View view, long duration) {
        // Starts one height above its laid-out place and slides down to it, becoming visible when
        // the animation starts.
        ObjectAnimator enterAnimaY = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);

        enterAnimaY.setDuration(duration);
        enterAnimaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return enterAnimaY;
    }

    /**
     * 从上视角隐藏
     * <p>
     * 不改变View的状态
     */
    protected ObjectAnimator topHide(final View view, long duration) {
        ObjectAnimator enterAnimaY = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());

        enterAnimaY.setDuration(duration);
        return enterAnimaY;
    }

    /**
     * 从0.3倍弹性缩放到原始大小,
     * <p>
     * 把View的状态改成VISIBLE
     */
    protected AnimatorSet scaleQ(final View view, long duration) {
        // The four keyframes are spread evenly over the duration: it grows from 0.3 to 1.2,
        // settles back to 0.9 and ends at normal size, which gives a bounce.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.2f, 0.9f, 1f);

        AnimatorSet scaleSet = new AnimatorSet();

        scaleSet.play(scaleX).with(scaleY);
        scaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleSet.setDuration(duration);
        return scaleSet;
    }


    /**
     * 从from变成to
     * <p>
     * 把View的状态改成VISIBLE
     */
    protected AnimatorSet scale(final View view, long duration, float from, float to) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, to);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, to);

        AnimatorSet scaleSet = new AnimatorSet();

        scaleSet.play(scaleX).with(scaleY);
        scaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleSet.setDuration(duration);
        return scaleSet;
    }

    /**
     * 渐进生成数字
     * 变换范围0-to
     */
    protected ValueAnimator numGrow(final TextView view, int to, long duration) {
        // With a single value the animator runs from 0 to that value; with the decelerate
        // interpolator the count slows as it nears the end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.setText("" + value);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    /**
     * 渐进生成数字
     * 变换范围0-to
     */
    protected ValueAnimator numGrow(final TextView view, float to, long duration, final String one) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                String num = "";
                // The ".0" pattern keeps one decimal and drops a leading zero, so 12.34 shows as
                // "12.3" and 0.5 as ".5"; exactly 0 is written as "0", and the suffix one is
                // appended either way.
                if (value != 0) {
                    num = new DecimalFormat(".0").format(value) + "";
                } else {
                    num = "0";
                }
                view.setText(num + one);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    /**
     * 从A到B 默认父视角
     * 只传左上坐标差
     */
    protected AnimatorSet positionAtoBParent(View A, View B, int duration) {
        return positionAtoBParent(A, B, duration, 0, 0);
    }

    /**
     * 从A到B 默认父视角
     * 只传左上坐标差
     */
    protected AnimatorSet positionAtoBParent(View A, View B, int duration, float plusLeft, float plusTop) {
        // B's left and top are relative to its parent, so adding the parent's offset moves A to
        // B's place as seen from one level up.
        View parent = (View) B.getParent();
        return positionAtoB(A, B, duration, parent.getLeft() + plusLeft, parent.getTop() + plusTop, true);
    }

    /**
     * 从A到B 默认父视角
     * 只传左上坐标差
     */
    protected AnimatorSet positionAtoBParent(View A, View B, int duration, float plusLeft, float plusTop, boolean firstSwitch) {
        View parent = (View) B.getParent();
        return positionAtoB(A, B, duration, parent.getLeft() + plusLeft, parent.getTop() + plusTop, firstSwitch);
    }

    /**
     * 从A到B
     * 只传左上坐标差
     *
     * @param A           出发view
     * @param B           到达view
     * @param firstSwitch true：动画开始前显示A,结束后隐藏A并显示B
     */
    protected AnimatorSet positionAtoB(final View A, final View B, int duration, float B2x, float B2y, final boolean firstSwitch) {
        float ALeft = A.getLeft();
        float ATop = A.getTop();
        float BLeft = B.getLeft();
        float BTop = B.getTop();
        // Translation is the gap between the two top-left corners plus the extra offset; for
        // example, A at (100, 400) and B at (20, 50) with no offset gives translationX 0 to -80
        // and translationY 0 to -350.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(A, "translationY", 0, BTop + B2y - ATop);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(A, "translationX", 0, BLeft + B2x - ALeft);
        AnimatorSet animator = new AnimatorSet();
        animator.setDuration(duration);
        animator.play(animatorX).with(animatorY);
        if (firstSwitch) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    A.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE keeps A's space in the layout, so B's position is
                    // not shifted when A disappears.
                    A.setVisibility(View.INVISIBLE);
                    B.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return animator;
    }
}
