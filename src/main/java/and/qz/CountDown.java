/*
 * Runs a per-question countdown as animations. A one-period rotation of the image is repeated;
 * each repeat lowers the shared static iTimerCount, writes it into the text and replays a
 * fade-and-bounce pop-in on it. The end of the last run calls onTimeup, which subclasses override.
 * Callers set the period and count with setParam before startTimer, and iMotionState is 2 only
 * while a started timer has not been stopped.
 */
package and.qz;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class CountDown {
    private int iTimerPeriod;
    /**
     * Public and static so the caller can read the seconds left when an answer comes in; Main
     * scales the score by it.
     */
    public static int iTimerCount;
    private ImageView iv;
    private TextView tv;
    private static RotateAnimation animRot;
    private static AnimationSet animSetNum;
    private int iVisible;
    private int iMotionState;

    public CountDown(Context context, ImageView imgTimer, TextView txtTimer) {
        //カウントダウンの初期設定
        iTimerPeriod = 1000;
        iTimerCount = 9;
        iv = imgTimer;
        tv = txtTimer;
        iVisible = View.INVISIBLE;
        iMotionState = 0;

        //回転アニメーションの設定
        animRot = new RotateAnimation(0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        animRot.setInterpolator(new LinearInterpolator());
        animRot.setDuration(iTimerPeriod);
        animRot.setAnimationListener(new Animation.AnimationListener(){
            //回転アニメ終了の処理
            public void onAnimationEnd(Animation anim){
                // Only a run started by startTimer and not stopped reaches time-up, and the state
                // is reset first so the callback reports it once.
                if (iMotionState == 2) {
                    iMotionState = 0;
                    CountDown.this.onTimeup();
                }
            }

            //回転アニメ繰り返しの処理
            public void onAnimationRepeat(Animation anim){
                // Example: setParam(1000, 10) sets 10 repeats, so 11 one-second runs. The ten
                // repeats step the text from 10 down to 0, and the end of the eleventh run, about
                // 11 seconds in, calls onTimeup. The guard keeps the count from going below 0.
                if (iTimerCount > 0) {
                    --iTimerCount;
                    tv.setText(Integer.toString(iTimerCount));
                    tv.startAnimation(animSetNum);
                }
            }

            //回転アニメ開始の処理
            public void onAnimationStart(Animation anim){}
        });

        //カウント数アニメーションの設定
        animSetNum =  new AnimationSet(false);

        //フェードイン
        AlphaAnimation animAlphaNum = new AlphaAnimation(0.1f, 1.0f);
        animAlphaNum.setDuration(200);
        animSetNum.addAnimation(animAlphaNum);

        //拡大（バウンド）
        ScaleAnimation animScaleNum = new ScaleAnimation(0.1f,
                1.2f,
                0.1f,
                1.2f, 
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animScaleNum.setDuration(400);
        animScaleNum.setInterpolator(new BounceInterpolator());
        //途中経過を維持する。
        animScaleNum.setFillAfter(true);
        animSetNum.addAnimation(animScaleNum);
    }

    //タイマーが終了に達した場合の処理、オーバーライドさせて使う。
    public void onTimeup(){
        
    }

    public void setParam(int TimerPeriod, int TimerCount) {
        iTimerPeriod = TimerPeriod;
        iTimerCount = TimerCount;
        animRot.setDuration(iTimerPeriod);      //ミリ秒単位でセット
        //繰り返し回数を設定（実行回数は指定値＋１になる）
        animRot.setRepeatCount(iTimerCount);
        // Setting the duration on the set replaces the 200 and 400 ms given to its children above,
        // so each pop-in takes half a period, e.g. 500 ms for a 1000 ms tick, and ends before the
        // next repeat replays it.
        animSetNum.setDuration(iTimerPeriod / 2);
        tv.setText(Integer.toString(iTimerCount));
    }

    //タイマー開始
    public void startTimer() {
        // Restarting while running stops first, which clears iMotionState so the interrupted run
        // cannot report time-up.
        if (iMotionState == 2) {
            stopTimer();
        }
        iv.startAnimation(animRot);
        tv.startAnimation(animSetNum);
        iMotionState = 2;
    }

    //タイマー停止
    public void stopTimer() {
        // Cleared first: clearing a running animation ends it, and a stop must not report time-up.
        iMotionState = 0;
        iv.clearAnimation();
        tv.clearAnimation();
    }

    //タイマー一時停止
    public void pauseTimer() {
        //未実装
    }

    //タイマー表示・非表示切替 true=表示、false=非表示
    public void setVisibility(boolean bVisible) {
        if (!bVisible) {
            iVisible = View.INVISIBLE;
        }
        else {
            iVisible = View.VISIBLE;
        }
        iv.setVisibility(iVisible);
        tv.setVisibility(iVisible);
    }


}
