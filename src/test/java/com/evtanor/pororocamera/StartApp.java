/*
 * Replays -Dsteps against the running app. start() launches the loader and, after every step,
 * passes the activity started next to follow(), which keeps starting activities until none is
 * pending. screen numbers screenshots in run order, and windowsBelow lets reportWindows skip
 * windows that were already up.
 */
package com.evtanor.pororocamera;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The start: launches the app from its launcher activity in Robolectric, lets the main looper run so
 * the app moves on by itself, follows each activity it starts, prints its name and writes a PNG of
 * each screen under target/screens, and the words of windows shown over it (dialogs, hints). Without
 * steps it drives no button; -Dsteps takes what a user does, comma-separated, each on the screen shown
 * then: click:ID, type:ID=TEXT, drag:ID:FROMX:TOX (px, along the view's middle) or wait:MS. Run it
 * with the README's start command.
 */
public class StartApp extends AppHost {

	/**
	 * Counts screenshots across steps and activities; follow stops once it reaches 50.
	 */
	private int screen;
	/** The windows already there when the activity shown now started. */
	private Set<View> windowsBelow = new HashSet<View>();

	@Test
	public void start() throws Exception {
		framesFollowTheClock();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evtanor.pororocamera", "com.evtanor.pororocamera.PororoLoadingActivity");
		Activity activity = follow(null, intent);
		String steps = System.getProperty("steps", "");
		// The guard matters: "".split(",") gives one empty step, which would fall through to the
		// click branch and fail on part[1].
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			System.out.println("START step " + step);
			// For type, only the ID comes from part[1]. The text is cut from the whole step after
			// '=', so "type:note=a:b" sets "a:b" on view note.
			String[] part = step.split(":");
			if (part[0].equals("wait")) {
				frames(Long.parseLong(part[1]));
			} else if (part[0].equals("type")) {
				EditText text = (EditText) view(activity, part[1].substring(0, part[1].indexOf('=')));
				text.setText(step.substring(step.indexOf('=') + 1));
				// Sends DONE after setText, as a keyboard would, so listeners that act on the
				// editor action run.
				text.onEditorAction(EditorInfo.IME_ACTION_DONE);
			} else if (part[0].equals("drag")) {
				View v = view(activity, part[1]);
				// Down at FROMX, then move and up at TOX, timed 0, 50 and 100 ms after each call's
				// clock, all at half the view's height.
				touch(v, MotionEvent.ACTION_DOWN, Float.parseFloat(part[2]), 0);
				touch(v, MotionEvent.ACTION_MOVE, Float.parseFloat(part[3]), 50);
				touch(v, MotionEvent.ACTION_UP, Float.parseFloat(part[3]), 100);
			} else {
				// Any verb other than wait, type or drag clicks, so click:ID and a misspelt verb
				// behave alike.
				view(activity, part[1]).performClick();
			}
			frames(1000);
			// Characters other than letters, digits and _ become _, so the third screen after
			// click:ok is named 3_click_ok.
			screenshot(activity, ++screen + "_" + step.replaceAll("[^A-Za-z0-9_]", "_"));
			reportWindows(activity);
			// If nothing was started, follow's loop does not run and the same activity stays
			// current for the next step.
			activity = follow(activity, nextStarted());
		}
		System.out.println("START done");
	}

	/** Starts each activity the app asks for in turn, and returns the one shown last. */
	private Activity follow(Activity activity, Intent intent) throws Exception {
		for (; intent != null && screen < 50; intent = nextStarted()) {
			System.out.println("START activity " + intent.getComponent().getClassName()
					+ (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
			windowsBelow = new HashSet<View>(windows());
			activity = start(intent);
			frames(3000);
			String name = ++screen + "_" + activity.getClass().getSimpleName();
			System.out.println("START screen " + screenshot(activity, name));
			reportWindows(activity);
		}
		return activity;
	}

	/** Prints the words that windows over the activity (dialogs, hints) show. */
	private void reportWindows(Activity activity) {
		for (View root : windows()) {
			if (root != activity.getWindow().getDecorView() && !windowsBelow.contains(root) && root.isShown()) {
				System.out.println("START window shows" + words(root));
			}
		}
	}

	private static String words(View v) {
		String words = v instanceof TextView && v.isShown() ? " \"" + ((TextView) v).getText() + "\"" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			words += words(((ViewGroup) v).getChildAt(i));
		}
		return words;
	}

	private static View view(Activity activity, String id) {
		// An id name that is not found, or a view that is not on this activity, ends the run with
		// an AssertionError naming the screen.
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	private static void touch(View v, int action, float x, long at) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, v.getHeight() / 2f, 0));
	}
}
