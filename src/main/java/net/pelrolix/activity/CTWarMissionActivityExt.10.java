package net.pelrolix.activity;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import net.pelrolix.R;
import net.pelrolix.util.CLog;

/**
 * Screen where three left items are linked to right items by dragging, plus an accelerometer step
 * that advances on sudden moves along a chosen axis.
 */
public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {

    private static final float ACCELEROMETER_SENSITIVITY = 4;

    /**
     * Left and right items share slots 0 to 2 through getIndexForBogiList, which matches on names
     * rather than ordinals, so reordering these constants does not change the mapping.
     */
    private enum BogiList {
        NOTHING,
        LEFT_1,
        LEFT_2,
        LEFT_3,
        RIGHT_1,
        RIGHT_2,
        RIGHT_3
    }

    private RelativeLayout war_left_bogi_1_rl;
    private RelativeLayout war_left_bogi_2_rl;
    private RelativeLayout war_left_bogi_3_rl;
    private RelativeLayout war_right_bogi_1_rl;
    private RelativeLayout war_right_bogi_2_rl;
    private RelativeLayout war_right_bogi_3_rl;
    private View mMission_left_bogi_1_line;
    private View mMission_left_bogi_2_line;
    private View mMission_left_bogi_3_line;
    private View mMission_right_bogi_1_line;
    private View mMission_right_bogi_2_line;
    private View mMission_right_bogi_3_line;
    private ImageButton mMission_left_bogi_1;
    private ImageButton mMission_left_bogi_2;
    private ImageButton mMission_left_bogi_3;
    private ImageButton mMission_right_bogi_1;
    private ImageButton mMission_right_bogi_2;
    private ImageButton mMission_right_bogi_3;
    private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas;
    private RelativeLayout war_btn_next_rl;

    final Handler handlerSecondCount;

    // 이전에 선택된 보기 (연결이 끝나면 NOTHING으로 초기화)
    private BogiList previousSelectedBogiIndex;

    // 오른쪽 보기(동심원) 갯수
    private int rightBogiArraySize;

    // 왼쪽 보기(섹터) 1 ~ 3 별로 연결된 오른쪽 보기(동심원) 내역
    private ArrayList<BogiList> selectedAnswerList;

    /**
     * Sets one marker's background to checked or unchecked. An index outside 0 to 2, including the
     * -1 returned for NOTHING, changes nothing.
     */
    private void setRadioButton(boolean isLeft, int index, boolean isCheck){
        if(isLeft){
            if(isCheck){
                if (index == 0){
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 1){
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 2){
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }else{
                if (index == 0){
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 1){
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 2){
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }else{
            if(isCheck){
                if (index == 0){
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 1){
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 2){
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }else{
                if (index == 0){
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 1){
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 2){
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }
    }

    /**
     * Clears every marker first, then checks the linked ones. A right marker can only stay checked
     * if some left slot still points at it.
     */
    private void setRadioButtonState(){
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            setRadioButton(true, i, false);
            setRadioButton(false, i, false);
        }

        // Each non-empty slot checks its own left marker and the right marker it points to. For
        // example, slot 0 holding RIGHT_3 checks left 1 and right 3.
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            if(selectedAnswerList.get(i) != BogiList.NOTHING){
                setRadioButton(true, i, true);
                setRadioButton(false, getIndexForBogiList(selectedAnswerList.get(i)), true);
            }
        }
    }



    /**
     * True only after a drop that leaves every slot linked. It is recomputed on every successful
     * drop.
     */
    private boolean isLastSelect;
    /**
     * Handles the end of a drag. isLeft means the drag began on a left item and the drop is tested
     * against right items; otherwise the drop is tested against left items. selectedAnswerList is
     * indexed by left slot and holds the linked right item.
     */
    private void checkBogiSelectWithLine(boolean isLeft, BogiList currentDraggingIndex, float xPos, float yPos){
        int[] location = new int[2];
        ArrayList<Rect> leftLineRectList = new ArrayList<Rect>();
        ArrayList<Rect> rightLineRectList = new ArrayList<Rect>();

        // Line anchor rectangles use the same slot order as the lists. Index 0 to 2 matches the
        // value from getIndexForBogiList.
        Rect rect0 = new Rect();
        mMission_left_bogi_1_line.getGlobalVisibleRect(rect0);
        leftLineRectList.add(rect0);
        Rect rect1 = new Rect();
        mMission_left_bogi_2_line.getGlobalVisibleRect(rect1);
        leftLineRectList.add(rect1);
        Rect rect2 = new Rect();
        mMission_left_bogi_3_line.getGlobalVisibleRect(rect2);
        leftLineRectList.add(rect2);

        Rect rect3 = new Rect();
        mMission_right_bogi_1_line.getGlobalVisibleRect(rect3);
        rightLineRectList.add(rect3);
        Rect rect4 = new Rect();
        mMission_right_bogi_2_line.getGlobalVisibleRect(rect4);
        rightLineRectList.add(rect4);
        Rect rect5 = new Rect();
        mMission_right_bogi_3_line.getGlobalVisibleRect(rect5);
        rightLineRectList.add(rect5);

        // Touch y is compared in a frame below the status bar, so every screen y, including line
        // endpoints, has this height subtracted.
        int topStatusBarHeight = getStatusBarSize();

        if(isLeft){
            // Runs rightBogiArraySize times. Any index of 2 or more falls into the third-item
            // branch.
            for(int index = 0; index < rightBogiArraySize; index++){
                int targetXStart = 0;
                int targetXEnd = 0;
                int targetYStart = 0;
                int targetYEnd = 0;
                BogiList answerOfQuestion = BogiList.NOTHING;
                // 오른쪽 보기(동심원)
                if(index == 0){
                    war_right_bogi_1_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_1_rl.getWidth();
                    // Subtracting the status bar puts the box in the same frame as yPos. If it is
                    // dropped, hits shift by that many pixels.
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_1_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_1;
                }else if(index == 1){
                    war_right_bogi_2_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_2_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_2_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_2;
                }else{
                    war_right_bogi_3_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_3_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_3_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_3;
                }

                // 터치한 위치가 오른쪽 보기(동심원) 좌표 안에 있는지 체크
                if(xPos >= (float)targetXStart && xPos <= (float)targetXEnd && yPos >= (float)targetYStart && yPos <= (float)targetYEnd){
                    // 이미 선택한 오른쪽 보기가 있다면 지우기
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        // A right item may be linked to only one left slot, so its old line and
                        // link are cleared before it is reused. At most one slot can match, hence
                        // the break.
                        if(selectedAnswerList.get(i) == answerOfQuestion){
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);
                            break;
                        }
                    }
                    
                    // 끌고 온 왼쪽 보기(섹터)의 인덱스
                    int bogiIndex = getIndexForBogiList(currentDraggingIndex);
                    // 연결할 오른쪽 보기(동심원)
                    BogiList answerIndex = answerOfQuestion;
                    // Overwriting the slot also replaces any earlier link from this left item,
                    // because setPosition below redraws line slot bogiIndex.
                    selectedAnswerList.set(bogiIndex, answerIndex);

                    // The line runs from the right edge of the left anchor to the left edge of the
                    // right anchor, both shifted up by the status bar height.
                    war_rl_question_draw_canvas.setPosition(bogiIndex,
                            leftLineRectList.get(bogiIndex).right,
                            leftLineRectList.get(bogiIndex).top - topStatusBarHeight,
                            rightLineRectList.get(getIndexForBogiList(answerIndex)).left,
                            rightLineRectList.get(getIndexForBogiList(answerIndex)).top - topStatusBarHeight
                    );
                    war_rl_question_draw_canvas.invalidate();
                    setRadioButtonState();
                    // Clearing the pending selection ends this drag, so the next touch starts
                    // fresh.
                    previousSelectedBogiIndex = BogiList.NOTHING;
                    isLastSelect = true;
                    // Any slot still NOTHING means the matching is not finished.
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        if(selectedAnswerList.get(i) == BogiList.NOTHING){
                            isLastSelect = false;
                        }
                    }
                    // Once all slots are linked, the screen advances automatically by clicking the
                    // next button.
                    if(isLastSelect){
                        war_btn_next_rl.performClick();
                    }

                    break;
                }
            }
        }else{
            // 터치한 위치가 왼쪽 보기(섹터) 좌표 안에 있는지 체크
            for(int index = 0; index < rightBogiArraySize; index++){
                int targetXStart = 0;
                int targetXEnd = 0;
                int targetYStart = 0;
                int targetYEnd = 0;
                BogiList answerOfQuestion = BogiList.NOTHING;
                // 왼쪽 보기(섹터)
                if(index == 0){
                    war_left_bogi_1_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_1_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_1_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_1;
                }else if(index == 1){
                    war_left_bogi_2_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_2_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_2_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_2;
                }else{
                    war_left_bogi_3_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_3_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_3_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_3;
                }

                // 터치한 위치가 왼쪽 보기(섹터) 좌표 안에 있는지 체크
                if(xPos >= (float)targetXStart && xPos <= (float)targetXEnd && yPos >= (float)targetYStart && yPos <= (float)targetYEnd) {
                    // 끌고 온 오른쪽 보기가 이미 연결되어 있다면 지우기
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        // Here the dragged item is a right one. Its earlier link from another left
                        // slot is removed so it ends up in only one slot.
                        if (selectedAnswerList.get(i) == currentDraggingIndex) {
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);
                            break;
                        }
                    }

                    int bogiIndex = getIndexForBogiList(answerOfQuestion);
                    int answerIndex = getIndexForBogiList(currentDraggingIndex);
                    // The dropped-on left slot now holds the dragged right item, replacing
                    // whatever that slot held before.
                    selectedAnswerList.set(bogiIndex, currentDraggingIndex);

                    war_rl_question_draw_canvas.setPosition(bogiIndex,
                            leftLineRectList.get(bogiIndex).right,
                            leftLineRectList.get(bogiIndex).top - topStatusBarHeight,
                            rightLineRectList.get(answerIndex).left,
                            rightLineRectList.get(answerIndex).top - topStatusBarHeight
                    );
                    war_rl_question_draw_canvas.invalidate();
                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;
                    isLastSelect = true;
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        if(selectedAnswerList.get(i) == BogiList.NOTHING){
                            isLastSelect = false;
                        }
                    }
                    if(isLastSelect){
                        war_btn_next_rl.performClick();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Erases every line and link, then refreshes the markers so all of them show as unchecked.
     */
    private void initializeBogi(){
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
            selectedAnswerList.set(i, BogiList.NOTHING);
        }
        setRadioButtonState();
    }

    private void magnifyPortfolio(MotionEvent motionEvent){

    }

    private void clearZoomRatio(){

    }

    /**
     * LEFT_n and RIGHT_n both map to n-1. NOTHING maps to -1, which callers must not use as a list
     * index.
     */
    private int getIndexForBogiList(BogiList bogiList){
        if(bogiList == BogiList.LEFT_1 || bogiList == BogiList.RIGHT_1){
            return 0;
        }else if(bogiList == BogiList.LEFT_2 || bogiList == BogiList.RIGHT_2){
            return 1;
        }else if(bogiList == BogiList.LEFT_3 || bogiList == BogiList.RIGHT_3){
            return 2;
        }

        return -1;
    }

    private boolean isStartAccelerometer;
    private boolean successAccelerometerOneTime;
    private double accXPrevious;
    private double accYPrevious;
    private double accZPrevious;
    private String[] accelerometer_answer;
    private boolean[] accelerometer_answer_check;

    /**
     * Detects a rise of more than ACCELEROMETER_SENSITIVITY on any axis between two readings. For
     * example, x going from 1.0 to 5.5 is a rise of 4.5, which counts, while a fall never counts.
     */
    private class AccelerometerListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Many sensors return 3 values, one for each axis.
            double[] accValue = new double[3];
            accValue[0] = event.values[0];
            accValue[1] = event.values[1];
            accValue[2] = event.values[2];

            // The first reading only primes the previous values, so no rise is measured against
            // the initial zeros.
            if(isStartAccelerometer){
                if(currentState == WarState.QUESTION){
                    if(!successAccelerometerOneTime){
                        // Each axis is tested on its own, so a single event can register more than
                        // one axis.
                        if(accValue[0] - accXPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer X is detected");
                                int currentQuestionIndex = getAccelerometerCurrent();
                                // -1 from getAccelerometerCurrent advances immediately on any
                                // detected move, with no answer check.
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("x")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        // Removes pending messages with what 2 from
                                        // handlerSecondCount before advancing, so that queued
                                        // message does not also fire after success.
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                        if(accValue[1] - accYPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer Y is detected");
                                int currentQuestionIndex = getAccelerometerCurrent();
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("y")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                        if(accValue[2] - accZPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer Z is detected");
                                int currentQuestionIndex = getAccelerometerCurrent();
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("z")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                isStartAccelerometer = true;
            }

            // Previous values are updated on every reading, even outside QUESTION, so each rise is
            // measured against the reading just before it.
            accXPrevious = accValue[0];
            accYPrevious = accValue[1];
            accZPrevious = accValue[2];
        }
    }

    private enum WarState {
        NONE,
        NFC,
        INTRO,
        DESC,
        QUESTION,
        SUCCESS,
        FAIL,
        PORTFOLIO,
        OUTRO
    }
    private WarState currentState;

}
