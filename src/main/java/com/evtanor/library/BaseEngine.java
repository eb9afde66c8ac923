/*
 * Keeps the enable and horizontal-flip flags that every engine shares; EngineProcessor checks
 * isEnabled before passing on any frame.
 */
package com.evtanor.library;

/**
 * 엔진 공통 부분: 사용 여부와 좌우 반전(전면 카메라) 설정을 가진다.
 */
public abstract class BaseEngine implements IEngine {

	protected boolean mEnabled = false;
	protected boolean mFlipH = false;

	@Override
	public void enable(boolean enable) {
		mEnabled = enable;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setFlipHorizontal(boolean flipH) {
		mFlipH = flipH;
	}
}
