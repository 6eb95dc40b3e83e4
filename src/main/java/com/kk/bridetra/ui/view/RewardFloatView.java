/*
 * Floating reward box that fetches a random task's state from the server and shows it in one of
 * three ways: hidden, a closed box with a minute/second countdown, or an open box that can be
 * clicked. Task state arrives either from loadTaskState's network request or as a task object
 * pushed through the message bus. Both paths apply the same status rules: 2 hides the view, 0
 * counts down the remaining seconds, and 1 shows the open box. The click handler reads canOpenBox
 * and taskId, which those paths and the countdown timer keep updated. The bus subscription lives
 * from attach to detach.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.RandomTaskModel;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.RewardDialogFragment;

public class RewardFloatView extends RelativeLayout implements MessageListener {
    private ImageView boxImage;
    private TextView timerText;
    private CountDownTimer countDownTimer;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Gates the click handler. It is set false when a countdown starts and back to true when the
     * countdown reaches zero, on status 1, or on logout.
     */
    private boolean canOpenBox = true;
    /**
     * Id of the most recently loaded or pushed task, passed to the reward dialog on click. It
     * stays 0 until a task arrives.
     */
    private int taskId = 0;
    private String displayText = "开宝箱得金币";
    private MessageDispatcher eventBus;

    /**
     * lastMessageTime and lastMessageType together debounce bus messages: a message of the same
     * type as the previous one within 1000 ms is dropped.
     */
    private long lastMessageTime;
    private BroadcastAction lastMessageType = BroadcastAction.UPDATE_FLOAT_TASK;


    public RewardFloatView(Context context) {
        this(context, null);
    }

    public RewardFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Logged-out users get no request here, so canOpenBox stays true and a click goes to login
        // instead.
        if (!UserManager.getInstance().isLoggedOut()) {
            loadTaskState();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_rewardfloatgoldview, this
        );
        boxImage = findViewById(R.id.view_box_bg);
        timerText = findViewById(R.id.view_box_timer);
        // The whole view is the click target. The login branch casts the context, so this view
        // must be hosted by a KanWanBaseActivity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserManager.getInstance().isLoggedOut()) {
                    UserManager.getInstance().startLogin((KanWanBaseActivity) getContext(), null);
                    return;
                }
                if (canOpenBox) {
                    reportEvent("reward_box_click");
                    new RewardDialogFragment().showForActivity(getContext(), taskId, 0);
                }
            }
        });
    }

    private void loadTaskState() {
        // The response is parsed into RandomTaskModel. A null model or a null result hides the
        // view, and so does any request failure.
        RequestFacade.getRequestManager().sendRequest(AppConstants.RANDOM_TASK_URL, 76,
                AdParamFactory.getInstance().buildParams(getContext()), new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String result, int methodID) {
                        RandomTaskModel model = ModelParser.fromJson(result, RandomTaskModel.class);
                        if (model != null && model.getResult() != null) {
                            RandomTaskModel.ResultBean task = model.getResult();
                            taskId = task.getId();
                            // Status values other than 0, 1 and 2 change only taskId and leave the
                            // view as it was.
                            if (task.getTaskStatus() == 2) {
                                setVisibility(View.GONE);
                            } else if (task.getTaskStatus() == 0) {
                                setVisibility(View.VISIBLE);
                                boxImage.setImageResource(R.drawable.box_close);
                                timerText.setBackgroundResource(R.drawable.kk_floatview_close_buttonshape);
                                startCountDown(task.getRemainTime());
                            } else if (task.getTaskStatus() == 1) {
                                setVisibility(View.VISIBLE);
                                canOpenBox = true;
                                boxImage.setImageResource(R.drawable.box_open);
                                timerText.setBackgroundResource(R.drawable.kk_floatview_open_buttonshape);
                                displayText = "开宝箱得金币";
                                timerText.setText(displayText);
                            }
                        } else {
                            //隐藏浮窗
                            setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String message) {
                        //隐藏浮窗
                        setVisibility(GONE);
                    }
                });
    }

    /**
     * time is in seconds and is split into whole minutes and leftover seconds; for example, 125
     * gives minutes 2, seconds 5 and the first text "2分5秒".
     */
    public void startCountDown(int time) {
        minutes = time / 60;
        seconds = time % 60;
        displayText = minutes + "分" + seconds + "秒";
        timerText.setText(displayText);
        boxImage.setImageResource(R.drawable.box_close);
        timerText.setBackgroundResource(R.drawable.kk_floatview_close_buttonshape);
        canOpenBox = false;
        // The old timer is cancelled before a new one starts, so two timers never decrement the
        // shared minutes and seconds fields at once.
        cancelCountDown();
        countDownTimer = new CountDownTimer(time * 1000 - 800, 1000) {
            @Override
            public void onTick(long l) {
                // Seconds count down on their own, independent of millisUntilFinished. Below 0 a
                // minute is borrowed and seconds restart at 59. At 0分0秒 the box opens.
                seconds--;
                if (seconds < 0) {
                    minutes--;
                    if (minutes < 0) seconds = 0;
                    else seconds = 59;
                }
                if (minutes <= 0 && seconds <= 0) {
                    canOpenBox = true;
                    boxImage.setImageResource(R.drawable.box_open);
                    timerText.setBackgroundResource(R.drawable.kk_floatview_open_buttonshape);
                    displayText = "开宝箱得金币";
                    timerText.setText(displayText);
                } else {
                    if (minutes <= 0) {
                        // Seconds under 10 are zero-padded and negative values print as 00; for
                        // example, minutes 1 and seconds 7 give "1分07秒", and minutes 0 and seconds
                        // 45 give "45秒".
                        displayText = (seconds < 10 ? "0" + (seconds > 0 ? seconds : 0) : seconds) + "秒";
                    } else {
                        displayText = minutes + "分" + (seconds < 10 ? "0" + (seconds > 0 ? seconds : 0) : seconds) + "秒";
                    }
                    timerText.setText(displayText);
                }
            }

            @Override
            public void onFinish() {
                // Applies the same open state as the zero branch of onTick, so the box opens when
                // the timer ends even if the tick counter has not reached zero.
                canOpenBox = true;
                boxImage.setImageResource(R.drawable.box_open);
                timerText.setBackgroundResource(R.drawable.kk_floatview_open_buttonshape);
                displayText = "开宝箱得金币";
                timerText.setText(displayText);
            }
        }.start();
    }

    /**
     * Does nothing when no timer is running. The field is nulled after cancel, so a second call is
     * a no-op.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new dispatcher is created on every attach. onDetachedFromWindow unregisters and clears
        // it and stops the countdown, so no ticks or messages update a detached view.
        eventBus = new MessageDispatcher();
        eventBus.setListener(this);
        eventBus.addType(BroadcastAction.LOGIN_SUCCESS);
        eventBus.addType(BroadcastAction.LOGOUT_ACTION);
        eventBus.addType(BroadcastAction.UPDATE_FLOAT_TASK);
        eventBus.addType(BroadcastAction.UPDATE_REWARD_FLOAT_UI);
        eventBus.register();

    }

    @Override
    protected void onDetachedFromWindow() {
        eventBus.unregister();
        eventBus.clear();
        cancelCountDown();
        super.onDetachedFromWindow();
    }

    @Override
    public void onReceiveMessage(BusMessage msg) {
        // Example: two UPDATE_FLOAT_TASK messages 400 ms apart, where the second is dropped. A
        // LOGIN_SUCCESS arriving 400 ms after an UPDATE_FLOAT_TASK still runs because its type
        // differs.
        if ((System.currentTimeMillis() - lastMessageTime) < 1000 && msg.type == lastMessageType) {
            return;
        }
        lastMessageTime = System.currentTimeMillis();
        switch (msg.type) {
            case LOGIN_SUCCESS:
                loadTaskState();
                break;
            case LOGOUT_ACTION:
                // Logout shows the open box without a request. Because the click handler checks
                // login first, a click then starts login rather than the dialog.
                showOpenState();
                break;
            case UPDATE_FLOAT_TASK:
                loadTaskState();
                break;
            case UPDATE_REWARD_FLOAT_UI:
                // Handles a pushed task with the same status rules as loadTaskState but without a
                // network call. A null object leaves the view unchanged.
                RandomTaskModel.ResultBean task = (RandomTaskModel.ResultBean) msg.obj;
                if (task != null) {
                    taskId = task.getId();
                    if (task.getTaskStatus() == 2) {
                        setVisibility(View.GONE);
                    } else if (task.getTaskStatus() == 0) {
                        setVisibility(View.VISIBLE);
                        boxImage.setImageResource(R.drawable.box_close);
                        timerText.setBackgroundResource(R.drawable.kk_floatview_close_buttonshape);
                        startCountDown(task.getRemainTime());
                    } else if (task.getTaskStatus() == 1) {
                        setVisibility(View.VISIBLE);
                        canOpenBox = true;
                        boxImage.setImageResource(R.drawable.box_open);
                        timerText.setBackgroundResource(R.drawable.kk_floatview_open_buttonshape);
                        displayText = "开宝箱得金币";
                        timerText.setText(displayText);
                    }
                }
                break;
        }
        lastMessageType = msg.type;
    }

    private void showOpenState() {
        cancelCountDown();
        setVisibility(View.VISIBLE);
        canOpenBox = true;
        boxImage.setImageResource(R.drawable.box_open);
        timerText.setBackgroundResource(R.drawable.kk_floatview_open_buttonshape);
        displayText = "开宝箱得金币";
        timerText.setText(displayText);
    }

    /**
     * Re-fetches the task state for outside callers and does nothing while logged out.
     */
    public void refreshTask() {
        if (!UserManager.getInstance().isLoggedOut()) {
            loadTaskState();
        }
    }

    /**
     * Builds event parameters from the application context with an empty second argument and a
     * null third one, then hands the string to BiReporter.
     */
    public void reportEvent(String event) {
        String str = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), event, "", null);
        BiReporter.getInstance().reportBi(str);
    }
}
