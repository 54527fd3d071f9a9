/*
 * Plays one round of the quiz for the chosen category. onCreate loads that category's questions,
 * sizes the round from Info and wires the four answer buttons, and onResume shows the start
 * dialog. Every dismissal of the shared InstDialog decides the next step: either a new randomly
 * drawn question with shuffled answers and, in challenge mode, a running CountDown, or the end of
 * the round. An answer or a time-up updates the counters and Info's score and lives, then shows
 * the dialog again. The end dialog stores the outcome in Info.iResult and finishes the activity
 * when dismissed.
 */
package and.qz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class Main extends Activity {
    /**
     * Indexed by Info.iCategory minus one; getQuestionByFile falls back to the first entry for a
     * category outside 1 to the array length.
     */
    private static final int[] iQfiles = {
        R.raw.q01, R.raw.q02, R.raw.q03,
        R.raw.q04, R.raw.q05, R.raw.q06,
        R.raw.q07, R.raw.q08, R.raw.q09
    };

    /**
     * Answer number n (1 to 4) maps to iButtons[n - 1]; setAnswerButton fills the buttons in this
     * order.
     */
    private static final int[] iButtons = {
        R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04
    };

    private Random rnd = new Random();

    private InstDialog dialog;               // ダイアログオブジェクト
    private myCountDown mCountDown;          // カウントダウンオブジェクト

    /**
     * Parallel lists filled by getQuestionByFile: element i of each belongs to question i, and
     * _right holds the number of its correct answer in file order.
     */
    private Vector<String> _q = new Vector<String>();
    private Vector<String> _a1 = new Vector<String>();
    private Vector<String> _a2 = new Vector<String>();
    private Vector<String> _a3 = new Vector<String>();
    private Vector<String> _a4 = new Vector<String>();
    private Vector<Integer> _right = new Vector<Integer>();
    /**
     * Indexes of questions not yet asked this round; each one drawn in startOneQuestion is
     * removed, so no question repeats.
     */
    private ArrayList<Integer> iarQstack = new ArrayList<Integer>();

    //クイズシステム
    public static final int CORRECT = 5;

    private int iNowQ;  //現在の問題インデックス
    private int iQpos;  //正解数
    private int iQans;  //実施問題数
    private int iQall;  //設定問題数
    private int iQnor;  //設定問題数ノルマ
    private int iQtime; //制限時間(秒)
    /**
     * The 1-based button holding the correct answer after setAnswerButton shuffles; onClickAnswer
     * compares it with the pressed button's number.
     */
    private int iAposNum; //正解のボタン(回答)番号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // ダイアログオブジェクトの作成
        dialog = new InstDialog(this, R.style.AnimSubmenu);
        dialog.setContentView(R.layout.instdlg1); // 内容を設定
        // The dialog is its own dismiss listener, so closing it by touch runs
        // InstDialog.onDismiss, which starts the next question or ends the round.
        dialog.setOnDismissListener(dialog);

        //初期化
        getQuestionByFile();
        initInfo();                             //ゲーム情報初期化
        makeQuestionStack();                    //問題選択用インデックス作成

        //Answer ボタンの処理
        Button btn = (Button) findViewById(R.id.Button01);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Each button passes its fixed 1-based number and its own id; the id is used to
                // place the OK or NG mark over it.
                onClickAnswer(1, R.id.Button01);
            }
        });
    
        btn = (Button) findViewById(R.id.Button02);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                onClickAnswer(2, R.id.Button02);
            }
        });
    
        btn = (Button) findViewById(R.id.Button03);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                onClickAnswer(3, R.id.Button03);
            }
        });
    
        btn = (Button) findViewById(R.id.Button04);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                onClickAnswer(4, R.id.Button04);
            }
    
        });
    
        //カウントダウン処理
        ImageView iv;
        iv = (ImageView)findViewById(R.id.ImgTimer);
        TextView tv;
        tv = (TextView) findViewById(R.id.TxtTimer);
        // Its onTimeup override uses this activity's dialog and counters.
        mCountDown = new myCountDown(this, iv, tv);
    
        //学習モードの時制限時間のカウントダウンを表示しない
        if (Info.iGameMode == Info.GM_STUDY) {
            // Study mode keeps the timer hidden; startOneQuestion shows and starts it only in
            // challenge mode.
            mCountDown.setVisibility(false);    //カウントダウン表示しない
        }
    } // end of onCreate

    @Override
    public void onResume() {
        super.onResume();
    
        //スタートダイアログの表示
        if (Info.iResult == Info.RESULT_NULL) {
            // Fills the score, lives and progress bar behind the start dialog before any question
            // is asked.
            setQuestionsProgress();
            TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
            if (Info.iGameMode == Info.GM_CHALLENGE) {
                tv.setText("問題数：" + iQall + "\nノルマ：" + iQnor + "\n制限時間：" + iQtime + "秒"
                + "\n\n<チャレンジ開始>");
            }
            else {
                tv.setText("問題数：" + iQall + "\n\n<学習開始>");
            }
            dialog.show();          //ダイアログ表示
            Info.iResult = Info.RESULT_PENDING;
        }
    
        //Backボタン対応時の終了アクティビティへ
        if (Info.iResult == Info.RESULT_EXIT) {
            finish();           //アクティビティ終了
        }
    }

    private void initInfo() {
        int iQcount = getNumberOfQuestions(); //全問題数
        //ここで各パラメタセット
        iQall = Math.min(Info.getQuestionNum(), iQcount);         //出題数
        iQnor = Math.min(Info.getNormaNum(), iQcount);           //出題数ノルマ
        iQtime = Info.getTimeLimitNum();                            //制限時間
        iQans = 0;                         //問題数カウンタ＝０
        iQpos = 0;                         //正解数カウンタ＝０
    }

    //問題・選択肢・答えを読み込む
    private void getQuestionByFile() {
        int readNow = 0, iQfileId;
        int iCate = Info.iCategory;

        //File Read
        if (iCate > 0 && iCate <= iQfiles.length) {
            iQfileId = iQfiles[iCate - 1];
        } else {
            iQfileId = iQfiles[0];
        }

        InputStream in = null;
        try {
            Resources res = getResources();
            in = res.openRawResource(iQfileId); 
            // The question files are decoded as Shift_JIS text.
            BufferedReader brSource = new BufferedReader(
                new InputStreamReader(in, "SJIS"));

            //loop
            while (true) {
                String s = brSource.readLine();
                if (s == null) {
                    break;
                }
                // Blank and whitespace-only lines are skipped, so they may separate records
                // freely. Every six other lines form one record: the question, four answers, then
                // the correct answer number.
                s = s.trim();
                if (s.length() == 0) {
                    continue;
                }

                switch (readNow) {
                case 0: _q.addElement(s); readNow++; break;
                case 1: _a1.addElement(s); readNow++; break;
                case 2: _a2.addElement(s); readNow++; break;
                case 3: _a3.addElement(s); readNow++; break;
                case 4: _a4.addElement(s); readNow++; break;
                // A number that fails to parse throws NumberFormatException. This ends reading at
                // that record, and the catch below reports it; records read before it are kept.
                case 5: _right.addElement(Integer.parseInt(s)); readNow = 0; break;
                }
            }
            brSource.close();

            // A nonzero readNow means the file ended inside a record. Its partial lines stay in _q
            // to _a4 but are not counted.
            if (readNow != 0) {
                System.err.println("QnA file: (blank), last question is incomplete!");
                new AlertDialog.Builder(this)
                    .setMessage("QnA file: (blank), last question is incomplete!")
                    .show();
            }
        } catch(Exception e) {
            System.err.println("Error loading questions: "+e);
            new AlertDialog.Builder(this)
                .setMessage("Error loading questions: "+e)
                .show();
        } finally {
            // Closed also when a record fails to parse.
            try { if (in != null) in.close(); } catch (IOException e) {}
        }

        // Also reached after a load error, so a file that fails before its first record gives two
        // alerts.
        if (getNumberOfQuestions() < 1) {
            System.err.println("No questions loaded!");
            new AlertDialog.Builder(this)
                .setMessage("No questions loaded!")
                .show();
        }
    }

    //問題数を測る
    private int getNumberOfQuestions() {
        // Counts whole records only: the number line comes last in each.
        return _right.size();
    }

    private void makeQuestionStack() {
        int iQcount = getNumberOfQuestions(); //全問題数
        for (int i=0 ; i<iQcount ; i++) {
            iarQstack.add(i); //問題選択用インデックスを積んでおく
        }
    }

    /**
     * Numbers outside 1 to the button count fall back to the first button instead of failing.
     */
    private int getButtonIdFromAnsNum(int iAnsNum) {
        int iRet = iButtons[0];
        if (iAnsNum > 0 && iAnsNum <= iButtons.length) {
            iRet = iButtons[iAnsNum - 1];
        }
        return iRet;
    }

    // 実施問題数ベースの正解率などの表示
    private void setQuestionsProgress() {
        // 正解率
        int iAccRate = (int)((float)iQpos/(float)iQans*100.0f);
        TextView tv = (TextView) findViewById(R.id.txtInfoAccuracyRate);
        tv.setText("正解率 " + iAccRate + "%");
        // チャレンジモードの時だけ、スコア、ライフを表示
        if (Info.iGameMode == Info.GM_CHALLENGE) {
            // スコア
            TextView tv1 = (TextView) findViewById(R.id.txtInfoScore);
            tv1.setText("Score " + Info.iScore);
            // Life
            TextView tv2 = (TextView) findViewById(R.id.txtInfoLife);
            tv2.setText("Life " + Info.iLife);
        }

        // プログレスバー
        ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progBarQ);
        // The bar counts correct answers out of iQall, with the quota as the secondary mark. For
        // example, 7 questions with a quota of 4 after 3 correct fills 3 of 7 and marks 4.
        progressBar1.setMax(iQall);
        progressBar1.setProgress(iQpos);
        progressBar1.setSecondaryProgress(iQnor);
    }

    private void startOneQuestion() {
        //ImageView Clear
        ImageView iv;
        // Clears the OK and NG marks that startPosAnim left in place for the previous answer.
        iv = (ImageView) findViewById(R.id.ImgOK);
        iv.clearAnimation();
        iv = (ImageView) findViewById(R.id.ImgNG);
        iv.clearAnimation();

        //問題表示
        int iRndIdx = rnd.nextInt(iarQstack.size());
        iNowQ = iarQstack.get(iRndIdx); //ランダムに選択したインデックスを使う
        iarQstack.remove(iRndIdx); //使ったインデックスを削除

        TextView tv;
        tv = (TextView) findViewById(R.id.QText);
        tv.setText(_q.get(iNowQ));

        //答え表示
        setAnswerButton();

        //カウントダウン開始
        if (Info.iGameMode == Info.GM_CHALLENGE) {
            // Each tick is 1000 ms and the count starts at iQtime, so the display runs from iQtime
            // down to 0, and time-up comes one tick after it reaches 0.
            mCountDown.setParam(1000, iQtime); //1秒周期で秒数
            mCountDown.setVisibility(true);         //カウントダウン表示する
            mCountDown.startTimer();                //カウントダウンスタート
        }

        //プログレス表示
        setQuestionsProgress();
    }

    //答え表示
    private void setAnswerButton() {
        ArrayList<String> iarAstack = new ArrayList<String>();
        iarAstack.add(_a1.get(iNowQ));
        iarAstack.add(_a2.get(iNowQ));
        iarAstack.add(_a3.get(iNowQ));
        iarAstack.add(_a4.get(iNowQ));

        // Starts as the correct answer's position in file order; the loop below turns it into the
        // button that answer lands on.
        iAposNum = _right.get(iNowQ);  //答えのボタン位置を記録
        int iTmpAposNum = iAposNum;
        // Each pass takes a random remaining answer for button iIdx and removes it. iTmpAposNum
        // tracks where the correct answer now sits in the shrinking list. Taking an earlier entry
        // moves it up by one; taking the correct answer itself records the button and sets the
        // tracker to 0, which no later pick (always 1 or more) can match. Example: correct is 3;
        // button 1 takes entry 1, so the tracker becomes 2; button 2 takes entry 2, so button 2 is
        // correct.
        for (int iIdx = 1; iIdx <= 4; iIdx++) {
            int iRndIdx = rnd.nextInt(iarAstack.size());
            //正解のボタン位置を動かす
            if (iRndIdx + 1 < iTmpAposNum) {
                --iTmpAposNum;
            }
            else if (iRndIdx + 1 == iTmpAposNum) {
                iAposNum = iIdx;
                iTmpAposNum = 0;
            }
            int iButtonId = getButtonIdFromAnsNum(iIdx);
            Button btn = (Button) findViewById(iButtonId);
            btn.setText(iarAstack.get(iRndIdx)); //ランダムに設定
            iarAstack.remove(iRndIdx);
        }
    }

    //回答ボタン押下時の処理
    private void onClickAnswer(int iAnsNum, int iButtonId) {
        //カウントダウン停止
        mCountDown.stopTimer();

        //結果表示
        TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
        if (iAposNum == iAnsNum) {
            tv.setText("○正解!");
            ++iQpos;
            // 時間を何秒残し解いたか？によってスコアを決める。
            if (Info.iGameMode == Info.GM_CHALLENGE) {
                // Raising a zero limit to 1 keeps the division below from dividing by zero.
                if (iQtime == 0) { iQtime++; }

                // Integer math left to right on the seconds still showing: 7 left of 10 at
                // difficulty 2 gives 7*100 = 700, /10 = 70, *2 = 140 points. Answering at 0 scores
                // nothing.
                Info.iScore += CountDown.iTimerCount * 100 / iQtime * Info.iDiffical;
                //スコア上限の判定
                if (Info.iScore > Info.SCORE_MAX) {
                    Info.iScore = Info.SCORE_MAX;
                }

                if (Info.iScore > Info.iHighScore) {
                    Info.iHighScore = Info.iScore;
                }
            }

            startPosAnim(R.id.ImgOK, iButtonId);
        }
        else {
            tv.setText("×不正解");
            // Lives drop only in challenge mode and stop at 0; InstDialog.onDismiss ends the round
            // once they reach 0.
            if (Info.iGameMode == Info.GM_CHALLENGE && Info.iLife > 0) { Info.iLife--; }
            // A wrong answer marks the pressed button NG and also marks the correct button OK.
            int iOkButtonId = getButtonIdFromAnsNum(iAposNum);
            startPosAnim(R.id.ImgNG, iButtonId);
            startPosAnim(R.id.ImgOK, iOkButtonId);
        }

        //実施問題数加算
        ++iQans;

        dialog.show();          //ダイアログ表示
    }

    //ImageView animation 開始
    private void startPosAnim(final int iImgId, final int iPosId) {
        ImageView iv;
        iv =(ImageView) findViewById(iImgId);
        AnimationSet animSetPos = new AnimationSet(true);

        //フェードイン
        AlphaAnimation AlphaAnim = new AlphaAnimation(0.1f, 1.0f);
        AlphaAnim.setDuration(100);
        animSetPos.addAnimation(AlphaAnim);

        Button btn = (Button) findViewById(iPosId);
        // The offset between the button's and the image's left and top edges, taken after layout.
        // A 1 ms translate from and to the same point moves the image there at once, and
        // fill-after holds it there until startOneQuestion or endAllQuestion clears it.
        float fPosX = btn.getLeft() - iv.getLeft(); float fPosY = btn.getTop() - iv.getTop();
        TranslateAnimation TransAnim = new TranslateAnimation(fPosX, fPosX, fPosY, fPosY);
        TransAnim.setDuration(1);
        animSetPos.addAnimation(TransAnim);

        //途中経過を維持する。
        animSetPos.setFillAfter(true);
        iv.startAnimation(animSetPos);
    }

    //ゲームオーバー（全問終了）
    private void endAllQuestion() {
        ImageView iv;

        //ImageView Clear
        iv = (ImageView) findViewById(R.id.ImgOK);
    	iv.clearAnimation();
        iv = (ImageView) findViewById(R.id.ImgNG);
    	iv.clearAnimation();

        //プログレス表示
        setQuestionsProgress();

        //ダイアログの表示
        endDialog dlgEnd;
        // Built anew at each round's end; its dismissal finishes the activity.
        dlgEnd = new endDialog(this, R.style.AnimToast);
        dlgEnd.setContentView(R.layout.instdlg1); // 内容を設定
        dlgEnd.setOnDismissListener(dlgEnd);

        TextView tv = (TextView) dlgEnd.findViewById(R.id.txtMsg);
        // Losing all lives also leads here, yet the outcome depends only on correct answers
        // against the quota. In study mode the quota is 0, so this branch is always taken.
        if (iQpos >= iQnor) {
            //クリア数加算
            ++Info.iClearCnt;
            if (Info.iGameMode == Info.GM_CHALLENGE) {
                if (Info.iClearCnt < Info.CLEAR_CNT_ALL) {
                    Info.iResult = Info.RESULT_CLEAR;
                    tv.setText("ノルマ達成！\n\nカテゴリ選択に戻ります。\n次にチャレンジするカテゴリを\n選択して下さい。");
                }
                else {
                    Info.iResult = Info.RESULT_ALLCLEAR;
                    tv.setText("Congratulation！！\n\nカテゴリ全クリアおめでとう！");
                }
            }
            else {
                // Study mode sets no result code, so Info.iResult keeps its earlier value.
                tv.setText("全問終了。\n\nカテゴリ選択に戻ります。\n次に学習するカテゴリを\n選択して下さい。");
            }
        }
        else {
            Info.iResult = Info.RESULT_OVER;
            tv.setText("GameOver\n\nノルマ達成できず。\n再チャレンジして下さい。");
        }

        dlgEnd.show();          //ダイアログ表示
    }

    //キーイベント処理
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean handled = false;

        //Backボタン対応
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (e.getAction()) {
            case KeyEvent.ACTION_DOWN:
                //Back確認ダイアログを表示
                Intent intent = new Intent();
                intent.setClassName("and.qz", "and.qz.BackMsg");
                startActivity(intent);
                handled = false;
                break;
                
            default:
                handled = true;
                break;
            }
        }
        else {
            //それ以外のキーは通常の処理
            handled = super.dispatchKeyEvent(e);
        }
        return handled;
    } 

    //メニュー表示前イベント
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opens the settings screen every time the menu is about to be shown, before any item is
        // chosen.
        boolean ret = super.onPrepareOptionsMenu(menu);
        //パラメータ設定画面へ
        Intent intent = new Intent();
        intent.setClassName("and.qz", "and.qz.Settings");
        startActivity(intent);
        return ret;
    }

    //メニュー選択イベント
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case 1:
                //パラメータ設定画面へ
                Intent intent = new Intent();
                intent.setClassName("and.qz", "and.qz.Settings");
                startActivity(intent);
                break;
            default:
                break;
        }
        return ret;
    }

    //開始用Dialogクラス
    private class InstDialog extends Dialog implements DialogInterface.OnDismissListener {
        public InstDialog(Context context, int styleid) {
            super(context, styleid);
        }
    
    
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            //タッチしたらダイアログを閉じる
            boolean bRet = super.onTouchEvent(event);
            dismiss();
            return bRet;
        }
    
        //ダイアログが閉じたときの処理（開始前・正解結果表示後）
        public void onDismiss(DialogInterface dialog) {
            // Checked in order: no lives left ends the round, then all iQall questions done ends
            // it, and otherwise the next question starts. The same handler runs after the start
            // dialog, an answer and a time-up.
            if (Info.iLife == 0) {
                endAllQuestion();       //ゲームオーバー
            }
            else if (iQans >= iQall) {
                endAllQuestion();
            }
            else {
                startOneQuestion();     //次問（カウントダウンスタート）
            }
        }
    }

    //終了用Dialogクラス
    private class endDialog extends Dialog implements DialogInterface.OnDismissListener {
        public endDialog(Context context, int styleid) {
            super(context, styleid);
        }
    
    
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            //タッチしたらダイアログを閉じる
            boolean bRet = super.onTouchEvent(event);
            dismiss();
            return bRet;
        }
    
        //ダイアログが閉じたときの処理
        public void onDismiss(DialogInterface dialog) {
            //アクティビティ終了
            finish();
        }
    }

    //カウントダウン処理クラス
    private class myCountDown extends CountDown {
        public myCountDown(Context context, ImageView imgTimer, TextView txtTimer) {
            super(context, imgTimer, txtTimer);
        }
    
        //タイマーが終了に達した場合の処理
        public void onTimeup(){
            // A time-out counts the question as asked, like a wrong answer without the life.
            // Dismissing leads into InstDialog.onDismiss like an answer does.
            ++iQans;
            TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
            tv.setText("タイムアップ");
            dialog.show();
        }
    }
}
