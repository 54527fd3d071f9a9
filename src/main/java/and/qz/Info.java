/*
 * Holds game state shared by every screen as static fields. For example, BackMsg stores iResult
 * and Main reads it on resume, and Main adds to iScore and iClearCnt. The getters derive one
 * round's question count, quota, time limit and lives from iDiffical and iGameMode. A difficulty
 * outside 1 to 3 falls through to each getter's starting value.
 */
package and.qz;

public class Info {
        //静的定数-------------------------------------------------
        //ランキングのURL
        public static final String sUrl = "http://ranking.example/cgi-bin/ranking.cgi";
        //ランキングの人数
        public static final int RANK_NUM = 100;
        //共通データ-----------------------------------------------
    
        //名前未設定時の表示名
        public static final String NAME_NONE = "No Name";
        //最高得点(これ以上のスコアが記録されない)
        public static final int SCORE_MAX = 65535;
        //モード切替
        public static int iGameMode;                    //ゲームモード, 0=チャレンジ, 1=学習
        //難易度切替
        public static int iDiffical;                    //難易度, 1〜3
        //ユーザー名
        public static String sName;                     //ユーザー名
        //BGM制御
        public static int iBGM = 0;                     //BGM情報
        //Life回数
        public static int iLife;					//Life数
        //カテゴリー情報
        public static int iCategory;                    //カテゴリー
        //スコア
        public static int iScore;					//スコア
        //ハイスコア
        public static int iHighScore = 0;				//ハイスコア
        //結果関係
        public static int iResult;
        /**
         * Counts cleared rounds. Once Main raises it to CLEAR_CNT_ALL in challenge mode, the
         * result becomes RESULT_ALLCLEAR instead of RESULT_CLEAR.
         */
        public static int iClearCnt = 0;
        //Result結果
        public static final int RESULT_NULL     = 0;
        /**
         * Main switches to PENDING once the start dialog has been shown, so only RESULT_NULL makes
         * its onResume show that dialog.
         */
        public static final int RESULT_PENDING  = 1;
		public static final int RESULT_OVER     = 2;
		public static final int RESULT_CLEAR    = 3;
		public static final int RESULT_ALLCLEAR = 4;
		public static final int RESULT_ENDING   = 5;
		/**
		 * Set by BackMsg's Yes button; Main finishes when it sees this on resume.
		 */
		public static final int RESULT_EXIT     = 6;
        //ゲームモード
		public static final int GM_CHALLENGE    = 0;
		public static final int GM_STUDY        = 1;
        //難易度
        public static final int DIFFICAL_NULL   = 0;
        public static final int DIFFICAL_01     = 1;
        public static final int DIFFICAL_02     = 2;
        public static final int DIFFICAL_03     = 3;
        //カテゴリー
        public static final int CATE_NULL       = 0;
        /**
         * Category numbers 1 to 9 pick the question files q01 to q09 in Main; any other value
         * loads q01.
         */
        public static final int CATE_01         = 1;
        public static final int CATE_02         = 2;
        public static final int CATE_03         = 3;
        public static final int CATE_04         = 4;
        public static final int CATE_05         = 5;
        public static final int CATE_06         = 6;
        public static final int CATE_07         = 7;
        public static final int CATE_08         = 8;
        public static final int CATE_09         = 9;
        /**
         * Compared with iClearCnt, not used as a category number.
         */
        public static final int CLEAR_CNT_ALL   = 10;

        //ゲームモードで異なるパラメータの実装
        
        public static int getQuestionNum() {
        // Questions per round: difficulty 1, 2 and 3 give 5, 7 and 10, and any other value keeps
        // 5. Main caps the result at the number of questions loaded.
        int iRet = 5;
        // 問題数
        switch (Info.iDiffical) {
            case Info.DIFFICAL_01: iRet =  5; break; 
            case Info.DIFFICAL_02: iRet =  7; break; 
            case Info.DIFFICAL_03: iRet = 10; break;
            }
            return iRet;
        }
        
        /**
         * Correct answers needed to clear: 2, 4 or 8 in challenge mode, and 2 for another
         * difficulty. Study mode returns 0, so every study round ends on the cleared branch in
         * Main.
         */
        public static int getNormaNum() {
        // ノルマ
            int iRet = 2;
            if (Info.iGameMode == Info.GM_CHALLENGE) {
                switch (Info.iDiffical) {
                    case Info.DIFFICAL_01: iRet =  2; break; 
                    case Info.DIFFICAL_02: iRet =  4; break; 
                    case Info.DIFFICAL_03: iRet =  8; break;
                }
            }
            else {
                iRet = 0;
            }
            return iRet;
        }
        
        /**
         * Seconds per question in challenge mode: 15, 10 or 5, with 5 for another difficulty.
         * Study mode gets 0 and shows no timer.
         */
        public static int getTimeLimitNum() {
        int iRet = 5;
        // 制限時間
            if (Info.iGameMode == Info.GM_CHALLENGE) {
                switch (Info.iDiffical) {
                    case Info.DIFFICAL_01: iRet = 15; break; 
                    case Info.DIFFICAL_02: iRet = 10; break; 
                    case Info.DIFFICAL_03: iRet =  5; break;
                }
            }
            else {
                iRet = 0;
            }
        return iRet;
        }
        
        /**
         * Lives by difficulty: 10, 7 or 5, and 5 otherwise. Unlike the other getters, this one
         * does not depend on the game mode.
         */
        public static int getLifeNum() {
        int iRet = 5;
        // Life設定
                switch (Info.iDiffical) {
                    case Info.DIFFICAL_01: iRet = 10; break; 
                    case Info.DIFFICAL_02: iRet =  7; break; 
                    case Info.DIFFICAL_03: iRet =  5; break;
                }
        return iRet;
        }
    }
