/*
 * Wraps the engine's drawFrame in a Runnable so a handler can schedule each frame.
 */
package com.dalrito.lwp.snowmiku;

final class FrameRunnable implements Runnable {
	private SnowWallpaperEngine engine;
	FrameRunnable(SnowWallpaperEngine e) {
		engine=e;
	}
	@Override
	public final void run() {
		engine.drawFrame();
	}
}
