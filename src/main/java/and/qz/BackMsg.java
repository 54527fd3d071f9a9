/*
 * Asks whether to leave the quiz after Back is pressed in Main. Yes stores RESULT_EXIT in the
 * shared Info.iResult and closes this screen, so Main's onResume, which runs next, finishes Main
 * as well. No only closes this screen and leaves iResult as it was.
 */
package and.qz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class BackMsg extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backmsg);

        //Yes ボタンの処理（イベントリスナ）
        Button btn = (Button) findViewById(R.id.btnBackYes);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                //Yes 終了
                Info.iResult = Info.RESULT_EXIT;
                finish();           //アクティビティ終了
            }
        });
    
    
        //No ボタンの処理（イベントリスナ）
        btn = (Button) findViewById(R.id.btnBackNo);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                //No 終了
                finish();           //アクティビティ終了
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
