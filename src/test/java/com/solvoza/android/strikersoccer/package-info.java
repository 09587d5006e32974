/**
 * Every test here runs landscape, 320 dp high at mdpi (GameStates.scale 1), with real drawing on
 * the GameView's surface (ShadowGameSurface).
 */
@Config(qualifiers = "w533dp-h320dp-land-mdpi", shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.solvoza.android.strikersoccer;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
