/*
 * Shows a score ranking list, filling it from a server response or from a local file and
 * optionally inserting the player's new score. onCreate decides from the launching intent whether
 * a score was passed, then exec_post sends the name and score with an HttpPostTask. On success
 * getHttpRespData parses the response into dataList; on failure getRankingDataByFile reads
 * rankdata.txt instead. Both paths then call dispRanking, which inserts the score, fills the
 * header texts, binds the list and saves the list to the file when the score ranked in. dataList,
 * bIsRankIn and iAddScore are the state these steps share.
 */
package and.qz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Ranking extends Activity {

	/* ランキングデータ */
	private class RankData {
		/**
		 * bHighlight is set true only for the entry built from the current score, so that row
		 * alone is colored.
		 */
		public RankData(int iArgNum, String sArgName, int iArgScore, boolean bArgHighlight) {
			iNum = iArgNum;
			sName = sArgName;
			iScore = iArgScore;
			bHighlight = bArgHighlight;
		}

		/* ランキング順番 */ 
		public int iNum;
		/* 名前 */ 
		public String sName;
		/* スコア */ 
		public int iScore;
		/* ハイライト表示するかどうか */ 
		public boolean bHighlight;
	}

	/* ListView用アダプタ */
	private class RankAdapter extends ArrayAdapter<RankData> {

	    /**
	     * The same list given to super, so positions in getView index the rows the adapter
	     * reports.
	     */
	    private List<RankData> items;
	    private LayoutInflater inflater;  

	    public RankAdapter(Context context, int resourceId, List<RankData> items) {
	        super(context, resourceId, items);
	        this.items = items;
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    }	        

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        View v = convertView;  

	        // Inflate only when there is no recycled row to reuse.
	        if (v == null) {  
	            v = inflater.inflate(R.layout.ranking_row, null);  
	        }
	        RankData  rankData = items.get(position);  
	        if (rankData != null) {  
	             TextView tvNumber = (TextView) v.findViewById(R.id.txtNumber);  
	             tvNumber.setText("" + rankData.iNum);  
	             TextView tvName = (TextView) v.findViewById(R.id.txtName);  
	             tvName.setText(rankData.sName);
	             TextView tvScore = (TextView) v.findViewById(R.id.txtScore);  
	             tvScore.setText("" + rankData.iScore);
	             // The else branch clears the background, because a recycled view may still carry
	             // the highlight from an earlier row.
	             if (rankData.bHighlight)
		             v.setBackgroundColor(COLOR_HIGHLIGHT);              
	             else
		             v.setBackgroundResource(0);
	        }
	        return v;  
	    }  
	}  
	
    /**
     * Opaque ARGB color for the player's own row.
     */
    private static final int COLOR_HIGHLIGHT = 0xFFB0B010;

    /* スコアをランク内に取り込んだか */ 
    private boolean bIsRankIn;

    /* 今回のスコア */ 
    private int iAddScore;

	/* ランキングデータ */ 
    private List<RankData> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ランキング画面表示
		setContentView(R.layout.ranking);
		dataList = new ArrayList<RankData>();

        // 呼び出し元画面のパラメータを取得
        Bundle extras = this.getIntent().getExtras();
        // Any extras bundle switches to rank-in mode, and its "Score" string must then parse as an
        // int or onCreate throws.
        if (extras != null) {
        	this.bIsRankIn = true;
        	this.iAddScore = Integer.parseInt(extras.getString("Score"));
        }
        else {
            this.bIsRankIn = false;
            this.iAddScore = 0;
        }

        //  ネットワークからランキングデータを取得する
        exec_post();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

    /* ランキングを表示する */
    private void dispRanking() {
    	// Stays -1 when the score is only displayed and not inserted.
    	int iIdx = -1;

    	/* スコアをランクに反映する */ 
    	if (this.bIsRankIn) {
            // ランク内に取り込み
			iIdx = insertRankingData(dataList, new RankData(0, Settings.getEntryName(Ranking.this), iAddScore, true));

			// 今回スコアの文字列を変更する
            ((TextView)findViewById(R.id.txtRankMsg)).setText("今回： ");
            TextView tvScore = (TextView)findViewById(R.id.txtRankScore);
            tvScore.setText("Score " + iAddScore);

            // ハイスコアの文字列を変更する
            TextView tvHighScore = (TextView)findViewById(R.id.txtRankHighScore);
            // In rank-in mode the high score comes from Info, while the other branch reads the
            // stored "HighScore" preference.
            tvHighScore.setText("HighScore " + Info.iHighScore);
    	}
    	/* スコアを表示するだけ */ 
    	else {
        	SharedPreferences pref = getSharedPreferences("Select", MODE_PRIVATE);
    		
            // 今回スコアの文字列を変更する
            ((TextView)findViewById(R.id.txtRankMsg)).setText("");
            ((TextView)findViewById(R.id.txtRankScore)).setText("");

            // ハイスコアの文字列を変更する
            TextView tvHighScore = (TextView)findViewById(R.id.txtRankHighScore);
            tvHighScore.setText("HighScore " + pref.getInt("HighScore", 0));
    	}
    	
        /* ランキング一覧を画面に設定 */ 
    	RankAdapter adapter = new RankAdapter(this, R.layout.ranking_row, dataList);
        ListView lv = (ListView)findViewById(R.id.lvRank);
        lv.setAdapter(adapter);

        /* スコアをランクに反映した場合はデータをファイルに保存する。 */ 
        if (this.bIsRankIn) {
        	// The list is saved only when the score was inserted; otherwise the view scrolls to
        	// the last row. dataList cannot be empty there, because insertion into an empty list
        	// always succeeds.
        	if (iIdx >= 0) {
        		lv.setSelection(iIdx);
        		saveRankingDataAtFile(dataList);
        	}
        	else {
        		lv.setSelection(dataList.size() - 1);
        	}
        }
    }

    /* ランキングデータリストを設定 */
    private void setRankingDataAtList(String sLine, List<RankData> dataList) {

	    // The shortest usable line, "1&a&9", is five characters. Shorter lines are skipped.
	    if (sLine.length() >= 5) {
			// "3&abc&120" splits into "3", "abc" and "120"; fields after the third are ignored.
			String[] sData = sLine.split("&");
			if (sData.length >= 3) {
	            if ((sData[0].length() != 0) && (sData[1].length() != 0) && (sData[2].length() != 0)) {

	            	try {
	            		// Only the numeric fields are trimmed. A line whose rank or score fails to
	            		// parse is skipped with a warning.
	            		dataList.add(new RankData(Integer.parseInt(sData[0].trim()), sData[1], Integer.parseInt(sData[2].trim()), false));
	            	}
	            	catch (NumberFormatException e) {
	            		System.err.println("Warn parsing ranking data: " + e);
	            	}
	              	
	            }
			}
	    }
    }
    
    /* ランキングデータをFileから取得する */
    private void getRankingDataByFile(List<RankData> dataList) {
    	/* ファイルからデータを読み込む */ 
    	try {
    		// Reads from the app's private storage. A missing file leaves dataList unchanged.
    		InputStream is = this.openFileInput("rankdata.txt");
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String sLine;
					
			while ((sLine = buf.readLine()) != null) {
				sLine = sLine.trim();
			    if (sLine.length() != 0) {

	            	setRankingDataAtList(sLine, dataList);
			              	
				}
			}
			buf.close();
    	}
    	catch (FileNotFoundException e) {
	    	System.err.println("Warn loading ranking data: " + e);
    	}
    	catch (IOException e) {
	    	System.err.println("Error loading ranking data: " + e);
	    	new AlertDialog.Builder(this)
	        .setMessage("Error loading ranking data: " + e)
	        .show();
    	} 	
    }
    
    /* ランキングデータをFileに保存する */
    private void saveRankingDataAtFile(List<RankData> dataList) {
	   	
		/* ファイルにデータを出力する */ 
		try {
			// MODE_PRIVATE replaces the file, so the whole list is rewritten each time.
			OutputStream os = this.openFileOutput("rankdata.txt", MODE_PRIVATE);
			BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(os));
				
			for (int iIdx = 0; iIdx < dataList.size(); iIdx++) {
				// Writes the same rank&name&score form that setRankingDataAtList parses, so a
				// saved list can be read back.
				buf.append(dataList.get(iIdx).iNum + "&" + dataList.get(iIdx).sName + "&" + dataList.get(iIdx).iScore);
				buf.newLine();
			}
			buf.close();
		}
		catch (IOException e) {
			System.err.println("Error saving ranking data: " + e);
			new AlertDialog.Builder(this)
			.setMessage("Error saving ranking data: " + e)
			.show();
		}		
    }
    
    /* ランキングデータをランクに取り込む */
    /* dataList： ランキングデータリスト */
    /* rankData： ランクに取り込みたいスコア */
    /* 戻り値： 取り込んだ位置（ランク外の場合は-1） */
    private int insertRankingData(List<RankData> dataList, RankData rankData) {
        int iIdx = 0;
        int iMax;

        /* ランクデータなしの場合はそのまま入れる */ 
    	if (dataList.size() == 0) {
    		// An empty list takes the score as rank 1, whatever its value.
    		rankData.iNum = 1;

    		dataList.add(iIdx, rankData);
    	}
    	/* ランクデータ有りの場合 */ 
    	else {

        	/* 対象のデータを検索する */ 
            iMax = Math.min(dataList.size(), Info.RANK_NUM);
            // Stops at the first entry whose score is less than or equal to the new one, so a tie
            // places the new score above the existing one.
            for (iIdx = 0; iIdx < iMax; iIdx++) {
	        	if (rankData.iScore >= dataList.get(iIdx).iScore) {
	        		break;
	        	}
	        }

        	// Only the first RANK_NUM entries are searched; a score below all of them returns -1
        	// and is not added.
        	if (iIdx < iMax) {
            	// The rank comes from the insertion position, not from the neighbours' iNum
            	// values.
            	rankData.iNum = iIdx + 1;
            	dataList.add(iIdx, rankData);

            	/* 挿入したデータ以降のランキング順番をインクリメントする */ 
                for (int iNext = iIdx + 1; iNext < iMax + 1; iNext++) {
                	dataList.get(iNext).iNum++;
                }
        	}
        	else {
        		iIdx = -1;
        	}
    	}
        return iIdx;
    }

    /* スコアランキングをネットワークから取得する */
    private void exec_post() {
    	// Both callbacks end in dispRanking, so the list is displayed only after one data source
    	// has been loaded.
    	HttpPostTask task = new HttpPostTask(
    		this, 
    		Info.sUrl, 
    		new HttpPostHandler() {
    		@Override
    		public void onPostCompleted(String sResp) {
    			getHttpRespData(sResp);
   				dispRanking();
    		}

    		@Override
    		public void onPostFailed(String sResp) {
    			Toast.makeText(
    				getApplicationContext(),
    				"ネットワークに接続できませんでした",
    				Toast.LENGTH_LONG
    			).show();
    			// ファイルからデータを取得する
    			getRankingDataByFile(dataList);
    			dispRanking();
    		}
    	});

		// 取得した名前を設定
		task.addPostParam("NAME", Settings.getEntryName(Ranking.this));
		// iAddScore is 0 when no score was passed, and it is still sent.
		task.addPostParam("SCORE", "" + iAddScore);
		task.addPostParam("COMMENT", "");

		// POST送信をスタート
		task.execute();
    }

    /* HTTPレスポンスからスコアランキングデータを取得する */
    private void getHttpRespData(String sResp) {
    	String[] sLine;
    	int iDataIdx = 0;
    	int iDataSize = 0;

    	/* DIVタグで括られた部分のみ取得する */ 
    	int iBodyTagSt = sResp.indexOf("<DIV");
    	if (iBodyTagSt >= 0) {
					
    		// The index is relative to the substring, so adding iBodyTagSt gives the absolute
    		// position. For "<DIV id=x>1&a&9</DIV>", iBodyTagEd is 9 and iDataIdx is 10.
    		int iBodyTagEd = sResp.substring(iBodyTagSt).indexOf(">");
    		if (iBodyTagEd >= 0) {
    			iDataIdx = iBodyTagSt + iBodyTagEd + 1;

    			// For the example above this gives 5, the length of "1&a&9". It is -1 when there
    			// is no closing tag.
    			iDataSize = sResp.substring(iDataIdx).indexOf("</DIV>");
    		}
    	}
    	// Parsing happens only when the match is case-sensitive, both tags are found and the
    	// content between them is non-empty.
    	if (iDataSize > 0) {
    		
            /* データが空でない場合に実行される */
            sLine = sResp.substring(iDataIdx, iDataIdx+iDataSize).replaceAll("\\+", " ").replaceAll("\r\n", "\n").split("\n");

            for (String sItem : sLine) {            	
                setRankingDataAtList(sItem, dataList);
            }
    	 }
    }
}
