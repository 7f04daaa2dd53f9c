package dorvoria;

import java.awt.image.BufferedImage;
import java.util.Collection;

import org.lwjgl.opengl.GL11;

/**
 * The minimap renderer class is in charge of drawing the minimap
 * according to the current {@see MapState} data. This class is a singleton.
 */
public final class MinimapRenderer {
	/**
	 * Singleton instance.
	 */
	private static MinimapRenderer	instance = null;
	
	/**
	 * Scale and rotation of the minimap's drawn image.
	 * Rotation is defined as an angle and is used for rotating the texture
	 * according to the player's current view angle.
	 */
	private float	scale =	1.0F,
					rotation = 0.0F;
	
	/**
	 * Horizontal placement mode. 2 keeps the minimap at the right edge, 1
	 * moves it to the horizontal center and 0 moves it to the left edge.
	 */
	private int horizontalMode;
	
	/**
	 * Position mode. Tells where on the screen the minimap will be rendered.
	 * Ranges from 0 to 2 as if form a 3-region split where 0 means top, 1
	 * means middle and 2 means bottom.
	 */
	private int positionMode;
	
	/**
	 * The texture's OpenGL identifier.
	 */
	private int textureId;
	
	/**
	 * Window/screen's on-screen size.
	 */
	private int screenHeight, screenWidth;
	
	/**
	 * Current zoom level.
	 */
	private int zoomLevel;
	
	/**
	 * Default constructor.
	 */
	public MinimapRenderer() {
		// The defaults place the minimap at the right edge and the vertical middle, at zoom level
		// 1, which is shown as "2x".
		this.horizontalMode = 2;
		this.positionMode = 1;
		this.textureId = 0;
		this.zoomLevel = 1;
	}
	
	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton {@see MinimapRenderer} instance.
	 */
	public static MinimapRenderer getInstance() {
		// The instance is created on first use. Every caller shares its scale, rotation and screen
		// size.
		if (MinimapRenderer.instance == null) {
			MinimapRenderer.instance = new MinimapRenderer();
		}
		
		return MinimapRenderer.instance;
	}
	
	/**
	 * Draws the frame quad.
	 */
	private void drawFrame() {
		// create vertices
		DetectorBridge.addVertex(this.screenWidth-(this.scale*64.0), (this.scale*64.0)+5.0, 1.0, 0,1);
		// The quad spans scale*64 pixels left from screenWidth and runs from y 5 down to
		// scale*64+5. With screenWidth 315 and scale 1 it covers x 251..315 and y 5..69, with u
		// and v running from 0 to 1.
		DetectorBridge.addVertex(this.screenWidth,(this.scale*64.0)+5.0,1.0,1,1);
		DetectorBridge.addVertex(this.screenWidth,5.0,1.0,1,0);
		DetectorBridge.addVertex(this.screenWidth-(
				this.scale*64.0),5.0,1.0,0,0); 
	}
	
	/**
	 * Updates the window's size.
	 */
	public final void updateScreenSize() {
		// The stored width is 5 less than the window width and serves as the quad's right edge in
		// drawFrame.
		this.screenWidth = DetectorBridge.getScreenWidth();
		this.screenHeight = DetectorBridge.getScreenHeight();
		// leave a 5-pixel right margin
		this.screenWidth -= 5;
	}

	/**
	 * Renders the minimap's layout given some map state data.
	 * 
	 * @param state The current state of the minimap's data.
	 */
	public final void render(final MapState state) {
		// render x and y positions (0 = top left corner)
		float renderX = 0.0f;
		
		// calculate x render position
		if (this.horizontalMode == 2) {
			// Offsets are added to the right-edge quad. With screenWidth 315 and scale 1, mode 1
			// gives (int)(-157.5+32)+5 = -120 and mode 0 gives (int)(-315+64)+7 = -244, which puts
			// the left edge at x 7.
			renderX = 0.0f;
		} else if (this.horizontalMode == 1) {
			// move to the horizontal center
			renderX = ((int)((-this.screenWidth*0.5)+(this.scale*32.0F))) + 5;
		} else if (this.horizontalMode == 0) {
			// move to the left edge
			renderX = ((int)(-this.screenWidth+(2.0F*this.scale*32.0F))) + 7;
		}
		
		// render y position
		float renderY = 5.0F;
		if (this.positionMode == 0) {
			// Offsets add to the quad's own top of 5, so mode 0 puts the top at 10. With
			// screenHeight 240 and scale 1, mode 1 gives (int)(120-32)-5 = 83 and mode 2 gives
			// (int)(240-64)-12 = 164. screenHeight / 2 is integer division.
			renderY = 5.0F;
		} else if (this.positionMode == 1) {
			// move to the vertical center
			renderY = ((int)(this.screenHeight / 2 - (this.scale*32.0F))) - 5;
		} else if (this.positionMode == 2) {
			// move to the bottom
			renderY = ((int)(this.screenHeight - (2.0F*this.scale*32.0F))) - 12;
		}
		
		// update drawing parameters
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		// These settings stay in force after render returns, and MinimapDetector.onTick restores
		// them.
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glDepthMask(false);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		
		// only draw the map if we're not in cave mode
		if (!state.isCaveMode()) {
			// update texture data
			if (this.textureId != 0) {
				// delete the texture if it exists
				MapState.minecraft.p.a(this.textureId);
			}
			
			// now draw the image
			GL11.glPushMatrix();
			// This push is matched by the pop after the map quad, so the rotation below does not
			// carry over to the frame, labels or markers.
			GL11.glTranslatef(renderX, renderY, 0);
			// scale as needed
			if (this.scale != 1.0F) {
				// obtain image
				BufferedImage image = state.getImage(this.zoomLevel);
				
				// resize image to scaled parameters
				final double scale = this.scale;
				
				// nearest-neighbour resize
				BufferedImage scaled = null;
				
				// verify that we have data
				if (image != null) {
					// create new image
					scaled = new BufferedImage(
							(int)(image.getWidth() * scale),
							(int)(image.getHeight() * scale),
							image.getType()
					);
					
					// propagate data
					for (int x = 0; x < scaled.getWidth(); x++) {
						// Each target pixel reads source pixel (int)(x/scale), a nearest-neighbour
						// resize. With scale 1.5, a 64-pixel image becomes 96 pixels, and target x
						// 95 reads source x 63.
						for (int y = 0; y < scaled.getHeight(); y++) {
							scaled.setRGB(x, y, image.getRGB(
									(int)(x / scale),
									(int)(y / scale)
							));
						}
					}
				}
				
				// upload texture
				this.textureId = DetectorBridge.uploadTexture(scaled);
			} else {
				// update texture
				this.textureId = DetectorBridge.uploadTexture(state.getImage(
						this.zoomLevel
				));
			}
			
			// rotate (again, offset using window margin)
			if (!state.isVertical()) {
				// The image rotates about the quad's centre (screenWidth - scale*32, scale*32 + 5)
				// by translating there, rotating and translating back. Horizontal mode follows
				// rotation plus 90, and vertical mode is fixed at 180.
				GL11.glTranslatef((this.screenWidth-(this.scale*32)), (this.scale*32)+5, 0);
				GL11.glRotatef(this.rotation+90, 0, 0, 1.0F);
				GL11.glTranslatef(-(this.screenWidth-(this.scale*32)), -((this.scale*32)+5), 0);
			} else {
				GL11.glTranslatef((this.screenWidth-(this.scale*32)), (this.scale*32)+5, 0);
				GL11.glRotatef(180F, 0, 0, 1.0F);
				GL11.glTranslatef(-(this.screenWidth-(this.scale*32)), -((this.scale*32)+5), 0);
			}
			
			// offset as needed
			if (this.zoomLevel == 0) {
				GL11.glTranslatef(-1.1F, -0.8F, 0.0F);
			} else {
				GL11.glTranslatef(-0.5F, -0.5F, 0.0F);
			}
			
			// draw polygon
			DetectorBridge.invokeDrawPre();
			// The same quad is reused for the map, the ring and every marker. Only the bound
			// texture and the matrix change between calls, and each draw sits between drawPre and
			// drawPost.
			drawFrame();
			DetectorBridge.invokeDrawPost();
			
			// done rotating
			GL11.glPopMatrix();
			
			// reset color
			GL11.glColor3f(1.0F, 1.0F, 1.0F);
			
			// move to the minimap's position for the overlay
			GL11.glTranslatef(renderX, renderY, 0);
			
			// draw frame
			try {
				// select the frame texture
				if (state.isVertical()) {
					// From here the renderX and renderY offset stays on the matrix, outside any
					// push, until the negative translation at the end of this branch.
					DetectorBridge.bindTexture(
							DetectorBridge.getTexture(
									"/dorvoria/mat_Vroundmap.png"
							)
					);
				} else {
					DetectorBridge.bindTexture(
							DetectorBridge.getTexture(
									"/dorvoria/mat_roundmap.png"
							)
					);
				}

				// draw polygon
				DetectorBridge.invokeDrawPre();
				drawFrame();
				DetectorBridge.invokeDrawPost();
			} catch (Exception e1) { e1.printStackTrace(); }
			
			/*
			 * Draw the compass letters. Each one is offset around the map by
			 * the player's rotation plus its own angle.
			 */
			GL11.glPushMatrix();
			// little offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
			// move for the angle in question and draw the compass
			GL11.glTranslated(
					this.scale*64.0 * Math.sin(Math.toRadians(-(this.rotation-90.0))),
					this.scale*64.0 * Math.cos(Math.toRadians(-(this.rotation-90.0))),
					0D
			);

			// After the 0.5 scale, coordinates are doubled. (screenWidth*2 - scale*66, scale*70)
			// lands near the quad's centre, and the scale*64 shift is a scale*32 radius on screen.
			// W sits at rotation-90, N at rotation, E at rotation+90 and S at rotation+180.
			DetectorBridge.drawString("W", (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			GL11.glPopMatrix();
			// ---
			
			// clone base frame location into a third matrix
			GL11.glPushMatrix();
			// lil offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
			// move for the angle in question and draw the compass
			GL11.glTranslated(
					this.scale*64.0 * Math.sin(Math.toRadians(-this.rotation)),
					this.scale*64.0 * Math.cos(Math.toRadians(-this.rotation)),
					0D
			);

			DetectorBridge.drawString("N", (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			GL11.glPopMatrix();
			// ---
			
			// clone base frame location into a third matrix
			GL11.glPushMatrix();
			// lil offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
			// move for the angle in question and draw the compass
			GL11.glTranslated(
					this.scale*64.0 * Math.sin(Math.toRadians(-(this.rotation+90.0))),
					this.scale*64.0 * Math.cos(Math.toRadians(-(this.rotation+90.0))),
					0D
			);

			DetectorBridge.drawString("E", (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			GL11.glPopMatrix();
			// ---
			
			// clone base frame location into a third matrix
			GL11.glPushMatrix();
			// lil offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
			// move for the angle in question and draw the compass
			GL11.glTranslated(
					this.scale*64.0 * Math.sin(Math.toRadians(-(this.rotation+180.0))),
					this.scale*64.0 * Math.cos(Math.toRadians(-(this.rotation+180.0))),
					0D
			);

			DetectorBridge.drawString("S", (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			GL11.glPopMatrix();
			// ---
			
			
			// clone base frame location into a third matrix
			
			GL11.glPushMatrix();
			// lil offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
    		// move below the map and draw the zoom descriptor
			GL11.glTranslated(
					(this.scale*64.0) * Math.sin(Math.toRadians(0)) - 12,
					(this.scale*64.0) * Math.cos(Math.toRadians(0)) + 7,
					0D
			);
			// Level 2 reads "1x", level 1 reads "2x" and level 0 reads "4x". Any other level
			// leaves just "Zoom ".
			String zoomText = "Zoom ";
			if (this.zoomLevel == 2) {
				// [1x] zoom descriptor
				zoomText = zoomText + "1x";
			} else if (this.zoomLevel == 1) {
				// [2x] zoom descriptor
				zoomText = zoomText + "2x";
			} else if (this.zoomLevel == 0) {
				// [4x] zoom descriptor
				zoomText = zoomText + "4x";
			}
			// Since sin(0) = 0 and cos(0) = 1, the label sits at (-12, scale*64+7) in the halved
			// space, which is below the centre.
			DetectorBridge.drawString(zoomText, (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			
			GL11.glPopMatrix();
			// ---
			

			GL11.glPushMatrix();
			// lil offset for scaling
			GL11.glScalef(0.5F,0.5F,1F);
    		// move above the map and draw the mode descriptor
			GL11.glTranslated(
					(this.scale*64.0) * Math.sin(Math.toRadians(180)) - 12,
					(this.scale*64.0) * Math.cos(Math.toRadians(180)) - 10,
					0D
			);
			
			// With cos(180) = -1, this label sits above the centre. Vertical mode shows "V mode"
			// instead of the material name.
			if (state.isVertical()) {
				DetectorBridge.drawString("V mode", (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			} else {
				DetectorBridge.drawString(state.getMaterialName(), (int)((this.screenWidth<<1)-this.scale*66), (int)(this.scale*70), 0xFFFFFF);
			}
			GL11.glPopMatrix();
			// ---
			
			
	  		for (final MapMarker mark : (Collection<MapMarker>) MapRenderer.getInstance().getMarkers().values()) {
				
				// Offsets are player position minus marker position, in whole blocks after
				// flooring.
				final int xTravel = DetectorBridge.getPlayerFloorX() - mark.getX();
				final int zTravel = DetectorBridge.getPlayerFloorZ() - mark.getZ();

				// atan2(x, z) measures the angle from the +Z axis toward +X. For xTravel 3 and
				// zTravel 4, the angle is about 36.87 degrees and the radius is 5.
				final float markerAngle =(float)Math.toDegrees(Math.atan2(xTravel, zTravel));
				final double radius = Math.sqrt(xTravel * xTravel + zTravel * zTravel);

				// The distance is divided by 2^zoomLevel/2, so level 0 doubles it, level 1 keeps
				// it and level 2 halves it. A 5-block radius draws at 10, 5 or 2.5 pixels.
				double renderRadius = (radius / (Math.pow(2,this.zoomLevel)/2));

				// skip markers outside the map's radius
				if (!(renderRadius < 31.0*this.scale)) {
					// Only markers with renderRadius below 31*scale, just inside the scale*32 map
					// radius, are drawn. At scale 1 and level 1, that means under 31 blocks away.
					continue;
				}
				
				// The push is inside the try and the pop is in the finally, so a failed bind still
				// leaves the matrix stack balanced.
				try {
					GL11.glPushMatrix();
					GL11.glColor3f(1F,1F,1F);
				
					// select the marker texture by height difference
					if (mark.getHeight() > 0) {
						// Values above 10 or below -10 use the doubled textures, 1 to 10 and -1 to
						// -10 use the single ones, and 0 uses same.png.
						if (mark.getHeight() > 10) {
							DetectorBridge.bindTexture(
									DetectorBridge.getTexture(
											"/dorvoria/aboveabove.png"
									)
							);
						} else {
							DetectorBridge.bindTexture(
									DetectorBridge.getTexture(
											"/dorvoria/above.png"
									)
							);
						}
					} else if (mark.getHeight() < 0) {
						if (mark.getHeight() < -10) {
							DetectorBridge.bindTexture(
									DetectorBridge.getTexture(
											"/dorvoria/belowbelow.png"
									)
							);
						} else {
							DetectorBridge.bindTexture(
									DetectorBridge.getTexture(
											"/dorvoria/below.png"
									)
							);
						}
					} else {
						DetectorBridge.bindTexture(
								DetectorBridge.getTexture(
										"/dorvoria/same.png"
								)
						);
					}

					if (!state.isVertical()) {
						// lil static offset
						GL11.glTranslatef((this.screenWidth-(this.scale*32)), (this.scale*32)+5, 0 );
						// The net effect is a pure shift of the frame-sized quad by renderRadius
						// in the direction -markerAngle + rotation + 180, with the quad left
						// unrotated. The +renderRadius and -renderRadius translations cancel. In
						// vertical mode no shift is applied, so markers draw over the frame.
						GL11.glRotatef(-markerAngle+this.rotation+180, 0.0F, 0.0F, 1.0F);
						GL11.glTranslated(0D,-renderRadius,0D);
						GL11.glRotatef(-(-markerAngle+this.rotation+180), 0.0F, 0.0F, 1.0F);
						GL11.glTranslated(0D,renderRadius,0D);					
						GL11.glTranslatef(-(this.screenWidth-(this.scale*32)), -(this.scale*32+5), 0 );
						
						
						GL11.glTranslated(0D,-renderRadius,0D);
					}
					DetectorBridge.invokeDrawPre();
					drawFrame();
					DetectorBridge.invokeDrawPost();

				} catch (Exception e) { e.printStackTrace(); }
				finally {
					// done rotating
					GL11.glPopMatrix();
				}
			}
			
			// unshift
			GL11.glTranslatef(-renderX, -renderY, 0);
		}
	}
	
	/**
	 * Updates the minimap's overall scale.
	 * 
	 * @param newScale The new scale factor.
	 */
	public final void setScale(final float newScale) {
		// A scale of exactly 1.0 uploads the image directly. Any other value resamples it every
		// frame.
		this.scale = newScale;
	}
	
	/**
	 * Updates the player's rotation.
	 * 
	 * @param rot The player's rotation angle.
	 */
	public final void setRotation(final float rot) {
		// The rotation is in degrees. It is added to 90 for the map and used for the compass and
		// marker angles.
		this.rotation = rot;
	}
	
	/**
	 * Updates the horizontal placement mode. If set to 2, the minimap stays at
	 * the right edge. If set to 1, it moves to the horizontal center. If set
	 * to 0, it moves to the left edge.
	 * 
	 * @param mode The new horizontal placement mode.
	 */
	public final void setHorizontalMode(final int mode) {
		this.horizontalMode = mode;
	}
	
	/**
	 * Updates the position mode. Tells where in the screen the canvas which holds
	 * the minimap will be drawn. If set to 0, the minimap renders on the top. If
	 * set to 1, the minimap renders at the middle. If set to 2, the minimap
	 * renders on the bottom.
	 * 
	 * @param mode The new position mode. 0 for top of the screen, 1 for middle of
	 * the screen, 2 for bottom of the screen.
	 */
	public final void setPositionMode(final int mode) {
		this.positionMode = mode;
	}
	
	/**
	 * Updates the current minimap's zoom factor.
	 * 
	 * @param zoomLevel The map's new zoom level factor.
	 */
	public final void setZoomLevel(final int zoomLevel) {
		// This level is kept apart from the state's zoom level and picks the image, label and
		// marker distances. Only 0, 1 and 2 have labels.
		this.zoomLevel = zoomLevel;
	}

};
