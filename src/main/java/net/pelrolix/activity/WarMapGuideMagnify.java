/*
 * Shows one image at a time from a list of file names passed in the starting Intent, loaded from a
 * content folder chosen by the global config, and lets the user pinch-zoom, drag, double-tap and
 * swipe over it. Every touch on the surrounding layout goes through magnifyPortfolio, which turns
 * ACTION_DOWN into a double-tap check plus drag mode, a second finger into zoom mode, and moves
 * into pivot shifts, scale changes or page changes. Zoom and pan use only the ImageView's scale
 * and pivot properties; the bitmap itself is not transformed. The image index is shared state that
 * the arrow buttons, the swipe gesture and setImageList all read and change, and setImageList
 * pulls it back into the list bounds.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.CircleAnimIndicator;

public class WarMapGuideMagnify extends AppCompatActivity {

    // 포컬 컨트롤

    private ImageView mMissionPortfolio;
    private Button mBtn_prev;
    private Button vp_btn_left_m;
    private Button vp_btn_right_m;

    /**
     * Image file names relative to getContentsPath(), read from the Intent extra; null when the
     * extra is absent, which makes onCreate close the screen.
     */
    private ArrayList<String> imageListArray;


    private String pathImage;
    private File imgFile;
    /**
     * Bitmap decoded by the latest setImageList call; onDestroy recycles it.
     */
    private Bitmap imageBitmap;

    private RelativeLayout bitmap_layout_war_mission;
    /**
     * Reused on every touch to hold the image's visible bounds in the layout's coordinates;
     * magnifyPortfolio fills it before doubleTapZoom reads it.
     */
    private Rect recZoomLayout = new Rect();

    // 확대/드래그/더블탭 변수
    private long oldTime = 0;
    /**
     * newTime is the time of the current ACTION_DOWN and oldTime that of the previous one; their
     * gap decides a double tap.
     */
    private long newTime = 0;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private static final int MAX_DURATION = 200;// 두번 연속되게 만 정의를 한다
    /**
     * Gesture state: DRAG after one finger goes down, ZOOM after a second finger, NONE after any
     * finger lifts, so lifting one of two fingers stops both zoom and drag until the next
     * ACTION_DOWN.
     */
    private int mode = NONE;
    /**
     * posX1/posY1 hold the point where the last drag step was applied, posX2/posY2 the current
     * point.
     */
    private int posX1 = 0;
    private int posX2 = 0;
    private int posY1 = 0;
    private int posY2 = 0;

    // 더블탭 판정용 좌표
    private int posX1Double = 0;
    /**
     * Previous and current ACTION_DOWN positions; a double tap needs both axes closer than
     * doubleTapSensibility, e.g. downs at (100,100) and (130,140) qualify, (100,100) and (160,100)
     * do not.
     */
    private int posX2Double = 0;
    private int posY1Double = 0;
    private int posY2Double = 0;

    private float oldDist = 1f; // 최초값을 조금넣어줘야 계산될 값이 0될까봐 막
    /**
     * oldDist is the finger spacing when the last zoom step was applied, newDist the current
     * spacing.
     */
    private float newDist = 1f;
    private float zoomRatio;  // 현재 비율값 int 아님
    private static final float ZOOM_MAX_RATIO = 5.0f;//확대 비율 최대
    private static final float ZOOM_MIN_RATIO = 1.0f;//확대 비율 최소
    /**
     * Working limits read by every zoom path: a double tap jumps straight to the max, pinches stay
     * between min and max, and a swipe to another image fires only at the min.
     */
    private float zoomMaxRatio = ZOOM_MAX_RATIO;
    private float zoomMinRatio = ZOOM_MIN_RATIO;

    // 위치 감도 설정
    private float dragMargin = 20.0f;                       // 드래그 동작 감지 마진, 손떨림등으로 인한 잘못된 in put 방지
    /**
     * Finger movement is multiplied by this and divided by the current scale to move the pivot,
     * e.g. a 30 px drag at scale 2 moves the pivot 2*30/2 = 30 px the opposite way.
     */
    private float dragSensibility = 2.0f;                   // 드래그 감도

    // 확대 변화량 감도 설정
    private float zoomMargin      = 20.0f;                  // 확대 변화량 감지 마진, 손떨림등으로 인한 잘못된 in put 방지
    /**
     * A change of 500 px in finger spacing equals a change of 1.0 in scale, e.g. spreading from
     * 200 to 300 px adds 100/500 = 0.2.
     */
    private float zoomSensibility = 500.0f;                 // 확대 변화량 감도

    // 마지막으로 터치한 위치와 현재 터치한 위치간의 차이가 이거보다 작을 경우만 더블탭으로 인식
    private float doubleTapSensibility = 50.0f;


    private float wipeMargin = 20.0f; // 화면 넘기는 감지 x 좌표
    private long oldWipeTime = 0;
    private long newWipeTime = 0;
    /**
     * Minimum milliseconds between two swipe page changes, so one long drag does not run through
     * several images.
     */
    private int wipeTime = 200;



    /**
     * Index of the shown image, shared by the arrow buttons, the swipe gesture and setImageList.
     */
    private int imageListIndex;
    private int imageListArraySize;

    private CircleAnimIndicator circleAnimIndicator;

    /**
     * Wires the back button, the touch layout and the arrow buttons, reads the list and starting
     * index from the Intent, and shows the first image. The indicator is built before the index
     * check, so it exists even when the screen closes at once.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_war_map_guide_magnify);

        // 포컬 컨트롤
        mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);
        mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
        mBtn_prev.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
        bitmap_layout_war_mission.setClickable(true);
        // Returning true consumes ACTION_DOWN, which lets the layout keep receiving the MOVE and
        // POINTER events of the same gesture.
        bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                magnifyPortfolio(event);

                return true;
            }
        });


        vp_btn_left_m = (Button) findViewById(R.id.vp_btn_left_m);
        // Both arrow buttons start invisible and nothing here shows them, though their listeners
        // are still set below.
        vp_btn_left_m.setVisibility(View.INVISIBLE);
        vp_btn_right_m = (Button) findViewById(R.id.vp_btn_right_m);
        vp_btn_right_m.setVisibility(View.INVISIBLE);

        // 타령에서 받은값을 변수에 저장
        Intent intent = getIntent();
        imageListArray = (ArrayList<String>)intent.getSerializableExtra("mDBA_image_file_path");
        // Size 0 for a missing list lets initIndicator run without touching the null list.
        imageListArraySize = imageListArray != null ? imageListArray.size() : 0;

        circleAnimIndicator = (CircleAnimIndicator) findViewById(R.id.circleAnimIndicator);
        initIndicator();

        // 타렴에서 클릭한 값을 변수에 저장
        imageListIndex = intent.getIntExtra("mDBA_image_file_index", -1);

        // null 체크해주고 없으면 토스트해주고화면 종료
        if ((imageListArray == null) || (imageListIndex == -1)) {

            // Reached when either extra is missing; -1 is the default getIntExtra returns for an
            // absent index.
            Toast.makeText(getApplicationContext(), "Error!!!", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            setImageList(imageListIndex);
        }


        vp_btn_left_m.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scale returns to the min before the image changes so the next one is not shown
                // zoomed; an index past either end is clamped by setImageList, which then keeps
                // the current image.
                clearZoomRatio();

                imageListIndex -= 1;
                setImageList(imageListIndex);
            }
        });

        vp_btn_right_m.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearZoomRatio();

                imageListIndex += 1;
                setImageList(imageListIndex);
            }
        });


    }

    /**
     * Sets up one dot per image, with the dimension resources truncated to whole pixels; a list of
     * zero or one image passes a count of 0.
     */
    private void initIndicator() {
        float rawMargin = getApplicationContext().getResources().getDimension(R.dimen.w_15px);
        circleAnimIndicator.setItemMargin((int)rawMargin);

        circleAnimIndicator.setAnimDuration(300);

        float rawLength = getApplicationContext().getResources().getDimension(R.dimen.h_30px);
        if (imageListArraySize <= 1)
        {
            circleAnimIndicator.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_orange_on, (int)rawLength, (int)rawLength);
        }
        else
        {
            circleAnimIndicator.createDotPanel(imageListArraySize, R.drawable.edit_color_white_on, R.drawable.edit_color_orange_on, (int)rawLength, (int)rawLength);
        }
    }

    // 이미지 리스트 처리
    private void setImageList(int index) {

        // 최대 값을 받아와서 최대 이미지 리스트 index 지정
        int maxIndex = imageListArraySize-1;

        // 클릭한 값이 맨 마지막이거나 처음일 경우 처리
        if (imageListIndex < 0) {
            // Bounds are checked on the imageListIndex field, not the index argument; every caller
            // passes the field's own value, so both agree. Out of range, the field is clamped and
            // the method returns without changing the image, e.g. with 3 images a step to index 3
            // sets it back to 2 and image 2 stays. With an empty list maxIndex is -1, so the index
            // becomes -1 and nothing is loaded.
            imageListIndex = 0;
            return;
        } else if (imageListIndex > maxIndex) {
            imageListIndex = maxIndex;
            return;
        }
        // Reached only with a valid index; the dot moves before the file is checked, so it changes
        // even when the file is missing.
        circleAnimIndicator.selectDot(imageListIndex);

        // 해당 아이템은 백그라운드 에 있을수 있으니 초기화 시켜줌
        mMissionPortfolio.setImageBitmap(null);

        // If this file does not exist the view stays empty, since it was cleared just above.
        pathImage = getContentsPath() + imageListArray.get(index);

        imgFile = new File(pathImage);

        if (imgFile.exists()) {
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            mMissionPortfolio.setImageBitmap(imageBitmap);
        }
    }

    /**
     * Returns a directory path ending in a slash, so setImageList appends the file name directly.
     */
    private String getContentsPath(){
        // The path is built from the currently selected entry in the global config:
        // filesDir/soldelix/war_contents/<edu_code>/<file_version>/beacon_detail_view/.
        int g_idx = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String version = PelrolixConfig.instance().getGlobalEC().get(g_idx).g_file_version;
        String path_url = getApplicationContext().getFilesDir()+"/soldelix/war_contents/"+PelrolixConfig.instance().getGlobalEC().get(g_idx).g_edu_code;
        String version_url = path_url+"/"+version;

        return version_url+"/beacon_detail_view/";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the bitmap from the latest setImageList call is held in the field, so that one is
        // recycled here.
        if (this.imageBitmap != null) {
            this.imageBitmap.recycle();
        }
    }

    // 화면 확대 관련 함수
    private void magnifyPortfolio(MotionEvent event)
    {

        // 위치 판단에 쓸 영역 설정
        mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
        // getGlobalVisibleRect gives the shown part of the image in global coordinates;
        // subtracting the layout's window position moves it into the layout's own frame, the same
        // frame as event.getX/getY from the layout's touch listener.
        int[] layoutLocation = new int[2];
        bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
        recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);

        float yTop = recZoomLayout.top;
        float xLeft = recZoomLayout.left;

        // Touches left of or above the visible image are ignored whatever their action; no check
        // is made against the right or bottom edge.
        if ((event.getX() < xLeft) || (event.getY() < yTop))
        {

        }
        else
        {
            // Masking with ACTION_MASK strips the pointer index bits, so a second finger arrives
            // as ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:


                    // 타임값을 받아옴
                    newTime = System.currentTimeMillis();


                    // 더블톡 눌린 좌표 체크

                    posX2Double = (int) event.getX();
                    posY2Double = (int) event.getY();

                    CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                    CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                    CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));

                    // A double tap needs this down within MAX_DURATION ms of the previous one and
                    // less than doubleTapSensibility px away on both axes, e.g. downs 150 ms apart
                    // at (200,300) and (220,320).
                    if (((newTime - oldTime) <= MAX_DURATION) && (Math.abs(posX2Double - posX1Double) < doubleTapSensibility) && (Math.abs(posY2Double - posY1Double) < doubleTapSensibility)) {

                        CLog.d("zoom", "double tap  here!!!");

                        doubleTapZoom(event);
                    }
                    // The current down becomes the reference for the next one even after a double
                    // tap, so a third quick tap toggles the zoom again.
                    oldTime = newTime;
                    posX1Double = posX2Double;
                    posY1Double = posY2Double;

                    // Drag mode is entered on every down, including the one that triggered the
                    // double tap.
                    handleTouchDown(event);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    handleTouchPointDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture; a finger still down does not resume
                    // dragging.
                    mode = NONE;
                    break;
            }
        }
    }

    // 더블탭 줌 액션
    private void doubleTapZoom(MotionEvent event){

        // Toggles: from an unscaled image it zooms to zoomMaxRatio around the tap point, otherwise
        // it returns to zoomMinRatio and leaves the pivot where it was. The tap becomes image
        // coordinates by subtracting the visible rect's left and top, then is clamped to the view
        // size, e.g. a tap at x=350 with rect left 50 gives pivot 300.
        if ((mMissionPortfolio.getScaleX() == 1.0f) && (mMissionPortfolio.getScaleY() == 1.0f))
        {
            float moveX = event.getX();
            float moveY = event.getY();

            float yTop = recZoomLayout.top;
            float yDiff = moveY - yTop;

            CLog.d("zoom", "double tap!!! moveY is " + moveY);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);
            CLog.d("zoom", "double tap!!! yDiff is " + yDiff);

            float xLeft = moveX - recZoomLayout.left;
            if (xLeft > mMissionPortfolio.getWidth())
            {
                xLeft = mMissionPortfolio.getWidth();
            }
            if (xLeft < 0)
            {
                xLeft = 0;
            }

            if (yDiff > mMissionPortfolio.getHeight())
            {

                yDiff = mMissionPortfolio.getHeight();
            }
            if (yDiff < 0)
            {
                yDiff = 0;
            }

            mMissionPortfolio.setPivotX(xLeft);
            mMissionPortfolio.setPivotY(yDiff);


            mMissionPortfolio.setScaleX(zoomMaxRatio);
            mMissionPortfolio.setScaleY(zoomMaxRatio);
        }
        else
        {
            mMissionPortfolio.setScaleX(zoomMinRatio);
            mMissionPortfolio.setScaleY(zoomMinRatio);
        }
    }

    // 하나 눌렸을경우 처리
    private void handleTouchDown(MotionEvent event){
        // Starting point for drag deltas; the first move compares against it.
        posX1 = (int) event.getX();
        posY1 = (int) event.getY();
        mode = DRAG;
        CLog.d("zoom", "mode=DRAG");
    }

    // 두개가 눌렸을 경우 처리
    private void handleTouchPointDown(MotionEvent event){
        // Both distances start at the same spacing, so the first zoom step is measured from where
        // the two fingers first touched.
        mode = ZOOM;
        newDist = spacing(event);
        oldDist = spacing(event);
        CLog.d("zoom", "newDist=" + newDist);
        CLog.d("zoom", "oldDist=" + oldDist);
        CLog.d("zoom", "mode=ZOOM");

    }

    // 드레그 액션이 있을 경우 처리
    private void handleTouchMove(MotionEvent event){


        // 드래그 처리
        if (mode == DRAG)
        {
            posX2 = (int) event.getX();
            posY2 = (int) event.getY();


            // dragMargin 이상 이동 시에만 실질 적으로 수행
            if ((Math.abs(posX2 - posX1) > dragMargin) || (Math.abs(posY2 - posY1) > dragMargin))
            {
                // The pivot moves against the finger, so dragging right lowers pivot X and the
                // zoomed image slides right with the finger.
                float diffX = posX2 - posX1;
                float diffY = posY2 - posY1;

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);
                float moveX = mMissionPortfolio.getPivotX() - (dragSensibility * diffX / mMissionPortfolio.getScaleX());
                float moveY = mMissionPortfolio.getPivotY() - (dragSensibility * diffY / mMissionPortfolio.getScaleY());

                // Clamping the pivot to the view's own bounds keeps the scaled image covering its
                // view box at any scale of 1 or more.
                if (moveX > mMissionPortfolio.getWidth())
                {
                    moveX = mMissionPortfolio.getWidth();
                }
                if (moveX < 0)
                {
                    moveX = 0;
                }

                if (moveY > mMissionPortfolio.getHeight())
                {

                    moveY = mMissionPortfolio.getHeight();
                }
                if (moveY < 0)
                {
                    moveY = 0;
                }


                CLog.d("zoom", "moveX!!! moveX is " + moveX + "/" + "moveY is " + moveY);

                mMissionPortfolio.setPivotX(moveX);
                mMissionPortfolio.setPivotY(moveY);
                // The reference point advances only after a step is applied, so moves under
                // dragMargin keep adding up against the old point.
                posX1 = posX2;
                posY1 = posY2;



                // 화면 비율이 1인경우 화면 넘기도록 한다

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);

                newWipeTime = System.currentTimeMillis();

                // At scale 1 the pivot change above has no visible effect, so a horizontal drag of
                // more than wipeMargin turns the page instead.
                if ((mMissionPortfolio.getScaleX() == zoomMinRatio) && (mMissionPortfolio.getScaleY() == zoomMinRatio) && (Math.abs(diffX) > wipeMargin))
                {
                    CLog.d("zoom", "drag!!! move !!! newWipeTime - oldWipeTime is " + (newWipeTime - oldWipeTime));

                    // Page changes are limited to one per wipeTime ms; oldWipeTime is updated only
                    // when a change goes through.
                    if ((newWipeTime - oldWipeTime) >= wipeTime)
                    {
                        oldWipeTime = newWipeTime;
                    }
                    else
                    {
                        return;
                    }

                    // 좌측으로 이동한 경우
                    if (diffX > 0)
                    {
                        // A finger moving right (positive diffX) goes to the previous image, left
                        // to the next; at either end setImageList clamps the index and keeps the
                        // current image.
                        CLog.d("zoom", "drag!!! move Left!!!");
                        setImageList(--imageListIndex);
                    }
                    else
                    {
                        CLog.d("zoom", "drag!!! move Right!!!");
                        setImageList(++imageListIndex);
                    }

                }
            }

        } else if (mode == ZOOM)
        {
            // event.getX(1) throws when the second pointer is already gone, as when one finger
            // lifts quickly; that move is then skipped.
            try {
                newDist = spacing(event);
            }
            catch(IllegalArgumentException e)
            {
                // 두개의 터치포인트에서 너무 빠르게 하나를 놓는경우에 예외 처리가 되어서 체크 해줌
                CLog.d("zoom","exception during spacing process!!! mapGuideMagnify");
                return;
            }

            CLog.d("zoom", "newDist=" + newDist);
            CLog.d("zoom", "oldDist=" + oldDist);

            // 줌인 처리
            if (((newDist - oldDist) > zoomMargin))
            {
                // 이미지 최대치를 넘지 못하게 설정
                float ratioDiff = (newDist - oldDist) / zoomSensibility;

                if (ratioDiff > zoomMaxRatio)
                {
                    ratioDiff = zoomMaxRatio;
                }

                // A change under zoomMargin either way is ignored and oldDist stays put, so a slow
                // pinch adds up until it passes 20 px. The new scale builds on the view's current
                // scaleX, e.g. scale 1.2 with spacing from 300 to 400 px gives 1.2 + 100/500 =
                // 1.4, capped at zoomMaxRatio.
                zoomRatio = mMissionPortfolio.getScaleX();
                zoomRatio += ratioDiff;

                if (zoomRatio > zoomMaxRatio) {
                    zoomRatio = zoomMaxRatio;
                }

                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

                // The baseline moves only when a step is applied.
                oldDist = newDist;


                // Checked before the new scale is set: only a pinch starting from an unscaled
                // image picks a pivot, taken from the first finger's position clamped to the view
                // size; later steps keep that pivot.
                if ((mMissionPortfolio.getScaleX() == 1.0f) && (mMissionPortfolio.getScaleY() == 1.0f))
                {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    if (moveX > mMissionPortfolio.getWidth())
                    {
                        moveX = mMissionPortfolio.getWidth();
                    }
                    if (moveX < 0)
                    {
                        moveX = 0;
                    }


                    if (moveY > mMissionPortfolio.getHeight())
                    {

                        moveY = mMissionPortfolio.getHeight();
                    }
                    if (moveY < 0)
                    {
                        moveY = 0;
                    }
                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);


                }

                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);
            }
            // 줌 아웃 처리
            else if (((oldDist - newDist) > zoomMargin))
            {
                // 이미지 최대치를 넘지 못하게 설정
                float ratioDiff = (oldDist - newDist) / zoomSensibility;

                if (ratioDiff > zoomMaxRatio)
                {
                    ratioDiff = zoomMaxRatio;
                }
                // Mirrors zoom in with the scale floored at zoomMinRatio, e.g. scale 1.4 and
                // spacing from 400 to 250 px gives 1.4 - 150/500 = 1.1.
                zoomRatio = mMissionPortfolio.getScaleX();
                zoomRatio -= ratioDiff;

                if (zoomRatio < zoomMinRatio) {
                    zoomRatio = zoomMinRatio;
                }

                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

                oldDist = newDist;

                // Because the result is floored at 1, on an unscaled image this branch changes
                // only the pivot.
                if ((mMissionPortfolio.getScaleX() == 1.0f) && (mMissionPortfolio.getScaleY() == 1.0f))
                {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    if (moveX > mMissionPortfolio.getWidth())
                    {
                        moveX = mMissionPortfolio.getWidth();
                    }
                    if (moveX < 0)
                    {
                        moveX = 0;
                    }


                    if (moveY > mMissionPortfolio.getHeight())
                    {

                        moveY = mMissionPortfolio.getHeight();
                    }
                    if (moveY < 0)
                    {
                        moveY = 0;
                    }
                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);


                }

                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);
            }

        }



    }

    /**
     * Resets the scale only; the pivot keeps its value.
     */
    private void clearZoomRatio()
    {
        mMissionPortfolio.setScaleX(zoomMinRatio);
        mMissionPortfolio.setScaleY(zoomMinRatio);
    }

    // 거리 구해주는 함수
    private float spacing(MotionEvent event) throws IllegalArgumentException {

        // Straight-line distance between pointers 0 and 1, e.g. (100,100) and (400,500) give
        // sqrt(300² + 400²) = 500; getX(1) throws IllegalArgumentException when there is no second
        // pointer, which handleTouchMove catches.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x*x + y*y);
    }

}
