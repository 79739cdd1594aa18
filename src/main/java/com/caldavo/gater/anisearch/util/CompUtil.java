/*
 * Static helpers that set view visibility from status codes, pick a program background color,
 * build pressed and normal selectors for backgrounds and text colors, show toasts and turn a past
 * date into a relative-time label in Korean. The methods are independent of each other and share
 * no mutable state, since every field is a static final constant. The int constants are the codes
 * that the switch-based methods compare against, and the nested TIME_MAXIMUM class supplies the
 * unit boundaries that calculateTime divides by.
 */
package com.caldavo.gater.anisearch.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.R;

import java.util.Date;

public class CompUtil {

	private static final int ICON_A = 501;
	private static final int ICON_B = 502;
	private static final int ICON_C = 503;
	private static final int ICON_URL = 1000;
	
	private static final int ICON_NEWS = 401;
        
         /**
          * Shares the value 0 with PGM_TYPE_DEFAULT, and getPgmBgRes matches it as its explicit 0
          * case.
          */
         public static final int NONE = 0;
         
	public static final int PGM_TYPE_ENTER = 101;
	public static final int PGM_TYPE_INFO = 102;
	public static final int PGM_TYPE_SPORT = 103;
	public static final int PGM_TYPE_DRAMA = 100;
	public static final int PGM_TYPE_DEFAULT = 0;

	/**
	 * FEED_TYPE_NORMAL and FEED_TYPE_PTS reuse 502 and 501, the same numbers held by ICON_B and
	 * ICON_A, so a bare 501 or 502 cannot tell these groups apart.
	 */
	public static final int FEED_TYPE_NORMAL = 502;
	public static final int FEED_TYPE_PTS = 501;
	
	public static final int FEED_TYPE_MOV = 12;
	public static final int FEED_TYPE_IMAGE = 11;
	public static final int FEED_TYPE_TEXT = 10;

	private static final int Q_NORMAL = 100;
	private static final int Q_FASSION = 101;
	private static final int Q_PRODUCT = 102;
	private static final int Q_MUSIC = 103;
	private static final int Q_PLACE = 104;
	private static final int Q_PEOPLE = 105;
	
	public static void setUserIcon(Context context, int mbrPicTp, String mbrThumbImgUrl, NetworkImageView imageView){
		
	}
	
	public static void setQuestionType(int feedDtlTypCd, ImageView iv){
	}
	
	public static void setBestPost(String bestYn, ImageView iv){
		
		// Only the exact, case-sensitive string "Y" shows the view. Null, "y", "N" and every other
		// value hide it with GONE, which also removes it from the layout.
		if(bestYn != null){
			if(bestYn.equals("Y")){
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
		}
		else{
			iv.setVisibility(View.GONE);
		}

	}
	
	
	public static void setUserType(int userGrdCd, ImageView iv){
		// Only grade code 501 makes the view visible, and every other code hides it with GONE.
		switch (userGrdCd){
		case 501:
			iv.setVisibility(View.VISIBLE);
			break;
			
		default :
			iv.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The result is a color resource id for a resource lookup, not an ARGB value. 0 (NONE) and any
	 * unlisted code get the same default: 100 (PGM_TYPE_DRAMA) gives R.color.color_77c582, while
	 * 999 gives R.color.color_76bed9.
	 */
	public static int getPgmBgRes(int pgmCttsTpcd){
		int bgRes = 0;
		
		switch (pgmCttsTpcd) {
		case NONE:
			bgRes = R.color.color_76bed9;
			break;
		case PGM_TYPE_ENTER:
			bgRes = R.color.color_main;
			break;
		case PGM_TYPE_INFO:
			bgRes = R.color.color_9a8ab6;
			break;
		case PGM_TYPE_SPORT:
			bgRes = R.color.color_e1788e;
			break;
		case PGM_TYPE_DRAMA:
			bgRes = R.color.color_77c582;
			break;
			
		default:
			bgRes = R.color.color_76bed9;
			break;
		}
		
		return bgRes;
	}
	
	
	public static void setProgramIcon(ImageView iv, int pgmCttsTpcd){
	}
        
        public static void setSelector (Context context, View view, int normal, int pressed) {
            
            StateListDrawable imageSelector = new StateListDrawable();
            // The pressed entry is added before the empty state set because the drawable uses the
            // first entry whose states match. The empty set matches every state, so in the reverse
            // order the pressed image would never show.
            imageSelector.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressed));
            imageSelector.addState(new int[] { }, context.getResources().getDrawable(normal));
            view.setBackgroundDrawable(imageSelector);
        }
        
        public static void setTextColorSelector (Context context, TextView view, int normal, int pressed) {
            // Same first-match rule as setSelector. The pressed row must come before the empty
            // default row, and colors[i] pairs with states[i], so the pressed color goes first in
            // both arrays.
            int[][] states = new int[][] {
                                new int[] { android.R.attr.state_pressed}, // pressed
                                new int[] { }  // default
                    };
            int[] colors = new int[] {
                    	context.getResources().getColor(pressed),
                    	context.getResources().getColor(normal)
            };
            ColorStateList colorSelector = new ColorStateList(states, colors);
            view.setTextColor(colorSelector);            
        }
        
         public static void setBGColorSelector (Context context, TextView view, int selector) {
             // The selector argument is applied as a plain background resource id, so any
             // per-state behavior comes from that resource itself.
             view.setBackgroundResource(selector);
        }
        
	/**
	 * 지정한 문자열을 toast 메시지로 화면에 보여준다.
	 * @param context
	 * @param string
	 */
	public static void showToast(Context context, String string) {
		// Any exception from building or showing the toast is swallowed, so a failed toast is
		// silent and never reaches the caller.
		try{
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
			
		}catch(Exception e){
			
		}
	}
	
        /**
         * The date must be non-null. The elapsed seconds are divided step by step inside the
         * else-if conditions, so each branch sees the value in its own unit. For example, 7500 s
         * is not under 60; 7500/60 = 125 minutes is not under 60; 125/60 = 2 hours is under 24,
         * giving "2시간 전".
         */
        public static String calculateTime(Date date){
        
            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();
            long diffTime = (curTime - regTime) / 1000;

            String msg = null;
            // A date in the future gives a negative difference, and clamping it to 0 makes it read
            // as just now.
            if (diffTime < 0) {
                diffTime = 0;
            }
            if (diffTime < TIME_MAXIMUM.SEC) {
                msg = diffTime + "초 전";
                // Every difference under 60 seconds ends with this fixed just-now label, because
                // it replaces the seconds text built on the line above.
                msg = "방금 전";
            } else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
                System.out.println(diffTime);
                msg = diffTime + "분 전";
                
            } else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
                msg = (diffTime) + "시간 전";
                
            } else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
                msg = (diffTime) + "일 전";
                
            } else if ((diffTime /= TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
                msg = (diffTime) + "달 전";
                
            } else {
                // Here diffTime is in months and is at least 12, so dividing by 12 gives whole
                // years; for example, 30 months gives 2. A month counts as 30 days, so a year here
                // is 360 days.
                msg = (diffTime / TIME_MAXIMUM.MONTH) + "년 전";
                
            }
            
            return msg;
    }
	
	/**
	 * Each constant is both the count of one unit that makes up the next unit and the exclusive
	 * upper bound for showing that unit: under 60 seconds, 60 minutes, 24 hours, 30 days or 12
	 * months.
	 */
	private static class TIME_MAXIMUM {
		public static final int SEC = 60;
		public static final int MIN = 60;
		public static final int HOUR = 24;
		public static final int DAY = 30;
		public static final int MONTH = 12;
	}
	
}
