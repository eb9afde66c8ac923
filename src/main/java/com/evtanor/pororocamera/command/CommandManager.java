/*
 * Creates, caches and dispatches Command instances by class name for one mediator. getCommand
 * builds a command by reflection the first time a name is seen and returns the same instance after
 * that. The doCommand methods run it at once, doCommandUi sends it to the UI thread, and the timed
 * methods post it to the mediator's handler. The remove and find methods then track those posts
 * through each command's posted flag.
 */
package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.utils.PororoLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

public class CommandManager {
	public static final String  TAG                  = "PORORO";
	/**
	 * One cached instance per class name, so state such as arguments, repeat period and flags
	 * carries over between calls.
	 */
	private HashMap<String, Command> mHashMap = new HashMap<String, Command>();
	private Mediator mMediator = null;

	public CommandManager(Mediator m) {
		mMediator = m;
	}

	/**
	 * The class must have a public constructor that takes a Mediator. A failed lookup or
	 * construction is printed and returns null without being cached, so the next call tries again.
	 */
	public Command getCommand(String cmd) {	
		Command c;
	
		if (mHashMap.containsKey(cmd)) {
			c = mHashMap.get(cmd);
			if(c==null)
				return null;
		} else {
			// 커맨드가 등록되어 있지 않으면 생성한다.
			try {
				Class<?> commandClass = Class.forName(cmd);
				Constructor<?> constructor = commandClass.getConstructor(Mediator.class);

				c = (Command) constructor.newInstance(mMediator);				
				mHashMap.put(cmd, c);
				
			}  catch (Exception e) {
				e.printStackTrace();
				return null;
			}			
		}

		// Every lookup resets the start time, so a new schedule counts its repeats from its own
		// first run.
		c.resetStartTime();
		return c;
	}

	/**
	 * The command runs on the calling thread, and arg goes straight to execute(Object) without
	 * replacing the stored argument.
	 */
	public void doCommand(String cmd) {
		Command c = getCommand(cmd);
		if (c != null)
			c.execute();
	}

	public void doCommand(String cmd, Object arg) {
		Command c = getCommand(cmd);
		if (c != null)
			c.execute(arg);
	}

	public void doCommandUi(String cmd) {
		Command c = getCommand(cmd);
		if (c != null) {
			// Clears any argument left by an earlier timed call, so run takes the no-argument
			// execute().
			c.setArgument(null);
			mMediator.runOnUiThread(c);
		}
	}

	/**
	 * delayMillis is the first delay and periodMillis the repeat period; a period of 0 runs once.
	 * Earlier posts of the same instance are removed, so rescheduling replaces them. The stored
	 * argument is left untouched and is passed again.
	 */
	public void doCommandWithFixedRate(String cmd, long delayMillis, long periodMillis) {
		Command c = getCommand(cmd);
		if (c != null) {
			c.setRepeat(periodMillis);
			c.setPosted(true);
			mMediator.getHandler().removeCallbacks(c);
			mMediator.getHandler().postDelayed(c, delayMillis);			
		}
	}

	/**
	 * Period 0 makes this a one-shot post of arg after delayMillis.
	 */
	public void doCommandDelayed(String cmd, Object arg, long delayMillis) {
		doCommandWithFixedRate(cmd, arg, delayMillis, 0L);
	}

	public void doCommandWithFixedRate(String cmd, Object arg, long delayMillis, long periodMillis) {
		Command c = getCommand(cmd);
		if (c != null) {
			c.setArgument(arg);
			c.setRepeat(periodMillis);
			c.setPosted(true);
			mMediator.getHandler().removeCallbacks(c);
			mMediator.getHandler().postDelayed(c, delayMillis);
		}
	}

	/**
	 * Goes through getCommand, so an unseen name still creates and caches the command before the
	 * removal.
	 */
	public void removeScheduledCommand(String cmd) {
		Command c = getCommand(cmd);
		if (c != null) {
			c.setPosted(false);
			mMediator.getHandler().removeCallbacks(c);
		}
	}
	
	/**
	 * Reads only the cache, so it never creates a command; an unknown name returns false.
	 */
	public boolean findScheduledCommand(String cmd) {
		if(mHashMap.containsKey(cmd)){
			Command c = mHashMap.get(cmd);
			if(c == null )
				return false;
			else 
				return c.getPosted();
		}else{
			return false;
		}
	}
	
	/**
	 * Cancels pending posts of every cached command and clears their posted flags.
	 */
	public void removeScheduledAllCommand(){
		Iterator<String> keys = mHashMap.keySet().iterator();
		while(keys.hasNext()){
			Object key = keys.next();
			Command c = mHashMap.get(key);
			if(c != null){
				c.setPosted(false);
				mMediator.getHandler().removeCallbacks(c);
			}else {
				PororoLog.e(TAG, " value is null");
			}
		}
	}
	
}
