/** Draws for real, so the workout surface's pictures and touch areas exist. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.ps.autocoach;

import org.robolectric.annotation.GraphicsMode;
