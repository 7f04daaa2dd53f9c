package dorvoria;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Minimap detector handler. This class is in charge of capturing key input by
 * the user through the game tick events. Moreover, the detector also overrides
 * the {@see Runnable} interface so as to asynchronously scan for minerals in
 * the player's surroundings.
 */
public final class MinimapDetector implements Runnable {
	/**
	 * Asynchronous scan state data. The asynchronous scanning means that the
	 * player won't feel any progressive decay in the game's FPS rate on a live
	 * single-player game.
	 */
	private boolean scanActive;
	
	/**
	 * The map state, created in the constructor.
	 */
	private MapState state = null;
	
	/**
	 * Keybindings for the direction, distance, material and zoom level controls.
	 * This data has to be stored in case the user reassigns these bindings.
	 */
	private int directionKey, distanceKey, materialKey, zoomKey;
	
	/**
	 * Visibility and text display states. If the user is currently on the title
	 * screen, we won't display the minimap. Moreover, the detector also displays
	 * a short message when the user reassigns the mappings for the
	 * direction, region and material mode controls. This class is in charge of
	 * making these notifications vanish after a predefined time interval.
	 */
	private boolean visible;
	/**
	 * An empty string means no message is pending.
	 */
	private String overlayText;
	/**
	 * overlayTimer is the 20-tick lockout after a hotkey change, during which further presses are
	 * ignored. textTimer counts how many ticks the message stays on screen, starting from 500.
	 */
	private int overlayTimer, textTimer;
	
	/**
	 * Asynchronous keyboard data. This boolean flags the state
	 * of a key after user input, preventing fast key press
	 * combinations from messing up with the overlay judgement.
	 */
	private boolean keyHeld;
	
	/**
	 * Status parameters for fine-tuning this mod's tracking state from outside
	 * classes. Whether scanning runs on the worker thread or not, the idle
	 * timeout and current ticks.
	 */
	private boolean threaded;
	/**
	 * idleTimeout counts worker passes, not milliseconds. Once idleTicks exceeds it, the tracker
	 * updates even without movement. Setting idleTicks to idleTimeout + 1 forces an update on the
	 * next pass.
	 */
	private int idleTimeout, idleTicks;
	
	/**
	 * The asynchronous scanning thread.
	 */
	private Thread worker = new Thread(this, "DorvoRia");
	
	/**
	 * Default constructor. Initializes all of the data above to default values
	 * and then loads the user's settings (keybindings, general configuration).
	 */
	public MinimapDetector() {
		// Defaults are set first so that values read by ConfigManager.loadSettings replace them,
		// and anything not loaded keeps these.
		this.scanActive = false;
		this.directionKey = Keyboard.KEY_H;
		this.distanceKey = Keyboard.KEY_V;
		this.visible = true;
		this.overlayText = "";
		this.overlayTimer = 0;
		this.threaded = true;
		this.materialKey = Keyboard.KEY_N;
		this.idleTimeout = 20000;
		this.zoomKey = Keyboard.KEY_B;
		this.textTimer = 0;
		
		try {
			this.state = new MapState();
			// The worker is not started here. onTick starts it on its first threaded tick, after
			// MapState.minecraft is set, because run returns at once if it is null.
			ConfigManager.loadSettings(this, this.state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The detector's tick hooks. This is the core of the user interface.
	 * 
	 * @param mc The currently active Minecraft session.
	 * @return the tick's result (Should the game continue?)
	 */
	public final boolean onTick(final Minecraft mc) {
		// check if the current MC object is OK
		if (MapState.minecraft == null) { MapState.minecraft = mc; }
		
		// if we're in multi-threading mode
		if (this.threaded) {
			// refresh the worker if it's been killed
			if (!this.worker.isAlive() && this.threaded) {
				// A terminated Thread cannot be restarted, so a new one is built. run waits on
				// whatever this.worker holds, so the new thread and onTick share its monitor.
				this.worker = new Thread(this, "DorvoRia");
				this.worker.start();
			}
			
			// if no screen is open and there are no death/conflict notices, wake up the worker
			if (!isScreenOpen() && !DetectorBridge.checkGameOver()
					&& !DetectorBridge.checkConflictWarning()
			) {
				// A notify with no thread waiting is lost, for example during the worker's 10 ms
				// sleep. The worker then waits for the next tick's notify.
				try { synchronized (this.worker) { this.worker.notify(); } }
				catch (Exception e) { }
			}
		} else if (!this.threaded) { // single-threading case
			// if we have moved or can display the minimap
			if (this.visible && !this.state.isCaveMode() &&
					(
					this.state.hasMoved()
					|| this.idleTicks > this.idleTimeout
					|| (this.state.isVertical() && this.state.isRotated())
			)) {
				/* update minimap from the main loop. Only do this if we're not
				 * in cave mode and we aren't in a menu.
				 */
				updateTracker();
			}
		}
		
		// do not handle input if we're on a menu
		if (!isScreenOpen()) {
			/* there are no screens in the way, so handle
			 * keyboard input here.
			 */
			if (Keyboard.isKeyDown(this.zoomKey)) {
				// handle zoom level hotkey press
				if (this.keyHeld || this.overlayTimer > 0) {
					// if we're already handling handled this key's press
					this.keyHeld = true;
				} else {
					// zoom level has just been pressed for the first time
					if (this.state.getZoomLevel() == 0) {
						// from 4.0x to grey screen and back to 1.0x
						if (!this.state.isCaveMode()) {
							// Zoom cycles from 2 (1.0x) to 1 (2.0x) to 0 (4.0x), then to hidden
							// cave mode, then back to 2. The level number falls as magnification
							// rises.
							this.state.setCaveMode(true);
							this.overlayText = "Hide detector minimap";
						} else {
							this.state.setCaveMode(false);
							this.state.setZoomLevel(2);
							this.overlayText = "Zoom Level: (1.0x)";
						}
					} else if (this.state.getZoomLevel() == 2) {
						// from 1.0x to 2.0x
						this.state.setZoomLevel(1);
						this.overlayText = "Zoom Level: (2.0x)";
					} else if (this.state.getZoomLevel() == 1) {
						// from 2.0x to 4.0x
						this.state.setZoomLevel(0);
						this.overlayText = "Zoom Level: (4.0x)";
					}
					
					// force a tracker update on the next scan
					this.idleTicks = this.idleTimeout + 1;
					// save config
					ConfigManager.saveCurrentSettings(this.state);
					// set up overlay text
					this.overlayTimer = 20;
					// keyHeld stays true until a tick where none of the four hotkeys is down, so
					// holding a key acts only once. Only the first held key in the order zoom,
					// material, distance, direction is handled each tick.
					this.keyHeld = true;
				}
			} else if (Keyboard.isKeyDown(this.materialKey)) {
				// handle material hotkey press
				if (this.keyHeld || this.overlayTimer > 0) {
					// if we're already handling handled this key's press
					this.keyHeld = true;
				} else {
					// move to next material
					this.state.nextMaterial();
					// format output text
					this.overlayText = "Material: "
									+ this.state.getMaterialName();
					// force a tracker update on the next scan
					this.idleTicks = this.idleTimeout + 1;
					// save config
					ConfigManager.saveCurrentSettings(this.state);
					// set up overlay text
					this.overlayTimer = 20;
					this.keyHeld = true;
				}
			} else if (Keyboard.isKeyDown(this.distanceKey)) {
				// handle region hotkey press
				if (this.keyHeld || this.overlayTimer > 0) {
					// if we're already handling handled this key's press
					this.keyHeld = true;
				} else {
					// distance filter state flip-flop
					if (this.state.isFiltered()) {
						this.state.setFiltered(false);
						this.overlayText = "Distance filter: OFF";
					} else {
						this.state.setFiltered(true);
						this.overlayText = "Distance filter: ON";
					}
					
					// force a tracker update on the next scan
					this.idleTicks = this.idleTimeout + 1;
					// save config
					ConfigManager.saveCurrentSettings(this.state);
					// set up overlay text
					this.overlayTimer = 20;
					this.keyHeld = true;
				}
			} else if (Keyboard.isKeyDown(this.directionKey)
			) {
				// handle direction hotkey press
				if (this.keyHeld || this.overlayTimer > 0) {
					// if we're already handling handled this key's press
					this.keyHeld = true;
				} else {
					// horizontal-vertical mode flip-flop
					if (this.state.isVertical()) {
						this.state.setVertical(false);
						this.overlayText = "Detection direction: Horizontal";
					} else {
						this.state.setVertical(true);
						this.overlayText = "Detection direction: Vertical";
					}
					
					// force a tracker update on the next scan
					this.idleTicks = this.idleTimeout + 1;
					// save config
					ConfigManager.saveCurrentSettings(this.state);
					// set up overlay text
					this.overlayTimer = 20;
					this.keyHeld = true;
				}
			} else { // no keys have been pressed
				// This is cleared only while no screen is open. Keys released over a menu leave
				// keyHeld as it was.
				this.keyHeld = false;
			}
		}
		
		// sync on the current GUI state in order to see if drawing has to occur
		if (isScreenOpen()) { this.visible = false; } else { this.visible = true; }
		
		// get any screen updates and update the game's rotation
		MinimapRenderer.getInstance().updateScreenSize();
		this.state.updateRotation();
		
		// reset timer if we're trying to display some text
		if (!this.overlayText.equals("") && this.textTimer == 0) {
			// The 500-tick timer starts only from 0. A new message shown while it is still
			// counting keeps the time left instead of restarting.
			this.textTimer = 500;
		}
		
		// decrement text timers on every tick
		if (this.textTimer > 0) { this.textTimer--; }
		// The text timer is decremented in the same tick it is set, so a message is drawn for 499
		// ticks.
		if (this.overlayTimer > 0) { this.overlayTimer--; }
		
		// if we haven't got any text left to display, dump it
		if (this.textTimer == 0 && !this.overlayText.equals("")) {
			// The text is cleared only at 0, which lets the check above start the timer again for
			// the next message.
			this.overlayText = "";
		}
		
		// display the minimap on screen if we're visible and not in cave mode
		if (this.visible && !this.state.isCaveMode()) {
			// render the minimap
			renderMinimap();
			
			// if there is any text remaining
			if (this.textTimer > 0) {
				// draw it
				DetectorBridge.drawString(this.overlayText,
											20,
											20,
					                        0xFFFFFF
				);
			}
			
			// restore render state
			GL11.glDepthMask(true); // restore depth mask
			// These calls undo what MinimapRenderer.render set: depth test off, blend on and depth
			// mask off. They must run after the minimap and text are drawn.
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glEnable(GL11.GL_DEPTH_TEST);
			GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		}
		
		// keep going
		return true;
	}
	
	/**
	 * Maintain our interface. Basically every frame or so, update the player's
	 * coordinates and update the map if they have changed. This runs as an
	 * asynchronous process from the game's main graphics loop.
	 */
	@Override
	public final void run() {
		// no map state informant, no main loop
		if (MapState.minecraft == null) { return; }
		 
		// main run loop
		while (true) {
			if (this.threaded) {
				// set scanning loop active and run it until we time out or cease
				// to be active
				this.scanActive = true;
				// This inner loop runs at most once per wake-up because scanActive is cleared at
				// its end. It is skipped entirely while MapState.minecraft.h is null.
				while ((MapState.minecraft.h != null) && this.scanActive) {
					/* render if we may do so, the map has changed or it's been
					 * a while
					 */
					if (
							// we're supposed to display the map
							(this.visible && !this.state.isCaveMode()) &&
								(
									// the player has moved
									this.state.hasMoved()
									// the idle timeout has expired
									|| this.idleTicks > this.idleTimeout
									// we moved horizontally in vertical mode
									|| (this.state.isVertical()
										&&
										this.state.isRotated()
									)
								)
					) {
						// update the tracker and reset the idle tick count
						try {
							updateTracker();
							// idleTicks is reset to 1 so the increment below leaves 2. A failed
							// update is ignored and does not reset the count.
							this.idleTicks = 1;
						} catch (Exception e) {	} // prevent crash
					}
					
					// increment the idle tick count
					this.idleTicks++;
					// end this scan pass
					this.scanActive = false;
				}
				
				// dump scanning state
				this.scanActive = false;
				// sleep for a while so we don't bang down on the CPU
				try { Thread.sleep(10); } catch (Exception e) { }
				
				// sleep on the main loop. When we wake, resume this
				try {
					// wait(0) has no timeout, so the worker continues only after onTick's notify
					// on this same worker object.
					synchronized (this.worker) { this.worker.wait(0); }
				} catch (Exception e) { } // prevent crash
			} else {
				// single-threaded case
				try { 
					// sleep for a long while to prevent FPS drops overall
					Thread.sleep(1000);
				} catch (Exception e) { }
				
				// then sleep on the main loop
				try {
					// onTick never notifies in single-threaded mode, so the worker stays parked
					// here until threaded is on again and a tick notifies it.
					synchronized (this.worker) { this.worker.wait(0); }
				} catch (Exception e) { } // prevent crash
			}
		}
	}
	
	/**
	 * Updates the mapping between the direction control and a Minecraft key. Used
	 * by the main GUI hotkey controls menu.
	 * 
	 * @param direction The new LWJGL keyboard mapping for the direction control
	 * mode toggle.
	 */
	public final void setDirectionKey(final int direction) {
		this.directionKey = direction;
	}
	
	/**
	 * Updates the mapping between the distance filter control and a Minecraft key.
	 * Used by the main GUI hotkey controls menu.
	 * 
	 * @param distance The new LWJGL keyboard mapping for the distance filter
	 * control mode toggle.
	 */
	public final void setDistanceKey(final int distance) {
		this.distanceKey = distance;
	}
	
	/**
	 * Updates the mapping between the material detection mode control and a
	 * Minecraft key. Used by the main GUI hotkey controls menu.
	 * 
	 * @param material The new LWJGL keyboard mapping for the material
	 * control mode toggle.
	 */
	public final void setMaterialKey(final int material) {
		this.materialKey = material;
	}
	
	/**
	 * Updates the threaded state of the detector.
	 * 
	 * @param newThreaded Whether the mod runs in threaded or single-thread mode.
	 */
	public final void setThreaded(final boolean newThreaded) {
		// Both onTick and the worker read this value. Turning it off does not stop the worker,
		// which parks after its current pass.
		this.threaded = newThreaded;
	}
	
	/**
	 * Updates the mapping between the zoom level change control and a Minecraft
	 * key. Used by the main GUI hotkey controls menu.
	 * 
	 * @param zoom The new LWJGL keyboard mapping for the zoom level mode
	 * control.
	 */
	public final void setZoomKey(final int zoom) {
		this.zoomKey = zoom;
	}
	
	/**
	 * Updates the tracker. Calls the {@see MapRenderer} with the current
	 * {@see MapState} data.
	 * 
	 */
	private synchronized void updateTracker() {
		// This method and renderMinimap are both synchronized on this detector, so a worker update
		// never overlaps a main-thread draw.
		MapRenderer.getInstance().render(this.state);
	}
	
	/**
	 * Detects whether a screen is currently displayed on screen or if we're on
	 * on the title screen.
	 * 
	 * @return Whether a screen is currently open or we're currently on the title
	 * screen.
	 */
	private static boolean isScreenOpen() {
		// This returns false only when both checks pass. Hotkeys are read and the minimap is drawn
		// only then.
		if (MapState.minecraft.s == null && !MapState.minecraft.A.D) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Renders the minimap on screen. Calls the {@see MinimapRenderer} in order
	 * to draw all of the current {@see MapState} data.
	 * 
	 */
	private synchronized void renderMinimap() {
		// renders the minimap
		MinimapRenderer.getInstance().render(this.state);
	}

};
