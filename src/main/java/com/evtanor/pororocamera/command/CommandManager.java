package com.evtanor.pororocamera.command;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.utils.PororoLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

public class CommandManager {
	public static final String  TAG                  = "PORORO";
	private HashMap<String, Command> mHashMap = new HashMap<String, Command>();
	private Mediator mMediator = null;

	public CommandManager(Mediator m) {
		mMediator = m;
	}

	/**
	 * Returns the cached instance, creating it on first use through a public (Mediator)
	 * constructor. Any failure prints the stack trace and returns null without caching, so the
	 * next call tries again.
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
				Class<?> cl = Class.forName(cmd);
				Constructor<?> co = cl.getConstructor(Mediator.class);
				Object object = co.newInstance(mMediator);

				c = (Command) object;				
				mHashMap.put(cmd, c);
				
			}  catch (Exception e) {
				e.printStackTrace();
				return null;
			}			
		}

		// Clearing the start time makes a repeating schedule count from its next first run.
		c.resetStartTime();
		return c;
	}

	public void doCommand(String cmd) {
		Command c = getCommand(cmd);
		if (c != null)
			c.execute();
	}

	public void doCommand(String cmd, Object arg1) {
		Command c = getCommand(cmd);
		if (c != null)
			c.execute(arg1);
	}

	public void doCommandUi(String cmd) {
		Command c = getCommand(cmd);
		if (c != null) {
			// Clears any stored argument so that run calls execute() with none.
			c.setArgument(null);
			mMediator.runOnUiThread(c);
		}
	}

	/**
	 * t is the first delay and dt the repeat period; dt 0 runs once. Earlier posts of the same
	 * instance are removed, so rescheduling replaces them. The stored argument is left untouched
	 * and is passed again.
	 */
	public void doCommandWithFixedRate(String cmd, long t, long dt) {
		Command c = getCommand(cmd);
		if (c != null) {
			c.setRepeat(dt);
			c.setPosted(true);
			mMediator.getHandler().removeCallbacks(c);
			mMediator.getHandler().postDelayed(c, t);			
		}
	}

	public void doCommandDelayed(String cmd, Object arg, long t) {
		doCommandWithFixedRate(cmd, arg, t, 0L);
	}

	public void doCommandWithFixedRate(String cmd, Object arg, long t, long dt) {
		Command c = getCommand(cmd);
		if (c != null) {
			c.setArgument(arg);
			c.setRepeat(dt);
			c.setPosted(true);
			mMediator.getHandler().removeCallbacks(c);
			mMediator.getHandler().postDelayed(c, t);
		}
	}

	public void removeScheduledCommand(String cmd) {
		// getCommand creates the instance if it is not yet cached.
		Command c = getCommand(cmd);
		if (c != null) {
			c.setPosted(false);
			mMediator.getHandler().removeCallbacks(c);
		}
	}
	
	/**
	 * Never instantiates, so unknown names report false.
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
	
	public void removeScheduledAllCommand(){
		Iterator<String> cmd = mHashMap.keySet().iterator();
		while(cmd.hasNext()){
			Object key = cmd.next();
			Object value = mHashMap.get(key);
			if(value != null){
				Command c =(Command) value;
				c.setPosted(false);
				mMediator.getHandler().removeCallbacks(c);
			}else {
				PororoLog.e(TAG, " value is null");
			}
		}
	}
	
}
