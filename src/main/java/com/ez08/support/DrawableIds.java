package com.ez08.support;

import com.ez08.appname.app.R;

/**
 * Drawable ids by name: the app's R.drawable values (file names are lower case).
 */
public final class DrawableIds {
	public static final int ARROW_DOWN = R.drawable.arrow_down;
	public static final int companyDefaultImage = R.drawable.companydefaultimage;
	public static final int defaultImage = R.drawable.defaultimage;
	public static final int default_logo = R.drawable.default_logo;
	public static final int emotion_base = R.drawable.emotion_base;
	public static final int keyboardIcon = R.drawable.keyboardicon;
	public static final int messageButtonBg = R.drawable.messagebuttonbg;
	public static final int number0Digit0 = R.drawable.number0digit0;
	public static final int number0Digit1 = R.drawable.number0digit1;
	public static final int number0Digit2 = R.drawable.number0digit2;
	public static final int number0Digit3 = R.drawable.number0digit3;
	public static final int number0Digit4 = R.drawable.number0digit4;
	public static final int number0Digit5 = R.drawable.number0digit5;
	public static final int number0Digit6 = R.drawable.number0digit6;
	public static final int number0Digit7 = R.drawable.number0digit7;
	public static final int number0Digit8 = R.drawable.number0digit8;
	public static final int number0Digit9 = R.drawable.number0digit9;
	public static final int number0Dot = R.drawable.number0dot;
	public static final int number0Minus = R.drawable.number0minus;
	public static final int number0Plus = R.drawable.number0plus;
	public static final int number1Digit0 = R.drawable.number1digit0;
	public static final int number1Digit1 = R.drawable.number1digit1;
	public static final int number1Digit2 = R.drawable.number1digit2;
	public static final int number1Digit3 = R.drawable.number1digit3;
	public static final int number1Digit4 = R.drawable.number1digit4;
	public static final int number1Digit5 = R.drawable.number1digit5;
	public static final int number1Digit6 = R.drawable.number1digit6;
	public static final int number1Digit7 = R.drawable.number1digit7;
	public static final int number1Digit8 = R.drawable.number1digit8;
	public static final int number1Digit9 = R.drawable.number1digit9;
	public static final int number1Dot = R.drawable.number1dot;
	public static final int number1Minus = R.drawable.number1minus;
	public static final int number1Plus = R.drawable.number1plus;
	public static final int number2Digit0 = R.drawable.number2digit0;
	public static final int number2Digit1 = R.drawable.number2digit1;
	public static final int number2Digit2 = R.drawable.number2digit2;
	public static final int number2Digit3 = R.drawable.number2digit3;
	public static final int number2Digit4 = R.drawable.number2digit4;
	public static final int number2Digit5 = R.drawable.number2digit5;
	public static final int number2Digit6 = R.drawable.number2digit6;
	public static final int number2Digit7 = R.drawable.number2digit7;
	public static final int number2Digit8 = R.drawable.number2digit8;
	public static final int number2Digit9 = R.drawable.number2digit9;
	public static final int number2Dot = R.drawable.number2dot;
	public static final int number2Minus = R.drawable.number2minus;
	public static final int number2Plus = R.drawable.number2plus;
	public static final int optionsIcon = R.drawable.optionsicon;
	public static final int picFemale = R.drawable.picfemale;
	public static final int picMale = R.drawable.picmale;
	public static final int placeholder = R.drawable.placeholder;
	public static final int pointerFocused = R.drawable.pointerselected;
	public static final int pointerNormal = R.drawable.pointernormal;
	public static final int pointerSelected = R.drawable.pointerselected;
	public static final int sexOtherIcon = R.drawable.sexothericon;
	public static final int sexZeroIcon = R.drawable.sexzeroicon;
	public static final int sliderDot = R.drawable.sliderdot;
	public static final int stateReadBg = R.drawable.statereadbg;
	public static final int stateSentBg = R.drawable.statesentbg;
	public static final int stateUnsentBg = R.drawable.stateunsentbg;
	public static final int state_busy = R.drawable.state_busy;
	public static final int state_do_not_disturb = R.drawable.state_do_not_disturb;
	public static final int state_online = R.drawable.state_online;
	public static final int tabBackground = R.drawable.tabbackground;
	public static final int toolbarItemNormal = R.drawable.toolbaritemnormal;
	public static final int toolbarItemSelected = R.drawable.toolbaritemselected;
	public static final int voiceIcon = R.drawable.voiceicon;
}
