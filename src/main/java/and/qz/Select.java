/*
 * Quiz setup screen: the player picks one of nine categories and one of three difficulties, held
 * in the static Info fields, and Start opens Main only once both are set. Selection state lives in
 * Info, so Main and this screen read and write the same values. Each onResume reads Info.iResult,
 * set after a game, and in challenge mode runs the next step of a chain: disable a cleared
 * category, save the high score and show Ranking, or finish. The Back key is held back once
 * Info.iScore is above zero.
 */
package and.qz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

public class Select extends Activity {

	// UIコンポーネントリソースID
	private static final int iCateButtons[] = {
			R.id.btnCategory01, R.id.btnCategory02, R.id.btnCategory03,
			R.id.btnCategory04, R.id.btnCategory05, R.id.btnCategory06,
			R.id.btnCategory07, R.id.btnCategory08, R.id.btnCategory09 };

	// 選択ボタンアニメーションオブジェクト群
	ScaleAnimation animScaleNum;
	/**
	 * Button whose enlargement marks the current category; it is reset when another is picked, and
	 * stays null until the first category click.
	 */
	View vCategory = null;
	/**
	 * Same role as vCategory, for the difficulty buttons.
	 */
	View vDifficality = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);

		// インフォメーションの初期化
		initInfo();

		// 選択ボタン強調用アニメーションを作成
		animScaleNum = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// Scales from 90% to 110% about the centre over 400 ms; setFillAfter(true) keeps the
		// chosen button at 110% until a reset animation replaces it.
		animScaleNum.setDuration(400);
		animScaleNum.setInterpolator(new BounceInterpolator());
		animScaleNum.setFillAfter(true);

		// カテゴリーボタンにリスナーを設定
		Button btnCategory01 = (Button) findViewById(R.id.btnCategory01);
		// Each listener passes its 1-based position in iCateButtons, which gameClear uses: index 4
		// maps to iCateButtons[3], btnCategory04.
		btnCategory01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 1);
			}
		});
		Button btnCategory02 = (Button) findViewById(R.id.btnCategory02);
		btnCategory02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 2);
			}
		});
		Button btnCategory03 = (Button) findViewById(R.id.btnCategory03);
		btnCategory03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 3);
			}
		});
		Button btnCategory04 = (Button) findViewById(R.id.btnCategory04);
		btnCategory04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 4);
			}
		});
		Button btnCategory05 = (Button) findViewById(R.id.btnCategory05);
		btnCategory05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 5);
			}
		});
		Button btnCategory06 = (Button) findViewById(R.id.btnCategory06);
		btnCategory06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 6);
			}
		});
		Button btnCategory07 = (Button) findViewById(R.id.btnCategory07);
		btnCategory07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 7);
			}
		});
		Button btnCategory08 = (Button) findViewById(R.id.btnCategory08);
		btnCategory08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 8);
			}
		});
		Button btnCategory09 = (Button) findViewById(R.id.btnCategory09);
		btnCategory09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCategoryButton(v, 9);
			}
		});

		// 難易度ボタンにリスナーを設定
		Button btnDifficality01 = (Button) findViewById(R.id.btnDifficality01);
		// Difficulty values run from 1 to 3, so DIFFICAL_NULL marks that none is chosen yet.
		btnDifficality01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDifficalityButton(v, 1);
			}
		});
		Button btnDifficality02 = (Button) findViewById(R.id.btnDifficality02);
		btnDifficality02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDifficalityButton(v, 2);
			}
		});
		Button btnDifficality03 = (Button) findViewById(R.id.btnDifficality03);
		btnDifficality03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDifficalityButton(v, 3);
			}
		});

		// StartButtonにリスナーを設定
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either sentinel still set means a choice is missing, so a message dialog is
				// shown instead of starting.
				if (Info.iCategory == Info.CATE_NULL || Info.iDiffical == Info.DIFFICAL_NULL) {
					// カテゴリー・難易度の指示ダイアログ
					InstDialog dialog = new InstDialog(Select.this,
							R.style.AnimSubmenu);
					dialog.setContentView(R.layout.instdlg1);
					String sMsg = getString(R.string.categorySelect)
							+ "と" + getString(R.string.difficalitySelect)
							+ "が\n必要です";
					TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
					tv.setText(sMsg);
					dialog.show();
				} else {
					// ゲーム画面へ
					Intent intent = new Intent();
					// Main is named by package and class, giving an explicit component.
					intent.setClassName("and.qz", "and.qz.Main");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Info.iResult carries the outcome of the game screen into this screen. In challenge mode,
		// RESULT_ENDING and RESULT_EXIT are follow-up steps set here. Each case stores the next
		// step, so successive resumes run as a chain.
		if (Info.iGameMode == Info.GM_CHALLENGE) {
			switch (Info.iResult) {
			case Info.RESULT_OVER:
				// gameOver opens Ranking and stores RESULT_EXIT, so the resume after Ranking
				// closes reaches the RESULT_EXIT case.
				Info.iResult = gameOver();
				break;
			case Info.RESULT_CLEAR:
				Info.iResult = gameClear();
				break;
			// Example chain: ALLCLEAR shows the ending dialog and stores ENDING, the next resume
			// stores EXIT and opens Ranking, and the resume after Ranking stores NULL and
			// finishes.
			case Info.RESULT_ALLCLEAR:
				Info.iResult = gameAllClear();
				break;
			case Info.RESULT_ENDING:
				// This is set to RESULT_EXIT before Ranking starts, so returning from Ranking
				// finishes this screen.
				Info.iResult = Info.RESULT_EXIT;
				displayRanking();
				break;
			case Info.RESULT_EXIT:
				Info.iResult = Info.RESULT_NULL;
				finish();
				break;
			default:
				// Any other value, including RESULT_NULL, is cleared so a stale result is not
				// acted on again.
				Info.iResult = Info.RESULT_NULL;
				break;
			}
		} else {
			// Outside challenge mode both branches do the same thing: every result is dropped.
			switch (Info.iResult) {
			case Info.RESULT_EXIT:
				Info.iResult = Info.RESULT_NULL;
				break;
			default:
				Info.iResult = Info.RESULT_NULL;
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Runs only from onCreate, so score, lives and clear count carry across resumes within one
	 * visit to this screen. The high score is read from this activity's private preferences and is
	 * 0 when none is stored.
	 */
	private void initInfo() {
		Info.iResult = Info.RESULT_NULL;
		Info.iCategory = Info.CATE_NULL;
		Info.iDiffical = Info.DIFFICAL_NULL;
		Info.iScore = 0;
		Info.iLife = Info.getLifeNum();
		Info.iClearCnt = 0;
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		Info.iHighScore = pref.getInt("HighScore", 0);
	}

	private void onClickCategoryButton(View v, int iCate) {
		// アニメーションをリセット
		if (vCategory != null) {
			// A 1 ms identity scale without fill replaces the filled enlargement, returning the
			// previous button to normal size before the new one grows.
			ScaleAnimation animScaleTmp = new ScaleAnimation(1.0f, 1.0f, 1.0f,
					1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animScaleTmp.setDuration(1);
			animScaleTmp.setFillAfter(false);
			vCategory.startAnimation(animScaleTmp);
		}
		// アニメーション開始
		v.startAnimation(animScaleNum);
		vCategory = v;
		// カテゴリーセット
		Info.iCategory = iCate;
	}

	private void onClickDifficalityButton(View v, int iDiffical) {
		// アニメーションをリセット
		if (vDifficality != null) {
			// Same reset as for categories, applied to the previously chosen difficulty button.
			ScaleAnimation animScaleTmp = new ScaleAnimation(1.0f, 1.0f, 1.0f,
					1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animScaleTmp.setDuration(1);
			animScaleTmp.setFillAfter(false);
			vDifficality.startAnimation(animScaleTmp);
		}
		// アニメーション開始
		v.startAnimation(animScaleNum);
		vDifficality = v;
		// 難易度セット
		Info.iDiffical = iDiffical;
	}

	private int gameOver() {
		setRecord();
		displayRanking();
		// Returning RESULT_EXIT makes the resume after Ranking closes finish this screen.
		return Info.RESULT_EXIT;
	}

	private int gameClear() {
		int iCate = Info.iCategory;
		// Only 1 to 9 index the array; CATE_NULL or an out-of-range value leaves every button
		// enabled.
		if (0 < iCate && iCate <= iCateButtons.length) {
			// クリア済みカテゴリーが選択できないようにボタンをdisableにする
			// アニメーションをリセット
			if (vCategory != null) {
				ScaleAnimation animScaleTmp = new ScaleAnimation(1.0f, 1.0f,
						1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				animScaleTmp.setDuration(1);
				animScaleTmp.setFillAfter(false);
				vCategory.startAnimation(animScaleTmp);
			}
			Button btnCleared = (Button) findViewById(iCateButtons[iCate - 1]);
			btnCleared.setEnabled(false);
			// The cleared category is no longer chosen, so Start waits for a new one.
			Info.iCategory = Info.CATE_NULL;
		}
		// RESULT_NULL ends the chain, so the screen stays open for another category.
		return Info.RESULT_NULL;
	}

	private int gameAllClear() {
		// Saves the high score before the dialog, so it is kept even if the chain stops here.
		setRecord();
		// Dialogを生成
		InstDialog dialog = new InstDialog(Select.this, R.style.AnimSubmenu);
		dialog.setContentView(R.layout.instdlg1);
		// Dialog内に表示されるテキストビューに文字を設定
		String sMsg = "エンディング割愛。";
		TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
		tv.setText(sMsg);
		dialog.show();
		// Returning RESULT_ENDING defers the ranking to the next onResume, after the ending dialog.
		return Info.RESULT_ENDING;
	}

	private void displayRanking() {
		// Highscoreの登録と表示
		Intent intent = new Intent();
		intent.setClassName("and.qz", "and.qz.Ranking");
		// The score goes as a String extra under "Score", so 120 is sent as "120". The request
		// code is not checked here, and the chain carries on in onResume.
		intent.putExtra("Score", "" + Info.iScore);
		startActivityForResult(intent, 0);
	}

	private void setRecord() {
		// HighScoreを保存
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("HighScore", Info.iHighScore);
		editor.commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean bRet;

		// Back キー押下処理
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				// A score above zero marks a game in progress. BackMsg opens on key-down and the
				// default handling is skipped, so the screen stays.
				if (Info.iScore > 0) {
					// ゲーム開始後はバックキーを封じる
					Intent intent = new Intent();
					intent.setClassName("and.qz", "and.qz.BackMsg");
					startActivity(intent);
					bRet = false;
				} else {
					// ゲーム開始前はバックキーでタスク自体を落とす
					bRet = super.dispatchKeyEvent(e);
				}
			} else {
				// After a game the release is consumed. Before one it goes on to the default
				// handling, which leaves the screen on key-up.
				bRet = Info.iScore > 0 || super.dispatchKeyEvent(e);
			}
		} else {
			// Keys other than Back get the default handling.
			bRet = super.dispatchKeyEvent(e);
		}
		return bRet;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Settings opens whenever the options menu is about to be shown, so the menu key leads
		// straight there; super's result is passed on unchanged.
		boolean ret = super.onPrepareOptionsMenu(menu);

		Intent intent = new Intent();
		intent.setClassName("and.qz", "and.qz.Settings");
		startActivity(intent);

		return ret;
	}

	// メニュー処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		// Item id 1 also opens Settings. Other ids do nothing, yet ret stays true, so they are
		// reported as handled.
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent();
			intent.setClassName("and.qz", "and.qz.Settings");
			startActivity(intent);
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * カテゴリー・難易度の設定指示ダイアログ
	 */
	private class InstDialog extends Dialog {
		public InstDialog(Context context, int styleid) {
			super(context, styleid);
		}

		/**
		 * A touch the dialog's views do not consume, inside or outside, closes it after the
		 * default handling runs.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean bRet = super.onTouchEvent(event);
			dismiss();
			return bRet;
		}
	}
}
