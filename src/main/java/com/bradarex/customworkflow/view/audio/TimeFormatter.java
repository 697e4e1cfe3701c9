/*
 * Formats seconds as mm:ss with zero padding, so 125 gives 02:05 and 6000 gives 100:00.
 */
package com.bradarex.customworkflow.view.audio;

public class TimeFormatter {

	public static String formatTime(long timeInSeconds){
		long min = timeInSeconds/60;
		long sec = timeInSeconds%60;
		String zeroSec = "";
		if(sec < 10){
			zeroSec = "0";
		}
		String minuteInForm = ""+min;
		if(min < 10){
			minuteInForm = "0"+min;
		}
		return minuteInForm+":" + zeroSec+sec;
	}
}
