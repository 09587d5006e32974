/**
 * Every test here draws for real (native graphics) on the GameView's surface (ShadowGameSurface)
 * and runs landscape, 320 dp high at mdpi, so GameStates.scale is 1: see robolectric.properties
 * in this package's test resources.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.solvoza.android.strikersoccer;

import org.robolectric.annotation.GraphicsMode;
