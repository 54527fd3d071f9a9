/*
 * Wires four buttons on the launcher screen: two set the shared static Info.iGameMode and then
 * open the same Select screen, one opens Ranking and one opens Settings. Every screen is started
 * through startScreen, so each press puts one new activity above this one.
 */
package and.qz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen. Its buttons pick the game mode and open the other screens.
 */
public class Title extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title);

        //チャレンジ ボタンの処理
        Button btn = (Button) findViewById(R.id.btnTitleChallenge);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Info.iGameMode = Info.GM_CHALLENGE;
                startScreen("and.qz.Select");
            }
        });

        //学習 ボタンの処理
        btn = (Button) findViewById(R.id.btnTitleStudy);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Info.iGameMode = Info.GM_STUDY;
                startScreen("and.qz.Select");
            }
        });

        //スコア ボタンの処理（ランキング表示のみ）
        btn = (Button) findViewById(R.id.btnTitleScore);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // No extras are attached, which TitleTest checks; the Ranking opened after a game
                // carries a Score extra instead.
                startScreen("and.qz.Ranking");
            }
        });

        //設定 ボタンの処理
        btn = (Button) findViewById(R.id.btnTitleConfig);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                startScreen("and.qz.Settings");
            }
        });
    }

    private void startScreen(String sClassName) {
        Intent intent = new Intent();
        // Names the target by its full class name in the and.qz package, so a misspelt name fails
        // only when pressed, as startActivity throws ActivityNotFoundException.
        intent.setClassName("and.qz", sClassName);
        startActivity(intent);
    }
}
