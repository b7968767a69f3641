/*
 * Draws a workout timer screen on a SurfaceView and drives a per-set state machine from three
 * inputs: the control presses that WorkoutRenderer relays, the volume-down key, and the edit, stop
 * and exit dialogs. bindWorkout supplies the CoachTimer plan and picks one of three screen setups
 * from its mode. Rest periods run on a java.util.Timer thread. Each 10 ms tick updates elapsed and
 * state and calls redraw, while the UI thread changes the same fields from touch and key handlers.
 * Every frame is drawn under one ReentrantLock, which the surface callbacks also take.
 * setTodayWorkout, setSpeech and prepareResources must run before the controls, surfaceCreated or
 * release are used, since those paths dereference the fragment, speech helper and bitmaps without
 * checks.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WorkoutSurface extends SurfaceView implements SurfaceHolder.Callback, Observer {
    public enum WorkoutState
    {
        ready,
        isWaiting,
        rest,
        workout,
        broken,
        finished,
        breakday,
        waitingForCoach, waitingForEndSet
    }

    Context context;


    /**
     * Plan and set cursor. bindWorkout replaces it, so the instance made in the constructor only
     * serves until a plan is bound.
     */
    CoachTimer workout;
    /**
     * Position in the session state machine. It is written both on the UI thread and by the rest
     * timer thread.
     */
    WorkoutState state;
    SurfaceHolder holder;
    /**
     * Each clockface is a separate bitmap made by createClockface. Like the other bitmaps, these
     * stay null until prepareResources runs loadImages.
     */
    Bitmap clockfaceWork = null, clockfaceRest = null;
    Bitmap emptyButton = null;
    Bitmap startButton = null;
    Bitmap doneButton = null;
    Bitmap breakButton = null;
    Bitmap endButton = null;
    Bitmap generateButton = null;
    Bitmap rightArrow = null;
    Bitmap rightArrowPressed = null;
    Bitmap leftArrow = null;
    Bitmap leftArrowPressed = null;
    Bitmap squareControl = null;
    Bitmap squareControlPressed = null;
    Bitmap editControl = null;
    Bitmap editControlPressed = null;
    Bitmap emptyButtonTinted = null;
    Bitmap emptyButtonPlain = null;
    Bitmap shopControl = null;
    Bitmap shopControlPressed = null;

    /**
     * Held around every lockCanvas/unlockCanvasAndPost pair. This stops the timer threads, the UI
     * thread and the surface callbacks from drawing at the same time.
     */
    ReentrantLock lock = null;
    Condition condition = null;
    boolean skipDraw = false;
    SoundPlayer audio;
    /**
     * Set in surfaceCreated and cleared under the lock in surfaceDestroyed. redraw only draws
     * while it is true.
     */
    boolean surfaceReady = false;
    WorkoutRenderer controller;
    Paint paint;
    Handler handler = null;
    /**
     * At most one timer is live: each start cancels the previous one. It is either the 10 ms rest
     * countdown or the 200 ms break-day refresher.
     */
    Timer timer;
    /**
     * Wall-clock milliseconds that bound the current rest. The tick compares the current time
     * against endTime.
     */
    long startTime = 0, endTime = 0;
    /**
     * Milliseconds spent in the current rest. drawFrame turns it into a ring angle, and getElapsed
     * exposes it.
     */
    long elapsed = 0;
    float sweepAngle = 0;
    /**
     * Rest length in seconds. Starting at 1 gives drawFrame a nonzero divisor before any rest has
     * begun.
     */
    float durationSeconds = 1;
    TrainingDialog durationPicker;
    ConfirmDialog stopDialog;
    ConfirmTextDialog exitDialog;
    WorkoutListener listener = null;
    SpeechHelper speech = null;
    /**
     * Chooses which drawFrame branch runs. setCoachState keeps it in step with the controller's
     * mode.
     */
    CoachTimer.TimerMode coachState = CoachTimer.TimerMode.workout;
    TimeFormatter timeFormatter = new TimeFormatter();
    WorkoutFragment todayWorkout = null;
    /**
     * Cached visibility flags. Each start*Mode method applies them to the controller again.
     */
    boolean controlsVisible = true;
    boolean shopVisible = false;

    Shader gradient;
    private boolean active = false;
    private long lastTick = 0;

    /**
     * Callbacks to the hosting screen. In this class onFinish is always called with progress 1 and
     * completed true.
     */
    public interface WorkoutListener{
        public void onNewPlanRequested();
        public void onSetCompleted(int setIndex);
        public void onFinish(int progress, boolean completed);
        public void onShopRequested();
    };

    /**
     * Receives the presses that WorkoutRenderer detects, since the renderer is installed as this
     * view's touch listener. The arrow, stop and edit handlers end by playing the warmup sound
     * whatever the state.
     */
    WorkoutRenderer.WorkoutListener controlListener = new WorkoutRenderer.WorkoutListener() {
        @Override
        public void onStart() {
            advance();
        }

        @Override
        public void onRight() {
            // Right arrow: ready moves to isWaiting, and isWaiting skips to the next set without a
            // rest. During rest or waitingForEndSet the arrows are blocked with a toast.
            switch (state){
                case ready:
                    state = WorkoutState.isWaiting;
                    elapsed = 0;
                    redraw();
                    break;
                case isWaiting:
                    // The last-set check runs before advance moves the cursor. For example, with 5
                    // sets at position 4, 4 + 1 >= 5 marks the session finished and the plan done,
                    // and advance is still called after that.
                    if(workout.getCurrentSet() == null || workout.getPosition() + 1 >= workout.getSetCount()){
                        state = WorkoutState.finished;
                        workout.setState(Workout.WorkoutState.done);
                    }
                    workout.advance();
                    elapsed = 0;
                    redraw();
                    break;
                case waitingForEndSet:
                case rest:
                    Toast.makeText(context, R.string.arrow_switch_off, Toast.LENGTH_SHORT).show();
                    break;
                case finished:
                    break;
                case broken:
                    break;
            }
            audio.playWarmup();
        }

        @Override
        public void onLeft() {
            // Left arrow: in isWaiting it steps back one set, or returns to ready at position 0.
            // From finished it steps back and reopens the last set as isWaiting.
            switch (state){
                case ready:
                    break;
                case isWaiting:
                    if(workout.getPosition() > 0){
                        workout.retreat();
                    }else{
                        state = WorkoutState.ready;
                    }
                    elapsed = 0;
                    redraw();
                    break;
                case waitingForEndSet:
                case rest:
                    Toast.makeText(context, R.string.arrow_switch_off, Toast.LENGTH_SHORT).show();
                    break;
                case finished:
                    workout.retreat();
                    state = WorkoutState.isWaiting;
                    redraw();
                    break;
                case broken:
                    break;
            }
            audio.playWarmup();
        }

        @Override
        public void onStop() {
            // Only rest refuses to stop. In every other state a registered user with at least one
            // set behind them is asked whether to save, and at position 0 there is nothing to
            // save. A guest is only asked whether to leave guest mode.
            switch (state){
                case rest:
                    Toast.makeText(context, R.string.arrow_switch_off, Toast.LENGTH_SHORT).show();
                    break;
                case ready:
                case isWaiting:
                case workout:
                case broken:
                case finished:
                case breakday:
                case waitingForCoach:
                default:
                    if(!todayWorkout.isGuest()) {
                        if (workout.getPosition() > 0) {
                            stopDialog.show(todayWorkout.getActivity().getSupportFragmentManager(), "");
                        } else {
                            Toast.makeText(context, R.string.nothing_to_save, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        exitDialog.show(todayWorkout.getActivity().getSupportFragmentManager(), "");
                    }
                    break;
            }
            audio.playWarmup();
        }

        @Override
        public void onEdit() {
            // Fills the dialog with the current set's reps and rest. breaks holds seconds, so it
            // is multiplied by 1000 to give the formatter milliseconds to split into minutes and
            // seconds. With no current set, no dialog opens.
            Workout.WorkoutSet current = workout.getCurrentSet();
            if(current != null){
                durationPicker.setValues(0, current.reps, timeFormatter.getMinutes(current.breaks * 1000), timeFormatter.getSeconds(current.breaks * 1000));
                durationPicker.show(todayWorkout.getActivity().getSupportFragmentManager(), "");
            }
            audio.playWarmup();
        }

        @Override
        public void onNewPlan() {
            // Needs a listener bound through bindWorkout, because listener is null until then.
            listener.onNewPlanRequested();
        }

        @Override
        public void onShop() {
            listener.onShopRequested();
        }
    };

    /**
     * Builds a default plan, lock and dialogs. The renderer both draws the controls and handles
     * touches, and this view observes it so that every notification triggers a redraw.
     */
    public WorkoutSurface(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        state = WorkoutState.ready;
        workout = new CoachTimer();
        lock = new ReentrantLock();
        condition = lock.newCondition();
        audio = SoundPlayer.getInstance(context);
        controller = new WorkoutRenderer(context, controlListener, this);
        controller.addObserver(this);
        holder = getHolder();
        holder.addCallback(this);
        setOnTouchListener(controller);


        // onSet writes the edited values back to the current set, storing the rest as total
        // seconds. For example, 2 minutes 15 seconds becomes 135. onRemove ignores the call.
        TrainingDialog.TrainingListener listener = new TrainingDialog.TrainingListener() {
            @Override
            public void onRemove(int index) {

            }

            @Override
            public void onSet(int index, int reps, int minutes, int seconds) {
                Workout.WorkoutSet current = workout.getCurrentSet();
                if(current != null){
                    current.reps = reps;
                    current.breaks = minutes * 60 + seconds;
                    redraw();
                }
            }
        };
        durationPicker = new TrainingDialog(context, false, listener);
        // Discard resets the plan and returns to ready with an empty ring. Confirm drops the sets
        // not yet done before reporting the finish.
        stopDialog = new ConfirmDialog(context.getString(R.string.stopworkout_request_title), context.getString(R.string.stopworkout_request_text),
                context, true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onDiscard() {
                workout.reset();
                WorkoutSurface.this.state = WorkoutState.ready;
                elapsed = 0;
                redraw();
            }

            @Override
            public void onConfirm() {
                workout.removeRemainingSets();
                WorkoutSurface.this.listener.onFinish(1, true);
            }
        });
        // Confirming the guest exit reports the finish straight away, without pruning the
        // remaining sets.
        exitDialog = new ConfirmTextDialog(context.getString(R.string.exit_guest_mode_title), context.getString(R.string.exit_guest_mode),
                context.getString(R.string.yes),
                context.getString(R.string.no),
                context, true, new ConfirmTextDialog.ConfirmTextListener() {

            @Override
            public void onConfirm() {
                WorkoutSurface.this.listener.onFinish(1, true);
            }

        });
    }

    /**
     * Returns a new bitmap of the same size: a circle filled with the tint at full opacity, then
     * the source icon drawn over it at the theme's low alpha. The diameter equals the width and
     * the circle is centred, so a non-square icon is clipped or padded vertically.
     */
    private Bitmap roundBitmap(Bitmap src, int tint){
        ThemeColors colors = ThemeColors.getInstance(context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tint);
        Paint paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(tint);
        paint2.setAlpha(colors.getLowAlpha());
        Bitmap res = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(res);
        c.drawCircle(c.getWidth() / 2, c.getHeight() / 2, c.getWidth() / 2, paint);
        c.drawBitmap(src, new Matrix(), paint2);
        return res;
    }

    /**
     * time is in milliseconds. For example, 60000 gives durationSeconds 60 and endTime = startTime
     * + 60000. The first tick runs at once and then every 10 ms, updating elapsed and redrawing
     * until endTime passes.
     */
    private void startRest(long time){
        if(timer != null) timer.cancel();
        audio.play(SoundPlayer.SoundType.startWormup);
        elapsed = 0;
        durationSeconds = time / 1000.f;
        startTime = System.currentTimeMillis();
        endTime = startTime + time;
        state = WorkoutState.rest;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(System.currentTimeMillis() <= endTime){
                    elapsed = System.currentTimeMillis() - startTime;
                    redraw();
                }else{
                    // Nulling timer on the first tick past endTime keeps the end-of-rest steps
                    // from running again if another tick arrives.
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                        state = WorkoutState.isWaiting;
                        // Setting elapsed to the full duration leaves the ring fully drawn once
                        // the rest is over.
                        elapsed = (long)(durationSeconds * 1000.f);
                        Workout.WorkoutSet current = workout.getCurrentSet();
                        // The session finishes when there is no current set or the cursor is
                        // already at or past the set count. advance still runs in both cases.
                        if(current == null || workout.getPosition() >= workout.getSetCount()){
                            state = WorkoutState.finished;
                        }
                        workout.advance();
                        redraw();
                        speech.speak("Please, make current set");
                        audio.play(SoundPlayer.SoundType.startExcercise);
                    }
                }
            }
        }, 0, 10);
    }

    /**
     * The full-canvas rectangle is painted with the gradient paint that surfaceCreated builds, so
     * a frame can only be drawn after surfaceCreated has run.
     */
    private void drawFrame(Canvas canvas){
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        switch(coachState){
            case workout:
                // Degrees = 360 / durationSeconds * elapsed / 1000. For a 60 s rest with 15000 ms
                // elapsed, that is 6 * 15000 / 1000 = 90. The clamp keeps a late tick from drawing
                // past a full circle.
                sweepAngle = (360 / durationSeconds * elapsed) / 1000;
                if(sweepAngle > 360) sweepAngle = 360;
                controller.drawRing(canvas, sweepAngle);
                break;
            case rest:
                // The rest ring takes the CoachTimer's progress and bar fraction, each scaled from
                // a 0–1 fraction to degrees, plus the milliseconds remaining.
                controller.drawTimedRing(canvas, workout.getProgress() * 360, workout.getBarFraction() * 360, workout.getRemainingMillis());
                break;
            case waitForCoach:
                controller.drawWorkout(canvas);
                break;
        }
    }

    /**
     * Reached from the start control and the volume-down key. Each state moves one step forward:
     * start, rest between sets, end a rest early, or close the session.
     */
    private void advance(){
        switch(state){
            case ready:
                state = WorkoutState.isWaiting;
                speech.speak("Please, make current set");
                redraw();
                // The wake lock taken here is released in the finished branch below.
                todayWorkout.acquireWakeLock();
                Log.i("push ups", "start");
                break;
            case isWaiting:
                // For a test-type plan, reaching the maximum index reports that set as completed
                // before the usual last-set check.
                if(workout.getType() == Workout.WorkoutType.test && workout.getMaxIndex() == workout.getPosition()){
                    listener.onSetCompleted(workout.getMaxIndex());
                }
                Workout.WorkoutSet current = workout.getCurrentSet();
                if(current == null || workout.getPosition() + 1 >= workout.getSetCount()){
                    state = WorkoutState.finished;
                    workout.setState(Workout.WorkoutState.done);
                    workout.advance();
                }else{
                    speech.speak("Start rest");
                    // The set's break is in seconds, so it becomes milliseconds here. For example,
                    // breaks 45 becomes startRest(45000).
                    startRest(current.breaks * 1000);
                }
                break;
            case rest:
                // Ending a rest early stores the rest actually taken in the current set, in whole
                // seconds, before the cursor moves on.
                recordElapsed();
                workout.advance();
                speech.speak("Please, make current set");
                redraw();
                break;
            case finished:
                listener.onFinish(1, true);
                speech.speak("The workout has been finished");
                todayWorkout.releaseWakeLock();
                break;
            case broken:
            case workout:
                break;
        }
    }

    /**
     * Returns a same-size copy of src drawn at the given alpha. src is left unchanged.
     */
    private Bitmap fadeBitmap(Bitmap src, int alpha){
        Bitmap res = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(res);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        c.drawBitmap(src, new Matrix(), paint);
        return res;
    }

    /**
     * Returns to ready with an empty ring. No timer is started here, because bindWorkout has
     * already cancelled any running one.
     */
    private void startWorkoutMode(){
        setCoachState(CoachTimer.TimerMode.workout);
        elapsed = 0;
        state = WorkoutState.ready;
        controller.setControlsVisible(controlsVisible);
        controller.setShopVisible(shopVisible);
        controller.setPlan(workout);
        controller.refresh();
        redraw();
    }

    /**
     * The break-day screen gets no input that would redraw it, so a 200 ms refresh timer keeps its
     * timed ring moving.
     */
    private void startBreakDay(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        state = WorkoutState.breakday;
        setCoachState(CoachTimer.TimerMode.rest);

        startRedraw();
        controller.setControlsVisible(controlsVisible);
        controller.setShopVisible(shopVisible);
        controller.setPlan(workout);
        controller.refresh();
        redraw();
    }

    /**
     * A static waiting screen: any running timer is stopped and none is started.
     */
    private void startWaitingForCoach(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        state = WorkoutState.waitingForCoach;
        setCoachState(CoachTimer.TimerMode.waitForCoach);
        controller.setControlsVisible(controlsVisible);
        controller.setShopVisible(shopVisible);
        controller.setPlan(workout);
        controller.refresh();
        redraw();
    }

    /**
     * The old timer is cancelled before the plan is swapped, so that no tick from the previous
     * session acts on the new plan. The plan's mode decides which screen setup runs.
     */
    public void bindWorkout(WorkoutListener listener, CoachTimer workout){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        this.listener = listener;
        this.workout = workout;
        switch (workout.mode){
            case waitForCoach:
                startWaitingForCoach();
                break;
            case rest:
                startBreakDay();
                break;
            case workout:
                startWorkoutMode();
                break;
        }
    }

    /**
     * Cancels any running timer and schedules redraw to run now and then every 200 ms.
     */
    private void startRedraw(){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                redraw();
            }
        }, 0, 200);
    }

    /**
     * Moves back to isWaiting and writes the elapsed rest, truncated to whole seconds, into the
     * current set. For example, 37800 ms gives 37. A current set must exist, or this throws.
     */
    private void recordElapsed(){
        if(timer != null) timer.cancel();
        state = WorkoutState.isWaiting;
        elapsed = System.currentTimeMillis() - startTime;
        workout.getCurrentSet().breaks = (int) (elapsed / 1000);
    }

    /**
     * Only stores the flag. It reaches the controller at the next bind, unlike
     * updateControlsVisible.
     */
    public void setControlsVisible(boolean visible){
        controlsVisible = visible;
    }

    @Override
    public void update(Observable observable, Object data){
        redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){
        if(todayWorkout.getActivity().isFinishing()){
            return;
        }
        surfaceReady = true;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ThemeColors colors = ThemeColors.getInstance(todayWorkout.getActivity());
        lock.lock();
        Canvas canvas = null;
        try{
            canvas = this.holder.lockCanvas();
            controller.setSize(canvas.getWidth(), canvas.getHeight());
            // Both ends of the vertical gradient use the same layout background color, so the fill
            // is uniform.
            gradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors.getLayoutBackground(), colors.getLayoutBackground(), Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            drawFrame(canvas);
        }finally {
            if(canvas != null)
                this.holder.unlockCanvasAndPost(canvas);
            lock.unlock();
        }
    }

    /**
     * Called from the UI thread and from the timer threads. It returns without drawing when there
     * is no fragment or activity, or the activity is finishing. Holding the lock means
     * surfaceReady cannot be cleared while a frame is being drawn.
     */
    void redraw(){
        if(todayWorkout == null){
            return;
        }
        if(todayWorkout.getActivity() == null){
            return;
        }
        if(todayWorkout.getActivity().isFinishing()){
            return;
        }
        lock.lock();
        try{
            if(surfaceReady && !skipDraw) {
                Canvas canvas = null;
                try {
                    // lockCanvas may return null when the surface is not valid, so both the draw
                    // and the post are skipped in that case.
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        drawFrame(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }finally{
            lock.unlock();
        }
    }

    public void setTodayWorkout(WorkoutFragment todayWorkout) {
        this.todayWorkout = todayWorkout;
    }

    /**
     * Updates the local mode and the renderer's mode together so that drawFrame and the controls
     * agree.
     */
    public void setCoachState(CoachTimer.TimerMode mode){
        coachState = mode;
        controller.setMode(mode);
    }

    public void setButtonState(TouchImageButton.ButtonState buttonState){
        controller.setButtonState(buttonState);
    }

    public void setSpeech(SpeechHelper speech) {
        this.speech = speech;
    }


    public void setShopVisible(boolean enabled){
        shopVisible = enabled;
    }
    /**
     * Decodes and composes all the bitmaps and hands them to the renderer. This must happen before
     * the controls are drawn and before release.
     */
    public void prepareResources(){
        loadImages();
        controller.setBitmaps(clockfaceWork, clockfaceRest, emptyButton, startButton, doneButton, breakButton, endButton, generateButton,
                rightArrow, rightArrowPressed, leftArrow, leftArrowPressed, squareControl, squareControlPressed, editControl, editControlPressed, emptyButtonTinted, emptyButtonPlain,
                shopControl, shopControlPressed);
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height){

    }


    @Override
    public void surfaceDestroyed (SurfaceHolder holder){
        // Later redraws are skipped until surfaceCreated runs again. The lock waits for a frame
        // that another thread is drawing, so none is drawn after this returns.
        lock.lock();
        try {
            surfaceReady = false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event){
        boolean ret = false;
        // the volume-down key advances the workout
        if(key == KeyEvent.KEYCODE_VOLUME_DOWN){
            advance();
            // Returning true marks the key as handled, so it is not passed on for default
            // handling.
            ret = true;
        }else
            ret = super.onKeyDown(key, event);
        return ret;
    }

    /**
     * Stops any timer and recycles each of the twenty bitmaps. After this, no frame may be drawn
     * with them. This throws if prepareResources has not run.
     */
    public void release(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        clockfaceWork.recycle();
        clockfaceRest.recycle();
        emptyButton.recycle();
        startButton.recycle();
        doneButton.recycle();
        breakButton.recycle();
        endButton.recycle();
        rightArrow.recycle();
        rightArrowPressed.recycle();
        leftArrow.recycle();
        leftArrowPressed.recycle();
        squareControl.recycle();
        squareControlPressed.recycle();
        editControlPressed.recycle();
        editControl.recycle();
        emptyButtonTinted.recycle();
        emptyButtonPlain.recycle();
        generateButton.recycle();
        shopControl.recycle();
        shopControlPressed.recycle();
    }

    /**
     * Unlike setControlsVisible, this applies the flag to the renderer at once.
     */
    public void updateControlsVisible(boolean enabled){
        controlsVisible = enabled;
        controller.setControlsVisible(controlsVisible);
    }

    /**
     * Unlike setShopVisible, this applies the flag to the renderer at once.
     */
    public void updateShopVisible(boolean enabled){
        shopVisible = enabled;
        controller.setShopVisible(shopVisible);
    }

    /**
     * Stacks three layers on a canvas the size of the background. First the background, recoloured
     * with the highlight color through SRC_IN so only its alpha shape is kept. Then the shape in
     * the disabled color at dim alpha. Then the gradient layer untinted at medium alpha.
     */
    private Bitmap createClockface(){
        ThemeColors colors = ThemeColors.getInstance(context);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clockface_background);
        Bitmap shape = BitmapFactory.decodeResource(getResources(), R.drawable.clockface_shape);
        Bitmap gradients = BitmapFactory.decodeResource(getResources(), R.drawable.clockface_gradients);
        Bitmap res = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas c = new Canvas(res);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(colors.getHighlightColor(), PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, new Matrix(), paint);
        paint.setColorFilter(new PorterDuffColorFilter(colors.getDisabledColor(), PorterDuff.Mode.SRC_IN));
        paint.setAlpha(colors.getDimAlpha());
        Paint paint3 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint3.setAlpha(colors.getMediumAlpha());
        c.drawBitmap(shape, new Matrix(), paint);
        c.drawBitmap(gradients, new Matrix(), paint3);
        return res;
    }

    /**
     * Each call to createClockface yields an independent bitmap, so the work and rest faces can be
     * recycled separately.
     */
    private void loadImages(){
        clockfaceWork = createClockface();
        clockfaceRest = createClockface();
        ThemeColors colors = ThemeColors.getInstance(context);
        emptyButton = BitmapFactory.decodeResource(getResources(), R.drawable.empty_button);
        startButton = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start), colors.getButtonColor());
        doneButton = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.done), colors.getButtonColor());
        breakButton = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.break_button), colors.getButtonColor());
        endButton = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end), colors.getButtonColor());
        generateButton = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.generate), colors.getButtonColor());
        emptyButtonTinted = roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.empty_button), colors.getButtonColor());
        emptyButtonPlain = BitmapFactory.decodeResource(getResources(), R.drawable.empty_button);
        rightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.right_arrow);
        rightArrowPressed = BitmapFactory.decodeResource(getResources(),R.drawable.right_arrow_pressed);
        leftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.left_arrow);
        leftArrowPressed = BitmapFactory.decodeResource(getResources(), R.drawable.left_arrow_pressed);
        squareControl = BitmapFactory.decodeResource(getResources(), R.drawable.square_control);
        squareControlPressed = BitmapFactory.decodeResource(getResources(), R.drawable.square_control_pressed);
        editControl = BitmapFactory.decodeResource(getResources(), R.drawable.edit_control);
        editControlPressed = BitmapFactory.decodeResource(getResources(), R.drawable.edit_control_pressed);
        shopControl = BitmapFactory.decodeResource(getResources(), R.drawable.shop_control);
        shopControlPressed = BitmapFactory.decodeResource(getResources(), R.drawable.shop_control_pressed);
        // The normal arrow, square and edit controls are faded to the theme's high alpha, while
        // their pressed versions keep full opacity. This makes a press show as a brightening.
        rightArrow = fadeBitmap(rightArrow, colors.getHighAlpha());
        leftArrow = fadeBitmap(leftArrow, colors.getHighAlpha());
        squareControl = fadeBitmap(squareControl, colors.getHighAlpha());
        editControl = fadeBitmap(editControl, colors.getHighAlpha());
    }

    /**
     * Milliseconds into the current rest. The rest timer thread may write it.
     */
    public long getElapsed(){
        return elapsed;
    }
    public WorkoutState getState() {
        return state;
    }
}
